// Stand-in for androidx.media3 (not served by any registry here): a plain view in the player's
// place; with no picture to show, its settings change nothing.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {

  public PlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

  /**
   * Attaches nothing, where media3 shows the player's video and controls here.
   */
  public void setPlayer(Player player) {}
  public void setUseController(boolean use) {}
  public void setKeepContentOnPlayerReset(boolean keep) {}
}
