/*
 * RecyclerView adapter that shows a row of chat heads, one item per ChatHead in the list it is
 * given, each with an avatar and an unread badge. Binding picks the avatar loader by chat type and
 * forwards avatar taps to a single ChatHeadItemListener as the item position. It also reacts to
 * selection changes from AutoLocateHorizontalView by changing the alpha of the selected item's
 * avatar and overlay.
 */
package com.baidu.hi.common.chat.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.AutoLocateHorizontalView;

import java.util.List;

public class HeadsAdapter extends RecyclerView.Adapter<HeadsAdapter.ChatHeadViewHolder>
        implements AutoLocateHorizontalView.ScrollSelectListener {
    private final Context context;

    /**
     * The list is stored by reference, so changes the owner makes show on the next bind or item
     * count.
     */
    private final List<ChatHead> chatHeads;

    /**
     * Holds only the view of the most recently created holder, which getView returns.
     */
    private View view;

    /**
     * May stay null; avatar taps are then ignored.
     */
    ChatHeadItemListener listener;

    public void setListener(ChatHeadItemListener listener) {
        this.listener = listener;
    }

    public HeadsAdapter(Context context,
                        List<ChatHead> chatHeads) {
        this.context = context;
        this.chatHeads = chatHeads;
    }

    @SuppressLint("SetTextI18n")
    public void bindHead(@NonNull ChatHeadViewHolder holder, final int position) {
        ChatHead chatHead = chatHeads.get(position);
        LogUtil.D("HeadsAdapter","---onBIndViewHolder--" + chatHeads.size());
        long id = chatHead.getChatId();
        final ImageView image = holder.avatar;
        // The click listener captures the position at bind time and reports that index, not the
        // ChatHead itself.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setChatHeadItemListener(position);
                }
            }
        });
        TextView badge = holder.unreadBadge;
        //绘制头像
        switch (chatHead.getChatType()) {
            case 6:
                ImageLoader2.getInstance().displayHeadIcon(null, R.drawable.default_headicon_group,
                        R.drawable.ic_default_headicon_topic, image, id, false, "TOPIC");
                break;
            case 2:
                Group group = chatHead.getFragmentCallback().getGroup(false);
                ImageLoader2.getInstance().displayHeadIcon(group == null ? "" : group.getHeadBaseName(),
                        group == null ? "" : group.getHeadUrl(),
                        R.drawable.default_headicon_group,
                        image, id, true, "GROUP");
                break;
            case 7:
                AgentInfo agentInfo = chatHead.getFragmentCallback().getPublicAccount(false);
                ImageLoader.getInstance().displayImage(agentInfo == null ? "" : agentInfo.getAvatar(), image);
                break;
            default:
                Contact contact = chatHead.getFragmentCallback().getFriend(false);
                ImageLoader2.getInstance().displayHeadIcon(contact == null ? "" : contact.getHeadIcon(),
                        R.drawable.default_headicon_online, image, id, true, "DOUBLE");
                break;
        }

        //绘制红点
        int bCount = chatHead.getUnreadCount();
        // Counts above 99 are capped, so 5 shows "5" and 150 shows "99+"; zero or a negative
        // count, such as the -1 default of a new ChatHead, hides the badge.
        if (bCount > 0) {
            badge.setVisibility(View.VISIBLE);
            if (bCount > 99) {
                badge.setText("99+");
            } else {
                badge.setText(bCount + "");
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectedPositionChanged(boolean isSelected, int prevPos, RecyclerView.ViewHolder newView,
                         int nextPos) {
        // The selected item is fully opaque with its overlay shown; an unselected item dims its
        // avatar and hides the overlay completely. Only the holder passed as newView is changed.
        if (isSelected) {
            ((ChatHeadViewHolder) newView).avatar.setAlpha(1f);
            ((ChatHeadViewHolder) newView).overlay.setAlpha(1f);
        } else {
            ((ChatHeadViewHolder) newView).avatar.setAlpha(0.25490198f);
            ((ChatHeadViewHolder) newView).overlay.setAlpha(0f);
        }
    }

    @Override
    public int getItemCount() {
        return chatHeads.size();
    }

    @NonNull
    public ChatHeadViewHolder createHeadViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(context).inflate(
                2131362036, parent, false);
        return new ChatHeadViewHolder(view);
    }

    public View getView() {
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ChatHeadViewHolder holder, int position) {
        bindHead(holder, position);
    }

    @NonNull
    @Override
    public ChatHeadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHeadViewHolder(parent, viewType);
    }

    public static class ChatHeadViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView unreadBadge;
        final View overlay;

        /**
         * The item layout must contain img_head, unread and bk_tip views; each is looked up once
         * here.
         */
        ChatHeadViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.img_head);
            unreadBadge = view.findViewById(R.id.unread);
            overlay = view.findViewById(R.id.bk_tip);
        }
    }

    public interface ChatHeadItemListener {
        void setChatHeadItemListener(int position);
    }
}
