/*
 * Plays a list of streams full-screen with ExoPlayer and lets a TV remote browse them. onCreate
 * finds the views, builds the player and the channel adapter, then asks Catalogue to load; each
 * result passes through onList and compose into the shared list all, which the panel, the info
 * bar, typed numbers and channel steps all index into. Two indices, playing and pending, track the
 * channel on screen and the one a quick run of presses is heading for. Timed Runnables on a single
 * main-thread Handler commit steps, hide the bar and act on typed digits. Settings dialogs change
 * Store and then reload or recompose the list, and started, set by onStart and onStop, decides
 * whether a prepared stream actually plays.
 */
package com.quabevex.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player driven by the remote: a channel panel, an info bar,
 * channel numbers typed on the keypad and a settings dialog.
 */
public class MainActivity extends Activity {

  /**
   * Sent as the User-Agent header on every HTTP request the player makes.
   */
  private static final String UA = "AesthiaTV/2.4 (Android)";
  private static final long BAR_MS     = 4200; // how long the info bar stays up
  private static final long ZAP_MS     = 380;  // wait this long before a channel step commits
  private static final long DIGIT_MS   = 1500; // how long to wait for the next digit
  private static final int  PAGE       = 10;   // how far a paging key jumps

  private Store store;
  private Catalogue catalogue;

  private ExoPlayer player;
  private PlayerView pv;
  private RecyclerView channelsView;
  private LinearLayoutManager channelsLm;
  private ChannelAdapter channelAdapter;

  private View panel;
  private LinearLayout bar;     // number · name · live dot
  private TextView barNum, barName;
  private View barDot;
  private TextView msg;         // loading / failure messages
  private ProgressBar spin;
  private TextView panelTitle;

  /**
   * The composed channel list, cleared and refilled in place by compose; a channel's on-screen
   * number is its index plus one.
   */
  private final List<Channel> all = new ArrayList<>();
  /**
   * The last non-empty loaded list, kept so compose can rebuild the order after a favourites
   * change without loading again.
   */
  private List<Channel> base = new ArrayList<>();
  private int playing = -1;   // what is actually on screen
  private int pending = -1;   // a channel chosen but not yet started (fast switching)

  private final Handler h = new Handler(Looper.getMainLooper());
  /**
   * Runs ZAP_MS after the last step; starts the pending channel unless it is already the one
   * playing, in which case it only clears pending.
   */
  private final Runnable commitZap = new Runnable() { public void run() {
    if (pending >= 0 && pending != playing) play(pending); else pending = -1;
  }};
  // Hides the info bar once its time is up.
  private final Runnable hideBar = new Runnable() { public void run() { bar.setVisibility(View.GONE); } };

  // digits typed with the remote so far, and the instruction waiting to act on them
  private final StringBuilder digits = new StringBuilder();
  /**
   * Parses the typed digits into a channel number, for example "42" plays index 41 if the list has
   * at least 42 channels; "0", an out-of-range number or a failed parse only hides the bar. digit
   * keeps at most four digits, so the parse cannot overflow.
   */
  private final Runnable jump = new Runnable() { public void run() {
    int n = 0;
    try { n = Integer.parseInt(digits.toString()); } catch (Exception e) {}
    digits.setLength(0);
    if (n >= 1 && n <= all.size()) { if (panelOpen()) hidePanel(); play(n - 1); }
    else bar.setVisibility(View.GONE);
  }};

  /**
   * Automatic restarts of the current channel after errors; reset by play, by onFailure's limit
   * and by reaching STATE_READY.
   */
  private int retries = 0;
  private boolean started = false; // between onStart and onStop, so nothing starts playing while away

