/*
 * Shows the roaming-message search hits for one chat and loads more of them on demand. Intent
 * extras supply the chat id, query, type, title and count. A non-empty query starts the first
 * search, and each later page is requested by the list's load-more listener. Every search goes
 * through searchRoamMsg, which cancels any pending DelayedTask and schedules
 * RoamMsgSearch.loadMoreDouble with the shared callback. The callback posts its UI work to
 * handler, which builds or extends the adapter, decides whether paging stays on, and swaps the
 * list for an error animation when nothing has been loaded yet.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.RoamMsgSearchAdapter;
import com.baidu.hi.adapter.RoamMsgSearchAdapter.RoamMsgViewHolder;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.SearchHistoryManager;
import com.baidu.hi.logic.RoamMsgSearch;
import com.baidu.hi.logic.RoamMsgSearch.SearchCallback;
import com.baidu.hi.utils.DelayedTask;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PullRefreshListViewFooter.PullRefreshListener;
import com.baidu.hi.widget.RoamMsgRearchListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 多条相关的漫游消息展示
 *
 */
public class MultiRelatedRoamMsgs extends BaseActivity {
    private static final String TAG = "MultiRelatedRoamMsgs";

    /**
     * Loading overlay, taken from the stub on the first show. It is set back to null on dismiss,
     * so the next show looks it up again by id.
     */
    private View mCloudMsgSearchLoadingView;
    /**
     * Kept once found, because a ViewStub can be inflated only once; later shows fall back to
     * findViewById on the inflated layout.
     */
    private ViewStub mCloudMsgSearchStub;

    private NaviBar naviBar;
    TextView relatedMsg;
    RoamMsgRearchListView listView;
    GifView gifview;
    String query;
    /**
     * Parsed from the string extra "type" and passed unchanged to every loadMoreDouble call.
     */
    int type;
    RoamMsgSearchAdapter adapter;
    /**
     * Chat id from the "chatid" extra, the target of every search.
     */
    String id;
    private String name;
    private String count;
    /**
     * Most recently scheduled search, kept so cancelSearch can cancel it before a new search and
     * in onDestroy.
     */
    private DelayedTask searchTaskDelegation;

