/*
 * Implements AudioDriver without adding any members of its own.
 */
package unnamed;

final class NullAudioDriver implements AudioDriver {
}
