/*
 * Runs the first share-target screen: it lists conversations through ShareTargetAdapter2 and turns
 * a tap into either a direct selection or a move to a sub-screen. Employee, app and VIP rows open
 * sub-screens after installing a SelectCallback. That callback appends this activity to the
 * reported activity array and forwards everything to the SelectActivity found in initParam. Direct
 * rows and search hits go through select, which reports a one-entry source-to-id map when the
 * function type is 1. Cancel and back report a null selection instead. Handler messages with
 * certain codes reload the adapter, and event-bus registration between onCreate and onDestroy lets
 * auth changes re-run the staff search.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ShareTargetAdapter2;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.helper.AnimationHelper;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TextUtil;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.widget.NaviBar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ShareTargetSelect extends BaseActivity {

    /** 日志打印 */
    private static final String TAG = "ShareTargetSelect";
    ShareTargetAdapter2 conversationListAdapter;
    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed screen alive;
     * once it is collected, incoming messages are dropped.
     */
    private static class ShareTargetSelectHandler extends Handler {
        /** 本类的弱指针 */
        private final WeakReference<ShareTargetSelect> activityRef;

        /**
         * 构造函数
         *
         * @param activity 本类对象
         */
        ShareTargetSelectHandler(final ShareTargetSelect activity) {
            activityRef = new WeakReference<ShareTargetSelect>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ShareTargetSelect activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Built in a field initializer so the handler exists before the base class asks for it through
     * initHandler.
     */
    private final Handler handler = new ShareTargetSelectHandler(this);
    /** 参数 */
    SelectParameters mSelectParameters;
    /** 存放选中 */
    private final Map<Integer, List<Long>> selectedIds = new HashMap<>();
    /** selectAcitivty */
    SelectActivity selectActivity;
    /** 搜索列表 */
    SearchPanel searchListView;

    private RelativeLayout searchBox;

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_target_select;
    }

    @Override
    protected void checkFling(int dx) {

    }

    @Override
    protected void initView(Context context) {
        navibarLayout = (NaviBar) findViewById(R.id.navibar_layout);
        // The editable search field is hidden; the text view shown in its place opens the search
        // panel when tapped (see initListener).
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        tvContactSearch = (TextView) findViewById(R.id.search_tv);
        tvContactSearch.setVisibility(View.VISIBLE);
        searchBox = (RelativeLayout) findViewById(R.id.search_box);
        // The forward slot is turned into a cancel button wired to cancelListener, which is
        // already set because field initializers run before initView.
        navibarLayout.setForwardTitle(getResources().getString(R.string.forward_cancel));
        navibarLayout.setForwardVisibility(View.VISIBLE);
        navibarLayout.setForwardListener(cancelListener);
    }

    public SelectActivity getSelectActivity() {
        return selectActivity;
    }

    /**
     * 初始化listViewAdapter
     */
    private void initListView() {
        // Runs from onCreate after super.onCreate and passes mSelectParameters into the adapter,
        // so the parameters must already have been read.
        ListView listView = (ListView) findViewById(R.id.lv_conversation);
        conversationListAdapter = new ShareTargetAdapter2(this, listView, mSelectParameters);
        listView.setAdapter(conversationListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                LogUtil.i(TAG, "ShareTargetSelect::initListView::onItemClick position->" + position);
                // Rows of view type 1 are not selectable and taps on them are ignored.
                if (conversationListAdapter.getItemViewType(position) == 1) {
                    return;
                }
                if (conversationListAdapter.getItemViewType(position) == 0) { // 员工项
                    Intent intent = new Intent();
                    intent.putExtras(new Bundle());
                    intent.setClass(ShareTargetSelect.this, ShareTargetNewConversationForEmployee.class);
                    intent.putExtra("parameters", mSelectParameters);
                    // For example, if the employee screen reports [A], SelectActivity receives [A,
                    // this]; a null array becomes [this]. The select activity thereby gets every
                    // screen in the chain.
                    setSelectCallback(new SelectCallback() {
                        @Override
                        public void onSelectFinish(final Activity[] activitys, final Map<Integer, List<Long>> selectedIds) {
                            Activity[] originActivitys = activitys;
                            if (activitys == null) {
                                originActivitys = new Activity[0];
                            }
                            // 加上本身的
                            Activity[] myactivitys = new Activity[originActivitys.length + 1];
                            // Copies length - 1 elements, which is exactly the original array,
                            // leaving the last slot for this screen.
                            System.arraycopy(originActivitys, 0, myactivitys , 0, myactivitys.length - 1);
                            myactivitys [myactivitys .length - 1] = ShareTargetSelect.this;
                            if (selectActivity != null) {
                                if (selectActivity.getSelectCallback() == null) {
                                    SelectCallbackManager.getInstance().restoreSelectCallback(selectActivity);
                                }
                                selectActivity.onSelectFinish(myactivitys, selectedIds);
                            }

                        }

                        public int describeContents() {
                            return 0;
                        }

                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });
                    startActivity(intent);
                    return;
                }
                // Both row types open ShareTargetNewSelectActivity. Only type 3 adds
                // forward_to_app_from, which makes that screen show apps; type 6 sends none, so it
                // falls back to the VIP list.
                if (conversationListAdapter.getItemViewType(position) == 3
                        || conversationListAdapter.getItemViewType(position) == 6) {
                    Intent intent = new Intent(ShareTargetSelect.this, ShareTargetNewSelectActivity.class);
                    intent.putExtra("parameters", mSelectParameters);
                    if (conversationListAdapter.getItemViewType(position) == 3) {
                        int appFrom = 3;
                        // The app source is 2 when any entry of the inherited activities
                        // collection is a Share, and 3 otherwise.
                        for (Object activity : activities) {
                            if (activity instanceof Share) {
                                appFrom = 2;
                                break;
                            }
                        }
                        intent.putExtra("forward_to_app_from", appFrom);
                    }
                    setSelectCallback(new SelectCallback() {
                        @Override
                        public void onSelectFinish(final Activity[] activitys, final Map<Integer, List<Long>> selectedIds) {
                            Activity[] originActivitys = activitys;
                            if (activitys == null) {
                                originActivitys = new Activity[0];
                            }
                            // 加上本身的
                            Activity[] myactivitys = new Activity[originActivitys.length + 1];
                            System.arraycopy(originActivitys, 0, myactivitys , 0, myactivitys.length - 1);
                            myactivitys [myactivitys .length - 1] = ShareTargetSelect.this;
                            if (selectActivity != null) {
                                if (selectActivity.getSelectCallback() == null) {
                                    SelectCallbackManager.getInstance().restoreSelectCallback(selectActivity);
                                }
                                selectActivity.onSelectFinish(myactivitys, selectedIds);
                            }

                        }

                        public int describeContents() {
                            return 0;
                        }

                        public void writeToParcel(Parcel dest, int flags) {

                        }
                    });
                    startActivity(intent);
                    return;
                }
                // All remaining rows carry a ShareTargetAdapter2.ItemTag as the view tag, and the
                // tag decides which id is reported.
                ShareTargetAdapter2.ItemTag itemTag = (ShareTargetAdapter2.ItemTag) view.getTag();

                // Group and topic rows report their gid; public accounts and every other type
                // report itemId. The itemType is passed on as the source code.
                long targetId = 0;
                if (itemTag.itemType == 7) { // 公众号
                    targetId = itemTag.itemId;
                } else if (itemTag.itemType == 2) { // 群聊
                    targetId = itemTag.gid;
                } else if (itemTag.itemType == 6) { // 话题聊天处理
                    targetId = itemTag.gid;
                } else {
                    targetId = itemTag.itemId;
                }
                select(targetId, itemTag.itemType);
            }
        });
    }
    // 取消按钮监听器
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (selectActivity != null) {
                selectActivity.onSelectFinish(new SelectActivity[] {
                    ShareTargetSelect.this
                }, null);
            }
            ActionLogUtil.logShareCancel();
            finish();
        }
    };
    /** 导航条 */
    private NaviBar navibarLayout;
    private TextView tvContactSearch;
    @Override
    protected void initListener(Context context) {
        tvContactSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        // The back arrow goes through onBackPressed so it shares the search-dismiss and
        // null-report logic with the hardware back key.
        navibarLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        Bundle bundle = getIntent().getExtras();
        // The parameters are read only when present; onCreate, initListView and select all
        // dereference mSelectParameters afterwards.
        if (bundle != null && bundle.getParcelable("parameters") != null) {
            mSelectParameters = bundle.getParcelable("parameters");
        }
        BaseBridgeActivity act = getSecondActivity();
        if (act != null) {
            selectActivity = (SelectActivity) act;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off, so leaving this screen goes only through back, cancel or a
        // selection. The bus registration here is paired with unregisterBus in onDestroy.
        setSwipeBackEnable(false);
        HiApplication.getInstance().registerBus(this);
        initListView();
        // The navigation bar keeps its layout title unless the parameters supply one.
        if (mSelectParameters.getTitle() != null) {
            navibarLayout.setTitle(mSelectParameters.getTitle());
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back-key event is routed to onBackPressed; repeat events from a held key
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }
    @Override
    public void onBackPressed() {
        // relativeLayout is set only by startSearch. Finding the search panel's root inside it
        // counts as "search open", in which case back just dismisses the search and the screen
        // stays.
        if (relativeLayout != null &&
                relativeLayout.findViewById(R.id.layout_root) != null){
            if (searchListView != null){
                searchListView.dismissSearch();
            }
        } else {
            // Outside search, back reports a null selection when the function type is 1; otherwise
            // the screen is finished here.
            if (mSelectParameters.getFunctionType() == 1
                    && selectActivity != null) {
                // Back itself counts as finishing the selection: for function type 1 the select
                // activity is told with a null map rather than this screen finishing on its own.
                if (selectActivity.getSelectCallback() == null) {
                    SelectCallbackManager.getInstance().restoreSelectCallback(selectActivity);
                }
                selectActivity.onSelectFinish(new SelectActivity[] {
                        ShareTargetSelect.this
                }, null);
            } else {
                finish();
            }
        }

    }

    /**
     * 选择
     *
     * @param imid imid
     */
    void select(long imid, int icenterInfoSource) {
        LogUtil.i(TAG, "ShareTargetSelect::select imid->" + imid + "type->" + icenterInfoSource);
        // Because the map is cleared first, the lookup always misses and each call leaves one
        // entry. For example, select(7, 2) for a group yields {2: [7]}.
        selectedIds.clear();
        List<Long> ids = selectedIds.get(icenterInfoSource);
        if (ids == null) {
            ids = new ArrayList<Long>();
        }
        ids.add(imid);
        selectedIds.put(icenterInfoSource, ids);
        // Only function type 1 reports; for other types the map is filled and nothing else
        // happens.
        if (mSelectParameters.getFunctionType() == 1
                && selectActivity != null) {
            if (selectActivity.getSelectCallback() == null) {
                SelectCallbackManager.getInstance().restoreSelectCallback(selectActivity);
            }
            selectActivity.onSelectFinish(
                    new SelectActivity[] {
                            ShareTargetSelect.this
                    }, selectedIds);
        }
    }

    /**
     * 处理消息
     *
     * @param message 事件
     */
    void handleMessage(final Message message) {
        // Each of these message codes just reloads the conversation list; all other codes are
        // ignored.
        switch (message.what) {
            case 4122:
            case 4373:
            case 4376:
            case 4377:
            case 36886:
                if (conversationListAdapter != null) {
                    conversationListAdapter.loadItems();
                }
                break;
            default:
                break;
        }
    }


    private RelativeLayout relativeLayout;
    private LinearLayout linearLayout;
    void startSearch(){
        // The layouts are looked up on every search start and kept in fields for onBackPressed and
        // the animation helpers below. The panel is positioned at the current top of the search
        // box.
        relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);
        linearLayout = (LinearLayout) findViewById(R.id.content_layout);
        float coverY = searchBox.getTop();
        // The panel is created once and reused, so later searches keep the same listener and
        // layouts.
        if (searchListView == null) {
            searchListView = new SearchPanel(this, relativeLayout, linearLayout, coverY,
                    new SearchPanel.SearchActionListener() {
                        @Override
                        public void onSearchTextChanged(String text) {
                            // Every text change runs a new search with the same selection
                            // parameters, and results go to the panel's own listener.
                            ContactDataLogic.getInstance().searchWithParameters(mSelectParameters, text,
                                    searchListView.getGlobalSearchListener(), false);
                        }

                        @Override
                        public void hideAmEndProcessor() {
                            ShareTargetSelect.this.hideAmEndProcessor();
                        }


                        @Override
                        public void showAmEndProcessor() {
                            ShareTargetSelect.this.showAmEndProcessor();
                        }

                        @Override
                        public void onItemClicked(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Result types map to sources: friends and staffs to 1, groups to 2,
                            // topics to 6, public to 7. Any other type leaves targetId at -1 and
                            // the tap does nothing.
                            GlobalSearchAdapter.BaseHolder holder = (GlobalSearchAdapter.BaseHolder) view.getTag();
                            long targetId = -1;
                            int source = -1;
                            if (TextUtil.equals(holder.type, "friends")) {
                                targetId = holder.id;
                                source = 1;
                            } else if (TextUtil.equals(holder.type, "groups")) {
                                targetId = holder.id;
                                source = 2;
                            } else if (TextUtil.equals(holder.type, "topics")) {
                                targetId = holder.id;
                                source = 6;
                            } else if (holder.type.equals("staffs")) {
                                targetId = holder.id;
                                source = 1;
                            } else if (TextUtil.equals(holder.type, "public")) {
                                targetId = holder.id;
                                source = 7;
                            }

                            // The checks are exclusive, so picking yourself only shows a toast and
                            // selects nothing. A hit with id 0, such as an unbound staff entry,
                            // shows the unbound toast instead.
                            if (targetId == AccountUtil.getInstance().getCurrentUserId()) {
                                Toast.makeText(ShareTargetSelect.this,
                                        R.string.self_selected, Toast.LENGTH_LONG).show();
                            } else if (targetId == 0) {
                                Toast.makeText(ShareTargetSelect.this,
                                        R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
                                return;
                            } else if (targetId != -1) {
                                String baiduId = null;
                                String name = null;
                                // Only staff hits supply an id string and a name; other hits pass
                                // nulls to updateStaffInfo before the selection is made.
                                if (holder instanceof GlobalSearchAdapter.StaffHolder) {
                                    GlobalSearchAdapter.StaffHolder temp = (GlobalSearchAdapter.StaffHolder) holder;
                                    baiduId = temp.baiduId;
                                    name = temp.staffName;
                                }
                                FriendManager.getInstance().updateStaffInfo(targetId, baiduId, null, name);
                                select(targetId, source);
                            }
                        }

                        @Override
                        public void onItemLongClicked(AdapterView<?> parent, View view, int position,
                                                    long id) {

                        }
                    }
            );
        }
        searchListView.setHeaderEnabled(true);
        searchListView.showSearchWithHint(getString(R.string.hint_search_btn));
    }

    void showAmEndProcessor() {
        // Pins the content layout to the top at full size while search runs, then lets
        // AnimationHelper start its search animation. This uses linearLayout, which startSearch
        // sets before the panel can call back.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearLayout.setLayoutParams(lp);
        AnimationHelper am = AnimationHelper.getInstance();
        am.onSearchStart();
    }

    @SuppressLint("ClickableViewAccessibility")
    void hideAmEndProcessor() {
        // Restores full-size layout params without the top-alignment rule once the search panel
        // hides.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(lp);
    }

    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        // An auth change re-runs the staff search only after the panel has been created; before
        // the first search it is ignored.
        if (event != null) {
            if (searchListView != null) {
                searchListView.searchStaff();
            }
        }
    }
}
