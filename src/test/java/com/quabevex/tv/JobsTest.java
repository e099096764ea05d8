/*
 * Drives MainActivity end to end under Robolectric with key events, clicks and dialog picks, then
 * checks the screen and the requests WebStandIn records. Each test starts with launch, which waits
 * until the catalogue has answered. idle advances the looper clock for the app's timed delays,
 * while until polls in real time for answers from background threads. Requests are checked by
 * substring through count, against lines holding the path, the status and the user agent.
 */
package com.quabevex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import web.WebStandIn;

/** One test a job of shared/JOBS.md, through MainActivity against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

  /**
   * Prefix of the stream URLs. A Channel built from it matches a listed one because Channel
   * equality is by URL.
   */
  static final String S = "https://streams.invalid/live/";
  /**
   * Read from the activity so that request lines can be matched against the user agent it sends.
   */
  static final String UA = ReflectionHelpers.getStaticField(MainActivity.class, "UA");
  private String web;
  private ActivityController<MainActivity> ctl;
  private MainActivity a;

  @Before public void setUp() throws Exception {
    web = WebStandIn.start();
    // Requests left from earlier tests would otherwise inflate count.
    WebStandIn.requests.clear();
  }

  @Test public void startLoadsInOrderAndPlaysChannelOne() {
    launch();
    assertEquals(Arrays.asList("Kanal One", "Kanal Two", "Kanal Gone", "Kanal Three", "Concert Film"), names());
    assertEquals("Channels · 5", text(R.id.panelTitle));
    // Failed world lists surface as toasts of the form title: message.
    assertTrue(ShadowToast.showedToast("Turkey: HTTP 404") && ShadowToast.showedToast("Movies: HTTP 404"));
    played("one.m3u8");
    assertBar("1", "Kanal One", true);

    // favourites come before the lists, and the last watched channel plays again
    Store store = new Store(RuntimeEnvironment.getApplication());
    store.toggleFavourite(new Channel("Kanal Three", S + "three.m3u8", null, false));
    store.setLastUrl(S + "two.m3u8");
    ctl.pause().stop().destroy();
    launch();
    // The favourite comes first and appears only once. Kanal Two, number 2 before, is now number 3
    // because numbers follow the new order.
    assertEquals(Arrays.asList("Kanal Three", "Kanal One", "Kanal Two", "Kanal Gone", "Concert Film"), names());
    played("two.m3u8");
    assertBar("3", "Kanal Two", true);
  }

  @Test public void nothingLoadedSaysNoChannels() {
    new Store(RuntimeEnvironment.getApplication()).setSources(new ArrayList<String>());
    launch();
    assertEquals("No channels", text(R.id.msg));
  }

  @Test public void panelOpensOnPlayingRowWrapsJumpsPicksAndCloses() {
    launch();
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue(shown(R.id.panel));
    // Opening the panel puts focus on the playing row.
    assertEquals(0, focused());
    key(KeyEvent.KEYCODE_DPAD_UP);
    // Up from the first of five rows wraps to index 4, and down from there wraps back to 0.
    assertEquals(4, focused());
    key(KeyEvent.KEYCODE_DPAD_DOWN);
    assertEquals(0, focused());
    key(KeyEvent.KEYCODE_PAGE_DOWN);
    assertEquals(4, focused());
    key(KeyEvent.KEYCODE_BACK);
    assertFalse(shown(R.id.panel));

    a.findViewById(R.id.tap).performClick();
    row(1).performClick();
    assertFalse(shown(R.id.panel));
    played("two.m3u8");
    key(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(1, focused());
  }

  @Test public void quickZapsStartOnlyTheLastChannel() {
    launch();
    key(KeyEvent.KEYCODE_DPAD_UP);       // wraps to 5
    key(KeyEvent.KEYCODE_CHANNEL_DOWN);  // 4
    assertBar("4", "Kanal Three", true);
    // 379 ms is one short of the zap delay, so nothing starts, and each further key restarts the
    // wait.
    idle(379);
    key(KeyEvent.KEYCODE_DPAD_DOWN);     // 5
    key(KeyEvent.KEYCODE_CHANNEL_UP);    // wraps to 1, still waiting
    idle(379);
    key(KeyEvent.KEYCODE_DPAD_UP);       // 5
    // 380 quiet ms after the last key start channel 5 alone.
    idle(380);
    played("concert.mp4");
    assertBar("5", "Concert Film", false);
    // Only the start of channel 1 reached /live/, so none of the channels passed on the way was
    // requested.
    assertEquals(1, count("/live/"));  // channel 1 at the start, and no stream on the way
  }

  @Test public void typedNumberPlaysAfterAPause() {
    launch();
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    key(KeyEvent.KEYCODE_1);
    key(KeyEvent.KEYCODE_2);
    // Typed digits show in the bar with an empty name and no dot, since there is no channel 12
    // among the five.
    assertBar("12", "", false);
    // 1500 ms with no matching channel only hides the bar; nothing plays and the panel stays open.
    idle(1500);  // past the end: only hides the bar
    assertFalse(shown(R.id.bar));
    assertTrue(shown(R.id.panel));
    key(KeyEvent.KEYCODE_0);
    idle(1500);
    assertFalse(shown(R.id.bar));
    key(KeyEvent.KEYCODE_4);
    // The typed number plays exactly 1500 ms after the digit: at 1499 ms the panel is still open,
    // and one more millisecond closes it.
    idle(1499);
    assertTrue(shown(R.id.panel));
    idle(1);
    assertFalse(shown(R.id.panel));
    played("three.m3u8");
    assertBar("4", "Kanal Three", true);
  }

  @Test public void favouriteMovesUpWithStarAndFocusAndIsKept() {
    launch();
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    // Long clicking row 2, Kanal Gone, makes it a favourite.
    row(2).performLongClick();
    assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
    assertEquals(Arrays.asList("Kanal Gone", "Kanal One", "Kanal Two", "Kanal Three", "Concert Film"), names());
    assertTrue(row(0).findViewById(R.id.star).isShown());
    assertFalse(row(1).findViewById(R.id.star).isShown());
    // Runs the work posted with no delay, after which focus has followed the channel to row 0.
    idle(0);
    assertEquals(0, focused());

    ctl.pause().stop().destroy();
    launch();
    assertEquals("Kanal Gone", names().get(0));
    key(KeyEvent.KEYCODE_DPAD_CENTER);
    key(KeyEvent.KEYCODE_PAGE_UP);  // from the playing row 1 to row 0, the favourite
    // YELLOW toggles the focused row's favourite. The channel returns to index 2 and focus goes
    // with it.
    key(KeyEvent.KEYCODE_PROG_YELLOW);
    assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
    assertEquals("Kanal One", names().get(0));
    assertEquals(2, focused());
  }

  @Test public void settingsWorldListsAndRefresh() {
    launch();
    key(KeyEvent.KEYCODE_MENU);
    pick(0);
    AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
    // Item 0 of the settings dialog lists every known source with the enabled ones ticked; by
    // default index 2 is on and index 5 is off.
    assertEquals(Sources.ALL.size(), lists.getListView().getCount());
    assertTrue(lists.getListView().isItemChecked(2) && !lists.getListView().isItemChecked(5));
    pick(2);  // Turkey off
    pick(5);  // News on
    ok(null);
    // The new list arrives from the catalogue thread, so this polls rather than just idling.
    until(() -> names().contains("News One"));
    assertEquals(Arrays.asList("ir", "fas", "music", "movies", "news"), new Store(a).sources());

    a.findViewById(R.id.tap).performLongClick();
    pick(3);  // refresh, with no playlists
    // Only requests answered with 200 count. News, fetched when it was turned on, is fetched again
    // by the refresh.
    until(() -> count("/news.m3u 200") == 2);  // every list again, kept copies or not
    assertEquals(3, count("/ir.m3u 200"));
  }

  @Test public void settingsPlaylistsAndFavourites() {
    launch();
    key(KeyEvent.KEYCODE_SETTINGS);
    pick(1);
    // a text class, or the soft keyboard does not come up for the address
    assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) dialog().getView()).getInputType() & InputType.TYPE_MASK_CLASS);
    // Blank input is ignored and no playlist is stored.
    ok("   ");  // nothing typed: nothing added
    assertTrue(new Store(a).playlists().isEmpty());
    key(KeyEvent.KEYCODE_MENU);
    pick(1);
    ok(web.substring("http://".length()) + "own.m3u");
    assertEquals(Arrays.asList(web + "own.m3u"), new Store(a).playlists());
    until(() -> names().contains("Own One"));

    new Store(a).toggleFavourite(new Channel("Own One", S + "own.m3u8", null, false));
    key(KeyEvent.KEYCODE_MENU);
    // With one playlist, item 2 offers its removal and clear favourites is item 3.
    assertEquals("Remove " + web + "own.m3u", dialog().getItems()[2].toString());
    pick(3);  // clear favourites
    assertTrue(new Store(a).favourites().isEmpty());
    key(KeyEvent.KEYCODE_MENU);
    pick(2);  // remove the playlist
    until(() -> !names().contains("Own One"));
    assertTrue(new Store(a).playlists().isEmpty());
  }

  @Test public void failingStreamIsRetriedTwiceThenFails() {
    launch();
    // Channel 3 is Kanal Gone, whose stream answers 404.
    key(KeyEvent.KEYCODE_3);
    idle(1500);
    until(() -> "Retrying…".equals(text(R.id.msg)));
    for (int retry = 1; retry <= 2; retry++) {
      final int n = retry + 1;
      idle(2500);
      // Each retry comes 2500 ms after the previous failure and adds one 404 request carrying the
      // app's user agent.
      until(() -> count("gone.m3u8 404 (" + UA + ")") == n && !shown(R.id.spin));
    }
    until(() -> "This channel can't be played right now".equals(text(R.id.msg)));
    assertTrue(shown(R.id.msg));
    idle(5000);
    // One try and two retries; the five quiet seconds bring no fourth request.
    assertEquals(3, count("gone.m3u8"));

    // choosing it again starts a new count
    key(KeyEvent.KEYCODE_3);
    idle(1500);
    // The new choice makes request 4, and its first retry makes request 5.
    until(() -> count("gone.m3u8") == 4 && !shown(R.id.spin));
    idle(2500);
    until(() -> count("gone.m3u8") == 5);
  }

  @Test public void remoteExtrasAndLifecycle() {
    launch();
    idle(5000);
    assertFalse(shown(R.id.bar));
    key(KeyEvent.KEYCODE_INFO);
    assertBar("1", "Kanal One", true);
    // Private field, read so that playWhenReady can be checked directly.
    ExoPlayer player = ReflectionHelpers.getField(a, "player");
    key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    assertFalse(player.getPlayWhenReady());
    key(KeyEvent.KEYCODE_MEDIA_PLAY);
    assertTrue(player.getPlayWhenReady());
    // Stopping the activity pauses playback, and starting it again resumes.
    ctl.pause().stop();
    assertFalse(player.getPlayWhenReady());
    ctl.start().resume();
    assertTrue(player.getPlayWhenReady());
    key(KeyEvent.KEYCODE_BACK);
    assertTrue(a.isFinishing());
  }

  // ---- helpers ----

  private void launch() {
    ctl = Robolectric.buildActivity(MainActivity.class).setup();
    a = ctl.get();
    // && binds tighter than ||: the wait ends when the panel has a title, or when the message is
    // shown and no longer reads Loading….
    until(() -> text(R.id.panelTitle).length() > 0 || shown(R.id.msg) && !"Loading…".equals(text(R.id.msg)));
  }

  private void key(int code) {
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    // Runs only posted work that is already due; delayed work needs idle.
    ShadowLooper.idleMainLooper();
  }

  /**
   * Moves Robolectric's main-looper clock forward by ms and runs each task that falls due in that
   * span.
   */
  private static void idle(long ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }

  // Waits for the app's threads: the catalogue and the player answer on the main looper.
  static void until(BooleanSupplier done) {
    // At most 500 rounds of a 10 ms real sleep plus a looper pass, about 5 s, before failing with
    // "timed out".
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
      ShadowLooper.idleMainLooper();
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  private void played(String stream) {
    // Waits for exactly one successful request of the stream with the app's user agent; if a
    // second has already arrived, the wait fails.
    until(() -> count(stream + " 200 (" + UA + ")") == 1);
  }

  private static int count(String part) {
    int n = 0;
    for (String r : WebStandIn.requests) if (r.contains(part)) n++;
    return n;
  }

  private void ok(String typed) {
    // With null, the dialog's text field is left as it is.
    if (typed != null) ((EditText) dialog().getView()).setText(typed);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  private void pick(int item) {
    dialog().clickOnItem(item);
    ShadowLooper.idleMainLooper();
  }

  private org.robolectric.shadows.ShadowAlertDialog dialog() { return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()); }

  private List<String> names() {
    RecyclerView list = a.findViewById(R.id.channels);
    List<String> out = new ArrayList<>();
    // Reads only the rows the RecyclerView has laid out as children.
    for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
    return out;
  }

  private View row(int i) { return ((RecyclerView) a.findViewById(R.id.channels)).getChildAt(i); }

  private int focused() {
    RecyclerView list = a.findViewById(R.id.channels);
    // Gives -1 when no row holds focus.
    return list.indexOfChild(list.getFocusedChild());
  }

  private void assertBar(String num, String name, boolean live) {
    assertTrue(shown(R.id.bar));
    assertEquals(num, text(R.id.barNum));
    assertEquals(name, text(R.id.barName));
    assertEquals(live, shown(R.id.barDot));
  }

  private boolean shown(int id) { return a.findViewById(id).isShown(); }
  private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
