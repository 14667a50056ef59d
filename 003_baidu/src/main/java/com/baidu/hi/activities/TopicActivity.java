/*
 * Displays the topic list through TopicAdapter2 and refreshes it when the handler receives one of
 * a fixed set of message codes. onCreate sets up the navigation bar and then calls initTopicView.
 * On its first run, initTopicView binds the list view, the empty view, the adapter and the
 * listeners; every later run only asks the adapter to refresh. A tap on a row opens Chat for the
 * id stored in the row's tag. A long press reads the same id as a topic id and offers a list
 * dialog that writes a new scheme through TopicManager. While the list scrolls, image loading and
 * the adapter are paused; both resume when scrolling stops, and onDestroy releases the adapter.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.TopicAdapter2;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;

public class TopicActivity extends BaseActivity{
    private static final String TAG = "TopicActivity";

    /**
     * 非正式群列表
     */
    private ListView topicListView;

    /**
     * 顶部 通栏
     */
    private NaviBar naviBar;

    /**
     * 非正式群空白页面
     */
    private View topicIsEmptyToastView;
    /**
     * 群内部自己维护的listAdapter
     */
    TopicAdapter2 topicAdapter;

    /**
     * Created together with the activity and returned from initHandler; it keeps only a weak
     * reference, so queued messages do not keep a destroyed activity in memory.
     */
    private final Handler topicHandler = new TopicActivityHandler(this);

    /**
     * Forwards each message to TopicActivity.handleMessage while the activity can still be reached
     * through the weak reference.
     */
    private static class TopicActivityHandler extends Handler {

        private final WeakReference<TopicActivity> activityRef;

        TopicActivityHandler(TopicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TopicActivity theActivity = activityRef.get();
            // Once the activity has been garbage collected, the message is dropped instead of
            // being dispatched.
            if (null == theActivity) {
                return;
            }
            theActivity.handleMessage(msg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is routed to dispatchTouchProcess instead of the default dispatch, and
        // its result is returned unchanged.
        return dispatchTouchProcess(ev);
    }

    /**
     * initParam(初始化参数).
     */
    @Override
    protected void initParam(Context context) {
    }


    /**
     * 初始化组件.
     */
    @Override
    protected void initView(Context context) {
        // Only the navigation bar is looked up here; the list, the empty view and the adapter are
        // bound lazily in initTopicView.
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // naviBar is assigned only in initView, so the title and listeners are set only when that
        // lookup produced a bar; initTopicView runs either way.
        if(naviBar != null){
            naviBar.setTitle(getResources().getString(R.string.tab_topic));
            naviBar.setBackListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The forward button is handled by a MenuClickListener built from this activity, 0 and
            // the navigation bar's layout id.
            naviBar.setForwardListener(new MenuClickListener(this, 0, R.id.navibar_layout));
        }
        initTopicView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic;
    }


    /**
     * 组件监听函数.
     */
    @Override
    protected void initListener(Context context) {
    }

    @Override
    protected Handler initHandler() {
        return topicHandler;
    }

    /**
     * Every listed code calls initTopicView, which after the first run only refreshes the
     * adapter's data; any other code is ignored. For example, message 17 arriving after setup
     * leads to topicAdapter.refreshTopics().
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 17:
            case 12364:
            case 12371:
            case 12378:
            case 12380:
            case 12383:
            case 12384:
            case 12385:
            case 12389:
            case 12390:
            case 12391:
            case 12393:
            case 36885:
            case 36889:
                initTopicView();
                break;
        }
    }

    /**
     * refreshing the data of topic list
     *
     */
    private void initTopicView() {
        // Views are looked up once and cached in fields, so repeated refreshes skip findViewById.
        if (topicListView == null) {
            topicListView = (ListView) findViewById(R.id.topic_list);
        }

        if (topicIsEmptyToastView == null) {
            topicIsEmptyToastView = findViewById(R.id.no_topic);
            // The empty view is attached in the same step that finds it; this needs topicListView
            // to be assigned, which the block above ensures.
            topicListView.setEmptyView(topicIsEmptyToastView);
        }
        // A null adapter marks the first run: the adapter and all list listeners are installed
        // once, and later calls go to refreshTopics in the else branch.
        if (topicAdapter == null) {
            topicAdapter = new TopicAdapter2(this);
            topicListView.setAdapter(topicAdapter);
            topicListView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Touch scrolling and flinging both pause ImageLoader2 and freeze the adapter;
                    // returning to idle resumes loading and unfreezes it. Other states change
                    // nothing.
                    switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE:
                            ImageLoader2.getInstance().resume();
                            if(topicAdapter != null){
                                topicAdapter.setFrozen(false);
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            ImageLoader2.getInstance().pause();
                            if(topicAdapter != null){
                                topicAdapter.setFrozen(true);
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING:
                            ImageLoader2.getInstance().pause();
                            if(topicAdapter != null){
                                topicAdapter.setFrozen(true);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {

                }
            });
            // 点击进入讨论组对话界面
            topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row view carries its id as a Long tag under tag_imageview_id; an id of
                    // zero or below opens nothing.
                    long imid = (Long) view.getTag(R.id.tag_imageview_id);

                    if (imid > 0) {
                        // Chat is started with the extra chatUserImid set to the id and
                        // chat_intent_type set to 6.
                        IntentUtil.startActivity(TopicActivity.this, Chat.class, "chatUserImid",
                                imid, "chat_intent_type", 6);
                    }
                }
            });

            topicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The same row tag that opens the chat is used here as the topic id.
                    final long topicId = (Long) view.getTag(R.id.tag_imageview_id);

                    final Topic topic = TopicManager.getInstance().getTopic(topicId);
                    // scheme stays 0 when TopicManager has no topic for this id, so that case is
                    // handled like a topic whose scheme is 0.
                    int scheme = 0;
                    if (topic != null) {
                        scheme = topic.scheme;
                    }

                    if (scheme == 0) {
                        // Returning false leaves the long press unconsumed and shows no dialog.
                        return false;
                    }
                    String[] schemes;

                    // The option labels depend on the current scheme: 1, 3 and 4 each have their
                    // own string array, and any other non-zero value uses topic_scheme_strs.
                    switch (scheme) {
                        case 1:
                            schemes = getResources().getStringArray(R.array.topic_scheme_notify_strs);
                            break;
                        case 3:
                            schemes = getResources().getStringArray(R.array.topic_scheme_block_strs);
                            break;
                        case 4:
                            schemes = getResources().getStringArray(R.array.topic_scheme_shownum_strs);
                            break;
                        default:
                            schemes = getResources().getStringArray(R.array.topic_scheme_strs);
                            break;
                    }

                    // Copied into a final local so that the anonymous dialog listener reads the
                    // scheme as it was when the menu opened.
                    final int oldScheme = scheme;
                    AdapterView.OnItemClickListener schemeListener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen row is mapped to a new scheme according to the old
                            // scheme. From 1, rows 0 and 1 set 4 and 3; from 3 they set 1 and 4;
                            // from 4 they set 1 and 3. From any other value, rows 0, 1 and 2 set
                            // 1, 4 and 3. For example, picking row 1 for a topic with scheme 3
                            // calls setScheme(topicId, 4). Other positions change nothing.
                            switch (oldScheme) {
                                case 1:
                                    switch (position) {
                                        case 0:
                                            TopicManager.getInstance().setScheme(topicId, 4);
                                            break;
                                        case 1:
                                            TopicManager.getInstance().setScheme(topicId, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 3:
                                    switch (position) {
                                        case 0:
                                            TopicManager.getInstance().setScheme(topicId, 1);
                                            break;
                                        case 1:
                                            TopicManager.getInstance().setScheme(topicId, 4);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 4:
                                    switch (position) {
                                        case 0:
                                            TopicManager.getInstance().setScheme(topicId, 1);
                                            break;
                                        case 1:
                                            TopicManager.getInstance().setScheme(topicId, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    switch (position) {
                                        case 0:
                                            TopicManager.getInstance().setScheme(topicId, 1);
                                            break;
                                        case 1:
                                            TopicManager.getInstance().setScheme(topicId, 4);
                                            break;
                                        case 2:
                                            TopicManager.getInstance().setScheme(topicId, 3);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                        }
                    };
                    DialogManager.getInstance().showListDialog(TopicActivity.this, getString(R.string.topic_scheme_setting_title), schemes, schemeListener);
                    // Returning true marks the long press as consumed once the dialog has been
                    // requested.
                    return true;
                }
            });

            LogUtil.I(TAG, "[Topic List Init]");
        } else {
            // After the first run, only the adapter's data is refreshed; the views and listeners
            // stay as first installed.
            topicAdapter.refreshTopics();
        }
    }

    @Override
    protected void checkFling(int direction) {
        // Only a rightward fling closes the screen; flings in other directions are ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter is released before the base class tears the activity down; the null check
        // covers the case where no adapter was ever created.
        if (topicAdapter != null) {
            topicAdapter.release();
        }
        super.onDestroy();
    }

}
