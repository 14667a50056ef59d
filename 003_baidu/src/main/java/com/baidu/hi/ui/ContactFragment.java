/*
 * Drives the contacts tab. It keeps two lists that share one header view and one footer view: an
 * expandable friend list for ordinary accounts, and a recent-employee list for enterprise
 * accounts. refreshContactList chooses which list is visible, moves the shared header and footer
 * onto it, and attaches the right adapter. A tag under R.id.icon records which adapter is
 * attached, so a repeated refresh does not attach it again. Refreshes come from UIEvent messages
 * passed in through UIHandler, from Otto bus events, from tab visibility and scroll callbacks, and
 * from adapter data callbacks.
 */
package com.baidu.hi.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.ContactTreeActivity;
import com.baidu.hi.activities.FriendActivity;
import com.baidu.hi.activities.GroupActivity;
import com.baidu.hi.activities.PhoneContactActivity;
import com.baidu.hi.activities.PublicAccountActivity;
import com.baidu.hi.activities.TopicActivity;
import com.baidu.hi.adapter.ContactRecentAdapter;
import com.baidu.hi.adapter.TeamFriendListAdapter;
import com.baidu.hi.bean.event.PostNotificationEvent;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.GetAllEmployeeEvent;
import com.baidu.hi.eapp.event.GetCorpEvent;
import com.baidu.hi.eapp.event.GetGorpInfoEvent;
import com.baidu.hi.eapp.event.GetHiPhoneContactEvent;
import com.baidu.hi.eapp.event.GetManageAuthorityEvent;
import com.baidu.hi.eapp.event.GetMyselfEmployeeInfoEvent;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.BoxLogUtils;
import com.baidu.hi.utils.ContactClickStatistics;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements ContactCallback so the main activity can report tab visibility and tab swipes, and
 * AdapterDataListener so the adapters can report how many rows they loaded.
 */
public class ContactFragment extends MainTabFragment implements MainActivity.ContactCallback, AdapterDataListener {
    private static final String TAG = "ContactFragment";
    /**
     * Key under which initNotificationMap registers publicAccountMsgIcon with the superclass
     * notification support.
     */
    private static final String FLAG_CONTACT_LIST_ITEM_FOURTH = "flag_contact_list_item_fourth";
    /**
     * Friend-mode list. Its adapter is set only when refreshContactList runs for a non-enterprise
     * account.
     */
    PinnedExpandableListView mContactListView;
    /**
     * Both adapters are created lazily by refreshContactList and then kept for reuse when the mode
     * switches back. Until the first refresh of the matching mode they are null, which is why
     * every use below checks for null.
     */
    TeamFriendListAdapter friendAdapter;
    ContactRecentAdapter employeeAdapter;
    private View contactTypeLayout;
    private TextView contactTitle;
    /**
     * contactListHead and contactListFoot are single instances that move between the two lists.
     * Each refresh removes them from the list it hides before adding them to the list it shows.
     */
    private View contactListHead;
    private View contactListFoot;
    private LayoutInflater inflater;
    /**
     * Assigned in bindHeaderEntries. It is null before that call, so initNotificationMap must run
     * after it.
     */
    ImageView publicAccountMsgIcon;

    ListView recentContactList;
    private LinearLayout phoneContactEntranceLayout;
    private RelativeLayout phoneContactLayout;

    private View bottomDivider;
    private View emptyView0Layout;
    private View emptyView1Layout;
    private View loadingView;

    private EmptyView noContactDataView;
    private RelativeLayout companyNameLayout;
    private RelativeLayout mContactTreeLayout;
    private RelativeLayout mCurrentDeptLayout;
    private TextView manageText;

    private LinearLayout contactTreeEntranceLayout; //联系人树布局
    LinearLayout mCorpRedirectLayout; //企业快照布局
    private TextView mCurrentCompanyName;
    private TextView mCurrentDeptName;
    ImageView mTriangleIndicator; //企业名称右侧的三角指示器
    boolean isCompanyExpandedFlag = false;

    /**
     * First department of the current user, filled in by updateCurrentDepartment and handed to
     * ContactTreeActivity as its starting node.
     */
    long mDeptId;
    String mDeptName; //当前登录用户所在的部门名称

    /**
     * Becomes true after the first non-empty corporate name arrives, which stops
     * maybeLoadEmployeeData from requesting company data again. Nothing in this class sets it back
     * to false.
     */
    private boolean hasCorpName = false;

