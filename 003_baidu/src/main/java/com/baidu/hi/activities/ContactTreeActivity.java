/*
 * Shows an organisation tree as a drill-down screen with two parts: a horizontal breadcrumb of tab
 * labels, and an expandable list. The list's groups are the current department's subdepartments
 * plus a pseudo group at index 0 that holds the department's direct employees. Department rows
 * come from the local database first, and server requests then refresh them, with replies arriving
 * as bus events. fillGroupChildDeptData rebuilds the visible groups and breadcrumb for one
 * department, and getDeptEmployeeInfo then attaches its employees. Database reads run on
 * TaskExecutor, view and list changes are posted to the main thread, and mDepartmentEntity tracks
 * the department on screen.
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
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.baidu.hi.eapp.database.DepartmentDatabase;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.event.GetTreeDeptEmployeeEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.SelectableFriend;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.ColumnHorizontalScrollView;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织树结构类
 *
 */
public class ContactTreeActivity extends BaseActivity {

    /**
     * Selection options read from the "parameters" extra in initParam; select reads its select
     * mode to decide whether a pick finishes the selection.
     */
    private SelectParameters mSelectParameters;

    private static final String TAG = "ContactTreeActivity";

    /**
     * Page size sent with page 1 on every server request, both for the department tree and for a
     * department's employees.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Intent extra key read by getFromParameter; a non-empty name given with CURRENT_DEPT_ID opens
     * the screen on that department instead of the root.
     */
    public static final String CURRENT_DEPT_NAME = "dept_name";

    public static final String CURRENT_DEPT_ID = "dept_id";

    /**
     * Intent extra key; when true, tapping a colleague selects them instead of opening a chat, and
     * tapping oneself is refused with a toast.
     */
    public static final String EMPLOYEE_FORWARD = "employee_forward";

    private ImageButton contactTreeBackBtn;

    /**
     * Up-one-level label; while it is visible, the system back key acts as a click on it instead
     * of leaving the screen.
     */
    private TextView contactTreeLastStage;

    TextView contactTreeTitle;

    private TextView contactTreeClose;

    PinnedExpandableListView mContactListView;

    EmptyView mNoDataView;

    ProgressBar loadingView;

    /**
     * Index of the selected breadcrumb tab; initTabColumn marks the tab at this index when it
     * rebuilds the tabs.
     */
    private int columnSelectIndex = 0;

    /**
     * Screen width in pixels, set in initTabColumn and used by selectTab to centre the chosen tab.
     */
    private int mScreenWidth = 0;

    /**
     * Every department row from the database, ordered by _id; replaced wholesale after each load
     * and used for all lookups by id.
     */
    List<DepartmentEntity> mAllDepartmentEntities = new ArrayList<>();

    /**
     * Department id to name, rebuilt on each fillGroupChildDeptData pass and used to label
     * breadcrumb entries.
     */
    private final LongSparseArray<String> mAllDeptIdNameMap = new LongSparseArray<>();

    //当前可见的部门组
    final List<DepartmentEntity> mGroupDepartmentEntities =
        new ArrayList<>();

    //当前可见的部门下的员工
    final List<List<SelectableFriend>> mChildDepartmentEntities =
        new ArrayList<>();

    //当前可见部门id组
    final List<Long> mDeptIdNameList = new ArrayList<>();

    //当前可见部门名称组
    final ArrayList<String> userChannelList = new ArrayList<>();

    ColumnHorizontalScrollView mColumnHorizontalScrollView;

    private RelativeLayout rl_column;

    LinearLayout mRadioGroup_content;

    private ImageView shade_left;

    private ImageView shade_right;

    ContactTreeAdapter mContactTreeAdapter;

    /**
     * True while the screen still shows the department passed in the intent; any navigation by the
     * user clears it.
     */
    boolean isFromDeptFlag = false;

    boolean isEmployeeForward = false;

    boolean isLeafNode = false;  //当前查看的部门是否已经是最末点，false表示还能展开

    /**
     * Department id to the employee total of its whole subtree, handed to the adapter; it is only
     * changed on the main thread.
     */
    final LongSparseArray<Integer> mDeptEmployeeNumberMap = new LongSparseArray<>();

    /**
     * Handler returned by initHandler; it holds the activity only through a WeakReference, so
     * queued messages don't keep a finished screen in memory.
     */
    private final Handler handler = new WeakActivityHandler(this);

    /**
     * Department currently shown. Until the database load finishes, it may be a stub that carries
     * only the id and name from the intent.
     */
    DepartmentEntity mDepartmentEntity;

