/*
 * Lets the user pick one conversation target to share or forward to, from tabbed pages of
 * contacts, groups, topics, public or corporate accounts and, for employees, colleagues. After
 * initParam reads the SelectParameters extra, onCreate passes its select-type bitmask to
 * initHeader, which inflates one page per set bit into the PageContainer and records each tab's
 * page index in scrollerIndex for tab clicks. A click in any list, in the search panel or in the
 * contact tree activity ends in select, or in the contact-tree callback, which hands the chosen
 * ids and the activities to close to the SelectActivity found in initParam. Handler messages and
 * adapter callbacks refresh the lists and toggle their empty views afterwards.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import android.widget.ExpandableListAdapter;
import com.baidu.hi.adapter.GlobalSearchAdapter;
import com.baidu.hi.adapter.GroupCursorAdapter;
import com.baidu.hi.adapter.PublicAccountAdapter;
import com.baidu.hi.adapter.TeamFriendListAdapter;
import com.baidu.hi.adapter.TopicAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.share.SelectCallback;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PageContainer;
import com.baidu.hi.widget.PageContainer.OnPageListener;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用员工的通用转发界面
 */

public class ShareTargetNewConversationForEmployee extends BaseActivity implements AdapterDataListener, OnPageListener, Finishable {

    /**
     * Log tag used by select and by the public-account click handler; the other log lines pass
     * their own literal tags.
     */
    private static final String TAG = "ShareTargetNewConversationForEmployee";

    /**
     * Read from the "parameters" intent extra in initParam; supplies the page bitmask and title in
     * onCreate and the select mode checked in select, and is passed on to the friends adapter, the
     * search and ContactTreeActivity. It stays null when the extra is absent, and then onCreate
     * builds no pages.
     */
    SelectParameters mSelectParameters;

    private NaviBar navibar_layout;
    private TextView tvContactSearch;

    /**
     * Holds one inflated page per target, in the order initHeader and initColleaguesListView add
     * them, so a page's position equals the index stored for its tab in scrollerIndex.
     */
    PageContainer scrollViews;

    /**
     * Maps a tab view id to its page index in scrollViews. SparseIntArray.get returns 0 for a key
     * that was never put, so a tab with no recorded page resolves to page 0.
     */
    final SparseIntArray scrollerIndex = new SparseIntArray();

    /**
     * Attached to the navibar forward button, whose title initView sets to the cancel string.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancelling sends this activity with no selection to the select activity, when one
            // was set in initParam.
            if (selectActivity != null) {
                // The selection map is null here, so the receiver gets this activity with no
                // chosen targets.
                selectActivity.onSelectFinish(new Activity[]{ShareTargetNewConversationForEmployee.this}, null);
            }
            ActionLogUtil.onForwardCancel();
            // The second bridge activity is closed first, then this one, so neither screen stays
            // behind after a cancel.
            if (getSecondActivity() != null) {
                getSecondActivity().finish();
            }
            finish();
        }
    };

    private RelativeLayout search_box;

    private LinearLayout friendsTabView;
    private EmptyView noContact;
    private LinearLayout colleaguesTabView;
    private EmptyView noColleagues;
    private LinearLayout groupsTabView;
    private EmptyView no_groups;
    private LinearLayout topicTabView;
    private EmptyView no_topic;
    private LinearLayout publicAccountTabView;
    private EmptyView no_publicAccount;

    /**
     * The bridge's second activity cast to SelectActivity in initParam; it receives onSelectFinish
     * from cancel, select and the contact-tree callback. It stays null when there is no second
     * activity, and then none of those calls report anything.
     */
    SelectActivity selectActivity;

    /**
     * 查询数据的游标
     */
    private Cursor groupCursor;

    /**
     * Supplies the group cursor, queried when the group page is built and queried again when a
     * group-refresh message arrives.
     */
    private final GroupManager groupLogic = GroupManager.getInstance();

    /**
     * Shared by the friends page, its scroll listener, the refresh message in handleMessage and
     * onDestroy; it stays null when the friends bit is not set in the mode.
     */
    TeamFriendListAdapter teamAdapter;
    /**
     * The friends page's expandable list; its pinned-header and scroll listeners read positions
     * from it.
     */
    PinnedExpandableListView teamAndFriendList;
    private ListView groupListView;
    private PublicAccountAdapter publicAccountAdapter;
    private ListView publicAccountListView;
    private ListView topicListView;
    private TopicAdapter topicAdapter;
    private GroupCursorAdapter groupAdapter;

    //root layout for whole view
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Created lazily by the first startSearch and reused afterwards; onBackPressed and
     * onAuthedChangeEvent only act on it once it exists.
     */
    SearchPanel searchListView;

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep it
     * reachable; a message arriving after the activity has been collected is dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<ShareTargetNewConversationForEmployee> activityRef;

