/*
 * Shows two switchable lists, groups and topics, for the user id passed in the intent, and lets
 * each entry's follow setting be turned on or off. Each list fragment sends a QueryBothListCommand
 * once its activity is created. The handler's message 10499 delivers the id list, with arg1
 * choosing the fragment. The fragment resolves the ids to Group or Topic objects on a TaskExecutor
 * thread, sorts enabled entries first and posts the result to its adapter on the main thread. A
 * tap opens a FollowToggle dialog that edits FollowManager's unfollow lists; messages 10497 and
 * 10498 then reload the group or topic list.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.GroupSettingAdapter;
import com.baidu.hi.bean.command.QueryBothListCommand;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.BaseListFragment;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowSettingActivity extends BaseActivity {

    /**
     * Static so the fragments' background tasks, which hold no activity reference, can post
     * adapter updates back to the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids whose follow setting was just sent from a dialog. An id is added when the change is sent
     * and removed when a reload message carrying the same Long arrives, so the success toast shows
     * once per change. It is shared by every instance of this activity.
     */
    static final Set<Long> settingCaches = new HashSet<>();
    /**
     * Static so the nested static fragments can read it when they send their query; it is 0 when
     * the intent has no KEY_USER_ID.
     */
    static long currentUserId;
    public static final String KEY_USER_ID = "KEY_USER_ID";
    /**
     * Reaches the activity only through a weak reference, so queued messages do not keep a
     * finished activity alive.
     */
    private final Handler handler = new ActivityHandler(this);
    NaviBar naviBar;
    GroupFragment groupFragment;
    TopicFragment topicFragment;
    private Fragment currentFragment;

    @Override
    protected void onDestroy() {
        // Drops queued messages so none reach handleMessage after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Switches the visible fragment without removing the old one, so a hidden fragment keeps its
     * list and adapter. The first call only adds. Later calls hide the current fragment and either
     * add the target (first time) or show it again. Choosing the fragment already shown commits
     * nothing, though currentFragment is still reassigned.
     */
    void setFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            if (!fragment.equals(currentFragment)) {
                if (!fragment.isAdded()) // 先判断是否被add过
                {
                    ft.hide(currentFragment).add(R.id.container, fragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    ft.hide(currentFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
                }
            }
        } else {
            ft.add(R.id.container, fragment).commit();
        }
        currentFragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_group;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        naviBar.setCenterBtnsCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.title_radio_left_btn_id) {
                    naviBar.setCenterMenuChecked(true);
                    setFragment(groupFragment);
                } else {
                    setFragment(topicFragment);
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        // naviBar is assigned in initView, so initView must have run before this.
        currentUserId = getIntent().getLongExtra(KEY_USER_ID, 0);
        naviBar.setCenterMenuVisibility(View.VISIBLE);
        naviBar.setCenterLeftBtnText(HiApplication.context.getString(R.string.title_activity_group));
        naviBar.setCenterRightBtnText(HiApplication.context.getString(R.string.title_activity_topic));
        naviBar.setBackVisibility(View.VISIBLE);
        // Both fragments are created here, but only the group one is attached now; the topic one
        // is added the first time the right button is chosen.
        groupFragment = new GroupFragment();
        topicFragment = new TopicFragment();
        setFragment(groupFragment);
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<FollowSettingActivity> activityRef;

        ActivityHandler(FollowSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the activity has been collected are dropped.
            FollowSettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * For 10497 and 10498, msg.obj is checked against settingCaches only when it is a Long. A
     * matching id is removed and shows the success toast; any other id reloads silently.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 10497:
                // Checked because the topic fragment is not added until the user first selects it,
                // and the same can happen to either fragment.
                if (groupFragment.isAdded()) {
                    groupFragment.reload();
                }
                if (msg.obj instanceof Long && settingCaches.remove(msg.obj)) {
                    MiscUtils.showToast(R.string.follow_setting_toast_success);
                }
                break;
            case 10498:
                if (topicFragment.isAdded()) {
                    topicFragment.reload();
                }
                if (msg.obj instanceof Long && settingCaches.remove(msg.obj)) {
                    MiscUtils.showToast(R.string.follow_setting_toast_success);
                }
                break;
            case 10499:
                // arg1 is the query type the fragment sent: 1 for groups, 2 for topics; other
                // values are ignored.
                int queryType = msg.arg1;
                @SuppressWarnings("unchecked")
                List<Long> userIds = (List<Long>) msg.obj;
                if (queryType == 1) {
                    groupFragment.setUserIds(userIds);
                } else if (queryType == 2) {
                    topicFragment.setUserIds(userIds);
                }
                break;
            default:
                break;
        }
    }

    public static class GroupFragment extends FollowListFragment {
        GroupSettingAdapter adapter;

        @Override
        protected int getQueryType() {
            return 1;
        }

        @Override
        void setUserIds(List<Long> userIds) {
            // The list is stored first so reload can rebuild from it later. If the view, and so
            // the adapter, does not exist yet, or the list is null, nothing else happens.
            super.setUserIds(userIds);
            if (adapter == null || userIds == null) {
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Ids with no Group in GroupManager are skipped, so the shown list can be
                    // shorter than userIds. Only setDataSet runs on the main thread.
                    final List<Group> groups = new ArrayList<>();
                    for (Long userId : userIds) {
                        Group group = GroupManager.getInstance().getGroup(userId);
                        if (group != null) {
                            groups.add(group);
                        }
                    }
                    // Sorting reads each group's current follow state, so after a toggle a reload
                    // moves the entry into the other section.
                    adapter.sort(groups);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setDataSet(groups);
                        }
                    });
                }
            });
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setEmptyText(getContext().getText(R.string.follow_both_group_empty));
            adapter = new GroupAdapter(getContext());
            setListAdapter(adapter);

            NetworkUtil.checkNetworkWithToast();
        }

        /**
         * Passes the clicked group's gid to a FollowToggle with chat type 2; a null item does
         * nothing.
         */
        public void onListItemClick(ListView l, View v, int position, long id) {
            Group group = (Group) adapter.getItem(position);
            if (group != null) {
                new FollowToggle(2, group.gid).showToggleDialog(getContext());
            }
        }
    }

    /**
     * Splits groups into a follow-enabled section and a disabled one, relying on sort having put
     * enabled entries first.
     */
    private static class GroupAdapter extends GroupSettingAdapter {
        GroupAdapter(Context context) {
            super(context);
        }

        /**
         * Example: enabled A, enabled B, disabled C gives section starts at positions 0 and 2.
         */
        protected boolean isSectionStart(int pos, Group user) {
            if (pos == 0) {
                return true;
            }
            Group preUser = (Group) getItem(pos - 1);
            boolean enable1 = FollowManager.getInstance().isGroupFollowEnabled(user.gid);
            boolean enable2 = FollowManager.getInstance().isGroupFollowEnabled(preUser.gid);
            return enable1 != enable2;
        }

        protected String getSectionTitle(int pos, Group user) {
            boolean enable = FollowManager.getInstance().isGroupFollowEnabled(user.gid);
            return enable ? getContext().getString(R.string.follow_setting_enable_title) :
                    getContext().getString(R.string.follow_setting_disable_title);
        }

        /**
         * The subtitle is the enable or disable title for the item's own state, and the divider
         * flag is the section-start test.
         */
        @Override
        protected String getSubtitle(int pos, Object user) {
            return getSectionTitle(pos, (Group) user);
        }

        @Override
        protected boolean showDivider(int pos, Object user) {
            return isSectionStart(pos, (Group) user);
        }

        @Override
        public void sort(List list) {
            // Enabled entries come before disabled ones, and equal states compare as 0.
            // Collections.sort is stable, so [off X, on Y, off Z, on W] becomes [on Y, on W, off
            // X, off Z].
            Collections.sort(list, new Comparator() {
                public int compareByEnable(Group o1, Group o2) {
                    boolean enable1 = FollowManager.getInstance().isGroupFollowEnabled(o1.gid);
                    boolean enable2 = FollowManager.getInstance().isGroupFollowEnabled(o2.gid);
                    if (enable1 && !enable2) {
                        return -1;
                    } else if (enable2 && !enable1) {
                        return 1;
                    }
                    return 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByEnable((Group) o1, (Group) o2);
                }
            });
        }
    }

    /**
     * Mirrors GroupFragment but uses query type 2, TopicManager lookups and chat type 6. It skips
     * the network check on view creation.
     */
    public static class TopicFragment extends FollowListFragment {
        GroupSettingAdapter adapter;

        @Override
        protected int getQueryType() {
            return 2;
        }

        @Override
        void setUserIds(List<Long> userIds) {
            super.setUserIds(userIds);
            if (adapter == null || userIds == null) {
                return;
            }
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final List<Topic> topics = new ArrayList<>();
                    for (Long userId : userIds) {
                        Topic topic = TopicManager.getInstance().getTopic(userId);
                        if (topic != null) {
                            topics.add(topic);
                        }
                    }
                    adapter.sort(topics);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setDataSet(topics);
                        }
                    });
                }
            });
        }

        @Override
        public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setEmptyText(getContext().getText(R.string.follow_both_topic_empty));
            adapter = new TopicAdapter(getContext());
            setListAdapter(adapter);
        }

        public void onListItemClick(ListView l, View v, int position, long id) {
            Topic topic = (Topic) adapter.getItem(position);
            if (topic != null) {
                new FollowToggle(6, topic.tid).showToggleDialog(getContext());
            }
        }
    }

    /**
     * Same sectioning and ordering as GroupAdapter, keyed on each topic's tid and its topic follow
     * state.
     */
    private static class TopicAdapter extends GroupSettingAdapter {
        TopicAdapter(Context context) {
            super(context);
        }

        protected boolean isSectionStart(int pos, Topic user) {
            if (pos == 0) {
                return true;
            }
            Topic preUser = (Topic) getItem(pos - 1);
            boolean enable1 = FollowManager.getInstance().isTopicFollowEnabled(user.tid);
            boolean enable2 = FollowManager.getInstance().isTopicFollowEnabled(preUser.tid);
            return enable1 != enable2;
        }

        protected String getSectionTitle(int pos, Topic user) {
            boolean enable = FollowManager.getInstance().isTopicFollowEnabled(user.tid);
            return enable ? getContext().getString(R.string.follow_setting_enable_title) :
                    getContext().getString(R.string.follow_setting_disable_title);
        }

        @Override
        protected String getSubtitle(int pos, Object user) {
            return getSectionTitle(pos, (Topic) user);
        }

        @Override
        protected boolean showDivider(int pos, Object user) {
            return isSectionStart(pos, (Topic) user);
        }

        @Override
        public void sort(List list) {
            Collections.sort(list, new Comparator() {
                public int compareByEnable(Topic o1, Topic o2) {
                    boolean enable1 = FollowManager.getInstance().isTopicFollowEnabled(o1.tid);
                    boolean enable2 = FollowManager.getInstance().isTopicFollowEnabled(o2.tid);
                    if (enable1 && !enable2) {
                        return -1;
                    } else if (enable2 && !enable1) {
                        return 1;
                    }
                    return 0;
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByEnable((Topic) o1, (Topic) o2);
                }
            });
        }
    }

    private abstract static class FollowListFragment extends BaseListFragment {
        List<Long> userIds;

        protected abstract int getQueryType();

        /**
         * Rebuilds from the last stored list with current follow states; with no list stored yet,
         * subclasses stop at their null check.
         */
        void reload() {
            setUserIds(userIds);
        }

        void setUserIds(List<Long> userIds) {
            this.userIds = userIds;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Reads the static currentUserId, so initParam must have set it first.
            NetManager.getInstance().sendCommand(new QueryBothListCommand(currentUserId, getQueryType()));
        }
    }

    /**
     * Toggles follow for one group (chat type 2) or topic (chat type 6); any other chat type reads
     * as disabled and changes no list.
     */
    private static class FollowToggle {
        final int chatType;
        final long gid;
        /**
         * The state captured when the dialog opens decides both the wording of its single option
         * and the change check on click.
         */
        boolean enabled;

        FollowToggle(int chatType, long gid) {
            this.chatType = chatType;
            this.gid = gid;
        }

        void showToggleDialog(Context context) {
            enabled = isEnable();
            String items[] = new String[]{
                    enabled ? context.getString(R.string.follow_setting_disable) :
                            context.getString(R.string.follow_setting_enable)
            };
            DialogManager.getInstance().showListDialog(context, context.getString(R.string.follow_setting_dialog_title),
                    items, false, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (!NetworkUtil.checkNetworkWithToast()) {
                                return;
                            }
                            // If the state already differs from the captured one, it only shows
                            // the toast and sends nothing. Otherwise an enabled entry is added to
                            // the matching unfollow list and a disabled one is removed from it.
                            if (enabled != isEnable()) {
                                MiscUtils.showToast(R.string.follow_setting_toast_success);
                            } else {
                                switch (chatType) {
                                    case 2:
                                        if (enabled) {
                                            FollowManager.getInstance().addToList(Command.ListType.UN_FOLLOW_GROUP, gid);
                                        } else {
                                            FollowManager.getInstance().removeFromList(Command.ListType.UN_FOLLOW_GROUP, gid);
                                        }
                                        break;
                                    case 6:
                                        if (enabled) {
                                            FollowManager.getInstance().addToList(Command.ListType.UN_FOLLOW_TOPIC, gid);
                                        } else {
                                            FollowManager.getInstance().removeFromList(Command.ListType.UN_FOLLOW_TOPIC, gid);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Recorded so the later reload message carrying this id shows the
                                // success toast.
                                settingCaches.add(gid);
                            }
                        }
                    });
        }

        boolean isEnable() {
            switch (chatType) {
                case 2:
                    return FollowManager.getInstance().isGroupFollowEnabled(gid);
                case 6:
                    return FollowManager.getInstance().isTopicFollowEnabled(gid);
                default:
                    break;
            }
            return false;
        }
    }
}
