/*
 * Builds the list of share destinations. Each row is a ChatSession whose view type (0–6) selects
 * its layout, as listed in the view-type comment. loadItems queries sessions on a background
 * thread, filters them with filterList, and builds recentItems from recentIds. On the UI thread,
 * onItemsLoaded then assembles displayItems in a fixed order: new-conversation entry, optional app
 * entry, optional recent-people block, a sessions header, then the sessions. getView inflates a
 * layout per type and binds names and avatars from several managers, then attaches an ItemTag to
 * the row so click handling can read the id, type and gid. Only the sessions header (type 1) is
 * disabled for clicks.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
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

/**
 * <p/>
 * share to 的conversation adapter
 *
 */
public class ShareTargetAdapter2 extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ListView listView;
    private final Context context;
    List<ChatSession> displayItems;
    List<ChatSession> recentItems;
    /**
     * When true, onItemsLoaded discards the loaded results and leaves displayItems unchanged.
     */
    boolean stopped = false;
    /**
     * Drawn at the right of group or topic names whose corpId is positive. Its bounds are set in
     * the constructor because setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private final Drawable flagIcon;

    /**
     * view type:
     * 0->新会话点击入口
     * 1->会话分隔
     * 2->会话
     * 3->微应用分享入口
     * 4->最近分享人分隔
     * 5->最近分享人
     * 6->'更多'item
     */
    //新会话item view type
    private final static int ITEM_NEW = 0;
    //微应用入口
    private final static int ITEM_APP = 3;

    // 选人参数
    private SelectParameters selectParams;
    //筛选条件 头部字段
    private String headerText;
    //筛选好友条件
    private boolean filterOnline;
    //设置真的选择类型
    int selectType;
    // 设置真的选择类型是否包含群
    boolean includeGroups;
    //设置真的选择类型是否包含主题组
    boolean includeTopics;
    private long fromId;
    //分享的最近人列表id
    List<Long> recentIds;
    //分享的最新人名称
    Map<Long, String> displayNames;
    //是否可以加载微应用
    boolean eappEnabled = false;

    public ShareTargetAdapter2(Context context, ListView listView, SelectParameters sp) {
        super();
        this.selectParams = sp;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.selectType = sp.getSelectType();
        this.includeGroups = selectParams.isIncludeGroups();
        this.includeTopics = selectParams.isIncludeTopics();
        this.filterOnline = selectParams.isFilterOnline();
        this.fromId = sp.getFromId();
        this.headerText = selectParams.getHeaderText();
        this.recentIds = selectParams.getSelectedUids();
        this.displayNames = selectParams.getVipPersonName();
        loadItems();
        flagIcon = context.getResources().getDrawable(R.drawable.e_flag_icon);
        flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
    }

    /**
     * 列表项的tag信息
     *
     */
    public class ItemTag {
        /**
         * For recent-people rows, itemId is the imid and itemType is forced to 1. For session rows
         * it is the session type, and gid is filled only for types 2, 6 and 7.
         */
        public long itemId;
        public int itemType;
        public long gid;
        int subType;
    }

    /**
     * 执行线程
     *
     * @param task task
     */
    @TargetApi(11)
    private void executeAsyncTask(final AsyncTask<String, Integer, List<ChatSession>> task) {
        // Running on the thread pool lets this task run in parallel with other AsyncTasks instead
        // of queueing behind them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * filter list
     *
     * @param sessions 会话
     */
    void filterList(final List<ChatSession> sessions) {
        // Changes the given list in place and does nothing for null or empty input. Online
        // filtering runs first, then the exclude rules.
        if (sessions != null && sessions.size() != 0) {
            List<ChatSession> temp = new ArrayList<>();
            // A session is kept only if its imid maps to a cached friend who is online. Sessions
            // with no cached friend, groups included, are dropped.
            if (filterOnline) {
                for (int i = 0; i < sessions.size(); i++) {
                    ChatSession session = sessions.get(i);
                    Friend friend = FriendManager.getInstance().getCachedFriend(session.getImid());

                    if (friend != null) {
                        // 真的选人器中, 需要做上线好友进行筛选
                        boolean isOnline = friend.isOnline();

                        if (isOnline) {
                            temp.add(session);
                        }
                    }
                }

                sessions.clear();
                sessions.addAll(temp);
            }

            // Each exclude entry removes sessions whose type equals its chatType and whose id
            // equals excludeId.
            if (selectParams != null
                    && selectParams.getExcludes() != null
                    && selectParams.getExcludes().size() != 0) {
                for (SelectParameters.ExcludeEntity excludeEntity : selectParams.getExcludes()) {
                    if (excludeEntity == null) {
                        continue;
                    }

                    for (int i = 0; i < sessions.size(); i++) {
                        ChatSession session = sessions.get(i);

                        // For types 2 and 6, a gid match removes the session. Otherwise control
                        // falls through to the imid check. For example, an exclude of type 2 with
                        // id 100 removes a type-2 session with gid 100, and also one with imid 100
                        // whose gid differs.
                        switch (excludeEntity.chatType) {
                            case 2:
                            case 6:
                                if (session.getType() == excludeEntity.chatType
                                        && session.getGid() == excludeEntity.excludeId) {
                                    sessions.remove(session);
                                    break;
                                }
                                // 未按gid匹配时继续按imid匹配
                            default:
                                if (session.getType() == excludeEntity.chatType
                                        && session.getImid() == excludeEntity.excludeId) {
                                    sessions.remove(session);
                                }
                                break;
                        }
                    }

                }

            }
        }
    }

    /**
     * Returning false makes ListView ask isEnabled for each row, which is how the header rows are
     * made unclickable.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        if (displayItems == null) {
            return 0;
        }
        return displayItems.size();
    }

    @Override
    public Object getItem(final int i) {
        if (displayItems == null) {
            return 0;
        }
        return displayItems.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is stored in each ChatSession when displayItems is built, so it must stay
        // below getViewTypeCount().
        return displayItems.get(position).getViewType();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ShareTargetViewHolder holder;

        int listType = getItemViewType(position);

        View retView = convertView;

        // A recycled view is only ever handed back for a row of the same view type, so the holder
        // fetched from the tag always has the fields that type uses.
        if (retView == null) {
            holder = new ShareTargetViewHolder();

            // Types 0 and 3 share the link layout and differ only in text. Types 2 and 5 share the
            // conversation row layout.
            switch (listType) {
                case ITEM_NEW:
                case ITEM_APP:
                    retView = inflater.inflate(R.layout.share_target_new_conversation_link, parent, false);
                    holder.slideLayout = (RelativeLayout) retView.findViewById(R.id.top_layout);
                    holder.linkView = (TextView) retView.findViewById(R.id.new_conversation_link);
                    break;
                case 1:
                case 4: {
                    // Section headers (types 1 and 4) are plain TextViews built in code, with a
                    // fixed px_36 height and left padding.
                    retView = new TextView(context);
                    retView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.px_36)));
                    ((TextView) retView).setBackgroundResource(R.drawable.contacts_select_item_letter_bg);
                    ((TextView) retView).setTextColor(Color.parseColor("#95a8b8"));
                    ((TextView) retView).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    ((TextView) retView).setPadding(context.getResources().getDimensionPixelSize(R.dimen.general_margin), 0, 0, 0);
                    holder.letterView = (TextView) retView;
                    break;
                }

                case 2:
                case 5: {
                    retView = inflater.inflate(R.layout.share_target_conversation_item, parent, false);

                    holder.slideLayout = (RelativeLayout) retView.findViewById(R.id.slide_rl);

                    // iv_avatar
                    holder.avatarView = (ImageView) retView.findViewById(R.id.iv_avatar);

                    // tv_name
                    holder.nameView = (TextView) retView.findViewById(R.id.tv_name);
                    break;
                }

                case 6: {
                    retView = inflater.inflate(R.layout.share_target_vip_person_more, parent, false);
                    holder.linkView = (TextView) retView.findViewById(R.id.share_target_more);
                    break;
                }
                default:
                    break;
            }

            if (retView != null) {
                // The holder is stored under a keyed tag, so the view's plain tag stays free for
                // other uses.
                retView.setTag(R.id.tag_viewholder, holder);
            }
        } else {
            holder = (ShareTargetViewHolder) retView.getTag(R.id.tag_viewholder);
        }

        // Binding runs on every call, because recycled views still carry the previous row's text,
        // tags and drawables.
        if (listType == ITEM_NEW) {
            holder.linkView.setText(R.string.share_target_new_conversation);
        } else if (listType == ITEM_APP) {
            holder.linkView.setText(R.string.send_to_app_apps);
        } else if (listType == 6) {
            holder.linkView.setText(R.string.more);
        } else if (listType == 4) {
            holder.letterView.setText(headerText);
        } else if (listType == 5) {
            // A recent person always binds as a friend. Its name comes from displayNames and its
            // avatar from the friend looked up while loading.
            final ChatSession item = displayItems.get(position);
            long imId = item.getImid();
            final ItemTag tag = new ItemTag();
            tag.itemId = imId;
            tag.itemType = 1;

            holder.nameView.setTag(imId + "@friend");
            holder.avatarView.setTag(imId + "@" + 1);

            String name = item.getName();
            String avatar = item.getAvatar();

            // Clears any flag icon left from a group or topic row that used this view before.
            holder.nameView.setCompoundDrawables(null, null, null, null);
            holder.nameView.setText(name);

            ImageLoader2.getInstance().loadHead(avatar, R.drawable.default_headicon_online, holder.avatarView, imId, true, "DOUBLE");

            holder.slideLayout.setTag(tag);
        } else if (listType == 1) {
            holder.letterView.setText(R.string.share_nav_conversation);
        } else if (listType == 2) {
            // 头像
            String url = null;

            // imid
            final ChatSession session = displayItems.get(position);
            long imid = session.getImid();
            String displayName = "";
            int itemType = session.getType();
            int subType = session.getSubType();

            ItemTag tag = new ItemTag();
            tag.itemId = imid;
            tag.itemType = itemType;
            tag.subType = subType;

            // Groups, topics and public accounts are keyed by gid in the tag, and their name view
            // gets an empty tag instead of the imid@friend tag.
            if (itemType == 2 || itemType == 6 || itemType == 7) {
                tag.gid = session.getGid();
                holder.nameView.setTag("");
            } else {
                holder.nameView.setTag(imid + "@friend");
            }

            holder.avatarView.setTag(imid + "@" + itemType);

            // For public accounts, the name comes from PublicAccountLogic and no avatar url is
            // read from the session.
            if (itemType == 7) {//公共帐号
                PublicAccount publicAccount = PublicAccountLogic.getInstance().getPublicAccount(imid);
                if (publicAccount != null) {
                    displayName = publicAccount.getName();
                }
                holder.nameView.setTextColor(HiApplication.context.getResources().getColor(R.color.name_color));
            } else {
                LogUtil.d("ConversationListAdapter", "tempFriend == null");
                holder.nameView.setTextColor(Color.BLACK);
                displayName = session.getName();
                url = session.getAvatar();

                //群或主题组不走下面的逻辑
                if (itemType != 2 && itemType != 6
                        && (itemType == 1
                        || StringUtil2.isNull(displayName)
                        || StringUtil2.isNull(url))) {
                    // For non-group, non-topic sessions, a known friend's show name always
                    // replaces the session name when this branch runs. The friend's head url is
                    // used only when the session has none. For example, a type-1 session named A
                    // whose friend shows as B displays B.
                    Friend temp = FriendManager.getInstance().getFriend(session.getImid());

                    if (temp != null) {
                        displayName = temp.getShowName();
                    }

                    if (temp != null && StringUtil2.isNull(url)) {
                        url = temp.getHeadUrl();
                    }
                }
            }

            long gid = session.getGid();
            // The group name falls back in steps: GroupManager's name, then the session's group
            // name, then the generic group title when that is empty.
            if (itemType == 2) {// 群
                String groupName = session.getGroupName();// im下发的group_name,服务器数据获取失败时显示
                Group group = GroupManager.getInstance().getGroup(gid);
                if (group != null) {
                    displayName = group.getDisplayName();
                } else {
                    displayName = groupName;
                    if (TextUtils.isEmpty(groupName)) {
                        displayName = context.getString(R.string.title_activity_group);
                    }
                }

                // A positive corpId adds the flag icon to the right of the name.
                if (group != null && group.corpId > 0) {
                    holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                } else {
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                }

                holder.nameView.setText(displayName);

                // An unknown group passes an empty url, so loadGroupHead receives only the name
                // and the default group icon.
                String finalUrl = "";
                if (group == null) {
                    finalUrl = "";
                } else {
                    finalUrl = Group.buildHeadUrl(group.head);
                }
                ImageLoader2.getInstance().loadGroupHead(finalUrl, displayName, R.drawable.default_headicon_group, holder.avatarView, gid, true, "GROUP");
            } else if (itemType == 7) {
                //公共帐号
                holder.nameView.setCompoundDrawables(null, null, null, null);
                holder.nameView.setText(displayName);

                // The avatar comes only from the cached account. Without one, the default
                // public-account icon is shown.
                PublicAccount publicAccount = PublicAccountLogic.getInstance().getAccountFromCache(imid);
                if (publicAccount != null) {
                    ImageLoader.getInstance().displayImage(publicAccount.getAvatarUrl(), holder.avatarView);
                } else {
                    holder.avatarView.setImageResource(R.drawable.default_headicon_public);
                }
            } else if (itemType == 6) {// 主题组
                String topicName = session.getGroupName();// im下发的topic_name,服务器数据获取失败时显示
                // The topic name falls back in the same steps as groups. The avatar always uses
                // the loader's topic defaults with a null url.
                Topic topic = TopicManager.getInstance().getTopic(gid);
                if (topic != null) {
                    topicName = topic.getTopicName();
                } else if (TextUtils.isEmpty(topicName)) {
                    topicName = context.getString(R.string.title_activity_topic);
                }

                if (topic != null && topic.corpId > 0) {
                    holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                } else {
                    holder.nameView.setCompoundDrawables(null, null, null, null);
                }

                holder.nameView.setText(topicName);
                ImageLoader2.getInstance().loadTopicHead(null, R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic, holder.avatarView, gid, false, "TOPIC");
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
                holder.nameView.setText(displayName);

                ImageLoader2.getInstance().loadHead(url, R.drawable.default_headicon_online, holder.avatarView, imid, true, "DOUBLE");
            }

            // Click handling reads this ItemTag from slideLayout, which exists only in the type
            // 2/5 and 0/3 layouts.
            holder.slideLayout.setTag(tag);
        }

        return retView;
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 through 6, and must stay above the largest type stored in
        // displayItems.
        return 7;
    }

    static class ShareTargetViewHolder {
        RelativeLayout slideLayout;//新会话点击项

        TextView linkView;//有新会话项

        TextView letterView;//最近，会话分隔

        ImageView avatarView; //头像

        TextView nameView; //会话名称

    }

    public void loadItems() {

        // Each call builds and runs a new task. queryItems runs on a background thread and sets
        // eappEnabled and recentItems, which onItemsLoaded reads on the UI thread.
        final AsyncTask<String, Integer, List<ChatSession>> task = new AsyncTask<String, Integer, List<ChatSession>>() {
            @Override
            protected List<ChatSession> doInBackground(String... strings) {
                return queryItems(strings);
            }

            protected List<ChatSession> queryItems(String... params) {
                List<ChatSession> datas = null;

                // If the DAO instance is missing, datas stays null, and filterList does nothing
                // for null.
                if (ConversationDao.getInstance() != null) {
                    datas = ConversationDao.getInstance().querySessions(selectType, includeGroups, includeTopics);
                }

                filterList(datas);
                ConversationListAdapter.clearRecords(datas);
                // 统一全局eapp全局判断
                eappEnabled = EappManager2.getInstance().isEappEnabled();
                // 查找最近数据
                if (recentIds != null && !recentIds.isEmpty()) {
                    // Removes duplicates while keeping first-seen order and drops the current
                    // user. For example, recent ids [7, 3, 7, self] become [7, 3].
                    List<Long> tempIds = new ArrayList<>();
                    for (Long id : recentIds) {
                        if (!tempIds.contains(id)) {
                            if (id != AccountUtil.getInstance().getCurrentUserId()) {
                                tempIds.add(id);
                            }
                        }
                    }

                    if (!tempIds.isEmpty()) {
                        recentItems = new ArrayList<>();
                        List<EmployeeRequest> eappUsers = new ArrayList<>();
                        for (Long id : tempIds) {
                            ChatSession temp = new ChatSession(5);
                            temp.setImid(id);
                            temp.setName(displayNames.get(id));
                            Friend friend = FriendManager.getInstance().getFriend(id);
                            if (friend != null) {
                                temp.setAvatar(friend.avatar);
                            }

                            recentItems.add(temp);
                            EmployeeRequest eappUser;
                            // Only ids with no employee record in the database are queried, in one
                            // batch call after the loop.
                            if (null == EappContactLogic.getInstance().findEmployeeFromDb(id)) {
                                eappUser = new EmployeeRequest();
                                eappUser.setUid(id);
                                // 120 minutes expressed in milliseconds, i.e. 7,200,000.
                                long timeDis = 120 * 60 * 1000;
                                eappUser.setIms(timeDis);
                                eappUsers.add(eappUser);
                            }
                        }
                        if (!eappUsers.isEmpty()) {
                            EappContactLogic.getInstance().queryFriendEmployees(eappUsers, false);
                        }
                    }
                }

                return datas;
            }

            protected void onItemsLoaded(List<ChatSession> sessions) {
                if (stopped) {
                    return;
                }

                // The new-conversation entry is always row 0.
                displayItems = new ArrayList<ChatSession>();
                //数据结构[第一个为’新会话‘的入口]
                displayItems.add(new ChatSession(ITEM_NEW));

                //微应用的入口，仅开启微应用后才有入口
                if (eappEnabled && (selectType & 0x40) != 0) {
                    // The app entry needs the global eapp flag, bit 0x40 of selectType, and
                    // isEappOpen() all to be true.
                    if (EappManager.getInstance().isEappOpen()) {
                        displayItems.add(new ChatSession(ITEM_APP));

                    }
                }
                // Recent people need bit 0x80 of selectType and isEappOpen(). The header is row
                // type 4.
                if (recentItems != null && !recentItems.isEmpty() && (selectType & 0x80) != 0) {
                    if (EappManager.getInstance().isEappOpen()) {
                        displayItems.add(new ChatSession(4));
                        // At most five recent people are shown, followed by a "more" row (type 6).
                        // For example, 8 recent people show the first five plus "more", while
                        // exactly 5 show all five and no "more" row. The recentItems field itself
                        // is cut to five.
                        if (recentItems.size() > 5) {
                            recentItems = recentItems.subList(0, 5);
                            displayItems.addAll(recentItems);
                            displayItems.add(new ChatSession(6));
                        } else {
                            displayItems.addAll(recentItems);
                        }
                    }
                }
                // sessions
                displayItems.add(new ChatSession(1));
                // sessions can be null when the DAO instance is missing, in which case no
                // sessions are added.
                if (sessions != null) {
                    // The sessions header is added even when no sessions follow.
                    displayItems.addAll(sessions);
                }
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(final List<ChatSession> r) {
                onItemsLoaded(r);
            }
        };

        // A new task is always PENDING, so this check always passes.
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            executeAsyncTask(task);
        }
    }


    @Override
    public boolean isEnabled(int position) {
        // Only the sessions header is disabled. The recent-people header (type 4) and every other
        // row stay clickable.
        if (getItemViewType(position) == 1) {
            return false;
        }
        return true;
    }
}
