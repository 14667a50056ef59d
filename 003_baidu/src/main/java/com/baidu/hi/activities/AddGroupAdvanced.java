/*
 * Lets the user find a chat group in one of two modes: a free-text query whose paged results fill
 * a list, or a numeric group id whose single result shows as a card. Tab clicks flip isByQuery,
 * and menuHandler then restyles the tabs and rebuilds the shared search box for the new mode. A
 * query search builds a GBK-encoded URL for the current page and sends it through HttpClientMgr.
 * HttpResultHandler parses the reply, appends groups and keeps the paging state (page, hasMore,
 * isNotRunning) that refresh and load-more also read. An id search goes through GroupManager, and
 * its reply and later join-status events come back as UiEventHandler messages. Every search is
 * gated by isClick and shows a loading dialog with a 3-second timeout that reopens the gate.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.AddGroupByQueryListAdapter;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PagedResult;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PullRefreshAndLastItemVisibleListView;
import com.baidu.hi.widget.PullRefreshListView;
import com.baidu.hi.widget.TabHorizontalScrollView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The base class gets its layout from getLayoutId and its handler from initHandler. Setup is split
 * across initView (finding views), initParam (initial state) and initListener (callbacks), and
 * each later step uses fields set by the one before it.
 */
public class AddGroupAdvanced extends BaseActivity {

    /**
     * Passed as the last argument of every loadHeadImage call in this class.
     */
    private final static String TAG = "AddGroup";
    private TabHorizontalScrollView mAddGroupHorizontalScrollView;
    /**
     * Holds the two tab pages, query page first, in the order set in initView. The scroll offsets
     * in TabClickListener depend on that order.
     */
    private View[] views;
    private TextView addGroupByQuery;
    private TextView addGroupById;
    /**
     * A single search field serves both modes. enableSearchBox saves its text into query or id
     * when the tab changes and restores the saved value for the new mode.
     */
    EditText etSearch;
    /**
     * getQueryUrl joins this prefix, the encoded search text, toJson and a page parameter, in that
     * order.
     */
    private final static String queryUrl = "https://group.im.baidu.com/search.php?query=";
    private final static String toJson = "&to=json";

    private Button search;
    private ImageView searchDeleteBt;

    private TextView queryNoGroup;
    private TextView tvNoGroup;
    /**
     * Shows the request URL for each query search, set through HttpResultHandler message 8.
     */
    TextView resultUrlByQuery;
    /**
     * Shows the raw response text of each non-empty query reply, set through HttpResultHandler
     * message 9.
     */
    TextView resultTmpByQuery;
    PullRefreshAndLastItemVisibleListView resultListByQuery;

    AddGroupByQueryListAdapter adapter;

    /**
     * The same list object is handed to the adapter in initView, so HttpResultHandler appends here
     * and then calls notifyDataSetChanged.
     */
    List<Group> resultGroups;

    // 通过查询 or 群号添加
    boolean isByQuery = false;

    /**
     * Last query text. Pull-to-refresh and load-more reuse it, and they do nothing while it is
     * empty.
     */
    String query;
    /**
     * Last group id the user entered, as a string. setGroupFindResult and setGroupStatus compare
     * it with the found group's gid.
     */
    String id;

    /**
     * 查询结果的群界面
     */
    private RelativeLayout searchGroup;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvDesc;
    private TextView tvAddStatus;

    /**
     * Group shown on the id-search card. It is replaced on each successful find and cleared by
     * UiEventHandler when a 4105 event names the same id.
     */
    Group group;

    // MessageLoop
    final UiEventHandler handler = new UiEventHandler(this);
    // 群所属企业ID
    int corpId = 0;

    /**
     * EFlag 更改
     */
    final Handler eFlaghandler = new FlagHandler(this);

    /**
     * Keeps only a weak reference to the activity, so a pending flag message does not keep a
     * finished activity in memory. Messages that arrive after it is collected are dropped.
     */
    private static class FlagHandler extends Handler {
        private final WeakReference<AddGroupAdvanced> activityRef;

        public FlagHandler(AddGroupAdvanced activity) {
            this.activityRef = new WeakReference<AddGroupAdvanced>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddGroupAdvanced activity = activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            activity.handleFlagMessage(msg);
        }
    }

    /**
     * 软键盘Handler
     */
    private final SoftInputHandler mSoftInputHandler = new SoftInputHandler(this);

    /**
     * what 1 hides the keyboard and then shows it again for etSearch, so the new input type takes
     * effect. what 2 only hides it. swapSoftInputMethod sends what 1 with a 200 ms delay.
     */
    private static class SoftInputHandler extends Handler {
        private final WeakReference<AddGroupAdvanced> activityRef;