    /**
     * Results may arrive off the main thread, so each callback method only logs and then posts its
     * view changes to handler.
     */
    final SearchCallback callback = new SearchCallback() {
        @Override
        public void onResult(final String keywords,
                final SparseArray<HashMap<String, String>> matchResult) {
            LogUtil.i(TAG, "returnRearchResults::keywords->" + keywords);
            LogUtil.i(TAG, "returnRearchResults::matchResult->" + matchResult);
            // Shows the list and the count label at once; filling the list waits 400 ms in the
            // next post.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gifview.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    relatedMsg.setVisibility(View.VISIBLE);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissMsgSearchLoading();
                    int firstVisiblePosition;
                    boolean isRefresh = false;
                    // On the first page a new adapter is attached and the position starts at 0. On
                    // later pages the results are appended, and the first visible row is saved
                    // beforehand so the view can be put back after the data changes.
                    if (adapter == null) {
                        adapter = new RoamMsgSearchAdapter(MultiRelatedRoamMsgs.this,
                                matchResult, listView);
                        listView.setAdapter(adapter);
                        isRefresh = true;
                        firstVisiblePosition = 0;
                    } else {
                        firstVisiblePosition = listView.getFirstVisiblePosition();
                        adapter.appendItems(matchResult);
                    }
                    resetListViewFooter();
                    // Paging stays on only while loaded rows are fewer than the total that
                    // RoamMsgSearch reports. For example, 20 loaded of 35 keeps it on, and 35 of
                    // 35 turns it off.
                    if (adapter.getSize() < RoamMsgSearch.getInstance().getDoubleTotal()) {
                        listViewRefreshAble(true);
                    } else {
                        listViewRefreshAble(false);
                    }
                    if (!isRefresh) {
                        // When appending, the list returns to the saved row, moved up by the px_89
                        // dimension. A zero-delay post runs this after the current layout pass.
                        final int px = getApplication().getResources()
                                .getDimensionPixelSize(R.dimen.px_89);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(firstVisiblePosition, -px);
                            }
                        }, 0);
                    }
                }
            }, 400);
        }

        @Override
        public void onEmpty(final String keywords) {
            LogUtil.i(TAG, "noResult::");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gifview.setVisibility(View.GONE);
                    dismissMsgSearchLoading();
                    resetListViewFooter();
                    listViewRefreshAble(false);
                }
            });
        }

        @Override
        public void onQueryMissing(final String keywords) {
            LogUtil.i(TAG, "noMore::");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gifview.setVisibility(View.GONE);
                    dismissMsgSearchLoading();
                    resetListViewFooter();
                    listViewRefreshAble(false);
                }
            });
        }

        @Override
        public void onNetworkError() {
            LogUtil.i(TAG, "networkError::");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissMsgSearchLoading();
                    resetListViewFooter();
                    // With nothing shown yet, the list is replaced by the error animation, and
                    // touching it retries. Once rows exist, only a toast appears, so the loaded
                    // results stay visible.
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        gifview.setGifType(1);
                        gifview.setVisibility(View.VISIBLE);
                    } else {
                        MiscUtils.showSimpleToastRes(R.string.network_not_available);
                    }
                }
            });
        }

        @Override
        public void onSearchError() {
            LogUtil.i(TAG, "searchError::");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissMsgSearchLoading();
                    resetListViewFooter();
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        gifview.setGifType(6);
                        gifview.setVisibility(View.VISIBLE);
                    } else {
                        MiscUtils.showSimpleToastRes(R.string.roam_msg_search_server_error);
                    }
                }
            });
        }
    };

    /**
     * Shared by the search callback, the base activity through initHandler, and the cleanup in
     * onDestroy.
     */
    final Handler handler = new WeakMessageHandler(this);

    /**
     * Holds the activity weakly and drops messages once it has been collected, so queued messages
     * do not keep the activity alive.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<MultiRelatedRoamMsgs> activityRef;

        WeakMessageHandler(MultiRelatedRoamMsgs activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MultiRelatedRoamMsgs activity = activityRef.get();
            if (activity == null) return;
            activity.handleMessage(msg);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener(Context context) {
        listView.setPullRefreshListViewListener(pullRefreshListViewListener);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a RoamMsgViewHolder tag are ignored.
                RoamMsgViewHolder viewHolder = (RoamMsgViewHolder)view.getTag();
                if (viewHolder != null) {
                    // The holder's chat type is mapped by RoamMsgSearch before the chat opens at
                    // that message, and the row's data is then marked read in search history.
                    int chatType = RoamMsgSearch.getInstance().switchType(viewHolder.chatType);
                    LogUtil.i(TAG, "onItemClick::viewHolder->" + viewHolder);
                    MessageManager.getInstance().openChatAtMessage(MultiRelatedRoamMsgs.this,
                            viewHolder.imid, chatType, viewHolder.msgId2,
                            viewHolder.baseMsgId);
                    SearchHistoryManager.getInstance().markRead(viewHolder.dataMap);
                }
            }
        });
        gifview.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Releasing or cancelling a touch on the error animation shows the overlay and
                // retries the search; returning true consumes every event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showMsgSearchLoading();
                        searchRoamMsg();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParam is the only shown method that assigns query. With a null or empty query, no
        // search starts here.
        if (query != null && query.length() > 0) {
            showMsgSearchLoading();
            searchRoamMsg();
        }
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar)findViewById(R.id.navibar_layout);
        relatedMsg = (TextView)findViewById(R.id.related_msg);
        listView = (RoamMsgRearchListView)findViewById(R.id.roam_msg_search_listview);
        gifview = (GifView)findViewById(R.id.gif_view_no_network);
    }

    @Override
    protected void initParam(Context context) {
        RoamMsgSearch.getInstance().onActivityStopped(this);
        if (listView != null) {
            listView.setPullDownRefreshEnableImmediate(false);
        }
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                name = (String) bundle.get("name");
                count = (String) bundle.get("count");
                id = (String) bundle.get("chatid");
                query = (String) bundle.get("query");
                // Integer.valueOf parses the string extra "type", and a non-numeric value throws
                // NumberFormatException.
                type = Integer.valueOf(bundle.getString("type"));
            }
        }
        naviBar.getTextView().setText(name);
        // The count extra fills the related-messages format string. The label stays hidden until
        // onResult reveals it.
        String relatedText = String.format(getString(R.string.roam_msg_search_related_msg), count);
        relatedMsg.setText(relatedText);
        relatedMsg.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_related_roam_msgs;
    }

    @Override
    protected void checkFling(int direction) {
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    @Override
    protected Handler initHandler() {
        // Hands the shared weak handler to the base activity.
        return handler;
    }

    /**
     * Code 131072 shows the same no-data-versus-toast split as onNetworkError, with its own toast
     * text. Codes 131078, 131079 and 131080 carry a Group, Topic or Friend in obj, which is passed
     * to the adapter when one exists. Other codes are ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 131072:
                dismissMsgSearchLoading();
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    gifview.setGifType(1);
                    gifview.setVisibility(View.VISIBLE);
                } else {
                    MiscUtils.showSimpleToastRes(R.string.roam_net_error);
                }
                break;
            case 131078: {
                    Group group = (Group) msg.obj;
                    if (adapter != null) {
                        adapter.updateGroup(group);
                    }
                    LogUtil.i(TAG, "handleMessage::group->" + group);
                }
                break;
            case 131079:  {
                    Topic topic = (Topic) msg.obj;
                    if (adapter != null) {
                        adapter.updateTopic(topic);
                    }
                    LogUtil.i(TAG, "handleMessage::topic->" + topic);
                }
                break;
            case 131080:  {
                    Friend friend = (Friend) msg.obj;
                    if (adapter != null) {
                        adapter.updateContact(friend);
                    }
                    LogUtil.i(TAG, "handleMessage::friends->" + friend);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each call first cancels the pending task, then schedules a new one with a 200 ms delay. Both
     * the first search and every load-more pass offset 0 to loadMoreDouble.
     */
    void searchRoamMsg() {
        LogUtil.i(TAG, "searchRoamMsg::query->" + query);
        cancelSearch();
        searchTaskDelegation = new DelayedTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "searchRoamMsg::id->" + id);
                RoamMsgSearch.getInstance().loadMoreDouble(id, query, callback, type, 0);
            }
        }, 200);
    }

    /**
     * The stub is looked up and inflated only while no stub has been cached; after that the
     * overlay is found by its layout id. Its touch listener returns true, so touches do not reach
     * the list underneath while loading.
     */
    void showMsgSearchLoading() {
        if (mCloudMsgSearchStub == null) {
            mCloudMsgSearchStub = (ViewStub) findViewById(R.id.roam_msg_search_stub);
            if (mCloudMsgSearchStub != null) {
                mCloudMsgSearchLoadingView = mCloudMsgSearchStub.inflate();
            }
        }
        if (mCloudMsgSearchLoadingView == null) {
            mCloudMsgSearchLoadingView = findViewById(R.id.common_chat_loading_layout);
        }

        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.VISIBLE);
        }
        mCloudMsgSearchLoadingView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                }
                return true;
            }
        });
    }

    void dismissMsgSearchLoading() {
        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.GONE);
            // Cleared so the next showMsgSearchLoading fetches the view again.
            mCloudMsgSearchLoadingView = null;
        }
    }

    /**
     * Only load-more is acted on; pull-down refresh and state changes do nothing.
     */
    private final PullRefreshListener pullRefreshListViewListener = new PullRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onStateChanged(int status) {
        }

        @Override
        public void onLoadMore() {
            LogUtil.i(TAG, "onMore::");
            searchRoamMsg();
        }
    };

    /**
     * Ends both the refresh and load-more animations after every search outcome, so the footer
     * never stays spinning.
     */
    void resetListViewFooter() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters from RoamMsgSearch, cancels the pending search and removes queued runnables,
     * including the 400 ms result fill, so none of them touch views after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RoamMsgSearch.getInstance().onActivityStopped(this);
        cancelSearch();
        dismissMsgSearchLoading();
        handler.removeCallbacksAndMessages(null);
    }

    private void cancelSearch() {
        if (searchTaskDelegation != null) {
            LogUtil.i(TAG, "cancelSearch::query->" + query);
            searchTaskDelegation.cancel();
        }
    }

    /**
     * Sets both pull-down flags together, whereas initParam sets only the immediate one, to false.
     */
    void listViewRefreshAble(boolean flag) {
        listView.setPullDownRefreshEnable(flag);
        listView.setPullDownRefreshEnableImmediate(flag);
    }
}
