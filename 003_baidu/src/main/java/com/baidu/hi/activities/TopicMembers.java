/*
 * Lets the user pick a member of a topic, from the full member list or from a search panel, and
 * confirm handing the topic over to that member. initParam reads the topic_id extra, loads the
 * Topic through TopicManager, sets up the navigation bar and schedules a delayed load of members
 * from TopicMemberCache into TopicMemberAdapter. Selecting a member leads to
 * setTopicMemberSelectResult, whose confirm dialog calls TopicManager.transferTopic and shows a
 * loading dialog. Result messages arrive through the weakly referenced handler. It first hides the
 * loading dialog, then shows a toast, and closes the screen on success.
 */
package com.baidu.hi.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.TopicMemberAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.data.TopicMemberCache;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.luckymoney.Loading;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.search.SearchPanel.SearchActionListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Title : 讨论组成员界面<br>
 * Description : 包含搜索功能.<br>
 */
public class TopicMembers extends BaseActivity {
    private static final String TAG = "TopicMembers";
    /**
     * 成员数据
     */
    List<TopicMember> topicMemberList;
    /**
     * 成员数据刷新 --- 延时设定
     */
    private DelayedTask lastRefreshTimer;

    /**
     * topic_member_layout_main.xml
     */
    LinearLayout mainPage;

    /**
     * 成员列表视图
     */
    ListView topicMember;
    /**
     * Shown in place of the hidden search_edit field; a tap on it opens the search panel.
     */
    private TextView searchTv;

    /**
     * 成员列表适配器
     */
    TopicMemberAdapter memberAdapter;

    /**
     * Looked up on each search tap and passed, together with mainPage, to the SearchPanel
     * constructor.
     */
    FrameLayout mainFrame;

    /**
     * Created on the first search tap and reused for every later one.
     */
    SearchPanel searchListView;

    /**
     * 讨论组信息
     */
    Topic topic = new Topic();
    /**
     * 导航栏
     */
    private NaviBar naviBar;


    /**
     * Created on the first call to showLoading and reused afterwards; it is set as not cancelable.
     */
    private Dialog loadingDialog;

    /**
     * Returned from initHandler; it holds the activity only weakly, so pending messages do not
     * keep a destroyed screen alive.
     */
    private final Handler mHandler = new TopicMembersHandler(this);

    private static class TopicMembersHandler extends Handler {

        private final WeakReference<TopicMembers> activityRef;

        TopicMembersHandler(TopicMembers activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TopicMembers theActivity = activityRef.get();
            // Messages arriving after the activity has been collected are dropped.
            if (null == theActivity) {
                return;
            }
            theActivity.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_member_layout_main;
    }