        ActivityHandler(ShareTargetNewConversationForEmployee activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareTargetNewConversationForEmployee activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Returned from initHandler; each message it receives is passed to handleMessage while the
     * activity is still reachable.
     */
    private final Handler handler = new ActivityHandler(this);

    /**
     * Each known tab both highlights itself through changeTabsSelect and moves the pager to the
     * index recorded in scrollerIndex; the friends case returns instead of breaking, with the same
     * effect. Ids outside the five tabs do nothing after the layout request.
     */
    private final View.OnClickListener tabViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            scrollViews.requestLayout();
            switch (v.getId()) {
                case R.id.new_conversation_friends://联系人
                    changeTabsSelect(R.id.new_conversation_friends);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_friends));
                    return;
                case R.id.new_conversation_colleagues://同事
                    changeTabsSelect(R.id.new_conversation_colleagues);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_colleagues));
                    break;
                case R.id.new_conversation_groups:
                    changeTabsSelect(R.id.new_conversation_groups);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_groups));
                    break;
                case R.id.new_conversation_public_account:
                    changeTabsSelect(R.id.new_conversation_public_account);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_public_account));
                    break;
                case R.id.new_conversation_topic:
                    changeTabsSelect(R.id.new_conversation_topic);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_topic));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps a target type (1 contact or staff, 2 group, 6 topic, 7 public account, as the select
     * calls pass them) to chosen ids. select clears it on every call, so it never holds more than
     * one id.
     */
    private final Map<Integer, List<Long>> selectedIds = new HashMap<>();

    private LinearLayout mCompanyNameLayout;
    LinearLayout mCorpRedirectLayout;
    private RelativeLayout mContactTreeLayout;
    TextView mCurrentCompanyName;
    RelativeLayout mCurrentDeptLayout;
    TextView mCurrentDeptName;
    /**
     * mCorpName, mDeptName and mDeptId are written on a background thread by getCompanyDeptInfo
     * and read on the main thread; until that finishes the names are null and mDeptId is 0.
     */
    String mCorpName;
    String mDeptName;
    long mDeptId;
    ImageView mTriangleIndicator;
    /**
     * Starts true to match the expanded indicator and visible redirect layout that
     * initColleaguesListView sets; each company-row click flips it.
     */
    boolean isCompanyExpandedFlag = true;

    /**
     * 改变当前标签显示
     *
     * @param id 标签id
     */
    void changeTabsSelect(final int id) {
        // Both the tab layout and its first child get the selected state, so the tab background
        // and its label change together; exactly one of the five is selected after a known id, and
        // an unknown id changes nothing.
        switch (id) {
            case R.id.new_conversation_friends://联系人
                friendsTabView.setSelected(true);
                colleaguesTabView.setSelected(false);
                groupsTabView.setSelected(false);
                topicTabView.setSelected(false);
                publicAccountTabView.setSelected(false);
                friendsTabView.getChildAt(0).setSelected(true);
                colleaguesTabView.getChildAt(0).setSelected(false);
                groupsTabView.getChildAt(0).setSelected(false);
                topicTabView.getChildAt(0).setSelected(false);
                publicAccountTabView.getChildAt(0).setSelected(false);
                return;
            case R.id.new_conversation_colleagues: //同事
                friendsTabView.setSelected(false);
                colleaguesTabView.setSelected(true);
                groupsTabView.setSelected(false);
                topicTabView.setSelected(false);
                publicAccountTabView.setSelected(false);
                friendsTabView.getChildAt(0).setSelected(false);
                colleaguesTabView.getChildAt(0).setSelected(true);
                groupsTabView.getChildAt(0).setSelected(false);
                topicTabView.getChildAt(0).setSelected(false);
                publicAccountTabView.getChildAt(0).setSelected(false);
                return;
            case R.id.new_conversation_groups:
                friendsTabView.setSelected(false);
                colleaguesTabView.setSelected(false);
                groupsTabView.setSelected(true);
                topicTabView.setSelected(false);
                publicAccountTabView.setSelected(false);
                friendsTabView.getChildAt(0).setSelected(false);
                colleaguesTabView.getChildAt(0).setSelected(false);
                groupsTabView.getChildAt(0).setSelected(true);
                topicTabView.getChildAt(0).setSelected(false);
                publicAccountTabView.getChildAt(0).setSelected(false);
                break;
            case R.id.new_conversation_topic:
                friendsTabView.setSelected(false);
                colleaguesTabView.setSelected(false);
                groupsTabView.setSelected(false);
                topicTabView.setSelected(true);
                publicAccountTabView.setSelected(false);
                friendsTabView.getChildAt(0).setSelected(false);
                colleaguesTabView.getChildAt(0).setSelected(false);
                groupsTabView.getChildAt(0).setSelected(false);
                topicTabView.getChildAt(0).setSelected(true);
                publicAccountTabView.getChildAt(0).setSelected(false);
                break;
            case R.id.new_conversation_public_account:
                friendsTabView.setSelected(false);
                colleaguesTabView.setSelected(false);
                groupsTabView.setSelected(false);
                topicTabView.setSelected(false);
                publicAccountTabView.setSelected(true);
                friendsTabView.getChildAt(0).setSelected(false);
                colleaguesTabView.getChildAt(0).setSelected(false);
                groupsTabView.getChildAt(0).setSelected(false);
                topicTabView.getChildAt(0).setSelected(false);
                publicAccountTabView.getChildAt(0).setSelected(true);
            // The public-account case falls into default, which only breaks, so it ends like the
            // other cases.
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_target_new_conversation;
    }

    @Override
    protected void initListener(final Context context) {
        // page() below is empty, so this registration has no effect on the tab highlight.
        scrollViews.setPageListener(this);

        friendsTabView.setOnClickListener(tabViewClickListener);
        colleaguesTabView.setOnClickListener(tabViewClickListener);
        groupsTabView.setOnClickListener(tabViewClickListener);
        topicTabView.setOnClickListener(tabViewClickListener);
        publicAccountTabView.setOnClickListener(tabViewClickListener);
        // The search entry is a plain text view, so a tap opens the search panel through
        // startSearch instead of typing in place.
        tvContactSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
    }

    @Override
    protected void initParam(final Context context) {
        // The parameters are only taken when the extras exist and hold a non-null "parameters"
        // parcelable; otherwise mSelectParameters is left as it was.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            if (bundle.getParcelable("parameters") != null) {
                mSelectParameters = (SelectParameters) bundle.getParcelable("parameters");
            }
        }
        // The second activity is cast to SelectActivity without a type check, so it must be one
        // when present.
        BaseBridgeActivity secondActivity = BaseBridgeActivity.getSecondActivity();
        if (secondActivity != null) {
            selectActivity = (SelectActivity) secondActivity;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView(final Context context) {
        // The editable search field is hidden and the search text view shown, so every search goes
        // through startSearch.
        navibar_layout = (NaviBar) findViewById(R.id.navibar_layout);
        findViewById(R.id.search_edit).setVisibility(View.GONE);
        tvContactSearch = (TextView) findViewById(R.id.search_tv);
        tvContactSearch.setVisibility(View.VISIBLE);
        search_box = (RelativeLayout) findViewById(R.id.search_box);
        scrollViews = (PageContainer) findViewById(R.id.scrollviews);
        friendsTabView = (LinearLayout) findViewById(R.id.new_conversation_friends);
        colleaguesTabView = (LinearLayout) findViewById(R.id.new_conversation_colleagues);
        groupsTabView = (LinearLayout) findViewById(R.id.new_conversation_groups);
        topicTabView = (LinearLayout) findViewById(R.id.new_conversation_topic);
        publicAccountTabView = (LinearLayout) findViewById(R.id.new_conversation_public_account);

        // The forward button on the right of the navibar becomes the cancel button handled by
        // cancelListener.
        navibar_layout.setForwardTitle(getResources().getString(R.string.forward_cancel));
        navibar_layout.setForwardVisibility(View.VISIBLE);
        navibar_layout.setForwardListener(cancelListener);
    }

    @Override
    public void page(int fromTrigger, boolean currentPage) {

    }

    //初始化头部按钮,按按钮的顺序记录各页面的索引,供标签切换时查找
    public void initHeader(final int mode) {
        //mode按位表示目标：第2位联系人、第3位群组、第4位话题、第5位公众号、第6位企业号
        int bitPosition = 0;               //索引
        // Next free page index; after the loop it equals the number of pages added.
        int arrayIndex = 0;
        // Walks the bits of mode from the lowest up, with bitPosition as the 1-based bit position; each
        // set bit adds one page, and arrayIndex counts pages in the order they are added. For
        // example, mode 0b10110 sets bits 2, 3 and 5, so friends get page 0, groups page 1 and
        // public accounts page 2. Bit 1 and bits above 6 add no page.
        for (int bits = mode; bits != 0; bits /= 2) {
            bitPosition++;
            if (bits % 2 == 1) {
                switch (bitPosition) {
                    case 2:  //联系人
                        // The post-increment stores the current index and then advances it, so
                        // pages get 0, 1, 2 in the order their bits are found.
                        scrollerIndex.put(R.id.new_conversation_friends, arrayIndex++);
                        initFriendsListView();
                        break;
                    case 3: //群组
                        scrollerIndex.put(R.id.new_conversation_groups, arrayIndex++);
                        initGroupsListView();
                        break;
                    case 4: //话题
                        scrollerIndex.put(R.id.new_conversation_topic, arrayIndex++);
                        initTopicListView();
                        break;
                    case 5: //公众号
                        scrollerIndex.put(R.id.new_conversation_public_account, arrayIndex++);
                        initPublicAccountView(false);
                        break;
                    // When both bits 5 and 6 are set, two public-account pages are added and this
                    // put overwrites the bit-5 entry; for mode 0b110000 pages 0 and 1 are added
                    // and the tab maps to page 1, the corporate list.
                    case 6:
                        //企业号按公众号来处理
                        scrollerIndex.put(R.id.new_conversation_public_account, arrayIndex++);
                        // Passing true loads getFollowedCorpAccounts and false loads
                        // getFollowedAccounts, as the branches in initPublicAccountView show.
                        initPublicAccountView(true);
                        break;
                    default:
                        break;
                }
            }
        }
        // Colleagues are always added after every bit-driven page, so for mode 0b10110 an employee
        // gets the colleagues page at index 3.
        if (EappManager.getInstance().isEmployee()) {
            scrollerIndex.put(R.id.new_conversation_colleagues, arrayIndex);
            initColleaguesListView();
        }
    }

    @SuppressLint("InflateParams")
    private void initColleaguesListView() {
        // The colleagues page is appended to scrollViews, so it lands at the index initHeader
        // recorded just before the call.
        RelativeLayout colleaguesLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.share_target_tab_colleagues, null);
        scrollViews.addView(colleaguesLayout);

        // noColleagues starts hidden; notifyAdapterDataSetChanged with type 2 shows or hides it
        // from the actual data size.
        if (noColleagues == null) {
            noColleagues = (EmptyView) colleaguesLayout.findViewById(R.id.no_contact);
            noColleagues.setVisibility(View.GONE);
        }
        colleaguesTabView.setVisibility(View.VISIBLE);
        //init contact tree
        PinnedExpandableListView listView = (PinnedExpandableListView) colleaguesLayout.findViewById(R.id.list_expandable_friends);
        LinearLayout mContactTreeEntranceHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.contact_tree_entrance, null);
        listView.addHeaderView(mContactTreeEntranceHeaderView);
        // The cast selects ExpandableListView's setAdapter overload, since a bare null would be
        // ambiguous with the inherited ListAdapter one; with no adapter the list shows only the
        // contact-tree entrance header.
        listView.setAdapter((ExpandableListAdapter) null);

        //corp contact tree
        LinearLayout mContactTypeLayout = (LinearLayout) colleaguesLayout.findViewById(R.id.contact_type_lay);
        LinearLayout mContactTreeEntranceLayout = (LinearLayout) colleaguesLayout.findViewById(R.id.contact_tree_entrance_layout);
        mCompanyNameLayout = (LinearLayout) colleaguesLayout.findViewById(R.id.company_name_layout);
        mTriangleIndicator = (ImageView) colleaguesLayout.findViewById(R.id.triangle_indicator);
        mCorpRedirectLayout = (LinearLayout) colleaguesLayout.findViewById(R.id.corp_redirect_layout);
        mContactTreeLayout = (RelativeLayout) colleaguesLayout.findViewById(R.id.corp_contact_tree_layout);
        mCurrentDeptLayout = (RelativeLayout) colleaguesLayout.findViewById(R.id.current_department_layout);
        mCurrentCompanyName = (TextView) colleaguesLayout.findViewById(R.id.company_name);
        mCurrentDeptName = (TextView) colleaguesLayout.findViewById(R.id.current_department);
        // Repeats the employee check from initHeader, so the corporate tree views are shown and
        // filled only for employees.
        if (EappManager.getInstance().isEmployee()) {
            mContactTypeLayout.setVisibility(View.VISIBLE);
            mContactTreeEntranceLayout.setVisibility(View.VISIBLE);
            mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
            mCorpRedirectLayout.setVisibility(View.VISIBLE);
            getCompanyDeptInfo();
            initContactTreeListener();
        }
    }

    /**
     * Both department lookups run on the TaskExecutor and only the view updates are posted to the
     * main thread. The root department gives the company name; the corp root department gives the
     * id and name shown as the current department. An empty department name hides that row, and a
     * missing root department leaves the company name null.
     */
    private void getCompanyDeptInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DepartmentEntity corpEntity = EappContactLogic.getInstance().getRootDepartment();
                if (corpEntity != null) {
                    mCorpName = corpEntity.getDepartmentName();
                }
                DepartmentEntity departmentEntity = EappContactLogic.getInstance().getCorpRootDepartment();
                if (departmentEntity != null) {
                    mDeptId = departmentEntity.getDepartmentId();
                    mDeptName = departmentEntity.getDepartmentName();
                }
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentCompanyName.setText(mCorpName);
                        if (!TextUtils.isEmpty(mDeptName)) {
                            mCurrentDeptName.setText(mDeptName);
                            mCurrentDeptLayout.setVisibility(View.VISIBLE);
                        } else {
                            mCurrentDeptLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    private void initContactTreeListener() {
        mCompanyNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles before testing, so a first click on the initially expanded row folds it
                // and hides the redirect layout.
                isCompanyExpandedFlag = !isCompanyExpandedFlag;
                if (isCompanyExpandedFlag) { //corp_redirect_icon is expanded
                    mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
                    mCorpRedirectLayout.setVisibility(View.VISIBLE);
                } else { //corp_redirect_icon is fold
                    mTriangleIndicator.setImageResource(R.drawable.list_indicator_normal);
                    mCorpRedirectLayout.setVisibility(View.GONE);
                }
            }
        });
        // Opens the full contact tree with "employee_forward" set and no department, unlike the
        // current-department row below.
        mContactTreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ShareTargetNewConversationForEmployee.this, ContactTreeActivity.class);
                intent.putExtra("employee_forward", true);
                redirectToContactTreeActivity(intent);
            }
        });
        mCurrentDeptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareTargetNewConversationForEmployee.this, ContactTreeActivity.class);
                // The department extras are added only when a department was found; before the
                // background lookup finishes mDeptName is null, so the tree opens without them.
                if (mDeptId > -1 && !TextUtils.isEmpty(mDeptName)) {
                    intent.putExtra("dept_id", mDeptId);
                    intent.putExtra("dept_name", mDeptName);
                }
                intent.putExtra("employee_forward", true);
                redirectToContactTreeActivity(intent);
            }
        });
    }

    /**
     * Adds the select parameters to the intent and installs a callback through setSelectCallback
     * before starting the activity, so selections made in the contact tree come back through this
     * activity.
     */
    void redirectToContactTreeActivity(Intent intent) {
        intent.putExtra("parameters", mSelectParameters);
        SelectCallback callback = new SelectCallback() {
            @Override
            public void onSelectFinish(Activity[] activitys, Map<Integer, List<Long>> selectedIds) {
                // A null activity array is treated as empty, so the result always has at least
                // this activity in it.
                if (activitys == null) {
                    activitys = new Activity[0];
                }
                // Appends this activity after the ones reported: [tree] becomes [tree, this], and
                // null becomes [this]. The arraycopy length, shareTargets.length - 1, equals
                // activitys.length.
                Activity[] shareTargets = new Activity[activitys.length + 1];
                System.arraycopy(activitys, 0, shareTargets, 0, shareTargets.length - 1);
                shareTargets[shareTargets.length - 1] = ShareTargetNewConversationForEmployee.this;
                if (selectActivity != null) {
                    // The select activity is registered with SelectCallbackManager first when it
                    // has no callback of its own, the same step select and the cancel path rely
                    // on.
                    if (selectActivity.getSelectCallback() == null) {
                        SelectCallbackManager.getInstance().setCallback(selectActivity);
                    }
                    selectActivity.onSelectFinish(shareTargets, selectedIds);
                }
            }

            @Override
            public void writeToParcel(Parcel out, int flags) {

            }

            @Override
            public int describeContents() {
                return 0;
            }
        };
        setSelectCallback(callback);
        startActivity(intent);
    }

    //联系人列表
    @SuppressLint("InflateParams")
    private void initFriendsListView() {
        // Inflates the friends page and appends it to scrollViews at the index initHeader
        // recorded; noContact is toggled later by notifyAdapterDataSetChanged with type 1.
        RelativeLayout friendsLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.share_target_tab_friends, null);
        scrollViews.addView(friendsLayout);

        if (noContact == null) {
            noContact = (EmptyView) friendsLayout.findViewById(R.id.no_contact);
        }
        friendsTabView.setVisibility(View.VISIBLE);
        friendsTabView.setSelected(true);
        teamAndFriendList = (PinnedExpandableListView) friendsLayout.findViewById(R.id.list_expandable_friends);
        // An existing adapter is only refreshed; otherwise a new one is built with the pinned
        // header view, bound to the list and given this activity before initData, so the list has
        // its header and adapter in place when data loads.
        if (null != teamAdapter) {
            teamAdapter.refreshData();
        } else {
            teamAdapter = new TeamFriendListAdapter(this, mSelectParameters);
            teamAdapter.setClickEnabled(false);
            teamAndFriendList.setPinnerHeaderView(LayoutInflater.from(this).inflate(R.layout.direct_staff_item, teamAndFriendList, false));
            teamAndFriendList.setAdapter(teamAdapter);
            teamAdapter.setActivity(this);
            teamAdapter.initData();
        }

        teamAndFriendList.setOnPinnedHeaderClickLisenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the group of the first visible row and toggles it; the >= 0 checks skip
                // expanding or collapsing when that row maps to no group, for which
                // getPackedPositionGroup returns -1.
                long pos = teamAndFriendList.getExpandableListPosition(teamAndFriendList.getFirstVisiblePosition());
                int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                if (teamAndFriendList.isGroupExpanded(groupPosition)) {
                    teamAdapter.notifyDataSetChanged();
                    if (groupPosition >= 0) {
                        teamAndFriendList.collapseGroup(groupPosition);
                    }
                } else {
                    teamAdapter.notifyDataSetChanged();
                    if (groupPosition >= 0) {
                        teamAndFriendList.expandGroup(groupPosition);
                    }
                }
            }
        });
        teamAndFriendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // The target id is the tag the adapter stored on the friend head image; it is
                // selected as type 1, and returning true marks the click as handled.
                Long imId = (Long) v.findViewById(R.id.friend_head).getTag(R.id.tag_imageview_id);
                select(imId, 1);
                return true;
            }
        });
        // While the list is being dragged or flung, image loading and block requests are paused
        // and the adapter is marked busy; all three resume once scrolling goes idle.
        teamAndFriendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        ContactDataLogic.getInstance().resumeBlockRequests();

                        if (teamAdapter != null) {
                            teamAdapter.setBusy(false);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        ContactDataLogic.getInstance().pauseBlockRequests();

                        if (teamAdapter != null) {
                            teamAdapter.setBusy(true);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //更新团队固定条的定位
                long firstItem = teamAndFriendList.getExpandableListPosition(firstVisibleItem);
                int groupPosition = ExpandableListView.getPackedPositionGroup(firstItem);
                int childPosition = ExpandableListView.getPackedPositionChild(firstItem);

                teamAndFriendList.updatePinnedHeader(groupPosition, childPosition);
            }
        });
    }

    /**
     * 初始化群组列表view
     */
    private void initGroupsListView() {
        // Inflates the groups page; the cursor and adapter are created once and reused, and an
        // empty cursor shows the no-group view with its text.
        RelativeLayout groupsLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.share_target_tab_groups, null);
        scrollViews.addView(groupsLayout);
        if (groupListView == null) {
            groupListView = (ListView) groupsLayout.findViewById(R.id.list_groups);
        }
        groupsTabView.setVisibility(View.VISIBLE);
        if (no_groups == null) {
            // Looked up through the activity rather than groupsLayout; the page was already added
            // to scrollViews above, so the search reaches it.
            no_groups = (EmptyView) findViewById(R.id.no_group);
        }
        if (groupCursor == null) {
            groupCursor = groupLogic.queryUnvalidatedGroupCursor();
        }
        if (groupCursor.getCount() != 0) {
            no_groups.setVisibility(View.GONE);
        } else {
            no_groups.setVisibility(View.VISIBLE);
            no_groups.setText(getString(R.string.no_group));
        }
        if (groupAdapter == null) {
            groupAdapter = new GroupCursorAdapter(this, groupCursor);
            groupAdapter.setClickEnabled(false);
        }

        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group id is read from the head-image tag inside the row's view holder and
                // selected as type 2.
                GroupCursorAdapter.GroupViewHolder holder = (GroupCursorAdapter.GroupViewHolder) view.getTag();
                Long groupId = (Long) holder.headImage.getTag(R.id.tag_imageview_id);
                select(groupId, 2);
            }
        });
    }

    /**
     * 初始化公众号列表view
     */
    private void initPublicAccountView(final boolean isCorperate) {
        // Inflates a public-account page; isCorperate picks followed corporate accounts over
        // followed accounts. Unlike the other pages, the list view and adapter fields are replaced
        // on every call, so after bits 5 and 6 they refer to the corporate page.
        RelativeLayout publicLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.share_target_tab_public_account, null);
        scrollViews.addView(publicLayout);
        publicAccountListView = (ListView) publicLayout.findViewById(R.id.list_public);
        publicAccountTabView.setVisibility(View.VISIBLE);
        if (no_publicAccount == null) {
            no_publicAccount = (EmptyView) findViewById(R.id.no_public);
        }
        List simpleBotProfileList;
        if (isCorperate) {
            simpleBotProfileList = PublicAccountLogic.getInstance().getFollowedCorpAccounts();
        } else {
            simpleBotProfileList = PublicAccountLogic.getInstance().getFollowedAccounts();
        }

        // A null or empty list shows the no-public view with its text; otherwise it is hidden.
        if (simpleBotProfileList == null || simpleBotProfileList.size() == 0) {
            no_publicAccount.setVisibility(View.VISIBLE);
            no_publicAccount.setText(getString(R.string.no_public));
        } else {
            no_publicAccount.setVisibility(View.GONE);
        }
        publicAccountAdapter = new PublicAccountAdapter(this, simpleBotProfileList);

        publicAccountListView.setAdapter(publicAccountAdapter);
        publicAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i(TAG, "ShareTargetNewConversationForEmployee::initListView::" +
                        "onItemClick position->" + position);
                PublicAccountAdapter.PublicAccountViewHolder holder
                        = (PublicAccountAdapter.PublicAccountViewHolder) view.getTag();
                // The account id comes from the header-image tag in the view holder and is
                // selected as type 7.
                Long publicId = (Long) holder.headerImage.getTag(R.id.tag_imageview_id);
                select(publicId, 7);
            }
        });
    }

    /**
     * 初始化话题列表view
     */
    private void initTopicListView() {
        // Inflates the topic page from TopicManager's list; a null or empty list shows the
        // no-topic view, and the adapter is created once with avatar clicks turned off.
        RelativeLayout layout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.share_target_tab_topic, null);
        scrollViews.addView(layout);
        if (topicListView == null) {
            topicListView = (ListView) layout.findViewById(R.id.list_topic);
        }
        topicTabView.setVisibility(View.VISIBLE);
        if (no_topic == null) {
            no_topic = (EmptyView) findViewById(R.id.no_topic);
        }
        List simpleBotProfileList = TopicManager.getInstance().getTopicList();

        if (simpleBotProfileList == null || simpleBotProfileList.size() == 0) {
            no_topic.setVisibility(View.VISIBLE);
            no_topic.setText(getString(R.string.no_topic));
        } else {
            no_topic.setVisibility(View.GONE);
        }
        if (null == topicAdapter) {
            topicAdapter = new TopicAdapter(this, simpleBotProfileList);
            topicAdapter.setAvatarClickable(false);
        }

        topicListView.setAdapter(topicAdapter);
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicAdapter.TopicHolder holder = (TopicAdapter.TopicHolder) view.getTag();
                // The topic id is read from the avatar tag in the holder and selected as type 6.
                Long topicId = (Long) holder.avatarView.getTag(R.id.tag_imageview_id);
                select(topicId, 6);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once startSearch has set rootLayout and built the panel, and a view with id layout_root
        // is inside rootLayout, back dismisses the search instead of leaving; otherwise the
        // activity finishes without calling onSelectFinish, unlike the cancel button.
        if (rootLayout != null && rootLayout.findViewById(R.id.layout_root) != null && searchListView != null) {
            searchListView.dismissSearch();
            return;
        }
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registered so onAuthedChangeEvent receives bus events; onDestroy unregisters it.
        HiApplication.getInstance().registerBus(this);
        if (mSelectParameters != null) {
            // Pages are built only when initParam found parameters; the select type is the bitmask
            // decoded by initHeader.
            initHeader(mSelectParameters.getSelectType());
            if (mSelectParameters.getTitle() != null) {
                navibar_layout.setTitle(mSelectParameters.getTitle());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes the friends adapter only when the friends page was built.
        if (teamAdapter != null) {
            teamAdapter.flushData();
        }
        HiApplication.getInstance().unregisterBus(this);
    }

    @Override
    protected void checkFling(final int distance) {
    }

    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        // Auth changes only matter to an open search panel, which reruns its staff search;
        // otherwise the event is ignored.
        if (event == null || searchListView == null) {
            return;
        }

        searchListView.searchStaff();
    }

    /**
     * Replaces any earlier choice with this single id under its target type; for example
     * select(42, 2) leaves {2: [42]}. In select mode 1 the result is reported at once to
     * selectActivity together with this activity; in any other mode the choice is only stored.
     */
    void select(long imId, int selectTarget) {
        LogUtil.d("shareTargetNewConversationForEm", "imid->" + imId);
        LogUtil.i(TAG, "ShareTargetNewConversationForEmployee::select " + "imid->" + imId + "type->" + selectTarget);
        selectedIds.clear();
        List<Long> ids = selectedIds.get(selectTarget);
        if (ids == null) {
            ids = new ArrayList<>();
        }
        ids.add(imId);
        selectedIds.put(selectTarget, ids);
        if (mSelectParameters.getSelectMode() == 1) {
            if (selectActivity != null) {
                // Registers the select activity with SelectCallbackManager when it has no callback
                // yet, before handing it the result.
                if (selectActivity.getSelectCallback() == null) {
                    SelectCallbackManager.getInstance().setCallback(selectActivity);
                }
                selectActivity.onSelectFinish(
                        new Activity[]{this},
                        selectedIds);
            }
        }
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    /**
     * Type 2 reports colleagues and type 1 contacts; other types are only logged. A size of 0 or
     * less shows the matching empty view with its text, and nothing happens when that view was
     * never found.
     */
    @Override
    public void notifyAdapterDataSetChanged(int adapterType, int actualSize) {
        LogUtil.d("ShareTargetNewConversationForEmployee",
                "ContactOpt::notifyAdapterDataSetChanged: " + adapterType + "|" + actualSize);
        if (2 == adapterType) {
            if (noColleagues != null) {
                if (actualSize > 0) {
                    noColleagues.setVisibility(View.GONE);
                } else {
                    noColleagues.setVisibility(View.VISIBLE);
                    noColleagues.setText(getString(R.string.no_colleague));
                }
            }
        } else if (1 == adapterType) {
            if (noContact != null) {
                if (actualSize > 0) {
                    noContact.setVisibility(View.GONE);
                } else {
                    noContact.setVisibility(View.VISIBLE);
                    noContact.setText(getString(R.string.no_contact));
                }
            }
        }
    }

    /**
     * Each refresh runs only when its adapter exists, so a message that arrives for a page that
     * was never built is ignored.
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {
            //刷新联系人
            case 4377:
                if (null != teamAdapter) {
                    teamAdapter.refreshData();
                }
                break;
            //刷新群组
            case 4122:
                if (null != groupAdapter) {
                    // The group cursor is queried again and handed to the adapter, so the list
                    // shows the new rows.
                    groupCursor = groupLogic.queryUnvalidatedGroupCursor();
                    groupAdapter.changeCursor(groupCursor);
                }
                break;
            //刷新话题
            case 4373:
                if (null != topicAdapter) {
                    topicAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the search panel once, placed at the top of the search box, and shows it with its
     * hint each time. Text changes run a search filtered by mSelectParameters, and a clicked hit
     * goes through the same select path as the tab lists.
     */
    @SuppressLint("InflateParams")
    void startSearch() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        float top = search_box.getTop();
        if (searchListView == null) {
            searchListView = new SearchPanel(this, rootLayout, contentLayout, top, new SearchPanel.SearchActionListener() {
                @Override
                public void onSearchTextChanged(String key) {
                    ContactDataLogic.getInstance().searchWithParameters(mSelectParameters, key,
                            searchListView.getGlobalSearchListener(), false);
                }

                @Override
                public void onItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
                    LogUtil.d("shareTargetNewConversationForEm", "searchList is clicked");

                    GlobalSearchAdapter.BaseHolder holder = (GlobalSearchAdapter.BaseHolder) view.getTag();
                    // -1 marks a hit whose holder type matched no case, so nothing is selected for
                    // it.
                    long id = -1;
                    int selectTarget = -1;
                    // Friends and staff both map to type 1, groups to 2, topics to 6 and public
                    // accounts to 7, the same types the tab lists use.
                    switch (holder.type) {
                        case "friends":
                            id = holder.id;
                            selectTarget = 1;
                            break;
                        case "groups":
                            id = holder.id;
                            selectTarget = 2;
                            break;
                        case "topics":
                            id = holder.id;
                            selectTarget = 6;
                            break;
                        case "public":
                            id = holder.id;
                            selectTarget = 7;
                            break;
                        case "staffs":
                            id = holder.id;
                            selectTarget = 1;
                            break;
                        default:
                            break;
                    }
                    // 如果时自己则toast
                    if (id == AccountUtil.getInstance().getCurrentUserId()) {
                        Toast.makeText(ShareTargetNewConversationForEmployee.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                        return;
                    } else if (id == 0) {
                        Toast.makeText(ShareTargetNewConversationForEmployee.this, R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (id != -1) {
                        String baiduid = null;
                        String staffName = null;
                        // Only staff hits carry a Baidu id and a staff name; for other hits both
                        // are passed as null.
                        if (holder instanceof GlobalSearchAdapter.StaffHolder) {
                            baiduid = ((GlobalSearchAdapter.StaffHolder) holder).baiduId;
                            staffName = ((GlobalSearchAdapter.StaffHolder) holder).staffName;
                        }
                        // The hit's id, Baidu id and name are saved through FriendManager before
                        // select reports the id.
                        FriendManager.getInstance().saveStaffInfo(id, baiduid, null, staffName);

                        select(id, selectTarget);
                    }
                }

                @Override
                public void onItemLongClicked(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void showAmEndProcessor() {
                    // Both processor callbacks only reset contentLayout's layout params;
                    // contentLayout is set at the start of startSearch, before the panel exists.
                    ShareTargetNewConversationForEmployee.this.showAmEndProcessor();
                }

                @Override
                public void hideAmEndProcessor() {
                    ShareTargetNewConversationForEmployee.this.hideAmEndProcessor();
                }
            });
        }
        // The header is re-enabled on every opening, not just when the panel is created.
        searchListView.setHeaderEnabled(true);
        searchListView.showSearchWithHint(getString(R.string.hint_search_btn));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    void showAmEndProcessor() {
        // Content fills the parent aligned to the top edge; hideAmEndProcessor sets the same size
        // without the top rule.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    void hideAmEndProcessor() {
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentLayoutParams);
    }

    /**
     * Returns the live map, so changes the caller makes affect the page lookups used by the tab
     * clicks.
     */
    public SparseIntArray getScrollerIndex() {
        return scrollerIndex;
    }
}
