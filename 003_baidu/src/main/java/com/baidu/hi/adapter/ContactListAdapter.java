/*
 * A RecyclerView adapter that shows Friend rows, each with an avatar and a display name, from its
 * own copy of a friend list. onCreateViewHolder inflates the layout chosen at construction into a
 * FriendViewHolder, and onBindViewHolder casts the holder and hands it to bindViewHolder.
 * bindViewHolder fills the views and attaches a row click and an avatar click. Each click goes to
 * an optional listener set through a setter; without one, it starts an activity. setFriends
 * replaces the contents but does not notify the RecyclerView, so the caller must trigger a
 * refresh.
 */
package com.baidu.hi.adapter;

import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.utils.ActivityUtil;
import com.baidu.hi.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter {

  /**
   * The adapter keeps its own list, so later changes to the caller's list are not seen until
   * setFriends is called.
   */
  private final List<Friend> friendList = new ArrayList<>();
  private final int layoutRes;
  OnItemClickListener itemClickListener;
  OnItemClickListener itemLongClickListener;

  public ContactListAdapter(List<Friend> friendList, @LayoutRes int defaultLayout) {
    this.friendList.addAll(friendList);
    // A value of zero or below falls back to contact_recent_item.
    layoutRes = defaultLayout > 0 ? defaultLayout : R.layout.contact_recent_item;
  }

  public void bindViewHolder(@NonNull final FriendViewHolder holder, final int position) {
    // Entries may be null; a null entry takes the placeholder branch below.
    final Friend friends = friendList.get(position);
    if (friends != null) {
      HeadImageLoader.getInstance().loadHeadImage(friends.avatar, R.drawable.default_headicon_online,
          holder.headerView, friends.imId, true, "ContactRecentAdapter2");
      holder.nameView.setText(friends.getDisplayName());
      // A row click goes to itemLongClickListener when one is set, even though this is a plain
      // click. Otherwise it opens Chat with the friend's imid under "chatUserImid".
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemLongClickListener != null) {
            // The position is read at click time rather than captured at bind time, so it reflects
            // moves made since binding. RecyclerView returns NO_POSITION (-1) while the item is
            // being removed.
            itemLongClickListener.onItemClick(holder.getAdapterPosition(), friends, v);
          } else {
            ActivityUtil.startActivity(v.getContext(), Chat.class, "chatUserImid", friends.getImid());
          }
        }
      });
      // Both handlers read the listener fields when clicked, so a listener set after binding still
      // takes effect.
      holder.headerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.getAdapterPosition(), friends, v);
          } else {
            // The default avatar action opens FriendData with info_type 1 and the friend's imid.
            Intent intent = new Intent(v.getContext(), FriendData.class);
            intent.putExtra("info_type", 1);
            intent.putExtra("im_id", friends.getImid());
            v.getContext().startActivity(intent);
          }
        }
      });
    } else {
      // A recycled holder may still carry the previous friend's image and handlers, so every one
      // is reset here.
      holder.headerView.setImageResource(R.drawable.default_headicon_online);
      holder.nameView.setText("--");
      holder.itemView.setOnClickListener(null);
      holder.headerView.setOnClickListener(null);
    }
  }

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setItemLongClickListener(OnItemClickListener itemLongClickListener) {
    this.itemLongClickListener = itemLongClickListener;
  }

  @NonNull
  public FriendViewHolder createFriendViewHolder(@NonNull final ViewGroup parent, int viewType) {
    return new FriendViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
  }

  @Override
  public int getItemCount() {
    return friendList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder creates only FriendViewHolder instances.
    bindViewHolder((FriendViewHolder) holder, position);
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
    return createFriendViewHolder(parent, viewType);
  }

  public void setFriends(List<Friend> friends) {
    this.friendList.clear();
    this.friendList.addAll(friends);
  }

  public interface OnItemClickListener {
    void onItemClick(int pos, Friend friend, View v);
  }

  /**
   * The layout passed to the constructor must contain both ids; otherwise these fields are null
   * and binding fails.
   */
  static class FriendViewHolder extends RecyclerView.ViewHolder {
    final ImageView headerView;
    final TextView nameView;

    FriendViewHolder(View itemView) {
      super(itemView);
      headerView = (ImageView) itemView.findViewById(R.id.img_contact_header);
      nameView = (TextView) itemView.findViewById(R.id.txt_displayname);
    }
  }

}
