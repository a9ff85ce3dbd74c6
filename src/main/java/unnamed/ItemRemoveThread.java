/*
 * Background task that detaches the owner panel, removes its list from the components, reattaches
 * the panel, re-adds and rebuilds the list, and then notifies GameData.
 */
package unnamed;

final class ItemRemoveThread extends Thread {
	private Panel owner;

	ItemRemoveThread(Panel panel) {
		this.owner = panel;
	}

	public final void run() {
		Panel.detach(this.owner);
		this.owner.components.removeElement(this.owner.list);
		Panel.attach(this.owner);
		this.owner.addItem(this.owner.list);
		this.owner.list.needsRedraw = true;
		this.owner.list.rebuild();
		GameData.notifyChanged();
	}
}