  /**
   * The player and adapter are built before catalogue.load is called, because the arrival of the
   * first list starts a channel through both.
   */
  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_main);
    immersive();

    pv = findViewById(R.id.player);
    panel = findViewById(R.id.panel);
    bar = findViewById(R.id.bar);
    barNum = findViewById(R.id.barNum);
    barName = findViewById(R.id.barName);
    barDot = findViewById(R.id.barDot);
    msg = findViewById(R.id.msg);
    spin = findViewById(R.id.spin);
    panelTitle = findViewById(R.id.panelTitle);
    channelsView = findViewById(R.id.channels);

    store = new Store(this);
    catalogue = new Catalogue(this, store);

    channelAdapter = new ChannelAdapter(store, new ChannelAdapter.OnPick() {
      @Override public void pick(Channel c) { play(c); hidePanel(); }
    }, new ChannelAdapter.OnHold() {
      @Override public void hold(Channel c) { favourite(c); }
    });
    channelsLm = new LinearLayoutManager(this);
    channelsView.setLayoutManager(channelsLm);
    channelsView.setAdapter(channelAdapter);
    // Rows change without animation when the list is recomposed.
    channelsView.setItemAnimator(null);

    // On a touch screen a tap toggles the channel panel and a long press opens settings.
    findViewById(R.id.tap).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (panelOpen()) hidePanel(); else showPanel();
      }
    });
    findViewById(R.id.tap).setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) { settings(); return true; }
    });

    buildPlayer();

    showMessage(getString(R.string.loading));
    catalogue.load(new Catalogue.Listener() {
      @Override public void onChannels(List<Channel> channels) { onList(channels); }
      @Override public void onNote(String note) { toast(note); }
    });
  }

  private void buildPlayer() {
    // Connections wait up to 15 s, reads up to 20 s, and redirects between http and https are
    // followed.
    DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
      .setUserAgent(UA).setConnectTimeoutMs(15000).setReadTimeoutMs(20000)
      .setAllowCrossProtocolRedirects(true);

    DefaultLoadControl control = new DefaultLoadControl.Builder()
      .setBufferDurationsMs(12000, 60000, 1500, 3000)
      .build();

    player = new ExoPlayer.Builder(this)
      .setMediaSourceFactory(new DefaultMediaSourceFactory(http))
      .setLoadControl(control)
      .build();
    // A stream that ends is started again from the same item rather than left stopped.
    player.setRepeatMode(Player.REPEAT_MODE_ONE);
    player.addListener(new Player.Listener() {
      @Override public void onPlaybackStateChanged(int state) {
        spin.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        // Reaching READY clears the retry count and any retrying or failure message.
        if (state == Player.STATE_READY) { retries = 0; hideMessage(); }
      }
      @Override public void onPlayerError(PlaybackException error) { onFailure(error); }
    });
    pv.setPlayer(player);
    pv.setUseController(false);
    // The last frame of a stopped channel is not held on screen when the player resets.
    pv.setKeepContentOnPlayerReset(false);
  }

  // ---- loading ----

  private void onList(List<Channel> channels) {
    // An empty or missing result keeps the current list; the no-channels message appears only when
    // nothing has been loaded yet.
    if (channels == null || channels.isEmpty()) { if (all.isEmpty()) showMessage(getString(R.string.no_channels)); return; }
    base = channels;
    compose();
  }

  // Built-in channels first, then the user's favourites, then everything else as loaded,
  // with duplicates removed.
  private void compose() {
    // The URL of what is playing is remembered so its new index can be found once the order
    // changes.
    String keep = playingUrl();
    // Only the first composed list starts playback, at the last watched URL if it is present and
    // otherwise at index 0.
    boolean first = all.isEmpty();
    List<Channel> union = new ArrayList<>();
    for (Channel c : base) if (c.builtin) union.add(c);
    union.addAll(store.favourites());
    for (Channel c : base) if (!c.builtin) union.add(c);

    all.clear();
    all.addAll(Catalogue.dedupe(union));
    channelAdapter.set(all);
    panelTitle.setText(getString(R.string.channels) + " · " + all.size());

    // A pending step's index may point at a different channel in the new order, so it is dropped.
    pending = -1;
    if (first) play(indexOfUrl(store.lastUrl()) >= 0 ? indexOfUrl(store.lastUrl()) : 0);
    else { playing = indexOfUrl(keep); channelAdapter.setPlaying(keep); }
  }

  private int indexOfUrl(String url) {
    if (url == null) return -1;
    for (int i = 0; i < all.size(); i++) if (all.get(i).url.equals(url)) return i;
    return -1;
  }

  private String playingUrl() {
    return (playing >= 0 && playing < all.size()) ? all.get(playing).url : null;
  }

  /**
   * Wraps any index into the list, including negatives: with 50 channels, -1 gives 49 and 50 gives
   * 0. Returns -1 for an empty list.
   */
  private int wrap(int i) {
    int n = all.size();
    if (n == 0) return -1;
    return ((i % n) + n) % n;
  }

  // ---- playback ----

  private void play(int index) {
    if (all.isEmpty()) return;
    // An explicit choice cancels any step waiting to commit, so commitZap cannot override it.
    h.removeCallbacks(commitZap);
    pending = -1;
    playing = wrap(index);
    retries = 0;
    start(all.get(playing));
  }

  /**
   * Plays a channel picked from the panel; a channel found in the list goes through the index
   * overload so it gets its number.
   */
  private void play(Channel c) {
    int i = all.indexOf(c);
    if (i >= 0) { play(i); return; }
    // Not in the list: play it without a channel number.
    h.removeCallbacks(commitZap);
    pending = -1;
    playing = -1;
    retries = 0;
    start(c);
  }

  private void start(Channel c) {
    hideMessage();
    spin.setVisibility(View.VISIBLE);
    // The URL is saved before starting, so the next launch resumes this channel even if the stream
    // then fails.
    store.setLastUrl(c.url);
    channelAdapter.setPlaying(c.url);
    player.stop();
    player.setMediaItem(MediaItem.fromUri(c.url));
    player.prepare();
    // Between onStop and onStart the stream is prepared but not played.
    player.setPlayWhenReady(started);
    showBar(c, playing);
  }

  // Channel keys while watching: step and wait, so a quick run of presses starts only
  // one stream instead of one per press.
  private void zap(int delta) {
    if (all.isEmpty()) return;
    // Step from what was last asked for, not from what happens to be showing, so twenty
    // quick presses land on a channel twenty away instead of one.
    int target = pending >= 0 ? pending : (playing >= 0 ? playing : 0);
    // Example: playing index 3 and three quick DOWN presses set pending to 4, 5 and 6, and only
    // index 6 is started when the timer fires.
    target = wrap(target + delta);
    pending = target;
    showBar(all.get(target), pending);
    h.removeCallbacks(commitZap);
    h.postDelayed(commitZap, ZAP_MS);
  }

  private void onFailure(PlaybackException error) {
    spin.setVisibility(View.GONE);
    // Up to two retries, 2.5 s after each error, only for a channel in the list; the third failure
    // in a row shows the failure message.
    if (retries < 2 && playing >= 0) {
      retries++;
      final int keep = playing;
      h.postDelayed(new Runnable() { public void run() {
        // The retry is skipped if the user changed channel meanwhile or the list shrank under the
        // saved index.
        if (playing != keep || playing < 0 || playing >= all.size()) return;
        player.setMediaItem(MediaItem.fromUri(all.get(playing).url));
        player.prepare();
        player.setPlayWhenReady(started);
      }}, 2500);
      showMessage(getString(R.string.retrying));
      return;
    }
    showMessage(getString(R.string.failed));
  }

  /**
   * Adapter position of the focused row, or -1 when no row has focus.
   */
  private int focusedRow() {
    View v = channelsView.getFocusedChild();
    if (v == null) return -1;
    return channelsView.getChildAdapterPosition(v);
  }

  /**
   * Toggles the favourite in Store, recomposes because favourites form their own section of the
   * list, and moves focus to the channel's new row.
   */
  private void favourite(Channel c) {
    boolean added = store.toggleFavourite(c);
    toast(getString(added ? R.string.fav_added : R.string.fav_removed));
    compose();
    if (panelOpen()) focusRow(all.indexOf(c));
  }

  // ---- screen ----

  private void showBar(Channel c, int index) {
    barNum.setText(index >= 0 ? String.valueOf(index + 1) : "");
    barName.setText(c.name);
    barDot.setVisibility(c.isLive() ? View.VISIBLE : View.GONE);
    bar.setVisibility(View.VISIBLE);
    // Every call restarts the BAR_MS countdown, so the bar stays up while presses keep coming.
    h.removeCallbacks(hideBar);
    h.postDelayed(hideBar, BAR_MS);
  }

  private void showMessage(String s) { msg.setText(s); msg.setVisibility(View.VISIBLE); }
  private void hideMessage() { msg.setVisibility(View.GONE); }
  private void toast(String s) { android.widget.Toast.makeText(this, s, android.widget.Toast.LENGTH_LONG).show(); }

  private boolean panelOpen() { return panel.getVisibility() == View.VISIBLE; }

  private void showPanel() {
    // The panel never opens on an empty list; focus starts on the playing row, or the first when
    // nothing numbered plays.
    if (all.isEmpty()) return;
    panel.setVisibility(View.VISIBLE);
    bar.setVisibility(View.GONE);
    focusRow(playing >= 0 ? playing : 0);
  }

  // Scroll a row into view and focus it, trying once more shortly after if the
  // recycler has not laid it out yet.
  private void focusRow(final int pos) {
    if (pos < 0 || pos >= all.size()) return;
    // The offset places the row about a third of the way down the list.
    channelsLm.scrollToPositionWithOffset(pos, channelsView.getHeight() / 3);
    // Posted so the lookup runs after the scroll has laid out rows; if the row still has no view,
    // one more try comes 80 ms later, then focus falls back to the list itself.
    channelsView.post(new Runnable() { public void run() {
      RecyclerView.ViewHolder vh = channelsView.findViewHolderForAdapterPosition(pos);
      if (vh != null) { vh.itemView.requestFocus(); return; }
      channelsView.postDelayed(new Runnable() { public void run() {
        RecyclerView.ViewHolder v2 = channelsView.findViewHolderForAdapterPosition(pos);
        if (v2 != null) v2.itemView.requestFocus(); else channelsView.requestFocus();
      }}, 80);
    }});
  }

  private void hidePanel() { panel.setVisibility(View.GONE); immersive(); }

  // ---- settings, reached from the remote's menu key ----

  private void settings() {
    // Item layout: 0 opens world lists, 1 adds a playlist, then one remove entry per playlist,
    // then clear favourites, then refresh. With two playlists there are six items: 3 removes the
    // second playlist, 4 clears favourites, 5 refreshes.
    final List<String> playlists = store.playlists();
    final String[] items = new String[playlists.size() + 4];
    items[0] = getString(R.string.world_lists);
    items[1] = getString(R.string.add_playlist);
    for (int i = 0; i < playlists.size(); i++) {
      items[i + 2] = getString(R.string.remove_prefix) + " " + shorten(playlists.get(i));
    }
    items[playlists.size() + 2] = getString(R.string.clear_favourites);
    items[playlists.size() + 3] = getString(R.string.refresh);

    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
      .setTitle(R.string.settings)
      .setItems(items, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int which) {
          if (which == 0) worldLists();
          else if (which == 1) askPlaylist();
          else if (which == items.length - 1) reload();
          else if (which == items.length - 2) { store.clearFavourites(); compose(); }
          else { store.removePlaylist(playlists.get(which - 2)); reload(); }
        }
      })
      .show();
  }

  private void worldLists() {
    // checked starts from Store and follows the checkboxes; only OK writes it back and reloads,
    // while Cancel discards the changes.
    final List<Sources.Source> sources = Sources.ALL;
    final String[] names = new String[sources.size()];
    final boolean[] checked = new boolean[sources.size()];
    for (int i = 0; i < sources.size(); i++) {
      names[i] = sources.get(i).title;
      checked[i] = store.hasSource(sources.get(i).key);
    }
    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
      .setTitle(R.string.world_lists)
      .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
        @Override public void onClick(DialogInterface d, int which, boolean isChecked) {
          checked[which] = isChecked;
        }
      })
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int which) {
          List<String> picked = new ArrayList<>();
          for (int i = 0; i < sources.size(); i++) if (checked[i]) picked.add(sources.get(i).key);
          store.setSources(picked);
          reload();
        }
      })
      .setNegativeButton(R.string.cancel, null)
      .show();
  }

  private void askPlaylist() {
    final EditText in = new EditText(this);
    in.setHint("http://…/get.php?username=…&type=m3u_plus");
    in.setSingleLine(true);
    in.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
    in.setTextColor(0xFFF7F5F1);
    in.setHintTextColor(0xFF777777);
    new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
      .setTitle(R.string.add_playlist)
      .setMessage(R.string.add_playlist_help)
      .setView(in)
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface d, int which) {
          String u = in.getText().toString().trim();
          if (u.isEmpty()) return;
          if (!u.startsWith("http")) u = "http://" + u;
          store.addPlaylist(u);
          reload();
        }
      })
      .setNegativeButton(R.string.cancel, null)
      .show();
  }

  private String shorten(String s) {
    // Anything over 42 characters keeps its first 24 and last 14 around an ellipsis, 39 characters
    // in all.
    if (s.length() <= 42) return s;
    return s.substring(0, 24) + "…" + s.substring(s.length() - 14);
  }

  /**
   * Results arrive through onList like the first load, so an empty reload leaves the current list
   * playing.
   */
  private void reload() {
    toast(getString(R.string.loading));
    catalogue.load(new Catalogue.Listener() {
      @Override public void onChannels(List<Channel> channels) { onList(channels); }
      @Override public void onNote(String note) { toast(note); }
    }, true);
  }

  // ---- the remote ----

  @Override public boolean dispatchKeyEvent(KeyEvent e) {
    // Only key-down events are handled here; key-ups take the default path.
    if (e.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(e);
    int k = e.getKeyCode();

    if (panelOpen()) {
      // row is -1 when nothing is focused; the paging cases treat that as the top row.
      int row = focusedRow(), last = all.size() - 1;
      switch (k) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
          hidePanel(); return true;
        case KeyEvent.KEYCODE_DPAD_UP:
          // Up on the first row wraps to the last and down on the last wraps to the first; other
          // up and down presses fall through to the list's own focus movement.
          if (row == 0) { focusRow(last); return true; }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          if (row == last) { focusRow(0); return true; }
          break;
        // Left / right and the paging keys jump a page rather than crawl
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_CHANNEL_UP:
          // Example: from row 25 a page up focuses row 15, and from row 3 it stops at row 0.
          focusRow(Math.max(0, Math.max(row, 0) - PAGE)); return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_CHANNEL_DOWN:
          focusRow(Math.min(last, Math.max(row, 0) + PAGE)); return true;
        case KeyEvent.KEYCODE_BOOKMARK:
        case KeyEvent.KEYCODE_PROG_YELLOW:
          if (row >= 0 && row < all.size()) favourite(all.get(row));
          return true;
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SETTINGS:
          settings(); return true;
      }
      // Digits work with the panel open too; a valid number closes the panel before playing.
      if (k >= KeyEvent.KEYCODE_0 && k <= KeyEvent.KEYCODE_9) { digit(k - KeyEvent.KEYCODE_0); return true; }
      return super.dispatchKeyEvent(e);
    }

    switch (k) {
      case KeyEvent.KEYCODE_BACK:
      case KeyEvent.KEYCODE_ESCAPE:
        finish(); return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
      case KeyEvent.KEYCODE_GUIDE:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Left and right open the panel rather than step channels.
        if (e.getRepeatCount() == 0) showPanel(); // a press that was held must not pop it back up
        return true;
      case KeyEvent.KEYCODE_MENU:
      case KeyEvent.KEYCODE_SETTINGS:
        settings(); return true;
      case KeyEvent.KEYCODE_DPAD_DOWN:
      // DOWN and CHANNEL_UP step forward, UP and CHANNEL_DOWN step back, and stepping back from
      // the first channel wraps to the last.
      case KeyEvent.KEYCODE_CHANNEL_UP:
        zap(+1); return true;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_CHANNEL_DOWN:
        zap(-1); return true;
      case KeyEvent.KEYCODE_INFO:
        if (playing >= 0) showBar(all.get(playing), playing); return true;
      case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
      case KeyEvent.KEYCODE_MEDIA_PLAY:
      case KeyEvent.KEYCODE_MEDIA_PAUSE:
        // All three media keys toggle, so a play key pauses a playing stream.
        player.setPlayWhenReady(!player.getPlayWhenReady());
        return true;
    }
    if (k >= KeyEvent.KEYCODE_0 && k <= KeyEvent.KEYCODE_9) { digit(k - KeyEvent.KEYCODE_0); return true; }
    return super.dispatchKeyEvent(e);
  }

  // Typed digits accumulate and are acted on once the remote goes quiet.
  private void digit(int d) {
    // A fifth digit starts a new number: typing 1, 2, 3, 4, 5 leaves "5". Each digit restarts the
    // DIGIT_MS wait and cancels hideBar, so the bar stays up until jump acts.
    if (digits.length() >= 4) digits.setLength(0);
    digits.append(d);
    barNum.setText(digits.toString());
    barName.setText("");
    barDot.setVisibility(View.GONE);
    bar.setVisibility(View.VISIBLE);
    h.removeCallbacks(hideBar);
    h.removeCallbacks(jump);
    h.postDelayed(jump, DIGIT_MS);
  }

  // ---- lifecycle ----

  private void immersive() {
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
      View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
      View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  /**
   * Full-screen flags are applied again whenever the window regains focus, for example after a
   * dialog closes.
   */
  @Override public void onWindowFocusChanged(boolean has) { super.onWindowFocusChanged(has); if (has) immersive(); }

  /**
   * Pauses while away; onStart resumes only when a numbered channel is playing, so a channel from
   * outside the list stays paused.
   */
  @Override protected void onStop() { super.onStop(); started = false; if (player != null) player.setPlayWhenReady(false); }
  @Override protected void onStart() { super.onStart(); started = true; if (player != null && playing >= 0) player.setPlayWhenReady(true); }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Drops all pending steps, retries, digit jumps and bar timers so none run against the
    // released player.
    h.removeCallbacksAndMessages(null);
    if (player != null) { player.release(); player = null; }
  }
}
