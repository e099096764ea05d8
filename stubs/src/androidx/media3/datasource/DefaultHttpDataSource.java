// Stand-in for androidx.media3 (not served by any registry here): opens a stream over HTTP with
// the factory's user agent, timeouts and redirect setting.
package androidx.media3.datasource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSource {

  private DefaultHttpDataSource() {}

  public static final class Factory {
    private String userAgent;
    private int connectTimeoutMs = 8000, readTimeoutMs = 8000;
    private boolean allowCrossProtocolRedirects;

    public Factory setUserAgent(String userAgent) { this.userAgent = userAgent; return this; }
    public Factory setConnectTimeoutMs(int ms) { connectTimeoutMs = ms; return this; }
    public Factory setReadTimeoutMs(int ms) { readTimeoutMs = ms; return this; }
    public Factory setAllowCrossProtocolRedirects(boolean allow) { allowCrossProtocolRedirects = allow; return this; }

    /** Opens the URL, following up to five redirects, and reads its first bytes. */
    public void open(String url) throws IOException {
      URL u = new URL(url);
      for (int hops = 0; ; hops++) {
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(connectTimeoutMs);
        c.setReadTimeout(readTimeoutMs);
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        try {
          int code = c.getResponseCode();
          String to = c.getHeaderField("Location");
          // Gives up after five redirects, where media3 follows up to twenty; the sixth 3xx then
          // fails below as a non-2xx code.
          if (code / 100 == 3 && to != null && hops < 5) {
            URL next = new URL(u, to);
            if (!allowCrossProtocolRedirects && !next.getProtocol().equals(u.getProtocol())) {
              throw new IOException("Cross-protocol redirect to " + next);
            }
            u = next;
            continue;
          }
          if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + u);
          c.getInputStream().read();
          return;
        } finally {
          c.disconnect();
        }
      }
    }
  }
}