    /**
     * 导航栏设置
     */
    private void initNaviBarListener() {
        // The title uses select_transfer_member, and the forward button, labelled cancel, closes
        // the screen without transferring.
        naviBar.setTitle(getString(R.string.select_transfer_member));
        naviBar.setForwardVisibility(View.VISIBLE);
        naviBar.setForwardTitle(getString(R.string.cancel));

        naviBar.setForwardListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Every message first hides the loading dialog. 12417 shows the transfer-success toast and
     * closes the screen, 12418 shows the failure toast, and 12370 shows the operation-timeout
     * toast; other codes only hide the dialog.
     */
    void handleMessage(Message msg) {
        showLoading(false);
        switch (msg.what) {
            case 12417:
                MiscUtils.showToast(getString(R.string.transfer_topic_success));
                finish();
                break;

            case 12418:
                MiscUtils.showToast(getString(R.string.transfer_topic_failed));
                break;

            case 12370:
                MiscUtils.showToast(getString(R.string.group_manager_operation_timeout));
                break;
            default:
                break;
        }
    }

    /**
     * 初始化组件.
     */
    @Override
    protected void initView(final Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        topicMember = (ListView) findViewById(R.id.topicMember_listView);
        // The editable search field is hidden and search_tv is shown instead, so search starts
        // from the tap handler set in initListener.
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setVisibility(View.VISIBLE);
        topicMember.setHeaderDividersEnabled(true);
        topicMember.setEmptyView(findViewById(R.id.no_msg));
        // The adapter starts with no member data; refreshTopicMembers fills it in later.
        memberAdapter = new TopicMemberAdapter(context, null);
        topicMember.setAdapter(memberAdapter);
        topicMember.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling pauses ImageLoader2. On idle, loading resumes and the adapter is
                // notified so the rows are redrawn.
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        break;
                    case OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader2.getInstance().pause();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * 初始化组件.
     */
    @Override
    protected void initParam(final Context context) {
        // topic starts as an empty Topic so that its tid can hold the extra. A non-zero tid
        // replaces it with TopicManager's Topic, which may be null.
        topic.tid = IntentUtil.getLongExtra(this, "topic_id");
        if (topic.tid != 0) {
            LogUtil.d(TAG, "讨论组信息: " + topic.tid);
            topic = TopicManager.getInstance().getTopic(topic.tid);
        }

        // Without a Topic, navigation setup and member loading are skipped. With tid 0, the empty
        // Topic stays and members are loaded for tid 0.
        if(topic == null){
            return;
        }
        initNaviBarListener();
        refreshTopicMembers();
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    /**
     * 组件监听函数.
     */
    @Override
    protected void initListener(final Context context) {
        searchTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSearchTopicMemberClick();
            }
        });
        topicMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The member's id is the Long tag on the row's friend_head view.
                long imid = (Long) view.findViewById(R.id.friend_head).getTag(R.id.tag_imageview_id);

                setTopicMemberSelectResult(imid);
            }
        });
    }

    void onSearchTopicMemberClick() {
        // The layouts are looked up on every tap, and the search box's current top offset is
        // passed to the panel as its vertical translation.
        mainPage = (LinearLayout) findViewById(R.id.topicMember_mainLayout);
        mainFrame = (FrameLayout) findViewById(R.id.topicMember_frame_layout);
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.search_box2);
        float translateY = searchLayout.getTop();
        // The panel is built once, so later taps only reopen it with the hint.
        if (searchListView == null) {
            searchListView =
                    new SearchPanel(TopicMembers.this, mainFrame, mainPage, translateY, new SearchActionListener() {
                        @Override
                        public void onSearchTextChanged(String match) {
                            // Search needs the topic id; if no Topic was loaded, typing does
                            // nothing.
                            if (topic == null) {
                                return;
                            }
                            // Results are delivered to the panel's own global search listener.
                            ContactDataLogic.getInstance().searchTopicMembersAsync(match, topic.tid, true,
                                    searchListView.getGlobalSearchListener(), false);
                        }

                        @Override
                        public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                            View headView = null;
                            if (view == null) {
                                LogUtil.i("NullP", "View isNull");
                            } else {
                                headView = view.findViewById(R.id.friend_head);
                                LogUtil.i("NullP", "View ?:" + headView);
                                final long imid = (Long) headView.getTag(R.id.tag_imageview_id);
                                LogUtil.i("NullP", "USER ?:" + AccountUtil.getInstance().getCurrentUser());
                                // The current user's own entry in the search results is ignored,
                                // so it cannot be picked as the transfer target.
                                if (imid != AccountUtil.getInstance().getCurrentUserId()) {
                                    setTopicMemberSelectResult(imid);
                                }
                            }
                        }

                        @Override
                        public void onItemLongClicked(AdapterView<?> parent, View view, int position, long id) {
                            // NOP
                        }
                        
                        @Override
                        public void showAmEndProcessor() {
                            // NOP
                        }
                        
                        @Override
                        public void hideAmEndProcessor() {
                            // NOP
                        }
                    });
        }
        searchListView.showSearchWithHint(getString(R.string.topic_member_search_hint));
    }

    /**
     * 更新讨论组成员视图
     */
    private void refreshTopicMembers() {
        // 延时定时器
        if (lastRefreshTimer != null) {
            // Cancelling the pending task means rapid calls coalesce: only the last call within
            // the 200 delay actually loads members.
            lastRefreshTimer.cancel();
        }
        lastRefreshTimer = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "TopicMembers::refreshTopicMembers");
                // Members are read from TopicMemberCache for this topic's tid and the current
                // user's id.
                long uid = AccountUtil.getInstance().getCurrentUserId();
                topicMemberList = TopicMemberCache.getInstance().getTopicMembers(topic.tid, uid);
                // The adapter update is posted to the list view so that it runs on the UI thread,
                // whichever thread runs the task.
                topicMember.post(new Runnable() {
                    @Override
                    public void run() {
                        memberAdapter.setMembers(topicMemberList);
                        memberAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 200);
    }

    /**
     * 转让讨论组确认提示
     *
     * @param imid 选中的成员
     */
    void setTopicMemberSelectResult(final long imid) {
        // An id of zero or below closes the screen instead of asking for confirmation.
        if (imid > 0) {
            TopicMember currentTopicMember = TopicMemberCache.getInstance().getTopicMember(
                    topic.tid, imid);
            Friend friend = FriendManager.getInstance().getFriend(imid);
            // A member that is missing from the cache ends the flow silently, with no dialog.
            if (currentTopicMember == null) {
                return;
            }
            String personName = currentTopicMember.display_name;
            // Uses the friend name when the member has no nickname. If both are absent, an
            // empty name is used.
            if (personName == null && friend != null) {
                personName = friend.getName();
            }
            // Line breaks are stripped from the name before it goes into topic_transfer_tip; for
            // example, a display name of "ab\ncd" becomes "abcd".
            personName = personName == null ? "" : personName.replace("\n", "");
            final String memberName = personName;

            String confirmMsg = getString(R.string.topic_transfer_tip, memberName);
            // The confirm dialog has an empty title; leftLogic performs the transfer, and
            // rightLogic only returns true.
            DialogManager.getInstance().showConfirmDialog(
                    "",
                    confirmMsg,
                    getString(R.string.button_confirm),
                    getString(R.string.button_cancel),
                    new DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            // Without a network, the notice is left to checkNetworkWithToast and
                            // no transfer request is sent.
                            boolean hasNetWork = NetworkUtil.checkNetworkWithToast();
                            if (!hasNetWork) {
                                return true;
                            }
                            TopicManager.getInstance().transferTopic(topic.tid, imid);
                            // The loading dialog stays up until handleMessage receives any message
                            // and hides it.
                            showLoading(R.string.loading);
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            return true;
                        }
                    });
        } else {
            finish();
        }
    }


    /**
     * Creates the dialog on the first call, with the loading layout, no cancel and a transparent
     * window background. Show and dismiss are guarded by isShowing, so repeating a call with the
     * same flag does nothing more.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.view_loading_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }


    }

    /**
     * Shows the dialog, then starts the Loading view's rotation. It sets the description only when
     * messageId is positive; with 0, the text is left unchanged.
     */
    void showLoading(int messageId) {
        showLoading(true);
        if (loadingDialog != null) {
            Loading loading = (Loading) loadingDialog.findViewById(R.id.loading);
            if (loading != null) {
                loading.startRotation();
                if (messageId > 0) {
                    loading.setDesc(messageId);
                }
            }
        }
    }

}
