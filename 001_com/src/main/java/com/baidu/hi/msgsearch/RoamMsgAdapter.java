/*
 * A ListView adapter for one contact's roaming messages. Every row shows the same contact's avatar
 * and name, while each MemberRoamEntity supplies the content and the text in the time view. The
 * adapter appends to the list it was given rather than replacing it, and getLastEntry returns null
 * when there is nothing to show.
 */
package com.baidu.hi.msgsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;

import java.util.List;

class RoamMsgAdapter extends BaseAdapter {

    private final Context context;
    private final List<MemberRoamEntity> entries;
    /**
     * One contact shared by every row; getView reads its imId, avatar and display name for each
     * row.
     */
    private final Contact friends;

    private void loadAvatar(final long uId, String iconUrl, ImageView iconView) {
        ImageLoader2.getInstance().loadHeadIcon(iconUrl, R.drawable.default_headicon_online, iconView, uId, true, "friends");
    }

    public RoamMsgAdapter(Context context, Contact contact, List<MemberRoamEntity> entries) {
        this.context = context;
        this.friends = contact;
        this.entries = entries;
    }

    public MemberRoamEntity getLastEntry() {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        return entries.get(entries.size() - 1);
    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
        // rows skip the findViewById calls.
        if (view == null) {
            // Inflating with a null parent means the row's root layout params are not taken from
            // the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.search_roam_msg_row, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_search_item_head);
            holder.nameView = (TextView) view.findViewById(R.id.tv_search_item_user_name);
            holder.contentView = (TextView) view.findViewById(R.id.tv_search_item_content);
            holder.timeView = (TextView) view.findViewById(R.id.tv_search_item_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // 头像
        loadAvatar(friends.imId, friends.avatar, holder.avatarView);
        // 用户名
        holder.nameView.setText(friends.getDisplayName());
        // 消息内容
        MemberRoamEntity entry = entries.get(i);
        holder.contentView.setText(entry.getContent());
        // The time view shows getSenderName, which MsgSearchLogic fills with a formatted date.
        holder.timeView.setText(entry.getSenderName());
        // The row's message ids are stored on the holder along with its views.
        holder.msgId2 = entry.getMsgId2();
        holder.baseMsgId = entry.getBaseMsgId();
        return view;
    }

    public List<MemberRoamEntity> getDataSet() {
        return entries;
    }

    /**
     * Appends to the existing entries instead of replacing them; a null list adds nothing but
     * still refreshes the views.
     */
    public void setDataSet(List<MemberRoamEntity> newList) {
        if (newList != null) {
            entries.addAll(newList);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        public long baseMsgId;
        public long msgId2;
    }
}
