/*
 * Lists message search results with one row per chat. Each row is a string map keyed by field name
 * (type, count, gid or suid, name, head, body and more), held in a SparseArray. getView reads rows
 * by index with valueAt and draws a single-chat, group or topic row. It takes the name and avatar
 * from the map, or else from FriendManager or the sender fields. updateTopic, updateGroup and
 * updateContact look rows up by key with get(i) and fill in fields the map lacks; updateAll runs
 * them over batches and then notifies the list. Because one side uses keys and the other indices,
 * keys are expected to run from 0 to size-1, which appendItems keeps by numbering new rows after
 * the current size.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.search.logic.SearchResultConverter;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索页面 漫游消息列表布局
 *
 */
public class RoamMsgSearchAdapter extends BaseAdapter {

    /**
     * Drawn to the right of a group or topic name when its corp id is positive. Its bounds are set
     * once in initViews because setCompoundDrawables draws a drawable at its own bounds.
     */
    private Drawable flagIcon;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Set only by the first constructor and passed to displayNamed; the second constructor leaves
     * it null.
     */
    private ListView mListView;

    /**
     * When true, group and topic rows show the chat's own name and head from the map. When false
     * they show the sender from the from, fromName and fromHead fields.
     */
    private boolean useItemInfo = false;

    /**
     * Kept by reference from the caller and changed in place by the update, append and clear
     * methods.
     */
    private SparseArray<HashMap<String, String>> items;


    public RoamMsgSearchAdapter(Context context, SparseArray<HashMap<String, String>> items, ListView listView) {
        initViews(context, items);
        mListView = listView;
    }

    public RoamMsgSearchAdapter(Context context, SparseArray<HashMap<String, String>> items, boolean useItemInfo) {
        initViews(context, items);
        this.useItemInfo = useItemInfo;
    }

    /**
     * Loads a friend avatar from url into imageview, passing the online default head icon, the
     * imId and the "friends" tag on to ImageLoader2.
     */
    private void loadFriendHead(final long imId, final String url, ImageView imageview) {

        ImageLoader2.getInstance().loadHeadImage(url, R.drawable.default_headicon_online, imageview, imId, true, "friends");
    }

    /**
     * setAlpha(255) restores full opacity on a possibly recycled view before the group head is
     * loaded. others carries the row's name to the loader along with the url.
     */
    private void loadGroupHead(final long gid, String headUrl, String others, ImageView imageview) {
        imageview.setAlpha(255);

        ImageLoader2.getInstance().loadGroupHeadImage(headUrl, others, R.drawable.default_headicon_group, imageview, gid, true, "groups");
    }

    /**
     * Shared by both constructors. flagIcon gets its intrinsic size here so every later
     * setCompoundDrawables call can use it as it is.
     */
    private void initViews(Context context, SparseArray<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        mInflater = LayoutInflater.from(context);
        flagIcon = context.getResources().getDrawable(R.drawable.e_flag_icon);
        flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
    }

    /**
     * Like loadGroupHead, but passes both the group and the topic default icons and false for the
     * flag argument.
     */
    private void loadTopicHead(ImageView iv_contactIcon, final long gid, String headUrl) {

        iv_contactIcon.setAlpha(255);

        ImageLoader2.getInstance().loadTopicHeadImage(headUrl, R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic,
                iv_contactIcon, gid, false, "topics");

    }

    private SparseArray<HashMap<String, String>> getItems() {
        return items;
    }