        SoftInputHandler(AddGroupAdvanced activity) {
            this.activityRef = new WeakReference<AddGroupAdvanced>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    activityRef.get().im.hideSoftInputFromWindow(activityRef.get().etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    activityRef.get().im.showSoftInput(activityRef.get().etSearch, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case 2:
                    activityRef.get().im.hideSoftInputFromWindow(activityRef.get().etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /** 用于处理菜单切换的Handler */
    final MenuHandler menuHandler = new MenuHandler(this);

    /** 用于处理菜单切换 */
    private static class MenuHandler extends Handler {
        /**
         * Only what 1 is handled. It restyles the tab labels first and then rebuilds the search
         * box, because enableSearchBox reads isByQuery as the tab click has already set it.
         */
        final WeakReference<AddGroupAdvanced> activityRef;

        MenuHandler(AddGroupAdvanced activity) {
            this.activityRef = new WeakReference<AddGroupAdvanced>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddGroupAdvanced activity = activityRef.get();
            switch (msg.what) {
                case 1:
                    activity.enableMenuBar();
                    activity.enableSearchBox();
                    break;
            }
            super.handleMessage(msg);
        }
    }


    // 标示，是否已经获取完所有要搜索的结果
    boolean hasMore = false;
    // 标示，上一次按钮的检索是否还在执行
    boolean isNotRunning = true;
    // 检索结果的page
    int page = 1;
    // 检索的监听
    private interface GroupQueryListener {
    }

    /**
     * All UI changes for query search go through this handler, so the HTTP callbacks and the
     * timeout runnables post messages instead of touching views directly.
     */
    final HttpResultHandler httpResultHandler = new HttpResultHandler(this);

    /** 检索结果及列表状态的处理 Handler */
    private static class HttpResultHandler extends Handler {

        /** 列表底部 footer 是否已添加 */
        static boolean footerAdded = false;

        /**
         * Weak reference, so queued results do not keep the activity alive.
         */
        final WeakReference<AddGroupAdvanced> activityRef;

        HttpResultHandler(AddGroupAdvanced activity) {
            this.activityRef = new WeakReference<AddGroupAdvanced>(activity);
        }

        // 查看使用
        String testResponse = "{errcode:ok, result:\"[{gid:1424080, name:a-test1Hi, picture:2a88fcf8c64ad43a97dc417b41e524cc.jpg}, " +
                "{gid:1424430, name:testGroupWithAvatar, picture:690151690aeafba148df393c7adda5d6.png}, " +
                "{gid:1424302, name:testGroupWithAvatar2, picture:8dc6d50c3be089478c75a0a1d5912ac2.png}," +
                "{gid:1424789, name:国际化和p2sp运维组群, desc:国际化和p2sp问题沟通}, " +
                "{gid:1424788, name:聚聚群, bulletin:请大家标注一下自己的部门谢谢！大家多多交流！}, " +
                "{gid:1424787, name:企商-飓风2.0},{gid:1424786, name:三公主和一管家}, " +
                "{gid:1424785, name:逐字歌词制作app讨论群}, " +
                "{gid:1424783, name:中迅保险办理, bulletin:第一时间通知保险办理进程, desc:中迅}, " +
                "{gid:1424784, name:APP性能测试群},"+
                "{gid:1137386, name:宏恒艺术设计工作室 , picture:ed3e969fd78e504966519176af56ee1f.jpg}, " +
                "{gid:1138013, name:美图共赏, picture:5e71aaa74d5c1829fe5fc9b45b0d1a44.jpg}]\"}";

        /**
         * Message codes: 1 and 2 turn pull-to-refresh on and off; 3 and 4 add and remove the
         * loading footer; 5 parses a response; 6 ends a refresh; 7 scrolls to the top; 8 and 9
         * show the request URL and the raw response.
         */
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    activityRef.get().resultListByQuery.setPullRefreshEnable(true);
                    break;
                case 2:
                    activityRef.get().resultListByQuery.setPullRefreshEnable(false);
                    break;
                case 3:
                    // footerAdded keeps addFooterView and removeFooterView from running twice in a
                    // row. It is a static field, so one flag is shared by every instance of this
                    // handler class.
                    if (!footerAdded) {
                        activityRef.get().resultListByQuery.addFooterView(activityRef.get().footerView);
                        footerAdded = true;
                    }
                    break;
                case 4:
                    if (footerAdded) {
                        activityRef.get().resultListByQuery.removeFooterView(activityRef.get().footerView);
                        footerAdded = false;
                    }
                    break;
                case 5:
                    // Casting a null obj is allowed in Java. The null check below decides whether
                    // anything is done.
                    final String response = (String) msg.obj;
                    if (msg.obj != null) {
                        // 取消超时操作
                        LoadingDialog.dismiss();
                        // A reply reopens searchGroup, because isClick is what lets a new search
                        // start.
                        activityRef.get().isClick = true;
                        // PagedResult parses the raw response string. The total page count,
                        // returned count, total count and items are all read from it below.
                        final PagedResult result = new PagedResult(response);
                        // A result of 0 pages shows the no-group text in place of the list; any
                        // other count shows the list.
                        if (result.getTotalPage() == 0) {
                            activityRef.get().enableSearchResultByQuery(false);
                        } else {
                            activityRef.get().enableSearchResultByQuery(true);
                        }
                        // 如果未返回，即认为已经不能继续加载
                        if (result.getTotalPage() == 0 || result.getRetNum() == 0) {
                            // Nothing more can be loaded, so the paging state is reset and the
                            // footer removed. The break leaves the whole switch.
                            activityRef.get().clearSearchByQuery();
                            sendMessage(obtainMessage(4));
                            break;
                        } else {
                            // page is advanced only when this batch had items, so page always
                            // names the next page to request. For example, the first search starts
                            // at 1 and becomes 2 after one batch.
                            if (result.getItems() != null && result.getItems().size() > 0) {
                                activityRef.get().page ++;
                                for (int i=0; i<result.getItems().size(); i++) {
                                    // Items without a parsed group are skipped, so resultGroups
                                    // can end up shorter than the returned count.
                                    if (result.getItems().get(i).getGroup() != null) {
                                        activityRef.get().resultGroups.add(result.getItems().get(i).getGroup());
                                        activityRef.get().adapter.updateJoinState(result.getItems().get(i).getGroup());
                                    }
                                }
                                activityRef.get().adapter.notifyDataSetChanged();
                            }
                            // Lets the next last-item-visible callback start another request.
                            activityRef.get().isNotRunning = true;
                            // 搜索到第二页时，如果不为10条，则直接禁止搜索
                            if (activityRef.get().page == 2) {

                                // After the first batch (page now 2), the list scrolls back to the
                                // top so the fresh results are seen from their start.
                                sendMessage(obtainMessage(7));

                                // A first batch that is not exactly 10 is taken as the only page,
                                // so no footer is shown and load-more stays off.
                                if (result.getRetNum() != 10) {
                                    activityRef.get().clearSearchByQuery();
                                    sendMessage(obtainMessage(4));
                                    break;
                                } else {
                                    // A full first batch shows the footer and turns on hasMore. If
                                    // the total count is exactly 10, that single page was all
                                    // there was, and the state is reset at once.
                                    sendMessage(obtainMessage(3));
                                    activityRef.get().hasMore = true;
                                    if (result.getTotalNum() == result.getRetNum()) {
                                        activityRef.get().clearSearchByQuery();
                                        sendMessage(obtainMessage(4));
                                        break;
                                    }
                                }
                            }
                            // The batch counts as the last one when a further page was already
                            // expected and the page count plus one equals the next page number, or
                            // when a full batch of 10 came back under the same condition.
                            if ((activityRef.get().hasMore && result.getTotalPage() + 1 == activityRef.get().page) || (result.getRetNum() == 10 && result.getTotalPage() + 1 == activityRef.get().page)) {
                                activityRef.get().clearSearchByQuery();
                                sendMessage(obtainMessage(4));
                            }
                        }
                    }
                    break;
                case 6:
                    // Stops the pull-to-refresh header animation.
                    activityRef.get().resultListByQuery.finishRefreshing();
                    break;
                case 7:
                    // Uses smooth scrolling, so the move to the top is animated.
                    activityRef.get().resultListByQuery.smoothScrollToPosition(0);
                    break;
                case 8:
                    if (msg.obj != null) {
                        // Both display codes, 8 and 9, ignore a null payload.
                        activityRef.get().resultUrlByQuery.setText((String)msg.obj);
                    }
                    break;
                case 9:
                    if (msg.obj != null) {
                        activityRef.get().resultTmpByQuery.setText((String)msg.obj);
                    }
                    break;
            }
            // Each case above fetches the activity again with activityRef.get() rather than once
            // at the top.
            super.handleMessage(msg);
        }

    }

    // 重置分页检索状态
    void clearSearchByQuery() {
        // page goes back to 1, so the next getQueryUrl asks for the first page. hasMore false
        // keeps load-more idle until a full first batch comes back.
        hasMore = false;
        page = 1;
        isNotRunning = true;
    }

    /**
     * Inflated in initView. It is attached to and removed from the list only through
     * HttpResultHandler messages 3 and 4.
     */
    View footerView;
    // 导航栏
    private NaviBar naviBar;
    // 屏幕宽度
    int screenWidth;
    /**
     * Every touch is handed to dispatchTouchProcess from the base class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return dispatchTouchProcess(event);
    }

    /**
     * One instance per tab label. byQuery tells whether that label selects query mode.
     */
    private class TabClickListener implements View.OnClickListener {

        final HorizontalScrollView scrollView;
        final boolean byQuery;

        TabClickListener(HorizontalScrollView scrollView, boolean byQuery) {
            this.scrollView = scrollView;
            this.byQuery = byQuery;
        }

        @Override
        public void onClick(View v) {

            // A click on the tab that is already active returns early. This keeps enableSearchBox
            // from saving the current text into the other mode's slot.
            if (byQuery == isByQuery) {
                return;
            }

            if (byQuery) {
                // The query page sits at x 0 and the id page at one screen width, which matches
                // the order of views.
                scrollView.smoothScrollTo(0, 0);
                isByQuery = true;
            } else {
                scrollView.smoothScrollTo(screenWidth, 0);
                isByQuery = false;
            }
            // The restyle is queued as a message rather than called directly.
            menuHandler.sendMessage(menuHandler.obtainMessage(1));
        }

    }

    /**
     * 清除View结构中的Drawable对象
     * @param view 需要清除的 View 对象
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    // IM对象
    InputMethodManager im;

    // 是否允许发起搜索
    boolean isClick = true;

    /**
     * Set at the end of setGroupFindResult and by setGroupStatus. A card click opens GroupInfo
     * when this is true and GroupUnjoinedInfo otherwise.
     */
    boolean isJoined;

    @Override
    @SuppressLint("InflateParams")
    protected void initView(Context context) {
        // The search field, the delete icon and the search button are found on the activity
        // layout, so both tabs share them. The card and list views are found inside the inflated
        // pages.
        mAddGroupHorizontalScrollView = (TabHorizontalScrollView) findViewById(R.id.addgroup_scrollview);

        // The two pages are inflated without a parent and are later given to the tab scroll view.
        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        /** 通过ID方式添加 */
        View addById = mInflater.inflate(R.layout.add_group_by_id, null);

        /** 通过查询方式添加 */
        View addByQuery = mInflater.inflate(R.layout.add_group_by_query, null);

        // Both pages are given to the tab view: the query page first, then the group-number page.
        views = new View[]{addByQuery, addById};

        // These two labels act as the tabs; enableMenuBar recolours them.
        addGroupByQuery = (TextView) findViewById(R.id.addgroup_by_query);
        addGroupById = (TextView) findViewById(R.id.addgroup_by_id);

        /*
         *  通过ID添加Layout
         */
        etSearch = (EditText) findViewById(R.id.search_edit);

        searchDeleteBt = (ImageView) findViewById(R.id.search_delete);

        search = (Button) findViewById(R.id.search_bt);

        /*
         * 查询 Layout
         */
        searchGroup = (RelativeLayout) addById.findViewById(R.id.search_group);
        // These card views live in the id page and are filled by setGroupFindResult.
        ivAvatar = (ImageView) addById.findViewById(R.id.iv_avatar);
        tvName = (TextView) addById.findViewById(R.id.tv_name);
        tvDesc = (TextView) addById.findViewById(R.id.tv_message);
        tvAddStatus = (TextView) addById.findViewById(R.id.add_group_status);
        tvNoGroup = (TextView)addById.findViewById(R.id.no_group);

        /*
         *  通过查询添加 Layout
         */
        resultListByQuery = (PullRefreshAndLastItemVisibleListView)addByQuery.findViewById(R.id.add_group_by_query_list);
        // 底部loading view
        footerView = View.inflate(this, R.layout.pull_refresh_and_lastitemvisible_listview_footer, null);
        queryNoGroup = (TextView)addByQuery.findViewById(R.id.no_group);
        resultUrlByQuery = (TextView)addByQuery.findViewById(R.id.add_group_by_query_url);
        resultTmpByQuery = (TextView)addByQuery.findViewById(R.id.add_group_by_query_result);

        resultGroups = new ArrayList<Group>();
        // The adapter and resultGroups share one list, and the adapter also keeps the join states
        // that setGroupStatus reads.
        adapter = new AddGroupByQueryListAdapter(this, resultGroups);
        resultListByQuery.setAdapter(adapter);

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);

    }

    /**
     * Needs the views found in initView. isByQuery is still false here, so the id tab is the
     * starting mode.
     */
    @Override
    protected void initParam(Context context) {

        // 初始时隐藏查询界面
        searchGroup.setVisibility(View.INVISIBLE);

        // The search button starts disabled when the field is empty, and the text watcher keeps it
        // in step afterwards.
        enableSearchButton();

        // 屏幕宽度
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Tabs start past the query page (one leading page), on the group-number page, with the
        // group-number label as anchor and the screen width as the first offset.
        mAddGroupHorizontalScrollView.setChildViews(views, 1, 0,
                new TabScrollOffsetCallback(addGroupById, screenWidth));

        // Phone IM
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The initial restyle gives the id hint, the numeric input type and the 19-character
        // limit.
        menuHandler.sendMessage(menuHandler.obtainMessage(1));

    }

    /**
     * 滚动目标的偏移量计算
     */
    static class TabScrollOffsetCallback implements TabHorizontalScrollView.ChildLayoutCallback {

        /**
         * Used only until the first global layout, where onGlobalLayout sets it to 0.
         */
        int offset;
        final View anchorView;

        TabScrollOffsetCallback(View anchorView, int offset) {
            this.anchorView = anchorView;
            this.offset = offset;
        }

        @Override
        public void onMeasureChild(int selectedItem, int position, int y, final int[] dest) {
            dest[0] = position;
            dest[1] = y;
            if (selectedItem == 0) {
                dest[0] = position - offset;
            }
        }

        @Override
        public void onGlobalLayout() {
            // After the first layout no further shift is applied.
            offset = 0;
        }
    }

    /**
     * Wires the back button, the search field, the tabs, the card, and list refresh and load-more.
     * Each callback reads the mode and paging fields shared with HttpResultHandler.
     */
    @Override
    protected void initListener(Context context) {

        // The keyboard is toggled before finish.
        naviBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 输入法
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
            }
        });

