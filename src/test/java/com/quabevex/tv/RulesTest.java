/*
 * Checks parsing, dedupe, the kept copies behind Catalogue.load and the rules of Store, without
 * the activity. The kept-copy test rewrites the file behind a WebStandIn URL between loads. load
 * collects one load's names and notes by polling until onChannels has run.
 */
package com.quabevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import web.WebStandIn;

/** The rules that the jobs rest on: lists, their kept copies and the stored settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  @Test public void m3uNamesLogosUrlsAndLiveStreams() {
    // The sample covers a CRLF line, a comma inside a quoted attribute, an option line between
    // #EXTINF and URL, an #EXTINF with no URL, an empty logo, a blank line and an uppercase video
    // extension followed by a query.
    List<Channel> c = Catalogue.parse("#EXTM3U\n"
        + "#EXTINF:-1 tvg-logo=\"http://l/a.png\" group-title=\"A, B\",One, the first\r\n"
        + "#EXTVLCOPT:http-referrer=x\n"
        + "http://s/one.m3u8\n"
        + "#EXTINF:-1 tvg-logo=\"http://l/b.png\",No URL line\n"
        + "#EXTINF:-1 tvg-logo=\"\",Film\n\n"
        + "http://s/film.MP4?t=1\n", true);
    // "No URL line" is dropped because the next #EXTINF replaces its name before any URL comes.
    assertEquals(2, c.size());
    assertEquals(Arrays.asList("One, the first", "http://l/a.png", "http://s/one.m3u8"), Arrays.asList(c.get(0).name, c.get(0).logo, c.get(0).url));
    assertEquals("Film", c.get(1).name);
    assertNull(c.get(1).logo);
    assertTrue(c.get(1).builtin);
    assertTrue(c.get(0).isLive());
    assertFalse(c.get(1).isLive());

    List<Channel> d = Catalogue.dedupe(Arrays.asList(new Channel("A", "u1", null, true),
        new Channel("B", "u2", null, false), new Channel("C", "u1", null, false)));
    assertEquals("A", d.get(0).name);
    assertEquals("B", d.get(1).name);
    assertEquals(2, d.size());
  }

  @Test public void keptCopyServesUntilRefreshAndWhenTheDownloadFails() throws Exception {
    String url = WebStandIn.start() + "fallback.m3u";
    Path file = Paths.get("stubs/web/files/fallback.m3u");
    Store store = new Store(RuntimeEnvironment.getApplication());
    // No world lists are enabled, so the playlist is the only downloaded list.
    store.setSources(Collections.<String>emptyList());
    store.addPlaylist(url);
    try {
      Files.write(file, "#EXTINF:-1,Kept\nhttp://s/kept.m3u8\n".getBytes());
      assertEquals("[Kept]", load(store, false));
      Files.write(file, "#EXTINF:-1,New\nhttp://s/new.m3u8\n".getBytes());
      // Without fresh, the kept copy answers although the file has changed.
      assertEquals("[Kept]", load(store, false));
      assertEquals("[New]", load(store, true));
      Files.delete(file);
      // With the file gone, the download fails with 404. The kept "New" still comes back, followed
      // by a note titled with the playlist's URL.
      assertEquals("[New, " + url + ": HTTP 404]", load(store, true));
    } finally {
      Files.deleteIfExists(file);
    }
  }

  // The channels' names, then the notes.
  private static String load(Store store, boolean fresh) {
    final List<String> out = new ArrayList<>(), notes = new ArrayList<>();
    final boolean[] done = { false };
    new Catalogue(RuntimeEnvironment.getApplication(), store).load(new Catalogue.Listener() {
      @Override public void onChannels(List<Channel> channels) { for (Channel c : channels) out.add(c.name); done[0] = true; }
      @Override public void onNote(String note) { notes.add(note); }
    }, fresh);
    JobsTest.until(() -> done[0]);
    // Notes are posted before onChannels on the same looper, so all of them have arrived once done
    // is set.
    out.addAll(notes);
    return out.toString();
  }

  @Test public void storeDropsUnknownSourcesAndKeepsFavourites() {
    Store s = new Store(RuntimeEnvironment.getApplication());
    assertEquals(Sources.defaults(), s.sources());
    s.setSources(Arrays.asList("ir", "gone", "news"));
    assertEquals(Arrays.asList("ir", "news"), s.sources());

    // true means the channel was added.
    assertTrue(s.toggleFavourite(new Channel("A\tB", "u", null, false)));
    Channel f = s.favourites().get(0);
    // The tab in the name is stored as a space.
    assertEquals(Arrays.asList("A B", "u", null), Arrays.asList(f.name, f.url, f.logo));
    // f has the same URL, so toggling it removes the favourite and returns false.
    assertFalse(s.toggleFavourite(f));
    assertTrue(s.favourites().isEmpty());
  }
}
