/*
 * Lets the user pick contacts from a main list, group lists, a company department tree and a
 * search panel, then acts on the picks as the start_from_key extra says: return them, create or
 * extend a topic or group, or start calls. The selection lives as child views of
 * contactsSelectHeaderContainer; onChildAdded and onChildRemoved copy each change into the
 * selected flags of the adapters showing that contact. Pages sit in a PageContainer at indices 0
 * to 3, and state records how the list page was reached. Server replies come as Handler messages
 * to handleMessage, tree data as event-bus events, and scheduled timers post timeout codes.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactTreeAdapter;
import com.baidu.hi.adapter.ContactsSelectAdapter;
import com.baidu.hi.adapter.ContactsSelectAllAdapter;
import com.baidu.hi.adapter.GroupListAdapter;
import com.baidu.hi.adapter.GlobalSearchAdapter.BaseHolder;
import com.baidu.hi.adapter.GlobalSearchAdapter.PhoneContactHolder;
import com.baidu.hi.adapter.GlobalSearchAdapter.StaffHolder;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.event.AuthedChangeEvent;
import com.baidu.hi.eapp.event.GetAllEmployeeFinishEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEmployeeEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEvent;
import com.baidu.hi.eapp.database.DepartmentDatabase;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.ContactsSelectGroup;
import com.baidu.hi.entity.SelectableFriend;
import com.baidu.hi.entity.ContactsSelectAll;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.luckymoney.Loading;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.CharacterParser;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.PinyinComparator;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.TextUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.voice.view.AddPhoneNumActivity;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.ColumnHorizontalScrollView;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.ContactsSelectPhoneNumHeaderWrapper;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.LetterSearchBar;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.PageContainer;
import com.baidu.hi.widget.PinnedExpandableListView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Acts as data-change listener for the list adapters (toggling empty views), permission callback
 * for the location request (opening the face-to-face screen), child listener of the header
 * container (keeping selection flags in sync) and page listener, whose page method does nothing.
 */
