// Stand-in for androidx.media3 (not served by any registry here): a plain view that holds the
// player; it shows no picture.
package androidx.media3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.media3.common.Player;

public class PlayerView extends FrameLayout {

  private Player player;
  private boolean useController = true, keepContentOnPlayerReset;

  public PlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

  public void setPlayer(Player player) { this.player = player; }
  public void setUseController(boolean use) { useController = use; }
  public void setKeepContentOnPlayerReset(boolean keep) { keepContentOnPlayerReset = keep; }
}
