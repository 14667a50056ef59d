/*
 * Shows record entries in a RecyclerView whose rows are swipe layouts, with delete and call
 * buttons under the row area. Each bind hooks the row's clicks to the ItemListener and fills the
 * name, info text, direction icon and avatar from the entry's record item. The adapter tracks a
 * single swiped-open row in openedLayout: opening a row closes the previous one, and
 * closeOpenedItem closes it from outside, as when scrolling. Every change to the item list calls
 * notifyDataSetChanged, so all visible rows are rebound.
 */
package com.baidu.hi.voice.record.list;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.list.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<RecordListEntry> items = new ArrayList<>();
    private final ItemListener listener;
    /**
     * The row currently swiped open, or null. It is shared by all holders, so only one row stays
     * open.
     */
    SwipeRevealLayout openedLayout;

    public interface ItemListener {
        void onItemClick(RecordListEntry item, int position);

        void onItemCall(RecordListEntry item, RecyclerView.ViewHolder holder);

        void onItemDetail(RecordListEntry item, RecyclerView.ViewHolder holder);
    }

    public RecordListAdapter(ItemListener itemListener) {
        super();
        listener = itemListener;
    }

    private RecordListEntry getItem(int position) {
        return items.get(position);
    }

    public void bindItem(@NonNull RecordViewHolder holder, int position) {
        final RecordListEntry item = getItem(position);
        holder.bind(item, listener, position);
    }

    /**
     * Closes the tracked row and forgets it, so the next swipe starts fresh; does nothing when no
     * row is open.
     */
    public void closeOpenedItem() {
        if (openedLayout != null) {
            openedLayout.setOpen(false, true);
            openedLayout = null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given entries, so later changes to the caller's list do not reach the adapter
     * until setItems is called again.
     */
    public void setItems(List<RecordListEntry> items) {
        this.items.clear();
        this.items.addAll(new ArrayList<>(items));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast always holds.
        bindItem((RecordViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The full refresh rebinds visible rows, replacing the positions captured in their click
     * handlers. Without it, rows after the removed one would keep stale positions. A position
     * outside the list throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    @NonNull
    public RecordViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_voip_record, parent, false);
        return new RecordViewHolder(view);
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        final SwipeRevealLayout swipeLayout;
        private final TextView mName;
        private final TextView infoText;
        private final CircleImageView avatar;
        private final ImageView typeIcon;
        private final View callButton;
        private final View deleteButton;
        private final View itemArea;

        RecordViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
            // The inflated root itself must be a SwipeRevealLayout, since it is cast here.
            swipeLayout = (SwipeRevealLayout) view;
            itemArea = view.findViewById(R.id.swipe_area);
            callButton = view.findViewById(R.id.call_button);
            deleteButton = view.findViewById(R.id.delete_button);
            typeIcon = view.findViewById(R.id.type_img);
            infoText = view.findViewById(R.id.info);
        }

        /**
         * For group calls, the first other member picks the avatar. Type 1 gets a stranger color
         * with the number's last four digits. External members get a color by type with an
         * abbreviated name, or the phone when the name is empty. Everyone else gets the friend's
         * image or the default head icon. Private calls show a fixed image filled with the item's
         * background color.
         */
        private void loadAvatar(RecordListEntry item) {
            if (!item.getItem().isPrivateCall()) {
                final Member member = item.getItem().getFirstOtherMember();
                if (member != null) {
                    String phone = member.getPhone();
                    if (member.getType() == 1) {
                        avatar.setFillColorResource(android.R.color.transparent);
                        avatar.setImageResource(R.color.call_stranger_head);
                        if (phone != null) {
                            // show only the last four digits of the number
                            if (phone.length() >= 4) {
                                phone = phone.substring(phone.length() - 4, phone.length());
                            }
                            avatar.setCenterText(phone);
                        }
                        return;
                    } else if (member.isExternal()) {
                        avatar.setImageResource(
                                member.getType() == 2 ? R.color.record_call_2 : R.color.record_call_9);
                        avatar.setCenterText(NameAbbreviator.abbreviateName(StringUtils2.isNotEmpty(
                                member.getName()) ? member.getName() : phone
                        ));
                        return;
                    }
                }

                // url stays null when there is no friend or its avatar is empty, which leaves the
                // default head icon.
                String url = null;
                final FriendInfo friend = item.getItem().getFirstOtherFriend();
                if (friend != null && !TextUtils.isEmpty(friend.avatar)) {
                    url = friend.avatar;
                }
                ImageLoader.getInstance()
                        .displayImage(url,
                                R.drawable.default_headicon_online,
                                avatar,
                                item.getItem().getRecord().getBeginTime(),
                                true,
                                "friend_head"
                        );
                return;
            }

            avatar.setImageResource(R.drawable.voip_record_friends);
            avatar.setFillColorResource(item.getItem().getBackgroundColor());
        }

        /**
         * Each bind installs fresh listeners that capture this item and position, replacing those
         * from the holder's earlier use.
         */
        void bind(
                final RecordListEntry item,
                final ItemListener listener,
                final int position) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position);
                }
            });
            swipeLayout.setOnAction(new SwipeRevealLayout.OnActionListener() {
                @Override
                public void onAction(boolean opened) {
                    // Applies the swipe result, then makes this row the tracked open row, closing
                    // a different one first.
                    swipeLayout.setOpen(opened, true);
                    if (opened) {
                        // only one item may stay swiped open at a time
                        if (openedLayout != null && swipeLayout != openedLayout) {
                            openedLayout.setOpen(false, true);
                        }
                        openedLayout = swipeLayout;
                    }
                }
            });

            itemArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemDetail(item, RecordViewHolder.this);
                }
            });

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemCall(item, RecordViewHolder.this);
                }
            });

            bindData(item, listener, position);
        }

        void bindData(RecordListEntry item, ItemListener listener, int position) {
            mName.setText(item.getItem().getName());
            mName.setTextColor(0xFF3C3D3E);

            // Clears text a reused holder may still show, since loadAvatar sets center text only
            // in some branches.
            avatar.setCenterText(null);

            // Three cases: a call started by self gets grey text and the outgoing icon. An
            // incoming call not declined gets grey text and the incoming icon. A declined incoming
            // call turns the name and info red and shows the red icon.
            if (item.getItem().isCreatedBySelf()) {
                infoText.setTextColor(0xFF9C9D9E);
                typeIcon.setImageResource(R.drawable.voip_record_out);
            } else if (!item.getItem().isDeclined()) {
                infoText.setTextColor(0xFF9C9D9E);
                typeIcon.setImageResource(R.drawable.voip_record_in);
            } else {
                mName.setTextColor(0xFFF96870);
                infoText.setTextColor(0xFFF96870);
                typeIcon.setImageResource(R.drawable.voip_record_in_red);
            }

            infoText.setText(item.getInfo());

            loadAvatar(item);
        }
    }
}
