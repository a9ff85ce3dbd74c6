package unnamed;

// Removes the current box from the board and brings in the next one
final class RemovalThread extends Thread {

    // The board whose current box is being replaced
    private BoxBoard owner;

    RemovalThread(BoxBoard owner) {
        this.owner = owner;
    }

    public final void run() {
        BoxBoard.pauseBeforeRemoval(owner);
        // Remove the current box from the box Vector
        owner.boxes.removeElement(owner.currentBox);
        BoxBoard.pauseBeforeRefill(owner);
        owner.showBox(owner.currentBox);
        owner.currentBox.falling = true;
        // Start the drop of the current box
        owner.currentBox.startFalling();
        GameData.stepFinished();
    }
}
