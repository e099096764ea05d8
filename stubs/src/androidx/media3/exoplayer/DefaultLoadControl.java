// Stand-in for androidx.media3 (not served by any registry here): the buffer sizes mean nothing to
// the stand-in player, which decodes nothing.
package androidx.media3.exoplayer;

public final class DefaultLoadControl {

  private DefaultLoadControl() {}

  public static final class Builder {
    /**
     * Ignores and never checks these durations, while media3 throws when they are out of order.
     */
    public Builder setBufferDurationsMs(int minMs, int maxMs, int playbackMs, int rebufferMs) { return this; }

    public DefaultLoadControl build() { return new DefaultLoadControl(); }
  }
}
