/*
 * Implements Controller and ignores every key.
 */
package unnamed;

final class NullAudioDriver implements Controller {
   public void onKey(int key) {
   }
}
