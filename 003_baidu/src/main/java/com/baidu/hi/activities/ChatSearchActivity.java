/*
 * Searches one conversation's message history as the user types, and shows matches in a paged list
 * with a total count. Each edit or Enter press goes through startSearchChatMessage, which clears
 * old rows and calls searchRoamMsg; that method posts a delayed runnable calling
 * RoamMsgSearch.loadMoreDouble. Results return through SearchCallback, which posts its view
 * updates onto the shared handler and then either builds the adapter or appends a page to it. The
 * screen switches among a shortcut panel for members, pictures, files and links, a no-record
 * message, the result list and a GifView error screen, with a loading overlay inflated on demand
 * above them. finish first slides the top menu out and closes the screen only after that
 * animation's duration.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.RoamMsgSearchAdapter;
import com.baidu.hi.adapter.RoamMsgSearchAdapter.RoamMsgViewHolder;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.logic.RoamMsgSearch;
import com.baidu.hi.logic.RoamMsgSearch.SearchCallback;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.msgsearch.MsgSearchLinksActivity;
import com.baidu.hi.msgsearch.MsgSearchMembersActivity;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.GifView;
import com.baidu.hi.widget.PullRefreshListViewFooter.PullRefreshListener;
import com.baidu.hi.widget.RoamMsgRearchListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * The conversation comes from intent extras read in initParam: chatId, type, fromUid and fromName.
 * Most later paths parse chatId with Long.parseLong at the point of use.
 */
public class ChatSearchActivity extends BaseActivity {
    private static final String TAG = "ChatSearchActivity";
    private Button searchCancelBt;
    private ImageView searchDeleteBt;
    private TextView searchName;
    EditText search;
    RelativeLayout emptyMsgLayout;
    LinearLayout noMsgLayout;
    TextView noMsgRecord;

    LinearLayout msgNumberLayout;
    TextView relatedMsg;

    GifView gifview;
    RoamMsgRearchListView listView;
    RoamMsgSearchAdapter adapter;
    View menuContainer;

    /**
     * Raw conversation type from the chat_intent_type extra, default 0; it picks the shortcuts and
     * picture source, and switchType maps it to the value sent with each request.
     */
    int type;
    /**
     * Parsed from the chatUserImid extra. Above zero, it is passed to every request, hides the
     * shortcut panel, changes the report arguments and prefixes the sender name to the highlight
     * text.
     */
    long fromUid;
    String fromName;
    Animation showMenuAm;
    Animation hideMenuAm;

    private ViewStub mCloudMsgSearchStub;
    private View mCloudMsgSearchLoadingView;

    /**
     * Kept as a string and parsed at each use, so a missing or non-numeric extra throws
     * NumberFormatException at that call; only the file shortcut catches it.
     */
    String chatId;

    /**
     * One handler carries dispatched messages, the debounced search runnable and every posted
     * callback update, so onDestroy can drop them all with one call.
     */
    final Handler handler = new SearchHandler(this);

    private TextView emptyMsgMembers;
    private TextView emptyMsgPics;
    private TextView emptyMsgFiles;
    private TextView emptyMsgLinks;

    private static final int ANIMATION_IN_DURATION = 300;
    private static final int ANIMATION_OUT_DURATION = 300;
    private static final int CHAT_SEARCH_REQUEST_CODE = 0x201;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive; once it is collected, messages are dropped.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<ChatSearchActivity> activityRef;

