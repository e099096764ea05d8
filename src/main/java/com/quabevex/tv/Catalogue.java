/*
 * Builds the channel list off the main thread and answers on it. load copies the enabled sources
 * and playlists first. A worker thread then parses the bundled builtin.m3u, followed by every list
 * in that order through fetch, which serves a cached copy or downloads and caches one. Failures
 * become notes, never thrown exceptions. Every callback is posted to the main looper, and all
 * notes of a load are posted before its single onChannels, so a listener sees them first.
 */
package com.quabevex.tv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gathers the channels: the built-in list, the enabled world lists and the user's playlists.
 * Each downloaded list is kept in the cache folder, so a later start or a failed download
 * still has it.
 */
public class Catalogue {

  public interface Listener {
    void onChannels(List<Channel> channels);
    void onNote(String note);
  }

  /**
   * Captures the logo attribute's value; parse turns an empty value into null.
   */
  private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");

  private final Context ctx;
  private final Store store;
  /**
   * Every callback goes through this handler, so listeners run on the main thread and may touch
   * views.
   */
  private final Handler main = new Handler(Looper.getMainLooper());

  public Catalogue(Context ctx, Store store) {
    this.ctx = ctx.getApplicationContext();
    this.store = store;
  }

  public void load(Listener listener) { load(listener, false); }

  /** Answers once with every channel found; fresh downloads every list again. */
  public void load(final Listener listener, final boolean fresh) {
    // The lists are read here, on the caller's thread, so the loader never touches settings that
    // change while it runs. Each entry is a title and a URL.
    final List<String[]> lists = new ArrayList<>();
    for (String key : store.sources()) {
      Sources.Source s = Sources.byKey(key);
      lists.add(new String[] { s.title, s.url });
    }
    for (String u : store.playlists()) lists.add(new String[] { u, u });

    new Thread(new Runnable() { public void run() {
      final List<Channel> out = new ArrayList<>();
      // The bundled list comes first and is the only one marked builtin; if it cannot be read,
      // only a note is sent.
      try (InputStream in = ctx.getAssets().open("builtin.m3u")) {
        out.addAll(parse(read(in), true));
      } catch (IOException e) {
        note(listener, "builtin.m3u: " + e.getMessage());
      }
      // Lists are fetched one after another; a list that fails with no kept copy adds no channels.
      for (String[] list : lists) out.addAll(parse(fetch(list[0], list[1], fresh, listener), false));
      // No dedupe happens here. Posting after the notes keeps them ahead of this answer on the
      // main looper.
      main.post(new Runnable() { public void run() { listener.onChannels(out); } });
    }}, "catalogue").start();
  }

  // The kept copy unless a fresh one is asked for; a failed download falls back to it.
  private String fetch(String title, String url, boolean fresh, Listener listener) {
    // The cache name is a name-based UUID of the URL bytes, so the same URL maps to the same file
    // on every start.
    File kept = new File(ctx.getCacheDir(), UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".m3u");
    try {
      // Without fresh, an existing copy is returned and no request is made.
      if (!fresh && kept.exists()) return readFile(kept);
      String text = download(url);
      try (OutputStream out = new FileOutputStream(kept)) { out.write(text.getBytes(StandardCharsets.UTF_8)); }
      return text;
    } catch (IOException e) {
      note(listener, title + ": " + e.getMessage());
      // Any IOException lands here, whether from the download or from writing the copy; after the
      // note, the kept copy is returned if there is one.
      try { return kept.exists() ? readFile(kept) : ""; } catch (IOException again) { return ""; }
    }
  }

  private static String download(String url) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setConnectTimeout(15000);
    c.setReadTimeout(20000);
    try {
      int code = c.getResponseCode();
      // Any status outside 200–299 fails; for example 404 / 100 is 4, giving the message "HTTP
      // 404".
      if (code / 100 != 2) throw new IOException("HTTP " + code);
      try (InputStream in = c.getInputStream()) { return read(in); }
    } finally {
      c.disconnect();
    }
  }

  private static String readFile(File f) throws IOException {
    try (InputStream in = new FileInputStream(f)) { return read(in); }
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // read returns -1 at the end, which stops the loop. All bytes are decoded at once as UTF-8, so
    // a character split across two buffers stays whole.
    for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
    return b.toString("UTF-8");
  }

  private void note(final Listener listener, final String note) {
    main.post(new Runnable() { public void run() { listener.onNote(note); } });
  }

  /** M3U: an #EXTINF line names a channel, the next line that is not a comment is its URL. */
  static List<Channel> parse(String text, boolean builtin) {
    List<Channel> out = new ArrayList<>();
    String name = null, logo = null;
    // Splitting on \r?\n accepts both LF and CRLF files.
    for (String line : text.split("\r?\n")) {
      line = line.trim();
      if (line.startsWith("#EXTINF")) {
        // Each #EXTINF replaces any pending name, so an #EXTINF with no URL line after it is
        // dropped.
        name = line.substring(nameStart(line)).trim();
        Matcher m = LOGO.matcher(line);
        // Set on every #EXTINF, so a logo never carries over to the next channel.
        logo = m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
      } else if (!line.isEmpty() && !line.startsWith("#") && name != null) {
        out.add(new Channel(name, line, logo, builtin));
        name = null;
      }
    }
    return out;
  }

  // The name follows the first comma outside the quoted attributes, which may hold commas too.
  private static int nameStart(String line) {
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char ch = line.charAt(i);
      if (ch == '"') quoted = !quoted;
      else if (ch == ',' && !quoted) return i + 1;
    }
    return line.length();
  }

  /** Keeps the first channel of each URL, in order. */
  static List<Channel> dedupe(List<Channel> channels) {
    Set<String> seen = new HashSet<>();
    List<Channel> out = new ArrayList<>();
    // add returns false for a URL already seen, so A(u1), B(u2), C(u1) gives A, B.
    for (Channel c : channels) if (seen.add(c.url)) out.add(c);
    return out;
  }
}