    /**
     * 通过Topic更新此位置的item,如果可以更新返回结果为true,否则为false
     *
     * @param topic 通知数据变化的对象
     */
    public boolean updateTopic(Topic topic) {

        // Locks on the adapter so it cannot interleave with the other update methods or updateAll.
        // It scans keys 0 to size-1 and stops at the first row whose gid equals topic.tid, so a
        // second row for the same topic is left unchanged.
        synchronized (this) {
            if (topic == null) {
                return false;
            }

            SparseArray<HashMap<String, String>> items = getItems();
            if (items != null) {
                //遍历列表更新
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> item = items.get(i);
                    if (item != null) {
                        String gid = item.get("gid");
                        // An empty or missing gid is skipped before parsing. Long.valueOf throws
                        // NumberFormatException for any other non-numeric gid.
                        if (!TextUtils.isEmpty(gid) && Long.valueOf(gid) == topic.tid) {
                            LogUtil.i("MoreRoamMsgSearchAdapter", "notifyRoamMsgTopicDataChange::找到了");
                            // Only absent keys are filled, so values already in the map win. A row
                            // with a name but no head gains only head, plus now_num if that was
                            // missing.
                            if (!item.containsKey("now_num")) {
                                item.put("now_num", String.valueOf(topic.memberCount));
                            }
                            if (!item.containsKey("head")) {
                                item.put("head", topic.getHeadUrl());
                            }
                            if (!item.containsKey("name")) {
                                item.put("name", topic.getName());
                            }
                            items.put(i, item);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * 通过Group更新此位置的item,如果可以更新返回结果为true,否则为false
     *
     * @param group 通知数据变化的对象
     */
    public boolean updateGroup(Group group) {

        // Works like updateTopic, but matches gid against group.gid.
        synchronized (this) {
            if (group == null) {
                return false;
            }

            SparseArray<HashMap<String, String>> items = getItems();
            if (null != items) {
                //遍历列表更新
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> item = items.get(i);
                    if (item != null) {
                        String gid = item.get("gid");
                        if (!TextUtils.isEmpty(gid) && Long.valueOf(gid) == group.gid) {
                            LogUtil.i("MoreRoamMsgSearchAdapter", "notifyRoamMsgGroupDataChange::找到了");
                            // Unlike head and name, corpId is overwritten whenever the group's
                            // value is non-zero and left alone when it is 0. getView shows the
                            // flag only for positive values.
                            if (group.corpId != 0) {
                                item.put("corpId", String.valueOf(group.corpId));
                            }
                            if (!item.containsKey("head")) {
                                item.put("head", group.getHeadUrl());
                            }
                            if (!item.containsKey("name")) {
                                item.put("name", group.getDisplayName());
                            }
                            items.put(i, item);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * 通过Contact更新此位置的item,如果可以更新返回结果为true,否则为false
     *
     * @param friend 通知数据变化的对象
     */
    public boolean updateContact(Friend friend) {

        // Matches the row's suid against friend.imId instead of a gid. Only name and head are
        // filled, and only when absent.
        synchronized (this) {
            if (friend == null) {
                return false;
            }

            SparseArray<HashMap<String, String>> items = getItems();
            if (items != null) {
                //遍历列表更新
                for (int i = 0; i < items.size(); i++) {
                    HashMap<String, String> item = items.get(i);
                    if (item != null) {
                        String suid = item.get("suid");
                        if (!TextUtils.isEmpty(suid) && Long.valueOf(suid) == friend.imId) {

                            LogUtil.i("MoreRoamMsgSearchAdapter", "notifyRoamMsgDoubleDataChange::找到了");
                            if (!item.containsKey("name")) {
                                item.put("name", friend.getName());
                            }
                            if (!item.containsKey("head")) {
                                item.put("head", friend.getHeadUrl());
                            }
                            items.put(i, item);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Runs contacts, then groups, then topics through the single-item updates, then empties each
     * list passed in, so the caller's lists are cleared in place. The monitor is reentrant, so the
     * nested synchronized updates do not block. It always calls notifyDataSetChanged and always
     * returns true, even when nothing matched or all lists were null.
     */
    public boolean updateAll(List<Friend> friendList, List<Group> groupsList, List<Topic> list) {

        synchronized (this) {
            if (null != friendList && friendList.size() > 0) {
                for (int i = 0; i < friendList.size(); i++) {
                    updateContact(friendList.get(i));
                }
                friendList.clear();
            }

            if (null != groupsList && groupsList.size() > 0) {
                for (int i = 0; i < groupsList.size(); i++) {
                    updateGroup(groupsList.get(i));
                }
                groupsList.clear();
            }

            if (null != list && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    updateTopic(list.get(i));
                }
                list.clear();
            }

            notifyDataSetChanged();
            return true;
        }
    }

    /**
     * New rows get keys size, size+1 and so on, so if the existing keys are 0 to size-1, keys keep
     * matching indices. A null value in itemList is skipped but still uses up its key, which
     * leaves a gap. Nothing happens when items is null, and the list is not notified here.
     */
    public void appendItems(SparseArray<HashMap<String, String>> itemList) {
        if (items != null) {
            int size = items.size();
            for (int i = 0; i < itemList.size(); i++) {
                HashMap<String, String> hm = itemList.valueAt(i);
                if (hm != null) {
                    items.append(size + i, hm);
                }
            }
        }
    }

    //清空
    public void clearAll() {
        // Empties the SparseArray in place, so the caller that supplied it sees it emptied too.
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // valueAt takes an index, unlike the get(i) key lookups in the update methods.
        return items == null ? null : items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoamMsgViewHolder holder;
        if (convertView == null) {
            holder = new RoamMsgViewHolder();
            convertView = mInflater.inflate(R.layout.global_search_roam_msg_search, null);
            holder.displayName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.memberNumView = (TextView) convertView.findViewById(R.id.tv_memNum);
            holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_lastMessageTime);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);

            convertView.setTag(holder);
        } else {
            holder = (RoamMsgViewHolder) convertView.getTag();
        }

        // The copy in dataMap gives code that reads the tag a snapshot that later update calls on
        // this row do not change.
        HashMap<String, String> item = items.valueAt(position);
        holder.dataMap = new HashMap<>(item);
        //个数
        String countValue = item.get("count");
        //类型
        int m_chatType = Integer.valueOf(item.get("type"));
        //头像
        String headUrl = item.get("head");
        //群/名称
        String others = item.get("name");


        //如果只有一条
        if ("1".equals(countValue)) {

            // A count of exactly "1" means a single hit: its body goes through highlightEmTags and
            // its msgTime is shown as yyyy-MM-dd. msgTime, s_msgid2 and s_basemsgid must be
            // numeric strings because Long.valueOf parses them.
            String msg_time = item.get("msgTime");
            String s_msgid2 = item.get("s_msgid2");
            String s_basemsgid = item.get("s_basemsgid");
            String body = item.get("body");

            holder.msgId2 = Long.valueOf(s_msgid2);
            holder.baseMsgId = Long.valueOf(s_basemsgid);
            holder.messageView.setText(SearchResultConverter.highlightEmTags(body));
            holder.timeView.setText(DateUtil.formatDate(Long.valueOf(msg_time), "yyyy-MM-dd"));
        } else {
            // Any other count, such as "5", is put into the roam_msg_search_related_msg format
            // string, and the time text is cleared.
            String related_text = String.format(context.getString(R.string.roam_msg_search_related_msg), countValue);
            holder.messageView.setText(related_text);

            holder.timeView.setText("");
        }

        // Type 0 is drawn as a single chat keyed by suid, 1 as a group keyed by gid, and every
        // other value as a topic keyed by gid.
        holder.chatType = m_chatType;
        //单聊
        if (m_chatType == 0) {

            holder.memberNumView.setText("");
            // Clears the member count and flag that a recycled group or topic row may have left.
            holder.displayName.setCompoundDrawables(null, null, null, null);

            String suid = item.get("suid");
            long m_imid = Long.valueOf(suid);
            holder.imid = m_imid;
            //有名称,直接显示
            if (!TextUtils.isEmpty(others)) {
                holder.displayName.setText(others);
            }

            //有头像,直接显示
            if (!TextUtils.isEmpty(headUrl)) {

                loadFriendHead(m_imid, headUrl, holder.avatarView);
            }

            //有头像 并且有名字,啥事不干
            if (TextUtils.isEmpty(headUrl) || TextUtils.isEmpty(others)) {
                // If the name or head is missing, a FriendManager entry replaces both, even a name
                // just set from the map. Without an entry, displayNamed fills the avatar and name
                // views using mListView.
                final Friend one = FriendManager.getInstance().getFriend(m_imid);
                //有数据,一定能显示
                if (null != one) {
                    holder.displayName.setText(one.getName());
                    loadFriendHead(m_imid, one.avatar, holder.avatarView);
                } else {
                    //没有数据,都给个默认值
                    ImageLoader2.getInstance().displayNamed(R.drawable.default_headicon_online, holder.avatarView, holder.displayName, m_imid, mListView, "friends");
                }
            }
            holder.chatId = suid;
        } else if (m_chatType == 1) {
            holder.memberNumView.setText("");
            String gid = item.get("gid");
            holder.imid = Long.valueOf(gid);
            holder.chatId = gid;

            // The flag is shown only for a corpId that parses above 0; a missing corpId or 0
            // clears it. Integer.valueOf throws on a non-numeric value.
            String corpId = item.get("corpId");
            if (TextUtils.isEmpty(corpId)) {
                holder.displayName.setCompoundDrawables(null, null, null, null);
            } else {
                int corpi = Integer.valueOf(corpId);
                if (corpi > 0) {
                    holder.displayName.setCompoundDrawables(null, null, flagIcon, null);
                } else {
                    holder.displayName.setCompoundDrawables(null, null, null, null);
                }
            }

            //来自联系人字段
            if (useItemInfo) {

                loadGroupHead(Long.valueOf(gid), headUrl, others, holder.avatarView);
                holder.displayName.setText(others);
            } else {
                // The sender is shown from fromName and fromHead when both are present, otherwise
                // from the FriendManager entry for from, otherwise through displayNamed. In each
                // branch from must parse as a long.
                String from = item.get("from");
                String fromHead = item.get("fromHead");
                String fromName = item.get("fromName");
                if (!TextUtils.isEmpty(fromHead) && !TextUtils.isEmpty(fromName)) {
                    holder.displayName.setText(fromName);
                    loadFriendHead(Long.valueOf(from), fromHead, holder.avatarView);
                } else {
                    final Friend one = FriendManager.getInstance().getFriend(Long.valueOf(from));
                    //有数据,直接显示
                    if (null != one) {
                        holder.displayName.setText(one.getName());
                        loadFriendHead(Long.valueOf(from), one.avatar, holder.avatarView);
                    } else {
                        //没有数据走这里
                        ImageLoader2.getInstance().displayNamed(R.drawable.default_headicon_online, holder.avatarView, holder.displayName, Long.valueOf(from), mListView, "friends");
                    }
                }
            }
        } else {
            String gid = item.get("gid");
            holder.imid = Long.valueOf(gid);
            holder.chatId = gid;

            //now_num
            if (item.containsKey("now_num")) {

                // Shown in parentheses, so "12" becomes "(12)". updateTopic adds it from
                // memberCount when it is absent.
                String now_num = item.get("now_num");

                holder.memberNumView.setText("(" + now_num + ")");
            } else {
                holder.memberNumView.setText("");
            }

            // Unlike groups, the flag comes from the TopicManager topic rather than the map.
            // Long.parseLong throws on a non-numeric gid.
            final Topic topic = TopicManager.getInstance().getTopic(Long.parseLong(gid));
            if (topic != null && topic.corpId > 0) {
                holder.displayName.setCompoundDrawables(null, null, flagIcon, null);
            } else {
                holder.displayName.setCompoundDrawables(null, null, null, null);
            }
            //来自联系人字段
            if (useItemInfo) {

                loadTopicHead(holder.avatarView, Long.valueOf(gid), headUrl);
                holder.displayName.setText(others);
            } else {
                String from = item.get("from");
                String fromHead = item.get("fromHead");
                String fromName = item.get("fromName");
                if (!TextUtils.isEmpty(fromHead) && !TextUtils.isEmpty(fromName)) {
                    holder.displayName.setText(fromName);
                    loadFriendHead(Long.valueOf(from), fromHead, holder.avatarView);
                } else {
                    final Friend one = FriendManager.getInstance().getFriend(Long.valueOf(from));
                    //有数据,直接显示
                    if (null != one) {
                        holder.displayName.setText(one.getName());
                        loadFriendHead(Long.valueOf(from), one.avatar, holder.avatarView);
                    } else {
                        //没有数据走这里
                        ImageLoader2.getInstance().displayNamed(R.drawable.default_headicon_online, holder.avatarView, holder.displayName, Long.valueOf(from), mListView, "friends");
                    }
                }
            }
        }

        // Stored after binding, so the holder carries the map's own name, count and query even
        // when the name view shows a friend's or sender's name.
        holder.name = others;
        holder.count = countValue;

        holder.query = item.get("query");
        return convertView;
    }

    /**
     * Returns the same value as getCount.
     */
    public int getSize() {
        return items == null ? 0 : items.size();
    }

    /**
     * 布局类
     */
    public static final class RoamMsgViewHolder {
        ImageView avatarView;
        TextView memberNumView;
        TextView displayName;
        TextView messageView;
        TextView timeView;

        /**
         * Public fields let code outside the adapter read a row's chat ids, message ids and map
         * copy from the tag set in getView.
         */
        public HashMap<String, String> dataMap = new HashMap<>();

        public String query;
        public String name;
        public String count;

        public String chatId;
        public long imid;
        public int chatType;
        public long msgId2;
        public long baseMsgId;

        @Override
        public String toString() {
            // baseMsgId is printed under the label msgSbmid.
            return "ViewHolder [" + "name=" + name + ", " + "count=" + count + ", "
                    + "chatId=" + chatId + ", " + "query=" + query + ", " + "imid=" + imid
                    + ", " + "chatType=" + chatType + ", " + "msgId2=" + msgId2 + ", " + "msgSbmid=" + baseMsgId + "]";
        }
    }
}
