/*
 * Callback through which a list reports the source and index of the chosen entry.
 */
package unnamed;

public abstract interface ActionListener {
   public abstract void onChoice(Object source, int index);
}