    /**
     * Department with id 1 from the loaded list, or null when the list has no such row.
     */
    DepartmentEntity rootDepartmentEntity;

    /**
     * Scratch list of the direct children of the department being opened. It is copied into
     * mGroupDepartmentEntities on the main thread because the next pass clears it.
     */
    final List<DepartmentEntity> groupDepartmentEntities = new ArrayList<>();

    /**
     * Account type to chosen ids, handed to SelectActivity; select clears it first, so it never
     * holds more than the one id of the latest call.
     */
    private final Map<Integer, List<Long>> selectedIds;

    /**
     * Caller activity taken from getSecondActivity and used to finish a single selection; null
     * when there is no second activity.
     */
    private SelectActivity selectActivity;

    public ContactTreeActivity() {
        selectedIds = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering before the load matters, because getDepartmentsInfo sends server requests
        // whose replies come back as bus events to the @Subscribe methods.
        HiApplication.getInstance().registerBus(this);

        // The intent is read first because showBackBtnStatus and the load both depend on
        // isFromDeptFlag and on the stub department it may create.
        getFromParameter();
        showBackBtnStatus();
        getDepartmentsInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops late server replies from reaching a destroyed screen.
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    public void onBackPressed() {
        // While a parent level exists, going up one level takes precedence over leaving the
        // screen.
        if (contactTreeLastStage.isShown()) {
            contactTreeLastStage.performClick();
            return;
        }
        super.onBackPressed();
    }

    private void getDepartmentsInfo() {
        // Runs in two phases: a database read on the executor, then tree setup on the main thread.
        // The second phase ends with a server request whose reply arrives in
        // onProcessGetTreeDeptEvent.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();

                //先去DB里找组织及员工名字
                final List<DepartmentEntity> departments = DepartmentDatabase.getInstance().findAllOrdered("_id");
                // The tree and its breadcrumb lists are read on the main thread, so they are filled
                // there.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isNoData = true;
                        mAllDepartmentEntities = departments;
                        LogUtil.d(TAG, "CTreeDebug::local db dept size : " + mAllDepartmentEntities.size());

                        if (mAllDepartmentEntities.size() > 0) {
                            //有组织结构时展示完整的组织列表
                            rootDepartmentEntity = getRootDepartmentEntity(mAllDepartmentEntities);

                            // A department supplied by the intent takes precedence over the root.
                            if (isFromDeptFlag) {
                                dealWithFromDeptRedirect();
                            } else if (rootDepartmentEntity != null) {
                                mDepartmentEntity = rootDepartmentEntity;
                                isLeafNode = fillGroupChildDeptData(rootDepartmentEntity, false);
                                showTitleText(rootDepartmentEntity.getDepartmentName());
                            }

                            // Totals are computed from the tree read above and copied into
                            // mDeptEmployeeNumberMap on the main thread, so the adapter's map is only
                            // changed there.
                            final LongSparseArray<Integer> employeeCounts = tranvelCalculateDeptEmployeeNum();
                            mDeptEmployeeNumberMap.clear();
                            for(int i = 0; i < employeeCounts.size(); i++){
                                mDeptEmployeeNumberMap.put(employeeCounts.keyAt(i), employeeCounts.valueAt(i));
                            }

                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.notifyDataSetChanged();
                            LogUtil.d(TAG, "CTreeDebug::show size : " + mDeptEmployeeNumberMap.size());


                            isNoData = false;
                        }

                        // Offline with nothing to show, the no-data text appears and no server
                        // request is made. Online, an empty table shows the loading circle until
                        // the reply arrives.
                        if (!NetworkUtil.isConnected() && (mAllDepartmentEntities.size() == 0 || rootDepartmentEntity == null)) {
                            showEmptyView(true);
                            return;
                        } else if (mAllDepartmentEntities.size() == 0) {
                            isNoData = true;
                        }

                        if (isNoData) {
                            showLoadingCirle();
                        }

                        // request server dept
                        EappContactLogic.getInstance().requestDeptTree(1, 1, PAGE_SIZE);

                    }
                });
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.contact_tree;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initParam(Context context) {
        // The "parameters" Parcelable is optional; without it mSelectParameters stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getParcelable("parameters") != null) {
                mSelectParameters = (SelectParameters) bundle.getParcelable("parameters");
            }
        }

        // Kept so that select can report a finished single selection to the activity that started
        // the flow.
        BaseBridgeActivity baseBridgeActivity = getSecondActivity();

        if (baseBridgeActivity != null) {
            selectActivity = (SelectActivity) baseBridgeActivity;
        }

    }

    @Override
    protected void initListener(Context context) {

        contactTreeBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Goes up one breadcrumb level by finding the shown department in mDeptIdNameList and
        // selecting the entry before it. If the department is first or absent, curIndex stays 0
        // and the first crumb opens. Example: with crumbs [1, 5, 7] and department 7 shown, index
        // 2 matches, so curIndex becomes 1 and department 5 opens.
        contactTreeLastStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDeptFlag = false;
                int curIndex = 0;
                for (int i = 0; i < mDeptIdNameList.size(); i++) {
                    if (mDepartmentEntity != null) {
                        if (mDeptIdNameList.get(i) == mDepartmentEntity.getDepartmentId()) {
                            if (i > 0) {
                                curIndex = i - 1;
                                selectTab(curIndex);
                                break;
                            }
                        }
                    }
                }
                if (curIndex >= 0 && curIndex < userChannelList.size()) {
                    contactTreeTitle.setText(userChannelList.get(curIndex));
                }

                // Collapsing before the groups are replaced keeps expanded positions from carrying
                // over to the new groups at the same indices.
                collapseAllGroups();

                int allDepartmentSize = mAllDepartmentEntities.size();
                for (int i = 0; i < allDepartmentSize; i++) {
                    DepartmentEntity temp = mAllDepartmentEntities.get(i);
                    if (temp != null && curIndex >= 0 && curIndex < mDeptIdNameList.size()) {
                        if (temp.getDepartmentId() == mDeptIdNameList.get(curIndex)) {
                            mDepartmentEntity = mAllDepartmentEntities.get(i);
                            break;
                        }
                    }
                }

                showBackBtnStatus();

                if (mDepartmentEntity != null) {
                    // skipTabColumn is true so the breadcrumb keeps the deeper levels, and the
                    // user can step forward again by tapping them.
                    isLeafNode = fillGroupChildDeptData(mDepartmentEntity, true);
                }

            }
        });

        contactTreeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // View type 1 marks a subdepartment and 0 marks the direct-staff group of a non-leaf
        // department. Type 2, used in a leaf, falls through to the list's default expand handling.
        mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                isFromDeptFlag = false;

                DepartmentEntity dept = mGroupDepartmentEntities.get(groupPosition);

                if (dept.getViewType() == 1) {
                    mDepartmentEntity = dept;
                    if (mAllDepartmentEntities.size() > 0) {
                        collapseAllGroups();
                        contactTreeTitle.setText(dept.getDepartmentName());
                        isLeafNode = fillGroupChildDeptData(dept, false);
                        showBackBtnStatus();
                        // Returning true consumes the tap, so the list doesn't expand the
                        // subdepartment row. With no departments loaded, the tap falls through to
                        // false.
                        return true;
                    }
                } else if (dept.getViewType() == 0) {
                    // Expanding a staff group asks the server to refresh the current department's
                    // employees. The request uses the current department's version, id and corp,
                    // not the tapped group's.
                    if (!mContactListView.isGroupExpanded(groupPosition)){
                        EappContactLogic.getInstance().requestDeptEmployees(1, 1, PAGE_SIZE,
                                mDepartmentEntity.getVersion(),
                                mDepartmentEntity.getDepartmentId(),
                                mDepartmentEntity.getCorpId());
                    }
                }

                // Returning false lets ExpandableListView do its normal expand or collapse of the
                // tapped group.
                return false;
            }

        });

        mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Child lists run parallel to the group list, so groupPosition indexes both; the
                // staff group at index 0 is the only entry given a list of people.
                Friend f = mChildDepartmentEntities.get(groupPosition).get(childPosition).getFriends();
                if (f == null) {
                    return false;
                }

                if (isEmployeeForward && f.getImid() == AccountUtil.getInstance().getCurrentUserId()) {
                    //自己不能转发给自己
                    Toast.makeText(ContactTreeActivity.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                    return true;
                }

                final long imid = f.getImid();
                // Outside forward mode, tapping oneself opens the own profile screen with
                // info_type 0, and tapping anyone else opens a chat keyed by imid.
                if (imid == AccountUtil.getInstance().getCurrentUserId()) {
                    Intent intent = new Intent(HiApplication.context, SelfData.class);
                    intent.putExtra("info_type", 0);
                    startActivity(intent);
                } else {
                    if (isEmployeeForward) {
                        // Account type 1 is the key under which select files the picked id.
                        select(imid, 1);
                    } else {
                        IntentUtil.startActivityWithExtra(ContactTreeActivity.this, Chat.class,
                                "chatUserImid", imid);
                    }
                }

                return false;
            }
        });

    }


    @Override
    protected void initView(Context context) {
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

        mContactListView = (PinnedExpandableListView) findViewById(R.id.contact_tree_listview);
        // The pinned header is inflated from the direct-staff row layout without being attached to
        // the list, then handed to the list as its pinned header.
        mContactListView.setPinnerHeaderView(inflater.inflate(R.layout.direct_staff_item, mContactListView, false));

        mContactTreeAdapter = new ContactTreeAdapter(ContactTreeActivity.this, mContactListView);
        mContactListView.setAdapter(mContactTreeAdapter);

        mNoDataView = (EmptyView) findViewById(R.id.no_contact_tree_data);

        loadingView = (ProgressBar) findViewById(R.id.loading);

    }


    /**
     * Handles the bus reply to the tree request. A code of 0 shows the no-data text; any other
     * code rereads the tree from the database and rebuilds the view as on first load.
     */
    @Subscribe
    public void onProcessGetTreeDeptEvent(final GetTreeDeptEvent event) {
        LogUtil.d(TAG, "CTreeDebug::otto_event::request server dept callback. " + event.getCode());

        // Only reloads the tree while the root (id 1) is shown, nothing is selected yet, or the
        // department the screen was opened for is still shown, so a late server reply does not
        // pull the view away from a department the user has opened.
        if (mDepartmentEntity != null && !isFromDeptFlag &&
                mDepartmentEntity.getDepartmentId() != 1) {
            return;
        }

        hideLoadingCirle();

        // Code 0 stops here, showing the empty view with its no-data message.
        if (event.getCode() == 0) {
            showEmptyView(true);
            return;
        }

        mAllDepartmentEntities = DepartmentDatabase.getInstance().findAllOrdered("_id");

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

        // Totals are computed on the thread that delivered the event from the list just read, then
        // copied into the adapter's map on the main thread.
        final LongSparseArray<Integer> employeeCounts = tranvelCalculateDeptEmployeeNum();
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If the table is still empty after the reply, the empty view appears without
                // text.
                if (mAllDepartmentEntities.size() == 0) {
                    showEmptyView(false);
                } else {
                    showListView();

                    mDeptEmployeeNumberMap.clear();

                    for(int i = 0; i < employeeCounts.size(); i++){
                        mDeptEmployeeNumberMap.put(employeeCounts.keyAt(i), employeeCounts.valueAt(i));
                    }

                    mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                    mContactTreeAdapter.notifyDataSetChanged();
                }
                LogUtil.d(TAG, "CTreeDebug::update server show dept size: " + mDeptEmployeeNumberMap.size());
            }
        });

    }


    /**
     * Runs on the executor when an employee request answers. Replies for any department other than
     * the one now shown are dropped, so a reply that arrives after the user has moved on changes
     * nothing on screen.
     */
    @Subscribe
    public void onProcessGetTreeDeptEmployeeEvent(final GetTreeDeptEmployeeEvent event) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "CTreeDebug::otto_event::request server dept staff callback. " + event.getCode());

                if (mDepartmentEntity == null ||
                        mDepartmentEntity.getDepartmentId() != event.getDeptId()) {
                    return;
                }

                final long deptId = event.getDeptId();
                final long corpId = AccountUtil.getInstance().getCorpId();
                hideLoadingCirle();

                // Code 0 shows the no-data text instead of the list.
                if (event.getCode() == 0) {
                    showEmptyView(true);
                    return;
                } else {
                    showListView();
                }

                // Employees are read back from the local store for this department and the
                // signed-in user's corp.
                List<Friend> relists = EappContactLogic.getInstance().getDeptEmployees(deptId, corpId);

                LogUtil.d(TAG, "CTreeDebug::update server dept staff size: " + relists.size());

                if (relists.size() > 0) {
                    final List<SelectableFriend> friendItems = convertFriendToFriendSelect(relists);

                    final DepartmentEntity newGroup = new DepartmentEntity();
                    // A leaf shows its staff as view type 2; otherwise type 0 carries the
                    // department's id, lm and employee count.
                    if (isLeafNode) {
                        newGroup.setViewType(2);
                    } else {
                        newGroup.setViewType(0);
                        newGroup.setLm(mDepartmentEntity.getLm());
                        newGroup.setDepartmentId(mDepartmentEntity.getDepartmentId());
                        newGroup.setCountEmp(friendItems.size());
                    }

                    newGroup.setDepartmentName(getString(R.string.corp_directly_staff));

                    // A realCount of -1 or below means the reply carried no count. A differing
                    // count is written to the database here and to mDeptEmployeeNumberMap on the
                    // main thread, and a department with no cached total is left alone. Example: a
                    // cached 12 with realCount 15 stores 15 in both places.
                    final int realCount = event.getRealCountEmp();
                    if (realCount > -1 &&
                            mDeptEmployeeNumberMap.get(newGroup.getDepartmentId()) != null &&
                            mDeptEmployeeNumberMap.get(newGroup.getDepartmentId()) != realCount) {
                        //update stored employee count
                        DepartmentDatabase.getInstance().updateCountEmp(realCount, newGroup.getDepartmentId(),
                                newGroup.getCorpId());
                    }

                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The direct-staff pseudo group always sits at index 0 with view type
                            // 0, or 2 in a leaf. Replacing it, rather than inserting again, keeps
                            // one such group when local and server results both arrive.
                            if (mGroupDepartmentEntities.size() > 0 &&
                                    (mGroupDepartmentEntities.get(0).getViewType() == 0
                                    || mGroupDepartmentEntities.get(0).getViewType() == 2)) {
                                mGroupDepartmentEntities.remove(0);
                                mChildDepartmentEntities.remove(0);
                            }

                            mGroupDepartmentEntities.add(0, newGroup);
                            mChildDepartmentEntities.add(0, friendItems);

                            if (realCount > -1 &&
                                    mDeptEmployeeNumberMap.get(newGroup.getDepartmentId()) != null &&
                                    mDeptEmployeeNumberMap.get(newGroup.getDepartmentId()) != realCount) {
                                //update cached employee count
                                mDeptEmployeeNumberMap.put(newGroup.getDepartmentId(), realCount);
                            }

                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                            mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                            mContactTreeAdapter.notifyDataSetChanged();

                            LogUtil.d(TAG, "CTreeDebug::update server show dept staff size: " + friendItems.size());

                            // In a leaf the staff group is the only content, so it opens already
                            // expanded.
                            if (isLeafNode && mChildDepartmentEntities.size() > 0) {
                                mContactListView.expandGroup(0);
                            }
                        }
                    });

                } else {
                    // With no employees, the blank empty view appears only if the department also
                    // has no subdepartments and the event isn't waiting for a contact query.
                    if (groupDepartmentEntities.size() == 0 && !event.isWaitingContactQuery()) {
                        showEmptyView(false);
                    }
                }

            }

        });

    }


    /**
     * Returns the first non-null department with id 1, filling in a path of "1." when it has none
     * so that fillTabColumnData yields a one-entry breadcrumb. Returns null when the list has no
     * such row.
     */
    DepartmentEntity getRootDepartmentEntity(List<DepartmentEntity> departs) {
        DepartmentEntity d;

        int size = departs.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                d = departs.get(i);
                if (d != null && d.getDepartmentId() == 1) {

                    if (TextUtils.isEmpty(d.getPath())) {
                        d.setPath("1.");
                    }
                    return d;
                }
            }
        }

        return null;
    }


    /**
     * Requires mDepartmentEntity, which getFromParameter sets whenever it sets isFromDeptFlag.
     * Swaps the intent's stub for the full database row with the same id, then opens it. If no row
     * matches, the stub stays, its empty path leaves the breadcrumb empty, and the title is not
     * changed.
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
            showTitleText(userChannelList.get(userChannelList.size() - 1));
        }
    }

    /**
     * @param dept 部门对象
     */
    boolean fillGroupChildDeptData(final DepartmentEntity dept, final boolean skipTabColumn) {
        // Rebuilds the id-name map and collects the departments whose pid equals deptId as the
        // visible groups; it returns true when there are none, which makes this department a leaf.
        // Breadcrumb data is filled on the calling thread, while tabs, adapter lists and the
        // employee load happen on the main thread.
        final long deptId = dept.getDepartmentId();

        mAllDeptIdNameMap.clear();
        groupDepartmentEntities.clear();

        for (DepartmentEntity department : mAllDepartmentEntities) {
            mAllDeptIdNameMap.put(department.getDepartmentId(), department.getDepartmentName());
            if (department.getPid() == deptId) {
                groupDepartmentEntities.add(department);
                // With deptId 0, each child's path is written to the breadcrumb in turn. Each call
                // clears the lists first, so only the last child's path remains unless the step
                // below replaces it.
                if (deptId == 0) {
                    fillTabColumnData(department);
                }
            }
        }
        // The breadcrumb is filled before the tabs are built from it below, on this thread.
        if (!skipTabColumn) {
            fillTabColumnData(dept);
        }

        final boolean isLeaf;
        if (groupDepartmentEntities.size() == 0) {
            isLeaf = true;
        } else {
            isLeaf = false;
        }

        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!skipTabColumn) {
                    initTabColumn();
                }

                // indexOf gives -1 when deptId is not in the breadcrumb, and selectTab then leaves
                // every tab unselected.
                int curIndex = mDeptIdNameList.indexOf(deptId);
                selectTab(curIndex);
                // Clearing the child lists drops the previous staff group; getDeptEmployeeInfo
                // later inserts the new one at index 0.
                mGroupDepartmentEntities.clear();
                mChildDepartmentEntities.clear();
                mGroupDepartmentEntities.addAll(groupDepartmentEntities);
                mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                mContactTreeAdapter.notifyDataSetChanged();

                // Started only after the groups are in place, so the staff group lands in front of
                // this department's subdepartments.
                getDeptEmployeeInfo(dept, isLeaf);

            }
        });

        return isLeaf;
    }


    /**
     * On the executor, loads the department's employees from the local store and shows them as a
     * staff group at index 0. It then asks the server for a fresh list unless the device is
     * offline with nothing to show; the reply is handled in onProcessGetTreeDeptEmployeeEvent.
     */
    void getDeptEmployeeInfo(final DepartmentEntity department, final boolean isLeaf) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();
                //然后去DB里找部门员工信息
                List<Friend> relists = EappContactLogic.getInstance().
                        getDeptEmployees(department.getDepartmentId(),
                                department.getCorpId());
                LogUtil.d(TAG, "CTreeDebug::local staff in dept size : " + relists.size());

                final List<SelectableFriend> friendItems = convertFriendToFriendSelect(relists);
                if (relists.size() > 0) {

                    final DepartmentEntity entity = new DepartmentEntity();
                    if (isLeaf) {
                        entity.setViewType(2);
                    } else {
                        entity.setViewType(0);
                    }

                    entity.setDepartmentName(getString(R.string.corp_directly_staff));
                    // Unlike the group built from a server reply, this local group carries id 0
                    // and no lm.
                    entity.setDepartmentId(0);
                    entity.setCountEmp(relists.size());

                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGroupDepartmentEntities.size() > 0 &&
                                    (mGroupDepartmentEntities.get(0).getViewType() == 0
                                    || mGroupDepartmentEntities.get(0).getViewType() == 2)) {
                                mGroupDepartmentEntities.remove(0);
                                mChildDepartmentEntities.remove(0);
                            }
                            mGroupDepartmentEntities.add(0, entity);
                            mChildDepartmentEntities.add(0, friendItems);

                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                            mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                            mContactTreeAdapter.notifyDataSetChanged();
                            LogUtil.d(TAG, "CTreeDebug::show local staff size : " + friendItems.size());

                            if (isLeaf && mChildDepartmentEntities.size() > 0) {
                                mContactListView.expandGroup(0);
                            }
                        }
                    });

                }

                // The view counts as empty when a leaf has no employees, or a non-leaf has no
                // groups. Offline, that shows the no-data text and skips the request; online, it
                // shows the loading circle.
                if (!NetworkUtil.isConnected() && (relists.size() == 0 && isLeaf
                        || mGroupDepartmentEntities.size() == 0 && !isLeaf)) {
                    showEmptyView(true);
                    return;
                }

                if (relists.size() == 0 && isLeaf
                        || mGroupDepartmentEntities.size() == 0 && !isLeaf) {
                    showLoadingCirle();
                }

                EappContactLogic.getInstance().requestDeptEmployees(1, 1, PAGE_SIZE,
                        department.getVersion(), department.getDepartmentId(),
                        department.getCorpId());
            }

        });
    }

    /**
     * Builds a map from department id to subtree employee total: the department's own employees
     * plus those of every department below it. Each call rescans the whole list, so the cost grows
     * with the square of the department count or worse for deep trees.
     */
    LongSparseArray<Integer> tranvelCalculateDeptEmployeeNum(){
        // Example: department 1 with 2 employees, department 5 under it with 3, and department 7
        // under 5 with 4 give totals of 9 for 1, 7 for 5 and 4 for 7.
        LongSparseArray<Integer> dupList = new LongSparseArray<>();
        for(int i = 0; i < mAllDepartmentEntities.size(); i++){
            dupList.put(mAllDepartmentEntities.get(i).getDepartmentId(), mAllDepartmentEntities.get(i).getCountEmp() + tranvelCalculateDeptEmployeeNum(mAllDepartmentEntities.get(i)));
        }
        return dupList;
    }

    /**
     * 统计部门的 递归统计子部门的总人数
     */
    private int tranvelCalculateDeptEmployeeNum(DepartmentEntity entity) {
        // Adds the countEmp of each department whose pid matches this one, plus that child's own
        // subtree, depth first. A cycle in the pid links would make this recurse without end.
        int length = mAllDepartmentEntities.size();
        int count = 0;
        for (int i = 0; i < length; i++) {
            boolean countparent = entity.getDepartmentId() == mAllDepartmentEntities.get(i).getPid();
            if (countparent) {
                count = count + mAllDepartmentEntities.get(i).getCountEmp();
                count = count + tranvelCalculateDeptEmployeeNum(mAllDepartmentEntities.get(i));
            }
        }
        return count;
    }


    /**
     * Turns a dot-separated id path into the breadcrumb, taking each id's name from
     * mAllDeptIdNameMap. Example: path "1.5.7." splits into 1, 5 and 7, because split drops the
     * trailing empty piece. A null department or an empty path leaves both lists empty, and an id
     * missing from the map adds a null name.
     */
    void fillTabColumnData(DepartmentEntity dept) {
        mDeptIdNameList.clear();
        userChannelList.clear();
        if (dept != null && !TextUtils.isEmpty(dept.getPath())) {
            final String[] path = dept.getPath().split("\\.");
            Long nodeId;
            for (String aPath : path) {
                nodeId = Long.valueOf(aPath);
                mDeptIdNameList.add(nodeId);
                userChannelList.add(mAllDeptIdNameMap.get(nodeId));
            }
        }

    }


    /**
     * 根据当前部门路径生成顶部导航栏
     */
    void initTabColumn() {
        // Builds one TextView per breadcrumb name with its view id equal to its index. Every entry
        // after the first gets a right-arrow drawable with bounds of 36 by 36 and a compound
        // padding of 18.
        mRadioGroup_content.removeAllViews();
        int size = userChannelList.size();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mColumnHorizontalScrollView.setParam(this, mScreenWidth,
                mRadioGroup_content, shade_left, shade_right, null, rl_column);

        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView localTextView = new TextView(this);
            localTextView.setTextSize(16);
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (i > 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.right_arrow);
                drawable.setBounds(0, 0, 36, 36);
                localTextView.setCompoundDrawables(drawable, null, null, null);
                localTextView.setCompoundDrawablePadding(18);
            }

            localTextView.setGravity(Gravity.CENTER);
            localTextView.setPadding(5, 5, 5, 5);
            localTextView.setId(i);
            localTextView.setText(userChannelList.get(i));
            localTextView.setTextColor(getResources().getColorStateList(
                    R.color.top_category_scroll_text_color_day));
            if (columnSelectIndex == i) {
                localTextView.setSelected(true);
            }
            // Opening a crumb marks it selected, shows its department and refills the groups with
            // skipTabColumn true, so the deeper crumbs stay for forward navigation.
            localTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFromDeptFlag = false;
                    int curIndex = 0;
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            localView.setSelected(false);
                        } else {
                            localView.setSelected(true);
                            selectTab(i);
                            curIndex = i;
                        }
                    }
                    contactTreeTitle.setText(userChannelList.get(curIndex));

                    collapseAllGroups();

                    int allDepartmentSize = mAllDepartmentEntities.size();
                    for (int i = 0; i < allDepartmentSize; i++) {
                        DepartmentEntity temp = mAllDepartmentEntities.get(i);
                        if (temp != null && curIndex < mDeptIdNameList.size()) {
                            if (temp.getDepartmentId() == mDeptIdNameList.get(curIndex)) {
                                mDepartmentEntity = mAllDepartmentEntities.get(i);
                                break;
                            }
                        }
                    }

                    showBackBtnStatus();

                    if (mDepartmentEntity != null) {
                        isLeafNode = fillGroupChildDeptData(mDepartmentEntity, true);
                    }
                }
            });

            mRadioGroup_content.addView(localTextView, i, params);
        }

        // Delayed by 50 ms so the new tabs are laid out and getWidth returns their real width;
        // scrolling to the full width brings the deepest crumb into view.
        mColumnHorizontalScrollView.postDelayed(new Runnable() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 8) {
                    mColumnHorizontalScrollView.smoothScrollToPosition(mRadioGroup_content.getWidth(), 0);
                } else {
                    mColumnHorizontalScrollView.scrollTo(mRadioGroup_content.getWidth(), 0);
                }
            }
        }, 50L);
    }

    /**
     * Stores the index, scrolls so the tab's centre sits at the screen centre, then marks only
     * that tab as selected. Example: a tab with left 400 and width 200 on a 1080-pixel screen
     * gives 400 + 100 - 540 = -40. An index out of range finds no view, so nothing scrolls and no
     * tab is selected.
     */
    void selectTab(int curIndex) {
        columnSelectIndex = curIndex;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(curIndex);
            if (checkView != null) {
                int x = checkView.getMeasuredWidth();
                int l = checkView.getLeft();
                mColumnHorizontalScrollView.smoothScrollTo(l + x / 2 - mScreenWidth / 2, 0);
            }
        }
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(i);
            if (checkView != null) {
                checkView.setSelected(i == curIndex);
            }
        }
    }


    /**
     * Collapses groups up to the adapter's current group count, so it must run before the group
     * lists change.
     */
    void collapseAllGroups() {
        int count = mContactTreeAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            if (mContactListView.isGroupExpanded(i)) {
                mContactListView.collapseGroup(i);
            }
        }
    }

    /**
     * Both loading-circle helpers post to the main thread, so executor tasks can call them
     * directly.
     */
    void hideLoadingCirle() {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ContactTreeActivity.this.loadingView != null) {
                    ContactTreeActivity.this.loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    void showLoadingCirle() {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (ContactTreeActivity.this.loadingView != null) {
                    ContactTreeActivity.this.loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Hides the list and shows the empty view. True shows the no-data message; false leaves the
     * view blank, as when the tree or a department is simply empty.
     */
    void showEmptyView(final boolean showNoDataText) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.VISIBLE);

                    if (showNoDataText) {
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


    /**
     * The reverse of showEmptyView; it is posted to the main thread, so executor tasks can call
     * it.
     */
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


    /**
     * At the root, matched by both id and name, only the back button that finishes the activity
     * shows. A screen opened on an intent department, or any non-root department, shows the
     * up-one-level label instead. Before the root is known and without an intent department, the
     * back button shows.
     */
    void showBackBtnStatus() {

         if (mDepartmentEntity != null && rootDepartmentEntity != null &&
                mDepartmentEntity.getDepartmentId() == rootDepartmentEntity.getDepartmentId() &&
                rootDepartmentEntity.getDepartmentName().equals(mDepartmentEntity.getDepartmentName())) {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
        } else if (isFromDeptFlag) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else if (mDepartmentEntity != null && rootDepartmentEntity != null &&
                rootDepartmentEntity.getDepartmentId() !=
                        mDepartmentEntity.getDepartmentId()) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps each Friend in a SelectableFriend, keeping the order. A null or empty input returns
     * null rather than an empty list, so callers use the result only when the source had entries.
     */
    List<SelectableFriend> convertFriendToFriendSelect(List<Friend> list) {
        List<SelectableFriend> friendSelects = null;

        if (list != null && list.size() > 0) {
            int length = list.size();
            SelectableFriend item;
            friendSelects = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                item = new SelectableFriend(list.get(i));
                friendSelects.add(item);
            }

        }

        return friendSelects;
    }

    /**
     * The id defaults to 0, which passes the > -1 test, so a non-empty name alone is enough to set
     * isFromDeptFlag with a stub department. EMPLOYEE_FORWARD is read whether or not a department
     * was given.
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
            isEmployeeForward = getIntent().getBooleanExtra(EMPLOYEE_FORWARD, false);
        }
    }

    /**
     * Only message 10496 is handled, and it refreshes the list; all other messages are ignored.
     */
    void handleMessage(Message msg) {
        switch (msg.what) {
            case 10496:
                if (mContactTreeAdapter != null) {
                    mContactTreeAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Files imid under accountType after clearing earlier picks, so exactly one id is passed on.
     * In select mode 1 with a caller present, it makes sure a select callback exists and then
     * finishes the selection for this activity. In other modes it does nothing further.
     */
    void select(long imid, int accountType) {
        LogUtil.i(TAG, "select " + "imid ->" + imid + " type ->" + accountType);

        selectedIds.clear();
        List<Long> idList = selectedIds.get(accountType);
        if (idList == null) {
            idList = new ArrayList<>();
        }
        idList.add(imid);
        selectedIds.put(accountType, idList);

        //单选 选择结束
        if (mSelectParameters.getSelectMode() == 1
                && selectActivity != null) {
            if (selectActivity.getSelectCallback() == null) {
                SelectCallbackManager.getInstance()
                        .initSelectCallback(selectActivity);
            }
            selectActivity.onSelectFinish(new Activity[]{this}, selectedIds);
        }
    }

    /**
     * 弱引用，防止内存泄漏
     *
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ContactTreeActivity> activityRef;

        WeakActivityHandler(ContactTreeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been garbage-collected are dropped here.
            ContactTreeActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            activity.handleMessage(msg);
        }
    }
}
