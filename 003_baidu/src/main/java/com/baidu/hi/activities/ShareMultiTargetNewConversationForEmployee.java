/*
 * Lets the user pick up to nine share targets from tabbed lists of friends, groups, topics and
 * public accounts, from colleagues in enterprise mode, and from a search panel, then hands the
 * chosen ids to the second-layer SelectActivity. initParam reads the SelectParameters and any
 * earlier selection from the intent, and onCreate builds only the tabs whose bits are set in the
 * select type, each as a page of scrollViews found through scrollerIndex. Every pick becomes a
 * ContactsSelectHeaderWapper in contacts_select_header_container. The container's child callbacks
 * then write the id into selectedIds, a map from type code to ids, and sync the adapter for that
 * type. The complete button, the contact-tree redirect and back navigation all pass selectedIds
 * on.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.baidu.hi.adapter.GroupAdapter;
import com.baidu.hi.adapter.PublicAccountAdapter;
import com.baidu.hi.adapter.TeamFriendListAdapter;
import com.baidu.hi.adapter.TopicAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.logic.DialogManager;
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
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ShareMultiActionReporter;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PageContainer;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 选择联系人触发的intent(多选版 包括群 ，专题).
 */
public class ShareMultiTargetNewConversationForEmployee extends BaseActivity implements AdapterDataListener,
        ContactsSelectHeaderContainer.OnChildChangedListener, PageContainer.OnPageListener, Finishable {

    /**
     * Used both as the log tag and as the tag passed to ImageLoader2 when head images are loaded
     * for the header strip.
     */
    private static final String TAG = "ShareMultiTargetNewConversationForEmployee";
    private Button btn_contacts_select;
    private Button btn_contact_search;
    /**
     * Holds one ContactsSelectHeaderWapper per selected target, so its child count is the
     * selection count that every click path checks against the limit of nine.
     */
    ContactsSelectHeaderContainer contacts_select_header_container;
    private HorizontalSmoothScrollView contacts_select_scroll;
    private NaviBar navibar_layout;
    PageContainer scrollViews;
    private EmptyView noContact;
    private EmptyView no_topic;
    private EmptyView no_groups;
    private EmptyView no_publicAccount;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private RelativeLayout search_box;
    private TextView tvContactSearch;
    private EmptyView noColleagues;
    private LinearLayout colleaguesTabView;
    private LinearLayout mCompanyNameLayout;
    private RelativeLayout mContactTreeLayout;
    /**
     * Made visible or hidden on the main thread by getCompanyDeptInfo, depending on whether a
     * department name was found.
     */
    RelativeLayout mCurrentDeptLayout;
    LinearLayout mCorpRedirectLayout;
    ImageView mTriangleIndicator;
    private LinearLayout friendsTabView;
    private LinearLayout groupsTabView;
    private LinearLayout publicAccountTabView;

    /**
     * mCorpName, mDeptName and mDeptId are written on a TaskExecutor thread in getCompanyDeptInfo
     * and read on the main thread, both in its posted Runnable and in the department click
     * listener.
     */
    TextView mCurrentCompanyName;
    TextView mCurrentDeptName;
    String mCorpName;
    String mDeptName;
    /**
     * Starts at 0 and stays 0 when no corp root department is found; 0 still passes the "> -1"
     * test in the department click listener.
     */
    long mDeptId;
    /**
     * Starts true to match the expanded indicator and visible redirect layout that
     * initColleaguesListView sets; each click on the company row flips it.
     */
    boolean isCompanyExpandedFlag = true;

	/**
	 * Created lazily by the first startSearch and reused afterwards; onBackPressed and
	 * onAuthedChangeEvent only act on it once it exists.
	 */
	SearchPanel searchListView;
	SelectParameters mSelectParameters;
    /**
     * Filled from getSecondActivity in initParam and refreshed again when the complete button is
     * pressed; it stays null when the second activity is not a SelectActivity.
     */
    SelectActivity selectActivity;
    PublicAccountAdapter publicAccountAdapter;
    /**
     * Maps a tab view id to the index of its page inside scrollViews, in the order initHeader
     * added the pages; tab clicks use it to scroll to the right page.
     */
    final Map<Integer, Integer> scrollerIndex = new HashMap<Integer, Integer>();

    PinnedExpandableListView teamAndFriendList;
    /**
     * Created once in initFriendsListView; besides the friends list, search and the restore path
     * use it to find every list entry for a friend id.
     */
    TeamFriendListAdapter teamAdapter;
    private ListView groupListView;
    private ListView publicAccountListView;
    //专题列表
    private ListView topicListView;
    GroupAdapter groupAdapter;
    private LinearLayout topicTabView;
    TopicAdapter topicAdapter;

    // 静态Handler通过弱引用回调Activity
 	private static class ActivityHandler extends Handler {
 		/**
 		 * A weak reference, so a message still in the queue does not keep a finished activity
 		 * reachable.
 		 */
 		private final WeakReference<ShareMultiTargetNewConversationForEmployee> activityRef;
 		ActivityHandler(ShareMultiTargetNewConversationForEmployee activity) {
 			activityRef = new WeakReference<ShareMultiTargetNewConversationForEmployee>(activity);
 		}
 		@Override
 		public void handleMessage(Message msg) {
 			// Once the activity has been collected the message is dropped without any work.
 			ShareMultiTargetNewConversationForEmployee activity = activityRef.get();
 			if (activity == null) return;
 			activity.handleMessage(msg);
 		}
 	}
 	/**
 	 * Handler's no-argument constructor binds to the looper of the constructing thread, which for
 	 * an activity is the main thread, so handleMessage runs where adapters may be touched.
 	 */
 	private final Handler handler = new ActivityHandler(this);
 	@Override
 	protected Handler initHandler() {
 		return handler;
 	}
 	/**
 	 * Each recognised code refreshes one adapter, and only if that tab was built so its adapter
 	 * exists; every other code is ignored.
 	 */
 	void handleMessage(Message msg) {
		switch (msg.what) {

		case 4122:
			if (groupAdapter != null)
				groupAdapter.notifyDataSetChanged();
			break;
			
		case 4377:
			if (teamAdapter != null)
				teamAdapter.refreshData();
            break;
		case 4373:
            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
            }
			break;
		default:
			break;
		}
 	}
 	
    /**
     * Description: 页面初始化.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate is called first; mSelectParameters is read from it, so initParam must
        // already have run when it returns.
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // Registers for bus events such as onAuthedChangeEvent; onDestroy unregisters, so the two
        // calls stay paired.
        HiApplication.getInstance().registerBus(this);
        // With no parameters in the intent no tab page is built and the title is left unchanged.
        if (mSelectParameters != null) {
            initHeader(mSelectParameters.getSelectType());
            
            if ((mSelectParameters != null) && (mSelectParameters.getTitle() != null)) {
            	navibar_layout.setTitle(mSelectParameters.getTitle());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.share_target_new_conversation;
    }
	
    @Override
    protected void initParam(Context context) {
    	// Reads the target parameters and, when coming back from another page, the
    	// MultiSelectParam whose id map replaces selectedIds so the earlier picks can be shown
    	// again.
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
		if(bundle != null && bundle.getParcelable("parameters") != null){
			mSelectParameters = (SelectParameters)intent.getExtras().getParcelable("parameters");
            if(bundle.get("multi_select_id_key") != null){ // 回来时需要展示已选好的对象
               // When the extra is present but holds null, selectedIds becomes null rather than an
               // empty map.
               MultiSelectParam mulitSelectParam = (MultiSelectParam) bundle.get("multi_select_id_key");
    			selectedIds = mulitSelectParam == null ? null : mulitSelectParam.getSelectedIds();
            }
		}
		
        // Only a SelectActivity is kept; any other second activity leaves selectActivity null, so
        // cancel skips its callback.
        BaseBridgeActivity activity = getSecondActivity();
        if (activity instanceof SelectActivity) {
            selectActivity = (SelectActivity) activity;
        }
        // 非中文环境下加宽完成按钮
        if (!PreferenceUtil.getLanguageTag().equals("zh")) {
            // Reads btn_contacts_select, so initView must have run before initParam. Outside a
            // "zh" language tag the button is widened to 105 dip, converted to pixels for this
            // screen.
            ViewGroup.LayoutParams vl = btn_contacts_select.getLayoutParams();
            vl.width = MiscUtils.dip2px(ShareMultiTargetNewConversationForEmployee.this, 105);
            btn_contacts_select.setLayoutParams(vl);
        }
    }

    /**
     * Description: 初始化布局 搜索
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView(Context context) {
        // Hides the editable search field and shows a plain text view instead; tapping that text
        // opens the SearchPanel from startSearch.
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
        navibar_layout.setForwardTitle(getResources().getString(R.string.forward_cancel));
        navibar_layout.setForwardVisibility(View.VISIBLE);
        navibar_layout.setForwardListener(cancelListener);
        ((LinearLayout)(findViewById(R.id.bottom_layout))).setVisibility(View.VISIBLE);
        
        contacts_select_scroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contacts_select_header_container = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
		btn_contacts_select = (Button) (findViewById(R.id.btn_contacts_select));
    }

    @Override
    protected void initListener(Context context) {
        // Each tab header shares one listener that switches on the clicked view id, and the header
        // container reports child changes back to this activity.
        scrollViews.setPageListener(this);
        friendsTabView.setOnClickListener(tabViewClickListener);
        colleaguesTabView.setOnClickListener(tabViewClickListener);
        groupsTabView.setOnClickListener(tabViewClickListener);
        topicTabView.setOnClickListener(tabViewClickListener);
        publicAccountTabView.setOnClickListener(tabViewClickListener);
        tvContactSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        navibar_layout.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        contacts_select_header_container.setOnChildChangedNotify(this);
        btn_contacts_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only select type 1 reacts to the complete button; for every other type a press
				// does nothing.
				if(mSelectParameters.getSelectType() == 1){
					// The host is cast to SelectActivity directly here, unlike initParam, which
					// checks its type first.
					BaseBridgeActivity host = getSecondActivity();
	                if (host != null) {
	                    selectActivity = (SelectActivity) host;
	                }
					if(selectActivity != null) {
						// Registers the SelectActivity with SelectCallbackManager when it has no
						// callback yet, before handing it this activity and the selected id map.
						if(selectActivity.getSelectCallback() == null){
							SelectCallbackManager.getInstance().register(selectActivity);
						}
						selectActivity.onSelectFinish(new Activity[]{ShareMultiTargetNewConversationForEmployee.this}, selectedIds);
					}
				}
			}
		});
    }
    /**
     * 滑动
     * @param velocity
     */
	@Override
    protected void checkFling(int velocity) {
    	
    }
	
	/**
	 * 根据初始化参数初始化显示Tab
	 * indexOfList表示页面在scrollViews中的位置
	 * @param tabFlags
	 */
	private void initHeader(int tabFlags){
		// Walks tabFlags one bit at a time from the lowest: i counts the bit position from 1, and
		// each set bit from 2 to 6 adds a page and records its index. For tabFlags 6 (binary 110)
		// bit 1 is skipped, friends gets index 0 and groups index 1; in enterprise mode colleagues
		// then gets 2.
		int indexOfList=0;
		int i = 0;
        // Halving drops the lowest bit each pass. A negative value gives remainders of 0 or -1
        // only, so no case matches before the value reaches 0.
        while (tabFlags != 0) {
            i++;
            if (tabFlags % 2 == 1) {
                switch (i) {
	                case 2:
	                	scrollerIndex.put(R.id.new_conversation_friends, indexOfList++); 
	                    initFriendsListView();
	                    break;
	
	                case 3:
	                	scrollerIndex.put(R.id.new_conversation_groups, indexOfList++);
	                	initGroupsListView();
	                	break;
	                	
	                case 4:
	                	scrollerIndex.put(R.id.new_conversation_topic, indexOfList++);
	                	initTopicListView();
	                	break;
	
	                case 5:
	                	scrollerIndex.put(R.id.new_conversation_public_account, indexOfList++);
	                	initPublicAccountView(true);
	                	break;
	                	
	                // Bits 5 and 6 both use the public account tab id, so with both set the later
	                // page index replaces the earlier one in scrollerIndex.
	                case 6:
	                	scrollerIndex.put(R.id.new_conversation_public_account, indexOfList++);
	                	initPublicAccountView(false);
	                	break;
	
	                default:
	                    break;
                }
            }
            tabFlags /= 2;
        }
        // 企业开关打开时增加同事tab，需放在最后
        if (true == EappManager.getInstance().isEnterpriseMode()) {
            // Colleagues always take the last index because it is assigned after every flag bit
            // has been handled.
            scrollerIndex.put(R.id.new_conversation_colleagues, indexOfList++);
            initColleaguesListView();
        }
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onFocusChangeForStatusBar(true);
	}
	
	@Override
    public void onBackPressed() {
        // While the search panel is attached to the root layout, Back only closes the search;
        // otherwise the selection goes back to the caller and this page finishes.
        if (rootLayout != null && rootLayout.findViewById(R.id.layout_root) != null && searchListView != null) {
            searchListView.dismissSearch();
        } else {
        	Bundle bundle = new Bundle();
        	// The key is left out when nothing is selected, so the caller sees no earlier
        	// selection.
        	if(!selectedIds.isEmpty()){
        		bundle.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
        	}
        	IntentUtil.returnToCaller(this, mSelectParameters, bundle);
			finish();
        }
    }

	/**
	 * 切换tab的选中状态
	 * @param select 选中tab的id
	 */
    void changeTabsSelect(int select) {
        // Exactly one tab and its first child are marked selected and the other four cleared; an
        // id outside the five tabs leaves all states as they were.
        switch (select) {
            case R.id.new_conversation_colleagues:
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
                break;
            case R.id.new_conversation_friends:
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
                break;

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
            default:
                break;
        }
    }

    /**
     * Description: 开始搜索.
     */
    void startSearch() {
        // The search panel needs the root and content layouts and the search box's top offset,
        // which is only known after layout, so these are read on each call, not in initView.
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        float searchBoxTop = search_box.getTop();
        // The panel and its listener are built once; later calls only show it again.
        if (searchListView == null) {
            searchListView = new SearchPanel(ShareMultiTargetNewConversationForEmployee.this, rootLayout, contentLayout, searchBoxTop, new SearchPanel.SearchActionListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int pos, long id) {
                    LogUtil.d("shareTargetNewConversationForEm", "searchList is clicked");
                    // Each search row keeps a GlobalSearchAdapter holder in its tag; rows without
                    // one are ignored.
                    GlobalSearchAdapter.BaseHolder holder = (GlobalSearchAdapter.BaseHolder) view.getTag();
                    if (holder == null) return;

                    // Maps the row type to a member type code: friends and staffs give 1, groups
                    // 2, topics 6, public 7. An unknown type leaves memberId at -1 so the click
                    // ends before any change.
                    long memberId = -1;
                    int memberType;
                    String avatarUrl = "";
                    if (holder.headUrl != null) {
                        avatarUrl = holder.headUrl;
                    }
                    switch (holder.type) {
                        case "friends":
                            memberId = holder.id;
                            memberType = 1;
                            break;
                        case "groups":
                            memberId = holder.id;
                            memberType = 2;
                            break;
                        case "staffs":
                            memberId = holder.id;
                            memberType = 1;
                            break;
                        case "topics":
                            memberId = holder.id;
                            memberType = 6;
                            break;
                        case "public":
                            memberId = holder.id;
                            memberType = 7;
                            break;
                        default:
                            memberType = -1;
                            break;
                    }

                    // The current user cannot be picked; an id of 0 shows the not-bound message
                    // and also stops.
                    if (memberId == AccountUtil.getInstance().getCurrentUserId()) {
                        Toast.makeText(ShareMultiTargetNewConversationForEmployee.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                        return;
                    } else if (memberId == 0) {
                        Toast.makeText(ShareMultiTargetNewConversationForEmployee.this, R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (memberId == -1) {
                        return;
                    }

                    String baiduId = null;
                    String friendName = null;
                    if (holder instanceof GlobalSearchAdapter.StaffHolder) {
                        baiduId = ((GlobalSearchAdapter.StaffHolder) holder).baiduId;
                        friendName = ((GlobalSearchAdapter.StaffHolder) holder).staffName;
                    }
                    // The friend record is updated from the row first, with the staff's id and
                    // name when the row is a StaffHolder, so later name and avatar lookups see it.
                    FriendManager.getInstance().updateFriend(memberId, baiduId, avatarUrl, friendName);

                    // 弹框提示
                    if (contacts_select_header_container.getChildCount() >= 9) {
                        // Nine headers is the limit: with nine already present a dialog is shown,
                        // the alarm counter is raised and nothing is added.
                        DialogManager.getInstance().showDialog(null,
                                getString(R.string.share_multi_conf_max_members_tips),
                                getString(R.string.button_iknow),
                                null, false);
                        ShareMultiActionReporter.numAlarmCount++;
                        return;
                    }

                    // 有则不加
                    View existingHeader = getHeaderWapperByOppositeUid(memberId);
                    if (existingHeader != null) {
                        String str = String.format(getResources().getString(
                                R.string.contacts_select_contain_current_friend), "");
                        Toast.makeText(ShareMultiTargetNewConversationForEmployee.this.getApplication(), str, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Friends found in the team list are selected there. Other types are resolved
                    // from their own adapters; one that its tab does not list is not added.
                    List<SelectableContact> selectableContactList = teamAdapter.getSelectionsForId(memberId);
                    if (selectableContactList == null || selectableContactList.isEmpty()) {
                        if("groups".equals(holder.type)) {
                        	SelectableContact sc = groupAdapter.findItemById(memberId);
                        	if(sc != null){
                        		sc.setSelected(true);
                        	} else {
                        		return;
                        	}
                        	groupAdapter.updateSelection(sc);
                        	addSelectedFriend(sc, pos);
                            return ;
                        } else if("topics".equals(holder.type)){
                        	SelectableContact sc = topicAdapter.findById(memberId);
                        	if(sc != null){
                        		sc.setSelected(true);
                        	} else {
                        		return;
                        	}
                        	topicAdapter.syncSelection(sc);
                        	addSelectedFriend(sc, pos);
                            return;
                        } else if("public".equals(holder.type)){
                        	SelectableContact sc = publicAccountAdapter.findById(memberId);
                        	if(sc != null){
                        		sc.setSelected(true);
                        	} else {
                        		return;
                        	}
                        	publicAccountAdapter.syncSelection(sc);
                        	addSelectedFriend(sc, pos);
                            return;
                        } else if("staffs".equals(holder.type)) {// 搜索出来的自己公司的同事，不在选择列表里，直接加入已选
                        	// A colleague found only by search has no list entry, so a new contact
                        	// is built from the row and added with isStaff true, which makes its
                        	// avatar load in plain form.
                        	SelectableContact sc = new SelectableContact(memberId, memberType, avatarUrl);
                        	addSelectedFriend(sc, -1, true);
                        }
                    } else {
                        if ("friends".equals(holder.type)) {// 好友
                            // Only rows of type friends use this branch; a row of another type
                            // whose id is found in the team list adds nothing.
                            for(SelectableContact sc : selectableContactList) {
                            	sc.setSelected(true);
                                teamAdapter.updateSelection(sc);
                                if (getHeaderWapperByOppositeUid(memberId) == null) {
                                	addSelectedFriend(sc, -1); // 点击搜索出来的联系人加入已选
                                }
                            }
                        }
                    }

                }

                @Override
                public void onItemLongClicked(AdapterView<?> parent, View view, int pos,
                                            long id) {
                }

                @Override
                public void onSearchTextChanged(String text) {
                    // Every text change runs a fresh search with the same target parameters, and
                    // the results go to the panel's own listener.
                    ContactDataLogic.getInstance().searchWithParameters(mSelectParameters, text, searchListView.getGlobalSearchListener(), false);
                }

                @Override
                public void hideAmEndProcessor() {
                    ShareMultiTargetNewConversationForEmployee.this.hideAmEndProcessor();
                }

                @Override
                public void showAmEndProcessor() {
                    ShareMultiTargetNewConversationForEmployee.this.showAmEndProcessor();
                }
            });
        }
        // Each time the panel is shown its header is enabled and its hint set.
        searchListView.setHeaderEnabled(true);
        searchListView.showSearchWithHint(getString(R.string.hint_search_btn));
    }

    void hideAmEndProcessor() {
        // Drops the layout rules so the content takes plain wrap-content height with no link to
        // the bottom bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
    }

    void showAmEndProcessor() {
        // Keeps the content from the top edge down to just above bottom_layout, so the selection
        // bar stays visible below it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * 加入选中好友
     * @param friend
     * @param pos
     */
    void addSelectedFriend(SelectableContact friend, int pos) {
    	// Adds a list item's header without the staff avatar path.
    	addSelectedFriend(friend, pos, false);
    }
    
    void addSelectedFriend(SelectableContact friend, int pos, boolean isStaff) {
        // Builds one square avatar header, chat_head pixels wide, with a px_15 left margin from
        // the previous header.
        ContactsSelectHeaderWapper headerContainer =
            new ContactsSelectHeaderWapper(this, contacts_select_header_container, true);
        int size = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(size, size);
        layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        headerContainer.setLayoutParams(layoutParams);
        int type = friend.getType();
        long id = friend.getId();
        String name = friend.getName();
        // The avatar source follows the type code: 7 public account, 2 group, 6 topic, then plain
        // staff, else a friend head. A public account missing from EappManager falls back to an
        // empty URL.
        if (type == 7) {
        	PublicAccount publicAccount = EappManager.getInstance().findEntityById(id);
        	if(publicAccount != null){
        		ImageLoader.getInstance().loadAvatar(publicAccount.getHeadUrl(), headerContainer);
        	} else {
        		ImageLoader.getInstance().loadAvatar("", headerContainer);
        	}
        } else if (type == 2) {
            Group group = GroupManager.getInstance().getGroupById(id);
            ImageLoader2.getInstance().loadGroupHead(name,
                    (group == null ? "" : group.getDisplayName()),
                    R.drawable.default_headicon_group, headerContainer, id, true, TAG);
        } else if (type == 6) {
            ImageLoader2.getInstance().loadTopicHead(name,
                    R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic, headerContainer,
                    id, false, TAG);
        } else if (isStaff) {
        	ImageLoader.getInstance().loadAvatarPlain(name, headerContainer);
        } else {
            ImageLoader2.getInstance().loadFriendHead(name, R.drawable.default_headicon_online, // 选择联系人的界面用 online 头像
                    headerContainer, id, true, TAG);
        }
        // The list position is stored on the header; -1 is passed when the target came from search
        // or from restoring a selection.
        headerContainer.setPosition(pos);
        headerContainer.setContainer(contacts_select_header_container);
        headerContainer.setShareContactsSelectSort(friend);
        // Nothing here writes selectedIds; that happens in onChildAdded(View), the container
        // listener callback.
        contacts_select_header_container.addView(headerContainer);
        // Marked selected here as well, so the item shows as picked even when the adapter is
        // refreshed before the container calls back.
        friend.setSelected(true);
    }
    
    @Override
    public void onChildAdded() {
    	// Scrolls the strip by the container's full width so the newest header at the end is
    	// visible.
    	contacts_select_scroll.smoothScrollToOffset(contacts_select_header_container.getWidth(), 0);
    }

    @Override
    public void onChildRemoved(View child) {
        if (child instanceof ContactsSelectHeaderWapper) {
        	SelectableContact selectableContact = ((ContactsSelectHeaderWapper) child).getShareContactsSelectSort();
            if (selectableContact != null) {
                // 移除已选
            	removeSelect(selectableContact.getId(), selectableContact.getType());
            	// After the id leaves selectedIds the contact is unselected and the adapter for
            	// its type is synced; a type outside 1, 2, 6 and 7 changes no adapter.
            	selectableContact.setSelected(false);
                // Type 1 covers friends and staff alike, so both are synced through teamAdapter.
                if((selectableContact.getType() == 1)){
                	teamAdapter.updateSelection(selectableContact);
                	teamAdapter.notifyDataSetChanged();
                } else if((selectableContact.getType() == 2)){
                	groupAdapter.updateSelection(selectableContact);
                	groupAdapter.notifyDataSetChanged();
                } else if((selectableContact.getType() == 6)){
                	topicAdapter.syncSelection(selectableContact);
                	topicAdapter.notifyDataSetChanged();
                } else if((selectableContact.getType() == 7)){
                	publicAccountAdapter.syncSelection(selectableContact);
                	publicAccountAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public void onChildAdded(View child) {
        if (child instanceof ContactsSelectHeaderWapper) {
        	SelectableContact selectableContact = ((ContactsSelectHeaderWapper) child).getShareContactsSelectSort();
            if (selectableContact != null) {
            	// The id is recorded under its type before the adapter for that type is synced and
            	// redrawn.
            	select(selectableContact.getId(), selectableContact.getType());
            	selectableContact.setSelected(true);
                if ((selectableContact.getType() == 1)){
                	teamAdapter.updateSelection(selectableContact);
                	teamAdapter.notifyDataSetChanged();
                    // In enterprise mode a picked person with a positive id not yet in the local
                    // employee table is queried so its details can be fetched.
                    if (true == EappManager.getInstance().isEnterpriseMode()) {
                        //对于公司的同事，需要实时拉取成员信息
                        if(selectableContact.getType() == 1 &&
                        		selectableContact.getId() > 0 && EappContactLogic.getInstance().findEmployeeFromDb(selectableContact.getId()) == null) {
                            EappContactLogic.getInstance().queryEmployeeOfUid(selectableContact.getId(), 0);
                        }
                    }
                } else if((selectableContact.getType() == 2)){
                	groupAdapter.updateSelection(selectableContact);
                	groupAdapter.notifyDataSetChanged();
                } else if((selectableContact.getType() == 6)){
                	topicAdapter.syncSelection(selectableContact);
                	topicAdapter.notifyDataSetChanged();
                } else if((selectableContact.getType() == 7)){
                	publicAccountAdapter.syncSelection(selectableContact);
                	publicAccountAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onChildNumChanged() {
        // The complete button shows the current count and is enabled only while at least one
        // target is picked.
        int childNum = contacts_select_header_container.getChildCount();
        btn_contacts_select.setText(String.format(getResources().getString(
                R.string.contacts_select_complete), childNum));
        if (childNum > 0) {
            btn_contacts_select.setEnabled(true);
        } else {
            btn_contacts_select.setEnabled(false);
        }
    }
    
	@Override
	public void notifyAdapterDataSetChanged(int type ,int arrayLength) {
		// Type 2 drives the colleagues empty view and type 1 the contacts empty view; any other
		// type only logs. A length of 0 or less counts as empty.
		LogUtil.d(TAG, "ContactOpt::notifyAdapterDataSetChanged: "+type+"|"+arrayLength);
		if (type==2) {
			if(noColleagues != null){
				if(arrayLength<=0){
					noColleagues.setVisibility(View.VISIBLE);
					noColleagues.setText(getString(R.string.no_colleague));
				}else {
					noColleagues.setVisibility(View.GONE);
				}
			}
		} else if ((type==1)) {
			if (noContact!=null) {
				if(arrayLength > 0){
					noContact.setVisibility(View.GONE);
				}else {
					noContact.setVisibility(View.VISIBLE);
					noContact.setText(getString(R.string.no_contact));
				}
			}
		}
	}
    
    /**
	 * 根据OppositeUid获取头像节点
	 * @param oppositeUid
	 * @return
	 */
	View getHeaderWapperByOppositeUid(long oppositeUid){
		// Linear scan over the headers, returning the first whose contact has this id, or null
		// when none has it.
		int count = contacts_select_header_container.getChildCount();
		for(int i=0; i<count; i++){
			View view = contacts_select_header_container.getChildAt(i);
			if(((ContactsSelectHeaderWapper)view).getShareContactsSelectSort() != null
					&& ((ContactsSelectHeaderWapper)view).getShareContactsSelectSort().getId() == oppositeUid){
				return view;
			}
		}
		return null;
	}
	
	  @SuppressLint("InflateParams")
	  private void initColleaguesListView() {
	        // Builds the colleagues page and appends it to scrollViews, so it takes the next page
	        // index that initHeader recorded.
	        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
	                R.layout.share_target_tab_colleagues, null);
	        scrollViews.addView(view);

	        if(noColleagues == null){
	        	noColleagues = (EmptyView) view.findViewById(R.id.no_contact);
	        	noColleagues.setVisibility(View.GONE);
	        }
	        colleaguesTabView.setVisibility(View.VISIBLE);

	        PinnedExpandableListView colleaguesList = (PinnedExpandableListView) view.findViewById(R.id.list_expandable_friends);
            colleaguesList.addHeaderView((LinearLayout) getLayoutInflater().inflate(R.layout.contact_tree_entrance, null));
	        // The list gets the tree entrance header and a null adapter, so the page shows its
	        // header rows but no list items.
	        colleaguesList.setAdapter((ExpandableListAdapter) null);
	        LinearLayout contactTypeLay = (LinearLayout) view.findViewById(R.id.contact_type_lay);
	        LinearLayout contactTreeEntranceLayout = (LinearLayout) view.findViewById(R.id.contact_tree_entrance_layout);
	        mCompanyNameLayout = (LinearLayout) view.findViewById(R.id.company_name_layout);
            mTriangleIndicator = (ImageView) view.findViewById(R.id.triangle_indicator);
	        mCorpRedirectLayout = (LinearLayout) view.findViewById(R.id.corp_redirect_layout);
	        mContactTreeLayout = (RelativeLayout) view.findViewById(R.id.corp_contact_tree_layout);
	        mCurrentDeptLayout = (RelativeLayout) view.findViewById(R.id.current_department_layout);
	        mCurrentCompanyName = (TextView) view.findViewById(R.id.company_name);
	        mCurrentDeptName = (TextView) view.findViewById(R.id.current_department);
	        // 企业开关打开，显示onecontact tab view
	        if (true == EappManager.getInstance().isEnterpriseMode()) {
	        	// initHeader calls this method only in enterprise mode, so this check matches that
	        	// one; it shows the tree entry and starts with the company row expanded.
	        	contactTypeLay.setVisibility(View.VISIBLE);
	        	contactTreeEntranceLayout.setVisibility(View.VISIBLE);
                mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
                mCorpRedirectLayout.setVisibility(View.VISIBLE);
	        	getCompanyDeptInfo();
	        	initContactTreeListener();
	        } 
		}


	    /**
		 * 拉取当前企业、部门信息
		 */
	    private void getCompanyDeptInfo() {
	    	// Department lookups run on a TaskExecutor thread; their results are only put into
	    	// views from the Runnable posted back to the main thread.
	    	TaskExecutor.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// 获取当前企业名称
					DepartmentEntity corp = EappContactLogic.getInstance().getRootDepartment();
					if (corp != null) {
						mCorpName = corp.getDepartmentName();
					}
					// 获取当前部门名称、ID
					DepartmentEntity department = EappContactLogic.getInstance().getCorpRootDepartment();
					if (department != null) {
						mDeptId = department.getDepartmentId();
						mDeptName = department.getDepartmentName();
					}
					
					// A null corp root keeps whatever mCorpName held before, and an empty
					// department name hides the department row.
					HiApplication.getInstance().runOnMainThread(new Runnable() {
						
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
	        // 展开箭头
	        mCompanyNameLayout.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                // Each click flips the flag and shows or hides the redirect rows with the
	                // matching indicator image.
	                isCompanyExpandedFlag = !isCompanyExpandedFlag;
	                if (isCompanyExpandedFlag) {
	                    mTriangleIndicator.setImageResource(R.drawable.list_indicator_expanded);
	                    mCorpRedirectLayout.setVisibility(View.VISIBLE);
	                } else {
	                    mTriangleIndicator.setImageResource(R.drawable.list_indicator_normal);
	                    mCorpRedirectLayout.setVisibility(View.GONE);
	                }
	            }
	        });
	        //进入组织架构
	        mContactTreeLayout.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                Intent intent = new Intent();
	                intent.setClass(ShareMultiTargetNewConversationForEmployee.this, ShareMultiContactTreeActivity.class);
	                intent.putExtra("employee_forward", true);
	                redirectToContactTreeActivity(intent);
	            }
	        });
	        //进入部门
	        mCurrentDeptLayout.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                Intent intent = new Intent(ShareMultiTargetNewConversationForEmployee.this, ShareMultiContactTreeActivity.class);
	                // The department extras are only added when a department name is known;
	                // without them the tree page opens without a starting department.
	                if ((mDeptId > -1) && (!TextUtils.isEmpty(mDeptName))) {
	                    intent.putExtra("dept_id", mDeptId);
	                    intent.putExtra("dept_name", mDeptName);
	                }

	                intent.putExtra("employee_forward", true);
	                redirectToContactTreeActivity(intent);
	            }
	        });
			
		}
	  
	    void redirectToContactTreeActivity(Intent intent) {
	    	/* 保存参数 并创建返回 */
	        intent.putExtra("parameters", mSelectParameters);
	        // The current picks travel with the intent under the same key initParam reads, so the
	        // tree page can show them.
	        Bundle bundle = new Bundle();
	        if(!selectedIds.isEmpty()){
	        	bundle.putSerializable("multi_select_id_key", new MultiSelectParam(selectedIds));
	        }
	        intent.putExtras(bundle);
            // The tree page reports through this callback; it adds this activity to the list of
            // pages to close before handing the result to SelectActivity.
            SelectCallback baseSelectCallback = new SelectCallback() {
                @Override
                public int describeContents() {
                	return 0;
                }

                @Override
                public void onSelectFinish(Activity[] activities, Map<Integer, List<Long>> selectedIdsMap) {
                	if(activities == null){
                		activities = new Activity[]{};
                	}
                    // Makes room for one more page at the end. For two incoming activities the
                    // array grows to three, both are copied and this activity takes index 2; null
                    // input gives just this activity.
                    Activity[] newActivities = new Activity[activities.length + 1];
                    System.arraycopy(activities, 0, newActivities, 0, newActivities.length - 1);
                    newActivities[newActivities.length - 1] = ShareMultiTargetNewConversationForEmployee.this; // 插入本页面
                    
                    if(selectActivity != null) {
    					if(selectActivity.getSelectCallback() == null) {
    						SelectCallbackManager.getInstance().register(selectActivity);
    					}
						selectActivity.onSelectFinish(newActivities, selectedIdsMap);
                	}
                    
                }

				@Override
				public void writeToParcel(Parcel dest, int flags) {
					
				}
            };
            // The callback is set before the tree page starts, and this page finishes right after,
            // leaving the tree page in its place.
            setSelectCallback(baseSelectCallback);
	        startActivity(intent);
	        finish();
	    }
	  
	    
	    
		private final View.OnClickListener cancelListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel reports a null selection, then closes the second page and this one, when
				// they exist.
				if (selectActivity != null) {
					// A null id map is reported on cancel, unlike the complete button, which
					// passes selectedIds.
					selectActivity.onSelectFinish(new Activity[]{ShareMultiTargetNewConversationForEmployee.this}, null);
				}
				ActionLogUtil.logCancelShare();
				// finish 第二层页面
				if (BaseBridgeActivity.getSecondActivity() != null) {
					BaseBridgeActivity.getSecondActivity().finish();
				}
				finish(); // finish 本页面
			}
		};

	/**
	 * Page changes from PageContainer do nothing here; tab highlighting only changes on tab
	 * clicks.
	 */
	public void page(int location, boolean eventOccur) {
		
	}

    /**
     * Each case highlights the clicked tab and jumps to the page index initHeader recorded for it.
     */
    private final View.OnClickListener tabViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A layout pass is requested before the page switch.
            scrollViews.requestLayout();
            switch (v.getId()) {
                case R.id.new_conversation_friends:
                    changeTabsSelect(R.id.new_conversation_friends);
                    // The index is unboxed from the map, so it depends on initHeader having put an
                    // entry for this tab.
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_friends));
                    break;

                case R.id.new_conversation_colleagues:
                    changeTabsSelect(R.id.new_conversation_colleagues);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_colleagues));
                    break;

                case R.id.new_conversation_groups:
                    changeTabsSelect(R.id.new_conversation_groups);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_groups));
                    break;
                case R.id.new_conversation_topic:
                    changeTabsSelect(R.id.new_conversation_topic);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_topic));
                    break;

                case R.id.new_conversation_public_account:
                    changeTabsSelect(R.id.new_conversation_public_account);
                    scrollViews.setToScreen(scrollerIndex.get(R.id.new_conversation_public_account));
                    break;

                default:
                    break;
            }
        }
    };
	
	@SuppressLint("InflateParams")
	private void initPublicAccountView(boolean isFollowPublicAccount) {
		// Builds the public account page; bit 5 lists followed accounts and bit 6 followed corp
		// accounts.
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.share_target_tab_public_account, null);
		scrollViews.addView(view);

		if(publicAccountListView == null){
			publicAccountListView = (ListView) view.findViewById(R.id.list_public);
		}
        publicAccountTabView.setVisibility(View.VISIBLE);

		if (no_publicAccount == null) {
			// Looked up on the whole activity rather than on the inflated page.
			no_publicAccount = (EmptyView) findViewById(R.id.no_public);
		}

		// An empty or null list shows the empty view; the adapter is still made from the same
		// list.
		List entities = null;
		if(isFollowPublicAccount){
			entities = PublicAccountLogic.getInstance().getFollowedAccounts();
		} else {
			entities = PublicAccountLogic.getInstance().getFollowedCorpAccounts();
		}
		if (entities == null || entities.size() == 0) {
			no_publicAccount.setVisibility(View.VISIBLE);
			no_publicAccount.setText(getString(R.string.no_public));
		} else {
			no_publicAccount.setVisibility(View.GONE);
		}


		// The adapter is created once; a later call keeps it along with its first list.
		if(publicAccountAdapter == null){
			publicAccountAdapter = new PublicAccountAdapter(this, entities);
            //设置可以点击
            publicAccountAdapter.setSelectable(true);
		}

		publicAccountListView.setAdapter(publicAccountAdapter);
		// Restores type 7 picks from selectedIds after the adapter is attached, so found items
		// show as selected and get headers.
		updatePublicAccountListContainer(selectedIds);
		
		publicAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.i(TAG, "ShareTargetNewConversationForEmployee::initListView::onItemClick position->"+position);
				// Selecting a new item is blocked once nine headers exist; deselecting is still
				// allowed at the limit.
				SelectableContact sc = publicAccountAdapter.getSelectableAt(position);

				// 对于联系人列表，最多选择9个
				if (contacts_select_header_container.getChildCount() >= 9 && !sc.isSelected()) {
					// 弹框提示
					DialogManager.getInstance().showDialog(null,
							getString(R.string.share_multi_conf_max_members_tips),
							getString(R.string.button_iknow),
							null, false);
					ShareMultiActionReporter.numAlarmCount++;
					return ;
				}

				if (!sc.isSelected()) {
					// 加入已选
					addSelectedFriend(sc, position);
				} else {
					// 从已选中移除
					View header = getHeaderWapperByOppositeUid(sc.getId());
					// The item is only unselected when its header is found, so the list never
					// shows cleared while a header remains.
					if (header != null) {
						contacts_select_header_container.removeView(header);
						sc.setSelected(false);
					}
				}
				// The adapter stores the item's new state for this row.
				publicAccountAdapter.setItemSelected(position, sc);
			}
		});
		
	}
	
	/**
	 * 根据已选id同步公众号的选中状态
	 * @param selectedIds
	 */
	private void updatePublicAccountListContainer(Map<Integer, List<Long>> selectedIds){
		// Only ids of type 7 are restored here. Other types and ids the tab does not list leave sc
		// null and are skipped, and existing headers aren't duplicated.
		for(Integer type : selectedIds.keySet()){
			// Expects each list in selectedIds to be non-null, as select and removeSelect keep it.
			for(Long id: selectedIds.get(type)){
				SelectableContact sc = null;
				if(type == 7){ // select public account
					sc = publicAccountAdapter.findById(id);
					if (sc != null) {
						sc.setSelected(true);
						publicAccountAdapter.syncSelection(sc);
					}
				}
				// sc stays null for other types and for ids the adapter cannot find, and an id
				// that already has a header gets no second one.
				if(getHeaderWapperByOppositeUid(id) == null && sc != null){
                    addSelectedFriend(sc, -1);
				}
			}
		}
	}
	
	
	/**
	 * 更新联系人选中已选中联系人
	 * @param selectedIds
	 */
	void updateTeamAndFriendListContainer(Map<Integer, List<Long>> selectedIds) {
		// Only type 1 entries are restored; team list matches are all marked selected but give one
		// header per id.
		for(Integer type : selectedIds.keySet()){
			for(Long id: selectedIds.get(type)){
                if (type == 1) {
                    List<SelectableContact> selectionList = teamAdapter
                            .getSelectionsForId(id);
                    // Assumes getSelectionsForId returns a list, possibly empty, for each id.
                    if (!selectionList.isEmpty()) {
                        for (SelectableContact sc : selectionList) {
                        	sc.setSelected(true);
                            teamAdapter.updateSelection(sc);
                            if (getHeaderWapperByOppositeUid(id) == null) {
                                addSelectedFriend(sc, -1);
                            }
                        }
                    } else {
						// A picked friend absent from the team list gets a header built from
						// FriendManager's record.
						if (getHeaderWapperByOppositeUid(id) == null) {
							// The id must be known to FriendManager here, since its name is read
							// without a null check.
							SelectableContact sc = new SelectableContact(id, type, FriendManager.getInstance().getFriendById(id).getName());
	                        sc.setSelected(true);
							addSelectedFriend(sc, -1);
						}
                    }
                }
			}
		}
	}
    
  //保存已选中的对象 ids
	Map<Integer, List<Long>> selectedIds = new HashMap<Integer, List<Long>>();
	
	/**
	 * 保存已选中的对象
	 * @param id
	 * @param type
	 */
	private void select(long id, int type) {
		LogUtil.d("shareTargetNewConversationForEm", "imid->" + id);
		LogUtil.i(TAG, "ShareTargetNewConversationForEmployee::select imid->" + id +"type->" + type);
		
		// Records id under its type once; a repeated select of the same id leaves the list
		// unchanged.
		List<Long> typeIds = selectedIds.get(type);
		if(typeIds == null){
			typeIds = new ArrayList<Long>();
		}
		// Keeps each id at most once per type.
		if(!typeIds.contains(id)){
			typeIds.add(id);
		}
        // After an add the list is never empty, so this always stores it under its type.
        if (typeIds.size() != 0) {
            selectedIds.put(type, typeIds);
        } else {
            selectedIds.remove(type);
        }
		
	}
	/**
	 * 移除已选中的对象
	 * @param id
	 * @param type
	 */
	private void removeSelect(long id, int type) {
		LogUtil.d("shareTargetNewConversationForEm", "imid->" + id);
		LogUtil.i(TAG, "ShareTargetNewConversationForEmployee::removeSelect imid->" + id +"type->" + type);
		
		// A type with no entry starts from a new empty list, which the code below then drops from
		// the map.
		List<Long> typeIds = selectedIds.get(type);
		if(typeIds == null){
			typeIds = new ArrayList<Long>();
		}
		// The long id boxes to Long, so List.remove(Object) runs and the value is removed, not an
		// index.
		typeIds.remove(id);
        if (typeIds.size() != 0) {
            selectedIds.put(type, typeIds);
        } else {
            selectedIds.remove(type);
        }
		
	}

	/**
	 * Returns the live map, so callers see and can change the page indices this page uses.
	 */
	public Map<Integer, Integer> getScrollerIndex() {
		return scrollerIndex;
	}

    /**
	 * 员工体系帐号授权状态改变事件，重新拉取联系人
	 * 
	 * @param event
	 */
	@Subscribe
	public void onAuthedChangeEvent(final AuthedChangeEvent event) {
		// After an authorisation change the search panel, when one exists, searches staff again.
		if(event != null) {
			// 重新搜下联系人
			if(searchListView != null) {
				searchListView.searchStaff();
			}
		}
	}

    @Override
	protected void onDestroy() {
        // The team adapter's data is flushed and the bus registration made in onCreate is dropped.
        super.onDestroy();
        
        if (teamAdapter != null) {
        	teamAdapter.flushData();
        }

        HiApplication.getInstance().unregisterBus(this);
    }

	@SuppressLint("InflateParams")
	private void initFriendsListView() {
        // Builds the friends page and appends it to scrollViews; the friends tab starts out marked
        // selected.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.share_target_tab_friends, null);
        scrollViews.addView(view);

        if(noContact == null){
        	noContact = (EmptyView) view.findViewById(R.id.no_contact);
        }
        friendsTabView.setVisibility(View.VISIBLE);
        friendsTabView.setSelected(true);

        teamAndFriendList = (PinnedExpandableListView) view.findViewById(R.id.list_expandable_friends);

        // The adapter, pinned header and data listener are set up once; a later call only
        // refreshes the data.
        if(teamAdapter == null) {
            teamAdapter = new TeamFriendListAdapter(this, mSelectParameters);
            teamAdapter.setSelectMode(true);
            teamAdapter.setClickEnabled(false);
            teamAndFriendList.setPinnerHeaderView(LayoutInflater.from(this).inflate(R.layout.direct_staff_item, teamAndFriendList, false));
            teamAndFriendList.setAdapter(teamAdapter);
            teamAdapter.setActivity(this);
	        teamAdapter.initData();
	        teamAdapter.setDataChangeListener(new AdapterDataListener() {
				@Override
				public void notifyAdapterDataSetChanged(int adapterType, int count) {
					// Each time the team data changes, type 1 picks in selectedIds are applied
					// again; the header check prevents duplicate headers.
					updateTeamAndFriendListContainer(selectedIds);
				}
			});
        } else {
            teamAdapter.refreshData();
        }

        teamAndFriendList.setOnPinnedHeaderClickLisenter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works out the group of the first visible row and toggles it, so tapping the
                // pinned header collapses or expands the section in view.
                int group = ExpandableListView.getPackedPositionGroup(teamAndFriendList.getExpandableListPosition(teamAndFriendList.getFirstVisiblePosition()));
                if (teamAndFriendList.isGroupExpanded(group)) {
                    teamAdapter.notifyDataSetChanged();
                    if (group >= 0) {
                        teamAndFriendList.collapseGroup(group);
                    }
                } else {
                    teamAdapter.notifyDataSetChanged();
                    if (group >= 0) {
                        teamAndFriendList.expandGroup(group);
                    }
                }
            }
        });

        teamAndFriendList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
            	// A child click toggles the pick, with the nine-header limit applied only when
            	// selecting.
            	SelectableContact sc = teamAdapter.getChildItem(groupPosition, childPosition);

                // 对于联系人列表，最多选择9个
                if (contacts_select_header_container.getChildCount() >= 9 && !sc.isSelected()) {
                    // 弹框提示
                    DialogManager.getInstance().showDialog(null,
                            getString(R.string.share_multi_conf_max_members_tips),
                            getString(R.string.button_iknow),
                            null, false);
                    ShareMultiActionReporter.numAlarmCount++;
                    return true;
                }

                // A selected child is removed through its header; an unselected one is added as a
                // header with its child position.
                if (sc.isSelected()) {
                    View header = getHeaderWapperByOppositeUid(sc.getId());
                    if (header != null) {
                        contacts_select_header_container.removeView(header);
                        sc.setSelected(false);
                    }
                } else {
                    addSelectedFriend(sc, childPosition);
                }
                // The clicked row view is stored on the contact before the adapter is updated and
                // redrawn.
                sc.setView(view);
                teamAdapter.updateSelection(sc);
                teamAdapter.notifyDataSetChanged();
                return true;
            }

        });
        teamAndFriendList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list flings or is dragged, image loading and contact block requests
                // pause and the adapter is marked busy; at rest all three resume.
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
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Converts the first visible flat position into packed group and child positions
                // so the pinned header follows the section under it.
                long packedPostion = teamAndFriendList.getExpandableListPosition(firstVisibleItem);
                int packedPositionGroup = ExpandableListView.getPackedPositionGroup(packedPostion);
                int packedPositionChild = ExpandableListView.getPackedPositionChild(packedPostion);
                teamAndFriendList.syncHeaderPosition(packedPositionGroup, packedPositionChild);
            }

        });
    }

    @SuppressLint("InflateParams")
    private void initGroupsListView() {
        // Builds the groups page and appends it to scrollViews.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
              R.layout.share_target_tab_groups, null);
        scrollViews.addView(view);

        if(groupListView == null){
        	groupListView = (ListView) view.findViewById(R.id.list_groups);
        }
        
        groupsTabView.setVisibility(View.VISIBLE);

		if (no_groups == null) {
			no_groups = (EmptyView) findViewById(R.id.no_group);
		}

		// An empty or null group list shows the empty view; the adapter is still built from it.
		List entities = GroupManager.getInstance().queryUnvalidatedGroups();
		if (entities == null || entities.size() == 0) {
			no_groups.setVisibility(View.VISIBLE);
			no_groups.setText(getString(R.string.no_group));
		} else {
			no_groups.setVisibility(View.GONE);
		}


		// The adapter is made once and set to selection mode without head clicks.
		if(groupAdapter == null){
			groupAdapter = new GroupAdapter(this, entities);
            //内部初始化时不需要响应点击事件
            groupAdapter.setHeadClickEnabled(false);
            groupAdapter.setSelectMode(true);
		}

		groupListView.setAdapter(groupAdapter);
		// Restores type 2 picks after the adapter is attached.
		updateGroupListContainer(selectedIds);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clicks follow the same select, deselect and nine-item rule as the other lists.
				SelectableContact sc = groupAdapter.getItemAt(position);

				// 对于联系人列表，最多选择9个
				if (contacts_select_header_container.getChildCount() >= 9
						&& !sc.isSelected()) {
					// 弹框提示
					DialogManager.getInstance().showDialog(null,
							getString(R.string.share_multi_conf_max_members_tips),
							getString(R.string.button_iknow),
							null, false);
					ShareMultiActionReporter.numAlarmCount++;
					return;
				}

				if (!sc.isSelected()) {
					// 加入已选
					addSelectedFriend(sc, position);
				} else {
					// 从已选中移除
					View header = getHeaderWapperByOppositeUid(sc.getId());
					if (header != null) {
						contacts_select_header_container.removeView(header);
						sc.setSelected(false);
					}
				}
				// The adapter stores the new state for this row.
				groupAdapter.updateItemSelection(position, sc);
			}
		});
    }
    
    /**
     * 根据已选id同步群组的选中状态
     * @param selectedIdsMap
     */
    private void updateGroupListContainer(Map<Integer, List<Long>> selectedIdsMap){
        // Only type 2 ids are restored here; an id the tab does not list or that already has a
        // header is skipped.
        for (Integer type : selectedIdsMap.keySet()) {
			// sc stays null for other types and for ids the adapter cannot find.
			for (Long id : selectedIdsMap.get(type)) {
				SelectableContact sc = null;
				if (type == 2) { // select group
					sc = groupAdapter.findItemById(id);
					if (sc != null) {
						sc.setSelected(true);
						groupAdapter.updateSelection(sc);
					}
				}
				// A header is only added when none exists for the id and the group was found.
				if (getHeaderWapperByOppositeUid(id) == null && sc != null) {
                    addSelectedFriend(sc, -1);
				}
			}
		}
    }
    

	@SuppressLint("InflateParams")
	private void initTopicListView() {
		// Builds the topic page and appends it to scrollViews.
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.share_target_tab_topic, null);
		scrollViews.addView(view);

		if(topicListView == null){
			topicListView = (ListView) view.findViewById(R.id.list_topic);
		}

		topicTabView.setVisibility(View.VISIBLE);

		if (no_topic == null) {
			no_topic = (EmptyView) findViewById(R.id.no_topic);
		}

		// An empty or null topic list shows the empty view; the adapter is still built from it.
		List entities = TopicManager.getInstance().getAllTopics();
		if (entities == null || entities.size() == 0) {
			no_topic.setVisibility(View.VISIBLE);
			no_topic.setText(getString(R.string.no_topic));
		} else {
			no_topic.setVisibility(View.GONE);
		}


		// The adapter is made once, with checkboxes shown and avatar clicks disabled.
		if(topicAdapter == null){
			topicAdapter = new TopicAdapter(this, entities);
			//内部初始化时不需要响应点击事件
			topicAdapter.setAvatarClickable(false);
			topicAdapter.setCheckBoxVisible(true);
		}

		topicListView.setAdapter(topicAdapter);
		// Restores type 6 picks after the adapter is attached.
		updateTopicListContainer(selectedIds);
		topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Clicks follow the same select, deselect and nine-item rule as the other lists.
				SelectableContact sc = topicAdapter.getSelectable(position);

				// 对于联系人列表，最多选择9个
				if (contacts_select_header_container.getChildCount() >= 9
						&& !sc.isSelected()) {
					// 弹框提示
					DialogManager.getInstance().showDialog(null,
							getString(R.string.share_multi_conf_max_members_tips),
							getString(R.string.button_iknow),
							null, false);
					ShareMultiActionReporter.numAlarmCount++;
					return;
				}

				if (!sc.isSelected()) {
					// 加入已选
					addSelectedFriend(sc, position);
				} else {
					// 从已选中移除
					View header = getHeaderWapperByOppositeUid(sc.getId());
					if (header != null) {
						contacts_select_header_container.removeView(header);
						sc.setSelected(false);
					}
				}
				// The adapter stores the new state for this row.
				topicAdapter.updateSelectionAt(position, sc);
			}
		});
	}
	
	/**
	 * 根据已选id同步专题的选中状态
	 * @param selectedIds
     */
	private void updateTopicListContainer(Map<Integer, List<Long>> selectedIds){
        // Only type 6 ids are restored here; an id the tab does not list or that already has a
        // header is skipped.
        for (Integer type : selectedIds.keySet()) {
			// sc stays null for other types and for ids the adapter cannot find.
			for (Long id : selectedIds.get(type)) {
				SelectableContact sc = null;
				if (type == 6) { // select topic
					sc = topicAdapter.findById(id);
					if (sc != null) {
						sc.setSelected(true);
						topicAdapter.syncSelection(sc);
					}
				}
				// A header is only added when none exists for the id and the topic was found.
				if (getHeaderWapperByOppositeUid(id) == null && sc != null) {
                    addSelectedFriend(sc, -1);
				}
			}
		}
	}

}
