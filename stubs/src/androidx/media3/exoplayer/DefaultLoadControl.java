// Stand-in for androidx.media3 (not served by any registry here): the buffer sizes, kept but unused,
// as the stand-in player decodes nothing.
package androidx.media3.exoplayer;

public final class DefaultLoadControl {

  private final int[] durationsMs;

  private DefaultLoadControl(int[] durationsMs) { this.durationsMs = durationsMs; }

  public static final class Builder {
    private int[] durationsMs = { 50000, 50000, 2500, 5000 };

    public Builder setBufferDurationsMs(int minMs, int maxMs, int playbackMs, int rebufferMs) {
      durationsMs = new int[] { minMs, maxMs, playbackMs, rebufferMs };
      return this;
    }

    public DefaultLoadControl build() { return new DefaultLoadControl(durationsMs); }
  }
}
