/*
 * Replays a scripted remote session. It launches MainActivity, reads words from the keys system
 * property and, after each one, lets time pass and prints the visible screen. act turns a word
 * into an action, and press delivers keys to the window on top. pass couples real sleep with
 * looper time so background threads can answer. print describes the message, spinner, bar, panel
 * rows, the newest toast and any open dialog. relaunch replaces the controller, so each step reads
 * the current activity from it.
 */
package com.quabevex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import web.WebStandIn;

/**
 * The start: runs MainActivity in Robolectric, its host here, against the web stand-in, sends it
 * the remote keys of -Dkeys one by one and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  private ActivityController<MainActivity> controller;
  /**
   * Toast count at the last print, so only toasts shown since then are reported.
   */
  private int toasts;

  @Test public void run() throws Exception {
    System.out.println("web stand-in at " + WebStandIn.start());
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    // The catalogue has answered once the panel has a title or the app says there is nothing.
    for (int t = 0; t < 200 && text(controller.get(), R.id.panelTitle).length() == 0 && !shown(controller.get(), R.id.msg); t++) pass(50);
    pass(300);
    print("loaded");
    String keys = System.getProperty("keys", "").trim();
    // Words are split on whitespace; an empty property leaves only the "loaded" print.
    for (String word : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
      act(word);
      // wait does nothing itself but lets 2000 ms pass; every other word gets 300 ms.
      pass(word.equals("wait") ? 2000 : 300);
      print(word);
    }
    controller.pause().stop().destroy();
  }

  private void act(String word) {
    MainActivity a = controller.get();
    Dialog d = ShadowDialog.getLatestDialog();
    // Read before the action, so dialog words and key routing follow the dialog open at that
    // moment.
    boolean dialog = d != null && d.isShowing();
    if (word.equals("wait")) return;
    if (word.equals("relaunch")) {
      controller.pause().stop().destroy();
      controller = Robolectric.buildActivity(MainActivity.class).setup();
    } else if (word.equals("tap") || word.equals("hold")) {
      View panel = a.findViewById(R.id.panel);
      // With the panel visible, tap and hold act on its focused view, normally a row; otherwise
      // they act on the tap area. Nothing happens when nothing in the panel has focus.
      View target = panel.getVisibility() == View.VISIBLE ? panel.findFocus() : a.findViewById(R.id.tap);
      if (target == null) return;
      if (word.equals("tap")) target.performClick(); else target.performLongClick();
    } else if (word.startsWith("pick:") && dialog) {
      // The number after pick: is the item index that print shows, e.g. pick:2.
      shadowOf((AlertDialog) d).clickOnItem(Integer.parseInt(word.substring(5)));
    } else if (word.startsWith("type:") && dialog) {
      // The first EditText found depth-first in the dialog receives the text after type:.
      EditText in = find(d.getWindow().getDecorView(), EditText.class);
      if (in != null) in.setText(word.substring(5));
    } else if ((word.equals("ok") || word.equals("cancel")) && dialog) {
      ((AlertDialog) d).getButton(word.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    } else {
      // Any other word is taken as a key name, so DPAD_UP becomes KEYCODE_DPAD_UP. A dialog word
      // given with no dialog open also ends here and is printed as unknown.
      int code = KeyEvent.keyCodeFromString("KEYCODE_" + word);
      if (code == KeyEvent.KEYCODE_UNKNOWN) { System.out.println("unknown word: " + word); return; }
      // Keys go to the dialog while one shows, so arrows move through its items.
      press(dialog ? d.getWindow().getDecorView() : a.getWindow().getDecorView(), code);
    }
  }

  // A key press as the window delivers it; arrows that nobody takes move focus, as the host does.
  private static void press(View window, int code) {
    long now = SystemClock.uptimeMillis();
    // Both events share the down time; the up event is stamped 80 ms later.
    boolean taken = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
    window.dispatchKeyEvent(new KeyEvent(now, now + 80, KeyEvent.ACTION_UP, code, 0));
    int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
    View focused = window.findFocus();
    // Dispatching straight to the decor view skips the window's default handling of unconsumed
    // arrows, so the focus search is done here; only the down event's result decides.
    if (!taken && dir != 0 && focused != null) {
      View next = focused.focusSearch(dir);
      if (next != null) next.requestFocus(dir);
    }
  }

  // The app's clock runs with the wall clock, so its threads' answers arrive in time.
  private static void pass(long ms) throws InterruptedException {
    // Rounded up to whole 50 ms steps: pass(300) is six steps and pass(20) is one.
    for (long t = 0; t < ms; t += 50) {
      Thread.sleep(50);
      // Each step sleeps in real time, then moves the looper clock by the same amount and runs
      // what has fallen due.
      shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }
  }

  private void print(String title) {
    MainActivity a = controller.get();
    StringBuilder s = new StringBuilder("== " + title + "\n");
    if (shown(a, R.id.msg)) s.append("message: ").append(text(a, R.id.msg)).append('\n');
    if (shown(a, R.id.spin)) s.append("spinner\n");
    if (shown(a, R.id.bar)) {
      s.append("bar: ").append(text(a, R.id.barNum)).append(' ').append(text(a, R.id.barName))
          .append(shown(a, R.id.barDot) ? " (live)" : "").append('\n');
    }
    if (shown(a, R.id.panel)) {
      s.append("panel: ").append(text(a, R.id.panelTitle)).append('\n');
      RecyclerView list = a.findViewById(R.id.channels);
      for (int i = 0; i < list.getChildCount(); i++) {
        View row = list.getChildAt(i);
        // In row lines, > marks focus, followed by number, name, (live), * for a favourite and a
        // playing marker.
        s.append(row.hasFocus() ? "  > " : "    ").append(text(row, R.id.num)).append(' ').append(text(row, R.id.name))
            .append(shown(row, R.id.dot) ? " (live)" : "").append(shown(row, R.id.star) ? " *" : "")
            .append(row.isActivated() ? "  <- playing" : "").append('\n');
      }
    }
    if (ShadowToast.shownToastCount() > toasts) {
      toasts = ShadowToast.shownToastCount();
      // Only the latest toast is printed, even when several were shown since the last print.
      s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
    }
    Dialog d = ShadowDialog.getLatestDialog();
    if (d instanceof AlertDialog && d.isShowing()) {
      s.append("dialog: ").append(shadowOf((AlertDialog) d).getTitle()).append('\n');
      ListView items = ((AlertDialog) d).getListView();
      for (int i = 0; items != null && i < items.getCount(); i++) {
        // Multiple-choice lists print ticks; other lists print the index that pick: expects.
        boolean ticks = items.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
        s.append(ticks ? (items.isItemChecked(i) ? "  [x] " : "  [ ] ") : "  " + i + ": ").append(items.getItemAtPosition(i)).append('\n');
      }
    }
    System.out.print(s);
  }

  private static boolean shown(View root, int id) { return root.findViewById(id).isShown(); }
  private static boolean shown(MainActivity a, int id) { return shown(a.getWindow().getDecorView(), id); }
  private static CharSequence text(View root, int id) { return ((TextView) root.findViewById(id)).getText(); }
  private static CharSequence text(MainActivity a, int id) { return text(a.getWindow().getDecorView(), id); }

  /**
   * Depth-first: returns v itself when it has the type, otherwise the first match among its
   * children.
   */
  private static <T extends View> T find(View v, Class<T> type) {
    if (type.isInstance(v)) return type.cast(v);
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      T t = find(((ViewGroup) v).getChildAt(i), type);
      if (t != null) return t;
    }
    return null;
  }
}
