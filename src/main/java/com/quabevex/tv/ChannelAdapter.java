/*
 * Shows a copied channel list as numbered rows and reports clicks and long clicks with each row's
 * channel. The number is the position plus one, so it follows whatever order set was given. Stars
 * are read from Store at each bind, and the row whose URL matches setPlaying is marked activated.
 * Both set and setPlaying rebind every row.
 */
package com.quabevex.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The panel's rows: number, name, live dot and a star for a favourite. */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Row> {

  public interface OnPick { void pick(Channel c); }
  public interface OnHold { void hold(Channel c); }

  private final Store store;
  private final OnPick onPick;
  private final OnHold onHold;
  private final List<Channel> channels = new ArrayList<>();
  private String playingUrl;

  public ChannelAdapter(Store store, OnPick onPick, OnHold onHold) {
    this.store = store;
    this.onPick = onPick;
    this.onHold = onHold;
  }

  // A copy, since the caller clears and refills its own list.
  public void set(List<Channel> list) { channels.clear(); channels.addAll(list); notifyDataSetChanged(); }

  public void setPlaying(String url) { playingUrl = url; notifyDataSetChanged(); }

  @Override public int getItemCount() { return channels.size(); }

  @Override public Row onCreateViewHolder(ViewGroup parent, int type) {
    final Row row = new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false));
    row.itemView.setOnClickListener(new View.OnClickListener() {
      // row.channel is read at click time, so a recycled holder reports the channel it was bound
      // to last.
      @Override public void onClick(View v) { onPick.pick(row.channel); }
    });
    row.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      // Returning true consumes the long click, so no click and no pick follow it.
      @Override public boolean onLongClick(View v) { onHold.hold(row.channel); return true; }
    });
    return row;
  }

  @Override public void onBindViewHolder(Row row, int position) {
    Channel c = channels.get(position);
    row.channel = c;
    row.num.setText(String.valueOf(position + 1));
    row.name.setText(c.name);
    row.dot.setVisibility(c.isLive() ? View.VISIBLE : View.GONE);
    row.star.setVisibility(store.isFavourite(c.url) ? View.VISIBLE : View.GONE);
    // Before setPlaying is called, playingUrl is null and no row is activated.
    row.itemView.setActivated(c.url.equals(playingUrl));
  }

  static class Row extends RecyclerView.ViewHolder {
    final TextView num, name, star;
    final View dot;
    Channel channel;

    Row(View v) {
      super(v);
      num = v.findViewById(R.id.num);
      name = v.findViewById(R.id.name);
      dot = v.findViewById(R.id.dot);
      star = v.findViewById(R.id.star);
    }
  }
}
