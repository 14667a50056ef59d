/*
 * Screen that lists the messages one group member sent in a chat, fetched page by page. initParam
 * reads the member, chat id and chat type from the intent and starts a DataLoader lookup of the
 * contact. loadFinish then sets the titles and sends the first request with the
 * endBaseMsgId/endMsgId2 cursor. Replies are handled in RoamMsgHandler, which moves the cursor,
 * hides the loading overlay and calls updateData or the empty or error view. Load-more, retry taps
 * and item taps all reuse that cursor, and tapping a row opens the message in its chat through
 * MessageManager.
 */
package com.baidu.hi.msgsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.ChatSearchActivity;
import com.baidu.hi.activities.FriendDataNotStranger;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.SpecialFriendData;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.utils.ActivityUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PullRefreshListViewFooter;
import com.baidu.hi.widget.RoamMsgRearchListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 群聊发言人消息漫游.
 * 逻辑类似全文搜索，定位消息复用 消息管理类
 *
 */
public class MembersRoamMsgActivity extends BaseActivity implements DataLoadCallback {

    private static final String TAG = "MembersRoamMsgActivity";
    /**
     * Passed to locateMessage so that onActivityResult can recognize the return from the located
     * message.
     */
    private static final int CHAT_SEARCH_REQUEST_CODE = 0x201;
    /**
     * Task id for the contact lookup; loadData and loadFinish both switch on it.
     */
    private static final int UI_TASK_SEARCH_FRIEND = 65537;
    int chatType; // 会话类型
    long chatId; // 会话 id
    /**
     * Parsed from the "chatUserImid" extra. Every request filters by it, and it is the key for the
     * contact lookup.
     */
    private long imid; //群聊发言人id

    /**
     * Stays null until loadData finds the contact. Titles, hints, the adapter and the search
     * button all read its name.
     */
    Contact friends; //保存群发言人数据
    /**
     * 漫游消息结果适配器
     */
    RoamMsgAdapter roamMsgAdapter;
    /**
     * Paging cursor. It starts at these fixed values for the first page, and each partial response
     * replaces it with the next ids. Every request, including retries, sends the current pair.
     */
    long endBaseMsgId = 4503599626321920000L;
    long endMsgId2 = 0xFFFFFFFFL;
    /**
     * Copied from each response. When it is false, a scroll that stops on the last row shows the
     * "latest" toast, and the list's pull gesture is turned off.
     */
    boolean hasMore;

    /**
     * 顶部导航条
     */
    private NaviBar naviBar;
    /**
     * 搜索部分
     */
    private RelativeLayout searchLayout;
    private TextView searchTv;
    /**
     * 搜索无结果
     */
    private LinearLayout noMsgLayout;
    private TextView noMsgTextView;

    GifView gifView;
    /**
     * 漫游消息结果
     */
    RoamMsgRearchListView roamMsgListView;
    private View roamMsgSearchLoadingView;
    private ViewStub roamMsgSearchStub;

    /**
     * Created in the constructor so initHandler can return it. It holds this activity only weakly.
     */
    private final RoamMsgHandler myHandler;

    public MembersRoamMsgActivity() {
        myHandler = new RoamMsgHandler(this);
    }

    /**
     * updateData passes hasMore here, so the pull gesture is turned off once the server reports no
     * more pages.
     */
    private void listViewRefreshAble(boolean refreshable) {
        roamMsgListView.setPullDownRefreshEnable(refreshable);
        roamMsgListView.setPullDownRefreshEnableImmediate(refreshable);
    }

    /**
     * Ends the footer's load-more state after each page arrives.
     */
    private void resetListViewFooter() {
        roamMsgListView.finishLoadMore();
        roamMsgListView.resetLoadingMore();
    }

    private void showMsgSearchResult() {
        searchLayout.setVisibility(View.VISIBLE);
        roamMsgListView.setVisibility(View.VISIBLE);
        noMsgLayout.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
    }

    /**
     * errorCode goes straight to GifView.showError. This class passes 1 when offline and 6 when
     * the handler reports a failed search.
     */
    void showErrorMsgSearchResult(int errorCode) {
        searchLayout.setVisibility(View.GONE);
        roamMsgListView.setVisibility(View.GONE);
        noMsgLayout.setVisibility(View.GONE);
        gifView.setVisibility(View.VISIBLE);
        gifView.showError(errorCode);
    }

