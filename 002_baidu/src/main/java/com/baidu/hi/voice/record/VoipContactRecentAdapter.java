/*
 * Backs a RecyclerView of recent contacts whose first two rows are fixed placeholder layouts and
 * whose other rows show a friend's avatar and name. setItems rebuilds the list as two blank
 * FriendInfo entries followed by the given records, so list index and adapter position line up
 * with no offset. Each position is its own view type, so onCreateViewHolder picks the layout from
 * that value alone, and a holder is only reused at the same position. Taps on a row or its avatar
 * go to the listener from setItemClickListener, with the row's position and record.
 */
package com.baidu.hi.voice.record;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VoipContactRecentAdapter extends RecyclerView.Adapter<VoipContactRecentAdapter.RecentViewHolder> {
    /**
     * Indexes 0 and 1 hold the placeholder entries once setItems has run; the list is empty until
     * then.
     */
    private final List<FriendInfo> items;
    /**
     * May stay null; the click handlers check it on every click.
     */
    private OnItemClickListener itemClickListener;

    public VoipContactRecentAdapter() {
        this.items= new ArrayList<FriendInfo>();
    }

    // Positions 0 and 1 are placeholder rows
    @Override
    public void onBindViewHolder(@NonNull final RecentViewHolder holder, final int position) {
        if (position == 0 || position == 1) {
            return;
        }
        final FriendInfo friend = this.items.get(position);
        holder.bind(friend, this.itemClickListener, position);
    }

    public void setItemClickListener(final OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // Only the two placeholders means there is nothing to show
    @Override
    public int getItemCount() {
        // Example: setItems with an empty list leaves size 2, so 0 rows show and the placeholders
        // disappear too. With three records the size is 5 and all five rows show. Before any
        // setItems the size is 0, which also gives 0.
        if (this.items.size() == 2) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Returning the position gives every row its own view type, which onCreateViewHolder
        // receives as its second argument.
        return position;
    }

    @NonNull
    @Override
    public RecentViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int position) {
        // The second argument is the view type, equal to the position here. 0 and 1 get the first
        // and last placeholder layouts; any larger value gets a contact row.
        if (position == 0) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_contact_recent_item_placeholder_first, parent, false));
        }
        if (position == 1) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_contact_recent_item_placeholder_last, parent, false));
        }
        return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_contact_recent_item, parent, false));
    }

    public void setItems(final List<FriendInfo> records) {
        this.items.clear();
        // The two blank entries fill indexes 0 and 1, so record k lands at position k+2, matching
        // the direct index in onBindViewHolder.
        this.items.add(new FriendInfo());
        this.items.add(new FriendInfo());
        // No change notification here; showRecords calls notifyDataSetChanged afterwards.
        this.items.addAll(records);
    }

    abstract static class RecentViewHolder extends RecyclerView.ViewHolder {
        RecentViewHolder(final View itemView) {
            super(itemView);
        }

        protected abstract void bind(final FriendInfo record, final OnItemClickListener listener, final int position);
    }

    static class ContactViewHolder extends RecentViewHolder {
        final ImageView avatarView;
        final TextView nameView;

        ContactViewHolder(final View itemView) {
            super(itemView);
            this.avatarView = (ImageView)itemView.findViewById(R.id.voip_contact_recent_item_avatar);
            this.nameView = (TextView)itemView.findViewById(R.id.voip_contact_recent_item_name);
        }

        @Override
        public void bind(final FriendInfo record, final OnItemClickListener listener, final int position) {
            // A null record is bound as a default avatar with "--" and no click handlers. This
            // also clears listeners left from an earlier bind of this holder.
            if (record != null) {
                ImageLoader.getInstance().displayHeadImage(record.avatar, R.drawable.default_headicon_online, this.avatarView, record.imId, true, "VoipContactRecentAdapter");
                this.nameView.setText((CharSequence)record.getDisplayName());
                // The listener and position are captured at bind time, so a click reports the
                // values from the last bind.
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (listener != null) {
                            listener.onItemClick(position, record, v);
                        }
                    }
                });
                this.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (listener != null) {
                            listener.onAvatarClick(position, record, v);
                        }
                    }
                });
            }
            else {
                this.avatarView.setImageResource(R.drawable.default_headicon_online);
                this.nameView.setText((CharSequence)"--");
                this.itemView.setOnClickListener((View.OnClickListener)null);
                this.avatarView.setOnClickListener((View.OnClickListener)null);
            }
        }
    }

    /**
     * Holder for the two placeholder rows; its bind does nothing, and onBindViewHolder returns
     * before calling it for positions 0 and 1.
     */
    static class EmptyViewHolder extends RecentViewHolder {
        EmptyViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final FriendInfo record, final OnItemClickListener listener, final int position) {
        }
    }

    /**
     * Receives row and avatar taps from ContactViewHolder. The record passed is never null,
     * because null rows get no click handlers.
     */
    public interface OnItemClickListener {
        void onAvatarClick(final int position, final FriendInfo record, final View view);

        void onItemClick(final int position, final FriendInfo record, final View view);
    }
}
