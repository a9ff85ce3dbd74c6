/*
 * Per-frame screen driver: update always calls refresh, then applies at most one queued state
 * change, records it in lastState and resets idleTicks; a frame with no change increments
 * idleTicks.
 */
package engine.base;

public abstract class BaseScreen {
    public int idleTicks;
    public int lastState = 0;
    /**
     * -1 means nothing queued; any other value is applied once by the next update and then
     * cleared.
     */
    public int pendingState = -1;

    public abstract void refresh();

    public abstract void applyState(int state);

    public void update() {
        refresh();
        if (this.pendingState != -1) {
            int state = this.pendingState;
            this.pendingState = -1;
            applyState(state);
            this.lastState = state;
            System.currentTimeMillis();
            this.idleTicks = 0;
            return;
        }
        this.idleTicks++;
    }
}
