// Stand-in for androidx.recyclerview (not served by any registry here): places the rows of a
// RecyclerView in one column and scrolls to a row.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager {

  RecyclerView list;

  public LinearLayoutManager(Context context) {}

  /** Scrolls so that the row at position stands offset pixels below the top of the list. */
  public void scrollToPositionWithOffset(int position, int offset) {
    // A scroll asked for before the manager is set on a list is dropped, where androidx keeps it
    // pending for the first layout.
    if (list != null) list.scrollToPositionWithOffset(position, offset);
  }
}
