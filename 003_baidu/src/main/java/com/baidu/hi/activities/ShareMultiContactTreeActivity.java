/*
 * Shows a company department tree as an expandable list and, in employee-forward mode, lets the
 * user pick up to nine contacts into a header strip. Departments are read from the local database
 * on a background executor and applied on the main thread. fillGroupChildDeptData then builds the
 * child-department groups and the path breadcrumb, and getDeptEmployeeInfo adds a direct-staff
 * group from local data before asking the server. Server replies arrive as @Subscribe bus events
 * that reload the tree or the staff group. Header-strip callbacks keep selectedIds and
 * mAllFriendSelectList in step, and the select button or back press hands selectedIds to
 * SelectActivity.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.provider.BaseColumns;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactTreeAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.DepartmentDatabase;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.event.GetTreeDeptEmployeeEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.entity.SelectableFriend;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.ColumnHorizontalScrollView;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the header container's child-change listener; initListener registers this activity
 * with the container, and the four callbacks below keep the selection maps and the bottom button
 * in sync.
 */
public class ShareMultiContactTreeActivity extends BaseActivity implements ContactsSelectHeaderContainer.OnChildChangedListener {
    private static final String TAG = "ShareMultiContactTreeActivity";

    /**
     * Intent extra keys read by getFromParameter. A department is only used as the starting point
     * when both an id above -1 and a non-empty name are supplied.
     */
    public static final String CURRENT_DEPT_ID = "dept_id";
    public static final String CURRENT_DEPT_NAME = "dept_name";
    /**
     * When this extra is true the screen runs in selection mode: checkboxes, locked self, bottom
     * bar and the forwarding back-press path.
     */
    public static final String EMPLOYEE_FORWARD = "employee_forward";

    /**
     * Passed as the page size to requestDeptTree and requestDeptEmployees, which are always called
     * here with page 1.
     */
    private static final int PAGE_SIZE = 500; //联系人分页请求每页大小

    private ImageButton contactTreeBackBtn;
    private TextView contactTreeLastStage;
    TextView contactTreeTitle;
    private TextView contactTreeClose;

    private Button btn_contacts_select;

    private LinearLayout bottomLayout;

    /**
     * Spinner and empty view are toggled only through the runOnMainThread helpers below, because
     * most callers run on executor threads.
     */
    ProgressBar loadingView;
    EmptyView mNoDataView;

    PinnedExpandableListView mContactListView;
    ContactTreeAdapter mContactTreeAdapter;
    /**
     * Reassigned wholesale from the database rather than edited in place. Parent links come from
     * each entity's pid, and this list drives the child filtering, breadcrumb lookups and the
     * recursive employee counts.
     */
    List<DepartmentEntity> mAllDepartmentEntities = new ArrayList<>();//从数据库读取所有的部门信息,根据dept_id是否相等过滤

    /**
     * Rebuilt at the start of every fillGroupChildDeptData call; fillTabColumnData reads names
     * from it, so it must be filled before the breadcrumb is built.
     */
    private final LongSparseArray<String> mAllDeptIdNameMap = new LongSparseArray<>();//部门id与部门名称的对应关系
    /**
     * Group rows handed to the adapter: child departments with viewType 1, plus a synthetic
     * direct-staff row at index 0 once employees are known.
     */
    final List<DepartmentEntity> mGroupDepartmentEntities = new ArrayList<>();//设置适配器用的组数据
    /**
     * Child rows handed to the adapter. Lists are only ever inserted at index 0, for the
     * direct-staff group; sub-department rows navigate instead of expanding.
     */
    final List<List<SelectableFriend>> mChildDepartmentEntities = new ArrayList<>();//设置适配器用的孩子数据
    ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    private HorizontalSmoothScrollView contacts_select_scroll; //选中人的滚动试图
    ContactsSelectHeaderContainer contacts_select_header_container; //选择容器

    private RelativeLayout rl_column;
    private ImageView shade_left;
    private ImageView shade_right;

    /**
     * Breadcrumb ids and names, kept at the same index: entry i of mDeptIdNameList is named by
     * entry i of userChannelList, and tab view i has id i.
     */
    final List<Long> mDeptIdNameList = new ArrayList<>(); //展开时候tab生成列表
    final ArrayList<String> userChannelList = new ArrayList<>();//用来显示组名
    private int mScreenWidth = 0;
    /**
     * Index of the highlighted breadcrumb tab; initTabColumn reads it to mark the initial
     * selection and selectTab updates it.
     */
    private int columnSelectIndex = 0;

    /**
     * Ids of every contact currently shown in the header strip, without duplicates; it is what the
     * adapter receives as its selected set after each add or remove.
     */
    private final List<Long> mAllFriendSelectList = new ArrayList<>();//全部选中的人,用来改变adapter显示值
    /**
     * Set when the activity is opened on a specific department; cleared by any tab, group or
     * up-level click so later navigation behaves like normal browsing.
     */
    boolean isFromDeptFlag = false; //当前进入是否是从部门跳转，不处理公司保存了的节点名称
    boolean isEmployeeForward = false;   //判断是否是员工群发消息，使用原有逻辑
    /**
     * Holds the result of the last fillGroupChildDeptData call: true when the current department
     * has no child departments, which makes the staff row type 2 and auto-expanded.
     */
    boolean isLeafNode = false;    //判断给不给到末尾节点，用展开功能

    /**
     * Department id to total employee count including every descendant department, produced by
     * tranvelCalculateDeptEmployeeNum and given to the adapter through setOnlineCounts.
     */
    final LongSparseArray<Integer> mDeptEmployeeNumberMap = new LongSparseArray<>();

    /**
     * Returned from initHandler; it forwards messages to handleMessage while the activity is still
     * reachable.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Selection keyed by contact type (1 friend, 2 group, 6 topic, 7 public account as used
     * below), each value a list of ids. In forward mode getFromParameter replaces it with the map
     * carried in the intent.
     */
    Map<Integer, List<Long>> selectedIds;
    SelectParameters mSelectParameters;

    /**
     * The bridge activity returned by getSecondActivity, cast to SelectActivity; it receives the
     * final selection in the select button and the back-press callback.
     */
    SelectActivity selectActivity;

    //重点部门使用，员工数据使用
    DepartmentEntity mDepartmentEntity;
    /**
     * The department whose id is 1, found by getRootDepartmentEntity; showBackBtnStatus compares
     * the current department to it.
     */
    DepartmentEntity rootDepartmentEntity;
    /**
     * Scratch list of the current department's children, built on the calling thread and copied
     * into mGroupDepartmentEntities on the main thread; the employee event also reads it to decide
     * whether to show the empty view.
     */
    final List<DepartmentEntity> groupDepartmentEntities = new ArrayList<>();

