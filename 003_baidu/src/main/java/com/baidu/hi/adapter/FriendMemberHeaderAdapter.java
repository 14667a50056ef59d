/*
 * Builds a settings list for one chat: one row of member avatars per array in sortGroups, then a
 * single footer row of chat settings (pin switch, file, search, follow, delete). getItemViewType
 * tells the two kinds apart, and each kind keeps its own view holder in the view's tag. The
 * setters for imid, type, topState and the click listener only store values, which the next
 * getView reads, so callers set them and then refresh the list. The footer's switch sends a pin
 * command through MessageTopLogic built from the stored imid, type and topState.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.ContactsSelectedHeaderContainer;
import com.baidu.hi.widget.Switch;

import java.util.ArrayList;

/**
 * Adapter for the conversation settings list. Each element of sortGroups fills one row of avatar
 * headers, and one extra settings row is always appended at the end.
 */
public class FriendMemberHeaderAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<ContactsSelectSort[]> sortGroups;
    private int mHeaderImageSpaceing = 0;

    /**
     * The chat's id: FollowManager uses it to decide whether the follow row is shown, and the pin
     * command is sent for it.
     */
    long imid = 0;

    /**
     * 0 puts the add-member slot first, keeps the file row and sends pin message type 1; 1 hides
     * the file row; any value but 0 sends message type 4.
     */
    int type = 0;

    /**
     * 1 means pinned and turns the switch on; any other value turns it off.
     */
    int topState = 0;

    /**
     * One listener shared by every avatar slot and every footer row; avatar slots carry their row
     * and index through setPosition and setIndex.
     */
    private View.OnClickListener itemClickListener;

    public void setHeaderImageSpacing(int spacing) {
        mHeaderImageSpaceing = spacing;
    }
    /**
     * No refresh is requested here; the switch shows the new state only after the footer is bound
     * again.
     */
    public void setTopState(int state) { topState = state; }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * sortGroups is held by reference, not copied, so changes the caller makes show up on the next
     * layout pass.
     */
    public FriendMemberHeaderAdapter(Context context, final ArrayList<ContactsSelectSort[]> sortGroups) {
        mContext = context;
        this.sortGroups = sortGroups;
    }

    @Override
    public int getCount() {
        // The extra 1 is the settings footer row. With empty sortGroups, the list holds only that
        // footer.
        return sortGroups.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer row, which has no group behind it.
        return position < sortGroups.size() ? sortGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, header rows (0) and the footer (1), so the list view never hands a
        // footer view to a header row or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 groups, positions 0 to 2 are header rows (type 0) and position 3 is
        // the footer (type 1).
        return position >= sortGroups.size() ? 1 : 0;
    }

    /**
     * The footer's views, found once at inflation and reused on every bind.
     */
    static final class FriendDataViewHolder {
        RelativeLayout friendDataLayout;
        Switch mTopConversationSetting;
        RelativeLayout fileLayout;
        RelativeLayout mSearchChatInfoLayout;
        RelativeLayout deleteLayout;
        RelativeLayout followLayout;
    }

    /**
     * One view per avatar slot, in the order the slots sit in the row.
     */
    static final class HeaderViewHolder {
        View[] headerViews;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int getViewPos, View convertView, ViewGroup parent) {

        final int itemType = getItemViewType(getViewPos);

        if (itemType == 0) {

            final ContactsSelectSort[] headers = sortGroups.get(getViewPos);
            // The group's size; exactly this many slots are built and bound.
            final int friendCount = headers.length;

            // The number of header slots is fixed when the row is first inflated, so a recycled
            // view whose headerViews array does not match the group's size is inflated again.
            HeaderViewHolder holder = null;
            // The cast holds because a view of type 0 is only ever built by this branch, which
            // tags it with a HeaderViewHolder.
            if (convertView != null && ((HeaderViewHolder) convertView.getTag()).headerViews.length != friendCount) {
                convertView = null;
            }
            if (convertView == null) {
                holder = new HeaderViewHolder();
                // The outer horizontal LinearLayout only wraps headerLayout, which carries the
                // padding, gravity and background.
                convertView = new LinearLayout(mContext);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);

                final LinearLayout headerLayout = new LinearLayout(mContext);
                final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final int defaultInterval = mContext.getResources().getDimensionPixelSize(R.dimen.px_27);
                headerLayout.setPadding(0, defaultInterval, 0, defaultInterval);
                headerLayout.setLayoutParams(llp);
                headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                headerLayout.setGravity(Gravity.CENTER_VERTICAL);
                headerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.s_10));
                ((LinearLayout) convertView).addView(headerLayout);

                // Every slot is px_90 wide, and all the slots share this one params object.
                final LinearLayout.LayoutParams headerPram = new LinearLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.px_90), LinearLayout.LayoutParams.WRAP_CONTENT);
                // Spacing is read at inflation time only. Calling setHeaderImageSpacing later
                // affects only newly created rows.
                headerPram.leftMargin = mHeaderImageSpaceing;
                holder.headerViews = new View[friendCount];
                for (int fi = 0; fi < friendCount; fi++) {
                    // Inflated without a parent, so the slot's size comes from headerPram when it
                    // is added below.
                    final View headerImageViewContainer = LayoutInflater.from(mContext).inflate(R.layout.contacts_selected_header_container, null);
                    headerLayout.addView(headerImageViewContainer, headerPram);
                    holder.headerViews[fi] = headerImageViewContainer;
                }
                // The size check above reads this holder when the view is reused.
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // Every slot is rebound on each call because a recycled row may have shown another
            // group.
            for (int fi = 0; fi < friendCount; fi++) {
                // In type 0, the first slot of the first row is the add-member button, not a
                // contact.
                if (getViewPos == 0 && fi == 0 && this.type == 0) {
                    ((ImageView) holder.headerViews[fi].findViewById(R.id.img_id)).setImageResource(R.drawable.contact_add_icon);
                    ((TextView) holder.headerViews[fi].findViewById(R.id.txt_id)).setText(R.string.topic_add_member);
                    ((ContactsSelectedHeaderContainer) holder.headerViews[fi]).setPosition(getViewPos);
                    ((ContactsSelectedHeaderContainer) holder.headerViews[fi]).setIndex(fi);
                } else {
                    // An empty hash falls straight to the default icon instead of going through
                    // the loader.
                    if (StringUtil2.isNotEmpty(headers[fi].getHeadMd5())) {
                        ImageLoader2.getInstance().loadHeadImage(
                                headers[fi].getHeadMd5(),
                                R.drawable.default_headicon_online,
                                (ImageView) holder.headerViews[fi].findViewById(R.id.img_id),
                                headers[fi].getImid(),
                                false,
                                "TopicMemeberHeaderAdapter");
                    } else {
                        ((ImageView) holder.headerViews[fi].findViewById(R.id.img_id)).setImageResource(R.drawable.default_headicon_online);
                    }
                    ((TextView) holder.headerViews[fi].findViewById(R.id.txt_id)).setText(headers[fi].getDisplayName());
                    ((ContactsSelectedHeaderContainer) holder.headerViews[fi]).setPosition(getViewPos);
                    ((ContactsSelectedHeaderContainer) holder.headerViews[fi]).setIndex(fi);
                }

                // Set on every slot, the add-member slot included; the listener tells them apart
                // through the container's position and index.
                holder.headerViews[fi].setOnClickListener(itemClickListener);
            }

        } else {

            FriendDataViewHolder holder = null;
            if (convertView == null) {
                holder = new FriendDataViewHolder();
                // Inflated without a parent, so the layout params on the footer's XML root are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_data_not_stranger_bottom, null);
                holder.friendDataLayout = (RelativeLayout) convertView.findViewById(R.id.friend_data);
                holder.mTopConversationSetting = (Switch) convertView.findViewById(R.id.top_conversation_switch);
                holder.fileLayout = (RelativeLayout) convertView.findViewById(R.id.friend_data_file);
                holder.mSearchChatInfoLayout = (RelativeLayout) convertView.findViewById(R.id.search_chat_info_layout);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.friend_data_conv_delete);
                holder.followLayout = (RelativeLayout) convertView.findViewById(R.id.follow_setting_layout);
                convertView.setTag(holder);
            } else {
                holder = (FriendDataViewHolder) convertView.getTag();
            }

            // setCheckedFast runs before the listener is reattached below. A recycled view may
            // still carry the previous listener, which can then fire with the new checked value.
            if (topState == 1) {
                holder.mTopConversationSetting.setCheckedFast(true);
            } else {
                holder.mTopConversationSetting.setCheckedFast(false);
            }
            // The file row is hidden for type 1 but never shown again, so a recycled footer keeps
            // it hidden.
            if (type == 1) {
                holder.fileLayout.setVisibility(View.GONE);
            }
            // Checked on every bind, so the follow row follows the current answer for imid.
            if (FollowManager.getInstance().isFollowable(imid)) {
                holder.followLayout.setVisibility(View.VISIBLE);
                } else {
                holder.followLayout.setVisibility(View.GONE);
            }
            // With no listener set, footer rows keep any listeners they were given on an earlier
            // bind.
            if (itemClickListener != null) {
                holder.friendDataLayout.setOnClickListener(itemClickListener);
                holder.fileLayout.setOnClickListener(itemClickListener);
                holder.deleteLayout.setOnClickListener(itemClickListener);
                holder.mSearchChatInfoLayout.setOnClickListener(itemClickListener);
                holder.followLayout.setOnClickListener(itemClickListener);
            }

            // A fresh listener on each bind replaces the one from the row's previous binding; it
            // reads the adapter's fields when the switch changes, not when it is bound.
            holder.mTopConversationSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ignores callbacks that match the current topState, which covers the state
                    // set during binding. Only a real toggle sends a command.
                    if ((isChecked == true && topState == 1) || (isChecked == false && topState == 0)) {
                        return;
                    }
                    // The cast holds because this view was looked up as the Switch
                    // mTopConversationSetting.
                    Switch buttonSwitch = (Switch) buttonView;
                    // The switch stays locked while the command is built and sent.
                    buttonSwitch.lock();
                    // Read at toggle time, so an imid set after binding is the one the command
                    // uses.
                    final long imid = FriendMemberHeaderAdapter.this.imid;
                    // Message type 1 is used for adapter type 0, and 4 otherwise. The current
                    // topState is sent as it stands; this listener does not change it.
                    TopChat chatMessage = new TopChat(imid, (FriendMemberHeaderAdapter.this.type == 0 ? 1 : 4));
                    chatMessage.setTop(FriendMemberHeaderAdapter.this.topState);
                    MessageTopLogic.getInstance().toggleTopInfo(chatMessage);
                    // Unlocked as soon as toggleTopInfo returns.
                    buttonSwitch.unlock();
                }
            });
        }

        return convertView;
    }

    /**
     * Only stored; it shows on the next getView because no refresh is requested.
     */
    public void setImid(long imid) {
        this.imid = imid;
    }

    /**
     * Like setImid, it is read on the next getView and by the switch listener, so set it before
     * the list is shown or refresh afterwards.
     */
    public void setType(int type) {
        this.type = type;
    }
}
