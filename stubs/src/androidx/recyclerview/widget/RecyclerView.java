// Stand-in for androidx.recyclerview (not served by any registry here): a vertical list that keeps
// one row for each adapter position, rebinds them when the data changes and scrolls a row into view.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

  public abstract static class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) { this.itemView = itemView; }
  }

  public abstract static class ItemAnimator {}

  public abstract static class Adapter<VH extends ViewHolder> {
    private RecyclerView list;

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindViewHolder(VH holder, int position);
    public abstract int getItemCount();

    public final void notifyDataSetChanged() { if (list != null) list.rebuild(); }
  }

  private Adapter adapter;
  private final List<ViewHolder> rows = new ArrayList<>();
  private int scrollPos = -1, scrollOffset;  // a scroll waiting for the rows to be laid out

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setLayoutManager(LinearLayoutManager layout) { layout.list = this; }

  public void setAdapter(Adapter adapter) {
    if (this.adapter != null) this.adapter.list = null;
    this.adapter = adapter;
    adapter.list = this;
    rebuild();
  }

  /**
   * Ignored, while androidx animates changes with a default animator unless this is set to null.
   */
  public void setItemAnimator(ItemAnimator animator) {}

  public int getChildAdapterPosition(View child) { return indexOfChild(child); }

  public ViewHolder findViewHolderForAdapterPosition(int position) {
    // Answers for any position below the count, where androidx gives null for rows not laid out on
    // screen.
    return position >= 0 && position < rows.size() ? rows.get(position) : null;
  }

  // Rows are reused as they stand, so the focused one keeps its focus across a change.
  @SuppressWarnings("unchecked")
  private void rebuild() {
    int count = adapter.getItemCount();
    while (rows.size() > count) { rows.remove(rows.size() - 1); removeViewAt(getChildCount() - 1); }
    while (rows.size() < count) {
      // Every position gets its own row at once, always with view type 0, while androidx creates
      // only rows that fit on screen and recycles them.
      ViewHolder vh = adapter.onCreateViewHolder(this, 0);
      rows.add(vh);
      addView(vh.itemView);
    }
    for (int i = 0; i < count; i++) adapter.onBindViewHolder(rows.get(i), i);
  }

  void scrollToPositionWithOffset(int position, int offset) {
    scrollPos = position;
    scrollOffset = offset;
    requestLayout();
  }

  // A row that takes focus from the remote is scrolled into view, as the real list does.
  @Override public void requestChildFocus(View child, View focused) {
    super.requestChildFocus(child, focused);
    if (child.getTop() < getScrollY()) scrollTo(0, child.getTop());
    else if (child.getBottom() > getScrollY() + getHeight()) scrollTo(0, child.getBottom() - getHeight());
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    applyScroll();
  }

  private void applyScroll() {
    if (scrollPos < 0 || scrollPos >= getChildCount() || getHeight() == 0) return;
    View last = getChildAt(getChildCount() - 1);
    int max = Math.max(0, last.getBottom() - getHeight());
    scrollTo(0, Math.max(0, Math.min(max, getChildAt(scrollPos).getTop() - scrollOffset)));
    scrollPos = -1;
  }
}
