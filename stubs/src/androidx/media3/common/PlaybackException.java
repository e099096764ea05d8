// Stand-in for androidx.media3 (not served by any registry here): why a stream could not be played.
package androidx.media3.common;

public class PlaybackException extends Exception {

  /**
   * Takes no error code, unlike media3's PlaybackException, whose public constructor also requires
   * one.
   */
  public PlaybackException(String message, Throwable cause) { super(message, cause); }
}