        // Each edit refreshes the delete icon and the search button. setText calls in
        // enableSearchBox fire this as well.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDeleteBt();
                enableSearchButton();
            }
        });

        /**
         * 键盘回车检索
         */
        etSearch.setOnKeyListener(new OnKeyListener() {
           @Override
           public boolean onKey(View v, final int keyCode, KeyEvent event) {

               InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               final boolean isOpen = imm != null && imm.isActive(v);
               if (isOpen) {
                   if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                       // 搜索
                       searchGroup();
                   }
               }
               // Returning false leaves the key to the field's normal handling.
               return false;
           }
        });

        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same path as the keyboard search. All checks happen inside searchGroup.
                searchGroup();
            }
        });

        // Clears the field and the saved value of the current mode only, so the other tab's saved
        // text stays.
        searchDeleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                if (isByQuery) {
                    query = null;
                } else {
                    id = "";
                }
            }
        });

        // 跳转 群组详情
        searchGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing before the first successful id search.
                if (group != null) {
                    if (!isJoined) {
                        IntentUtil.startActivity(AddGroupAdvanced.this, GroupUnjoinedInfo.class,
                                "chat_intent_group_entity", group);
                    } else {
                        // The corp id is passed as a string; it is 0 unless a local lookup or
                        // showEFlagByNet set it.
                        IntentUtil.startActivity(AddGroupAdvanced.this, GroupInfo.class,
                                "chat_intent_chatId", group.gid, "is_from", AddGroupAdvanced.this.getClass().getName(), "corp_id", corpId + "");
                    }
                }

            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 通过查询添加
        addGroupByQuery.setOnClickListener(new TabClickListener(mAddGroupHorizontalScrollView, true));
        // 通过群号添加
        addGroupById.setOnClickListener(new TabClickListener(mAddGroupHorizontalScrollView, false));

        // 下拉刷新
        resultListByQuery.setPullRefreshEnable(false);
        // Pull-to-refresh reruns the last query from page 1. The posted runnable handles a reply
        // that never arrives.
        resultListByQuery.setPullRefreshListViewListener(new PullRefreshListView.RefreshListener() {

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onRefresh() {
                // 重新搜索
                if (isNotRunning && StringUtil2.isNotEmpty(query)) {
                    // isRefresh true ends the refresh header on reply, and isLoadMore false clears
                    // the list and paging first.
                    searchGroupByQuery(addGroupByQueryListener, query, true, false);
                }
                // 超时控制，无返回情况特殊处理，下拉隐藏
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Acts only if the loading dialog is still up after 3 seconds. A reply in
                        // time dismisses the dialog, so the runnable then does nothing.
                        if (LoadingDialog.isShowing()) {
                            isClick = true;
                            LoadingDialog.dismiss();
                            MiscUtils.showToast(R.string.search_timeout);
                            if (isByQuery) {
                                // 结束下拉刷新
                                httpResultHandler.sendMessage(httpResultHandler.obtainMessage(6));
                                clearSearchByQuery();
                            }
                        }
                    }
                }, 3000);
            }

            @Override
            public void onLoadMore() {
            }
        });

        // 上拉加载更多
        resultListByQuery.setOnLastItemVisibleListener(new PullRefreshAndLastItemVisibleListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // isNotRunning is cleared before the request, so repeated last-item callbacks
                // cannot start parallel page loads. Message 5 or the fail callback sets it back.
                if (hasMore && isNotRunning && StringUtil2.isNotEmpty(query)) {
                    isNotRunning = false;
                    searchGroupByQuery(addGroupByQueryListener, query, false, true);
                    // 超时控制，无返回情况特殊处理，上拉隐藏
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On timeout in query mode, the footer is removed and paging is reset,
                            // so load-more stops until a new search.
                            if (LoadingDialog.isShowing()) {
                                isClick = true;
                                LoadingDialog.dismiss();
                                MiscUtils.showToast(R.string.search_timeout);
                                if (isByQuery) {
                                    // 取消 footer loading
                                    httpResultHandler.sendMessage(httpResultHandler.obtainMessage(4));
                                    clearSearchByQuery();
                                }
                            }
                        }
                    }, 3000);
                }
            }
        });

    }

    /**
     * 获取Request Url 字符串
     */
    private String getQueryUrl(String value) {
        String encodeValue = "";
        String url = "";
        try {
            encodeValue = URLEncoder.encode(value, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder result = new StringBuilder();
        result.append(queryUrl).append(encodeValue).append(toJson).append("&page=").append(page);
        url = result.toString();
        httpResultHandler.sendMessage(httpResultHandler.obtainMessage(8, url));
        return url;
    }

    // 请求
    final GroupQueryListener addGroupByQueryListener = new GroupQueryListener() {
    };



    /**
     * 搜索功能
     */
    void searchGroupByQuery(final GroupQueryListener listener, final String value, final boolean isRefresh, final boolean isLoadMore) {

        // 不加载更多了，即清空数据重新加载
        if (!isLoadMore) {
            adapter.clearAll();

            httpResultHandler.sendMessage(httpResultHandler.obtainMessage(4));

            clearSearchByQuery();
        }

        // The listener callbacks only post messages or set a flag, so the UI changes run on the
        // handler's thread.
        final HttpClientMgr client = HttpClientMgr.getInstance();

        // Only a non-empty response is posted for display and parsing. The refresh indicator is
        // stopped either way when this was a pull refresh. A failure only frees the next request;
        // the timeout in the caller hides the loading dialog.
        client.request(getQueryUrl(value), null, null, new MessageListener() {

            @Override
            public void receive(String response) {
                if (StringUtil2.isNotEmpty(response)) {
                    // The raw text (9) is posted before the parse (5), so the display updates
                    // ahead of the list.
                    httpResultHandler.sendMessage(httpResultHandler.obtainMessage(9, response));

                    httpResultHandler.sendMessage(httpResultHandler.obtainMessage(5, response));
                }
                if (isRefresh) {
                    httpResultHandler.sendMessage(httpResultHandler.obtainMessage(6));
                }
            }

            @Override
            public void fail(int code, String message) {
                // Only the load-more gate is reopened. isClick and the dialog are left to the
                // timeout runnable.
                isNotRunning = true;
            }
        });

    }

    /**
     * Checks run in order: empty text, id format in id mode, network, then the isClick gate. Any
     * failure shows a toast and returns before a request is sent.
     */
    void searchGroup() {

        ActionLogUtil.logAction();

        final String value = etSearch.getText().toString().trim();
        if (StringUtil2.isNull(value)) {
            if (!isByQuery) {
                MiscUtils.showToast(R.string.input_wrong_groupid);
            } else {
                // 查询检索内容不能为空
                MiscUtils.showToast(R.string.input_wrong_groupquery);
            }
            return;
        }
        if (!isByQuery && !MiscUtils.isValidGroupId(value)) {
            MiscUtils.showToast(R.string.input_wrong_groupid);
            return;
        }
        // 是否有网络连接
        if (!NetworkUtil.isConnected()) {
            MiscUtils.showToast(R.string.chat_net_fail);
            return;
        }

        // 是否是第一次点击
        if (isClick) {
            isClick = false;
        } else {
            return;
        }

        // 开启下拉刷新
        httpResultHandler.sendMessage(httpResultHandler.obtainMessage(1));

        // 通过查询来搜索
        if (isByQuery) {
            // 重置页码
            clearSearchByQuery();
            // Saved so refresh and load-more can rerun the same text.
            this.query = value;
            searchGroupByQuery(addGroupByQueryListener, value, false, false);
            // 查询点击，输入法应消失
            mSoftInputHandler.sendMessage(mSoftInputHandler.obtainMessage(2));
        } else {
            long groupId;
            try {
                groupId = Long.valueOf(value);
                id = value;
            } catch (NumberFormatException e) {
                // A value that passes isValidGroupId but does not parse as a long is reported with
                // the code UiEventHandler maps to a not-found result. setGroupFindResult(false)
                // then reopens isClick.
                UIEvent.getInstance().send(12329);
                return;
            }
            // The result comes back later as a UiEventHandler message.
            GroupManager.getInstance().sendFindGroupRequest(groupId);
        }

        LoadingDialog.show(this,new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back on the dialog reopens the gate. Returning false lets the dialog handle
                    // the key as usual.
                    isClick = true;
                }
                return false;
            }
        });
        // 超时控制，无返回情况特殊处理
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // After 3 seconds with the dialog still showing, id mode hides the card and shows
                // the no-group text, and query mode ends the refresh header.
                if (LoadingDialog.isShowing()) {
                    isClick = true;
                    LoadingDialog.dismiss();
                    MiscUtils.showToast(R.string.search_timeout);
                    if (!isByQuery) {
                        // 隐藏界面
                        enableSearchResultById(false);
                    } else {
                        // 结束下拉刷新
                        httpResultHandler.sendMessage(httpResultHandler.obtainMessage(6));
                    }
                }
            }
        }, 3000);
    }

    /**
     * Only id mode is handled. Success shows the card with name, description, avatar, joined label
     * and a flag icon when the group has a corp id above 0.
     */
    void setGroupFindResult(boolean exist, Object obj) {
        // Clears any flag icon left from an earlier result before the new one is drawn.
        tvName.setCompoundDrawables(null, null, null, null);

        if (!isByQuery) {
            if (!exist) {
                // 搜索结果隐藏
                enableSearchResultById(false);
                // 数据返回，结束等待
                LoadingDialog.dismiss();
                isClick = true;
                MiscUtils.showToast(R.string.find_group_empty);
                return;
            }
            // 数据返回，结束等待
            LoadingDialog.dismiss();
            isClick = true;
            group = (Group) obj;
            // 用户输入ID与返回群组ID不相等
            if (StringUtil2.isNotEmpty(id) && group.gid != Long.valueOf(id)) {
                enableSearchResultById(false);
                return;
            }
            // 展示更新搜索的结果
            enableSearchResultById(true);

            // 是否已经加入该讨论组
            Group _group = GroupManager.getInstance().getGroup(group.gid);
            if (_group != null) {
                tvAddStatus.setText(R.string.join_group_add_joined);
                tvAddStatus.setVisibility(View.VISIBLE);
            } else {
                tvAddStatus.setVisibility(View.GONE);
            }
            // 名称
            tvName.setText(group.getDisplayName());
            // 描述
            if (StringUtil2.isNotEmpty(group.desc)) {
                tvDesc.setText(group.desc);
            } else {
                tvDesc.setText("");
            }
            // 图标
            if (_group != null) {
                corpId = group.corpId;
                if (corpId > 0) {
                    Drawable emotionDrawable = getResources().getDrawable(R.drawable.e_flag_icon);
                    emotionDrawable.setBounds(0, 0, emotionDrawable.getIntrinsicWidth(),
                                    emotionDrawable.getIntrinsicHeight());
                    tvName.setCompoundDrawables(null, null, emotionDrawable, null);
                } else {
                    tvName.setCompoundDrawables(null, null, null, null);
                    showEFlagByNet();
                }
            } else {
                if (NetworkUtil.isConnected()) {
                    showEFlagByNet();
                } else {
                    MiscUtils.showToast(R.string.chat_net_fail);
                }
            }
            // 获取群图标URI
            ImageLoader2.getInstance().loadHeadImage(group.getHeadUrl(), group.getDisplayName(), R.drawable.default_headicon_group, ivAvatar,
                            group.gid, true, TAG);
            // Set last, after the card is filled. The card click reads it.
            isJoined = _group != null;
        }
    }


    /**
     * Requests corp ids for this one gid. The callback keeps the first id and, if it is above 0,
     * posts 4160 so the flag is drawn through eFlaghandler. The callback reads the group field
     * again when it runs.
     */
    private void showEFlagByNet() {
        LongSparseArray<Integer> gidList = new LongSparseArray<Integer>();
        gidList.put(group.gid, 0);
        GroupManager.CorpIdsCallback callback = new GroupManager.CorpIdsCallback() {

            @Override
            public void onCorpIdsReceived(LongSparseArray<List<Integer>> data) {
                if (data == null || data.indexOfKey(group.gid) < 0) {
                    return;
                }
                corpId = data.get(group.gid).get(0);
                group.corpId = corpId;
                if (corpId > 0) {
                    Message msg = new Message();
                    msg.what = 4160;
                    eFlaghandler.sendMessage(msg);
                }
            }
        };
        GroupManager.getInstance().fetchCorpIdsFromNet(callback, gidList);
    }

    /**
     * 显示企业标识图标
     */
    void handleFlagMessage(Message msg) {
        Drawable drawable = getResources().getDrawable(R.drawable.e_flag_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvName.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 当群组列表ItemView头像下载成功，根据gid在群组列表查找此Item的View并更新头像
     * @param obj 成功下载的group
     */
    void requestAvatarFromQuerySearch(final Object obj) {
        if (obj == null) {
            return;
        }
        Group group = (Group) obj;
        if (StringUtil2.isNull(group.head)) {
            return;
        }
        View view = resultListByQuery.findViewWithTag("AddGroupByQueryListAdapter" + group.gid);
        if (view == null) {
            return;
        }
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        if (ivAvatar == null) {
            return;
        }
        ImageLoader2.getInstance().loadHeadImage(group.getHeadUrl(), group.getDisplayName(), R.drawable.default_headicon_group, ivAvatar,
                        group.gid, true, TAG);
    }

    /**
     * Routes UI events: 12328 and 12329 are find results, 4113 and 4105 are join success and
     * failure, and 12338 is an avatar ready for a list row.
     */
    private static class UiEventHandler extends Handler {

        private final WeakReference<AddGroupAdvanced> activityRef;

        public UiEventHandler(AddGroupAdvanced activity) {
            this.activityRef = new WeakReference<AddGroupAdvanced>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base handling runs before the switch for every code.
            super.handleMessage(msg);
            switch (msg.what) {
                case 12328:
                    activityRef.get().setGroupFindResult(true, msg.obj);
                    break;
                case 12329:
                    activityRef.get().setGroupFindResult(false, null);
                    break;
                case 4113:
                     activityRef.get().setGroupStatus(true);
                    break;
                case 4105:
                     // A failure for the id on the card clears group first, so the id-mode check
                     // in setGroupStatus no longer matches.
                     long groupId = UIEvent.getLongFromMessage(msg);
                     if (groupId > 0) {
                         if (String.valueOf(groupId).equals(activityRef.get().id)) {
                             activityRef.get().group = null;
                         }
                     }
                     activityRef.get().setGroupStatus(false);
                    break;
                case 12338:
                    activityRef.get().requestAvatarFromQuerySearch(msg.obj);
                    break;
            }
        }
    }

    /**
     * 更新群组加入的状态
     * @param status true为加入成功，false为加入失败
     */
    void setGroupStatus(boolean status) {
        if (isByQuery) {
            // A lastUnjoinedGid of 0 means no row join is pending, so the row update is skipped.
            if (adapter != null && adapter.lastUnjoinedGid != 0) {
                // 是否已经加入该讨论组
                Group _group = GroupManager.getInstance().getGroup(adapter.lastUnjoinedGid);
                if (_group != null) {
                    if (status) {
                        adapter.markJoined(adapter.lastUnjoinedGid);
                        adapter.notifyDataSetChanged();
                        IntentUtil.startActivity(AddGroupAdvanced.this, GroupInfo.class,
                                "chat_intent_chatId", adapter.lastUnjoinedGid, "is_from", AddGroupAdvanced.this.getClass().getName());
                    } else {
                        adapter.markUnjoined(adapter.lastUnjoinedGid);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // With no local group, only a failure is recorded on the row.
                    if (!status) {
                        adapter.markUnjoined(adapter.lastUnjoinedGid);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // Runs in query mode too, so a join made from the id card is reflected even after
            // switching tabs.
            if (group != null && StringUtil2.isNotEmpty(id) && Long.valueOf(id) == group.gid) {
                if (status) {
                    isJoined = true;
                    // 群组 isJoined 标示
                    tvAddStatus.setText(R.string.join_group_add_joined);
                    tvAddStatus.setVisibility(View.VISIBLE);
                    IntentUtil.startActivity(AddGroupAdvanced.this, GroupInfo.class,
                            "chat_intent_chatId", group.gid, "is_from", AddGroupAdvanced.this.getClass().getName());
                } else {
                    isJoined = false;
                    tvAddStatus.setVisibility(View.GONE);
                }
            }
            // Recomputes every stored row state after any status change.
            if (adapter != null && adapter.joinStates.size() != 0) {
                adapter.refreshJoinStates();
                adapter.notifyDataSetChanged();
            }
        } else {
            if (group != null && StringUtil2.isNotEmpty(id) && Long.valueOf(id) == group.gid) {
                if (status) {
                    isJoined = true;
                    // 群组 isJoined 标示
                    tvAddStatus.setText(R.string.join_group_add_joined);
                    tvAddStatus.setVisibility(View.VISIBLE);
                    IntentUtil.startActivity(AddGroupAdvanced.this, GroupInfo.class,
                            "chat_intent_chatId", group.gid, "is_from", AddGroupAdvanced.this.getClass().getName());
                } else {
                    isJoined = false;
                    tvAddStatus.setVisibility(View.GONE);
                }
            } else {
                // 隐藏界面
                searchGroup.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs after isByQuery has flipped, so the field still holds the previous mode's text. For
     * example, switching to query mode saves "123" into id. It then sets the length limit (1000 or
     * 19) and input type, restores the saved text with the cursor at its end, and refreshes the
     * keyboard.
     */
    void enableSearchBox() {

        // 保存切换前页面的输入内容
        String content = etSearch.getText().toString().trim();
        if (StringUtil2.isNotEmpty(content)) {
            if (isByQuery) {
                this.id = content;
            } else {
                this.query = content;
            }
        }

        if (isByQuery) {
            // 通过查询
            etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT_SEARCH_QUERY)});
            etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
            if (StringUtil2.isNotEmpty(this.query)) {
                etSearch.setText(this.query);
                etSearch.setSelection(this.query.length());
            } else {
                etSearch.setText("");
            }
        } else {
            // 通过群号
            etSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COUNT_SEARCH_ID)});
            etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (StringUtil2.isNotEmpty(this.id)) {
                etSearch.setText(this.id);
                etSearch.setSelection(this.id.length());
            } else {
                etSearch.setText("");
            }
        }
        // The keyboard is re-shown so the changed input type applies.
        swapSoftInputMethod();
    }


    void enableSearchButton() {
        // Enabled only when the field has at least one character.
        search.setEnabled(etSearch.getText().length() > 0);
    }

    /**
     * INVISIBLE keeps the card's layout space while the no-group text shows.
     */
    void enableSearchResultById(boolean visible) {
        if (visible) {
            searchGroup.setVisibility(View.VISIBLE);
            tvNoGroup.setVisibility(View.INVISIBLE);
        } else {
            searchGroup.setVisibility(View.INVISIBLE);
            tvNoGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list uses GONE, so the no-group text takes its place.
     */
    void enableSearchResultByQuery(boolean value) {
        if (value) {
            resultListByQuery.setVisibility(View.VISIBLE);
            queryNoGroup.setVisibility(View.INVISIBLE);
        } else {
            resultListByQuery.setVisibility(View.GONE);
            queryNoGroup.setVisibility(View.VISIBLE);
        }
    }

    void enableDeleteBt() {
        if (etSearch.length() > 0) {
            searchDeleteBt.setVisibility(View.VISIBLE);
        } else {
            searchDeleteBt.setVisibility(View.GONE);
        }
    }

    /**
     * The active tab turns blue, the other black, and the hint matches the mode.
     */
    void enableMenuBar() {
        if (isByQuery) {
            addGroupByQuery.setTextColor(getResources().getColor(R.color.color_blue_normal));
            addGroupById.setTextColor(getResources().getColor(R.color.color_black_normal));
            etSearch.setHint(R.string.hint_search_group_by_query);
        } else {
            addGroupByQuery.setTextColor(getResources().getColor(R.color.color_black_normal));
            addGroupById.setTextColor(getResources().getColor(R.color.color_blue_normal));
            etSearch.setHint(R.string.hint_search_group);
        }
    }

    // 搜索群组限制长度
    private static final int MAX_COUNT_SEARCH_ID = 19; // id 限制长度
    private static final int MAX_NUM_PER_PAGE = 10; // 一次页码搜索结果最大数
    private static final int MAX_COUNT_SEARCH_QUERY = 1000; // 查询内容限制长度

    /**
     * im is set in initParam, so calls before that return here. Removing pending messages first
     * means rapid tab switches cause one keyboard refresh, 200 ms after the last switch.
     */
    private void swapSoftInputMethod() {
        if (etSearch == null || im == null) {
            return;
        }
        // 延时切换
        mSoftInputHandler.removeMessages(1);
        mSoftInputHandler.sendMessageDelayed(mSoftInputHandler.obtainMessage(1), 200);
    }

    /**
     * A right fling closes the screen; other flings are ignored.
     */
    @Override
    protected void checkFling(int fling) {
        switch (fling) {
        case GESTURE_FLING_RIGHT:
            finish();
            break;
        default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_group_advanced;
    }

    /**
     * Hands UiEventHandler to the base class.
     */
    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * Drawable callbacks are cleared before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        // 图片资源回收
        View view = findViewById(R.id.layout_add_group);
        unbindDrawables(view);
        super.onDestroy();
    }
}
