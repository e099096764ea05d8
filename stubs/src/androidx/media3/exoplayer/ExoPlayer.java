// Stand-in for androidx.media3 (not served by any registry here): a player that decodes nothing.
// Prepared with play-when-ready set, it opens the item's URL on a background thread; an answer
// takes it to buffering then ready, a failure to its listeners' onPlayerError, on the main thread.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer implements Player {

  public static final class Builder {
    private DefaultMediaSourceFactory sources;

    public Builder(Context context) {}
    public Builder setMediaSourceFactory(DefaultMediaSourceFactory factory) { sources = factory; return this; }
    public Builder setLoadControl(DefaultLoadControl control) { return this; }
    /**
     * This can be called more than once, while media3's builder throws on a second build().
     */
    public ExoPlayer build() { return new ExoPlayer(sources); }
  }

  private final DefaultMediaSourceFactory sources;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private MediaItem item;
  private boolean prepared, playWhenReady, released;
  private int state = STATE_IDLE;
  private int generation;  // bumped whenever a load in flight no longer counts

  private ExoPlayer(DefaultMediaSourceFactory sources) { this.sources = sources; }

  public void addListener(Listener l) { listeners.add(l); }
  // Repeating changes nothing: the stand-in's items never end.
  public void setRepeatMode(int mode) {}
  public boolean getPlayWhenReady() { return playWhenReady; }

  public void setMediaItem(MediaItem item) {
    this.item = item;
    generation++;
    setState(STATE_IDLE);
    maybeLoad();
  }

  public void prepare() { prepared = true; maybeLoad(); }

  public void setPlayWhenReady(boolean play) { playWhenReady = play; maybeLoad(); }

  public void stop() { generation++; prepared = false; setState(STATE_IDLE); }

  public void release() { listeners.clear(); stop(); released = true; }

  private void maybeLoad() {
    // Loading waits for play-when-ready, while media3 starts buffering on prepare() alone and can
    // reach ready while paused.
    if (released || !prepared || !playWhenReady || item == null || state != STATE_IDLE) return;
    setState(STATE_BUFFERING);
    final int mine = ++generation;
    final String url = item.uri;
    new Thread(new Runnable() { public void run() {
      IOException failure = null;
      try { sources.dataSourceFactory.open(url); } catch (IOException e) { failure = e; }
      final IOException error = failure;
      main.post(new Runnable() { public void run() {
        if (mine != generation) return;
        if (error == null) { setState(STATE_READY); return; }
        prepared = false;
        setState(STATE_IDLE);
        PlaybackException e = new PlaybackException("Source error: " + error.getMessage(), error);
        for (Listener l : listeners) l.onPlayerError(e);
      }});
    }}, "player").start();
  }

  private void setState(int s) {
    if (s == state) return;
    state = s;
    for (Listener l : listeners) l.onPlaybackStateChanged(s);
  }
}