    public ShareMultiContactTreeActivity() {
        // Starts with a concurrent map because select and removeSelect write it from UI callbacks
        // while other code reads it.
        selectedIds = new ConcurrentHashMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_contact_tree;
    }


    @Override
    protected void initView(final Context baseContext) {
        contactTreeBackBtn = (ImageButton) findViewById(R.id.chat_title_back);
        contactTreeLastStage = (TextView) findViewById(R.id.back_to_last_stage);
        contactTreeTitle = (TextView) findViewById(R.id.contact_tree_title);
        contactTreeClose = (TextView) findViewById(R.id.contact_tree_close);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);

        LayoutInflater inflater = getLayoutInflater();

        //好友列表
        mContactListView = (PinnedExpandableListView) findViewById(R.id.contact_tree_listview);
        // The pinned header uses the direct-staff row layout, matching the synthetic group that is
        // always placed first.
        mContactListView.setPinnerHeaderView(inflater.inflate(R.layout.direct_staff_item, mContactListView, false));
        mContactTreeAdapter = new ContactTreeAdapter(this, mContactListView);
        mContactListView.setAdapter(mContactTreeAdapter);

        //数据获取提示
        mNoDataView = (EmptyView) findViewById(R.id.no_contact_tree_data);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        //选择列表
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        contacts_select_scroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contacts_select_header_container = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        btn_contacts_select = (Button) findViewById(R.id.btn_contacts_select);

    }

    @Override
    protected void initParam(final Context baseContext) {
        final Bundle bundle = getIntent().getExtras();
        if (null != bundle && null != bundle.getParcelable("parameters")) {
            mSelectParameters = bundle.getParcelable("parameters");
        }

        BaseBridgeActivity activity = getSecondActivity();
        if (null != activity) {
            selectActivity = (SelectActivity) activity;
        }
        if (!PreferenceUtil.getLanguageTag().equals("zh")) {

            ViewGroup.LayoutParams layoutParams = btn_contacts_select.getLayoutParams();
            layoutParams.width = MiscUtils.dip2px(this, 105);
            btn_contacts_select.setLayoutParams(layoutParams);
        }
    }

    /**
     * Example: dept_id 42 with name "Sales" creates a stub entity with only id and name, so the
     * tree opens there; dealWithFromDeptRedirect later swaps the stub for the database row that
     * carries path and pid. A missing id defaults to 0, which still passes the > -1 check.
     */
    private void getFromParameter() {
        if (getIntent() != null) {
            long deptId = getIntent().getLongExtra(CURRENT_DEPT_ID, 0);
            String deptName = getIntent().getStringExtra(CURRENT_DEPT_NAME);
            if (deptId > -1 && !TextUtils.isEmpty(deptName)) {
                mDepartmentEntity = new DepartmentEntity();
                mDepartmentEntity.setDepartmentId(deptId);
                mDepartmentEntity.setDepartmentName(deptName);
                isFromDeptFlag = true;
            }

            // Forward mode restores the previous selection: the map from MultiSelectParam becomes
            // selectedIds, each id becomes a header entry, and the flattened ids become the
            // adapter's checked set.
            isEmployeeForward = getIntent().getBooleanExtra(EMPLOYEE_FORWARD, false);
            if (isEmployeeForward) {
                if (getIntent().getExtras() != null && getIntent().getExtras().get
                        ("multi_select_id_key") != null) {
                    MultiSelectParam forwardSelectIds = (MultiSelectParam) getIntent().getExtras().get
                            ("multi_select_id_key");
                    selectedIds = forwardSelectIds != null ? forwardSelectIds.getSelectedIds() : null;
                    if (selectedIds != null) {
                        mergeSelectedContacts(changeSelectedIdMapToSelectedIdList(selectedIds));
                    }
                }
                mContactTreeAdapter.setChecked(true);

                mContactTreeAdapter.setSelectedFriendIds(changeSelectedIdToSelectedIds(selectedIds));
                // The current user's id is locked in the adapter so the user cannot select
                // themselves.
                mContactTreeAdapter.addLockedIds(new long[]{AccountUtil.getInstance().getCurrentUserId()});//加入自己
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each of these four helpers posts to the main thread, so they can be called from executor and
     * bus threads alike; a null view is skipped.
     */
    void hideLoadingCirle() {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    void showLoadingCirle() {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * True shows the no-data string, false leaves the empty view blank; in both cases the list is
     * hidden.
     */
    void showEmptyView(final boolean isNoDataText) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    if (isNoDataText) {
                        mNoDataView.setText(getString(R.string.contact_tree_no_data));
                    } else {
                        mNoDataView.setText("");
                    }
                }
                if (mContactListView != null) {
                    mContactListView.setVisibility(View.GONE);
                }
            }
        });
    }

    void showListView() {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.GONE);
                }
                if (mContactListView != null) {
                    mContactListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initListener(final Context mContext) {
        contactTreeBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (isEmployeeForward) {
                    onBackPressed();
                } else {
                    ShareMultiContactTreeActivity.this.finish();
                }
            }
        });


        // Moves one level up the breadcrumb. Example: breadcrumb ids [1, 5, 9] with current 9
        // gives i = 2, so tab 1 is selected and department 5 is loaded. If the current id is first
        // or absent, id stays 0 and the first breadcrumb entry is loaded.
        contactTreeLastStage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                isFromDeptFlag = false;
                int id = 0;
                for (int i = 0; i < mDeptIdNameList.size(); i++) {
                    if (mDepartmentEntity != null) {
                        if (mDeptIdNameList.get(i) == mDepartmentEntity.getDepartmentId()) {
                            if (i > 0) {
                                selectTab(i - 1);
                                id = i - 1;
                                break;
                            }
                        }
                    }
                }

                if (id >= 0 && id < userChannelList.size()) {
                    contactTreeTitle.setText(userChannelList.get(id));
                }

                // Groups are collapsed before the refill, since group positions are about to point
                // at different departments.
                collapseAllGroups();
                for (int i = 0, size = mAllDepartmentEntities.size(); i < size; i++) {
                    DepartmentEntity entity = mAllDepartmentEntities.get(i);
                    if ((entity != null && id >= 0 && id < mDeptIdNameList.size()
                            && entity.getDepartmentId() == mDeptIdNameList.get(id))) {
                        mDepartmentEntity = mAllDepartmentEntities.get(i);
                        break;
                    }
                }
                showBackBtnStatus();
                if (mDepartmentEntity != null) {
                    // Passing true keeps the existing breadcrumb tabs instead of rebuilding them
                    // from the new department's path.
                    isLeafNode = fillGroupChildDeptData(mDepartmentEntity, true);
                }
            }
        });

        contactTreeClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ShareMultiContactTreeActivity.this.finish();
            }
        });

        //按部门搜索
        mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View childView, final int groupPosition, final long id) {
                //第一次到部门
                isFromDeptFlag = false;
                final DepartmentEntity entity = mGroupDepartmentEntities.get(groupPosition);
                // Re-applies the flattened selectedIds before the group's rows are shown again.
                mContactTreeAdapter.setSelectedFriendIds(changeSelectedIdToSelectedIds(selectedIds));

                //点击子部门时进入下一级
                if (entity.getViewType() == 1) {
                    mDepartmentEntity = entity;
                    // With no departments loaded the click falls through to return false and
                    // nothing is navigated.
                    if (mAllDepartmentEntities.size() > 0) {
                        collapseAllGroups();
                        contactTreeTitle.setText(entity.getDepartmentName());
                        isLeafNode = fillGroupChildDeptData(entity, false);
                        showBackBtnStatus();
                        return true;
                    }
                } else if (entity.getViewType() == 0) {
                    //判断某部门是否已处于展开状态,没有则重新拉取数据
                    if (mContactListView.isGroupExpanded(groupPosition) == false) {
                        EappContactLogic.getInstance()
                                .requestDeptEmployees(1, 1, PAGE_SIZE, mDepartmentEntity.getVersion()
                                        , mDepartmentEntity.getDepartmentId(), mDepartmentEntity.getCorpId());
                    }
                }
                return false;
            }
        });


        //选择好友
        mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View childView, final int groupPosition, final int childPosition, final long id) {
                // Looks up the row in the child list at groupPosition; only the direct-staff group
                // at index 0 has one.
                final SelectableFriend item = mChildDepartmentEntities.get(groupPosition).get(childPosition);

                Friend friend = item.getFriends();

                // In forward mode tapping your own row only shows a toast and consumes the click.
                if (isEmployeeForward && friend != null && friend.getImid() == AccountUtil.getInstance().getCurrentUserId()) {
                    Toast.makeText(ShareMultiContactTreeActivity.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                    return true;
                }
                // A row without a friend gives id 0; the current user's own id opens the
                // own-profile screen instead of a chat.
                long friendId = friend != null ? friend.getImid() : 0;
                if (friendId == AccountUtil.getInstance().getCurrentUserId()) {
                    Intent intent = new Intent(HiApplication.context, SelfData.class);
                    //inf_UserInfo类型为0是我的名片
                    intent.putExtra("info_type", 0);
                    startActivity(intent);
                } else if (isEmployeeForward) {
                    // Caps the strip at nine heads: with nine already shown a tenth unselected row
                    // triggers the alert and bumps the reporter counter, while deselecting is
                    // still allowed.
                    if (contacts_select_header_container.getChildCount() >= 9 && !item.isSelected()) {
                        DialogManager.getInstance().showAlertDialog(null, getString(R.string.share_multi_conf_max_members_tips),
                                getString(R.string.button_iknow), null, false);
                        ShareMultiActionReporter.numAlarmCount++;
                        return true;
                    }
                    // Rows flagged not selectable or fixed consume the click without changing
                    // anything.
                    if (!item.isSelectable() || item.isFixed()) {
                        return true;//不可选或不可点,直接跳出.
                    }
                    // Deselect removes the matching header view; the row flag is cleared only when
                    // such a header exists.
                    if (item.isSelected()) {
                        View view = getHeaderWapperByFriendId(item.getFriends().getImid());
                        if (view != null) {
                            LogUtil.i("ContactsSelect", "contact is selected->" + item.isSelected());
                            contacts_select_header_container.removeView(view);
                            mChildDepartmentEntities.get(groupPosition).get(childPosition).setSelected(false);
                        }
                    } else {
                        addContactTreeSelectFriend(item, childPosition);
                    }
                    // Redraws the checkbox at childPosition so it matches the row's new flag.
                    mContactTreeAdapter.refreshCheckBox(childPosition);
                } else {
                    // Outside forward mode a staff row opens a chat with that user.
                    IntentUtil.startActivityWithExtra(ShareMultiContactTreeActivity.this, Chat.class, "chatUserImid", friendId);
                }

                return false;
            }
        });

        contacts_select_header_container.setOnChildChangedNotify(this);
        // Only select mode 1 does anything: the bridge activity is fetched again, given a callback
        // if it has none, and receives this activity plus selectedIds.
        btn_contacts_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mSelectParameters.getSelectMode() == 1) {
                    BaseBridgeActivity activity = getSecondActivity();
                    if (null != activity) {
                        selectActivity = (SelectActivity) activity;
                    }
                    if (selectActivity != null) {
                        if (selectActivity.getSelectCallback() == null) {
                            SelectCallbackManager.getInstance().bindSelectCallback(selectActivity);
                        }
                        Activity[] activities = new Activity[]{ShareMultiContactTreeActivity.this};
                        selectActivity.onSelectFinish(activities, selectedIds);
                    }
                }
            }
        });
    }


    /**
     * Message 10496 refreshes the adapter; every other message is ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            //刷新全局数据
            case 10496: {
                if (mContactTreeAdapter != null) {
                    mContactTreeAdapter.notifyDataSetChanged();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Walks all adapter groups and collapses the expanded ones.
     */
    void collapseAllGroups() {
        for (int i = 0; i < mContactTreeAdapter.getGroupCount(); i++) {
            if (mContactListView.isGroupExpanded(i)) {
                mContactListView.collapseGroup(i);
            }
        }
    }

    /**
     * ListView头部导航标签
     */
    void initTabColumn() {
        // Rebuilds one TextView per breadcrumb name; tabs after the first get a 36 px arrow
        // drawable on the left.
        mRadioGroup_content.removeAllViews();
        int count = userChannelList.size();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, null, rl_column);

        for (int i = 0; i < count; i++) {
            // addView below applies these params, so the 5 px side margins replace the layout
            // params set on the view itself.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextSize(16);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (i > 0) {
                Drawable leftDrawable = getResources().
                        getDrawable(R.drawable.right_arrow);
                leftDrawable.setBounds(0, 0, 36, 36);
                columnTextView.setCompoundDrawables(leftDrawable, null, null, null);
                columnTextView.setCompoundDrawablePadding(18);
            }
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(5, 5, 5, 5);
            // The view id equals the breadcrumb index, matching the index used by selectTab and
            // mDeptIdNameList.
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i));
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A tab click marks only the tapped tab selected and records its index; id
                    // stays 0 if the tapped view is not found. The department at that breadcrumb
                    // index is then loaded with the tabs kept as they are.
                    isFromDeptFlag = false;
                    int id = 0;
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            selectTab(i);
                            id = i;
                        }
                    }
                    contactTreeTitle.setText(userChannelList.get(id));

                    collapseAllGroups();
                    for (int i = 0, size = mAllDepartmentEntities.size(); i < size; i++) {
                        DepartmentEntity entity = mAllDepartmentEntities.get(i);
                        if ((entity != null && id < mDeptIdNameList.size() && entity.getDepartmentId() == mDeptIdNameList.get(id))) {
                            mDepartmentEntity = mAllDepartmentEntities.get(i);
                            break;
                        }
                    }
                    showBackBtnStatus();
                    if (mDepartmentEntity != null) {
                        isLeafNode = fillGroupChildDeptData(mDepartmentEntity, true);
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }

        // After 50 ms, once the tabs have been laid out, the strip scrolls to its full width so
        // the deepest tab is in view; SDK levels above 8 scroll smoothly.
        mColumnHorizontalScrollView.postDelayed(new Runnable() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 8) {
                    mColumnHorizontalScrollView.smoothScrollToX(mRadioGroup_content.getWidth(), 0);

                } else {
                    mColumnHorizontalScrollView.scrollTo(mRadioGroup_content.getWidth(), 0);

                }
            }
        }, 50L);
    }

    /**
     * 选择的Column里面的Tab
     */
    void selectTab(final int index) {
        columnSelectIndex = index;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(columnSelectIndex);
            if (checkView != null) {
                int w = checkView.getMeasuredWidth();
                int l = checkView.getLeft();
                int x = w / 2 + l - mScreenWidth / 2;
                mColumnHorizontalScrollView.smoothScrollTo(x, 0);
            }
        }

        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            if (checkView != null) {
                checkView.setSelected(index == j);
            }
        }
    }


    //选中好友时候增加选中view
    void addContactTreeSelectFriend(final SelectableFriend item, final int position) {
        Friend contactsSelect = item.getFriends();
        if (contactsSelect != null) {
            ContactsSelectHeaderWapper wrapLayout = new ContactsSelectHeaderWapper(ShareMultiContactTreeActivity.this, contacts_select_header_container, true);
            int w = getResources().getDimensionPixelSize(R.dimen.chat_head);
            int left = getResources().getDimensionPixelSize(R.dimen.px_15);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            lp.leftMargin = left;
            wrapLayout.setLayoutParams(lp);
            // A position of -1 also sets the wrapper's group id to -1.
            if (position == -1) {
                wrapLayout.setGroupId(-1);
            }
            wrapLayout.setPosition(position);
            wrapLayout.setContainer(contacts_select_header_container);
            wrapLayout.setShareFriends(contactsSelect);

            ImageLoader2.getInstance().loadHead(contactsSelect.getHeadUrl(), R.drawable.default_headicon_online,
                    wrapLayout, contactsSelect.getImid(), false, TAG);
            contacts_select_header_container.addView(wrapLayout);
            item.setSelected(true);
            if (mContactTreeAdapter != null) {
                mContactTreeAdapter.refreshCheckBox(position);
            }
        }
    }

    //基于查询数据库deptId查询出部门或者员工
    boolean fillGroupChildDeptData(final DepartmentEntity departmentEntity, final boolean isCheckedTab) {
        final long deptId = departmentEntity.getDepartmentId();
        mAllDeptIdNameMap.clear();
        groupDepartmentEntities.clear();
        for (DepartmentEntity department : mAllDepartmentEntities) {
            mAllDeptIdNameMap.put(department.getDepartmentId(), department.getDepartmentName());
            long pid = department.getPid();
            if (pid == deptId) {
                groupDepartmentEntities.add(department);
                // For deptId 0 each matching child overwrites the breadcrumb in turn, so the last
                // child's path is what remains.
                if (deptId == 0) {
                    fillTabColumnData(department);//处理reload的名称
                }
            }
        }
        // The breadcrumb is filled before the tabs are built from it below, on this thread.
        if (!isCheckedTab) {
            fillTabColumnData(departmentEntity);
        }
        // Taken before the main-thread post so the return value does not depend on when the post
        // runs.
        final boolean isLeaf = groupDepartmentEntities.size() == 0 ? true : false;
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isCheckedTab) {
                    initTabColumn();
                }
                // indexOf receives the boxed id and yields -1 when the department is not on the
                // breadcrumb, which clears the tab highlight.
                int selectIndex = mDeptIdNameList.indexOf(deptId);
                selectTab(selectIndex);
                // Child lists are cleared together with the groups; getDeptEmployeeInfo later
                // inserts the staff group at index 0.
                mGroupDepartmentEntities.clear();
                mChildDepartmentEntities.clear();
                mGroupDepartmentEntities.addAll(groupDepartmentEntities);
                mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                mContactTreeAdapter.notifyDataSetChanged();
                getDeptEmployeeInfo(departmentEntity, isLeaf);
            }
        });

        return isLeaf;
    }

    /**
     * Splits the dotted path into ids and looks up each name. Example: "1.5.9" gives ids [1, 5,
     * 9]; "1." gives [1], because split drops trailing empty strings. An id missing from the map
     * adds a null name, and a non-numeric piece makes Long.valueOf throw.
     */
    void fillTabColumnData(final DepartmentEntity department) {
        mDeptIdNameList.clear();
        userChannelList.clear();
        if (department != null && !TextUtils.isEmpty(department.getPath())) {
            String[] deptIds = department.getPath().split("\\.");
            for (String id : deptIds) {
                Long deptId = Long.valueOf(id);
                mDeptIdNameList.add(deptId);
                String name = mAllDeptIdNameMap.get(deptId);
                userChannelList.add(name);
            }
        }
    }

    //查询部门下的员工，此处拿的是数据库展示，拉取接口进行实时展示
    void getDeptEmployeeInfo(final DepartmentEntity department, final boolean isLeaf) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();
                List<Friend> list = EappContactLogic.getInstance().getDeptEmployees(department.getDepartmentId(), department.getCorpId());
                LogUtil.d(TAG, "CTreeDebug::local staff in dept size : " + list.size());
                // convertFriendToFriendSelect returns null for an empty list, and the result is
                // only used inside the non-empty branch.
                final List<SelectableFriend> staffItems = convertFriendToFriendSelect(list);//当前应该重新请求人的信息,其他通讯录没必要重新拉去用数据库就可以
                if (list.size() > 0) {
                    // The synthetic staff row has id 0 and the localized direct-staff name;
                    // viewType 2 marks a leaf department and 0 a department with sub-departments.
                    final DepartmentEntity entity = new DepartmentEntity();
                    if (isLeaf) {
                        entity.setViewType(2);
                    } else {
                        entity.setViewType(0);
                    }
                    entity.setDepartmentName(getString(R.string.corp_directly_staff));
                    entity.setDepartmentId(0);
                    entity.setCountEmp(list.size());
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An existing type-0 staff row is removed from both lists before the
                            // new one is inserted, so repeated loads do not stack staff rows.
                            if (mGroupDepartmentEntities.size() > 0
                                    && mGroupDepartmentEntities.get(0).getViewType() == 0) {
                                mGroupDepartmentEntities.remove(0);
                                mChildDepartmentEntities.remove(0);
                            }
                            mGroupDepartmentEntities.add(0, entity);
                            mChildDepartmentEntities.add(0, staffItems);
                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                            mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                            mContactTreeAdapter.notifyDataSetChanged();
                            LogUtil.d(TAG, "CTreeDebug::show local staff size : " + staffItems.size());
                            if (isLeaf && mChildDepartmentEntities.size() > 0) {
                                mContactListView.expandGroup(0);
                            }
                        }
                    });
                }
                // Offline with nothing to show (a leaf with no local staff, or a non-leaf with no
                // group rows) shows the no-data text and skips the request.
                if (!NetworkUtil.isConnected() && ((list.size() == 0 && isLeaf == true) || (mGroupDepartmentEntities.size() == 0 && isLeaf == false))) {
                    showEmptyView(true);
                    return;
                }
                // The spinner appears only when the screen would otherwise be empty;
                // hideLoadingCirle runs when the employee event comes back.
                if ((list.size() == 0 && isLeaf == true) || (mGroupDepartmentEntities.size() == 0 && isLeaf == false)) {
                    showLoadingCirle();
                }
                EappContactLogic.getInstance().requestDeptEmployees(1, 1, PAGE_SIZE, department.getVersion()
                        , department.getDepartmentId(), department.getCorpId());
            }
        });
    }

    /**
     * Bus callback for a staff reply, handed to the executor because it reads the database.
     * Replies for any department other than the current one are dropped.
     */
    @Subscribe
    public void onProcessGetTreeDeptEmployeeEvent(final GetTreeDeptEmployeeEvent event) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "CTreeDebug::otto_event::request server dept staff callback. " + event.getCode());
                //只处理当前所在部门的员工数据
                if (mDepartmentEntity != null && mDepartmentEntity.getDepartmentId() == event.getDeptId()) {
                    long deptId = event.getDeptId();
                    // The database read uses the account's corp id rather than the department's.
                    long corpId = AccountUtil.getInstance().getCorpId();
                    hideLoadingCirle();
                    // Code 0 is treated as having no data and only shows the no-data text.
                    if (event.getCode() == 0) {
                        showEmptyView(true);
                    } else {
                        showListView();
                        List<Friend> list = EappContactLogic.getInstance().getDeptEmployees(deptId, corpId);
                        LogUtil.d(TAG, "CTreeDebug::update server dept staff size: " + list.size());
                        if (list.size() > 0) {
                            final List<SelectableFriend> staffItems = convertFriendToFriendSelect(list);
                            final DepartmentEntity entity = new DepartmentEntity();
                            // Leaf rows get type 2 and only the name; non-leaf rows also take lm,
                            // the department id and the staff count.
                            if (isLeafNode) {
                                entity.setViewType(2);
                            } else {
                                entity.setViewType(0);
                                entity.setLm(mDepartmentEntity.getLm());
                                entity.setDepartmentId(mDepartmentEntity.getDepartmentId());
                                entity.setCountEmp(staffItems.size());
                            }
                            entity.setDepartmentName(getString(R.string.corp_directly_staff));
                            // A server count of -1 leaves counts alone. Example: the map holds 12
                            // for department 5 and the server reports 14, so the database row is
                            // updated here and the map entry becomes 14 on the main thread.
                            final int realCountEmp = event.getRealCountEmp();
                            //服务端返回的人数与本地不一致时更新
                            if (realCountEmp > -1 && mDeptEmployeeNumberMap.get(entity.getDepartmentId()) != null
                                    && mDeptEmployeeNumberMap.get(entity.getDepartmentId()).intValue() != realCountEmp) {
                                DepartmentDatabase.getInstance().updateCountEmp(realCountEmp, entity.getDepartmentId(), entity.getCorpId());
                            }
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Group 0 is the "direct staff" row when its type is 0, or 2
                                    // in a leaf. It is replaced, not duplicated, so the parent
                                    // lists stay index-aligned: group i always matches child list
                                    // i. Both lists must be changed together.
                                    if (mGroupDepartmentEntities.size() > 0
                                            && (mGroupDepartmentEntities.get(0).getViewType() == 0
                                            || mGroupDepartmentEntities.get(0).getViewType() == 2)) {
                                        mGroupDepartmentEntities.remove(0);
                                        mChildDepartmentEntities.remove(0);
                                    }
                                    mGroupDepartmentEntities.add(0, entity);
                                    mChildDepartmentEntities.add(0, staffItems);
                                    if (realCountEmp > -1 && mDeptEmployeeNumberMap.get(entity.getDepartmentId()) != null
                                            && mDeptEmployeeNumberMap.get(entity.getDepartmentId()).intValue() != realCountEmp) {
                                        mDeptEmployeeNumberMap.put(entity.getDepartmentId(), realCountEmp);
                                    }
                                    mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                                    mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                                    mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                                    mContactTreeAdapter.notifyDataSetChanged();
                                    LogUtil.d(TAG, "CTreeDebug::update server show dept staff size: " + staffItems.size());
                                    // In a leaf the staff group is the only group, so it is
                                    // expanded at once.
                                    if (isLeafNode && mChildDepartmentEntities.size() > 0) {
                                        mContactListView.expandGroup(0);
                                    }
                                }
                            });
                            return;
                        }
                        // With no staff and no child departments, and no contact query still
                        // pending, a blank empty view is shown.
                        if (groupDepartmentEntities.size() == 0 && !event.isWaitingContactQuery()) {
                            showEmptyView(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * Applies a fresh tree only while the root or nothing is shown; replies arriving after the
     * user has navigated into another department are ignored.
     */
    @Subscribe
    public void onProcessGetTreeDeptEvent(final GetTreeDeptEvent event) {
        LogUtil.d(TAG, "CTreeDebug::otto_event::request server dept callback. " + event.getCode());
        //如果是从网络请求的数据，肯定是第一页进行刷新
        if (mDepartmentEntity == null || mDepartmentEntity.getDepartmentId() == 1) {
            hideLoadingCirle();
            if (event.getCode() == 0) {
                showEmptyView(true);
                return;
            }
            // Re-reads every department because the server reply is written to the database
            // elsewhere and the event is only a signal.
            mAllDepartmentEntities = DepartmentDatabase.getInstance().findAllOrdered(BaseColumns._ID);
            LogUtil.d(TAG, "CTreeDebug::update server dept size: " + mAllDepartmentEntities.size());

            if (mAllDepartmentEntities.size() > 0) {
                rootDepartmentEntity = getRootDepartmentEntity(mAllDepartmentEntities);
                if (isFromDeptFlag) {
                    dealWithFromDeptRedirect();
                } else if (rootDepartmentEntity != null) {
                    mDepartmentEntity = rootDepartmentEntity;
                    isLeafNode = fillGroupChildDeptData(rootDepartmentEntity, false);
                    showTitleText(rootDepartmentEntity.getDepartmentName());
                }
            }

            // Counts are computed on the calling thread and copied into the shared map only on the
            // main thread, where the adapter reads it.
            final LongSparseArray<Integer> empCountMap = tranvelCalculateDeptEmployeeNum();
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mAllDepartmentEntities.size() == 0) {
                        showEmptyView(false);
                    } else {
                        showListView();
                        mDeptEmployeeNumberMap.clear();
                        for (int i = 0; i < empCountMap.size(); i++) {
                            mDeptEmployeeNumberMap.put(empCountMap.keyAt(i), empCountMap.valueAt(i));
                        }
                        //获取到数据后显示头部UI导航和更新部门人数
                        mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                        //显示UI
                        mContactTreeAdapter.notifyDataSetChanged();
                    }
                    LogUtil.d(TAG, "CTreeDebug::update server show dept size: " + mDeptEmployeeNumberMap.size());
                }
            });
        }
    }

    /**
     * 处理从具体部门打进来的时候。通讯录断网处理
     */
    void dealWithFromDeptRedirect() {
        for (int i = 0; i < mAllDepartmentEntities.size(); i++) {
            if (mDepartmentEntity.getDepartmentId() == mAllDepartmentEntities.get(i).getDepartmentId()) {
                mDepartmentEntity = mAllDepartmentEntities.get(i);
                break;
            }
        }
        isLeafNode = fillGroupChildDeptData(mDepartmentEntity, false);
        if (userChannelList.size() > 0) {
            // The last breadcrumb name is the current department's own name, so it becomes the
            // title.
            showTitleText(userChannelList.get(userChannelList.size() - 1));
        }
    }

    //用于遍历view，找到头像wapper的元素
    View getHeaderWapperByFriendId(final long imid) {
        int count = contacts_select_header_container.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = contacts_select_header_container.getChildAt(i);
            SelectableContact contact = ((ContactsSelectHeaderWapper) childView).getShareContactsSelectSort();
            if (contact.getId().longValue() == imid) {
                return childView;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBus in onCreate so no further tree or staff events reach this
        // activity.
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }

    //获得需要的根节点
    DepartmentEntity getRootDepartmentEntity(final List<DepartmentEntity> deptList) {
        int size = deptList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                DepartmentEntity dept = deptList.get(i);
                if (dept != null && dept.getDepartmentId() == 1) {
                    if (TextUtils.isEmpty(dept.getPath())) {
                        dept.setPath(1 + ".");
                    }
                    return dept;
                }
            }
        }
        return null;
    }

    /**
     * Wraps each Friend in a SelectableFriend in the same order; a null or empty input returns
     * null, never an empty list.
     */
    List<SelectableFriend> convertFriendToFriendSelect(final List<Friend> list) {
        List<SelectableFriend> contactsSelectSortList = null;
        if (list != null && list.size() > 0) {
            contactsSelectSortList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SelectableFriend contactsSelectSort = new SelectableFriend(list.get(i));
                contactsSelectSortList.add(contactsSelectSort);
            }
        }
        return contactsSelectSortList;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
        getFromParameter();
        showBackBtnStatus();
        getDepartmentsInfo();
    }

    //仅适合外部进入，显示部门底部的返回按钮
    void showBackBtnStatus() {
        if (mDepartmentEntity != null && rootDepartmentEntity != null &&
                rootDepartmentEntity.getDepartmentId() == mDepartmentEntity.getDepartmentId()
                && rootDepartmentEntity.getDepartmentName().equals(mDepartmentEntity.getDepartmentName())) {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
        } else if (isFromDeptFlag) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else if (mDepartmentEntity != null && rootDepartmentEntity != null &&
                rootDepartmentEntity.getDepartmentId() != mDepartmentEntity.getDepartmentId()) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
        }
    }

    //显示通讯录title
    void showTitleText(final String title) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (contactTreeTitle != null) {
                    contactTreeTitle.setText(title);
                }
            }
        });
    }

    //从本地数据库拿取部门顺便根据corpId拿到员工信息
    private void getDepartmentsInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();
                final List<DepartmentEntity> departments = DepartmentDatabase.getInstance().findAllOrdered(BaseColumns._ID);
                // The tree and its breadcrumb lists are read on the main thread, so they are filled
                // there.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mAllDepartmentEntities = departments;
                        LogUtil.d(TAG, "CTreeDebug::local db dept size : " + mAllDepartmentEntities.size());
                        if (mAllDepartmentEntities.size() > 0) {
                            rootDepartmentEntity = getRootDepartmentEntity(mAllDepartmentEntities);
                            if (isFromDeptFlag) {
                                dealWithFromDeptRedirect();
                            } else if (rootDepartmentEntity != null) {
                                mDepartmentEntity = rootDepartmentEntity;
                                isLeafNode = fillGroupChildDeptData(rootDepartmentEntity, false);
                                showTitleText(rootDepartmentEntity.getDepartmentName());
                            }

                            // Totals are recomputed after the tree is chosen so the adapter's
                            // counts match the freshly loaded list.
                            final LongSparseArray<Integer> empCountMap = tranvelCalculateDeptEmployeeNum();
                            mDeptEmployeeNumberMap.clear();
                            for (int i = 0; i < empCountMap.size(); i++) {
                                mDeptEmployeeNumberMap.put(empCountMap.keyAt(i), empCountMap.valueAt(i));
                            }
                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.notifyDataSetChanged();
                            LogUtil.d(TAG, "CTreeDebug::show size : " + mDeptEmployeeNumberMap.size());
                        }
                        //如果无网络，并且联系人数据库没有
                        if (!NetworkUtil.isConnected() && (mAllDepartmentEntities.size() == 0 || rootDepartmentEntity == null)) {
                            showEmptyView(true);
                            return;
                        }

                        boolean needShowLoadDialog = mAllDepartmentEntities.size() == 0 ? true : false;
                        if (needShowLoadDialog) {
                            showLoadingCirle();
                        }
                        EappContactLogic.getInstance().requestDeptTree(1, 1, PAGE_SIZE);
                    }
                });
            }
        });
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it in memory; once
     * it is collected, messages are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ShareMultiContactTreeActivity> activityRef;

        ActivityHandler(ShareMultiContactTreeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ShareMultiContactTreeActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            activity.handleMessage(msg);
        }
    }

    //计算部门人数
    LongSparseArray<Integer> tranvelCalculateDeptEmployeeNum() {
        LongSparseArray<Integer> employeeNumberMap = new LongSparseArray<>();
        for (int i = 0; i < mAllDepartmentEntities.size(); i++) {
            employeeNumberMap.put(mAllDepartmentEntities.get(i).getDepartmentId(),
                    mAllDepartmentEntities.get(i).getCountEmp() + tranvelCalculateDeptEmployeeNum(mAllDepartmentEntities.get(i)));
        }
        return employeeNumberMap;
    }

    /**
     * Recursive helper: sums countEmp over every department whose pid is the entity's id, plus
     * each of their own descendant totals; every call scans the full list.
     */
    private int tranvelCalculateDeptEmployeeNum(final DepartmentEntity entity) {
        int employeeNumber = 0;
        for (int i = 0, len = mAllDepartmentEntities.size(); i < len; i++) {
            if (entity.getDepartmentId() == mAllDepartmentEntities.get(i).getPid()) {
                employeeNumber += mAllDepartmentEntities.get(i).getCountEmp();
                employeeNumber += tranvelCalculateDeptEmployeeNum(mAllDepartmentEntities.get(i));
            }
        }
        return employeeNumber;
    }

    @Override
    public void onChildAdded() {
        contacts_select_scroll.smoothScrollToOffset(contacts_select_header_container.getWidth(), 0);
    }

    @Override
    public void onChildAdded(final View v) {
        if (v instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper wrapLayout = (ContactsSelectHeaderWapper) v;
            long imId = wrapLayout.getShareContactsSelectSort().getId();
            if (imId > -1 && !mAllFriendSelectList.contains(imId)) {
                mAllFriendSelectList.add(imId);
                select(imId, wrapLayout.getShareContactsSelectSort().getType());
                mContactTreeAdapter.setSelectedFriendIds(mAllFriendSelectList);
            }

            // Only the direct-staff list at index 0 is scanned; a row that matches and is already
            // flagged gets its checkbox redrawn and the scan stops.
            if (mChildDepartmentEntities.size() > 0 && mChildDepartmentEntities.get(0) != null) {
                int size = mChildDepartmentEntities.get(0).size();
                for (int i = 0; i < size; i++) {
                    SelectableFriend item = mChildDepartmentEntities.get(0).get(i);
                    if (item != null && item.isSelected() && imId == item.getFriends().getImid()) {
                        mChildDepartmentEntities.get(0).get(i).setSelected(true);
                        mContactTreeAdapter.refreshCheckBox(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds imId to the type's list only if absent, creating a copy-on-write list the first time;
     * the list is stored back so a newly created one enters the map.
     */
    private void select(long imId, int type) {
        LogUtil.i(TAG, "select imid ->" + imId + " type ->" + type);
        List<Long> ids = selectedIds.get(type);
        if (ids == null) {
            ids = new CopyOnWriteArrayList<>();
        }
        if (!ids.contains(imId)) {
            ids.add(imId);
        }
        if (ids.size() != 0) {
            selectedIds.put(type, ids);
        } else {
            selectedIds.remove(type);
        }
    }

    /**
     * Mirror of onChildAdded: drops the id from both selection stores and clears the matching
     * direct-staff row's flag.
     */
    @Override
    public void onChildRemoved(final View v) {
        if (v instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper wrapLayout = (ContactsSelectHeaderWapper) v;
            long imId = wrapLayout.getShareContactsSelectSort().getId();
            if (imId > -1 && mAllFriendSelectList.contains(imId)) {
                int index = mAllFriendSelectList.indexOf(imId);
                if (index > -1) {
                    removeSelect(imId, wrapLayout.getShareContactsSelectSort().getType());
                    // index is an int, so this removes the element at that position.
                    mAllFriendSelectList.remove(index);
                    mContactTreeAdapter.setSelectedFriendIds(mAllFriendSelectList);
                }
            }

            if (mChildDepartmentEntities.size() > 0 && mChildDepartmentEntities.get(0) != null) {
                int size = mChildDepartmentEntities.get(0).size();
                for (int i = 0; i < size; i++) {
                    SelectableFriend item = mChildDepartmentEntities.get(0).get(i);
                    if (item != null && item.isSelected() && imId == item.getFriends().getImid()) {
                        mChildDepartmentEntities.get(0).get(i).setSelected(false);
                        mContactTreeAdapter.refreshCheckBox(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * imId is a long, so ids.remove resolves to remove(Object) and deletes the value rather than
     * an index; a list left empty removes its type key from the map.
     */
    private void removeSelect(long imId, int type) {
        LogUtil.i(TAG, "ShareMultiContactTreeActivity::select removeSelect->" + imId + "type->" + type);
        List<Long> ids = selectedIds.get(type);
        if (ids == null) {
            ids = new CopyOnWriteArrayList<>();
        }
        ids.remove(imId);
        if (ids.size() != 0) {
            selectedIds.put(type, ids);
        } else {
            selectedIds.remove(type);
        }
    }

    @Override
    public void onChildNumChanged() {
        int childCount = contacts_select_header_container.getChildCount();
        btn_contacts_select.setText(String.format(getResources().
                getString(R.string.contacts_select_complete), childCount));
        if (childCount > 0) {
            btn_contacts_select.setEnabled(true);
        } else {
            btn_contacts_select.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (contactTreeLastStage.isShown()) {
            contactTreeLastStage.performClick();
        } else if (isEmployeeForward) {
            final Intent intent = new Intent();
            Bundle b = new Bundle();
            if (!selectedIds.isEmpty()) {
                b.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
            }
            intent.putExtras(b);
            intent.setClass(this, ShareMultiTargetNewConversationForEmployee.class);
            intent.putExtra("parameters", mSelectParameters);
            // The callback appends this activity to whatever array it receives before passing
            // everything to SelectActivity. Example: [A] becomes [A, this]; null becomes [this].
            // Its Parcelable methods write nothing.
            ShareMultiContactTreeActivity.this.setSelectCallback(new SelectCallback() {
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(final Parcel dest, final int flags) {

                }

                @Override
                public void onSelectFinish(Activity[] activities, final Map<Integer, List<Long>> selectMaps) {
                    activities = activities == null ? new Activity[0] : activities;
                    int length = activities.length + 1;
                    final Activity[] newActivities = new Activity[length];
                    System.arraycopy(activities, 0, newActivities, 0, length - 1);
                    newActivities[newActivities.length - 1] = ShareMultiContactTreeActivity.this;
                    if (selectActivity != null) {
                        if (selectActivity.getSelectCallback() == null) {
                            SelectCallbackManager.getInstance().bindSelectCallback(selectActivity);
                        }
                        selectActivity.onSelectFinish(newActivities, selectMaps);
                    }
                }
            });
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 在发送转发中，从混合list中获取被选中的好友
     */
    List<Long> changeSelectedIdToSelectedIds(final Map<Integer, List<Long>> ids) {
        List<Long> selectedIds = new ArrayList<>();
        for (Integer type : ids.keySet()) {
            selectedIds.addAll(ids.get(type));
        }
        return selectedIds;
    }

    /**
     * Turns the forwarded selection back into header entries. For type 7 the avatar comes from the
     * public account; 1 is a friend, 2 a group and 6 a topic. Any other type gets an empty head
     * url. A missing public account gets an empty head url; the other lookups are dereferenced
     * without null checks.
     */
    private List<SelectableContact> changeSelectedIdMapToSelectedIdList(final Map<Integer, List<Long>> selectedIds) {
        List<SelectableContact> selectedIdList = new ArrayList<>();
        // Each id under each type yields exactly one entry, so the result size equals the total
        // number of ids.
        for (int type : selectedIds.keySet()) {
            for (long id : selectedIds.get(type)) {
                String name = "";
                if (type == 7) {
                    PublicAccount publicAccount = EappManager.getInstance().getPublicAccount(id);
                    name = publicAccount != null ? publicAccount.getAvatarUrl() : "";
                } else if (type == 1) {
                    name = FriendManager.getInstance().getFriend(id).getHeadUrl();
                } else if (type == 2) {
                    name = Group.buildHeadUrl(GroupManager.getInstance().getGroup(id).head);
                } else if (type == 6) {
                    name = TopicManager.getInstance().getTopic(id).getHeadUrl();
                }

                selectedIdList.add(new SelectableContact(id, type, name));
            }
        }
        return selectedIdList;
    }

    /**
     * 编辑已经选中的人员
     */
    private void mergeSelectedContacts(List<SelectableContact> selectedContacts) {
        //添加到headerWapper中
        for (int i = 0; i < selectedContacts.size(); i++) {
            addSelectedFriend(selectedContacts.get(i));
        }
        //更新item的选中状态
        int headerWapperCount = contacts_select_header_container.getChildCount();
        for (int i = 0; i < headerWapperCount; i++) {
            ContactsSelectHeaderWapper headerWapper = (ContactsSelectHeaderWapper) contacts_select_header_container.getChildAt(i);
            int size = selectedContacts.size();
            for (int j = 1; j < size; j++) {
                if (selectedContacts.get(j).getId().equals(headerWapper.getShareContactsSelectSort().getId())) {
                    selectedContacts.get(j).setSelected(true);
                    headerWapper.setPosition(j);
                    break;
                }
            }
        }
    }

    /**
     * Picks the avatar loader by type: 7 uses the public account avatar (an empty url if the
     * account is missing), 2 a named group head, 6 a group head with the topic icon as fallback,
     * and anything else a plain user head.
     */
    private void addSelectedFriend(SelectableContact friend) {
        ContactsSelectHeaderWapper wrapLayout = new ContactsSelectHeaderWapper(this, contacts_select_header_container, true);
        int w = getResources().getDimensionPixelSize(R.dimen.chat_head);
        int left = getResources().getDimensionPixelSize(R.dimen.px_15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
        lp.leftMargin = left;
        wrapLayout.setLayoutParams(lp);
        int type = friend.getType();
        long imId = friend.getId();
        String defalultHeadPicUrl = friend.getHeadUrl();
        if (type == 7) {
            PublicAccount publicAccount = EappManager.getInstance().getPublicAccount(imId);
            if (publicAccount != null) {
                ImageLoader.getInstance().loadImage(publicAccount.getAvatarUrl(), wrapLayout);
            } else {
                ImageLoader.getInstance().loadImage("", wrapLayout);
            }
        } else if (type == 2) {
            Group group = GroupManager.getInstance().getGroup(imId);
            ImageLoader2.getInstance().loadNamedHead(defalultHeadPicUrl, group.getDisplayName(),
                    R.drawable.default_headicon_group, wrapLayout, imId, true, TAG);
        } else if (type == 6) {
            ImageLoader2.getInstance().loadHeadWithFallback(defalultHeadPicUrl, R.drawable.default_headicon_group,
                    R.drawable.ic_default_headicon_topic, wrapLayout, imId, false, TAG);
        } else {
            ImageLoader2.getInstance().loadHead(defalultHeadPicUrl, R.drawable.default_headicon_online,
                    wrapLayout, imId, true, TAG);
        }

        wrapLayout.setContainer(contacts_select_header_container);
        wrapLayout.setShareContactsSelectSort(friend);
        contacts_select_header_container.addView(wrapLayout);
        // Marks the contact selected after its header is in the strip.
        friend.setSelected(true);
    }

}