    /**
     * Added to UIEvent in onInitialized and removed in onDestroy. It holds the fragment only
     * through a WeakReference.
     */
    private final Handler mUIHandler = new UIHandler(this);

    /**
     * Reads the inflater field, so it must run after onCreateView has stored that field. Every
     * view it looks up is cached in a field for the refresh and event code to use.
     */
    @SuppressLint("InflateParams")
    protected void initViews(View contentView) {
        // 联系人/最近联系人列表
        mContactListView = (PinnedExpandableListView) contentView.findViewById(R.id.contact_list);
        // The pinned header is inflated against the list so its layout params resolve, but with
        // attachToRoot false so it is not added as a child.
        mContactListView.setPinnerHeaderView(
                inflater.inflate(R.layout.team_item, mContactListView, false));

        recentContactList = (ListView) contentView.findViewById(R.id.recent_contact_list);
        // 底部灰色间隔区域
        bottomDivider = contentView.findViewById(R.id.bottom_divider);

        //联系人列表头部阅读区域
        contactListHead = inflater.inflate(R.layout.contact_list_head, null);
        // The widgets below live inside the inflated header, not the fragment layout, so they are
        // looked up on contactListHead. They stay reachable whichever list currently hosts the
        // header.
        contactTypeLayout = contactListHead.findViewById(R.id.contact_type_lay);
        contactTitle = (TextView) contactListHead.findViewById(R.id.contact_title);
        loadingView = contactListHead.findViewById(R.id.content_loading);
        contactTreeEntranceLayout = (LinearLayout) contactListHead.findViewById(R.id.contact_tree_entrance_layout);

        companyNameLayout = (RelativeLayout) contactListHead.findViewById(R.id.company_name_layout);
        mTriangleIndicator = (ImageView) contactListHead.findViewById(R.id.triangle_indicator);
        manageText = (TextView) contactListHead.findViewById(R.id.text_manage);
        mCorpRedirectLayout = (LinearLayout) contactListHead.findViewById(R.id.corp_redirect_layout);
        mContactTreeLayout = (RelativeLayout) contactListHead.findViewById(R.id.corp_contact_tree_layout);
        mCurrentDeptLayout = (RelativeLayout) contactListHead.findViewById(R.id.current_department_layout);
        mCurrentCompanyName = (TextView) contactListHead.findViewById(R.id.company_name);
        mCurrentDeptName = (TextView) contactListHead.findViewById(R.id.current_department);


        // The phone-contact entry has two switches. phoneContactEntranceLayout controls
        // visibility, and phoneContactLayout receives the click.
        phoneContactEntranceLayout = (LinearLayout) contactListHead.findViewById(R.id.phone_contact_entrance_layout);
        phoneContactLayout = (RelativeLayout) contactListHead.findViewById(R.id.phone_contact_layout);

        // 请加入企业布局
        emptyView0Layout = contactListHead.findViewById(R.id.contact_empty_0_lay);

        // 拒绝给权限布局
        emptyView1Layout = contactListHead.findViewById(R.id.contact_empty_1_lay);

        // 联系人暂无数据布局
        contactListFoot = inflater.inflate(R.layout.contact_list_foot, null);
        // The empty-data view lives in the footer, so it only shows while the footer is attached
        // to the visible list.
        noContactDataView = (EmptyView) contactListFoot.findViewById(R.id.no_contact_data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_fragment;
    }

    @Override
    public void onStart() {
        // onStartInit runs after the platform onStart has finished.
        super.onStart();
        super.onStartInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy. Otto delivers posts synchronously,
        // so events posted during onCreateInit already reach these subscribers. Each subscriber
        // checks isFragmentActive itself.
        HiApplication.getInstance().registerBus(this);
        super.onCreateInit();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater lf, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "NEWTAB::Contact::onCreateView");
        // Stored before delegating, because the superclass builds the content view and initViews
        // then inflates the header, footer and pinned header with this inflater.
        inflater = lf;
        return super.onCreateView(lf, container, savedInstanceState);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Order matters here. The department name is filled before the first refresh.
        // bindHeaderEntries assigns publicAccountMsgIcon before initNotificationMap registers it.
        // The list is refreshed last, from local data (true), once every listener is in place.
        UIEvent.getInstance().addHandler(mUIHandler);
        updateCurrentDepartment(); //首先更新部门名称
        setContactListListeners(); //设置列表滚动、点击监听
        bindHeaderEntries(); //设置头部点击事件
        initContactTreeListener(); //设置有关企业结构相关的点击监听
        initNotificationMap();
        refreshContactList(true);
    }

