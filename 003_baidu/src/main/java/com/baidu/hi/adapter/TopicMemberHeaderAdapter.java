/*
 * Backs the topic details list. Each position before the end is a row of member cells taken from
 * one ContactsSelectSort array, and the final position is a single bottom view of topic settings.
 * Row 0 starts with an add-member cell, plus a delete-member cell when TopicData says the user
 * owns the topic. The bottom view binds the top-conversation, no-disturb, follow and watermark
 * switches. These send changes for the id given to setImid and pass taps to the listener from
 * setOnRowClickListener. TopicData supplies the column count, owner, member counts and setting
 * state, and receives the scheme and view references back.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.widget.ContactsSelectedHeaderContainer;
import com.baidu.hi.widget.Switch;

import java.util.ArrayList;

public class TopicMemberHeaderAdapter extends BaseAdapter {
    final TopicData topicData;
    /**
     * Each array is one visual row, indexed by column. It must hold at least numColumns entries,
     * and a null entry leaves that cell hidden.
     */
    private ArrayList<ContactsSelectSort[]> contacts;
    private final Context mContext;
    /**
     * Shared by every member cell and by the bottom view's clickable rows. When it is null, the
     * bottom view also skips the TopicData setters.
     */
    private View.OnClickListener clickListener;
    /**
     * Top padding for every member row, and also bottom padding for the last one.
     */
    private final int itemPadding;
    /**
     * When true, the bottom view hides the view-all-members layout.
     */
    public boolean collapsed = false;
    /**
     * When true, every member cell except the current user's own shows its delete badge.
     */
    public boolean editMode = false;
    /**
     * Value 1 means the conversation is pinned and the switch is shown checked; the switch
     * listener compares against this to skip unchanged states.
     */
    int topFlag;

    /**
     * Applied as each cell's left margin only when a row is first built, so later changes affect
     * only rows inflated afterwards.
     */
    private int mHeaderImageSpaceing = 0;

    /**
     * Kept equal to contacts.size() by the constructor and updateContacts, and used to find the
     * last member row.
     */
    private int dataSize;

    /**
     * The id sent with the top-conversation, follow and watermark changes; it is 0 until setImid
     * is called.
     */
    long imid;

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setHeaderImageSpacing(int spacing) {
        this.mHeaderImageSpaceing = spacing;
    }

    public void setTopFlag(int topFlag) {
        this.topFlag = topFlag;
    }

    /**
     * Reads collections.size() at once, so collections must not be null.
     */
    public TopicMemberHeaderAdapter(Context context, ArrayList<ContactsSelectSort[]> collections, TopicData topicData) {
        mContext = context;
        contacts = collections;
        this.topicData = topicData;
        dataSize = contacts.size();
        itemPadding = context.getResources().getDimensionPixelSize(R.dimen.px_27);
    }

    /**
     * Replaces the rows and their cached size together under the adapter's lock, then asks the
     * list to redraw.
     */
    public void updateContacts(final ArrayList<ContactsSelectSort[]> collections) {
        synchronized (this) {
            contacts = collections;
            dataSize = contacts.size();
            notifyDataSetChanged();
        }
    }

    public void setOnRowClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The extra item is the bottom settings view, so an empty contacts list still gives a count of
     * 1.
     */
    @Override
    public int getCount() {
        return contacts.size() + 1;
    }

    /**
     * The bottom position has no data item and returns null.
     */
    @Override
    public Object getItem(int position) {
        if (position < contacts.size()) {
            return contacts.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two types let the list recycle member rows and the bottom view separately, so the getTag
     * casts below always receive the matching holder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < contacts.size() ? 0 : 1;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d("TopicMemeberHeaderAdapter", "mTopicData.numColumns: " + topicData.numColumns);

        if (getItemViewType(position) == 0) {
            View view = null;
            HeaderRowHolder holder = null;
            // Fetched before the recycle check because both the new-view and reused-view paths
            // bind from it.
            ContactsSelectSort[] memberRows = contacts.get(position);

            if (convertView == null) {
                holder = new HeaderRowHolder();

                // The outer LinearLayout wraps a single horizontal memberRow, which holds one
                // inflated cell per column.
                view = new LinearLayout(mContext);
                AbsListView.LayoutParams lp1 = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) view).setLayoutParams(lp1);
                ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout memberRow = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                memberRow.setLayoutParams(lp2);
                memberRow.setOrientation(LinearLayout.HORIZONTAL);
                memberRow.setGravity(Gravity.CENTER_VERTICAL);

                memberRow.setBackgroundColor(mContext.getResources().getColor(R.color.s_10));

                ((LinearLayout) view).addView(memberRow);

                int width = mContext.getResources().getDimensionPixelSize(R.dimen.px_90);
                // Each cell is 90 px-dimension wide. The one params object is handed to every cell
                // in the row.
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.leftMargin = mHeaderImageSpaceing;

                // The cell count is fixed from numColumns at creation; binding later indexes both
                // rowViews and memberRows up to numColumns.
                holder.rowViews = new View[topicData.numColumns];

                for (int i = 0; i < topicData.numColumns; ++i) {
                    int layoutID = R.layout.contacts_selected_header_container;
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    RelativeLayout rowView = (RelativeLayout) inflater.inflate(layoutID, null);

                    memberRow.addView(rowView, lp3);

                    holder.rowViews[i] = rowView;
                }

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderRowHolder) view.getTag();
            }

            // The member row is always child 0 of the outer layout built above.
            LinearLayout memberRow = (LinearLayout) ((LinearLayout) view).getChildAt(0);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) memberRow.getLayoutParams();

            // Example: with dataSize 3, row 2 gets top and bottom padding while rows 0 and 1 get
            // top padding only.
            if (position == dataSize - 1) {
                memberRow.setPadding(0, itemPadding, 0, itemPadding);
            } else {
                memberRow.setPadding(0, itemPadding, 0, 0);
            }

            // Reassigning the same params makes the row request a new layout after its padding
            // change.
            memberRow.setLayoutParams(lp);

            for (int i = 0; i < topicData.numColumns; i++) {
                // Cell 0 of row 0 always shows the add action, and cell 1 of row 0 shows the
                // delete action only for the owner. memberRows entries in those slots are not
                // drawn.
                if (position == 0 && i == 0) {
                    ((ImageView) holder.rowViews[i].findViewById(R.id.img_id)).setImageResource(R.drawable.contact_add_icon);
                    ((TextView) holder.rowViews[i].findViewById(R.id.txt_id)).setText(R.string.topic_add_member);
                    holder.rowViews[i].setVisibility(View.VISIBLE);
                    ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setPosition(position);
                    ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setIndex(i);
                    holder.rowViews[i].findViewById(R.id.del_id).setVisibility(View.INVISIBLE);
                    holder.rowViews[i].findViewById(R.id.tv_manager).setVisibility(View.INVISIBLE);
                } else if (topicData.isTopicOwner && position == 0 && i == 1) {
                    ((ImageView) holder.rowViews[i].findViewById(R.id.img_id)).setImageResource(R.drawable.contact_del_icon);
                    ((TextView) holder.rowViews[i].findViewById(R.id.txt_id)).setText(R.string.topic_del_member);
                    holder.rowViews[i].setVisibility(View.VISIBLE);
                    ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setPosition(position);
                    ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setIndex(i);
                    holder.rowViews[i].findViewById(R.id.del_id).setVisibility(View.INVISIBLE);
                    holder.rowViews[i].findViewById(R.id.tv_manager).setVisibility(View.INVISIBLE);
                } else {
                    // GONE, unlike INVISIBLE, takes the empty cell out of the row's layout.
                    if (memberRows[i] == null) {
                        holder.rowViews[i].setVisibility(View.GONE);
                    } else {
                        holder.rowViews[i].setVisibility(View.VISIBLE);
                        // Example: in edit mode a member with imid 42 shows the badge unless the
                        // signed-in user's id is also 42.
                        if (editMode && (memberRows[i].getImid().longValue() != AccountUtil.getInstance().getCurrentUserId())) {
                            holder.rowViews[i].findViewById(R.id.del_id).setVisibility(View.VISIBLE);
                        } else {
                            holder.rowViews[i].findViewById(R.id.del_id).setVisibility(View.INVISIBLE);
                        }

                        // An empty URL skips the loader and shows the default online head
                        // directly.
                        if (StringUtil2.isNotEmpty(memberRows[i].getHeadImageUrl())) {
                            ImageLoader2.getInstance().loadHead(
                                    memberRows[i].getHeadImageUrl(),
                                    R.drawable.default_headicon_online,
                                    (ImageView) holder.rowViews[i].findViewById(R.id.img_id),
                                    memberRows[i].getImid(), true, "TopicMemeberHeaderAdapter");
                        } else {
                            ((ImageView) holder.rowViews[i].findViewById(R.id.img_id)).setImageResource(R.drawable.default_headicon_online);
                        }
                        String name = memberRows[i].getDisplayName();
                        ((TextView) holder.rowViews[i].findViewById(R.id.txt_id)).setText(name);

                        // Marks the topic owner's cell with the manager label.
                        if (memberRows[i] != null && memberRows[i].getImid() != null
                                && memberRows[i].getImid().longValue() == topicData.ownerId) {
                            holder.rowViews[i].findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
                        } else {
                            holder.rowViews[i].findViewById(R.id.tv_manager).setVisibility(View.INVISIBLE);
                        }

                        ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setPosition(position);
                        ((ContactsSelectedHeaderContainer) holder.rowViews[i]).setIndex(i);
                    }
                }

                // Every cell gets the listener, whichever branch ran. The position and index set
                // on the container let it tell which cell was tapped.
                holder.rowViews[i].setOnClickListener(clickListener);
            }

            return view;
        } else {
            View view = null;
            BottomViewHolder holder = null;
            if (convertView == null) {
                holder = new BottomViewHolder();

                // Built only once by the list's recycling, because this view type appears at the
                // last position alone.
                view = LayoutInflater.from(mContext).inflate(R.layout.topic_data_bottom, null);

                holder.viewAllMemberLayout = (LinearLayout) view.findViewById(R.id.layout_view_all_member);
                holder.changeTitleLayout = (RelativeLayout) view.findViewById(R.id.topic_change_title);
                holder.fileListLayout = (RelativeLayout) view.findViewById(R.id.topic_data_file_list);
                holder.deleteConvLayout = (RelativeLayout) view.findViewById(R.id.topic_data_conv_delete);
                holder.viewAllButton = (Button) view.findViewById(R.id.btn_view_all_member);
                holder.noDisturbSwitch = (Switch) view.findViewById(R.id.switch_no_disturb);
                holder.followSwitch = (Switch) view.findViewById(R.id.follow_group_setting_switch);
                holder.txtTopicName = (TextView) view.findViewById(R.id.txt_topic_name);
                holder.schemeLayout = view.findViewById(R.id.topic_scheme_layout);
                holder.schemeValue = (TextView) view.findViewById(R.id.topic_scheme_value);
                holder.mTopConversationSetting = (Switch) view.findViewById(R.id.top_conversation_switch);
                holder.topConversationLayout = view.findViewById(R.id.top_conversation_layout);
                holder.mSearchChatInfoLayout = (RelativeLayout) view.findViewById(R.id.search_chat_info_layout);
                // 群水印
                holder.watermarkRelativeLayout = (RelativeLayout) view.findViewById(R.id.watermark_layout);
                holder.watermarkSwitch = (Switch) view.findViewById(R.id.watermark_switch);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (BottomViewHolder) view.getTag();
            }

            // If a listener from an earlier bind sees this change, its guard returns at once,
            // since the new state equals topFlag.
            if (topFlag == 1) {
                holder.mTopConversationSetting.setCheckedFast(true);
            } else {
                holder.mTopConversationSetting.setCheckedFast(false);
            }

            // When the member count does not exceed firstShowMemberNum, the layout's visibility is
            // left as inflated or as last set.
            if (topicData.mMemberNum > topicData.firstShowMemberNum) {
                if (!collapsed) {
                    holder.viewAllMemberLayout.setVisibility(View.VISIBLE);
                } else {

                    holder.viewAllMemberLayout.setVisibility(View.GONE);
                }
            }
            // Runs on every bind, whether or not a click listener is set.
            topicData.setWatermarkSwitch(holder.watermarkRelativeLayout, holder.watermarkSwitch);
            // Without a click listener, neither the clickable rows nor the name, scheme and follow
            // views are bound to TopicData.
            if (clickListener != null) {
                holder.viewAllButton.setOnClickListener(clickListener);
                holder.changeTitleLayout.setOnClickListener(clickListener);
                holder.fileListLayout.setOnClickListener(clickListener);
                holder.deleteConvLayout.setOnClickListener(clickListener);
                holder.schemeLayout.setOnClickListener(clickListener);
                holder.mSearchChatInfoLayout.setOnClickListener(clickListener);

                topicData.setTopicNameTextView(holder.txtTopicName);
                topicData.setTopicSchemeStatus(holder.schemeValue, holder.schemeLayout, holder.noDisturbSwitch, holder.topConversationLayout);
                topicData.setTopicFollowSwitch(holder.followSwitch);
            }

            // A fresh listener replaces the previous one on each bind of this view.
            holder.mTopConversationSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // States that already match topFlag, checked with 1 or unchecked with 0, send
                    // nothing.
                    if ((isChecked && (topFlag == 1)) || (!isChecked && (topFlag == 0))) {
                        return;
                    } else {
                        Switch toggleButton = (Switch) buttonView;
                        toggleButton.beginUpdate();
                        // Sends a TopChat for imid with type 6 and the current topFlag value.
                        // topFlag itself changes only through setTopFlag.
                        TopChat message = new TopChat(imid, 6);
                        message.setTop(topFlag);
                        MessageTopLogic.getInstance().toggleTopInfo(message);
                        toggleButton.endUpdate();
                    }
                }
            });

            final View schemeLayout = holder.schemeLayout;
            final Switch noDisturbSwitch = holder.noDisturbSwitch;
            // Marks changes coming from the user so they can be reverted when offline
            holder.noDisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    noDisturbSwitch.userTouched = true;
                    // Returning false lets the switch still handle the touch and toggle.
                    return false;
                }
            });

            // beginUpdate and endUpdate bracket both exits, so each path closes the update it
            // opens.
            holder.noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    noDisturbSwitch.beginUpdate();
                    // Only user-initiated changes are reverted offline. Setting the opposite state
                    // restores the switch, and clearing the flag stops the next change from being
                    // treated as a touch.
                    if (noDisturbSwitch.userTouched && !NetworkUtil.checkNetworkWithToast()) {
                        noDisturbSwitch.setCheckedFast(!isChecked);
                        noDisturbSwitch.userTouched = false;
                        noDisturbSwitch.endUpdate();
                        return;
                    }

                    // Checked sets scheme 4 and shows the scheme row; unchecked sets scheme 1 and
                    // hides it.
                    if (isChecked) {
                        topicData.setScheme(4);
                        schemeLayout.setVisibility(View.VISIBLE);
                    } else {
                        topicData.setScheme(1);
                        schemeLayout.setVisibility(View.GONE);
                    }
                    noDisturbSwitch.endUpdate();
                }
            });
            
            // The topic's id is kept in the UN_FOLLOW_TOPIC list only while the switch is off:
            // checking removes it, unchecking adds it.
            holder.followSwitch.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FollowManager.getInstance().removeFromList(Command.ListType.UN_FOLLOW_TOPIC, imid);
                    } else {
                        FollowManager.getInstance().addToList(Command.ListType.UN_FOLLOW_TOPIC, imid);
                    }
                }
            });


            // 给群水印的switch添加监听事件
            holder.watermarkSwitch.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Sends 1 to TopicManager when the switch is on and 0 when it is off.
                    if (isChecked) {
                        // 打开群水印
                        TopicManager.getInstance().setWatermark(imid, 1);
                    } else {
                        // 关闭群水印
                        TopicManager.getInstance().setWatermark(imid, 0);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Should be called before the bottom view's switches can fire, since their listeners read imid
     * when they run.
     */
    public void setImid(long imid) {
        this.imid = imid;
    }

    /**
     * Holds one cell per column, indexed the same way as the row's ContactsSelectSort array.
     */
    static final class HeaderRowHolder {
        View[] rowViews;
    }

    /**
     * Caches the bottom view's rows and switches so a recycled view binds without new lookups.
     */
    static final class BottomViewHolder {
        LinearLayout viewAllMemberLayout;
        RelativeLayout changeTitleLayout;
        RelativeLayout fileListLayout;
        RelativeLayout deleteConvLayout;
        Button viewAllButton;
        Switch noDisturbSwitch;
        View schemeLayout;
        TextView schemeValue;
        Switch followSwitch;
        TextView txtTopicName;
        // 查找聊天信息
        RelativeLayout mSearchChatInfoLayout;
        Switch mTopConversationSetting;
        View topConversationLayout;
        RelativeLayout watermarkRelativeLayout;
        Switch watermarkSwitch;
    }
}
