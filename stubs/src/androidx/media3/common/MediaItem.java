// Stand-in for androidx.media3 (not served by any registry here): a playlist item is just its URL.
package androidx.media3.common;

public final class MediaItem {

  /**
   * Media3's MediaItem keeps the address as a Uri in localConfiguration; this stub exposes the
   * plain string instead.
   */
  public final String uri;

  private MediaItem(String uri) { this.uri = uri; }

  public static MediaItem fromUri(String uri) { return new MediaItem(uri); }
}