    void showNoMsgSearchResult() {
        searchLayout.setVisibility(View.GONE);
        roamMsgListView.setVisibility(View.GONE);
        noMsgLayout.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        // The resource is a format string filled with the member's name and shown as HTML.
        final String noDataHint = String.format(getString(R.string.group_msg_members_roam_msg_nodata), friends.getName());
        noMsgTextView.setText(Html.fromHtml(noDataHint));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gotodetail;
    }

    @Override
    protected Handler initHandler() {
        return myHandler;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener(Context context) {
        roamMsgListView.setPullRefreshListViewListener(new PullRefreshListViewFooter.PullRefreshListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onStateChanged(int oldState) {

            }

            // Runs only after the first page has created the adapter. It asks for the next page
            // using the cursor stored by the last partial response.
            @Override
            public void onLoadMore() {
                if (roamMsgAdapter.getDataSet() != null) {
                    LogUtil.d(TAG, "on more: " + endBaseMsgId + ":" + endMsgId2);
                    startSearchRoamMsg(endBaseMsgId, endMsgId2);
                }
            }

        });

        roamMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 最后可见的item位置
            private int lastVisibleItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved during the scroll so onScrollStateChanged can check it when scrolling
                // stops.
                lastVisibleItem = roamMsgListView.getLastVisiblePosition();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int visibleItemCount = roamMsgListView.getChildCount();
                int totalItemCount = roamMsgListView.getCount();
                LogUtil.d(TAG, "onScrollStateChanged:" + scrollState +", lastVisibleItem="+lastVisibleItem+", visibleItemCount="+visibleItemCount+", totalItemCount="+totalItemCount);
                // For example, with 20 rows the check passes when scrolling stops with row 19 as
                // the last visible one; the toast appears only when hasMore is false.
                if (scrollState == SCROLL_STATE_IDLE && visibleItemCount > 0 && lastVisibleItem == totalItemCount - 1) {
                    if (!hasMore) {
                        //没有更多数据，滑动到底部显示底部提示
                        ToastUtil.showToast(R.string.pull_latest);
                    }
                }
            }
        });

        gifView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When a tap on the error view is released, the loading overlay shows and the
                // request is sent again with the current cursor. When offline, the call is delayed
                // one second and then hides the overlay and shows the error again. Returning true
                // consumes every touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showSearchLoading();
                        if (!NetworkUtil2.isConnected()) {
                            gifView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startSearchRoamMsg(endBaseMsgId, endMsgId2);
                                }
                            }, 1000);
                        } else {
                            startSearchRoamMsg(endBaseMsgId, endMsgId2);
                        }
                        break;
                }
                return true;
            }

        });

        roamMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finishes the first open Chat activity in the shared list before the located
                // message is opened.
                for (BaseBridgeActivity activity : activities) {
                    if (activity instanceof Chat) {
                        activity.cleanFinish();
                        break;
                    }
                }
                // The row's tag is the ViewHolder that holds the message ids; rows without one are
                // ignored.
                final RoamMsgAdapter.ViewHolder viewHolder = (RoamMsgAdapter.ViewHolder) view.getTag();
                if (viewHolder != null) {
                    LogUtil.i(TAG, "onItemClick::viewHolder->" + viewHolder);
                    // Opened for a result with CHAT_SEARCH_REQUEST_CODE, so a RESULT_OK return
                    // closes this search stack in onActivityResult.
                    MessageManager.getInstance().locateMessage(MembersRoamMsgActivity.this,
                            MembersRoamMsgActivity.CHAT_SEARCH_REQUEST_CODE,
                            chatId, chatType,
                            viewHolder.msgId2, viewHolder.baseMsgId,
                            getString(R.string.group_msg_members_roam_msg_location, friends.getName(), ""));
                    overridePendingTransition(com.baidu.hi.push.R.anim.chat_search_fade_in, com.baidu.hi.push.R.anim.chat_search_up_out);
                }
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Does nothing until the contact lookup has filled friends. It passes the same
                // string extras that initParam parses.
                if (friends == null) {
                    return;
                }
                final Map<String, String> intentArgMap = new HashMap<String, String>();
                intentArgMap.put("name", friends.getName());
                intentArgMap.put("chatUserImid", String.valueOf(friends.imId));
                intentArgMap.put("chat_intent_chatId", String.valueOf(chatId));
                intentArgMap.put("chat_intent_type", String.valueOf(chatType));
                ActivityUtil.startActivity(MembersRoamMsgActivity.this, ChatSearchActivity.class, intentArgMap);
            }

        });

    }

    @Override
    protected void initParam(Context context) {
        try {
            // All three extras arrive as strings. A missing or malformed one throws
            // NumberFormatException, which is logged, and then the lookup never starts and no
            // request is ever sent.
            imid = Long.parseLong(getIntent().getStringExtra("chatUserImid"));
            chatId = Long.parseLong(getIntent().getStringExtra("chat_intent_chatId"));
            chatType = Integer.parseInt(getIntent().getStringExtra("chat_intent_type"));
            // The result comes back through loadData, which does the lookup, and loadFinish, which
            // updates the views, both keyed by this task id.
            DataLoader.getInstance().load(this, UI_TASK_SEARCH_FRIEND, this);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "", e);
        }
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.title_navi);
        searchLayout = (RelativeLayout) findViewById(R.id.global_search_edit_layout);
        // The edit field is hidden, and the hint text acts as a button that opens
        // ChatSearchActivity.
        findViewById(R.id.global_search_edittext).setVisibility(View.GONE);
        searchTv = (TextView) findViewById(R.id.global_search_hint);
        searchTv.setVisibility(View.VISIBLE);

        noMsgLayout = (LinearLayout) findViewById(R.id.nomsg_layout);
        noMsgTextView = (TextView) findViewById(R.id.nomsg_hint);
        gifView = (GifView) findViewById(R.id.gif_view);
        roamMsgListView = (RoamMsgRearchListView) findViewById(R.id.search_list);
        // noMsgLayout also serves as the list's empty view.
        roamMsgListView.setEmptyView(noMsgLayout);
    }

    @Override
    public void loadData(int taskId) {
        switch (taskId) {
            case UI_TASK_SEARCH_FRIEND:
                // Can yield null for an unknown imid; loadFinish then sets no title and sends no
                // request.
                friends = ContactManager.getInstance().getContact(imid);
                break;

            default:
                break;
        }
    }

    @Override
    public void loadFinish(int taskId) {
        switch (taskId) {
            case UI_TASK_SEARCH_FRIEND:
                if (friends != null) {
                    naviBar.setTitle(getString(R.string.group_msg_members_roam_msg_title, friends.getName()));
                    searchTv.setText(getString(R.string.group_msg_members_roam_msg_hint, friends.getName()));
                    // First page: the loading overlay stays until the handler hides it on any
                    // reply.
                    showSearchLoading();
                    startSearchRoamMsg(endBaseMsgId, endMsgId2);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful return from the located message, it finishes the profile, group and
        // search screens still in the activity list, then removes and finishes this screen with a
        // left-to-right exit animation.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHAT_SEARCH_REQUEST_CODE:
                    for (BaseBridgeActivity activity : activities) {
                        if (activity instanceof TopicData ||
                                activity instanceof GroupInfo ||
                                activity instanceof FriendDataNotStranger ||
                                activity instanceof SpecialFriendData ||
                                activity instanceof ChatSearchActivity || activity instanceof MsgSearchMembersActivity) {
                            activity.cleanFinish();
                        }
                    }
                    removeActivity(MembersRoamMsgActivity.this);
                    orignalFinish();
                    overridePendingTransition(com.baidu.hi.push.R.anim.act_finish_in_from_left, com.baidu.hi.push.R.anim.act_finish_out_to_right);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the reference, so a second call does nothing.
     */
    void hideSearchLoading() {
        LogUtil.d(TAG, "hideSearchLoading");
        if (roamMsgSearchLoadingView != null) {
            roamMsgSearchLoadingView.setVisibility(View.GONE);
            roamMsgSearchLoadingView = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    void showSearchLoading() {
        // The stub is inflated only on the first call. If it has already been replaced, the view
        // is looked up by the inflated id R.id.loading.
        if (roamMsgSearchStub == null) {
            roamMsgSearchStub = (ViewStub) findViewById(R.id.loading_layout);
            if (roamMsgSearchStub != null) {
                roamMsgSearchLoadingView = roamMsgSearchStub.inflate();
            }
            if (roamMsgSearchLoadingView == null) {
                roamMsgSearchLoadingView = findViewById(R.id.loading);
            }
            if (roamMsgSearchLoadingView != null) {
                LogUtil.d(TAG, "showSearchLoading");
                roamMsgSearchLoadingView.setVisibility(View.VISIBLE);
            }
            // Consumes every touch, so the list and the error view underneath get no input while
            // the overlay shows.
            roamMsgSearchLoadingView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                    }
                    return true;
                }

            });
        }
    }

    /**
     * When offline, nothing is sent: the overlay is hidden and error code 1 is shown. Otherwise
     * the method returns at once, and the reply is handled later in RoamMsgHandler.
     */
    void startSearchRoamMsg(long baseMsgId, long msgId2) {
        if (!NetworkUtil2.isConnected()) {
            hideSearchLoading();
            showErrorMsgSearchResult(1);
            return;
        }
        LogUtil.d(TAG, "start search: msgid->" + msgId2 + " : " + "basemsgid->" + endBaseMsgId);
        MsgSearchLogic.getInstance().requestRoamMsg(chatId, chatType, imid, baseMsgId, msgId2);
    }

    /**
     * The first page creates the adapter. Later pages go to setDataSet, and the scroll position is
     * restored: the first visible row, say row 12, is reselected and shifted up by the px_89
     * dimension.
     */
    void updateData(List<MemberRoamEntity> roamMsgList, boolean hasMore) {
        // 显示列表控件
        showMsgSearchResult();
        this.hasMore = hasMore;
        int pos = 0;
        boolean needsPosition = false;
        if (roamMsgAdapter == null) {
            needsPosition = true;
            roamMsgAdapter = new RoamMsgAdapter(this, friends, roamMsgList);
            roamMsgListView.setAdapter(roamMsgAdapter);
        } else {
            pos = roamMsgListView.getFirstVisiblePosition();
            roamMsgAdapter.setDataSet(roamMsgList);
        }
        resetListViewFooter();
        listViewRefreshAble(hasMore);
        if (!needsPosition) {
            final int offset = getApplication().getResources().getDimensionPixelSize(com.baidu.hi.push.R.dimen.px_89);
            final int position = pos;
            // A zero-delay post runs the reselection after the list has processed the new data
            // set.
            roamMsgListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    roamMsgListView.setSelectionFromTop(position, -offset);
                }
            }, 0);
        }
    }

    private static class RoamMsgHandler extends Handler {

        /**
         * Holding the activity weakly means a queued message does not keep a finished activity
         * alive; handleMessage returns early once it has been collected.
         */
        private final WeakReference<MembersRoamMsgActivity> activityRef;

        RoamMsgHandler(MembersRoamMsgActivity activity) {
            activityRef = new WeakReference<MembersRoamMsgActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            switch (msg.what) {
                // The list may be null if the bundle lacks the key; it is passed through
                // unchanged.
                case 66048: // 搜索成功，无更多结果
                    activityRef.get().hideSearchLoading();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        ArrayList<MemberRoamEntity> result = bundle.getParcelableArrayList("search_member_roam_msg_list");
                        activityRef.get().updateData(result, false);
                    }
                    break;
                case 66064: // 部分结果，还有更多
                    activityRef.get().hideSearchLoading();
                    if (msg.getData() != null) {
                        Bundle data = msg.getData();
                        // The cursor is stored before updateData, so the next load-more or retry
                        // asks for the following page.
                        activityRef.get().endBaseMsgId = data.getLong("roam_msg_next_basemsgid");
                        activityRef.get().endMsgId2 = data.getLong("roam_msg_next_msgid2");
                        ArrayList<MemberRoamEntity> result = data.getParcelableArrayList("search_member_roam_msg_list");
                        activityRef.get().updateData(result, true);
                    }
                    break;
                case 66816: // 搜索失败
                    activityRef.get().hideSearchLoading();
                    // Code 6 goes to GifView.showError, and the view stays tappable for a retry.
                    activityRef.get().showErrorMsgSearchResult(6);
                    break;
                case 66049: // 无结果
                    activityRef.get().hideSearchLoading();
                    activityRef.get().showNoMsgSearchResult();
                    break;

            }
        }
    }
}