    //设置企业结构相关入口及最近联系人列表的监听
    private void initContactTreeListener() {
        // Asks EappManager to refresh its cache and fetch the employee count. Nothing here waits
        // for the results or shows them.
        companyNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFragmentActive()) {
                    return;
                }
                //更新缓存数据列表
                EappManager.getInstance().refreshCache();
                //请求员工总数
                EappManager.getInstance().requestEmployeeCount();
                ContactClickStatistics.helpClickContactEvent("click_enterprise_head");
            }
        });

        // Like the other entries below, it ignores the click when the fragment is not active, so
        // no intent is built from a detached activity.
        phoneContactLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFragmentActive()) {
                    return;
                }

                ContactClickStatistics.helpClickContactEvent("click_hi_contacts");
                Intent intent = new Intent(getActivity(), PhoneContactActivity.class);
                startActivity(intent);
            }
        });

        //设置企业快照管理的点击监听
        manageText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isFragmentActive()) {
                    return;
                }
                ContactClickStatistics.helpClickContactEvent("click_enterprise_redirect");
                Intent intent = new Intent(getActivity(), CorpRedirectActivity.class);
                startActivity(intent);
            }
        });
        //设置点击“企业通讯录”的监听
        mContactTreeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFragmentActive()) {
                    return;
                }
                ContactClickStatistics.helpClickContactEvent("click_enterprise_mail");
                Intent intent = new Intent(getActivity(), ContactTreeActivity.class);
                startActivity(intent);
            }
        });

        // Opens the contact tree at the user's own department, unlike the contact-tree entry
        // above, which opens it without extras.
        mCurrentDeptLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFragmentActive()) {
                    return;
                }
                ContactClickStatistics.helpClickContactEvent("click_enterprise_structure");
                Intent intent = new Intent(getActivity(), ContactTreeActivity.class);
                Bundle bundle = new Bundle();
                // Fields come from updateCurrentDepartment. Until it finds a department they are
                // null and 0, and the tree then opens at its top.
                bundle.putString(ContactTreeActivity.CURRENT_DEPT_NAME, mDeptName);
                bundle.putLong(ContactTreeActivity.CURRENT_DEPT_ID, mDeptId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // getItemAtPosition counts header rows. On the header or footer it does not return an
        // EmployeeEntity, so the instanceof check makes those taps do nothing.
        recentContactList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object info = parent.getItemAtPosition(position);
                if(info instanceof EmployeeEntity) {
                    EmployeeEntity employee = (EmployeeEntity) info;
                    IntentUtil.startActivityWithExtra(getContext(), Chat.class,
                            "chatUserImid", employee.getUid());//（hi uid）
                    LogUtil.i(TAG, "ContactOpt::chatWithRecentContactEmployee");
                }
            }
        });
        // A listener with no behaviour. It replaces any scroll listener set earlier on the recent
        // list.
        recentContactList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Does nothing when called while the fragment is inactive, so a badge icon registered later
     * would have to be added elsewhere.
     */
    private void initNotificationMap() {
        if(!isFragmentActive()) {
            return;
        }
        super.addNotification(FLAG_CONTACT_LIST_ITEM_FOURTH, publicAccountMsgIcon);
    }
    //展示或隐藏loading画面
    private void showOrHideLoading(boolean isShow) {
        // In this class it is only called with false, from notifyAdapterDataSetChanged, to hide
        // the header's loading indicator.
        if (!isFragmentActive()) {
            return;
        }
        if (loadingView == null) {
            return;
        }
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    //已获得授权且尚未读取到企业名称时，加载企业信息
    private void maybeLoadEmployeeData() {
        if (!isFragmentActive()) {
            return;
        }

        // Company info is fetched only for authorized enterprise accounts, and at most until a
        // name has arrived. Each authorized refresh calls this method, so without hasCorpName
        // every refresh would fetch again.
        if (EappManager.getInstance().isAuthorized() && !hasCorpName) {
            loadCompanyData();
        }
    }

    private void loadCompanyData() {
        //异步请求企业信息
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EappManager.getInstance().requestCorpInfo();
                EappManager.getInstance().requestManageAuthority();
            }
        });
    }

    //处理UIEvent分发的消息
    void handleMessage(Message msg) {
        // Runs on the UIHandler's thread. Messages that arrive while the fragment is inactive are
        // dropped, not queued.
        if (!isFragmentActive()) {
            return;
        }
        // Cases that pass true reload list data from scratch (initTaskData or initData). Cases
        // that pass false only re-request or re-read what is already loaded (updateTaskData or
        // refreshData).
        switch (msg.what) {
            case 10496:
                // Runs the full refresh only if the employee adapter already exists. For example,
                // in friend mode with both adapters present, initData runs twice: inside
                // refreshContactList and again on the next line.
                if (employeeAdapter != null)
                    refreshContactList(true);
                if (friendAdapter != null)
                    friendAdapter.initData();
                break;
            case 769:
            case 12306:
                refreshContactList(true);
                break;
            case 0:
                LogUtil.d(TAG, "LOGIN_SUCCESS");
                refreshContactList(false);
                break;
            case 36889:
                LogUtil.d(TAG, "USER_LOGOUT");
                refreshContactList(false);
                break;
            case 17:
                LogUtil.d(TAG, "NETWORK_EXCEPTION");
                refreshContactList(false);
                break;
            case 4100:
            case 4372:
            case 4374:
            case 4377:
            case 26:
                refreshContactList(false);
                break;
            //需要更新已绑定账户列表
            case 10500:
                // arg1 of 0 shows the title and any other value hides it. Nothing changes until
                // the employee adapter exists.
                if (employeeAdapter != null && contactTitle != null) {
                    contactTitle.setVisibility(
                            msg.arg1 == 0 ? View.VISIBLE : View.GONE);
                }
                break;
            //更新账户信息
            case 36887:
                if(msg.getData() != null) {
                    refreshContactList(false);
                }
                break;
            default:
                break;
        }
    }

    //刷新联系人列表
    private void refreshContactList(boolean refreshDataFromLocal) {
        // Does two jobs. First it switches the UI mode from isEnterprise and isAuth. Then it asks
        // the adapter for that mode to reload (true) or refresh (false).
        LogUtil.d(TAG, "ContactOpt::refreshFriendAndEmployeeList: " + refreshDataFromLocal);

        if (!isFragmentActive()) {
            return;
        }
        // Captured as final so the unauthorized-click listener below can start an activity from
        // it. The adapters are also built with it.
        final FragmentActivity activity = getActivity();
        boolean isEnterprise = EappManager.getInstance().isEnterprise();
        boolean isAuth = EappManager.getInstance().isAuthorized();
        // Enterprise mode. The shared header and footer move from the expandable list to the
        // recent list.
        if (isEnterprise) {
            //显示最近联系人列表
            recentContactList.setVisibility(View.VISIBLE);
            // Removal comes first because the same header and footer views cannot be added to both
            // lists at once.
            mContactListView.removeHeaderView(contactListHead);
            mContactListView.removeFooterView(contactListFoot);
            //添加头部区域阅读
            if (recentContactList.getHeaderViewsCount() == 0) {
                recentContactList.addHeaderView(contactListHead);
            }
            //添加底部区域阅读
            if (recentContactList.getFooterViewsCount() == 0) {
                recentContactList.addFooterView(contactListFoot, null, false);
            }
            //隐藏sticky列表
            mContactListView.setVisibility(View.GONE);
            //隐藏底部分割线
            bottomDivider.setVisibility(View.GONE);

            //显示“好友”标题栏
            View friendLayout = contactListHead.findViewById(R.id.friend_enter);
            if (friendLayout != null) {
                friendLayout.setVisibility(View.VISIBLE);
            }

            contactTypeLayout.setVisibility(View.VISIBLE);
            // Unauthorized enterprise account. Only the prompt to subscribe is shown, and the list
            // loses its adapter.
            if (!isAuth) {
                //无权限
                contactTitle.setText(R.string.tab_staff);
                contactTitle.setVisibility(View.GONE);
                //隐藏联系人树入口
                contactTreeEntranceLayout.setVisibility(View.GONE);
                //隐藏批量加好友入口（通讯录联系人）
                phoneContactEntranceLayout.setVisibility(View.GONE);

                emptyView0Layout.setVisibility(View.GONE);
                emptyView1Layout.setVisibility(View.VISIBLE);
                //点击去管理员订阅服务
                emptyView1Layout.findViewById(R.id.employee_auth_1)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ContactClickStatistics.helpClickContactEvent("click_unauthorized_enterprise_head");
                                Intent intent = new Intent(activity, CorpPlusActivity.class);
                                startActivity(intent);
                            }
                        });

                // 设置列表数据
                noContactDataView.setVisibility(View.GONE);
                recentContactList.setAdapter(null);
                // The "null" tag, together with the null adapter, makes the next authorized
                // refresh reattach employeeAdapter.
                recentContactList.setTag(R.id.icon, "null");
            } else {
                //有权限
                contactTitle.setText(R.string.recent_contact_title);
                contactTitle.setVisibility(View.GONE);
                //显示联系人树入口
                contactTreeEntranceLayout.setVisibility(View.VISIBLE);
                //显示批量加好友入口（通讯录联系人）
                if (EappManager.getInstance().isPhoneContactEnabled()) {
                    phoneContactEntranceLayout.setVisibility(View.VISIBLE);
                }

                // 拉取企业信息
                maybeLoadEmployeeData();
                // 隐藏同意授权布局
                emptyView1Layout.setVisibility(View.GONE);
                if (employeeAdapter == null) {
                    employeeAdapter = new ContactRecentAdapter(activity);
                }
                // Tag check, traced: after an unauthorized pass the adapter is null and the tag is
                // "null", so the employee adapter is set. On a second authorized pass the adapter
                // is non-null and the tag is "employee", so the attached adapter and its scroll
                // position stay as they are.
                String currentTag = (String) recentContactList.getTag(R.id.icon);
                if (recentContactList.getAdapter() == null || !"employee".equals(currentTag)) {
                    recentContactList.setAdapter(employeeAdapter);
                    employeeAdapter.setChangeListener(this);
                    recentContactList.setTag(R.id.icon, "employee");
                }
                // Asks EappManager to refresh employees on every authorized refresh, separately
                // from the adapter reload at the end of this method.
                EappManager.getInstance().refreshEmployees();
            }
        } else {
            //显示sticky列表
            mContactListView.setVisibility(View.VISIBLE);
            contactTitle.setText(R.string.tab_contact);
            contactTitle.setVisibility(View.VISIBLE);
            contactTreeEntranceLayout.setVisibility(View.GONE);
            phoneContactEntranceLayout.setVisibility(View.GONE);
            //隐藏最近联系人列表
            recentContactList.setVisibility(View.GONE);

            emptyView0Layout.setVisibility(View.GONE);
            emptyView1Layout.setVisibility(View.GONE);

            //隐藏“好友”标题栏
            View friendLayout = contactListHead.findViewById(R.id.friend_enter);
            if (friendLayout != null) {
                friendLayout.setVisibility(View.GONE);
            }

            noContactDataView.setVisibility(View.GONE);

            contactTypeLayout.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);

            if (friendAdapter == null) {
                friendAdapter = new TeamFriendListAdapter(activity);
            }
            // The tag is read before the header moves, but only setAdapter and setTag below change
            // it, so the order does not affect the check.
            String currentTag = (String) mContactListView.getTag(R.id.icon);

            recentContactList.removeHeaderView(contactListHead);
            recentContactList.removeFooterView(contactListFoot);
            //添加头部区域阅读
            if (mContactListView.getHeaderViewsCount() == 0) {
                mContactListView.addHeaderView(contactListHead);
            }
            //添加底部区域阅读
            if (mContactListView.getFooterViewsCount() == 0) {
                mContactListView.addFooterView(contactListFoot, null, false);
            }

            // Same tag rule as the employee branch. friendAdapter is set only when no adapter is
            // attached or the tag is not "friend".
            if (mContactListView.getAdapter() == null || !"friend".equals(currentTag)) {
                mContactListView.setAdapter(friendAdapter);
                friendAdapter.setDataChangeListener(this);
                mContactListView.setTag(R.id.icon, "friend");
            }

            // Friends are loaded on every non-enterprise refresh, whatever refreshDataFromLocal
            // says.
            ContactManager.getInstance().loadFriends(); // 获取我的好友
        }
        //假如需要刷新好友列表
        if (refreshDataFromLocal) {
            LogUtil.i(TAG, "ContactOpt::employee list is visible and need refresh "
                    + isEnterprise + "|" + isAuth);
            if (isEnterprise) {
                if (employeeAdapter != null && isAuth) {
                    // 刷新，请求员工id列表
                    employeeAdapter.initTaskData();
                }
            } else {
                if (friendAdapter != null) {
                    // 刷新，请求好友列表
                    friendAdapter.initData();
                }
            }
        } else {
            LogUtil.i(TAG, "ContactOpt::employee list is not visible or do not need to refresh "
                    + isEnterprise + "|" + isAuth);
            if (isEnterprise) {
                if (employeeAdapter != null && isAuth) {
                    // 刷新，重新请求上次已请求的员工列表
                    employeeAdapter.updateTaskData();
                }
            } else {
                if (friendAdapter != null) {
                    //重新获取一次本地的好友列表
                    friendAdapter.refreshData();
                }
            }
        }
    }

    private void setContactListListeners() {
        // The list is null only if initViews has not run. In that case no listeners are installed.
        if (mContactListView == null) {
            return;
        }

        mContactListView.setOnScrollListener(new OnScrollListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!isFragmentActive()) {
                    return;
                }
                // From API 17 upward, image loading pauses only while the list flings. On older
                // releases it also pauses while the finger drags the list.
                if (Build.VERSION.SDK_INT > 16) {
                    ImageLoader2.getInstance().setBusy(scrollState
                            == OnScrollListener.SCROLL_STATE_FLING);
                } else {
                    ImageLoader2.getInstance().setBusy(scrollState
                            == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                            || scrollState == OnScrollListener.SCROLL_STATE_FLING);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        //头部点击
        mContactListView.setOnPinnedHeaderClickLisenter(new PinnedExpandableListView.OnPinnedHeaderClickLisenter() {
            @Override
            public void onHeaderClick(int groupIndex) {
                //移除之前的编辑状态，否则单选变全选
                if (isFragmentActive() && friendAdapter != null) {
                    friendAdapter.removeEditStatus();
                }
            }
        });

        //列表中节点点击
        mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View child,
                                        int groupPosition, int childPosition, long id) {
                //如果在编辑状态下，需要选择状态
                if (friendAdapter == null) {
                    return true;
                }
                // Selection changes happen only in edit status. Outside it, a tap does nothing
                // further.
                if (friendAdapter.isEditStatus()) {
                    // 点击第一组，选择状态取反
                    if (groupPosition == 0) {
                        child.setSelected(!child.isSelected());
                        // 获取group信息，若当前不能点击，则不能联动
                        TeamInfo parentEntry = friendAdapter.getGroupData(groupPosition);
                        if (parentEntry.isEnable()) {
                            //将父类目置为与子项相同的状态
                            parentEntry.setSelect(child.isSelected());
                            //子项联动
                            int count = friendAdapter.getChildrenCount(groupPosition);
                            for (int index = 0; index < count; ++index) {
                                SelectableContact info = friendAdapter.getChildItem(groupPosition, index);
                                if (info == null) {
                                    continue;
                                }
                                if (parentEntry.isEnable()) {
                                    info.setSelected(parentEntry.isSelect());
                                }
                            }
                            friendAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // 不是第一组，允许操作
                        TeamInfo parentEntry = friendAdapter.getGroupData(groupPosition);
                        if (parentEntry.isEnable()) {
                            SelectableContact entry = friendAdapter.getChildItem(groupPosition, childPosition);
                            // A child without an entry is consumed and left unchanged.
                            if (entry == null) {
                                return true;
                            }
                            entry.setSelected(!entry.isSelected());
                            boolean correct = friendAdapter.checkSelectAllForeachGroup(groupPosition);
                            parentEntry.setSelect(correct);
                            friendAdapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            }
        });
    }

    //设置列表头部区域点击
    private void bindHeaderEntries() {
        // The friend, group and topic entries are null-checked because the header layout may lack
        // them.
        if (contactListHead != null) {
            //设置“好友”标题点击事件
            View friendLayout = contactListHead.findViewById(R.id.friend_enter);
            if (friendLayout != null) {
                friendLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BoxLogUtils.recordEvent("ht_group_num", "ct");
                        Intent intent = new Intent(getActivity(), FriendActivity.class);
                        getActivity().startActivity(intent);
                    }
                });
            }

            //设置“群组”标题点击事件
            View groupLayout = contactListHead.findViewById(R.id.group_enter);
            if (groupLayout != null) {
                groupLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BoxLogUtils.recordEvent("ht_group_num", "ct");
                            ContactClickStatistics.helpClickContactEvent
                                    ("friend_groups_list");
                            Intent intent = new Intent(getActivity(), GroupActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
            }

            //设置“消息”标题点击事件
            View topicLayout = contactListHead.findViewById(R.id.topic_enter);
            if (topicLayout != null) {
                topicLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BoxLogUtils.recordEvent("ht_ta_num", "ct");
                            ContactClickStatistics.helpClickContactEvent
                                    ("friend_topic_list");
                            Intent intent = new Intent(getActivity(), TopicActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
            }

            //设置“百家号”标题点击事件
            View publicTypeLayout = contactListHead.findViewById(R.id.public_enter);
            // publicTypeLayout is used without a null check, so the header layout must contain
            // public_enter. This assignment is also what initNotificationMap later relies on.
            publicAccountMsgIcon = (ImageView) publicTypeLayout.findViewById(R.id.header_public_account_msg);
            publicTypeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BoxLogUtils.recordEvent("ht_public_num", "ct");
                    ContactClickStatistics.helpClickContactEvent
                            ("friend_public_list");
                    Intent intent = new Intent(getActivity(), PublicAccountActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    @Subscribe
    public void onGetCorpEvent(GetCorpEvent event) {
        LogUtil.d(TAG, "otto_event::ContactOpt::onGetCorpEvent");
        if (event != null) {
            refreshContactList(true);
        }
    }

    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {
        LogUtil.d(TAG, "otto_event::ContactOpt::onAuthedChangeEvent");
        if (event != null) {
            refreshContactList(true);
        }
    }

    @Subscribe
    public void onGetAllEmployeeEvent(GetAllEmployeeEvent event) {
        LogUtil.d(TAG, "otto_event::ContactOpt::onGetAllEmployeeEvent");
        if (event != null) {
            refreshContactList(false);
        }
    }

    @Subscribe
    public void onGetManageAuthorityEvent(GetManageAuthorityEvent event) {
        LogUtil.d(TAG, "otto_event::ContactOpt::onGetManageAuthorityEvent");
        if (!isFragmentActive()) {
            return;
        }
        if (event == null) {
            return;
        }
        //如果下次读取还是无权限的话，则隐藏这个文案
        if (!event.hasAuthority()) {
            manageText.setVisibility(View.GONE);
        } else {
            manageText.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onGetGorpInfoEvent(GetGorpInfoEvent event) {
        LogUtil.d(TAG, "otto_event::ContactOpt::GetCorpInfoEvent");
        if (!isFragmentActive()) {
            return;
        }
        if (event == null) {
            return;
        }
        String name = event.getCorpName();
        // An empty or null name changes nothing and leaves hasCorpName false, so the next
        // authorized refresh asks for company info again.
        if (!TextUtils.isEmpty(name)) {
            hasCorpName = true; //只要读取到一次便不再刷新
            mCurrentCompanyName.setText(name);
            //显示企业信息
            contactTreeEntranceLayout.setVisibility(View.VISIBLE);
            //显示批量加好友入口（通讯录联系人）
            if (EappManager.getInstance().isPhoneContactEnabled()) {
                phoneContactEntranceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onGetHiPhoneContactEvent(GetHiPhoneContactEvent event) {
        if (!isFragmentActive()) {
            return;
        }
        if (event == null) {
            return;
        }
        LogUtil.d(TAG, "otto_event::ContactOpt::GetHiPhoneContactEvent: " + event.isHasHiPhoneContacts());

        // The event sets visibility directly, without the isPhoneContactEnabled check used
        // elsewhere. Whichever of these paths runs last decides whether the entry shows.
        phoneContactEntranceLayout.setVisibility(event.isHasHiPhoneContacts() ? View.VISIBLE : View.GONE);
    }

    //监听更新有关部门名称的通知消息
    @Subscribe
    public void onGetMyselfEmployeeInfoEvent(GetMyselfEmployeeInfoEvent event) {
        LogUtil.d(TAG, "otto_event::onGetMyselfEmployeeInfoEvent");
        if (!isFragmentActive()) {
            return;
        }
        if (event == null) {
            return;
        }
        // Re-reads the department from the current account rather than from the event, which is
        // only checked for null.
        updateCurrentDepartment();
    }

    @Subscribe
    public void onGetNotificationEvent(PostNotificationEvent event) {
        LogUtil.d(TAG, "otto_event::onGetNotificationEvent");
        // Events with a non-positive appid are ignored. This handler has no active check of its
        // own before calling the inherited updateDynamicNotification.
        if (event == null || event.appid <= 0) {
            return;
        }

        updateDynamicNotification();
    }

    /**
     * The tab became visible or hidden: showing it reloads the lists from what is stored.
     */
    @Override
    public void onUiStatusChanged(boolean showing) {
        // Hiding the tab does nothing. Showing it reloads without clearing the adapters.
        if (showing) {
            refreshContactList(false);
        }
    }

    /**
     * 主页面标签页滑动状态变化的回调函数
     * 0: 停止;1、2: 拖动中、滑向目标页
     */
    @Override
    public void onContactScrollStateChanged(int visibility) {
        if (!isFragmentActive()) {
            return;
        }

        // The parameter carries the tab pager's scroll state despite its name. 0 resumes image
        // loading and block requests and clears adapter busy flags. 1 or 2 pause them. Any other
        // value changes nothing.
        switch (visibility) {
            case 0:
                //恢复加载图片
                ImageLoader2.getInstance().resume();
                ContactDataLogic.getInstance().resumeBlockRequests();
                if (friendAdapter != null) {
                    friendAdapter.setBusy(false);
                }
                if (employeeAdapter != null) {
                    employeeAdapter.setBusy(false);
                }
                break;
            case 1:
            case 2:
                //暂停加载图片
                ImageLoader2.getInstance().pause();
                ContactDataLogic.getInstance().pauseBlockRequests();
                if (friendAdapter != null) {
                    friendAdapter.setBusy(true);
                }
                if (employeeAdapter != null) {
                    employeeAdapter.setBusy(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyAdapterDataSetChanged(int what, int provideCount) {
        LogUtil.d(TAG, "ContactOpt::notifyAdapterDataSetChanged: " + what + "|" + provideCount);
        if (!isFragmentActive()) {
            return;
        }
        // Only what == 2 for a corporate user is handled. A positive count shows the recent list.
        // Zero or less shows the empty view and detaches the adapter with the "null" tag, so the
        // next authorized refresh reattaches it.
        if (2 == what &&
                AccountUtil.getInstance().getCurrentUser().isCorpUser()) {
            if (provideCount > 0) {
                emptyView0Layout.setVisibility(View.GONE);
                noContactDataView.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
                recentContactList.setVisibility(View.VISIBLE);
            } else {
                noContactDataView.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
                recentContactList.setAdapter(null);
                recentContactList.setTag(R.id.icon, "null");
            }
        }
        // The loading indicator is hidden after every notification that reaches this point,
        // whatever the value of what.
        showOrHideLoading(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are removed before the adapters are stopped, so no later message or
        // bus event can start new adapter work.
        UIEvent.getInstance().removeHandler(mUIHandler);
        HiApplication.getInstance().unregisterBus(this);
        // 停止该fragment下的异步加载数据
        if (employeeAdapter != null) {
            // Stops the employee adapter's asynchronous loading, then has the friend adapter drop
            // the data it holds.
            employeeAdapter.stopTaskData();
        }
        // 释放内存中的数据
        if (null != friendAdapter) {
            friendAdapter.flushData();
        }
    }

    public ListView getListView() {
        // Always returns the expandable friend list, even in enterprise mode where that list is
        // hidden.
        return mContactListView;
    }

    //在头部展示当前部门的名称
    private void updateCurrentDepartment() {
        if (!isFragmentActive()) {
            return;
        }
        UserInfo2 myself = AccountUtil.getInstance().getCurrentUser();
        if (myself != null) {
            EmployeeEntity entity = myself.getEmployee();
            if (entity != null) {
                // Only the first department counts. If the list is null or empty, mDeptId,
                // mDeptName and the department row all keep their previous state.
                List<DepartmentEntity> departmentEntities = entity.parseAndGetDepartmentEntities();
                if (departmentEntities != null && departmentEntities.size() > 0
                        && departmentEntities.get(0) != null) {
                    //假如用户位于多个部门，需要显示排在第一位的那个部门名称
                    //并将对应的部门ID记下来，供访问联系人树为起点
                    DepartmentEntity dept = departmentEntities.get(0);
                    if (dept != null) {
                        mDeptId = dept.getDepartmentId(); //设置第一个部门的id
                        mDeptName = dept.getDepartmentName(); //设置第一个部门的名称
                    }
                    //显示当前部门名称
                    if (!TextUtils.isEmpty(mDeptName)) {
                        mCurrentDeptName.setText(mDeptName);
                        mCurrentDeptLayout.setVisibility(View.VISIBLE);
                    } else { //不显示部门层级
                        mCurrentDeptLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Static, so it keeps no implicit reference to the fragment. Once the fragment has been
     * collected, messages are dropped.
     */
    static class UIHandler extends Handler {
        WeakReference<ContactFragment> ref;
        UIHandler(ContactFragment contactFragment) {
            ref = new WeakReference<>(contactFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null messages are ignored as well.
            if(ref.get() != null && msg != null) {
                ref.get().handleMessage(msg);
            }
        }
    }
}
