/*
 * Holds one list entry and decides, from its URL alone, whether it is live and whether two entries
 * are the same.
 */
package com.quabevex.tv;

import java.util.Locale;

/** One playable entry of a list: a live stream, or a film or episode. */
public class Channel {

  public final String name;
  public final String url;
  public final String logo;      // null when the list gives none
  public final boolean builtin;  // from assets/builtin.m3u, listed before everything else

  public Channel(String name, String url, String logo, boolean builtin) {
    this.name = name;
    this.url = url;
    this.logo = logo;
    this.builtin = builtin;
  }

  /** A stream unless the URL's path names a video file; the query does not count. */
  public boolean isLive() {
    String path = url.split("[?#]", 2)[0].toLowerCase(Locale.ROOT);
    return !path.matches(".*\\.(mp4|mkv|avi|mov)");
  }

  // The URL is the channel: lists are recomposed from fresh objects and deduped on it.
  @Override public boolean equals(Object o) { return o instanceof Channel && ((Channel) o).url.equals(url); }
  /**
   * Agrees with equals: name, logo and builtin play no part.
   */
  @Override public int hashCode() { return url.hashCode(); }
}