public class ContactsSelect extends BaseActivity
        implements AdapterDataListener, PermissionCallback, ContactsSelectHeaderContainer.OnChildChangedListener,
        PageContainer.OnPageListener {
    /**
     * The value under this key chooses what the confirm button does. It is compared ignoring case,
     * and a missing value becomes the empty string, which matches no branch and so only arms the
     * delayed progress message.
     */
    public static final String START_FROM_KEY = "start_from_key";
    public static final String START_FROM_CREATE_TODO = "start_from_create_todo";
    public static final String START_FROM_GROUP_ADD_MEMBER = "start_from_group_add_member";
    public static final String START_FROM_VALUE_CHAT = "start_from_value_chat";
    public static final String START_FROM_VALUE_CHAT_VOICE_MULTI = "start_from_value_chat_voice_multi";
    public static final String START_FROM_VALUE_CHAT_VOICE_DOUBLE = "start_from_value_chat_voice_double";
    public static final String START_FROM_VALUE_MENU = "start_from_value_menu";
    public static final String START_FROM_VALUE_MENU_VOICE = "start_from_value_menu_voice";
    public static final String START_FROM_VALUE_TOPIC = "start_from_value_topic";
    public static final String START_FROM_CREATE_GROUP = "start_from_create_group";
    public static final String START_FROM_NFC_HIBOX_CALL = "start_from_nfc_hibox_call";

    /**
     * Count of members already present in the target; every limit check adds the header's child
     * count to it and compares the sum with the maximum.
     */
    public static final String KEY_SELECT_MEMBER_NUM = "key_select_member_num";
    /**
     * Upper bound for memberNum plus the selected count; when the extra is absent it defaults to
     * Integer.MAX_VALUE, so no limit applies.
     */
    public static final String KEY_SELECT_MEMBER_MAX_NUM = "key_select_member_max_num";
    /**
     * Ids that start selected: with start_from_value_chat they become fixed header entries, with
     * start_from_create_todo they are flagged selected and fixed in each list built, and the tree
     * adapter receives them as locked ids.
     */
    public static final String KEY_DEFAULT_SELECT_FRIENDS = "key_default_select_friends";
    public static final String KEY_DEFAULT_SELECT_PHONE = "key_default_select_phone";
    public static final String KEY_IMID = "key_imid";
    /**
     * Ids that show as unselectable; initParam copies them into a longer array and appends the
     * current user's id.
     */
    public static final String KEY_CANNOT_SELECT_FRIENDS = "key_cannot_select_friends";

    /**
     * Arguments to updateCommandTimer: START restarts the five-second topic timeout and arms the
     * progress message, HALT only re-enables the confirm button.
     */
    public static final int COMMAND_TIMER_START = 1;
    public static final int COMMAND_TIMER_HALT = 2;

    /**
     * Sent with a one-second delay after a request, so the progress dialog appears only if no
     * reply has come by then; reply handlers either remove the pending message or, once it has
     * fired, dismiss the dialog.
     */
    private static final int COMMAND_TIMER_PROGRESS_MSG = 100;
    /**
     * Index of the highlighted breadcrumb tab; selectTab writes it and initTabColumn reads it when
     * it rebuilds the tabs.
     */
    private int columnSelectIndex;
    private static final String TAG = "ContactsSelect";
    /**
     * Page indices must match the order in which initView adds the pages to scrollViews: main
     * entrance 0, sub entrance 1, list 2, department tree 3.
     */
    private static final int PAGE_MAIN_ENTRANCE = 0;
    private static final int PAGE_SUB_ENTRANCE = 1;
    private static final int PAGE_LIST = 2;
    private static final int CONTACT_TREE = 3;
    /**
     * The letter bar is shown only above this many entries: 16 entries show it, 15 hide it.
     */
    private static final int NEED_SHOW_LETTERBAR_NUM = 15;
    /**
     * Page size of every department and employee request; each request asks for page 1.
     */
    private static final int PAGE_SIZE = 500;
    /**
     * Navigation states; the two LIST_FROM values tell back navigation whether the list page was
     * opened from the main or the sub entrance, and LIST_SUB marks the list opened by the
     * right-hand center button.
     */
    private static final int STATE_ENTRANCE_MAIN = 0;
    private static final int STATE_ENTRANCE_SUB = 1;
    private static final int STATE_LIST_FROM_MAIN = 2;
    private static final int STATE_LIST_FROM_SUB = 3;
    private static final int STATE_LIST_SUB = 4;
    /**
     * Current navigation state, reset to STATE_ENTRANCE_MAIN in initParam and rewritten on every
     * page change.
     */
    int state;
    FrameLayout contactsContainer;
    private View contactsGroupContainer;
    View subContactsGroupContainer;
    PageContainer scrollViews;
    LetterSearchBar letterSearchBar;
    private TextView letterSearchDialog;
    ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    /**
     * Member list built for the group tapped on the main entrance; when it is not empty, index 0
     * is an empty placeholder standing for the search row.
     */
    ArrayList<ContactsSelectSort> mContactsSelectSort;
    ListView listContacts;
    SearchPanel searchListView;
    private ListView listContactsGroup;
    private ListView subListContactsGroup;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    NaviBar navibarLayout;
    Button btnContactsSelect;


    ContactsSelectAdapter mContactsSelectAdapter;
    ContactsSelectAllAdapter mContactsGroupAdapter;
    GroupListAdapter mSubContactsGroupAdapter;
    private View subNoContactsGroup;

    private View noContacts;
    private View noContactsGroup;

    int memberNum = 0;
    int memberMaxNum = Integer.MAX_VALUE;
    /**
     * Set when the delayed progress message has shown the loading dialog; from then on replies
     * dismiss that dialog instead of removing the pending message.
     */
    private boolean isProgressShow = false;
    /**
     * Group whose members the list page shows, -1 until a group is opened. The value 99 turns off
     * letter sorting and the letter bar, and header wrappers store this id so removals only touch
     * rows of the list shown.
     */
    long currentGroupId = -1;
    /**
     * Starts as the empty string and initParam replaces a missing extra with it too, so it is
     * never null; most checks compare it with equalsIgnoreCase.
     */
    String startFrom = "";
    /**
     * Ids that cannot be picked. With extras it always holds at least the current user's id in its
     * last slot; for topic starts initContactTreeView later swaps in the topic's member ids. It
     * stays null when the intent has no extras.
     */
    long[] notSelectableFriendsId = null;

    /**
     * Ten-second timeout of group creation; while it is set, message 18 is handled as the group
     * verification path rather than the topic path.
     */
    private Future groupCreateTimer;
    /**
     * Fifteen-second guard started in onAuthedChangeEvent and cancelled by
     * onGetAllEmployeeFinishEvent.
     */
    private Future getEmployeeTimer;
    /**
     * Set once all employee info has arrived, so a later authentication change does not show the
     * loading dialog again.
     */
    private boolean getEmployeeInfoFinished = false;
    /**
     * Ten-second timeout of adding group members; the success, failure and partial replies cancel
     * it.
     */
    private Future groupAddMemberTimer;
    /**
     * Runs five seconds after a topic create or add request unless cancelled; it posts 12362 for
     * topic starts and 12363 otherwise, which handleMessage turns into a timeout toast and a
     * re-enabled button.
     */
    private final Runnable commandTimeOut = new Runnable() {
        @Override
        public void run() {
            LogUtil.e(TAG, "response time expired: ContactsSelect " + startFrom);
            if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)) {
                UIEvent.getInstance().send(12362);
            } else {
                UIEvent.getInstance().send(12363);
            }
        }
    };
    /**
     * Pending commandTimeOut run; every topic reply cancels it, and updateCommandTimer replaces
     * it.
     */
    private Future mCommandTimer;
    /**
     * Preselected ids from KEY_DEFAULT_SELECT_FRIENDS, or null when the extra is missing.
     */
    private long[] friendsId;
    /**
     * Target id from KEY_IMID, default 0: the topic for topic starts, the group for group-member
     * starts, and the topic used by the membership checks in search.
     */
    long imid;
    /**
     * Department with id 1 as found by getRootDepartmentEntity; null until departments load or
     * when no department has that id.
     */
    DepartmentEntity rootDepartmentEntity;
    ColumnHorizontalScrollView mColumnHorizontalScrollView;
    LinearLayout mRadioGroup_content;
    private ImageView shadeLeft;
    private ImageView shadeRight;
    private RelativeLayout rlColumn;
    private int mScreenWidth = 0;

    /**
     * Every department from DepartmentDatabase ordered by _id; whole new lists are assigned rather
     * than the list being edited, in getDepartmentsInfo and onProcessGetTreeDeptEvent.
     */
    List<DepartmentEntity> mAllDepartmentEntities = new ArrayList<DepartmentEntity>();
    /**
     * Id-to-name map rebuilt from mAllDepartmentEntities by every fillGroupChildDeptData call;
     * fillTabColumnData looks up the breadcrumb names in it.
     */
    private final LongSparseArray<String> mAllDeptIdNameMap = new LongSparseArray<String>();
    /**
     * Sub-departments of the department being opened, collected by fillGroupChildDeptData before a
     * main-thread task copies them into mGroupDepartmentEntities.
     */
    final List<DepartmentEntity> groupDepartmentEntities = new ArrayList<DepartmentEntity>();
    /**
     * Group rows shown by the tree adapter; index 0 may be the staff row (view type 0, or 2 in a
     * leaf department), which is replaced whenever a new staff row is added.
     */
    final List<DepartmentEntity> mGroupDepartmentEntities = new ArrayList<DepartmentEntity>();
    /**
     * Child rows parallel to mGroupDepartmentEntities, so list i holds the children of group i;
     * both lists are removed from and inserted at index 0 together.
     */
    final List<List<SelectableFriend>> mChildDepartmentEntities = new ArrayList<List<SelectableFriend>>();
    /**
     * Imids of the person entries now in the header, kept by onChildAdded and onChildRemoved and
     * handed to the tree adapter as its selected ids.
     */
    private final List<Long> mAllFriendSelectList = new ArrayList<Long>();
    /**
     * Breadcrumb department ids from the root down to the current department, kept parallel to the
     * names in userChannelList.
     */
    final List<Long> mDeptIdNameList = new ArrayList<Long>();
    /**
     * Breadcrumb names, one per tab; an entry is null when an id in the path is missing from
     * mAllDeptIdNameMap.
     */
    final ArrayList<String> userChannelList = new ArrayList<String>();
    /**
     * True when the tree was opened at the user's own department; any move inside the tree clears
     * it, which changes what showBackBtnStatus shows.
     */
    boolean isFromDeptFlag = false;
    /**
     * When true, tapping an employee in the tree toggles selection; when false it opens a chat.
     * Both tree entry listeners set it true.
     */
    boolean isEmployeeChoose = false;
    /**
     * Whether the department last opened has no sub-departments; a leaf's staff row gets view type
     * 2 and is expanded automatically.
     */
    boolean isLeafNode = false;
    /**
     * Department the tree currently shows; employee events for any other department id are
     * ignored.
     */
    DepartmentEntity mDepartmentEntity;
    PinnedExpandableListView mContactListView;
    ContactTreeAdapter mContactTreeAdapter;
    EmptyView mNoDataView;
    /**
     * Employees per department id, counting all sub-departments, passed to the tree adapter
     * through setOnlineCounts.
     */
    final LongSparseArray<Integer> mDeptEmployeeNumberMap = new LongSparseArray<Integer>();
    ProgressBar loadingView;
    private Dialog loadingDialog;

    private ImageButton contactTreeBackBtn;
    private TextView contactTreeLastStage;
    TextView contactTreeTitle;
    private TextView contactTreeClose;

    String mCorpName;
    String mDeptName;
    /**
     * Handler given to the base class by initHandler; it holds the activity only weakly.
     */
    final Handler contactsSelectHandler = new WeakHandler(this);

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    /**
     * Top of the page container when search opens, passed to the search panel on creation.
     */
    float offset;
    private HorizontalSmoothScrollView contactsSelectScroll;

    // Opens the company tree from its root
    private final View.OnClickListener contactTreeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Employee picking is on and the tree starts at the root department rather than at the
            // user's own one.
            isEmployeeChoose = true;
            isFromDeptFlag = false;
            // The adapter is created once, given the pick mode and id sets, then attached; later
            // openings reuse it.
            if (mContactTreeAdapter == null) {
                mContactTreeAdapter = new ContactTreeAdapter(ContactsSelect.this, mContactListView);
                setContractTreeAdapterData();
                mContactListView.setAdapter(mContactTreeAdapter);
            }
            // Loads departments on a worker thread; the new rows arrive later, so the collapse
            // below works on the groups already shown.
            getDepartmentsInfo();
            collapseAllGroups();
            // Switches to the tree page and hides the navigation bar, which the tree's back and
            // close buttons restore.
            showContactTeeView();
        }
    };

    // Opens the company tree at the user's own department
    private final View.OnClickListener currentDeptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as the root listener but flags the user's own department as the starting point.
            isEmployeeChoose = true;
            isFromDeptFlag = true;
            if (mContactTreeAdapter == null) {
                mContactTreeAdapter = new ContactTreeAdapter(ContactsSelect.this, mContactListView);
                setContractTreeAdapterData();
                mContactListView.setAdapter(mContactTreeAdapter);
            }
            // Unlike the root listener, groups are not collapsed before the reload.
            getDepartmentsInfo();
            showContactTeeView();
        }
    };

    /**
     * Inflates the three page layouts without a parent and adds them to scrollViews at indices 0
     * to 2, then the department tree at CONTACT_TREE; views of the tree layout are looked up
     * inside it, the others in the activity layout.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView(Context context) {
        navibarLayout = (NaviBar) findViewById(R.id.navibar_layout);
        scrollViews = (PageContainer) findViewById(R.id.scrollviews);
        contactsGroupContainer = getLayoutInflater().inflate(R.layout.contacts_group_container, null);
        scrollViews.addView(contactsGroupContainer, 0);
        subContactsGroupContainer = getLayoutInflater().inflate(R.layout.contacts_group_container, null);
        scrollViews.addView(subContactsGroupContainer, 1);
        contactsContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.contacts_container, null);
        scrollViews.addView(contactsContainer, 2);
        letterSearchBar = (LetterSearchBar) findViewById(R.id.letter_search_bar);
        letterSearchDialog = (TextView) findViewById(R.id.letter_search_dialog);
        contactsSelectScroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        btnContactsSelect = (Button) findViewById(R.id.btn_contacts_select);
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
            btnContactsSelect.setText(R.string.capture_call);
        }
        View contactTree = getLayoutInflater().inflate(R.layout.contact_tree, null);
        scrollViews.addView(contactTree, CONTACT_TREE);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) contactTree.findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) contactTree.findViewById(R.id.mRadioGroup_content);
        rlColumn = (RelativeLayout) contactTree.findViewById(R.id.rl_column);
        shadeLeft = (ImageView) contactTree.findViewById(R.id.shade_left);
        shadeRight = (ImageView) contactTree.findViewById(R.id.shade_right);

        mContactListView = (PinnedExpandableListView) contactTree.findViewById(R.id.contact_tree_listview);
        // The staff item layout is inflated against the list without attaching it and serves as
        // the pinned header.
        mContactListView.setPinnerHeaderView(getLayoutInflater().inflate(R.layout.direct_staff_item, mContactListView, false));
        mNoDataView = (EmptyView) findViewById(R.id.no_contact_tree_data);
        contactTreeBackBtn = (ImageButton) contactTree.findViewById(R.id.chat_title_back);
        contactTreeLastStage = (TextView) contactTree.findViewById(R.id.back_to_last_stage);
        contactTreeTitle = (TextView) contactTree.findViewById(R.id.contact_tree_title);
        contactTreeClose = (TextView) contactTree.findViewById(R.id.contact_tree_close);
        loadingView = (ProgressBar) findViewById(R.id.loading);
    }

    /**
     * Reads the launch extras into the limits and id arrays, then wires the letter bar and a
     * right-swipe back gesture; without extras only the field defaults remain.
     */
    @Override
    protected void initParam(Context context) {
        state = STATE_ENTRANCE_MAIN;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // When the intent has no extras at all, startFrom stays empty, the limits keep their
        // defaults and notSelectableFriendsId stays null.
        if (extras != null) {
            memberNum = extras.getInt(KEY_SELECT_MEMBER_NUM, 0);
            memberMaxNum = extras.getInt(KEY_SELECT_MEMBER_MAX_NUM, Integer.MAX_VALUE);
            startFrom = extras.getString(START_FROM_KEY);
            if (startFrom == null) {
                startFrom = "";
            }

            friendsId = extras.getLongArray(KEY_DEFAULT_SELECT_FRIENDS);

            long[] notSelectableFriendsId = extras
                    .getLongArray(KEY_CANNOT_SELECT_FRIENDS);
            // Example: excluded ids {7, 9} give {7, 9, self}; no ids give {self}. The extra last
            // slot is filled below.
            if (notSelectableFriendsId == null || notSelectableFriendsId.length == 0) {
                this.notSelectableFriendsId = new long[1];
            } else {
                this.notSelectableFriendsId = new long[notSelectableFriendsId.length + 1];
                System.arraycopy(notSelectableFriendsId, 0, this.notSelectableFriendsId, 0,
                        notSelectableFriendsId.length);
            }
            // The current user can never be selected
            this.notSelectableFriendsId[this.notSelectableFriendsId.length - 1] = AccountUtil.getInstance().getCurrentUserId();

            // Defaults to 0 when the caller names no target.
            imid = extras.getLong(KEY_IMID, 0);
        }
        navibarLayout.setBackVisibility(View.GONE);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        letterSearchBar.setTextView(letterSearchDialog);

        // Voice-menu starts get the call title, all others the selection title.
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
            navibarLayout.setTitle(getResources().getString(R.string.contact_select_voip_title));
        } else {
            navibarLayout.setTitle(getResources().getString(R.string.contacts_select_title));
        }

        letterSearchBar
                .setOnTouchingLetterChangedListener(new LetterSearchBar.LetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s, int m) {
                        // m is 0 for the first bar entry, which jumps to the top; any other letter
                        // asks the adapter for its section start, and -1 means no entry under that
                        // letter, so the list stays where it is.
                        if (m == 0) {
                            listContacts.setSelection(0);
                        } else {
                            int position = mContactsSelectAdapter
                                    .getPositionForSection(s.charAt(0));

                            if (position != -1) {
                                listContacts.setSelection(position);
                            }
                        }
                    }
                });

        GestureDetector hiddenJuston = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float x, float y) {
                        // x and y are fling velocities, so the fling must be mostly horizontal and
                        // rightward; then the finger must travel over 80 pixels right while
                        // drifting under 80 vertically, e.g. 150 right and 30 down steps back a
                        // page.
                        if (Math.abs(x) > Math.abs(y) && x > 0) {
                            // A right swipe that stays mostly horizontal goes one page back
                            float offsetX = e2.getX() - e1.getX();
                            float offsetY = Math.abs(e2.getY() - e1.getY());
                            if (offsetX > 80 && offsetY < 80) {
                                // Same page mapping as the back button; the tree page is not
                                // handled by the gesture.
                                switch (scrollViews.getCurrentScreen()) {
                                    case PAGE_MAIN_ENTRANCE:
                                        state = STATE_ENTRANCE_MAIN;
                                        finish();
                                        break;
                                    case PAGE_SUB_ENTRANCE:
                                        state = STATE_ENTRANCE_MAIN;
                                        resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                                        scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                                        break;
                                    case PAGE_LIST:
                                        if (state == STATE_LIST_FROM_SUB) {
                                            state = STATE_ENTRANCE_SUB;
                                            resetNaviBar(PAGE_SUB_ENTRANCE, state,
                                                    HiApplication.context.getString(R.string.contacts_select_title));
                                            scrollViews.snapToScreen(PAGE_SUB_ENTRANCE);
                                        } else {
                                            state = STATE_ENTRANCE_MAIN;
                                            resetNaviBar(PAGE_MAIN_ENTRANCE, state,
                                                    HiApplication.context.getString(R.string.contacts_select_title));
                                            scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        return super.onFling(e1, e2, x, y);
                    }
                });

        scrollViews.setGestureDetector(hiddenJuston);


        // Non-Chinese button texts are longer
        if (!PreferenceUtil.getLanguageTag().equals("zh")) {
            ViewGroup.LayoutParams layoutParams = btnContactsSelect.getLayoutParams();
            layoutParams.width = MiscUtils.dip2px(this, 105);
            btnContactsSelect.setLayoutParams(layoutParams);
        }

        // Needs the tree views found in initView.
        initContactTreeListener();
    }

    /**
     * Wires the navigation bar, the page and header listeners, the confirm button and the center
     * toggle.
     */
    @Override
    protected void initListener(Context context) {
        // Back steps one page: the main entrance finishes, the sub entrance returns to main, and
        // the list returns to whichever entrance opened it according to state.
        navibarLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (scrollViews.getCurrentScreen()) {
                    case PAGE_MAIN_ENTRANCE:
                        state = STATE_ENTRANCE_MAIN;
                        finish();
                        break;
                    case PAGE_SUB_ENTRANCE:
                        state = STATE_ENTRANCE_MAIN;
                        resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                        scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                        break;
                    case PAGE_LIST:
                        if (state == STATE_LIST_FROM_SUB) {
                            state = STATE_ENTRANCE_SUB;
                            resetNaviBar(PAGE_SUB_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                            scrollViews.snapToScreen(PAGE_SUB_ENTRANCE);
                        } else {
                            state = STATE_ENTRANCE_MAIN;
                            resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                            scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The forward button always finishes, whatever page is shown.
        navibarLayout.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollViews.setPageListener(this);

        contactsSelectHeaderContainer.setOnChildChangedNotify(this);

        // Collects the header in display order: person wrappers into selectedList, phone-style
        // wrappers (phone numbers and group-like entries) into selectedPhoneNumList, then
        // dispatches on startFrom.
        btnContactsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactsSelectSort> selectedList = new ArrayList<ContactsSelectSort>();
                ArrayList<ContactsSelectSort> selectedPhoneNumList = new ArrayList<ContactsSelectSort>();
                int childCount = contactsSelectHeaderContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View headerView = contactsSelectHeaderContainer.getChildAt(i);
                    if (headerView instanceof ContactsSelectHeaderWapper) {
                        selectedList.add(((ContactsSelectHeaderWapper) headerView)
                                .getContactsSelectSort());
                    } else if (headerView instanceof ContactsSelectPhoneNumHeaderWrapper) {
                        selectedPhoneNumList.add(((ContactsSelectPhoneNumHeaderWrapper) headerView).getContactsSelectSort());
                    }
                }

                // Strip the search highlight markup
                for (ContactsSelectSort contactsSelectSort : selectedList) {
                    // The entries are edited in place, so the header wrappers' own objects lose
                    // the markup too; phone-style entries are not touched.
                    if (!TextUtils.isEmpty(contactsSelectSort.getDisplayName())) {
                        contactsSelectSort.setDisplayName(contactsSelectSort.getDisplayName().replace("<em>", "").replace("</em>", ""));
                    }
                    if (!TextUtils.isEmpty(contactsSelectSort.getBaiduId())) {
                        contactsSelectSort.setBaiduId(contactsSelectSort.getBaiduId().replace("<em>", "").replace("</em>", ""));
                    }
                }

                // Disabled before dispatch; paths that keep the screen open re-enable it later
                // through onChildNumChanged, updateCommandTimer, a failure message, or directly as
                // in the call branches.
                btnContactsSelect.setEnabled(false);
                // Returns the person list to the caller on the launching intent; phone-style
                // entries are not included.
                if (startFrom.equalsIgnoreCase(START_FROM_CREATE_TODO)) {
                    Intent it = getIntent();
                    it.putParcelableArrayListExtra("contacts", selectedList);
                    setResult(RESULT_OK, it);
                    finish();
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)) {
                    // imid names the topic to extend.
                    processTopicAddMember(imid, selectedList);
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_CREATE_GROUP)) {
                    // Without network nothing is sent, and onChildNumChanged re-enables the button
                    // by the usual count rule.
                    if (!NetworkUtil.checkNetwork()) {
                        onChildNumChanged();
                        return;
                    }
                    processCreateGroup(selectedList);
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_GROUP_ADD_MEMBER)) {
                    if (!NetworkUtil.checkNetwork()) {
                        onChildNumChanged();
                        return;
                    }
                    // The group is looked up by imid; no request is made when it is unknown
                    // locally.
                    Group group = GroupManager.getInstance().getGroup(imid);
                    if (group != null) {
                        processGroupAddMember(selectedList, group);
                    }
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU)
                        || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT)) {
                    // Before creating from a chat, this activity is taken off the bridge stack and
                    // the activity now on top is finished if it is a FriendDataNotStranger or
                    // TopicData screen.
                    if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT)) {
                        BaseBridgeActivity.removeActivity(ContactsSelect.this);
                        Activity activity = BaseBridgeActivity.getTopActivity();
                        if (activity instanceof FriendDataNotStranger
                                || activity instanceof TopicData) {
                            activity.finish();
                        }
                    }
                    processCreateTopic(selectedList);
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE)) {
                    // Imids and phone numbers go to the call interactor as separate lists; numbers
                    // come only from the phone-style wrappers.
                    ArrayList<Long> names = new ArrayList<>();
                    ArrayList<String> phoneNums = new ArrayList<>();
                    for (ContactsSelectSort sort : selectedList) {
                        names.add(sort.getImid());
                    }
                    for (ContactsSelectSort sort : selectedPhoneNumList) {
                        phoneNums.add(sort.getPhoneNum());
                    }
                    CallInteractor2.getInstance().inviteSelectedContacts(names, phoneNums, false);
                    finish();
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)) {
                    ArrayList<Long> names = new ArrayList<>();
                    ArrayList<String> phoneNums = new ArrayList<>();
                    for (ContactsSelectSort sort : selectedList) {
                        names.add(sort.getImid());
                    }
                    for (ContactsSelectSort sort : selectedPhoneNumList) {
                        phoneNums.add(sort.getPhoneNum());
                    }
                    CallInteractor2.getInstance().inviteMembers(names, phoneNums, false);
                    finish();
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
                    // The call branch decides itself whether the screen finishes.
                    processCall(selectedList, selectedPhoneNumList);
                    return;
                } else if (startFrom.equalsIgnoreCase(START_FROM_NFC_HIBOX_CALL)) {
                    // Sets transferState to 5 and stores the pending imids; the screen stays open
                    // with the button re-enabled.
                    DeviceLinkageLogic.transferState = 5;
                    btnContactsSelect.setEnabled(true);
                    List<Long> imids = DeviceLinkageLogic.getInstance().toUserIds(selectedList);
                    DeviceLinkageLogic.getInstance().setPendingImids(imids);

                    return;
                }
                // Reached only when startFrom matches no branch, such as the empty string; it just
                // arms the delayed progress message.
                contactsSelectHandler.sendEmptyMessageDelayed(COMMAND_TIMER_PROGRESS_MSG, 1000);
            }
        });
        // Center toggle: the left button shows the sub entrance, the right one builds a fresh
        // adapter with id 98 and mode 2 and shows it on the list page in STATE_LIST_SUB.
        navibarLayout.setCenterBtnsCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.title_radio_left_btn_id) {
                    state = STATE_ENTRANCE_SUB;
                    resetNaviBar(PAGE_SUB_ENTRANCE, state);
                    if (subContactsGroupContainer != null) {
                        // The container is removed and added again at the same index before the
                        // page snaps to it.
                        scrollViews.removeViewAt(PAGE_SUB_ENTRANCE);
                        scrollViews.addView(subContactsGroupContainer, PAGE_SUB_ENTRANCE);
                    }
                    scrollViews.snapToScreen(PAGE_SUB_ENTRANCE);
                    navibarLayout.setCenterMenuChecked(true);
                } else {
                    // A new adapter replaces the previous one each time the right button is
                    // chosen, and it starts loading at once.
                    mContactsSelectAdapter = new ContactsSelectAdapter(
                            ContactsSelect.this, listContacts, true, 98L, 2);
                    mContactsSelectAdapter.startLoad();
                    listContacts.setAdapter(mContactsSelectAdapter);
                    state = STATE_LIST_SUB;
                    resetNaviBar(PAGE_LIST, state);
                    if (contactsContainer != null) {
                        scrollViews.removeViewAt(PAGE_LIST);
                        scrollViews.addView(contactsContainer, PAGE_LIST);
                    }
                    scrollViews.snapToScreen(PAGE_LIST);
                }

            }

        });
    }

    /**
     * Wires the three tree title buttons, then the tree's group and child click handlers.
     */
    private void initContactTreeListener() {
        contactTreeBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the tree for the main entrance through setToScreen and shows the
                // navigation bar that showContactTeeView hid.
                state = STATE_ENTRANCE_MAIN;
                resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                scrollViews.setToScreen(PAGE_MAIN_ENTRANCE);
                navibarLayout.setVisibility(View.VISIBLE);
            }
        });
        contactTreeLastStage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves one level up: the current department at breadcrumb index i gives i - 1.
                // Example: breadcrumb 1, 12, 35 while showing 35 goes to index 1, department 12.
                // If the current department is not found past index 0, position stays 0, the root.
                isFromDeptFlag = false;
                int position = 0;
                // Step up to the parent department in the breadcrumb
                for (int i = 0; i < mDeptIdNameList.size(); i++) {
                    if (mDepartmentEntity != null && mDeptIdNameList.get(i) == mDepartmentEntity.getDepartmentId() && i > 0) {
                        position = i - 1;
                        selectTab(position);
                        break;
                    }
                }

                // Guards the title against a name list shorter than the id list.
                if (position >= 0 && position < userChannelList.size()) {
                    contactTreeTitle.setText(userChannelList.get(position));
                }
                collapseAllGroups();
                // Finds the entity for the chosen id; if none matches, mDepartmentEntity keeps its
                // old value and that department is refilled.
                for (int i = 0; i < mAllDepartmentEntities.size(); i++) {
                    if (mAllDepartmentEntities.get(i) != null && mAllDepartmentEntities.get(i).getDepartmentId() == mDeptIdNameList.get(position)) {
                        mDepartmentEntity = mAllDepartmentEntities.get(i);
                        break;
                    }
                }
                if (mDepartmentEntity != null) {
                    // true keeps the breadcrumb tabs as they are; only the selected tab moves.
                    fillGroupChildDeptData(mDepartmentEntity, true);
                }
                showBackBtnStatus();
            }
        });
        // Close does the same as the tree's back button.
        contactTreeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = STATE_ENTRANCE_MAIN;
                resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                scrollViews.setToScreen(PAGE_MAIN_ENTRANCE);
                navibarLayout.setVisibility(View.VISIBLE);
            }
        });

        initClickListeners();
    }

    /**
     * Adapters report their group size with a view type: 3 is the list page, 4 the sub entrance
     * list, 5 the main entrance list. A size of 0 or less shows that page's empty view and
     * registers it with the list; otherwise the empty view is hidden.
     */
    @Override
    public void notifyAdapterDataSetChanged(int viewType, int groupSize) {
        if (viewType == 3) {
            if (groupSize <= 0) {
                noContacts.setVisibility(View.VISIBLE);
                listContacts.setEmptyView(noContacts);
            } else {
                noContacts.setVisibility(View.GONE);
            }
        }
        if (viewType == 4) {
            if (groupSize <= 0) {
                subNoContactsGroup.setVisibility(View.VISIBLE);
                subListContactsGroup.setEmptyView(subNoContactsGroup);
            } else {
                subNoContactsGroup.setVisibility(View.GONE);
            }
        }

        if (viewType == 5) {
            if (groupSize <= 0) {
                noContactsGroup.setVisibility(View.VISIBLE);
                listContactsGroup.setEmptyView(noContactsGroup);
            } else {
                noContactsGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the list page views once, then builds a new adapter with id 98 and mode 2 on every
     * call and attaches the list page's click handler.
     */
    private void initContactsView() {
        if (listContacts == null) {
            listContacts = (ListView) contactsContainer
                    .findViewById(R.id.list_contacts);
        }

        if (noContacts == null) {
            noContacts = contactsContainer.findViewById(R.id.no_contacts);
        }

        mContactsSelectAdapter = new ContactsSelectAdapter(this, listContacts, true, 98L, 2);

        mContactsSelectAdapter.startLoad();
        mContactsSelectAdapter.setDataChangeListener(this);
        listContacts.setAdapter(mContactsSelectAdapter);
        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Row 0 is the search entry in every list that starts with the placeholder.
                if (position == 0) {
                    startSearch();
                } else {
                    ContactsSelectSort contactsSelectSort = (ContactsSelectSort) mContactsSelectAdapter
                            .getItem(position);
                    // Rows whose display name StringUtil2 treats as null do nothing.
                    if (!StringUtil2.isNull(contactsSelectSort.getDisplayName())) {
                        // The limit blocks only new picks; a selected row can always be cleared.
                        // Example: memberNum 3, max 5 and 2 in the header give 5 >= 5, so
                        // unselected rows show the limit toast.
                        if (memberNum + contactsSelectHeaderContainer.getChildCount() >= memberMaxNum
                                && !contactsSelectSort.isSelected()) {
                            showToastDependentOnStartFrom();
                        } else {
                            // Unselectable rows and fixed preselected rows cannot be toggled
                            // either way.
                            if (!contactsSelectSort.isSelectable() || contactsSelectSort.isFixed()) {
                                return;
                            }

                            // Clearing works through the header wrapper with this imid; if none is
                            // found, the row stays selected.
                            if (contactsSelectSort.isSelected()) {
                                View contactsSelectWapper = getHeaderWapperByFriendId(contactsSelectSort.getImid());
                                if (contactsSelectWapper != null) {
                                    LogUtil.d("mContactsSelectSort", "contact is selected->" + contactsSelectSort.isSelected());
                                    contactsSelectHeaderContainer.removeView(contactsSelectWapper);
                                    contactsSelectSort.setSelected(false);
                                }
                            } else {
                                // The row position is stored in the wrapper so later syncs can
                                // find this row.
                                addSelectedFriend(contactsSelectSort, position);
                            }

                            // Keep the same contact on the main entrance page in sync
                            for (int i = 0; i < mContactsGroupAdapter.getCount(); i++) {
                                ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter.getItem(i);
                                if (item.getImid() != null
                                        && item.getImid()
                                        .equals(contactsSelectSort.getImid()
                                        )) {
                                    ((ContactsSelectAll) mContactsGroupAdapter.getItem(i))
                                            .setSelected(contactsSelectSort.isSelected());
                                    mContactsGroupAdapter.refreshItemSelection(i);
                                    break;
                                }
                            }
                            // The tapped row's checkbox is set directly instead of waiting for a
                            // redraw.
                            view.findViewById(R.id.chk_is_select).setSelected(contactsSelectSort.isSelected());
                        }
                    }
                }
            }
        });
    }

    /**
     * For the main entrance: group 99 never shows letters; otherwise the adapter's current count
     * must exceed 15, so a list still loading can leave the bar hidden.
     */
    private void initLetterSearchBar(ContactsSelectAllAdapter adapter) {
        if (currentGroupId == 99L) {
            letterSearchBar.setVisibility(View.GONE);
            adapter.setShowSectionLetter(false);
            return;
        }
        if (adapter.getCount() > NEED_SHOW_LETTERBAR_NUM) {
            letterSearchBar.setVisibility(View.VISIBLE);
            adapter.setShowSectionLetter(true);
            return;
        }
        letterSearchBar.setVisibility(View.GONE);
        adapter.setShowSectionLetter(false);
    }

    /**
     * Same rule using the list size, which includes the search placeholder: 15 contacts plus the
     * placeholder make 16 and show the bar.
     */
    public void initLetterSearchBar(ContactsSelectAdapter adapter, ArrayList<ContactsSelectSort> list) {
        if (currentGroupId == 99L) {
            letterSearchBar.setVisibility(View.GONE);
            adapter.setShowSectionLetter(false);
            return;
        }
        if (list.size() > NEED_SHOW_LETTERBAR_NUM) {
            letterSearchBar.setVisibility(View.VISIBLE);
            adapter.setShowSectionLetter(true);
            return;
        }
        letterSearchBar.setVisibility(View.GONE);
        adapter.setShowSectionLetter(false);
    }

    /**
     * Adds a header avatar for an employee picked in the tree; nothing happens when the entry has
     * no Friend. The wrapper gets group id 3, or -1 when position is -1, and position is the child
     * index within its tree group.
     */
    void addContactTreeSelectFriend(SelectableFriend contactItem, int position) {
        Friend chilFriends = contactItem.getFriends();
        if (chilFriends != null) {
            ContactsSelectHeaderWapper contactsSelectHeaderWapper = new ContactsSelectHeaderWapper(
                    this, contactsSelectHeaderContainer);
            int headSize = getResources().getDimensionPixelSize(
                    R.dimen.chat_head);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    headSize, headSize);
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
            contactsSelectHeaderWapper.setLayoutParams(lp);
            if (position == -1) {
                contactsSelectHeaderWapper.setGroupId(-1L);
            } else {
                contactsSelectHeaderWapper.setGroupId(3L);
            }
            contactsSelectHeaderWapper.setPosition(position);
            contactsSelectHeaderWapper
                    .setContainer(contactsSelectHeaderContainer);
            contactsSelectHeaderWapper.setFriends(chilFriends);

            // Contact type 4 avatars go through the staff loader; others use the generic head
            // loader with a default icon.
            if (contactsSelectHeaderWapper.getContactsSelectSort().getContactType() == 4) {
                ImageLoader.getInstance().loadStaffHead(chilFriends.getHeadUrl(), contactsSelectHeaderWapper);
            } else {
                ImageLoader2.getInstance().loadHead(chilFriends.getHeadUrl(),
                        R.drawable.default_headicon_online, contactsSelectHeaderWapper,
                        chilFriends.getImid(), false, TAG);
            }
            contactsSelectHeaderContainer.addView(contactsSelectHeaderWapper);
            // The tree entry is flagged after its header view is added, then its checkbox redrawn.
            contactItem.setSelected(true);
            if (mContactTreeAdapter != null) {
                mContactTreeAdapter.refreshCheckBox(position);
            }
        }
    }

    /**
     * Adds a header avatar for a main-entrance row, sized like the other add methods: a square of
     * chat_head with a px_15 left gap.
     */
    void addSelectedFriend(ContactsSelectAll contactsSelectAll, int position) {
        ContactsSelectHeaderWapper contactsSelectHeaderWapper = new ContactsSelectHeaderWapper(
                this, contactsSelectHeaderContainer);
        int headSize = getResources().getDimensionPixelSize(
                R.dimen.chat_head);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                headSize, headSize);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        contactsSelectHeaderWapper.setLayoutParams(lp);

        if (contactsSelectAll.getContactType() == 4) {
            ImageLoader.getInstance().loadStaffHead(contactsSelectAll.getHeadImageUrl(), contactsSelectHeaderWapper);
        } else {
            ImageLoader2.getInstance().loadHead(contactsSelectAll.getHeadImageUrl(),
                    R.drawable.default_headicon_online, contactsSelectHeaderWapper,
                    contactsSelectAll.getImid(), false, TAG);
        }

        // -1 marks a preselected entry with no group; otherwise the wrapper records currentGroupId
        // so removal on the list page matches only the list it came from.
        if (position == -1) {
            contactsSelectHeaderWapper.setGroupId(-1L);
        } else {
            contactsSelectHeaderWapper.setGroupId(currentGroupId);
        }
        contactsSelectHeaderWapper.setPosition(position);
        contactsSelectHeaderWapper
                .setContainer(contactsSelectHeaderContainer);
        contactsSelectHeaderWapper.setContactsSelectAll(contactsSelectAll);

        contactsSelectHeaderContainer.addView(contactsSelectHeaderWapper);
        contactsSelectAll.setSelected(true);

        if (mContactsGroupAdapter != null) {
            mContactsGroupAdapter.refreshItemSelection(position);
        }

    }

    /**
     * Adds a selected contact to the header bar.
     *
     * @param contactsSelectSort the contact
     * @param position           its list position, or -1 for a preselected contact
     */
    @SuppressLint("InflateParams")
    void addSelectedFriend(ContactsSelectSort contactsSelectSort, int position) {
        // Builds one of three header kinds: contact type 5 shows a phone number, group-like
        // entries a colored circle with an abbreviated name, and anything else an avatar wrapper;
        // only the last also syncs the list adapters.
        ContactsSelectHeaderWapper contactsSelectHeaderWapper = new ContactsSelectHeaderWapper(
                this, contactsSelectHeaderContainer);
        int headSize = getResources().getDimensionPixelSize(
                R.dimen.chat_head);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                headSize, headSize);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);

        if (contactsSelectSort.getContactType() == 5) {
            ContactsSelectPhoneNumHeaderWrapper contactsSelectPhoneNumHeaderWrapper =
                    (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(this).inflate(R.layout.contacts_phone_num_head, null);
            contactsSelectPhoneNumHeaderWrapper.setContainer(contactsSelectHeaderContainer);
            TextView textView = (TextView) contactsSelectPhoneNumHeaderWrapper.findViewById(R.id.contact_header_phone_num);
            String phoneNum = contactsSelectSort.getPhoneNum();
            // Show only the last four digits
            if (phoneNum == null || phoneNum.length() < 4) {
                textView.setText(phoneNum);
            } else {
                // Example: 0123456789 shows as 6789; numbers under four characters, or null, are
                // shown whole.
                textView.setText(phoneNum.substring(phoneNum.length() - 4, phoneNum.length()));
            }
            contactsSelectPhoneNumHeaderWrapper.setLayoutParams(lp);
            contactsSelectPhoneNumHeaderWrapper.setContactsSelectSort(contactsSelectSort);
            contactsSelectSort.setSelected(true);
            contactsSelectHeaderContainer.addView(contactsSelectPhoneNumHeaderWrapper);
        } else if (contactsSelectSort.isGroupLike()) {
            ContactsSelectPhoneNumHeaderWrapper contactsSelectPhoneNumHeaderWrapper =
                    (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(this).inflate(R.layout.contacts_phone_num_head, null);
            contactsSelectPhoneNumHeaderWrapper.setContainer(contactsSelectHeaderContainer);
            CircleImageView circleImageView = (CircleImageView) contactsSelectPhoneNumHeaderWrapper.findViewById(R.id.contact_header_phone_contact_icon);
            TextView textView = (TextView) contactsSelectPhoneNumHeaderWrapper.findViewById(R.id.contact_header_phone_num);
            // Type 6 and the other group-like entries get different circle colors.
            if (contactsSelectSort.getContactType() == 6) {
                circleImageView.setImageResource(R.color.record_call_2);
            } else {
                circleImageView.setImageResource(R.color.record_call_9);
            }
            String name;
            // Falls back to the phone number when there is no display name.
            if (StringUtil2.isNotNull(contactsSelectSort.getDisplayName())) {
                name = contactsSelectSort.getDisplayName();
            } else {
                name = contactsSelectSort.getPhoneNum();
            }
            textView.setText(NameAbbreviator.abbreviateName(name));
            contactsSelectPhoneNumHeaderWrapper.setLayoutParams(lp);
            contactsSelectPhoneNumHeaderWrapper.setContactsSelectSort(contactsSelectSort);
            contactsSelectSort.setSelected(true);
            contactsSelectHeaderContainer.addView(contactsSelectPhoneNumHeaderWrapper);
        } else {
            contactsSelectHeaderWapper.setLayoutParams(lp);

            if (contactsSelectSort.getContactType() == 4) {
                ImageLoader.getInstance()
                        .loadStaffHead(contactsSelectSort.getHeadImageUrl(), contactsSelectHeaderWapper);
            } else {
                ImageLoader2.getInstance().loadHead(contactsSelectSort.getHeadImageUrl(),
                        R.drawable.default_headicon_online, contactsSelectHeaderWapper,
                        contactsSelectSort.getImid(), false, TAG);
            }

            // -1 marks a preselected entry; others record the list they came from.
            if (position == -1) {
                contactsSelectHeaderWapper.setGroupId(-1L);
            } else {
                contactsSelectHeaderWapper.setGroupId(currentGroupId);
            }
            contactsSelectHeaderWapper.setPosition(position);
            contactsSelectHeaderWapper
                    .setContainer(contactsSelectHeaderContainer);
            contactsSelectHeaderWapper.setContactsSelectSort(contactsSelectSort);

            contactsSelectHeaderContainer.addView(contactsSelectHeaderWapper);
            contactsSelectSort.setSelected(true);

            // mContactsSelectAdapter is set in initContactsView during onCreate;
            // refreshItemSelection receives -1 for preselected entries.
            if (mContactsSelectAdapter != null) {
                mContactsSelectAdapter.refreshItemSelection(position);
                // On the list page the main entrance row with the same imid is also flagged. On
                // other pages the wrapper is also rebound to that main row's group id and index,
                // so a later removal finds it there.
                if (scrollViews.getCurrentScreen() == PAGE_LIST) {
                    for (int z = 0; z < mContactsGroupAdapter.getCount(); z++) {
                        ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter.getItem(z);
                        if (item.getImid() != null
                                && item.getImid()
                                .equals(contactsSelectSort.getImid()
                                )) {
                            ((ContactsSelectAll) mContactsGroupAdapter.getItem(z))
                                    .setSelected(true);
                            mContactsGroupAdapter.refreshItemSelection(z);
                            break;
                        }
                    }
                } else {
                    for (int z = 0; z < mContactsGroupAdapter.getCount(); z++) {
                        ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter.getItem(z);
                        if (item.getImid() != null
                                && item.getImid()
                                .equals(contactsSelectSort.getImid()
                                )) {
                            ((ContactsSelectAll) mContactsGroupAdapter.getItem(z))
                                    .setSelected(true);
                            mContactsGroupAdapter.refreshItemSelection(z);
                            contactsSelectHeaderWapper.setGroupId(item.getGroupId());
                            contactsSelectHeaderWapper.setPosition(z);
                            break;
                        }
                    }
                }

            }
        }
    }


    /**
     * Sets up the sub entrance: a GroupListAdapter listing groups, reused across calls, whose rows
     * open that group's members on the list page.
     */
    private void initSubContactsGroupView() {
        if (subListContactsGroup == null) {
            subListContactsGroup = (ListView) subContactsGroupContainer
                    .findViewById(R.id.list_contacts_group);
        }
        if (subNoContactsGroup == null) {
            subNoContactsGroup = subContactsGroupContainer
                    .findViewById(R.id.no_contacts_group);
        }

        if (mSubContactsGroupAdapter == null) {
            mSubContactsGroupAdapter = new GroupListAdapter(this);
        }

        mSubContactsGroupAdapter.startLoading();
        mSubContactsGroupAdapter.setAdapterListener(this);
        subListContactsGroup.setAdapter(mSubContactsGroupAdapter);
        subListContactsGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (position == 0) {
                    startSearch();
                } else {
                    ContactsSelectGroup contactGroup = (ContactsSelectGroup) mSubContactsGroupAdapter
                            .getItem(position);
                    // Groups with no members hide the letter bar.
                    if (contactGroup.getTotalCount() < 1) {
                        letterSearchBar.setVisibility(View.GONE);
                    } else {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }
                    navibarLayout.setTitle(contactGroup.getTeamName());
                    // The list adapter is built from the group object and loads on its own;
                    // STATE_LIST_FROM_SUB makes back return to the sub entrance.
                    currentGroupId = contactGroup.getGroupId();
                    mContactsSelectAdapter = new ContactsSelectAdapter(ContactsSelect.this,
                            listContacts, true, contactGroup);
                    mContactsSelectAdapter.startLoad();
                    listContacts.setAdapter(mContactsSelectAdapter);
                    state = STATE_LIST_FROM_SUB;
                    resetNaviBar(PAGE_LIST, state);
                    scrollViews.snapToScreen(PAGE_LIST);
                }
            }
        });
    }

    /**
     * Builds the main entrance adapter once, reloads it on each call, hands it the tree listeners
     * and company names, and starts a background lookup of those names.
     */
    private void initContactsGroupView() {
        if (listContactsGroup == null) {
            listContactsGroup = (ListView) contactsGroupContainer
                    .findViewById(R.id.list_contacts_group);
        }
        if (noContactsGroup == null) {
            noContactsGroup = contactsGroupContainer
                    .findViewById(R.id.no_contacts_group);
        }
        if (mContactsGroupAdapter == null) {
            // Two flags passed to the adapter: menu or create-group starts, and voice-menu or
            // multi-call starts.
            boolean isFromCreateGroup = startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU)
                    || startFrom.equalsIgnoreCase(START_FROM_CREATE_GROUP);

            boolean isFromVoiceCall = startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)
                    || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI);
            mContactsGroupAdapter = new ContactsSelectAllAdapter(this, listContactsGroup, true,
                    isFromCreateGroup, isFromVoiceCall);
        }
        mContactsGroupAdapter.startLoad();
        mContactsGroupAdapter.setDataChangeListener(this);
        // The names may still be null here; getCompanyDeptInfo passes them again once loaded.
        mContactsGroupAdapter.setCompanyInfo(mCorpName, mDeptName);
        mContactsGroupAdapter.setContactTreeClickListener(contactTreeClickListener);
        mContactsGroupAdapter.setCurrentDeptClickListener(currentDeptClickListener);
        initLetterSearchBar(mContactsGroupAdapter);
        listContactsGroup.setAdapter(mContactsGroupAdapter);

        getCompanyDeptInfo();
        listContactsGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row 0 is search. Other rows act by item type: 8, 7 and 6 open phone screens once
                // canCallPhoneNum passes, 5 requests location permission, 2 toggles a contact, 0
                // goes to the sub entrance, 1 does nothing, and any other type opens its group on
                // the list page.
                if (position == 0) {
                    startSearch();
                } else {
                    ContactsSelectAll contactsSelectAll = (ContactsSelectAll) mContactsGroupAdapter.getItem(position);
                    if (contactsSelectAll.getItemType() == 8) {
                        if (canCallPhoneNum()) {
                            // Type 8 needs contacts permission first; on grant it opens the phone
                            // contact screen with contact_type 1 and request code 2, and denial
                            // does nothing.
                            PermissionHelper.PermissionRequest.with(ContactsSelect.this)
                                    .addContacts().callback(new PermissionCallback() {
                                        @Override
                                        public void onPermissionGranted(final int requestCode, final List<String> permissions, final Object[] grantResults) {
                                            Intent intent = new Intent(ContactsSelect.this, PhoneContactActivity.class);
                                            intentToActivityWithContactSelected(intent);
                                            intent.putExtra("contact_type", 1);
                                            startActivityForResult(intent, 2);
                                        }

                                        @Override
                                        public void onPermissionDenied(final int requestCode, final List<String> permissions, final Object[] grantResults, final boolean[] downgradeResults) {

                                        }
                                    }).showRationale(true).request();
                        }
                    } else if (contactsSelectAll.getItemType() == 7) {
                        if (canCallPhoneNum()) {
                            // Type 7 opens the same screen with contact_type 0 and no permission
                            // request.
                            Intent intent = new Intent(ContactsSelect.this, PhoneContactActivity.class);
                            intentToActivityWithContactSelected(intent);
                            intent.putExtra("contact_type", 0);
                            startActivityForResult(intent, 2);
                        }
                    } else if (contactsSelectAll.getItemType() == 6) {
                        if (canCallPhoneNum()) {
                            // Request code 1 returns through onActivityResult like the phone
                            // contact screen, replacing the header with the returned list.
                            Intent intent = new Intent(ContactsSelect.this, AddPhoneNumActivity.class);
                            intentToActivityWithContactSelected(intent);
                            startActivityForResult(intent, 1);
                        }
                    } else if (contactsSelectAll.getItemType() == 5) {
                        // The grant arrives in this activity's onPermissionGranted, which opens
                        // FaceToFaceCreateActivity.
                        PermissionHelper.PermissionRequest.with(ContactsSelect.this)
                                .addLocation().callback(ContactsSelect.this).showRationale(true).request();
                    } else if (contactsSelectAll.getItemType() == 2) {
                        ContactsSelectAll contactsSelectAll2 = (ContactsSelectAll) mContactsGroupAdapter
                                .getItem(position);
                        // The row's group id becomes currentGroupId, which the new header wrapper
                        // records.
                        currentGroupId = contactsSelectAll2.getGroupId();
                        if (!StringUtil2.isNull(contactsSelectAll2.getDisplayName())) {
                            // Same limit and toggle rules as the list page, but here the row is
                            // refreshed whatever the outcome.
                            if (memberNum + contactsSelectHeaderContainer.getChildCount() >= memberMaxNum
                                    && !contactsSelectAll2.isSelected()) {
                                showToastDependentOnStartFrom();
                            } else {
                                if (!contactsSelectAll2.isSelectable() || contactsSelectAll2.isFixed()) {
                                    return;
                                }

                                if (contactsSelectAll2.isSelected()) {
                                    View contactsSelectWapper = getHeaderWapperByFriendId(contactsSelectAll2.getImid());
                                    if (contactsSelectWapper != null) {
                                        contactsSelectHeaderContainer.removeView(contactsSelectWapper);
                                        contactsSelectAll2.setSelected(false);
                                    }
                                } else {
                                    addSelectedFriend(contactsSelectAll2, position);
                                }
                                mContactsGroupAdapter.refreshItemSelection(position);
                            }
                        }

                    } else if (contactsSelectAll.getItemType() == 0) {
                        state = STATE_ENTRANCE_SUB;
                        // The empty title is passed on, but resetNaviBar sets no title for the sub
                        // entrance.
                        resetNaviBar(PAGE_SUB_ENTRANCE, state, "");
                        scrollViews.snapToScreen(PAGE_SUB_ENTRANCE);
                        navibarLayout.setCenterMenuChecked(true);
                    } else if (contactsSelectAll.getItemType() != 1) {
                        if (contactsSelectAll.getTotalCount() < 1) {
                            letterSearchBar.setVisibility(View.GONE);
                        } else {
                            letterSearchBar.setVisibility(View.VISIBLE);
                        }
                        navibarLayout.setTitle(contactsSelectAll.getGroupName());
                        currentGroupId = contactsSelectAll.getGroupId();
                        // The member list is built synchronously, with the search placeholder,
                        // header selections and exclusions already applied.
                        mContactsSelectSort = getContactsSelelctSortListById(currentGroupId, contactsSelectAll.getItemType());
                        mContactsSelectAdapter = new ContactsSelectAdapter(ContactsSelect.this,
                                mContactsSelectSort, listContacts, true);
                        initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
                        listContacts.setAdapter(mContactsSelectAdapter);
                        state = STATE_LIST_FROM_MAIN;
                        resetNaviBar(PAGE_LIST, state);
                        scrollViews.snapToScreen(PAGE_LIST);
                    }
                }
            }
        });
    }

    /**
     * Checks that the user may dial out: a corp user with a landline number in the employee attributes.
     */
    boolean canCallPhoneNum() {
        if (!EappManager.getInstance().isCorpUser()) {
            MiscUtils.showToast(R.string.no_auth_dial_number);
            return false;
        }
        // The landline test reads the employee attribute entities of the current user.
        if (!VoiceManager.hasLandline(AccountUtil.getInstance().getCurrentUser().getEmployee().parseAndGetEntities())) {
            MiscUtils.showToast(R.string.no_tel_dial_number);
            return false;
        }
        return true;
    }

    /**
     * Puts the whole header, person and phone-style entries in one list, into select_contact along
     * with start_from and member_num, so the next screen can return an updated selection.
     */
    void intentToActivityWithContactSelected(Intent it) {
        ArrayList<ContactsSelectSort> selectedList = new ArrayList<ContactsSelectSort>();
        int childCount = contactsSelectHeaderContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contactsSelectHeaderContainer.getChildAt(i);
            if (view instanceof ContactsSelectHeaderWapper) {
                selectedList.add(((ContactsSelectHeaderWapper) view)
                        .getContactsSelectSort());
            } else if (view instanceof ContactsSelectPhoneNumHeaderWrapper) {
                selectedList.add(((ContactsSelectPhoneNumHeaderWrapper) view).getContactsSelectSort());
            }
        }

        // Markup is stripped in place, as in the confirm button.
        for (ContactsSelectSort contactsSelectSort : selectedList) {
            if (!TextUtils.isEmpty(contactsSelectSort.getDisplayName())) {
                contactsSelectSort.setDisplayName(contactsSelectSort.getDisplayName().replace("<em>", "").replace("</em>", ""));
            }
            if (!TextUtils.isEmpty(contactsSelectSort.getBaiduId())) {
                contactsSelectSort.setBaiduId(contactsSelectSort.getBaiduId().replace("<em>", "").replace("</em>", ""));
            }
        }

        it.putExtra("select_contact", selectedList);
        it.putExtra("start_from", startFrom);
        it.putExtra("member_num", memberNum);
    }

    /**
     * The main entrance is set up first because the list page's click handler and
     * initContactSelectAllState use its adapter; the event-bus registration here is undone in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        HiApplication.getInstance().registerBus(this);
        initContactsGroupView();
        initSubContactsGroupView();
        initContactsView();
        initContactTreeView();

        // From a chat, each default friend found becomes a fixed header entry with position -1,
        // and its main entrance row is marked fixed even when no entry was found.
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT)
                && friendsId != null) {
            for (long id : friendsId) {
                ContactsSelectSort contactsSelectSort = TopicManager.getInstance().getContactsSelectSort(id);
                if (contactsSelectSort != null) {
                    contactsSelectSort.setFixed(true);
                    addSelectedFriend(contactsSelectSort, -1);
                }
                initContactSelectAllState(id);
            }
        }

        listContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during touch scrolls and flings and resumes when the list
                // stops, which also clears the adapter's busy flag.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader2.getInstance().resume();
                        if (mContactsSelectAdapter != null)
                            mContactsSelectAdapter.setBusy(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader2.getInstance().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader2.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Marks each excluded id unselectable; index 0 is skipped as the placeholder, and only the
     * first matching row per id changes. Example: exclusions {7, self} on a list holding 7 but not
     * self change only row 7.
     */
    private void initCannotSelectContacts(ArrayList<ContactsSelectSort> contactsSelectSorts) {
        if (this.notSelectableFriendsId != null) {
            for (long id : this.notSelectableFriendsId) {
                for (int i = 1, len = contactsSelectSorts.size(); i < len; i++) {
                    // getImid returns a Long, so equals compares it with id boxed.
                    if (contactsSelectSorts.get(i).getImid().equals(id)) {
                        contactsSelectSorts.get(i).setSelectable(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Carries person selections from the header into a newly built list, including their fixed
     * state, and rebinds each matched wrapper to this list's group id and row index so removals on
     * the list page find the row.
     */
    private void mergeSelectedContacts(ArrayList<ContactsSelectSort> contactsSelectSorts) {
        int childCount = contactsSelectHeaderContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (contactsSelectHeaderContainer.getChildAt(i) instanceof ContactsSelectHeaderWapper) {
                ContactsSelectHeaderWapper contactsSelectHeaderWapper = (ContactsSelectHeaderWapper) contactsSelectHeaderContainer
                        .getChildAt(i);
                for (int z = 1, listLength = contactsSelectSorts.size(); z < listLength; z++) {
                    if (contactsSelectSorts.get(z).getImid()
                            .equals(
                                    contactsSelectHeaderWapper
                                            .getContactsSelectSort().getImid())) {
                        contactsSelectSorts.get(z).setSelected(true);
                        contactsSelectSorts.get(z).setFixed(contactsSelectHeaderWapper.getContactsSelectSort().isFixed());

                        contactsSelectHeaderWapper.setGroupId(currentGroupId);
                        contactsSelectHeaderWapper.setPosition(z);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks the main entrance row with this imid fixed so it cannot be toggled; does nothing
     * before the adapter exists.
     */
    private void initContactSelectAllState(long id) {
        if (mContactsGroupAdapter != null) {
            for (int i = 0; i < mContactsGroupAdapter.getCount(); i++) {
                ContactsSelectAll contactsItem = (ContactsSelectAll) mContactsGroupAdapter.getItem(i);
                if (contactsItem != null && contactsItem.getImid() != null
                        && contactsItem.getImid().equals(id)) {
                    contactsItem.setFixed(true);
                    break;
                }
            }
        }
    }

    /**
     * Builds the member list of group id: type 2 reads a group list and anything else an
     * enterprise list, with topic starts using the variants that take imid. Preselections, sort
     * letters and sorting follow, then for a non-empty list the placeholder row, header selections
     * and exclusions.
     */
    public ArrayList<ContactsSelectSort> getContactsSelelctSortListById(long id, int type) {
        ArrayList<ContactsSelectSort> contactsSelectSorts = null;
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)) {
            if (type == 2) {
                contactsSelectSorts = ContactsSelectGroupLogic.getInstance().getGroupSortList(id, imid);
            } else {
                contactsSelectSorts = ContactsSelectGroupLogic.getInstance().getEappSortList(id, imid);
            }
        } else {
            if (type == 2) {
                contactsSelectSorts = ContactsSelectGroupLogic.getInstance().getGroupSortListSimple(id);
            } else {
                contactsSelectSorts = ContactsSelectGroupLogic.getInstance().getEappSortListSimple(id);
            }
        }
        // For to-do starts each default friend found is flagged selected and fixed in the list;
        // friends missing from the list are not added to it.
        if (startFrom.equalsIgnoreCase(START_FROM_CREATE_TODO) && friendsId != null) {
            ArrayList<ContactsSelectSort> list = new ArrayList<ContactsSelectSort>();
            for (long id2 : friendsId) {
                ContactsSelectSort contactsSelectSort = TopicManager.getInstance().getContactsSelectSort(id2);
                if (contactsSelectSort != null) {
                    contactsSelectSort.setFixed(true);
                    contactsSelectSort.setSelected(true);
                    list.add(contactsSelectSort);
                }
            }
            for (int index = 0, size = list.size(); index < size; index++) {
                for (int j = 0, listLength = contactsSelectSorts.size(); j < listLength; j++) {
                    if (contactsSelectSorts.get(j).getImid().equals(list.get(index).getImid())) {
                        contactsSelectSorts.get(j).setSelected(true);
                        contactsSelectSorts.get(j).setFixed(list.get(index).isFixed());
                        break;
                    }
                }
            }
        }
        filledDataByContacts(contactsSelectSorts);
        // Group 99 keeps the order the source returned.
        if (id != 99L) {
            Collections.sort(contactsSelectSorts, pinyinComparator);
        }

        // An empty list gets no placeholder, so it has no search row either.
        if (contactsSelectSorts.size() > 0) {
            // Placeholder for the search row at position 0
            contactsSelectSorts.add(0, new ContactsSelectSort());
            mergeSelectedContacts(contactsSelectSorts);
            initCannotSelectContacts(contactsSelectSorts);
        }
        return contactsSelectSorts;
    }

    private void filledDataByContacts(ArrayList<ContactsSelectSort> data) {
        // Each contact is sorted under the first pinyin letter of its name, or "#"
        int index, sum = data.size();
        for (index = 0; index < sum; index++) {
            String displayName = data.get(index).getDisplayName();
            if (StringUtil2.isNotNull(displayName)) {
                String pinyin = characterParser.toPinyin(displayName);
                if (StringUtil2.isNotNull(pinyin)) {
                    // Example: a name whose pinyin starts with zh is filed under Z; pinyin
                    // starting with a digit or a symbol is filed under #.
                    String sortLetter = pinyin.substring(0, 1).toUpperCase(Locale.getDefault());
                    if (sortLetter.matches("[A-Z]")) {

                        data.get(index).setSortLetters(sortLetter);
                    } else {

                        data.get(index).setSortLetters("#");
                    }
                } else {
                    data.get(index).setSortLetters("#");
                }


            } else {

                data.get(index).setSortLetters("#");
            }
        }
    }

    /**
     * Post-processes a list supplied by the caller in place, with the same steps as
     * getContactsSelelctSortListById but keyed on currentGroupId; it also marks each default
     * friend's main entrance row fixed.
     */
    public void afterGetSubContactsSort(ArrayList<ContactsSelectSort> group) {
        if (startFrom.equalsIgnoreCase(START_FROM_CREATE_TODO) && friendsId != null) {
            ArrayList<ContactsSelectSort> list = new ArrayList<ContactsSelectSort>();
            for (long id2 : friendsId) {
                ContactsSelectSort contactsSelectSort = TopicManager.getInstance().getContactsSelectSort(id2);
                if (contactsSelectSort != null) {
                    contactsSelectSort.setFixed(true);
                    contactsSelectSort.setSelected(true);
                    list.add(contactsSelectSort);
                }
                initContactSelectAllState(id2);
            }
            for (int index = 0, size = list.size(); index < size; index++) {
                for (int j = 0, listLength = group.size(); j < listLength; j++) {
                    if (group.get(j).getImid().equals(list.get(index).getImid())) {
                        group.get(j).setSelected(true);
                        group.get(j).setFixed(list.get(index).isFixed());
                        break;
                    }
                }
            }
        }
        filledDataByContacts(group);
        if (currentGroupId != 99L) {
            Collections.sort(group, pinyinComparator);
        }

        if (group.size() > 0) {
            group.add(0, new ContactsSelectSort());
            mergeSelectedContacts(group);
            initCannotSelectContacts(group);
        }
    }

    /**
     * Only loads exclusions: for topic starts a worker replaces notSelectableFriendsId with the
     * topic's member ids. Lists built before it finishes keep the earlier array, and a topic
     * without members leaves it unchanged.
     */
    private void initContactTreeView() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)) {
                    // Members already in the topic cannot be selected again
                    List<TopicMember> list = TopicManager.getInstance().getTopicMembers(imid);
                    // The list is copied into a plain array, one slot per member, in list order.
                    int len = list.size();
                    if (len > 0) {
                        long[] result = new long[len];
                        int index = 0;
                        for (TopicMember topicMember : list) {
                            result[index++] = topicMember.friendId;
                        }
                        notSelectableFriendsId = result;
                    }
                }
            }
        });
    }

    /**
     * Gives the base class this activity's weak handler.
     */
    @Override
    protected Handler initHandler() {
        return contactsSelectHandler;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_select;
    }

    /**
     * Dismisses the local dialog and stops the adapters' loads, then after the base teardown
     * unregisters from the event bus and closes the shared LoadingDialog.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (mContactsSelectAdapter != null) {
            mContactsSelectAdapter.cancelLoad();
        }

        if (mSubContactsGroupAdapter != null) {
            mSubContactsGroupAdapter.stopLoading();
        }

        if (mContactsGroupAdapter != null) {
            mContactsGroupAdapter.cancelLoad();
        }

        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
        LoadingDialog.dismiss();
    }

    /**
     * Only person wrappers are tracked: the imid is recorded once in mAllFriendSelectList, then
     * rows with that imid are flagged selected in the adapters the current page shows.
     */
    @Override
    public void onChildAdded(View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper contactsSelectHeaderWapper = (ContactsSelectHeaderWapper) view;
            long contactId = contactsSelectHeaderWapper.getContactsSelectSort()
                    .getImid();
            // Negative imids are not recorded, but the adapters are still updated.
            if (contactId > -1) {
                if (!mAllFriendSelectList.contains(contactId)) {
                    mAllFriendSelectList.add(contactId);
                }
            }
            if (scrollViews.getCurrentScreen() == PAGE_LIST) {
                // List rows are touched only when the wrapper came from the list shown, judged by
                // its group id.
                if (contactsSelectHeaderWapper.getGroupId() == currentGroupId) {
                    int i = 0, j = mContactsSelectAdapter.getCount();
                    for (; i < j; i++) {
                        ContactsSelectSort contactsSelectSort = (ContactsSelectSort) mContactsSelectAdapter
                                .getItem(i);
                        if (contactsSelectSort != null
                                && contactsSelectSort.getImid() != null
                                && contactsSelectSort.getImid().equals(contactId
                                )) {
                            contactsSelectSort.setSelected(true);
                            mContactsSelectAdapter.refreshItemSelection(i);
                            break;
                        }
                    }

                }
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(true);
                        mContactsGroupAdapter.refreshItemSelection(i);

                        break;
                    }
                }
            } else if (scrollViews.getCurrentScreen() == CONTACT_TREE) {
                // In the tree only the first group, the staff row, is searched, and only rows
                // already flagged selected are redrawn.
                if (mChildDepartmentEntities.get(0) != null) {
                    for (int index = 0, size = mChildDepartmentEntities.get(0).size(); index < size; index++) {
                        SelectableFriend contactItem = mChildDepartmentEntities.get(0).get(index);
                        if (contactItem != null && contactItem.isSelected() && contactId == contactItem.getFriends().getImid()) {
                            mChildDepartmentEntities.get(0).get(index).setSelected(true);
                            mContactTreeAdapter.refreshCheckBox(index);
                            break;
                        }
                    }
                }
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(true);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }

            } else if (scrollViews.getCurrentScreen() == PAGE_MAIN_ENTRANCE) {
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(true);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            } else {

                // The sub entrance page falls here and updates the list page adapter.
                int i = 0, j = mContactsSelectAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectSort contactsSelectSort = (ContactsSelectSort) mContactsSelectAdapter
                            .getItem(i);
                    if (contactsSelectSort != null
                            && contactsSelectSort.getImid() != null
                            && contactsSelectSort.getImid().equals(contactId
                            )) {
                        contactsSelectSort.setSelected(true);
                        mContactsSelectAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the header strip to its end so the newest avatar is visible, smoothly above SDK 8.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onChildAdded() {
        if (Build.VERSION.SDK_INT > 8) {
            contactsSelectScroll.smoothScrollToOffset(contactsSelectHeaderContainer.getWidth(), 0);
        } else {
            contactsSelectScroll.scrollTo(contactsSelectHeaderContainer.getWidth(), 0);
        }

        // For corp users outside to-do starts, the newest header entry is checked when it is a
        // person with a positive imid.
        if (!startFrom.equalsIgnoreCase(START_FROM_CREATE_TODO) && EappManager.getInstance().isCorpUser()) {
            if (contactsSelectHeaderContainer != null && contactsSelectHeaderContainer.getChildCount() > 0) {
                int childIndex = contactsSelectHeaderContainer.getChildCount();
                if (contactsSelectHeaderContainer.getChildAt(childIndex - 1) instanceof ContactsSelectHeaderWapper) {
                    ContactsSelectHeaderWapper childAt = (ContactsSelectHeaderWapper) contactsSelectHeaderContainer.getChildAt(childIndex - 1);
                    ContactsSelectSort contactsSelectSort = childAt.getContactsSelectSort();
                    if (contactsSelectSort != null && contactsSelectSort.getImid() > 0) {
                        // Fetch the employee info of a newly added colleague not known to be in the corp
                        if (!EappManager.getInstance().isCorpMember(contactsSelectSort)) {
                            EappContactLogic.getInstance().queryOwnCorpAsync(contactsSelectSort.getImid());
                        }
                    }
                }
            }
        }
    }


    /**
     * Mirror of onChildAdded(View): drops the imid from mAllFriendSelectList and clears the
     * selected flag of matching rows in the current page's adapters.
     */
    @Override
    public void onChildRemoved(View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            ContactsSelectHeaderWapper contactsSelectHeaderWapper = (ContactsSelectHeaderWapper) view;
            long contactId = contactsSelectHeaderWapper.getContactsSelectSort()
                    .getImid();

            if (contactId > -1) {
                if (mAllFriendSelectList.contains(contactId)) {
                    int removeIndex = mAllFriendSelectList.indexOf(contactId);
                    if (removeIndex > -1) {
                        mAllFriendSelectList.remove(removeIndex);
                    }
                }
            }


            // Main page: main rows only. Sub entrance: list rows and main rows. List page: list
            // rows of the same group, then main rows. Tree: selected rows of the first group, then
            // main rows.
            if (scrollViews.getCurrentScreen() == PAGE_MAIN_ENTRANCE) {
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(false);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            } else if (scrollViews.getCurrentScreen() == PAGE_SUB_ENTRANCE) {
                int i = 0, j = mContactsSelectAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectSort item = (ContactsSelectSort) mContactsSelectAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(false);
                        mContactsSelectAdapter.refreshItemSelection(i);
                        break;
                    }
                }

                i = 0;
                j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(false);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            } else if (scrollViews.getCurrentScreen() == PAGE_LIST) {
                if (contactsSelectHeaderWapper.getGroupId() == currentGroupId) {
                    int i = 0, j = mContactsSelectAdapter.getCount();
                    for (; i < j; i++) {
                        ContactsSelectSort contactsSelectSort = (ContactsSelectSort) mContactsSelectAdapter
                                .getItem(i);
                        if (contactsSelectSort != null
                                && contactsSelectSort.getImid() != null
                                && contactsSelectSort.getImid().equals(contactId
                                )) {
                            contactsSelectSort.setSelected(false);
                            mContactsSelectAdapter
                                    .refreshItemSelection(i);
                            break;
                        }
                    }
                }
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(false);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            } else if (scrollViews.getCurrentScreen() == CONTACT_TREE) {
                if (mChildDepartmentEntities.get(0) != null) {
                    for (int index = 0, size = mChildDepartmentEntities.get(0).size(); index < size; index++) {
                        SelectableFriend contactItem = mChildDepartmentEntities.get(0).get(index);
                        if (contactItem != null && contactItem.isSelected()
                                && contactId == contactItem.getFriends().getImid()) {
                            mChildDepartmentEntities.get(0).get(index).setSelected(false);
                            mContactTreeAdapter.refreshCheckBox(index);
                            break;
                        }
                    }
                }
                int i = 0, j = mContactsGroupAdapter.getCount();
                for (; i < j; i++) {
                    ContactsSelectAll item = (ContactsSelectAll) mContactsGroupAdapter
                            .getItem(i);
                    if (item != null && item.getImid() != null
                            && item.getImid().equals(contactId
                            )) {
                        item.setSelected(false);
                        mContactsGroupAdapter.refreshItemSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Relabels the button with the header count, using the call wording for voice and NFC starts,
     * and enables it once the count reaches the start's minimum.
     */
    @Override
    public void onChildNumChanged() {
        int currentChildCount = contactsSelectHeaderContainer.getChildCount();
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)
                || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE)
                || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)
                || startFrom.equalsIgnoreCase(START_FROM_NFC_HIBOX_CALL)) {
            btnContactsSelect.setText(String.format(getResources()
                    .getString(R.string.capture_call_complete), currentChildCount));
        } else {
            btnContactsSelect.setText(String.format(getResources()
                    .getString(R.string.contacts_select_complete), currentChildCount));
        }
        // Minimum picks: 1 for topic, to-do, group-add and call starts, 0 for group creation, 2
        // for all others. Example: a menu start with one pick stays disabled and enables at two;
        // group creation is enabled even when empty.
        int minCreateGroupMemberNum = 0;
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)
                || startFrom.equalsIgnoreCase(START_FROM_CREATE_TODO)
                || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE)
                || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)
                || startFrom.equalsIgnoreCase(START_FROM_GROUP_ADD_MEMBER)
                || startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
            minCreateGroupMemberNum = 1;
        } else if (startFrom.equalsIgnoreCase(START_FROM_CREATE_GROUP)) {
            minCreateGroupMemberNum = 0;
        } else {
            minCreateGroupMemberNum = 2;
        }
        if (currentChildCount >= minCreateGroupMemberNum) {
            btnContactsSelect.setEnabled(true);
        } else {
            btnContactsSelect.setEnabled(false);
        }
    }

    /**
     * Codes 1 and 2 are the add-number and phone contact screens. Result 1 replaces the whole
     * header with the returned list, each added with position 1 so it takes currentGroupId; result
     * 2 closes this screen as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    ArrayList<ContactsSelectSort> selectedContacts = data
                            .getParcelableArrayListExtra("select_contact");
                    if (selectedContacts != null) {
                        contactsSelectHeaderContainer.removeAllViews();
                        for (ContactsSelectSort contactsSelectSort : selectedContacts) {
                            addSelectedFriend(contactsSelectSort, 1);

                        }
                    }
                } else if (resultCode == 2) {
                    finish();
                }
                break;
            case 2:
                if (resultCode == 1) {
                    ArrayList<ContactsSelectSort> selectedContacts = data
                            .getParcelableArrayListExtra("select_contact");
                    if (selectedContacts != null) {
                        contactsSelectHeaderContainer.removeAllViews();
                        for (ContactsSelectSort contactsSelectSort : selectedContacts) {
                            addSelectedFriend(contactsSelectSort, 1);

                        }
                    }
                } else if (resultCode == 2) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pins the content above bottom_layout and to the top when the search panel asks;
     * hideAmEndProcessor drops both rules.
     */
    void showAmEndProcessor() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(param);
    }

    void hideAmEndProcessor() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(param);
    }

    /**
     * Finds the root and content layouts on each call, but creates the search panel only once,
     * with the page container's top at that moment as its offset; later calls reuse and reopen it.
     */
    void startSearch() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        offset = scrollViews.getTop();
        if (searchListView == null) {
            searchListView = new SearchPanel(ContactsSelect.this, rootLayout, contentLayout, offset, new SearchPanel.SearchActionListener() {
                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // Each result view's tag holds a BaseHolder whose type string picks the
                    // branch: friends and staffs add a person, the two phone contact types add a
                    // phone entry, and anything else is ignored.
                    BaseHolder holder = (BaseHolder) view.getTag();
                    LogUtil.voip(TAG, "id->" + holder.id + " type->" + holder.type);
                    if (TextUtil.equals(holder.type, "friends") ||
                            TextUtil.equals(holder.type, "staffs")) {
                        long itemId = holder.id;
                        // An id already in the topic, or for call starts already excluded, gives a
                        // toast and stops.
                        if (isContainCurrentItem(itemId)) {
                            String text = getToastString(itemId);
                            Toast.makeText(ContactsSelect.this.getApplication(), text, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (itemId == AccountUtil.getInstance().getCurrentUserId()) {
                            Toast.makeText(ContactsSelect.this, R.string.self_contain_in_selection, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // An id of 0 is refused with its own toast.
                        if (itemId == 0L) {
                            Toast.makeText(ContactsSelect.this, R.string.bdstaff_search_nobind, Toast.LENGTH_LONG).show();
                            return;
                        }

                        TopicMember topicMember = getTopicMember(itemId);
                        // Call starts skip this topic check; their exclusions were tested above.
                        if (topicMember != null && !startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE)
                                && !startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)) {
                            String text = String.format(getResources().getString(R.string.contacts_topic_contain_current_friend), topicMember.getDisplayName());
                            Toast.makeText(ContactsSelect.this.getApplication(), text, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Search only adds, so the limit applies without the deselect exception.
                        if (memberNum + contactsSelectHeaderContainer.getChildCount() >= memberMaxNum) {
                            showToastDependentOnStartFrom();
                            return;
                        }

                        // An imid already in the header is not added again; a toast shows only
                        // when the friend is known locally.
                        View contactsSelectWapper = getHeaderWapperByFriendId(itemId);

                        if (contactsSelectWapper == null) {
                            ContactsSelectSort contactsSelectSort = TopicManager.getInstance().getContactsSelectSort(itemId);
                            // Position 0 is the placeholder, so only real rows are flagged; the
                            // lookup gives -1 away from the list page.
                            int positionSelected = getPositionByFriendId(itemId);
                            if (positionSelected > 0) {
                                ((ContactsSelectSort) mContactsSelectAdapter.getItem(positionSelected)).setSelected(true);
                            }

                            // Unknown contacts are stored locally before being selected
                            if (contactsSelectSort == null) {
                                String alias = null;
                                String baiduId = null;
                                String nickname = null;
                                if (view.getTag() instanceof StaffHolder) {
                                    StaffHolder staffHolder = (StaffHolder) view.getTag();
                                    baiduId = staffHolder.baiduId;
                                    nickname = staffHolder.staffName;
                                }
                                // An unknown contact is stored as a stranger, with the staff
                                // holder's id and name when present, and then read back.
                                FriendManager.getInstance().addStrangerFriend(itemId,
                                        baiduId, alias, nickname);
                                contactsSelectSort = TopicManager.getInstance().getContactsSelectSort(itemId);
                            }
                            LogUtil.voip(TAG, "CorpId: " + AccountUtil.getInstance().getCorpId());
                            // Staff results always use a new entry of contact type 4 with the
                            // user's corp id, replacing any looked-up one.
                            if (holder.type.equals("staffs")) {
                                LogUtil.voip(TAG, "STAFFS");
                                StaffHolder staffHolder = (StaffHolder) holder;
                                contactsSelectSort = new ContactsSelectSort();
                                String displayName = staffHolder.staffName;
                                contactsSelectSort.setDisplayName(displayName);
                                contactsSelectSort.setBaiduId(staffHolder.baiduId);
                                contactsSelectSort.setImid(staffHolder.id);
                                contactsSelectSort.setHeadImageUrl(staffHolder.staffHeadUrl);
                                contactsSelectSort.setContactType(4);
                                contactsSelectSort.setCorpId(AccountUtil.getInstance().getCorpId());
                            }
                            // Only a person that is neither a staff result nor found after the
                            // stranger insert is dropped here.
                            if (contactsSelectSort == null) {
                                return;
                            }
                            addSelectedFriend(contactsSelectSort, positionSelected);
                        } else {
                            Friend friend = FriendManager.getInstance().getFriend(itemId);
                            if (friend != null) {
                                String text = String.format(getResources().getString(R.string.contacts_select_contain_current_friend), friend.getShowName());
                                Toast.makeText(ContactsSelect.this.getApplication(), text, Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                    } else if (TextUtil.equals(holder.type, "hi_phone_contact")
                            || TextUtil.equals(holder.type, "local_phone_contact")) {
                        // Phone results become type 6 for hi_phone_contact or 7 otherwise, with
                        // imid -1, selected and not selectable; the name falls back to the number.
                        if (view.getTag() instanceof PhoneContactHolder) {
                            PhoneContactHolder phoneContactHolder = (PhoneContactHolder) view.getTag();
                            ContactsSelectSort contactsSelectSort = new ContactsSelectSort();
                            String displayName = null;
                            if (StringUtil2.isNotNull(phoneContactHolder.name)) {
                                displayName = phoneContactHolder.name;
                            } else {
                                displayName = phoneContactHolder.phoneNum;
                            }

                            contactsSelectSort.setDisplayName(displayName);
                            contactsSelectSort.setPhoneNum(phoneContactHolder.phoneNum);
                            contactsSelectSort.setImid(-1L);
                            if (TextUtil.equals(holder.type, "hi_phone_contact")) {
                                contactsSelectSort.setContactType(6);
                            } else {
                                contactsSelectSort.setContactType(7);
                            }
                            contactsSelectSort.setSelected(true);
                            contactsSelectSort.setSelectable(false);
                            // A number already in the header, in either wrapper kind, shows a
                            // fixed toast and is not added again.
                            int childCount = contactsSelectHeaderContainer.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View headerView = contactsSelectHeaderContainer.getChildAt(i);
                                if (headerView instanceof ContactsSelectHeaderWapper) {
                                    ContactsSelectSort sort = ((ContactsSelectHeaderWapper) headerView)
                                            .getContactsSelectSort();
                                    if (phoneContactHolder.phoneNum.equals(sort.getPhoneNum())) {
                                        Toast.makeText(ContactsSelect.this.getApplication(), "\u5df2\u5b58\u5728\u8be5\u8054\u7cfb\u4eba", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else if (headerView instanceof ContactsSelectPhoneNumHeaderWrapper) {
                                    ContactsSelectSort sort = ((ContactsSelectPhoneNumHeaderWrapper) headerView).getContactsSelectSort();
                                    if (phoneContactHolder.phoneNum.equals(sort.getPhoneNum())) {
                                        Toast.makeText(ContactsSelect.this.getApplication(), "\u5df2\u5b58\u5728\u8be5\u8054\u7cfb\u4eba", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            // Added with position 1, like the entries returned in
                            // onActivityResult.
                            addSelectedFriend(contactsSelectSort, 1);
                        }
                    }
                }

                @Override
                public void onItemLongClicked(AdapterView<?> parent, View view, int position,
                                            long id) {
                }

                @Override
                public void onSearchTextChanged(String query) {
                    // Voice-menu starts search with searchConfirmedAsync, others with
                    // searchValidatedAsync; both report to the panel's listener.
                    if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
                        ContactDataLogic.getInstance().searchConfirmedAsync(query, searchListView.getGlobalSearchListener(), false);
                    } else {
                        ContactDataLogic.getInstance().searchValidatedAsync(query, searchListView.getGlobalSearchListener(), false);
                    }
                }

                @Override
                public void hideAmEndProcessor() {

                    ContactsSelect.this.hideAmEndProcessor();
                }

                @Override
                public void showAmEndProcessor() {
                    ContactsSelect.this.showAmEndProcessor();
                }
            });

        }

        // Each call re-enables the panel's adapter and header before showing it.
        searchListView.setAdapterFlag(true);

        searchListView.setHeaderEnabled(true);

        // start search
        searchListView.showSearchWithHint(null);

    }

    /**
     * Row of the imid in the list page adapter, starting at 1 past the placeholder; -1 when
     * another page is shown or no row matches.
     */
    int getPositionByFriendId(long id) {
        if (scrollViews.getCurrentScreen() == PAGE_LIST) {
            int i = 1, j = mContactsSelectAdapter.getCount();
            for (; i < j; i++) {
                ContactsSelectSort contactsSelectSort = (ContactsSelectSort) mContactsSelectAdapter
                        .getItem(i);
                if (contactsSelectSort.getImid() == id) {
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * Only person wrappers are searched, so phone-style entries are never found by id.
     */
    View getHeaderWapperByFriendId(long id) {
        int childCount = contactsSelectHeaderContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contactsSelectHeaderContainer.getChildAt(i);
            if (view instanceof ContactsSelectHeaderWapper) {
                ContactsSelectHeaderWapper contactsSelectHeaderWapper = (ContactsSelectHeaderWapper) view;
                if (contactsSelectHeaderWapper.getContactsSelectSort().getImid() == id) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Looks up id among the members of topic imid in the local database; null when absent.
     */
    TopicMember getTopicMember(long id) {
        TopicMember tm = TopicFriendDBUtil.getInstance().getMember(imid,
                id);

        if (tm != null) {
            return tm;
        }
        return null;
    }

    /**
     * Call starts test the exclusion array, which initParam ends with the current user's id; other
     * starts test membership of topic imid.
     */
    boolean isContainCurrentItem(long id) {
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE) || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)) {
            for (long selected : this.notSelectableFriendsId) {
                if (selected == id) {
                    return true;
                }
            }

            return false;
        } else {
            TopicMember tm = getTopicMember(id);
            if (tm == null) {
                return false;
            }

            return true;
        }

    }

    /**
     * Used only after isContainCurrentItem returned true, so on the topic path the member lookup
     * finds a member.
     */
    String getToastString(long id) {
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_DOUBLE) || startFrom.equalsIgnoreCase(START_FROM_VALUE_CHAT_VOICE_MULTI)) {
            return getString(R.string.error_callee_busy);
        } else {
            TopicMember tm = getTopicMember(id);
            return String.format(getString(R.string.contacts_topic_contain_current_friend), tm.getDisplayName());
        }
    }

    /**
     * Call starts get the conference member limit text; every other start, including a null one,
     * gets the generic limit text.
     */
    void showToastDependentOnStartFrom() {
        if (startFrom == null) {
            Toast.makeText(getApplication(), getResources().getString(R.string.contacts_select_max_num), Toast.LENGTH_SHORT).show();
        } else if (startFrom.equals(START_FROM_VALUE_MENU_VOICE) || startFrom.equals(START_FROM_VALUE_CHAT_VOICE_DOUBLE)
                || startFrom.equals(START_FROM_VALUE_CHAT_VOICE_MULTI)) {
            Toast.makeText(getApplication(), getResources().getString(R.string.multi_conf_max_memebers_tips), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplication(), getResources().getString(R.string.contacts_select_max_num), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void page(int currentViewIndex, boolean isFromInitialzied) {
    }

    /**
     * For a corp group (corpId above 0) picks are split into corp members and outsiders; non-corp
     * groups have no outsiders and are sent at once. With outsiders, the owner can add only corp
     * members, take the transfer option or cancel; when GroupMemberLogic.isFriend holds for the
     * group and current user, only corp members can be added; otherwise the screen finishes.
     */
    void processGroupAddMember(final ArrayList<ContactsSelectSort> selectedList, Group group) {
        if (needAuthenticate()) {
            return;
        }

        boolean isCorpGroup = group.corpId > 0;
        List<ContactsSelectSort> memberNoneCorp = new ArrayList<ContactsSelectSort>();
        List<ContactsSelectSort> memberHasCorp = new ArrayList<ContactsSelectSort>();
        if (isCorpGroup) {
            for (ContactsSelectSort selected : selectedList) {
                if (!EappManager.getInstance().isCorpMember(selected)) {
                    memberNoneCorp.add(selected);
                } else {
                    memberHasCorp.add(selected);
                }
            }
        }

        final List<ContactsSelectSort> finalMemberHasCorp = memberHasCorp;

        if (memberNoneCorp.size() == 0) {
            sendGroupAddMemberReq(selectedList, false);
            return;
        }

        // The first outsider's name, without newlines, heads the message. Example: one outsider
        // gives the owner tip with that name; three give a name-and-count phrase wrapped in the
        // same tip.
        String textBody = memberNoneCorp.get(0).getDisplayName().replace("\n", "");

        if (GroupMemberLogic.getInstance().isGroupOwner(imid)) {
            String info;
            if (memberNoneCorp.size() == 1) {
                String userName = getString(R.string.group_add_member_owner_tip, new Object[]{textBody});
                info = userName;
            } else {
                String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
                String userName = getString(R.string.group_add_member_owner_tip, new Object[]{otherMember});
                info = userName;
            }
            // When every pick is an outsider, adding only corp members would add nobody, so the
            // owner gets just cancel or the transfer option, which sends the group corp request
            // before adding everyone.
            if (memberNoneCorp.size() == selectedList.size()) {
                DialogManager.getInstance().showTwoButtonDialog("", info, getResources().getString(R.string.cancel),
                        getResources().getString(R.string.group_transfer_general), new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                onChildNumChanged();
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                sendGroupAddMemberReq(selectedList, true);
                                return true;
                            }
                        }, false);
                return;
            }
            // Option order matters: 0 sends corp members only, 1 takes the transfer option with
            // everyone, 2 or anything else cancels.
            String[] listItems = {getResources().getString(R.string.only_add_enterprise_member),
                    getResources().getString(R.string.group_transfer_general),
                    getResources().getString(R.string.cancel),};
            DialogManager.getInstance().showOptionDialog(ContactsSelect.this, info, listItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position,
                        long id) {
                    switch (position) {
                        case 0:
                            sendGroupAddMemberReq(finalMemberHasCorp, false);
                            break;
                        case 1:
                            sendGroupAddMemberReq(selectedList, true);
                            break;
                        case 2:
                        default:
                            onChildNumChanged();
                            break;
                    }
                }
            }, false);
        } else if (GroupMemberLogic.getInstance().isFriend(imid, AccountUtil.getInstance().getCurrentUserId())) {
            String info;
            if (memberNoneCorp.size() == 1) {
                String userName = getString(R.string.group_add_nonStaff_failed, new Object[]{textBody});
                info = userName;
            } else {
                String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
                String userName = getString(R.string.group_add_nonStaff_failed, new Object[]{otherMember});
                info = userName;
            }
            // A non-owner whose picks are all outsiders only sees an acknowledgement, and nothing
            // is sent.
            if (memberNoneCorp.size() == selectedList.size()) {
                DialogManager.getInstance().showAlertDialog(ContactsSelect.this, "", info, getResources().getString(R.string.button_iknow), new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                });
                return;
            }
            DialogManager.getInstance().showTwoButtonDialog("", info, getResources().getString(R.string.cancel),
                    getResources().getString(R.string.only_add_enterprise_member), new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            onChildNumChanged();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            sendGroupAddMemberReq(finalMemberHasCorp, false);
                            return true;
                        }
                    }, false);
        } else {
            finish();
        }
    }

    /**
     * Toasts about adding members are skipped when getSecondActivity returns a GroupCreateActivity
     * or GroupActivity.
     */
    private boolean showAddMemberToast() {
        BaseBridgeActivity secondActivity = getSecondActivity();
        if (secondActivity != null && (secondActivity instanceof GroupCreateActivity
                || secondActivity instanceof GroupActivity)) {
            return false;
        }
        return true;
    }

    /**
     * Non-corp users never have outsiders and create an ordinary group. Corp users with outsiders
     * choose between a corp group of the corp members, an ordinary group of everyone, or
     * cancelling, which re-enables the button.
     */
    void processCreateGroup(final ArrayList<ContactsSelectSort> selectedList) {
        if (needAuthenticate()) {
            return;
        }

        boolean isEnterprise = EappManager.getInstance().isCorpUser();
        List<ContactsSelectSort> memberNoneCorp = new ArrayList<ContactsSelectSort>();
        List<ContactsSelectSort> memberHasCorp = new ArrayList<ContactsSelectSort>();
        if (isEnterprise) {
            for (ContactsSelectSort selected : selectedList) {
                if (!EappManager.getInstance().isCorpMember(selected)) {
                    memberNoneCorp.add(selected);
                } else {
                    memberHasCorp.add(selected);
                }
            }
        }

        final List<ContactsSelectSort> finalMemberHasCorp = memberHasCorp;

        // The corp flag here is true only for corp users whose picks are all corp members.
        if (memberNoneCorp.size() == 0) {
            sendGroupCreateReq(selectedList, isEnterprise);
            return;
        }

        // The message is built as in processGroupAddMember, with the group creation tip.
        String textBody = memberNoneCorp.get(0).getDisplayName().replace("\n", "");
        // Some members are outside the corp: offer a corp group with the others or an ordinary group
        String info;
        if (memberNoneCorp.size() == 1) {
            String userName = getString(R.string.group_create_owner_tip, new Object[]{textBody});
            info = userName;
        } else {
            String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
            String userName = getString(R.string.group_create_owner_tip, new Object[]{otherMember});
            info = userName;
        }
        String[] listItems = {getResources().getString(R.string.enterprise_group),
                getResources().getString(R.string.ordinary_group),
                getResources().getString(R.string.cancel),};
        DialogManager.getInstance().showOptionDialog(ContactsSelect.this, info, listItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position,
                    long id) {
                switch (position) {
                    case 0:
                        sendGroupCreateReq(finalMemberHasCorp, true);
                        break;
                    case 1:
                        sendGroupCreateReq(selectedList, false);
                        break;
                    case 2:
                    default:
                        onChildNumChanged();
                        break;
                }
            }
        }, false);
    }

    /**
     * The transfer option sends the group corp request first. A ten-second timer posts 66042,
     * which the replies 66043, 66044 and 1056690 cancel; loading shows before the invite goes out.
     */
    void sendGroupAddMemberReq(List<ContactsSelectSort> list, boolean isTransfer) {
        if (isTransfer) {
            GroupManager.getInstance().sendGroupCorpRequest(imid);
        }
        List<Long> imids = new ArrayList<Long>();
        for (ContactsSelectSort selected : list) {
            imids.add(selected.getImid());
        }
        groupAddMemberTimer = TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                UIEvent.getInstance().send(66042);
            }
        }, 10000);
        showLoading(R.string.group_topic_progress_tip);
        GroupMemberLogic.getInstance().inviteMembers(imid, imids);
    }

    /**
     * Name and description come from the launching intent; without a name the screen closes and
     * nothing is sent. A ten-second timer posts 66001, the pending creation is stored with the
     * corp flag and imids, and replies arrive as 18, 4124 or 4125.
     */
    void sendGroupCreateReq(List<ContactsSelectSort> list, boolean isFlag) {
        String name = IntentUtil.getString(this, "KEY_GROUP_NAME");
        String desc = IntentUtil.getString(this, "KEY_GROUP_DESC");
        if (StringUtil2.isNull(name)) {
            finish();
            return;
        }
        List<Long> imids = new ArrayList<Long>();
        for (ContactsSelectSort selected : list) {
            imids.add(selected.getImid());
        }
        groupCreateTimer = TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                UIEvent.getInstance().send(66001);
            }
        }, 10000);
        GroupManager.getInstance().setPendingCreate(name, desc, isFlag, imids);
        // runOnUiThread runs at once on the UI thread and posts otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(R.string.group_topic_progress_tip);
            }
        });
    }

    /**
     * Corp users split picks: a pick is a corp member when it has an imid, is a local friend and
     * that friend's corp is current; such picks are rewritten in place to contact type 4 with the
     * friend's corp id.
     */
    void processCreateTopic(final ArrayList<ContactsSelectSort> selectedList) {
        List<ContactsSelectSort> memberNoneCorp = new ArrayList<ContactsSelectSort>();
        ArrayList<ContactsSelectSort> memberHasCorp = new ArrayList<ContactsSelectSort>();
        boolean isEnterprise = EappManager.getInstance().isCorpUser();
        if (isEnterprise) {
            for (ContactsSelectSort selected : selectedList) {
                final Friend friend = FriendManager.getInstance().getFriend(selected.getImid());
                if (!(selected.getImid() != null && friend != null && EappManager.getInstance().isCurrentCorp(friend.getCorpId()))) {
                    memberNoneCorp.add(selected);
                } else {
                    selected.setContactType(4);
                    selected.setCorpId(friend.getCorpId());
                    memberHasCorp.add(selected);
                }
            }
        }
        final ArrayList<ContactsSelectSort> finalMemberHasCorp = memberHasCorp;

        // All corp members, or a non-corp user: create directly, as a corp topic only for corp
        // users.
        if (memberNoneCorp.size() == 0) {
            sendTopicCreateReq(selectedList, isEnterprise);
            return;
        }

        // All outsiders: confirm creating an ordinary topic, or cancel.
        if (memberHasCorp.size() == 0) {
            String textBody = memberNoneCorp.get(0).getDisplayName().replace("\n", "");
            String people = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
            String userName = getString(R.string.topic_create_all_not_corpmember, new Object[]{people});
            DialogManager.getInstance().showConfirmDialog(ContactsSelect.this, "", userName,
                    getResources().getString(R.string.cancel), getResources().getString(R.string.op_create),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            onChildNumChanged();
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            sendTopicCreateReq(selectedList, false);
                            return true;
                        }
                    }, false);
            return;
        }
        String textBody = memberNoneCorp.get(0).getDisplayName().replace("\n", "");
        String info;
        if (memberNoneCorp.size() == 1) {
            String userName = getString(R.string.topic_create_owner_tip, new Object[]{textBody});
            info = userName;
        } else {
            String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
            String userName = getString(R.string.topic_create_owner_tip, new Object[]{otherMember});
            info = userName;
        }
        String[] listItems = {getResources().getString(R.string.enterprise_topic),
                getResources().getString(R.string.ordinary_topic),
                getResources().getString(R.string.cancel),};
        // Mixed picks: 0 creates a corp topic of the corp members, 1 an ordinary topic of
        // everyone, 2 or anything else cancels.
        DialogManager.getInstance().showOptionDialog(ContactsSelect.this, info, listItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position,
                    long id) {
                switch (position) {
                    case 0:
                        sendTopicCreateReq(finalMemberHasCorp, true);
                        break;
                    case 1:
                        sendTopicCreateReq(selectedList, false);
                        break;
                    case 2:
                    default:
                        onChildNumChanged();
                        break;
                }
            }
        }, false);


    }

    /**
     * Like processCreateTopic without dialogs: corp members are relabelled with the user's corp
     * id, and any outsider makes the topic ordinary.
     */
    void processCreateTopicFromVoice(ArrayList<ContactsSelectSort> selectedList) {
        List<ContactsSelectSort> memberNoneCorp = new ArrayList<ContactsSelectSort>();
        boolean isEnterprise = EappManager.getInstance().isCorpUser();
        if (isEnterprise) {
            for (ContactsSelectSort selected : selectedList) {
                final Friend friend = FriendManager.getInstance().getFriend(selected.getImid());
                if (friend != null && EappManager.getInstance().isCurrentCorp(friend.getCorpId())) {
                    selected.setContactType(4);
                    selected.setCorpId(AccountUtil.getInstance().getCorpId());
                } else {
                    memberNoneCorp.add(selected);
                }
            }
        }

        if (memberNoneCorp.size() == 0) {
            sendTopicCreateReq(selectedList, isEnterprise);
            return;
        }
        sendTopicCreateReq(selectedList, false);
    }

    /**
     * Every pick that is a local friend is relabelled contact type 4 with its corp id. Outsiders
     * count only for a corp topic of a corp user; with none, the members are added. Otherwise the
     * user can cancel or create a new ordinary topic.
     */
    void processTopicAddMember(long id, final ArrayList<ContactsSelectSort> selectedList) {
        List<ContactsSelectSort> memberNoneCorp = new ArrayList<ContactsSelectSort>();
        final Topic tm = TopicManager.getInstance().getTopic(id);
        boolean isTopicCorp;
        boolean isEnterprise = EappManager.getInstance().isCorpUser();
        if (isEnterprise && tm != null && tm.corpId > 0) {
            isTopicCorp = true;
        } else {
            isTopicCorp = false;
        }
        for (ContactsSelectSort selected : selectedList) {
            final Friend friend = FriendManager.getInstance().getFriend(selected.getImid());
            if (selected.getImid() != null && friend != null) {
                selected.setContactType(4);
                selected.setCorpId(friend.getCorpId());
            }

            if (isTopicCorp && (friend == null || (!EappManager.getInstance().isCurrentCorp(friend.getCorpId())))) {
                memberNoneCorp.add(selected);
            }
        }
        if (memberNoneCorp.size() == 0) {
            sendTopicAddMemberRep(id, selectedList);
            return;
        }
        String textBody = memberNoneCorp.get(0).getDisplayName().replace("\n", "");
        String info;
        if (memberNoneCorp.size() == 1) {
            String userName = getString(R.string.topic_add_member_owner_tip, new Object[]{textBody});
            info = userName;
        } else {
            String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{textBody, memberNoneCorp.size()});
            String userName = getString(R.string.topic_add_member_owner_tip, new Object[]{otherMember});
            info = userName;
        }
        DialogManager.getInstance().showTwoButtonDialog("", info, getResources().getString(R.string.cancel),
                getResources().getString(R.string.op_create), new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        onChildNumChanged();
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        // Create a new ordinary topic with the current members and the selected ones
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (tm != null) {
                                    List<TopicMember> topicMembers = TopicManager.getInstance().getTopicMembers(tm.tid);
                                    TopicManager.getInstance().addTopicMembersToSelection(topicMembers, selectedList);
                                }
                                // Reached on a worker thread, which is why sendTopicCreateReq
                                // posts its dialog through runOnUiThread.
                                sendTopicCreateReq(selectedList, false);
                            }
                        });

                        return true;
                    }
                }, false);
    }

    /**
     * Starts creation through TopicLogic2, then arms the five-second commandTimeOut, which the
     * replies 12354 and 12355 cancel.
     */
    void sendTopicCreateReq(ArrayList<ContactsSelectSort> list, boolean isFlag) {
        TopicLogic2.getInstance().setCorpTopicAndCreate(list, isFlag);
        mCommandTimer = TaskExecutor.getInstance().schedule(commandTimeOut, 5 * 1000);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showLoading(R.string.group_topic_progress_tip);
            }
        });
    }

    /**
     * Arms the five-second timeout and shows loading before sending; replies 12358 and 12359
     * cancel the timer.
     */
    private void sendTopicAddMemberRep(long id, ArrayList<ContactsSelectSort> list) {
        mCommandTimer = TaskExecutor.getInstance().schedule(commandTimeOut, 5 * 1000);
        showLoading(R.string.group_topic_progress_tip);
        TopicManager.getInstance().addTopicMembers(id, list);
    }

    /**
     * Any running timeout is cancelled first, without interrupting it, so at most one stays
     * pending.
     */
    public void updateCommandTimer(int what) {
        if (mCommandTimer != null) {
            mCommandTimer.cancel(false);
        }

        switch (what) {
            case COMMAND_TIMER_START:
                mCommandTimer = TaskExecutor.getInstance().schedule(commandTimeOut, 5 * 1000);
                contactsSelectHandler.sendEmptyMessageDelayed(COMMAND_TIMER_PROGRESS_MSG, 1000);
                break;
            case COMMAND_TIMER_HALT:
                btnContactsSelect.setEnabled(true);
                break;
        }
    }

    /**
     * Runs after the base creation finishes.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    /**
     * Group starts recompute the button on return, since it was disabled when the request went
     * out.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (startFrom.equalsIgnoreCase(START_FROM_CREATE_GROUP) || startFrom.equalsIgnoreCase(START_FROM_GROUP_ADD_MEMBER)) {
            onChildNumChanged();
        }
    }

    /**
     * An open search panel, detected by layout_root inside the root layout, is dismissed first;
     * rootLayout is set only by startSearch, so this check is skipped until search has been opened
     * once.
     */
    @Override
    public void onBackPressed() {
        if (rootLayout != null && rootLayout.findViewById(R.id.layout_root) != null) {
            if (searchListView != null) {
                searchListView.dismissSearch();
                return;
            }
        }
        int currentPage = scrollViews.getCurrentScreen();
        LogUtil.d("contactsselectswitch", "4... currentpage->" + currentPage + "|state->" + state);
        // Same page mapping as the back button, plus the tree page, which returns to the main
        // entrance and restores the navigation bar.
        switch (currentPage) {
            case PAGE_MAIN_ENTRANCE:
                state = STATE_ENTRANCE_MAIN;
                finish();
                break;
            case PAGE_SUB_ENTRANCE:
                state = STATE_ENTRANCE_MAIN;
                resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                break;
            case PAGE_LIST:
                if (state == STATE_LIST_FROM_SUB) {
                    state = STATE_ENTRANCE_SUB;
                    resetNaviBar(PAGE_SUB_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                    scrollViews.snapToScreen(PAGE_SUB_ENTRANCE);
                } else {
                    state = STATE_ENTRANCE_MAIN;
                    resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                    scrollViews.snapToScreen(PAGE_MAIN_ENTRANCE);
                }
                break;
            case CONTACT_TREE:
                state = STATE_ENTRANCE_MAIN;
                resetNaviBar(PAGE_MAIN_ENTRANCE, state, HiApplication.context.getString(R.string.contacts_select_title));
                scrollViews.setToScreen(PAGE_MAIN_ENTRANCE);
                navibarLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The button is re-enabled because the screen may stay open. Corp users with the
     * contact_selector_bottom entrance get a choice; others call at once and finish.
     */
    void processCall(ArrayList<ContactsSelectSort> selectedList, ArrayList<ContactsSelectSort> selectedPhoneNumlist) {
        btnContactsSelect.setEnabled(true);
        String[] listItems = getResources().getStringArray(R.array.voice_call_list);
        final List<Long> names = DeviceLinkageLogic.getInstance().toUserIds(selectedList);
        final List<String> phoneNums = DeviceLinkageLogic.getInstance().toPhoneNums(selectedPhoneNumlist);
        if (EappManager.getInstance().isCorpUser() && EappManager2.getInstance().isEntranceEnabled("contact_selector_bottom")) {
            // Offer a direct call or a transfer of the call to the hibox device
            DialogManager.getInstance().showListDialog(ContactsSelect.this, getString(R.string.voice_call_list_title), listItems, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent, View view, int position,
                        long id) {
                    switch (position) {
                        // Option 0 places the call directly and closes the screen.
                        case 0:
                            processCreateNewCall(names, phoneNums);
                            finish();
                            break;
                        case 1:
                            // Option 1 shows a one-time guide while the device linkage preference
                            // is 0; acknowledging it sets the preference to 1 and opens the
                            // transfer dialog. The screen stays open on this option.
                            if (PreferenceUtil.getDeviceLinkageGuid() == 0) {
                                DialogManager.getInstance().showGuideDialog(getString(R.string.transfer_to_hibox_guid_title), getString(R.string.transfer_to_hibox_guid_msg), getString(R.string.button_know2),
                                        new DialogManager.DialogCallback() {
                                            @Override
                                            public boolean leftLogic() {
                                                PreferenceUtil.setDeviceLinkageGuid(1);
                                                DeviceLinkageLogic.transferState = 5;
                                                DeviceLinkageLogic.getInstance().showTransferDialogWithNames(ContactsSelect.this, names, phoneNums);
                                                BusinessReport.reportTransferToHibox(1);
                                                return true;
                                            }

                                            @Override
                                            public boolean rightLogic() {
                                                return true;
                                            }
                                        });
                            } else {
                                DeviceLinkageLogic.transferState = 5;
                                DeviceLinkageLogic.getInstance().showTransferDialogWithNames(ContactsSelect.this, names, phoneNums);
                                BusinessReport.reportTransferToHibox(1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            processCreateNewCall(names, phoneNums);
            finish();
        }


    }

    private boolean needAuthenticate() {
        return false;
    }

    /**
     * Shows the shared loading dialog, starts its spinner and sets the text when desc is a
     * positive resource id.
     */
    void showLoading(int desc) {
        showLoading(true);
        if (loadingDialog != null) {
            Loading loadingView = (Loading) loadingDialog.findViewById(R.id.loading);
            if (loadingView != null) {
                loadingView.startRotation();
                if (desc > 0) {
                    loadingView.setDesc(desc);
                }
            }
        }
    }

    /**
     * Does nothing once the activity is destroyed (checked from API 17) or finishing. The dialog
     * is built lazily, not cancelable and on a transparent window, and show or dismiss runs only
     * when the current state differs.
     */
    @SuppressLint("ObsoleteSdkInt")
    void showLoading(boolean isShow) {
        if (Build.VERSION.SDK_INT >= 17) {
            if (isDestroyed()) {
                return;
            }
        }
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.view_loading_dialog);
            loadingDialog.setCancelable(false);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        if (isShow) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Only the location request from a type 5 main row names this activity as its callback.
     */
    @Override
    public void onPermissionGranted(final int requestCode, final List<String> permissions, final Object[] grantResults) {
        startActivity(new Intent(this, FaceToFaceCreateActivity.class));
    }

    @Override
    public void onPermissionDenied(final int requestCode, final List<String> permissions, final Object[] grantResults, final boolean[] downgradeResults) {
    }

    @Override
    protected void checkFling(int currentDistanceX) {

    }

    /**
     * Only voice-menu starts place a call: one imid and no numbers makes a two-party call, one
     * number and no imids a call to that number, and any other mix, e.g. two imids and one number,
     * goes to setAnotherCallsList. The source argument 11 is passed unchanged.
     */
    void processCreateNewCall(List<Long> names, List<String> phoneNums) {
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_MENU_VOICE)) {
            if (names.size() == 1 && phoneNums.size() == 0) {
                VoiceManager.getInstance().createDoubleCall(names.get(0), 11);
            } else if (names.size() == 0 && phoneNums.size() == 1) {
                VoiceManager.getInstance().createDoubleStrange(phoneNums.get(0), 11);
            } else {
                VoiceManager.getInstance().setAnotherCallsList(names, phoneNums, 11);
            }
        }
    }

    /**
     * Main page hides the center toggle and back; the sub entrance shows both with the two toggle
     * labels; the list page hides the toggle when reached from either entrance and shows it in
     * STATE_LIST_SUB, always with back visible.
     */
    void resetNaviBar(int page, int pageState) {
        if (page == PAGE_MAIN_ENTRANCE) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
            navibarLayout.setBackVisibility(View.GONE);
            return;
        }
        if (page == PAGE_SUB_ENTRANCE) {
            navibarLayout.setCenterMenuVisibility(View.VISIBLE);
            navibarLayout.setBackVisibility(View.VISIBLE);
            navibarLayout.setCenterLeftBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerleft));
            navibarLayout.setCenterRightBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerright));
            return;
        }
        if (pageState == STATE_LIST_FROM_MAIN) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
        } else if (pageState == STATE_LIST_FROM_SUB) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
        } else {
            navibarLayout.setCenterMenuVisibility(View.VISIBLE);
            navibarLayout.setCenterLeftBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerleft));
            navibarLayout.setCenterRightBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerright));
        }
        navibarLayout.setBackVisibility(View.VISIBLE);
    }

    /**
     * Same as the overload above, but also sets the title on the main page and on lists reached
     * from an entrance.
     */
    void resetNaviBar(int page, int pageState, String title) {
        if (page == PAGE_MAIN_ENTRANCE) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
            navibarLayout.setBackVisibility(View.GONE);
            navibarLayout.setTitle(title);
            return;
        }
        if (page == PAGE_SUB_ENTRANCE) {
            navibarLayout.setCenterMenuVisibility(View.VISIBLE);
            navibarLayout.setBackVisibility(View.VISIBLE);
            navibarLayout.setCenterLeftBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerleft));
            navibarLayout.setCenterRightBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerright));
            return;
        }
        if (pageState == STATE_LIST_FROM_MAIN) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
            navibarLayout.setTitle(title);
        } else if (pageState == STATE_LIST_FROM_SUB) {
            navibarLayout.setCenterMenuVisibility(View.GONE);
            navibarLayout.setTitle(title);
        } else {
            navibarLayout.setCenterMenuVisibility(View.VISIBLE);
            navibarLayout.setCenterLeftBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerleft));
            navibarLayout.setCenterRightBtnText(HiApplication.context.getString(R.string.topic_create_navibar_centerright));
        }
        navibarLayout.setBackVisibility(View.VISIBLE);
    }

    /**
     * Sets the tree's group and child handlers; fillGroupChildDeptData calls it again after every
     * refresh, replacing them with equal ones.
     */
    void initClickListeners() {
        mContactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                isFromDeptFlag = false;
                DepartmentEntity groupEntity = mGroupDepartmentEntities.get(groupPosition);
                // View type 1 rows are sub-departments: once departments are loaded the tap
                // descends, and returning true stops the row from expanding.
                if (groupEntity.getViewType() == 1) {
                    mDepartmentEntity = groupEntity;
                    // A sub-department: descend into it
                    if (mAllDepartmentEntities.size() > 0) {
                        collapseAllGroups();
                        contactTreeTitle.setText(groupEntity.getDepartmentName());
                        isLeafNode = fillGroupChildDeptData(groupEntity, false);
                        showBackBtnStatus();
                        return true;
                    }
                } else if (groupEntity.getViewType() == 0) {
                    // A staff row requests the current department's employees from the server only
                    // when it is about to expand; returning false lets it expand.
                    boolean isExpanded = mContactListView.isGroupExpanded(groupPosition);
                    if (!isExpanded) {
                        // Expanding the staff row requests the current department's employees,
                        // 500 per page.
                        EappContactLogic.getInstance().requestDeptEmployees(1, 1, PAGE_SIZE, mDepartmentEntity.getVersion(),
                                mDepartmentEntity.getDepartmentId(),
                                mDepartmentEntity.getCorpId());
                    }
                }
                return false;
            }
        });

        mContactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Tapping yourself only shows a toast and consumes the tap.
                SelectableFriend contactItem = mChildDepartmentEntities.get(groupPosition).get(childPosition);
                if (contactItem != null && contactItem.getFriends() != null
                        && contactItem.getFriends().getImid() == AccountUtil.getInstance().getCurrentUserId()) {
                    Toast.makeText(ContactsSelect.this, R.string.self_selected, Toast.LENGTH_LONG).show();
                    return true;
                }
                // With picking on, the same limit and toggle rules as the other lists apply, and
                // the row's checkbox is redrawn.
                if (isEmployeeChoose) {
                    if (memberNum + contactsSelectHeaderContainer.getChildCount() >= memberMaxNum
                            && !contactItem.isSelected()) {
                        showToastDependentOnStartFrom();
                        return true;
                    } else {
                        if (!contactItem.isSelectable() || contactItem.isFixed()) {
                            return true;
                        }

                        if (contactItem.isSelected()) {
                            View contactsSelectWapper = getHeaderWapperByFriendId(contactItem.getFriends().getImid());
                            if (contactsSelectWapper != null) {
                                LogUtil.i(TAG, "contact is selected->" + contactItem.isSelected());
                                contactsSelectHeaderContainer.removeView(contactsSelectWapper);
                                mChildDepartmentEntities.get(groupPosition).get(childPosition).setSelected(false);
                            }
                        } else {
                            addContactTreeSelectFriend(contactItem, childPosition);
                        }
                        mContactTreeAdapter.refreshCheckBox(childPosition);
                    }
                } else {
                    // With picking off, a chat opens with this activity's imid.
                    IntentUtil.startActivity(ContactsSelect.this, Chat.class, "chatUserImid", imid);
                }
                return false;
            }
        });

    }

    /**
     * Shows the sub-departments of the given department.
     *
     * @return whether the department has no sub-departments
     */
    boolean fillGroupChildDeptData(final DepartmentEntity group, final boolean isFromBackBtnFlag) {
        // Rebuilds the id-to-name map and collects departments whose parent is this one. For
        // department id 0 each child also refills the breadcrumb, leaving the last child's path.
        final long id = group.getDepartmentId();
        mAllDeptIdNameMap.clear();
        groupDepartmentEntities.clear();
        for (DepartmentEntity data : mAllDepartmentEntities) {
            mAllDeptIdNameMap.put(data.getDepartmentId(), data.getDepartmentName());
            if (data.getPid() == id) {
                groupDepartmentEntities.add(data);
                if (id == 0) {
                    fillTabColumnData(data);
                }
            }
        }
        // The breadcrumb is filled before the tabs are built from it below, on this thread.
        if (!isFromBackBtnFlag) {
            // Outside back navigation the breadcrumb becomes this department's path.
            fillTabColumnData(group);
        }

        boolean empty;
        if (groupDepartmentEntities.size() == 0) {
            empty = true;
        } else {
            empty = false;
        }
        LogUtil.v(TAG, "ContactTreeActivity::fillGroupChildDeptData::" + userChannelList.toString());
        // The current child lists are copied here and set again on the main thread beside the new
        // group rows; getDeptEmployeeInfo then replaces the staff row.
        final ArrayList<List<SelectableFriend>> data = new ArrayList<List<SelectableFriend>>(mChildDepartmentEntities);
        final boolean isEmpty = empty;
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isFromBackBtnFlag) {
                    initTabColumn();
                }
                // indexOf gives -1 when the id is not in the breadcrumb, and selectTab then marks
                // no tab.
                int index = mDeptIdNameList.indexOf(id);

                selectTab(index);
                mGroupDepartmentEntities.clear();
                mChildDepartmentEntities.clear();
                mGroupDepartmentEntities.addAll(groupDepartmentEntities);
                mChildDepartmentEntities.addAll(data);

                if (mContactTreeAdapter == null) {
                    mContactTreeAdapter = new ContactTreeAdapter(ContactsSelect.this, mContactListView);
                    setContractTreeAdapterData();
                    mContactListView.setAdapter(mContactTreeAdapter);
                }
                mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                mContactTreeAdapter.notifyDataSetChanged();
                initClickListeners();
                getDeptEmployeeInfo(group, isEmpty);
            }
        });
        // The result is known before the posted work runs: true when no sub-departments were
        // found.
        return isEmpty;
    }

    /**
     * Needs the tree adapter to exist; both tree entry listeners create it before getting here.
     */
    void collapseAllGroups() {
        for (int i = 0; i < mContactTreeAdapter.getGroupCount(); i++) {
            if (mContactListView.isGroupExpanded(i)) {
                mContactListView.collapseGroup(i);
            }
        }
    }

    /**
     * On a worker, shows local employees of the department as a staff row at once, then requests a
     * fresh page from the server, whose reply comes as GetTreeDeptEmployeeEvent. Offline with
     * nothing to show, it shows the waiting text and skips the request.
     */
    void getDeptEmployeeInfo(final DepartmentEntity departmentEntity, final boolean isLeafNode) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();
                List<Friend> ownFriends = EappContactLogic.getInstance().getDeptEmployees(departmentEntity.getDepartmentId(),
                        departmentEntity.getCorpId());
                final List<SelectableFriend> selectFriends = convertFriendToFriendSelect(ownFriends);
                // The staff group is added only when the department has local employees. An
                // earlier staff group (view type 0, or 2 in a leaf) is replaced.
                if (ownFriends != null && ownFriends.size() > 0) {
                    // The department's own staff are shown as the first group
                    final DepartmentEntity entity = new DepartmentEntity();
                    if (isLeafNode) {
                        entity.setViewType(2);
                    } else {
                        entity.setViewType(0);
                    }
                    // The staff row uses department id 0 and the local employee count.
                    entity.setDepartmentName(getString(R.string.corp_directly_staff));
                    entity.setDepartmentId(0);
                    entity.setCountEmp(ownFriends.size());
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mGroupDepartmentEntities.size() > 0 && (mGroupDepartmentEntities.get(0).getViewType() == 0
                                    || mGroupDepartmentEntities.get(0).getViewType() == 2)) {
                                mGroupDepartmentEntities.remove(0);
                                mChildDepartmentEntities.remove(0);
                            }
                            mGroupDepartmentEntities.add(0, entity);
                            mChildDepartmentEntities.add(0, selectFriends);
                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                            mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                            mContactTreeAdapter.notifyDataSetChanged();
                            // A leaf's staff row is its only content, so it is expanded.
                            if (isLeafNode && mChildDepartmentEntities.size() > 0) {
                                mContactListView.expandGroup(0);
                            }
                        }
                    });
                }
                if (!NetworkUtil.isConnected()) {
                    if ((ownFriends != null && ownFriends.size() == 0 && isLeafNode) || (mGroupDepartmentEntities.size() == 0 && !isLeafNode)) {
                        showEmptyView(true);
                        return;
                    }
                }
                // The spinner shows when a leaf has no local employees or a non-leaf has no rows
                // at all.
                boolean showLoading = false;
                if (ownFriends != null && ownFriends.size() == 0 && isLeafNode) {
                    showLoading = true;
                } else if (mGroupDepartmentEntities.size() == 0 && !isLeafNode) {
                    showLoading = true;
                }

                if (showLoading) {
                    showLoadingCirle();
                }
                EappContactLogic.getInstance().requestDeptEmployees(1, 1, PAGE_SIZE, departmentEntity.getVersion(),
                        departmentEntity.getDepartmentId(), departmentEntity.getCorpId());
            }
        });
    }

    /**
     * Wraps each Friend in a SelectableFriend; null or empty input gives null, not an empty list.
     */
    List<SelectableFriend> convertFriendToFriendSelect(List<Friend> friends) {
        List<SelectableFriend> list = null;
        if (friends != null && friends.size() > 0) {
            list = new ArrayList<SelectableFriend>();
            for (int i = 0; i < friends.size(); i++) {
                SelectableFriend friendSelect = new SelectableFriend(friends.get(i));
                list.add(friendSelect);
            }
        }
        return list;
    }

    /**
     * Gives the adapter the pick mode, the ids now in the header, and two locked sets: default
     * friends and unselectable ids.
     */
    void setContractTreeAdapterData() {
        mContactTreeAdapter.setChecked(isEmployeeChoose);
        mContactTreeAdapter.setSelectedFriendIds(mAllFriendSelectList);
        mContactTreeAdapter.addLockedIds(friendsId);
        mContactTreeAdapter.addLockedFriendIds(notSelectableFriendsId);
    }

    /**
     * The first switch handles each reply or timeout by its what code; the second re-enables the
     * button and clears progress after topic failures and timeouts. Cases that return skip the
     * second switch.
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {
            case 18: {
                // Message 18 takes the group path while a group creation timer exists: it
                // re-enables the button and shows a verification dialog built from an image file,
                // or an error toast when the file cannot be decoded.
                if (groupCreateTimer != null) {
                    // Group creation needs a verification code
                    groupCreateTimer.cancel(false);
                    onChildNumChanged();
                    showLoading(false);
                    Bitmap bitmap = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
                    if (bitmap == null) {
                        MiscUtils.showToast(R.string.group_create_error);
                        break;
                    }
                    GroupManager.getInstance().showVerifyCodeDialog(this, bitmap);
                    break;
                }
                // Otherwise it is a topic reply: the timeout is cancelled and any tip text shown.
                if (mCommandTimer != null) {
                    mCommandTimer.cancel(false);
                }
                final String tipText = (String) msg.obj;
                if (StringUtil2.isNotNull(tipText)) {

                    TopicManager.getInstance().showTip(this, tipText);
                }
                // If the delayed progress dialog is up it is dismissed; if not, the pending
                // message is removed so it never appears.
                if (this.isProgressShow) {
                    LoadingDialog.dismiss();
                    break;
                }
                contactsSelectHandler.removeMessages(COMMAND_TIMER_PROGRESS_MSG);
                break;
            }
            // Fired one second after a request with no reply yet; from here on replies dismiss
            // this dialog.
            case COMMAND_TIMER_PROGRESS_MSG:
                isProgressShow = true;
                LoadingDialog.show(this, getResources().getString(R.string.loading));
                break;
            // 4124: group created; the string form of obj is the new group id. A positive id
            // toasts success, requests the group's info, opens its chat with type 2, returns
            // RESULT_OK and finishes.
            case 4124:
                if (groupCreateTimer != null) {
                    groupCreateTimer.cancel(false);
                }
                showLoading(false);
                if (msg.obj != null) {
                    long groupId = Long.parseLong(msg.obj.toString());
                    if (groupId > 0) {
                        MiscUtils.showToast(R.string.group_create_success);
                        GroupManager.getInstance().requestGroupInfo(groupId);
                        IntentUtil.startActivity(this, Chat.class,
                                "chatUserImid", groupId,
                                "chat_intent_type", 2,
                                "chat_unread_nums", 0);
                        setResult(RESULT_OK, getIntent());
                        finish();
                        return;
                    }
                }
                break;
            // 4125: creation failed; four listed status codes each get their own toast, any other
            // status the generic error, and a non-status obj no toast.
            case 4125:
                if (groupCreateTimer != null) {
                    groupCreateTimer.cancel(false);
                }
                showLoading(false);
                onChildNumChanged();
                if (msg.obj instanceof StausCode) {
                    StausCode statusCode = (StausCode) msg.obj;
                    if (statusCode == StausCode.NO_USER) {
                        MiscUtils.showToast(R.string.group_create_error_permissions);
                        break;
                    } else if (statusCode == StausCode.CANNT_LOGIN) {
                        MiscUtils.showToast(R.string.group_create_error_name);
                        break;
                    } else if (statusCode == StausCode.CLIENT_CONFILTER) {
                        MiscUtils.showToast(R.string.group_create_error_banned);
                        break;
                    } else if (statusCode == StausCode.GROUP_OVNUM) {
                        MiscUtils.showToast(R.string.group_create_error_maximum);
                        break;
                    }
                    MiscUtils.showToast(R.string.group_create_error);
                }
                break;
            // 12354: topic created. Names in failed_list are joined with spaces, e.g. members A
            // and B give A B, inside the partial-failure toast. The chat opens with type 6 unless
            // a call is ongoing, and the screen finishes.
            case 12354: {
                if (mCommandTimer != null) {
                    mCommandTimer.cancel(false);
                }
                if (this.isProgressShow) {
                    LoadingDialog.dismiss();
                } else {
                    contactsSelectHandler.removeMessages(COMMAND_TIMER_PROGRESS_MSG);
                }
                Bundle rbundle = msg.peekData();
                if (null != rbundle) {
                    long topicId = rbundle.getLong("topic_id");
                    TopicMember[] failedList = (TopicMember[]) rbundle
                            .getParcelableArray("failed_list");
                    if (failedList != null && failedList.length != 0) {
                        StringBuilder confirmTip = new StringBuilder();
                        for (TopicMember topicMember : failedList) {
                            if (confirmTip.length() != 0) {
                                confirmTip.append(" ");
                            }
                            String user = topicMember.getDisplayName();
                            confirmTip.append(user);
                        }
                        MiscUtils.showToast(String.format(getResources()
                                .getString(R.string.topic_add_some_member_fail), confirmTip
                                .toString()));
                    }
                    if (null == VoiceManager.getInstance().getCurrentCall()) {
                        IntentUtil.startActivity(this, Chat.class, "chatUserImid",
                                topicId, "chat_intent_type", 6);
                    }
                    finish();

                }
                break;
            }
            // 12355: topic creation failed.
            case 12355:
                if (mCommandTimer != null) {
                    mCommandTimer.cancel(false);
                }
                showLoading(false);
                MiscUtils.showToast(R.string.topic_create_fail);
                break;
            // 12358: members added. Failed names are listed on partial success; for members
            // outside the corp the first name, with a count when several, is shown instead. The
            // screen finishes whenever data is present.
            case 12358: {
                if (mCommandTimer != null) {
                    mCommandTimer.cancel(false);
                }
                if (this.isProgressShow) {
                    LoadingDialog.dismiss();
                } else {
                    contactsSelectHandler.removeMessages(COMMAND_TIMER_PROGRESS_MSG);
                }
                Bundle bundle = msg.peekData();
                if (null != bundle) {
                    TopicMember[] failedList = (TopicMember[]) bundle.getParcelableArray("failed_list");
                    if (failedList != null && failedList.length != 0) {
                        StringBuilder confirmTip = new StringBuilder();
                        for (TopicMember topicMember : failedList) {
                            if (confirmTip.length() != 0) {
                                confirmTip.append(" ");
                            }
                            String user = topicMember.getDisplayName();
                            confirmTip.append(user);
                        }
                        if (bundle.getInt("staus_code") == StausCode.ADD_PART_SUCCESS.getValue()) {
                            MiscUtils.showToast(String.format(getResources().
                                    getString(R.string.topic_add_some_member_fail), confirmTip.toString()));
                        } else if (bundle.getInt("staus_code") == StausCode.ADD_MEMBER_NOT_ON_CORP.getValue()) {
                            String nameBody = failedList[0].getDisplayName().replace("\n", "");
                            String nameTip;
                            if (failedList.length == 1) {
                                String name = getString(R.string.topic_add_nonStaff_failed, new Object[]{nameBody});
                                nameTip = name;
                            } else {
                                String otherMember = getString(R.string.group_topic_cannot_person, new Object[]{nameBody, failedList.length});
                                String name = getString(R.string.topic_add_nonStaff_failed, new Object[]{otherMember});
                                nameTip = name;
                            }
                            MiscUtils.showToast(nameTip);
                        }
                    }
                    finish();
                }
                break;
            }
            // 12359: adding topic members failed.
            case 12359:
                if (mCommandTimer != null) {
                    mCommandTimer.cancel(false);
                }
                showLoading(false);
                MiscUtils.showToast(R.string.topic_add_member_fail);
                break;
            // 12362 and 12363 come from commandTimeOut.
            case 12362:
                showLoading(false);
                MiscUtils.showToast(R.string.topic_add_member_timeout);
                break;
            case 12363:
                showLoading(false);
                MiscUtils.showToast(R.string.topic_create_timeout);
                break;
            // 12403 opens the chat of topic_id, if data is present, and finishes.
            case 12403:
                if (msg.getData() != null) {
                    IntentUtil.startActivity(this, Chat.class, "chatUserImid", msg.getData().getLong("topic_id"),
                            "chat_intent_type", 6);
                }
                finish();
                break;
            // 16401 opens a group chat like 4124, but without the toast or result.
            case 16401:
                if (msg.obj != null) {
                    long groupId = Long.parseLong(msg.obj.toString());
                    if (groupId > 0) {
                        GroupManager.getInstance().requestGroupInfo(groupId);
                        IntentUtil.startActivity(this, Chat.class,
                                "chatUserImid", groupId,
                                "chat_intent_type", 2,
                                "chat_unread_nums", 0);
                        finish();
                        return;
                    }
                }
                break;
            // 66001 comes from the group creation timer.
            case 66001:
                onChildNumChanged();
                showLoading(false);
                MiscUtils.showToast(R.string.alert_network_error_and_retry);
                break;
            // 66042 comes from the add-member timer; the network toast depends on
            // showAddMemberToast.
            case 66042:
                onChildNumChanged();
                if (showAddMemberToast()) {
                    MiscUtils.showToast(R.string.alert_network_error);
                }
                showLoading(false);
                break;
            // 66043: members added; the result is RESULT_OK whether or not the toast shows.
            case 66043:
                if (groupAddMemberTimer != null) {
                    groupAddMemberTimer.cancel(false);
                }
                showLoading(false);
                if (showAddMemberToast()) {
                    MiscUtils.showToast(R.string.group_add_manager_success);
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            // 66044: adding failed; two status codes have their own toasts, others the generic
            // failure.
            case 66044:
                if (groupAddMemberTimer != null) {
                    groupAddMemberTimer.cancel(false);
                }
                showLoading(false);
                onChildNumChanged();
                if (msg.obj instanceof StausCode && showAddMemberToast()) {
                    StausCode statusCode = (StausCode) msg.obj;
                    if (statusCode == StausCode.NO_USER) {
                        MiscUtils.showToast(R.string.group_cancel_manager_no_permissions);
                        break;
                    } else if (statusCode == StausCode.PASSWORD_ERROR) {
                        MiscUtils.showToast(R.string.group_member_reach_limit);
                        break;
                    }
                    MiscUtils.showToast(R.string.group_add_manager_failure);
                }
                break;
            // 1056690: some ids were not added. Names are joined with the comma resource, using
            // the raw id for unknown friends, e.g. known friend A and unknown id 102 give A, the
            // comma, then 102. The screen finishes with RESULT_OK.
            case 1056690:
                showLoading(false);
                if (groupAddMemberTimer != null) {
                    groupAddMemberTimer.cancel(false);
                }
                if (msg.obj != null && showAddMemberToast()) {
                    List<Long> unAddedAdids = (List<Long>) msg.obj;
                    if (unAddedAdids != null && unAddedAdids.size() > 0) {
                        StringBuilder info = new StringBuilder();
                        for (int i = 0; i < unAddedAdids.size(); i++) {
                            Friend friend = FriendManager.getInstance().findFriend(unAddedAdids.get(i));
                            String displayUser = friend != null ? friend.getShowName() : String.valueOf(unAddedAdids.get(i));
                            info.append(displayUser);
                            if (i != unAddedAdids.size() - 1) {
                                info.append(getString(R.string.topic_name_comma));
                            }
                        }
                        if (StringUtil2.isNotNull(info.toString())) {
                            String text = info.toString();
                            MiscUtils.showToast(HiApplication.context.getString(
                                    R.string.group_add_member_failed, new Object[]{text.trim().replace("\n", " ")}));
                        }
                    }
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
        // Topic failures and timeouts re-enable the button and close the progress
        switch (msg.what) {
            // The four topic failure and timeout codes.
            case 12355:
            case 12359:
            case 12362:
            case 12363:
                btnContactsSelect.setEnabled(true);
                if (isProgressShow) {
                    LoadingDialog.dismiss();
                    return;
                }
                contactsSelectHandler.removeMessages(COMMAND_TIMER_PROGRESS_MSG);
                return;
            default:
                return;
        }
    }

    /**
     * Holds the activity weakly so pending delayed messages, like the progress message, do not
     * keep a destroyed screen; messages arriving after it is collected are dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<ContactsSelect> activityRef;

        WeakHandler(ContactsSelect instance) {
            activityRef = new WeakReference<ContactsSelect>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContactsSelect activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Handles the tree reply only before a department is chosen or while at id 1. Code 0 shows the
     * waiting text; otherwise departments are reloaded from the database and the root or the
     * user's department opened, then totals are computed here and applied on the main thread.
     */
    @Subscribe
    public void onProcessGetTreeDeptEvent(final GetTreeDeptEvent event) {
        LogUtil.d(TAG, "otto_event::onProcessGetTreeDeptEvent");
        if (event != null && (mDepartmentEntity == null || mDepartmentEntity.getDepartmentId() == 1)) {
            hideLoadingCirle();
            if (event.getCode() == 0) {
                showEmptyView(true);
                return;
            }
            mAllDepartmentEntities = DepartmentDatabase.getInstance().findAllOrdered("_id");
            if (mAllDepartmentEntities.size() > 0) {
                rootDepartmentEntity = getRootDepartmentEntity(mAllDepartmentEntities);
                if (isFromDeptFlag) {
                    // getCurrrentDeptEntity, called only when no department is set, also sets
                    // mDepartmentEntity to the user's department when found, so the root is used
                    // only when neither exists.
                    if (mDepartmentEntity == null && getCurrrentDeptEntity() == null) {
                        mDepartmentEntity = rootDepartmentEntity;
                    }
                    if (mDepartmentEntity != null) {
                        dealWithFromDeptRedirect();
                    }
                } else if (rootDepartmentEntity != null) {
                    mDepartmentEntity = rootDepartmentEntity;
                    isLeafNode = fillGroupChildDeptData(rootDepartmentEntity, false);
                    showTitleText(rootDepartmentEntity.getDepartmentName());
                }
            }
            final LongSparseArray<Integer> employeeCounts = tranvelCalculateDeptEmployeeNum();
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // No departments after the reload shows an empty view with blank text.
                    if (mAllDepartmentEntities.size() == 0) {
                        showEmptyView(false);
                        return;
                    }
                    showListView();
                    mDeptEmployeeNumberMap.clear();
                    for (int i = 0; i < employeeCounts.size(); i++) {
                        mDeptEmployeeNumberMap.append(employeeCounts.keyAt(i), employeeCounts.valueAt(i));
                    }
                    if (mContactTreeAdapter == null) {
                        mContactTreeAdapter = new ContactTreeAdapter(ContactsSelect.this, mContactListView);
                        setContractTreeAdapterData();
                        mContactListView.setAdapter(mContactTreeAdapter);
                    }
                    mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                    mContactTreeAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * On a worker, ignores replies for any department other than the one shown. Code 0 shows the
     * waiting text; otherwise local employees are reloaded and the staff row rebuilt. A leaf's row
     * keeps the entity defaults for id and count, a non-leaf's row copies the department's lm, id
     * and the employee count.
     */
    @Subscribe
    public void onProcessGetTreeDeptEmployeeEvent(final GetTreeDeptEmployeeEvent event) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mDepartmentEntity != null && mDepartmentEntity.getDepartmentId() == event.getDeptId()) {
                    long deptId = event.getDeptId();
                    long corpId = AccountUtil.getInstance().getCorpId();
                    hideLoadingCirle();
                    if (event.getCode() == 0) {
                        showEmptyView(true);
                    } else {
                        showListView();
                        List<Friend> ownFriends = EappContactLogic.getInstance().getDeptEmployees(deptId, corpId);
                        if (ownFriends != null && ownFriends.size() > 0) {
                            final List<SelectableFriend> selectFriends = convertFriendToFriendSelect(ownFriends);
                            final DepartmentEntity entity = new DepartmentEntity();
                            if (isLeafNode) {
                                entity.setViewType(2);
                            } else {
                                entity.setViewType(0);
                                entity.setLm(mDepartmentEntity.getLm());
                                entity.setDepartmentId(mDepartmentEntity.getDepartmentId());
                                entity.setCountEmp(selectFriends.size());
                            }
                            entity.setDepartmentName(getString(R.string.corp_directly_staff));
                            // Store the server's employee count when it differs from the local one
                            int realCountEmp = event.getRealCountEmp();
                            // When the server count is known (above -1) and differs from the
                            // stored total, the database takes it; the map is updated the same way
                            // on the main thread.
                            if (realCountEmp > -1
                                    && mDeptEmployeeNumberMap.get(entity.getDepartmentId()) != null
                                    && mDeptEmployeeNumberMap.get(entity.getDepartmentId()).intValue() != realCountEmp) {
                                DepartmentDatabase.getInstance().updateCountEmp(realCountEmp, entity.getDepartmentId(), entity.getCorpId());
                            }
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mGroupDepartmentEntities.size() > 0 && (mGroupDepartmentEntities.get(0).getViewType() == 0
                                            || mGroupDepartmentEntities.get(0).getViewType() == 2)) {
                                        mGroupDepartmentEntities.remove(0);
                                        mChildDepartmentEntities.remove(0);
                                    }
                                    mGroupDepartmentEntities.add(0, entity);
                                    mChildDepartmentEntities.add(0, selectFriends);
                                    int realCount = event.getRealCountEmp();
                                    if (realCount > -1
                                            && mDeptEmployeeNumberMap.get(entity.getDepartmentId()) != null
                                            && mDeptEmployeeNumberMap.get(entity.getDepartmentId()).intValue() != realCount) {
                                        mDeptEmployeeNumberMap.put(entity.getDepartmentId(), realCount);
                                    }
                                    mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                                    mContactTreeAdapter.setDepartments(mGroupDepartmentEntities);
                                    mContactTreeAdapter.setFriendGroups(mChildDepartmentEntities);
                                    mContactTreeAdapter.notifyDataSetChanged();
                                    if (isLeafNode && mChildDepartmentEntities.size() > 0) {
                                        mContactListView.expandGroup(0);
                                    }
                                }
                            });
                            return;
                        }
                        // No employees and no sub-departments, with no contact query pending,
                        // shows the blank empty view.
                        if (groupDepartmentEntities.size() == 0 && !event.isWaitingContactQuery()) {
                            showEmptyView(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps every department id to the total employees of the department and all departments
     * below it.
     */
    LongSparseArray<Integer> tranvelCalculateDeptEmployeeNum() {
        // Example: A (id 1, 2 staff) over B (pid 1, 3 staff) over C (pid B, 4 staff) gives A 9, B
        // 7, C 4. Each level rescans the whole department list for children.
        LongSparseArray<Integer> mDeptEmployeeNum = new LongSparseArray<Integer>();
        for (int i = 0; i < mAllDepartmentEntities.size(); i++) {
            DepartmentEntity departmentEntity = mAllDepartmentEntities.get(i);
            int employeeNum = departmentEntity.getCountEmp() + tranvelCalculateDeptEmployeeNum(departmentEntity);
            mDeptEmployeeNum.put(mAllDepartmentEntities.get(i).getDepartmentId(), employeeNum);
        }
        return mDeptEmployeeNum;
    }

    // Sums the employees of all sub-departments, recursively
    private int tranvelCalculateDeptEmployeeNum(DepartmentEntity department) {
        int employeeNum = 0;
        for (int i = 0, size = mAllDepartmentEntities.size(); i < size; i++) {
            // Only rows whose pid equals this department's id count as children, each adding its
            // own staff plus its subtree.
            if (department.getDepartmentId() == mAllDepartmentEntities.get(i).getPid()) {
                employeeNum += mAllDepartmentEntities.get(i).getCountEmp() + tranvelCalculateDeptEmployeeNum(mAllDepartmentEntities.get(i));
            }
        }
        return employeeNum;
    }

    /**
     * Returns the first entity with id 1, giving it the path 1. when its path is empty so the
     * breadcrumb holds at least the root; null when no such entity exists.
     */
    DepartmentEntity getRootDepartmentEntity(List<DepartmentEntity> departments) {
        if (departments.size() > 0) {
            for (int i = 0, len = departments.size(); i < len; i++) {
                DepartmentEntity departmentEntity = departments.get(i);
                if (departmentEntity != null && departmentEntity.getDepartmentId() == 1) {
                    if (TextUtils.isEmpty(departmentEntity.getPath())) {
                        departmentEntity.setPath("1.");
                    }
                    return departmentEntity;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes staff search if the panel exists. For group starts of a corp user, while employee
     * info is still loading and the button is clickable, shows loading and a fifteen-second timer
     * that hides it with a network toast unless onGetAllEmployeeFinishEvent cancels it first.
     */
    @Subscribe
    public void onAuthedChangeEvent(AuthedChangeEvent event) {

        if (event != null) {
            if (searchListView != null) {
                searchListView.searchStaff();
            }
            if ((startFrom.equalsIgnoreCase(START_FROM_CREATE_GROUP) ||
                    startFrom.equalsIgnoreCase(START_FROM_GROUP_ADD_MEMBER))
                    && EappManager.getInstance().isCorpUser() && btnContactsSelect.isClickable() && !getEmployeeInfoFinished) {
                showLoading(R.string.loading_enterprise_information);
                getEmployeeTimer = TaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                MiscUtils.showToast(R.string.alert_network_error);
                            }
                        });
                    }
                }, 15000);
            }
        }
    }

    /**
     * Stops the employee timer, hides loading and marks employee info complete.
     */
    @Subscribe
    public void onGetAllEmployeeFinishEvent(GetAllEmployeeFinishEvent event) {

        if (event != null) {
            if (getEmployeeTimer != null) {
                getEmployeeTimer.cancel(false);
            }
            showLoading(false);
            getEmployeeInfoFinished = true;
        }
    }

    /**
     * Builds the department breadcrumb tabs from the user channel list.
     */
    void initTabColumn() {
        // One TextView per breadcrumb name, its view id set to its index, with an arrow before
        // every tab but the first; the tab at columnSelectIndex starts selected.
        mRadioGroup_content.removeAllViews();
        int count = userChannelList.size();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content,
                shadeLeft, shadeRight, null, rlColumn);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            TextView columnTextView = new TextView(this);
            columnTextView.setTextSize(16);
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (i > 0) {
                Drawable mDrawable = getResources().getDrawable(R.drawable.right_arrow);
                mDrawable.setBounds(0, 0, 36, 36);
                columnTextView.setCompoundDrawables(mDrawable, null, null, null);
                columnTextView.setCompoundDrawablePadding(18);
            }
            columnTextView.setGravity(Gravity.CENTER);
            columnTextView.setPadding(5, 5, 5, 5);
            columnTextView.setId(i);
            columnTextView.setText(userChannelList.get(i));
            columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a tab selects it, finds its department by breadcrumb id and refills
                    // with the back flag set, so the tabs themselves stay.
                    isFromDeptFlag = false;
                    int position = 0;
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            position = i;
                            selectTab(i);
                        }
                    }

                    contactTreeTitle.setText(userChannelList.get(position));
                    collapseAllGroups();

                    for (int i = 0, size = mAllDepartmentEntities.size(); i < size; i++) {
                        if (mAllDepartmentEntities.get(i) != null && mAllDepartmentEntities.get(i).getDepartmentId() == mDeptIdNameList.get(position)) {
                            mDepartmentEntity = mAllDepartmentEntities.get(i);
                            break;
                        }
                    }
                    showBackBtnStatus();
                    isLeafNode = fillGroupChildDeptData(mDepartmentEntity, true);
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
        // Scrolls to the end after 50 ms, once the new tabs have been laid out and have a width.
        mColumnHorizontalScrollView.postDelayed(new Runnable() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > 8) {
                    mColumnHorizontalScrollView.scrollSmoothlyTo(mRadioGroup_content.getWidth(), 0);
                } else {
                    mColumnHorizontalScrollView.scrollTo(mRadioGroup_content.getWidth(), 0);
                }
            }
        }, 50L);
    }

    /**
     * This and the following view helpers post to the main thread, so workers can call them.
     */
    void showTitleText(final String name) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (contactTreeTitle != null) {
                    contactTreeTitle.setText(name);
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

    /**
     * With isWaiting the no-data text is shown, otherwise blank text; the tree list is hidden in
     * both cases.
     */
    void showEmptyView(final boolean isWaiting) {
        HiApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mNoDataView != null) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    if (isWaiting) {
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

    void selectTab(int position) {
        columnSelectIndex = position;
        // Scroll the selected tab to the middle of the screen
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View itemView = mRadioGroup_content.getChildAt(position);
            if (itemView != null) {
                int itemWidth = itemView.getMeasuredWidth();
                int itemLeftWidth = itemView.getLeft();

                // Example: a tab at left 400 with width 120 on a 1080 pixel screen gives 400 + 60
                // - 540 = -80. getChildAt returns null for -1 or any index out of range, so
                // nothing scrolls then.
                int smoothToPx = itemLeftWidth + itemWidth / 2
                        - mScreenWidth / 2;
                mColumnHorizontalScrollView.smoothScrollTo(smoothToPx, 0);
            }
        }
        // Only the tab at position stays selected; -1 clears them all.
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            if (checkView != null) {
                boolean ischeck;
                if (j == position) {
                    ischeck = true;
                } else {
                    ischeck = false;
                }
                checkView.setSelected(ischeck);
            }
        }
    }

    /**
     * Both lists are cleared first, so a null entity or an empty path leaves an empty breadcrumb.
     */
    void fillTabColumnData(DepartmentEntity data) {
        mDeptIdNameList.clear();
        userChannelList.clear();
        if (data == null || TextUtils.isEmpty(data.getPath())) {
            return;
        }
        // The path holds the department ids from the root, separated by dots
        String path = data.getPath();
        // Example: path 1.12.35. splits into 1, 12 and 35, since split drops the trailing empty
        // string.
        String[] ids = path.split("\\.");
        for (String id : ids) {
            Long deptId = Long.valueOf(id);
            mDeptIdNameList.add(deptId);
            userChannelList.add(mAllDeptIdNameMap.get(deptId));
        }
    }

    /**
     * Swaps the bare entity from getCurrrentDeptEntity for the database entity with the same id,
     * which carries the path the breadcrumb needs; the title becomes the last breadcrumb name.
     */
    void dealWithFromDeptRedirect() {
        for (int i = 0; i < mAllDepartmentEntities.size(); i++) {
            if (mDepartmentEntity.getDepartmentId() == mAllDepartmentEntities.get(i).getDepartmentId()) {
                mDepartmentEntity = mAllDepartmentEntities.get(i);
            }
        }
        isLeafNode = fillGroupChildDeptData(mDepartmentEntity, false);
        if (userChannelList.size() > 0) {
            showTitleText(userChannelList.get(userChannelList.size() - 1));
        }
    }

    /**
     * Replaces mDepartmentEntity with a new entity holding only the id and name of the user's
     * first department; without one it returns mDepartmentEntity unchanged, possibly null.
     */
    DepartmentEntity getCurrrentDeptEntity() {
        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.getEmployee() != null) {
            List<DepartmentEntity> departments = userInfo.getEmployee().parseAndGetDepartmentEntities();
            if (departments != null && departments.size() > 0) {
                long deptId = departments.get(0).getDepartmentId();
                String deptName = departments.get(0).getDepartmentName();
                mDepartmentEntity = new DepartmentEntity();
                mDepartmentEntity.setDepartmentId(deptId);
                mDepartmentEntity.setDepartmentName(deptName);
            }
        }
        return mDepartmentEntity;
    }

    /**
     * A worker reads departments, then the main thread opens the root or the user's department,
     * refreshes totals and buttons, and requests the tree from the server. Offline with no data or
     * no root only the waiting text shows; with no local data a spinner runs until the
     * GetTreeDeptEvent reply.
     */
    void getDepartmentsInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                showListView();
                final List<DepartmentEntity> departments = DepartmentDatabase.getInstance().findAllOrdered("_id");
                // The tree and its breadcrumb lists are read on the main thread, so they are filled
                // there.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mAllDepartmentEntities = departments;
                        if (mAllDepartmentEntities.size() > 0) {
                            rootDepartmentEntity = getRootDepartmentEntity(mAllDepartmentEntities);
                            if (isFromDeptFlag) {
                                // For the own-department start, getCurrrentDeptEntity sets the
                                // entity when the user's department is known; otherwise the root
                                // is used.
                                if (getCurrrentDeptEntity() == null) {
                                    mDepartmentEntity = rootDepartmentEntity;
                                }
                                dealWithFromDeptRedirect();
                            } else if (rootDepartmentEntity != null) {
                                mDepartmentEntity = rootDepartmentEntity;
                                isLeafNode = fillGroupChildDeptData(rootDepartmentEntity, false);
                                showTitleText(rootDepartmentEntity.getDepartmentName());
                            }
                            final LongSparseArray<Integer> employeeCounts = tranvelCalculateDeptEmployeeNum();
                            showBackBtnStatus();
                            mDeptEmployeeNumberMap.clear();
                            for (int i = 0; i < employeeCounts.size(); i++) {
                                mDeptEmployeeNumberMap.append(employeeCounts.keyAt(i), employeeCounts.valueAt(i));
                            }
                            mContactTreeAdapter.setOnlineCounts(mDeptEmployeeNumberMap);
                            mContactTreeAdapter.notifyDataSetChanged();
                        }
                        if (!NetworkUtil.isConnected() && (mAllDepartmentEntities.size() == 0
                                || rootDepartmentEntity == null)) {
                            showEmptyView(true);
                            return;
                        }
                        if (mAllDepartmentEntities.size() == 0) {
                            showLoadingCirle();
                        }
                        EappContactLogic.getInstance().requestDeptTree(1, 1, PAGE_SIZE);
                    }
                });
            }
        });
    }

    /**
     * The tree page has its own title bar, so the main one is hidden until the tree is left.
     */
    void showContactTeeView() {
        scrollViews.setToScreen(CONTACT_TREE);
        navibarLayout.setVisibility(View.GONE);
    }

    /**
     * At the root, matched by id and name, the tree's exit button shows; elsewhere, or whenever
     * opened from the user's department, the one-level-up button shows instead.
     */
    void showBackBtnStatus() {
        if (mDepartmentEntity != null && rootDepartmentEntity != null
                && rootDepartmentEntity.getDepartmentId() == mDepartmentEntity.getDepartmentId() &&
                rootDepartmentEntity.getDepartmentName().equals(mDepartmentEntity.getDepartmentName())) {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
            return;
        }

        if (isFromDeptFlag) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else if (mDepartmentEntity != null && rootDepartmentEntity != null
                && rootDepartmentEntity.getDepartmentId() != mDepartmentEntity.getDepartmentId()) {
            contactTreeLastStage.setVisibility(View.VISIBLE);
            contactTreeBackBtn.setVisibility(View.GONE);
        } else {
            contactTreeLastStage.setVisibility(View.GONE);
            contactTreeBackBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the corp and root department names on a worker, then hands them to the main entrance
     * adapter on the main thread.
     */
    private void getCompanyDeptInfo() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DepartmentEntity corpEntity = EappContactLogic.getInstance().getRootDepartment();
                if (corpEntity != null) {
                    mCorpName = corpEntity.getDepartmentName();
                }
                DepartmentEntity currentDeptEntity = EappContactLogic.getInstance().getCorpRootDepartment();
                if (currentDeptEntity != null) {
                    mDeptName = currentDeptEntity.getDepartmentName();
                }
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mContactsGroupAdapter.setCompanyInfo(mCorpName, mDeptName);
                        mContactsGroupAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * @param contactGroup the group whose members are listed
     * @return the members of the group, for a topic without those already in it
     */
    public List<ContactsSelectSort> getSubContactsSort(ContactsSelectGroup contactGroup) {
        // Lists members of currentGroupId rather than of contactGroup's own id; kind 2 reads a
        // group list and other kinds an enterprise list, with topic starts passing imid.
        if (startFrom.equalsIgnoreCase(START_FROM_VALUE_TOPIC)) {
            if (contactGroup.getKind() == 2) {
                return ContactsSelectGroupLogic.getInstance().getGroupSortList(currentGroupId, imid);
            } else {
                return ContactsSelectGroupLogic.getInstance().getEappSortList(currentGroupId, imid);
            }
        } else {
            if (contactGroup.getKind() == 2) {
                return ContactsSelectGroupLogic.getInstance().getGroupSortListSimple(currentGroupId);
            } else {
                return ContactsSelectGroupLogic.getInstance().getEappSortListSimple(currentGroupId);
            }
        }
    }

}