        SearchHandler(ChatSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatSearchActivity activity = activityRef.get();
            if (activity == null)
                return;
            activity.handleMessage(msg);
        }

    }

    /**
     * Acts only on the five what codes below; any other code falls through the switch and is
     * ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 17:
                MiscUtils.showSimpleToastRes(R.string.alert_no_network);
                break;
            case 131072:
                dismissMsgSearchLoading();
                // With nothing listed yet, the error GifView replaces the count and list; when
                // rows are already shown, only a toast appears, so the loaded results stay on
                // screen.
                if (adapter == null || adapter.getCount() == 0) {
                    msgNumberLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    gifview.setErrorType(1);
                    gifview.setVisibility(View.VISIBLE);
                } else {
                    MiscUtils.showSimpleToastRes(R.string.roam_net_error);
                }
                break;
            case 131078:
                // In this case and the next two, msg.obj is cast to the entity type and handed to
                // the adapter so rows already shown can refresh; with no adapter the update is
                // only logged.
                Group group = (Group)msg.obj;
                if (adapter != null) {
                    adapter.updateGroup(group);
                }
                LogUtil.i(TAG, "handleMessage::group->" + group);
                break;
            case 131079:
                Topic topic = (Topic)msg.obj;
                if (adapter != null) {
                    adapter.updateTopic(topic);
                }
                LogUtil.i(TAG, "handleMessage::topic->" + topic);
                break;
            case 131080:
                Friend friends = (Friend)msg.obj;
                if (adapter != null) {
                    adapter.updateContact(friends);
                }
                LogUtil.i(TAG, "handleMessage::friends->" + friends);
                break;
        }
    }

    /**
     * Only onLoadMore does anything. It reuses searchRoamMsg without clearing the adapter, so the
     * next page lands in onResult's append branch.
     */
    private final PullRefreshListener pullRefreshListViewListener = new PullRefreshListener() {
        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            LogUtil.i(TAG, "onMore::");
            searchRoamMsg();
        }
    };

    /**
     * Most methods move their view work onto handler with post, so it runs on the handler's looper
     * thread whatever thread RoamMsgSearch calls from.
     */
    final SearchCallback callback = new SearchCallback() {
        @Override
        public void onResult(final String keywords, SparseArray<HashMap<String, String>> records) {
            LogUtil.i(TAG, "returnRearchResults::keywords->" + keywords);
            LogUtil.i(TAG, "returnRearchResults::matchResult->" + records);

            // The error GifView is hidden at once, while the result itself is applied 400 ms
            // later.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gifview.setVisibility(View.GONE);
                }
            });

            final SparseArray<HashMap<String, String>> matchResult = records;
            // The delayed runnable compares the keywords of this result with the text now in the
            // box. Example: a reply for "ab" that arrives after the user typed "abc" matches
            // neither branch and is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 用户已重新编辑搜索内容时，不显示本次结果
                    dismissMsgSearchLoading();
                    String currentText = search.getText().toString();
                    if (TextUtils.isEmpty(currentText)) {
                        showEmptyListViewResult();
                    } else if (!TextUtils.isEmpty(keywords) && keywords.equals(currentText)) {
                        showFillListViewResult();
                        // The total from RoamMsgSearch feeds both the count label and the decision
                        // whether more pages can load.
                        int total = RoamMsgSearch.getInstance().getDoubleTotal();
                        relatedMsg.setText(String.format(
                                getString(R.string.roam_msg_search_related_msg), String.valueOf(total)));

                        // Adapter 多次append刷新
                        boolean cleanFooter = false;
                        int firstVisible = 0;
                        // A null adapter means a fresh query: a new adapter is built and set on
                        // the list. Otherwise this is a later page, so the first visible row is
                        // saved before appending.
                        if (adapter == null) {
                            adapter = new RoamMsgSearchAdapter(ChatSearchActivity.this, matchResult, listView);
                            listView.setAdapter(adapter);
                            cleanFooter = true;
                        } else {
                            firstVisible = listView.getFirstVisiblePosition();
                            adapter.appendItems(matchResult);
                        }
                        resetListViewFooter();
                        // Example: 20 rows loaded of a total of 45 keeps loading more enabled;
                        // once 45 rows are loaded it is turned off.
                        if (adapter.getSize() < total) {
                            listViewRefreshAble(true);
                        } else {
                            listViewRefreshAble(false);
                        }

                        // After an append, the list is put back at the row that was first visible,
                        // shifted up by the px_89 dimension. Posting with delay 0 lets this run
                        // after the list has relaid out the new rows.
                        if (!cleanFooter) {
                            final int firstVisibleFinal = firstVisible;
                            final int offset = getApplication().getResources()
                                    .getDimensionPixelSize(R.dimen.px_89);
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelectionFromTop(firstVisibleFinal, -offset);
                                }
                            }, 0);
                        }
                    }
                }
            }, 400);
        }

        @Override
        public void onQueryMissing(String keywords) {
            // 最后一页，不再请求
            LogUtil.i(TAG, "noMore::");
            // No further page exists: the footer stops and loading more is turned off, while rows
            // already shown stay.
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
        public void onEmpty(String keywords) {
            LogUtil.i(TAG, "noResult::");
            final String query = search.getText().toString();
            // This callback reads the EditText before posting to the handler, so the read happens
            // on whatever thread RoamMsgSearch calls back on.
            if (TextUtils.isEmpty(query)) {
                // 用户是动态地在进行输入，所以可能到回来时，已经被删除光了
                showEmptyListViewResult();
            } else {
                // A reply for outdated keywords is ignored, and so is an empty reply when earlier
                // pages already filled the list, so a final empty page does not replace shown
                // results with the no-record view.
                if (!keywords.equals(query) || (adapter != null && adapter.getSize() != 0))
                    return;

                // 当结果为空，自行响应
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        gifview.setVisibility(View.GONE);
                        // 结果为空，显示
                        String text = String.format(getString(R.string.chat_search_no_related_msg), query);
                        noMsgRecord.setText(Html.fromHtml(text));
                        showNoMsgListViewResult();
                        dismissMsgSearchLoading();
                        resetListViewFooter();
                        listViewRefreshAble(false);
                    }
                });
            }
        }

        @Override
        public void onNetworkError() {
            LogUtil.i(TAG, "networkError::");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissMsgSearchLoading();
                    resetListViewFooter();
                    // The full network error screen appears only when no rows exist; otherwise a
                    // toast keeps the current results visible.
                    if (adapter == null || adapter.getCount() == 0) {
                        showNetworkErrorStatus();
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
                    // Same rule as a network error, but every other layout is hidden first and the
                    // GifView gets error type 6.
                    if (adapter == null || adapter.getCount() == 0) {
                        emptyMsgLayout.setVisibility(View.GONE);
                        noMsgLayout.setVisibility(View.GONE);
                        msgNumberLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        gifview.setErrorType(6);
                        gifview.setVisibility(View.VISIBLE);
                    } else {
                        MiscUtils.showSimpleToastRes(R.string.roam_msg_search_server_error);
                    }
                }
            });
        }
    };

    /**
     * ListView当所有结果展现时，不可再进行刷新等操作
     *
     * @param refresh 是否支持loading more
     */
    void listViewRefreshAble(boolean refresh) {
        // Sets both the plain and the immediate flag on listView together. onResult calls it with
        // true only while fewer rows than the reported total are loaded.
        listView.setPullDownRefreshEnable(refresh);
        listView.setPullDownRefreshEnableImmediate(refresh);
    }

    void resetListViewFooter() {
        // Stops both footer indicators. Every callback outcome calls it, so a load-more spinner
        // does not stay active after any reply.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(true);
    }

    /**
     * Reports with type 0 when chatId belongs to a friend according to FriendManager, and with the
     * raw type otherwise; chatId is parsed here, so a bad id throws.
     */
    void searchReport(int index, int find, int operation) {
        if (FriendManager.getInstance().isFriend(Long.parseLong(chatId))) {
            BusinessReport.reportChatSearch(0, index, find, operation);
        } else {
            BusinessReport.reportChatSearch(type, index, find, operation);
        }
    }

    /**
     * Shows the loading overlay and schedules the request, then reports only for non-empty text,
     * with arguments chosen by whether fromUid narrows the search to one sender.
     */
    private void searchChatMessage() {
        showMsgSearchLoading();
        searchRoamMsg();
        if (StringUtil2.isNotEmpty(search.getText().toString())) {
            if (fromUid <= 0) {
                searchReport(0, 0, 1);
            } else {
                searchReport(1, 1, 1);
            }
        }
    }

    /**
     * Reads the search box when it runs, not when it is scheduled, so a delayed run always sends
     * the latest text along with switchType(type) and fromUid.
     */
    private final Runnable startSearchingRoamMsg = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "searchRoamMsg :: query content->" + search.getText().toString());
            RoamMsgSearch.getInstance().loadMoreDouble(chatId, search.getText().toString(),
                    callback, switchType(type), fromUid);
        }
    };

    /**
     * 获取聊天记录
     */
    void searchRoamMsg() {
        // Removing the pending runnable before posting a new one debounces typing: "a", "ab" and
        // "abc" entered within 300 ms lead to a single request for "abc".
        handler.removeCallbacks(startSearchingRoamMsg);
        // Empty text returns to the shortcut panel, which also drops the adapter and cancels any
        // pending request.
        if (TextUtils.isEmpty(search.getText().toString())) {
            showEmptyListViewResult();
            return;
        }

        emptyMsgLayout.setVisibility(View.GONE);
        // 延时发起查询
        handler.postDelayed(startSearchingRoamMsg, 300);
    }

    /**
     * 转换为查询时使用的会话类型
     *
     * @param type 当前类型
     * @return 新类型（仅在查询时合法）
     */
    int switchType(int type) {
        // Maps 1 to 0, 2 to 1 and 6 to 2; 3, 4, 5 and any other value are returned unchanged.
        // Example: type 6 is sent as 2.
        switch (type) {
            case 1:
                type = 0;
                break;
            case 2:
                type = 1;
                break;
            case 6:
                type = 2;
                break;
            case 3:
            case 4:
            case 5:
               break;
        }
        return type;
    }

    /**
     * 收起键盘
     */
    void collapseSoftKeyboard() {
        // Hides the keyboard using the search box's window token; does nothing if the service is
        // unavailable.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
        }
    }

    @Override
    protected void initView(Context context) {
        menuContainer = findViewById(R.id.chat_search_menu);
        searchName = (TextView)findViewById(R.id.search_name);

        search = (EditText) findViewById(R.id.search_edit);
        searchDeleteBt = (ImageView)findViewById(R.id.search_delete);
        searchCancelBt = (Button)findViewById(R.id.cancel_bt);
        // The cancel button is forced visible here; its click finishes the screen with the
        // slide-out animation.
        searchCancelBt.setVisibility(View.VISIBLE);

        emptyMsgLayout = (RelativeLayout) findViewById(R.id.empty_msg_layout);
        emptyMsgMembers = (TextView)findViewById(R.id.empty_msg_members);
        emptyMsgPics = (TextView)findViewById(R.id.empty_msg_pics);
        emptyMsgFiles = (TextView)findViewById(R.id.empty_msg_files);
        emptyMsgLinks = (TextView)findViewById(R.id.empty_msg_links);

        noMsgLayout = (LinearLayout) findViewById(R.id.no_msg_layout);
        noMsgRecord = (TextView) findViewById(R.id.no_msg_record);

        msgNumberLayout = (LinearLayout) findViewById(R.id.related_msg_layout);
        relatedMsg = (TextView) findViewById(R.id.related_msg);

        listView = (RoamMsgRearchListView) findViewById(R.id.roam_msg_search_listview);
        gifview = (GifView)findViewById(R.id.gif_view_no_network);
    }

    private void enableDeleteBt() {
        // The clear button is visible only while the box holds at least one character.
        if (search.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener(final Context context) {
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 键盘的隐藏，需要加状态处理
                InputMethodManager manager =
                        (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Back with the keyboard inactive finishes the screen on the first press only;
                // back with it active just clears focus and returns false, so the key event
                // continues. Enter or search cancels the request in flight, restarts the search
                // and hides the keyboard.
                boolean softInputActive = manager != null && manager.isActive(v);

                if (!softInputActive && keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0) {
                    finish();
                } else if (softInputActive && keyCode == KeyEvent.KEYCODE_BACK) {
                    search.clearFocus();
                    return false;
                } else if (softInputActive && (keyCode == KeyEvent.KEYCODE_SEARCH ||
                        keyCode == KeyEvent.KEYCODE_ENTER)) {
                    RoamMsgSearch.getInstance().cancelPendingRequest();
                    startSearchChatMessage();
                    manager.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }

                return false;
            }
        });

        // 当存在搜索词时,显示清除按钮
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit cancels the request in flight before afterTextChanged starts a new
                // one, so only replies for the newest text can follow.
                RoamMsgSearch.getInstance().cancelPendingRequest();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                startSearchChatMessage();
            }
        });

        // 清空
        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers the watcher, which calls startSearchChatMessage;
                // showEmptyListViewResult then puts the shortcut panel back explicitly.
                search.setText("");
                showEmptyListViewResult();
            }
        });

        // 取消
        searchCancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 监听ListView
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // Starting a finger scroll on the list hides the keyboard.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        collapseSoftKeyboard();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 此处id=ListView.INVALID_POSITION
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position == ListView.INVALID_POSITION) {
                    collapseSoftKeyboard();
                }
                return false;
            }
        });
        listView.setPullRefreshListViewListener(pullRefreshListViewListener);
        // 点击获取消息体
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collapseSoftKeyboard();
                // Calls cleanFinish on every Chat instance in the inherited activities collection
                // before locating the chosen message.
                for (BaseBridgeActivity activity : activities) {
                    if (activity instanceof Chat) {
                        activity.cleanFinish();
                    }
                }
                // The row's view holder supplies the conversation id, type and message ids; a row
                // without a holder is ignored.
                RoamMsgViewHolder viewHolder = (RoamMsgViewHolder)view.getTag();
                if (viewHolder != null) {
                    int mode = RoamMsgSearch.getInstance().switchType(viewHolder.chatType);
                    LogUtil.i(TAG, "onItemClick::viewHolder->" + viewHolder);
                    // 高亮词，改成查询的键盘内容
                    String full = search.getText().toString();
                    // When searching one sender's messages, the highlight text is wrapped with the
                    // sender name through a format resource, so it carries fromName and the typed
                    // text.
                    if (fromUid > 0 && StringUtil2.isNotEmpty(fromName)) {
                        full = getString(R.string.group_msg_members_roam_msg_location, new Object[] {fromName, full});
                    }
                    // Started with CHAT_SEARCH_REQUEST_CODE so that onActivityResult can close
                    // this screen without animation when the target reports RESULT_OK.
                    MessageManager.getInstance().locateMessage(ChatSearchActivity.this,
                            CHAT_SEARCH_REQUEST_CODE,
                            viewHolder.imid,
                            mode,
                            viewHolder.msgId2,
                            viewHolder.baseMsgId,
                            full);
                    overridePendingTransition(R.anim.chat_search_fade_in, R.anim.chat_search_up_out);
                }
            }
        });
        // On release or cancel the touch retries the search. Offline, it waits 1000 ms with the
        // overlay shown, then calls startSearchChatMessage(false), which removes the overlay and
        // shows the error screen without a toast. All events are consumed.
        gifview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        collapseSoftKeyboard();
                        showMsgSearchLoading();
                        if (!NetworkUtil.isConnected()) {
                            gifview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startSearchChatMessage(false);
                                }
                            }, 1000);
                        } else {
                            startSearchChatMessage();
                        }
                        break;
                }
                return true;
            }
        });
        emptyMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSoftKeyboard();
            }
        });
        // Passes chatId as the group_id extra along with the raw type.
        emptyMsgMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchReport(1, 0, 0);
                IntentUtil.startActivity(context, MsgSearchMembersActivity.class, "group_id", Long.parseLong(chatId),
                                "chat_intent_type", type);
            }
        });
        emptyMsgPics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture query runs through TaskExecutor and the activity starts from that
                // runnable. The store depends on type: 1, 2 and 6 each use their own DAO, and 3, 4
                // and 5 leave pictures null.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        searchReport(2, 0, 0);
                        List pictures = null;
                        switch (type) {
                            case 1:
                                pictures = MessageDao.getInstance().listPicMessages(Long.parseLong(chatId), type);
                                break;
                            case 2:
                                pictures = GroupMessageDBUtil.getInstance().getMessagesWithPic(Long.parseLong(chatId), type);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                break;
                            case 6:
                                pictures = TopicMessageDBUtil.getInstance().getPicMessages(Long.parseLong(chatId));
                                break;
                        }
                        Intent intent = new Intent(ChatSearchActivity.this, PictureWallActivity.class);
                        intent.putExtra("chat_id", Long.parseLong(chatId));
                        // The first picture's base message id is passed as CURRENT_PICTURE_ITEM
                        // only when the list is non-empty; otherwise the picture screen gets just
                        // chat_id and chat_type.
                        if (pictures != null && !pictures.isEmpty()) {
                            intent.putExtra("CURRENT_PICTURE_ITEM", ((MessageChat) pictures.get(0)).getBaseMessageId());
                        }
                        intent.putExtra("chat_type", type);
                        startActivity(intent);
                    }
                });
            }
        });
        emptyMsgFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-numeric chatId is caught and logged here, so the click does nothing
                // instead of throwing.
                try {
                    searchReport(3, 0, 0);
                    Intent intent = new Intent(ChatSearchActivity.this, FileListActivity.class);
                    intent.putExtra("target_type", type);
                    intent.putExtra("gid", Long.parseLong(chatId));
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    LogUtil.d(TAG, "", e);
                }
            }
        });
        emptyMsgLinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes chatId and the raw type under the same extra keys this screen reads in
                // initParam.
                searchReport(4, 0, 0);
                IntentUtil.startActivity(ChatSearchActivity.this, MsgSearchLinksActivity.class,
                        "chat_intent_chatId", Long.parseLong(chatId), "chat_intent_type", type);
            }

        });
    }

    @Override
    protected Handler initHandler() {
        // Returns the shared handler, so the base class works with the same queue that onDestroy
        // clears.
        return handler;
    }

    @Override
    protected void initParam(Context context) {
        // The animations must exist before startSearchAnimation, because its posted runnable
        // starts showMenuAm.
        initSearchAnim();
        startSearchAnimation();

        RoamMsgSearch.getInstance().onActivityStopped(this);

        // 下拉刷新(在初始搜索不需要刷新)
        if (listView != null) {
            // Loading more stays off for the first search; onResult enables it only when the total
            // exceeds the rows loaded.
            listView.setPullDownRefreshEnableImmediate(false);
        }
        // 接受会话id与name
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                fromName = bundle.getString("name");
                // The uid arrives as a string and defaults to "0", which means no sender filter; a
                // non-numeric value throws NumberFormatException.
                fromUid = Long.parseLong(bundle.getString("chatUserImid", "0"));
                chatId = bundle.getString("chat_intent_chatId");
                type = Integer.parseInt(bundle.getString("chat_intent_type", "0"));
            }
        }

        // 初始化布局
        showEmptyListViewResult();

        // 显示用户名
        if (StringUtil2.isNotEmpty(fromName)) {
            searchName.setVisibility(View.VISIBLE);
            searchName.setText(fromName);
            // With a sender name shown beside the box, the placeholder hint is cleared.
            search.setHint("");
        } else {
            searchName.setVisibility(View.GONE);
        }
    }

    private void startSearchAnimation() {
        // Posting defers the slide-in until the menu is attached; the report arguments depend on
        // whether a sender filter is set.
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                menuContainer.startAnimation(showMenuAm);
                if (fromUid > 0) {
                    searchReport(1, 1, 0);
                } else {
                    searchReport(0, 0, 0);
                }
            }
        });
        // The keyboard is forced open 300 ms later, the same length as the slide-in.
        menuContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 弹出软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 300);
    }

    private void initSearchAnim() {
        // Both translations move by the h_26 height: show slides from minus that height to 0 and
        // hide does the reverse. fillAfter keeps the final position after the animation ends.
        int height = getResources().getDimensionPixelSize(R.dimen.h_26);
        showMenuAm = new TranslateAnimation(Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -height, Animation.ABSOLUTE, 0f);
        hideMenuAm = new TranslateAnimation(Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -height);
        AccelerateInterpolator ai = new AccelerateInterpolator();
        hideMenuAm.setDuration(ANIMATION_OUT_DURATION);
        hideMenuAm.setInterpolator(ai);
        hideMenuAm.setFillAfter(true);

        showMenuAm.setDuration(ANIMATION_IN_DURATION);
        showMenuAm.setInterpolator(ai);
        showMenuAm.setFillAfter(true);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(ANIMATION_OUT_DURATION);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        Animation alphaFadeIn = new AlphaAnimation(0.0f, 1.0f);
        alphaFadeIn.setDuration(ANIMATION_IN_DURATION);
        alphaFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * The no-argument form toasts when the network is down; the GifView retry uses the silent
     * form.
     */
    void startSearchChatMessage() {
        startSearchChatMessage(true);
    }

    void startSearchChatMessage(boolean isToast) {
        // Offline, the overlay is removed and the network error screen shown. Online, the count
        // and no-record views are hidden, the clear button updated and the old rows removed before
        // the new search.
        if (!NetworkUtil.isConnected()) {
            dismissMsgSearchLoading();
            if (isToast) {
                MiscUtils.showSimpleToastRes(R.string.alert_no_network);
            }
            showNetworkErrorStatus();
        } else {
            msgNumberLayout.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.GONE);
            enableDeleteBt();
            if (adapter != null) {
                adapter.clearAll();
            }

            searchChatMessage();
        }
    }

    /**
     * 展现空视图(空状态)
     */
    void showEmptyListViewResult() {
        // Type 1 hides the members entry and moves the links entry to the right of files with a 40
        // dp margin. Types 2 and 6 show members; other types leave the panel as it is.
        dismissMsgSearchLoading();
        if (fromUid > 0) {
            emptyMsgLayout.setVisibility(View.GONE);
        } else {
            emptyMsgLayout.setVisibility(View.VISIBLE);
            switch (type) {
                case 1:
                    emptyMsgMembers.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams linkLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linkLayoutParams.leftMargin = MiscUtils.dpToPx(40.0F);
                    linkLayoutParams.addRule(RelativeLayout.RIGHT_OF, emptyMsgFiles.getId());
                    emptyMsgLinks.setLayoutParams(linkLayoutParams);
                    break;
                case 2:
                case 6:
                    emptyMsgMembers.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        noMsgLayout.setVisibility(View.GONE);
        msgNumberLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // Dropping the adapter makes the next onResult take its first-page branch and set a new
        // adapter on the list.
        adapter = null;

        RoamMsgSearch.getInstance().cancelPendingRequest();
    }

    /**
     * 展现填充视图(有数据状态)
     */
    void showFillListViewResult() {
        // The count text is blanked here and then filled by onResult, which calls this just before
        // setting the total.
        relatedMsg.setText("");
        msgNumberLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyMsgLayout.setVisibility(View.GONE);
        noMsgLayout.setVisibility(View.GONE);
    }

    /**
     * 展现无消息视图(无记录状态)
     */
    void showNoMsgListViewResult() {
        noMsgLayout.setVisibility(View.VISIBLE);
        emptyMsgLayout.setVisibility(View.GONE);
        msgNumberLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Only the GifView remains visible, with error type 1, the same screen handleMessage shows for
     * its error code.
     */
    void showNetworkErrorStatus() {
        emptyMsgLayout.setVisibility(View.GONE);
        noMsgLayout.setVisibility(View.GONE);
        msgNumberLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        gifview.setErrorType(1);
        gifview.setVisibility(View.VISIBLE);
    }

    void showMsgSearchLoading() {
        // The stub is inflated only once. Later calls find the layout by msg_loading_layout,
        // because dismissMsgSearchLoading nulls the cached view while the stub field stays set.
        if (mCloudMsgSearchStub == null) {
            mCloudMsgSearchStub = (ViewStub)findViewById(R.id.roam_msg_search_stub);
            if (mCloudMsgSearchStub != null) {
                mCloudMsgSearchLoadingView = mCloudMsgSearchStub.inflate();
            }
        }

        if (mCloudMsgSearchLoadingView == null) {
            mCloudMsgSearchLoadingView = findViewById(R.id.msg_loading_layout);
        }

        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.VISIBLE);
            LogUtil.i(TAG, "showMsgSearchLoading() ### ");
        }
        // The overlay consumes every touch, so the list and buttons beneath it get no input while
        // a search is loading.
        mCloudMsgSearchLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        return true;
                }
                return true;
            }
        });
    }

    void dismissMsgSearchLoading() {
        // The view reference is cleared on dismiss, so the next show looks the overlay up again.
        if (mCloudMsgSearchLoadingView != null) {
            mCloudMsgSearchLoadingView.setVisibility(View.GONE);
            mCloudMsgSearchLoadingView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // All touches go to the base class's dispatchTouchProcess, which supplies the fling
        // handling behind checkFling.
        return dispatchTouchProcess(ev);
    }

    @Override
    public void finish() {
        // Back, cancel and right fling all close through here: the keyboard is hidden, the menu
        // slides out, and cleanFinish runs only after ANIMATION_OUT_DURATION.
        if (search != null && search.getWindowToken() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        }
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                menuContainer.startAnimation(hideMenuAm);
            }
        });
        menuContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatSearchActivity.super.cleanFinish();
            }
        }, ANIMATION_OUT_DURATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the located message screen returns RESULT_OK, this screen removes itself from the
        // activity list and closes through orignalFinish without a transition, bypassing the
        // animated finish.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHAT_SEARCH_REQUEST_CODE:
                    removeActivity(this);
                    orignalFinish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }

    @Override
    protected void checkFling(int direction) {
        // Only a right fling closes the screen; other directions are ignored.
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler first keeps the debounced search and the delayed result runnables
        // from touching views after destruction; the request in flight is then cancelled and the
        // overlay hidden.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        RoamMsgSearch.getInstance().cancelPendingRequest();
        dismissMsgSearchLoading();
    }
}
