/*
 * Lists share targets in a ListView: fixed link and header rows, an optional block of recent
 * targets, then stored conversations, each target row with an optional checkbox. The constructor
 * copies options from SelectParameters and calls loadItems. In the background, loadItems queries
 * sessions from ConversationDao, filters them, builds recent-target sessions from the selected
 * uids and requests missing employee records. onPostExecute then builds items in display order and
 * notifies the list and the finish callback. getView picks a layout by item type; selection is
 * held on each ChatSession, and selectById, updateCheckState and setPendingIds change it.
 */
package com.baidu.hi.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Finishable;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.dao.ConversationDao;
import com.baidu.hi.eapp.entity.EmployeeRequest;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.SelectParameters.ExcludeEntity;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareTargetAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ListView listView;
    List<ChatSession> items;
    private SelectParameters params;

    /**
     * Set on each conversation or recent row's layout view so a click handler can tell which
     * target the row stands for. gid is filled only for types 2, 6 and 7, and recent rows always
     * carry type 1.
     */
    public class ClickTag {
        public long targetId;
        public int targetType;
        public long gid;
        int subType;
    }

    public ShareTargetAdapter(Context context, ListView listView, SelectParameters params) {
        this.params = params;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.selectType = params.getSelectType();
        this.includeGroups = params.isIncludeGroups();
        this.includeTopics = params.isIncludeTopics();
        this.filterOnline = params.isFilterOnline();
        this.fromId = params.getFromId();
        headerText = params.getHeaderText();
        extraIds = params.getSelectedUids();
        nameMap = params.getVipPersonName();
        // loadItems only starts a background task, so items stays null until onPostExecute runs;
        // getCount returns 0 until then.
        loadItems();
        flagIcon = context.getResources().getDrawable(R.drawable.e_flag_icon);
        flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
    }

    @TargetApi(11)
    private void executeAsyncTask(AsyncTask<String, Integer, List<ChatSession>> task) {
        // Runs on the shared thread pool rather than the default serial executor, so this load
        // does not wait behind other queued AsyncTasks; executeOnExecutor needs API 11, hence the
        // annotation.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only the fields that belong to a row's layout are filled, so getView reads only those that
     * match the item type.
     */
    static class ContactViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView letterView;
        RelativeLayout layout;
        CheckBox checkBox;
        TextView textView;
    }

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step.
     */
    boolean hasEapp = false;

    boolean includeGroups;
    boolean includeTopics;
    private boolean filterOnline;
    private String headerText;
    Map<Long, String> nameMap;
    List<Long> extraIds;
    /**
     * Recent-target sessions of item type 5 built from extraIds; onPostExecute may replace this
     * with its first five entries.
     */
    List<ChatSession> recentItems;
    /**
     * Unique ids that should appear selected the first time their row is bound; each id is removed
     * once it has been applied.
     */
    private List<Long> pendingIds;

    private final Drawable flagIcon;
    private final Context context;
    private long fromId;
    /**
     * While true, a finished load leaves items and the list unchanged and the finish callback is
     * not called.
     */
    boolean cancelled = false;

    /**
     * Edits temp in place: first an optional online-only pass, then removal of sessions that match
     * any exclude entity. Null or empty input returns at once.
     */
    void filterItems(List<ChatSession> temp) {
        if (temp == null || temp.size() == 0) {
            return;
        }
        List<ChatSession> filteredItems = new ArrayList<>();
        // Rebuilds the list from the sessions whose target FriendManager knows as a friend that is
        // online; every other session is dropped.
        if (filterOnline) { //筛选在线好友
            for (int i = 0; i < temp.size(); i++) {
                ChatSession item = temp.get(i);
                Friend friend = FriendManager.getInstance().findFriend(item.getTargetId());
                if (friend != null && friend.isOnline()) {
                    filteredItems.add(item);
                }
            }
            temp.clear();
            temp.addAll(filteredItems);
        }
        if (params == null) {
            return;
        }
        if (params.getExcludes() == null || params.getExcludes().size() == 0) {
            return;
        }
        for (ExcludeEntity entity: params.getExcludes()) {
            if (entity == null) {
                continue;
            }
            for (int i = 0; i < temp.size(); i++) {
                ChatSession item = temp.get(i);
                //群、专题先按gid过滤，其他按targetId过滤
                switch (entity.chatType) {
                    case 2: // group
                    case 6: // topic
                        if (item.getType() == entity.chatType && item.getGid() == entity.excludeId) {
                            temp.remove(item);
                            continue;
                        }
                    default:
                        if (item.getType() != entity.chatType || item.getTargetId() != entity.excludeId) {
                            continue;
                        }
                        temp.remove(item);
                }
            }
        }
    }

    /**
     * Changes only a visible row's checkbox without rebinding it; rows off screen get their state
     * from the ChatSession when getView binds them. If the first visible position is 10 and
     * position is 12, child index 2 is used.
     */
    public void updateCheckState(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first || position > last) {
            return;
        }
        View view = listView.getChildAt(position - first);
        // Only rows whose holder has a checkbox, item types 2 and 5, may be passed here.
        ContactViewHolder holder = (ContactViewHolder) view.getTag(R.id.tag_viewholder);
        if (holder != null) {
            if (!items.get(position).isSelected()) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
        }
    }

    /**
     * When false, getView hides the checkboxes and neither reads nor changes selection flags or
     * pending ids.
     */
    private boolean checkable = true;

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Called after a load has replaced items and notifyDataSetChanged has run.
     */
    Finishable finishCallback;

    public void setFinishCallback(Finishable callback) {
        finishCallback = callback;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position.
        return false;
    }

    int selectType;

    /**
     * Sets the flag on each matching session, stopping at the first one whose item type is not 5
     * and returning it. Recent-target copies (type 5) are updated but never returned. Since recent
     * rows come before conversations, a user in both has both rows marked and the conversation is
     * returned; null means only recent rows matched, or none did.
     */
    public ChatSession selectById(long friendId, boolean isSelected) {
        for (int i = 0; i < items.size(); i++) {
            ChatSession item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.getUniqueId() == friendId) {
                item.setSelected(isSelected);
                if (item.getItemType() != 5) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items is rebuilt.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires every returned value to be below getViewTypeCount, which is 7.
        return items.get(position).getItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        View view = convertView;

        ContactViewHolder holder;
        // A holder is made only when a view is inflated; recycled views come from the pool for the
        // same type, so their tagged holder has the fields this type needs.
        if (view == null) {
            holder = new ContactViewHolder();
            switch (itemType) {
                case 0: // new conversation
                case 3: // send to app
                    view = inflater.inflate(R.layout.share_target_new_conversation_link, parent, false);
                    holder.layout = (RelativeLayout) view.findViewById(R.id.top_layout);
                    holder.textView = (TextView) view.findViewById(R.id.new_conversation_link);
                    break;
                case 2: // conversation
                case 5: // recent target
                    view = inflater.inflate(R.layout.share_multi_target_conversation_item, parent, false);
                    holder.layout = (RelativeLayout) view.findViewById(R.id.slide_rl);
                    holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
                    holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                    holder.checkBox = (CheckBox) view.findViewById(R.id.iv_checkbox);
                    break;
                case 4: // recent targets header
                case 1: // conversations header
                    // Section headers are built in code as a full-width TextView, px_36 tall,
                    // padded only on the start side.
                    view = new TextView(context);
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            context.getResources().getDimensionPixelSize(R.dimen.px_36)));
                    view.setBackgroundResource(R.drawable.contacts_select_item_letter_bg);
                    ((TextView) view).setTextColor(Color.parseColor("#95a8b8"));
                    ((TextView) view).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    ((TextView) view).setPadding(context.getResources().getDimensionPixelSize(R.dimen.general_margin), 0, 0, 0);
                    holder.letterView = (TextView) view;
                    break;
                case 6: // more recent targets
                    view = inflater.inflate(R.layout.share_target_vip_person_more, parent, false);
                    holder.textView = (TextView) view.findViewById(R.id.share_target_more);
                    break;
                default:
                    break;
            }
            if (view != null) {
                view.setTag(R.id.tag_viewholder, holder);
            }
        } else {
            holder = (ContactViewHolder) view.getTag(R.id.tag_viewholder);
        }

        if (itemType == 0) {
            holder.textView.setText(R.string.share_target_new_conversation);
            return view;
        }
        if (itemType == 3) {
            holder.textView.setText(R.string.send_to_app_apps);
            return view;
        }
        if (itemType == 6) {
            holder.textView.setText(R.string.more);
            return view;
        }
        if (itemType == 4) {
            holder.letterView.setText(headerText);
            return view;
        }

        // Recent targets are always shown as single users: the tag uses type 1, and the name and
        // avatar tags use the same id@friend and id@1 keys that user rows in the conversation list
        // use.
        if (itemType == 5) {
            ChatSession item = items.get(position);
            final long id = item.getTargetId();
            ClickTag tag = new ClickTag();
            tag.targetId = id;
            tag.targetType = 1;
            holder.nameView.setTag(id + "@friend");
            holder.avatarView.setTag(id + "@" + 1);
            String name = item.getDisplayName();
            String avatar = item.getAvatarUrl();
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setText(name);
            ImageLoader2.getInstance().displayHead(avatar, R.drawable.default_headicon_online,
                    holder.avatarView, id, true, "DOUBLE");
            holder.layout.setTag(tag);
            // A pending id is applied once: an unselected row whose id is pending becomes selected
            // and the id is removed, so a later uncheck is not undone. Otherwise the flag is set
            // to false to match the checkbox.
            boolean isSelected = item.isSelected();
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected) {
                    holder.checkBox.setChecked(true);
                } else {
                    if (pendingIds != null && pendingIds.contains(item.getUniqueId())) {
                        item.setSelected(true);
                        pendingIds.remove(item.getUniqueId());
                        holder.checkBox.setChecked(true);
                    } else {
                        item.setSelected(false);
                        holder.checkBox.setChecked(false);
                    }
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return view;
        }

        if (itemType == 1) {
            holder.letterView.setText(R.string.share_nav_conversation);
            return view;
        }

        if (itemType == 2) {
            ChatSession item = items.get(position);
            final long targetId = item.getTargetId();
            final int targetType = item.getType();
            final int subType = item.getSubType();
            final boolean isSelected = item.isSelected();

            ClickTag tag = new ClickTag();
            tag.targetId = targetId;
            tag.targetType = targetType;
            tag.subType = subType;

            // Groups, topics and type 7 targets carry their gid, and their name tag is cleared so
            // it no longer holds a user key from an earlier binding.
            if (targetType == 2
                    || targetType == 6
                    || targetType == 7) {
                tag.gid = item.getGid();
                holder.nameView.setTag("");
            } else {
                holder.nameView.setTag(targetId + "@friend");
            }
            holder.avatarView.setTag(targetId + "@" + targetType);
            String name = null;
            String url = null;

            // A type 7 name comes only from the PublicAccountLogic cache; when the account is not
            // cached the name is empty.
            if (targetType == 7) {
                // 如果是公众号，从内存中获取名字
                String nickName = "";
                PublicAccount account  = PublicAccountLogic.getInstance().getAccountFromCache(targetId);
                if (account != null) {
                    nickName = account.getName();
                }
                name = nickName;
                holder.nameView.setTextColor(HiApplication.context.getResources().
                        getColor(R.color.name_color));
            } else {
                LogUtil.d("ConversationListAdapter", "tempFriend == null");
                holder.nameView.setTextColor(Color.BLACK);
                name = item.getDisplayName();
                url = item.getAvatarUrl();
                // The session's own name and avatar are kept unless either is empty or the target
                // is type 1. In that case a known friend's display name replaces the name, and the
                // friend's head url is used only if the session had none. For type 1 with name "A"
                // and a url, the name becomes the friend's display name and the url stays.
                if (targetType != 2
                        && targetType != 6) {
                    if (StringUtil2.isNull(name) || StringUtil2.isNull(url)
                            || targetType == 1) {
                        Friend f = FriendManager.getInstance().getFriend(item.getTargetId());
                        if (f != null) {
                            name = f.getDisplayName();
                        }
                        if (f != null && StringUtil2.isNull(url)) {
                            url = f.getHeadUrl();
                        }
                    }
                }
            }

            final long gid = item.getGid();
            // The group name comes from the cached group's display name, then the session's stored
            // name, then the generic group title; the flag icon is shown only for a cached group
            // with corpId above 0.
            if (targetType == 2) {
                String groupName = item.getGroupName();
                Group group = GroupManager.getInstance().getGroup(gid);
                if (group != null) {
                    groupName = group.getDisplayName();
                } else {
                    if (TextUtils.isEmpty(groupName)) {
                        groupName = context.getString(R.string.title_activity_group);
                    }
                }
                if (group != null && group.corpId > 0) {
                    holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                } else {
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                }
                holder.nameView.setText(groupName);
                // When the group is not cached, an empty head url is passed instead of a built
                // one.
                ImageLoader2.getInstance().displayGroupHead(group == null ? "" : Group.buildHeadUrl(group.head), groupName, R.drawable.default_headicon_group,
                        holder.avatarView, gid, true, "GROUP");

            } else if (targetType == 7) {
                holder.nameView.setCompoundDrawables(null, null, null, null);
                holder.nameView.setText(name);

                PublicAccount publicAccount = PublicAccountLogic.getInstance().getAccountFromCache(targetId);
                if (publicAccount != null) {
                    ImageLoader.getInstance().displayImage(publicAccount.getLogoUrl(), holder.avatarView);
                } else {
                    holder.avatarView.setImageResource(R.drawable.default_headicon_public);
                }

            } else if (targetType == 6) {
                String groupName = item.getGroupName();
                // Topic names follow the same order as groups: the cached topic's name, then the
                // stored name, then the generic topic title.
                Topic topic = TopicManager.getInstance().getTopic(gid);
                if (topic != null) {
                    groupName = topic.getTopicName();
                } else {
                    if (TextUtils.isEmpty(groupName)) {
                        groupName = context.getString(R.string.title_activity_topic);
                    }
                }
                if (topic != null && topic.corpId > 0) {
                    holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                } else {
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                }
                holder.nameView.setText(groupName);
                // Topic avatars always pass a null url and identify the topic by gid.
                ImageLoader2.getInstance().displayTopicHead(null, R.drawable.default_headicon_group,
                        R.drawable.ic_default_headicon_topic, holder.avatarView, gid, false, "TOPIC");
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
                holder.nameView.setText(name);
                ImageLoader2.getInstance().displayHead(url, R.drawable.default_headicon_online,
                        holder.avatarView, targetId, true, "DOUBLE");
            }

            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected) {
                    holder.checkBox.setChecked(true);
                } else {
                    if (pendingIds != null && pendingIds.contains(item.getUniqueId())) {
                        item.setSelected(true);
                        pendingIds.remove(item.getUniqueId());
                        holder.checkBox.setChecked(true);
                    } else {
                        item.setSelected(false);
                        holder.checkBox.setChecked(false);
                    }
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // The tag is set on every bind, so a recycled row never reports the previous row's
            // target.
            holder.layout.setTag(tag);

        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every item type from 0 to 6 that getItemViewType can return.
        return 7;
    }

    /**
     * Merges the ids of all types into one list and drops the type; null leaves an empty list.
     * Each key must map to a non-null list.
     */
    public void setPendingIds(Map<Integer, List<Long>> selected) {
        pendingIds = new ArrayList<>();
        if (selected != null) {
            for (int type : selected.keySet()) {
                pendingIds.addAll(selected.get(type));
            }
        }
    }

    /**
     * Each call builds and starts a new task; the task that finishes last decides the contents of
     * items.
     */
    public void loadItems() {
        final AsyncTask<String, Integer, List<ChatSession>> newTask = new AsyncTask<String, Integer,
                List<ChatSession>>() {

            @Override
            protected List<ChatSession> doInBackground(String... params) {
                // When the DAO instance is null, temp stays null; filterItems returns at once and
                // onPostExecute adds no sessions.
                List<ChatSession> temp = ConversationDao.getInstance() == null ? null
                        : ConversationDao.getInstance().querySessions(selectType, includeGroups,
                        includeTopics);
                filterItems(temp);
                ConversationListAdapter.clearRecords(temp);
                hasEapp = EappManager2.getInstance().hasApps();
                // Removes duplicates in order and drops the current user: [5, 3, 5, me] becomes
                // [5, 3].
                if (extraIds != null && !extraIds.isEmpty()) {
                    List<Long> filteredIds = new ArrayList<>();
                    for (Long id : extraIds) {
                        if (!filteredIds.contains(id) && id != AccountUtil.getInstance().getCurrentUserId()) {
                            filteredIds.add(id);
                        }
                    }
                    if (!filteredIds.isEmpty()) {
                        recentItems = new ArrayList<>();
                        final List<EmployeeRequest> ea = new ArrayList<>();
                        for (Long id : filteredIds) {
                            // Each recent target is an item-type 5 session for a single user (type
                            // 1) named from nameMap, which must be non-null here; the head hash is
                            // copied from the friend record when FriendManager knows the user.
                            ChatSession one = new ChatSession(5);
                            one.setType(1);
                            one.setTargetId(id);
                            one.setDisplayName(nameMap.get(id));
                            Friend f = FriendManager.getInstance().getFriend(id);
                            if (f != null) {
                                one.setHead(f.headMd5);
                            }
                            recentItems.add(one);
                            // Users unknown to EappContactLogic are requested in a single batch. Each
                            // placeholder carries the id and the ims value 7200000.
                            if (EappContactLogic.getInstance().findEmployeeFromDb(id) == null) {
                                EmployeeRequest empty = new EmployeeRequest();
                                empty.setUid(id);
                                empty.setIms(7200000L);
                                ea.add(empty);
                            }
                        }
                        if (!ea.isEmpty()) {
                            EappContactLogic.getInstance().queryFriendEmployees(ea, false);
                        }
                    }
                }
                return temp;
            }

            @Override
            protected void onPostExecute(List<ChatSession> temp) {
                if (!cancelled) {
                    // Display order is the new-conversation link (0), optional send-to-app (3),
                    // optional recent header (4) with its targets, conversations header (1), then
                    // the queried sessions.
                    items = new ArrayList<>();
                    items.add(new ChatSession(0));
                    // Both optional blocks also require EappManager to be enabled, checked here on
                    // the UI thread.
                    if (hasEapp && (selectType & 0x40) != 0) { //显示EAPP
                        if (EappManager.getInstance().isEnabled()) {
                            items.add(new ChatSession(3));
                        }
                    }
                    if (recentItems != null && !recentItems.isEmpty() &&
                                    (selectType & 0x80) != 0) { //显示最近转发
                        if (EappManager.getInstance().isEnabled()) {
                            items.add(new ChatSession(4));
                            // More than five recent targets keep the first five and add a "more"
                            // row: seven recent targets give five rows plus "more". recentItems
                            // then refers to that five-item sublist.
                            if (recentItems.size() > 5) {
                                recentItems = recentItems.subList(0, 5);
                                items.addAll(recentItems);
                                items.add(new ChatSession(6));
                            } else {
                                items.addAll(recentItems);
                            }
                        }
                    }
                    items.add(new ChatSession(1));
                    // A null query result adds no sessions.
                    if (temp != null) {
                        items.addAll(temp);
                    }
                    // onPostExecute runs on the UI thread, so the list can be notified directly.
                    notifyDataSetChanged();
                    if (finishCallback != null) {
                        finishCallback.finish();
                    }
                }
            }
        };
        if (newTask.getStatus() != AsyncTask.Status.RUNNING) {
            executeAsyncTask(newTask);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the conversations header (type 1) is disabled; the recent-targets header (type 4)
        // and the link rows stay enabled.
        int type = getItemViewType(position);
        switch (type) {
            case 1: // conversations header
                return false;
            default:
                break;
        }
        return true;
    }
}
