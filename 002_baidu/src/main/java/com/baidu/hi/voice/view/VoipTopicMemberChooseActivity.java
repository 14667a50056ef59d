/*
 * Lets the user pick people for a multi-party voice call from the members of the group or topic
 * given by imid and chatType, or, in recall mode, from friends and phone numbers passed in the
 * intent. ContactsLoadTask loads members off the UI thread and turns them into ContactsSelectSort
 * rows. It adds the current user and any live-call participants, gives each row a sort letter and
 * sorts the rows. The rows are shown through one adapter whose list setContacts refills in place.
 * Picking a row adds a chip to the header container, and the chip callbacks keep selectedIds and
 * phones in step; those two lists feed the limit checks, the select-all toggle and the confirm
 * action. handleMessage rebuilds the list on messages tagged with this imid, and the first
 * finished load also asks the server for fresh members.
 */
package com.baidu.hi.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ContactsSelectAdapter;
import com.baidu.hi.adapter.GlobalSearchAdapter.BaseHolder;
import com.baidu.hi.adapter.GlobalSearchAdapter.StaffHolder;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.FriendRelationLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.search.SearchPanel;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.ContactSortComparator;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.PinyinHelper;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.record.report.RecordReportEntity;
import com.baidu.hi.voice.utils.VoiceCallUtils;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.ContactsSelectPhoneNumHeaderWrapper;
import com.baidu.hi.widget.EmptyView;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.LetterSearchBar;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen state lives in instance fields read by the UI thread, the handler and ContactsLoadTask.
 * The activity also receives chip add and remove callbacks from the header container, and those
 * callbacks are what keep the selection lists current.
 */
public class VoipTopicMemberChooseActivity extends BaseActivity implements ContactsSelectHeaderContainer.OnChildChangedNotify {
    public static final String KEY_IMID = "key_imid";
    public static final String KEY_CHAT_TYPE = "key_chat_type";
    /**
     * chatType value for recall mode. In this mode members and phone numbers come from intent
     * extras, every loaded row is preselected, and confirm hands the picks to VoiceManager instead
     * of starting or extending a call.
     */
    public static final int CHAT_TYPE_RECALL = 10010;
    public static final String CALL_ENTRY = "call_entry";
    /**
     * Intent flag, read with a default of true. While it is true, a search result that matches no
     * list row can still be added as a new chip.
     */
    public static final String CAN_SEARCH_ALL = "can_search_all";
    private static final String TAG = "VoipTopicMemberChooseActivity";

    /**
     * Static, so it is shared by every instance, and initParam resets it to false. The first
     * finished load sets it after asking the server for members. Once it is true, an empty member
     * list ends the screen through a dialog.
     */
    static boolean startLoadRemote;
    RelativeLayout rootLayout;
    private FrameLayout contactsLayout;
    NaviBar navibarLayout;

    ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    private HorizontalSmoothScrollView contactsSelectScroll;
    LetterSearchBar letterSearchBar;
    private TextView letterSearchDialog;
    ListView listContacts;
    private EmptyView noContacts;
    private Button btnContactsSelect;
    private View searchBox;
    ContactsSelectAdapter mContactsSelectAdapter;
    /**
     * Rows backing the adapter. The adapter is built with this exact list object, so the list is
     * only ever refilled in place, never replaced.
     */
    ArrayList<ContactsSelectSort> mContactsSelectSort;
    ContactSortComparator pinyinComparator;
    SearchPanel searchListView;
    LinearLayout contentLayout;
    private View searchLayout;
    /**
     * Contacts from the last loadMembers call. It is null until then, and in recall mode it is
     * left unchanged when the intent carries no friend ids.
     */
    List<Contact> members;
    long imid;
    int chatType;
    String fromWhere;
    int callEntry;
    /**
     * Phone numbers currently picked. In recall mode loadMembers replaces this list with the
     * intent's list; after that, chips add numbers to it and remove them, and a number already
     * present is not added again.
     */
    List<String> phones = new ArrayList<>();
    /**
     * Count of phone numbers that came with the intent. The select-all button uses it to tell
     * whether every original number is still picked.
     */
    int phoneOriginSize;
    /**
     * True until the first 4114 message has been handled; while it is true, that message rebuilds
     * the list synchronously through refreshOnUI. initGroupAtDataFromRemote sets it again when a
     * group has no member timestamp yet.
     */
    private boolean firstLoadAndFirstReturn;
    /**
     * Imids of picked contacts. Only onChildAdded and onChildRemoved change it, so it follows the
     * avatar chips in the header, leaving out fixed rows. Together with phones it drives the
     * member limit and the select-all label.
     */
    final List<Long> selectedIds = new ArrayList<>();
    /**
     * Imids that may not be picked. initParam fills it with the caller's ids followed by the
     * current user's imid; it stays null only when the intent has no extras.
     */
    private long[] notSelectableFriendsId = null;
    boolean canSearchAll;
    /**
     * Group contacts timestamp, copied in initGroupAtDataFromRemote and compared with the current
     * time in milliseconds. It decides whether all group member info is refreshed, and it stays 0
     * until a group is found.
     */
    private long contactsTimestamp;
    private PinyinHelper characterParser;
    /**
     * UI 更新用 Handler
     */
    private final Handler contactsSelectHandler = new ActivityHandler(this);

    /**
     * Forwards messages to the activity through a weak reference, so a queued message does not
     * keep a closed activity in memory. Messages that arrive after the activity has been collected
     * are dropped.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<VoipTopicMemberChooseActivity> activityRef;

        ActivityHandler(VoipTopicMemberChooseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VoipTopicMemberChooseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * 处理调用方信息
     */
    @Override
    protected void initParam(Context context) {
        // Below, letterSearchBar, letterSearchDialog and navibarLayout are dereferenced, so this
        // relies on initView having already run. Without extras none of the fields below are set,
        // and imid stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imid = bundle.getLong(KEY_IMID, 0);
            chatType = bundle.getInt(KEY_CHAT_TYPE, 0);
            callEntry = bundle.getInt(CALL_ENTRY, 0);
            fromWhere = bundle.getString("start_from_key", "");
            canSearchAll = bundle.getBoolean(CAN_SEARCH_ALL, true);
            long[] notSelectFriends = bundle.getLongArray("key_cannot_select_friends");
            // The current user's imid is appended after the caller's ids, e.g. [11, 22] becomes
            // [11, 22, own imid]. With no list or an empty one, the array holds only the own imid,
            // so the user cannot pick themselves.
            if (notSelectFriends != null && notSelectFriends.length != 0) {
                notSelectableFriendsId = new long[notSelectFriends.length + 1];
                System.arraycopy(notSelectFriends, 0, notSelectableFriendsId, 0, notSelectFriends.length);
                notSelectableFriendsId[notSelectableFriendsId.length - 1] = AccountManager2.getInstance().getCurrentImid();
            } else {
                notSelectableFriendsId = new long[]{AccountManager2.getInstance().getCurrentImid()};
            }
        }

        // 实例化汉字转拼音类
        characterParser = PinyinHelper.getInstance();
        pinyinComparator = new ContactSortComparator();

        letterSearchBar.setTextView(letterSearchDialog);

        navibarLayout.setTitle(getResources().getString(R.string.contacts_select_title));
        // Touching the first two bar positions jumps straight to list positions 0 and 1. Any other
        // letter jumps to the first row whose section matches its first character. A letter with
        // no rows (-1) leaves the list where it is.
        letterSearchBar.setOnTouchingLetterChangedListener(new LetterSearchBar.LetterChangeListener() {
            @Override
            public void onLetterChanged(String s, int position) {
                if (position == 0) {
                    listContacts.setSelection(0);
                } else {
                    if (position == 1) {
                        listContacts.setSelection(1);
                    } else {
                        int p = mContactsSelectAdapter.getPositionForSection(s.charAt(0));
                        if (p != -1) {
                            listContacts.setSelection(p);
                        }
                    }
                }
            }
        });

        // A fresh start clears the static flag and the timestamp. As a result the first finished
        // load asks the server again, and the first 4114 reply takes the synchronous path.
        startLoadRemote = false;
        firstLoadAndFirstReturn = true;
        contactsTimestamp = 0;
        // While members is still null this hides the select-all button; a later load shows it
        // again when the member count allows.
        updateNaviteBar();
    }

    /**
     * 初始化界面UI
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView(Context context) {
        contactsLayout = (FrameLayout) findViewById(R.id.layout_group_at);
        navibarLayout = (NaviBar) findViewById(R.id.navibar_layout);

        letterSearchBar = (LetterSearchBar) findViewById(R.id.letter_search_bar);
        letterSearchDialog = (TextView) findViewById(R.id.letter_member_set_dialog);

        contactsSelectScroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        btnContactsSelect = (Button) findViewById(R.id.btn_contacts_select);

        // The search layout is inflated without a parent and later added as the list's header
        // view, so it scrolls with the rows and takes list position 0. Its search and organization
        // views are hidden and its bottom line is shown.
        searchLayout = LayoutInflater.from(this).inflate(R.layout.layout_contacts_search, null);
        View contactSearchView = searchLayout.findViewById(R.id.contacts_search_view);
        contactSearchView.setVisibility(View.GONE);

        View contactOrganization = searchLayout.findViewById(R.id.contacts_organization_view);
        contactOrganization.setVisibility(View.GONE);

        searchBox = searchLayout.findViewById(R.id.search_container);

        View contactSearchContainer = searchLayout.findViewById(R.id.contacts_search_image_container);
        contactSearchContainer.setVisibility(View.GONE);

        View contactSearchLine = searchLayout.findViewById(R.id.contacts_search_bottom_view);
        contactSearchLine.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口标志
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // initGroupAtView and setLetterSearchBarMargin dereference the list and letterSearchBar,
        // so those views must already have been found when super.onCreate returns. initGroupAtView
        // also starts the first background load.
        setSwipeBackEnable(false);
        initGroupAtView();
        setLetterSearchBarMargin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen closes as soon as it stops being visible, so picks are not kept across
        // leaving and returning.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_voip_topic_member_choose;
    }

    /**
     * 设置 handler
     */
    @Override
    protected Handler initHandler() {
        return contactsSelectHandler;
    }

    /**
     * 初始化listener
     */
    @Override
    protected void initListener(final Context context) {
        navibarLayout.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contactsSelectHeaderContainer.setOnChildChangedNotify(this);

        btnContactsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm checks the final total of picked contacts plus numbers. With no running
                // call the most allowed is 9; during a call it is 10 minus the call's non-transfer
                // members, e.g. 10 - 3 = 7. The test here is > because the total is final, while
                // isBeyond uses >= before one more pick.
                VoiceCall curentCall = VoiceManager.getInstance().getCurrentCall();
                if (null == curentCall) {
                    if (selectedIds.size() + phones.size() > 9) {
                        ToastUtil.showToast(getResources().getString(R.string.multi_conf_max_memebers_tips));
                        return;
                    }
                } else {
                    if (selectedIds.size() + phones.size() > 10 - curentCall.countNonTransferMembers()) {
                        ToastUtil.showToast(getResources().getString(R.string.multi_conf_max_memebers_tips));
                        return;
                    }
                }

                // Recall mode reports the action and passes both the picked imids and the picked
                // numbers to VoiceManager. It does not close the screen here.
                if (chatType == CHAT_TYPE_RECALL) {
                    RecordReportEntity reportEntity = new RecordReportEntity();
                    reportEntity.setEntry(2);
                    reportEntity.setOpt(2);
                    reportEntity.setExtOpt(1);
                    BusinessReport.report(reportEntity);

                    VoiceManager.getInstance().setAnotherCallsList(selectedIds, phones, callEntry);
                } else {
                    // Outside recall mode the start source decides: with no source, a new call is
                    // created or transferred; the multi-chat source invites into the running call;
                    // any other source does nothing.
                    if (TextUtils.isEmpty(fromWhere)) {
                        processTransferCall(context);
                    } else {
                        if ("start_from_value_chat_voice_multi".equals(fromWhere)) {
                            if (null == curentCall) {
                                ToastUtil.showToast(R.string.multi_conf_over);
                            } else {
                                // 邀请成员
                                CallInteractor2.getInstance().inviteMembers(selectedIds, null, false);
                                // The picked imids are invited with no phone list, then the screen
                                // closes.
                                ToastUtil.showToast(R.string.voice_member_invited);
                                finish();
                            }
                        }
                    }
                }
            }
        });
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

        // The back button doubles as a select-all and select-none toggle. updateNaviteBar decides
        // whether it is visible and which label it starts with.
        navibarLayout.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When everything is already selected (all members plus the original phone
                // numbers), the button shows "select all" and every chip is removed. Otherwise it
                // shows "select none", clears the chips and adds one for every selectable row. Removing first
                // means no row ends up with two chips.
                if (members != null && selectedIds.size() == members.size() && phones.size() == phoneOriginSize) {
                    navibarLayout.setBackTitle(VoipTopicMemberChooseActivity.this.getString(R.string.select_all));
                    setAllSelected(false);
                    for (ContactsSelectSort contact : mContactsSelectSort) {
                        contactsSelectHeaderContainer.removeView(getHeaderWapperByFriendId(contact));
                    }
                } else {
                    navibarLayout.setBackTitle(VoipTopicMemberChooseActivity.this.getString(R.string.select_no));
                    setAllSelected(true);
                    for (ContactsSelectSort contact : mContactsSelectSort) {
                        contactsSelectHeaderContainer.removeView(getHeaderWapperByFriendId(contact));
                    }
                    // Chips are added only for rows that are selectable and not fixed. So the
                    // current user and live participants get no chip, even though setAllSelected
                    // marked them selected. Each chip's position is the row's index.
                    int size = mContactsSelectSort.size();
                    for (int i = 0; i < size; i++) {
                        if (mContactsSelectSort.get(i).isSelectable() && !mContactsSelectSort.get(i).isFixed()) {
                            addSelectedFriend(mContactsSelectSort.get(i), i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Enables confirm. When the enterprise-app entrance for the contact selector is on, it offers
     * a two-item choice; otherwise it calls directly.
     */
    void processTransferCall(final Context context) {
        btnContactsSelect.setEnabled(true);
        if (EappManager2.getInstance().isEnabled()
                && EappManager2.getInstance().isEntranceEnabled("contact_selector_bottom")) {
            String[] transferCalls = getResources().getStringArray(R.array.voice_call_list);
            DialogManager.getInstance().showListDialog(context, getString(R.string.voice_call_list_title),
                    transferCalls, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Item positions follow the voice_call_list array: 0 calls directly
                            // and 1 opens DeviceLinkageLogic's transfer dialog. Any other index is
                            // ignored.
                            switch (position) {
                                case 0:
                                    callDirect();
                                    break;
                                case 1:
                                    // The guide confirmation appears only while the stored guide
                                    // state is 0. Its left button stores 1, so later taps go
                                    // straight to the transfer dialog; its right button just
                                    // closes the dialog.
                                    if (PreferenceUtil.getHiboxGuideState() == 0) {
                                        DialogManager.getInstance().showConfirmDialog(
                                                VoipTopicMemberChooseActivity.this.getString(R.string.transfer_to_hibox_guid_title),
                                                VoipTopicMemberChooseActivity.this.getString(R.string.transfer_to_hibox_guid_msg),
                                                VoipTopicMemberChooseActivity.this.getString(R.string.button_know2),
                                                new DialogManager.DialogCallback() {
                                                    @Override
                                                    public boolean leftLogic() {
                                                        PreferenceUtil.setHiboxGuideState(1);
                                                        DeviceLinkageLogic.transferState = 5;
                                                        DeviceLinkageLogic.getInstance().showTransferDialog(context, selectedIds);
                                                        BusinessReport.reportDeviceLinkage(1);
                                                        return true;
                                                    }

                                                    @Override
                                                    public boolean rightLogic() {
                                                        return true;
                                                    }
                                                });
                                    } else {
                                        // transferState is set to 5 before the dialog opens, the
                                        // same as in the guide path, and the picked imids are
                                        // handed over.
                                        DeviceLinkageLogic.transferState = 5;
                                        DeviceLinkageLogic.getInstance().showTransferDialog(context, selectedIds);
                                        BusinessReport.reportDeviceLinkage(1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            callDirect();
        }
    }

    /**
     * Starts a new multi-party call for this conversation with the picked imids, then closes the
     * screen.
     */
    void callDirect() {
        VoiceManager.getInstance().createMultiCall(imid, selectedIds, callEntry);
        finish();
    }

    /**
     * 初始化界面元素缺省值，并逻辑调用一些初始化函数
     */
    private void initGroupAtView() {
        // Makes sure the adapter created below receives a non-null, empty row list on the first
        // call.
        setContacts(null);
        letterSearchBar.setVisibility(View.GONE);

        // Views are looked up only once; later calls reuse them.
        if (listContacts == null) {
            listContacts = (ListView) findViewById(R.id.list_view);
        }

        if (noContacts == null) {
            noContacts = (EmptyView) findViewById(R.id.no_member);
        }

        listContacts.setEmptyView(noContacts);

        listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // 第0个位置是搜索框
                if (position == 0) {
                    return;
                }

                // The search header occupies list position 0, so the row index is one less than
                // the clicked position, e.g. position 3 selects mContactsSelectSort.get(2).
                position = position - 1;
                String displayName = mContactsSelectSort.get(position).getDisplayName();
                // Rows with an empty display name cannot be toggled, except phone rows of type 6
                // or 7.
                if (StringUtils2.isEmpty(displayName) && (mContactsSelectSort.get(position).getContactType() != 6)
                        && (mContactsSelectSort.get(position).getContactType() != 7)) {
                    return;
                }
                ContactsSelectSort contactsSelectSort = mContactsSelectSort.get(position);
                // Unselectable rows never toggle: the current user, live participants and ids from
                // the caller. Fixed rows never toggle either.
                if (!contactsSelectSort.isSelectable() || contactsSelectSort.isFixed()) {
                    return;
                }

                // Deselecting removes the matching chip, and onChildRemoved is where the imid or
                // number leaves the selection lists. Selecting first checks the member limit and
                // only then adds a chip.
                if (contactsSelectSort.isSelected()) {
                    contactsSelectSort.setSelected(false);
                    view.findViewById(R.id.img_avator_selector).setSelected(false);
                    View selectView = getHeaderWapperByFriendId(contactsSelectSort);
                    if (selectView != null) {
                        contactsSelectHeaderContainer.removeView(selectView);
                    }
                } else {
                    if (isBeyond()) {
                        return;
                    }
                    view.findViewById(R.id.img_avator_selector).setSelected(true);
                    contactsSelectSort.setSelected(true);
                    addSelectedFriend(contactsSelectSort, position);
                }
                // Repaints all rows so the selector drawn by the adapter matches the changed flag.
                mContactsSelectAdapter.notifyDataSetChanged();
            }
        });

        // The adapter is created once. addHeaderView runs before setAdapter because older ListView
        // versions reject header views added after an adapter is set.
        if (mContactsSelectAdapter == null) {
            mContactsSelectAdapter = new ContactsSelectAdapter(VoipTopicMemberChooseActivity.this, mContactsSelectSort, listContacts, true);
            initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
            listContacts.addHeaderView(searchLayout);
            listContacts.setAdapter(mContactsSelectAdapter);
        }

        // Starts the first background load; its result fills the list and sends the one-time
        // remote member request.
        updateGroupAtData();
        LogUtil.D(TAG, "updateGroupAtData - initGroupAtView");
    }

    /**
     * Returns true, after the limit toast, when picked contacts plus numbers already reach the
     * cap. The cap is 9 with no running call, or 10 minus the call's non-transfer members during
     * one; 4 members leave room for 6. A second check then compares the same total with 9, or with
     * 10 for the multi-chat source.
     */
    boolean isBeyond() {
        int maxNum = 9;
        VoiceCall curentCall = VoiceManager.getInstance().getCurrentCall();
        if (null == curentCall) {
            if (selectedIds.size() + phones.size() >= maxNum) {
                ToastUtil.showToast(getResources().getString(R.string.multi_conf_max_memebers_tips));
                return true;
            }
        } else {
            if (selectedIds.size() + phones.size() >= 10 - curentCall.countNonTransferMembers()) {
                ToastUtil.showToast(getResources().getString(R.string.multi_conf_max_memebers_tips));
                return true;
            }
        }

        if ("start_from_value_chat_voice_multi".equals(fromWhere)) {
            maxNum = 10;
        }

        if (selectedIds.size() + phones.size() >= maxNum) {
            ToastUtil.showToast(getResources().getString(R.string.multi_conf_max_memebers_tips));
            return true;
        }
        return false;
    }

    /**
     * Only messages whose obj is a Long equal to this screen's imid are handled, and the
     * comparison unboxes, so values are compared. Every handled case ends in a rebuild of the
     * rows, either synchronously or through a background load.
     */
    void handleMessage(Message msg) {
        if (!(msg.obj instanceof Long && (Long) msg.obj == imid)) {
            return;
        }

        switch (msg.what) {
            case 4113: {
                updateGroupAtData();
                break;
            }
            case 4114: {
                // Only the first reply after a start, or after a group reports no member
                // timestamp, rebuilds synchronously; later replies use the background task.
                if (firstLoadAndFirstReturn) {
                    firstLoadAndFirstReturn = false;
                    refreshOnUI();
                } else {
                    updateGroupAtData();
                }
                break;
            }
            case 12375:
            case 12401: {
                updateGroupAtData();
                break;
            }
            case 12369: {
                // An arg1 of 1 selects the synchronous rebuild; any other value uses the
                // background load.
                if (msg.arg1 == 1) {
                    refreshOnUI();
                } else {
                    updateGroupAtData();
                }
                break;
            }
            case 4121: {
                LogUtil.D(TAG, "GROUP_SUCCESS");
                if (msg.arg1 == 1) {
                    // The member refresh runs once at least seven days have passed since
                    // contactsTimestamp, i.e. 7 × 24 × 3600 × 1000 = 604800000 ms. While
                    // contactsTimestamp is still 0 the difference is the whole current epoch time,
                    // so the refresh runs.
                    long currentTime = System.currentTimeMillis();
                    // 超过七天
                    if (currentTime - contactsTimestamp >= 604800000L) {
                        GroupMemberLogic.getInstance().updateAllGroupMemberInfo(imid);
                    }
                }
                updateGroupAtData();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Synchronous counterpart of ContactsLoadTask, run on the UI thread. It reloads members and
     * rebuilds rows with the current user, live participants, sort letters and order, but it adds
     * no phone-number rows and does not preselect recall rows.
     */
    private void refreshOnUI() {
        loadMembers();
        setContacts(ContactsSelectGroupLogic.getInstance().toSortList(members));
        addMembersShouldBeShow(mContactsSelectSort);
        filledDataByContacts(mContactsSelectSort);

        // 根据a-z进行排序源数据
        Collections.sort(mContactsSelectSort, pinyinComparator);
        if (mContactsSelectSort.size() < 1) {
            letterSearchBar.setVisibility(View.GONE);
        } else {
            letterSearchBar.setVisibility(View.VISIBLE);
        }
        initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
        initCannotSelectContacts(mContactsSelectSort);

        mContactsSelectAdapter.notifyDataSetChanged();
        updateNaviteBar();
    }

    /**
     * In recall mode, reads the friend ids and numbers given in the intent. In other modes it asks
     * ContactsSelectGroupLogic for the members of imid by chatType.
     */
    void loadMembers() {
        if (chatType == CHAT_TYPE_RECALL) {
            long[] defaultSelectFriendIds = getIntent().getLongArrayExtra("key_default_select_friends");
            phones = getIntent().getStringArrayListExtra("key_default_select_phone");
            // phones is replaced by the intent's list on every call, and that list's size is kept
            // for the select-all check.
            phoneOriginSize = phones.size();
            // Ids without a stored friend are skipped, so members can be shorter than the id
            // array. Without an id array, members keeps its previous value.
            if (defaultSelectFriendIds != null) {
                members = new ArrayList<>();
                for (long memberId : defaultSelectFriendIds) {
                    Contact friendInfo = ContactManager.getInstance().getFriend(memberId);
                    if (friendInfo != null) {
                        members.add(friendInfo);
                    }
                }
            }
        } else {
            members = ContactsSelectGroupLogic.getInstance().getMembersByType(imid, chatType);
        }
    }

    /**
     * Replaces the letter bar's layout params with wrap-content size, the old left, right and
     * bottom margins, no top margin and end gravity. It then sets the width to 72 pixels.
     */
    private void setLetterSearchBarMargin() {
        FrameLayout.LayoutParams rllParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams orllParams = (FrameLayout.LayoutParams) letterSearchBar.getLayoutParams();
        rllParams.setMargins(orllParams.leftMargin, 0, orllParams.rightMargin, orllParams.bottomMargin);
        rllParams.gravity = Gravity.END;
        letterSearchBar.setLayoutParams(rllParams);
        letterSearchBar.getLayoutParams().width = 72;
    }


    /**
     * Each call starts a new ContactsLoadTask. AsyncTask.execute queues tasks on one serial
     * executor, so loads finish in order and the last one to finish sets the rows.
     */
    private void updateGroupAtData() {
        new ContactsLoadTask().execute();
    }

    /**
     * Builds the complete row list off the UI thread, then applies it on the UI thread, where it
     * also sets the title and handles the remote request.
     */
    class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<ContactsSelectSort>> {
        /**
         * The rows are the members, one row per picked phone number, the current user and any live
         * participants; each gets a sort letter and then the list is sorted. loadMembers here also
         * reassigns the members and phones fields that the UI code reads.
         */
        @Override
        protected ArrayList<ContactsSelectSort> doInBackground(Void... params) {
            loadMembers();
            ArrayList<ContactsSelectSort> list = ContactsSelectGroupLogic.getInstance().toSortList(members);
            for (String phone : phones) {
                ContactsSelectSort phoneNum = new ContactsSelectSort();
                phoneNum.setPhoneNum(phone);
                phoneNum.setSelectable(true);
                // A number that matches a stored contact is shown under the contact's name, or
                // under the number when the name is empty. It gets type 6 when the contact's type
                // is 2 and type 7 otherwise. A number with no match is shown as itself with type
                // 5.
                Contact contact = ContactLogic.getInstance().getContactByPhone(phone);
                if (contact != null) {
                    String name = !StringUtils2.isNotEmpty(contact.getName()) ?
                            phone : contact.getName();
                    phoneNum.setDisplayName(name);
                    if (contact.getType() == 2) {
                        phoneNum.setContactType(6);
                    } else {
                        phoneNum.setContactType(7);
                    }
                } else {
                    phoneNum.setDisplayName(phone);
                    phoneNum.setContactType(5);
                }
                list.add(phoneNum);
            }
            addMembersShouldBeShow(list);
            filledDataByContacts(list);

            // 根据a-z进行排序源数据
            Collections.sort(list, pinyinComparator);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsSelectSort> result) {
            // Recall mode pre-selects every row. All rows are marked selected, and chips are added
            // for phone-type rows and for everyone except the current user. This happens on each
            // load, and rows that already have a chip are skipped, so a reload adds no second set.
            if (chatType == CHAT_TYPE_RECALL) {
                for (int i = 0; i < result.size(); i++) {
                    ContactsSelectSort contactsSelectSort = result.get(i);
                    contactsSelectSort.setSelected(true);
                    if (((contactsSelectSort.getContactType() == 5) ||
                            (contactsSelectSort.getContactType() == 6) ||
                            (contactsSelectSort.getContactType() == 7) ||
                            (contactsSelectSort.getImid() != AccountManager2.getInstance().getCurrentImid()))
                            && getHeaderWapperByFriendId(contactsSelectSort) == null) {
                        addSelectedFriend(contactsSelectSort, i);
                    }
                }
            }
            // The result is copied into the adapter's list. Then the letter bar, the unselectable
            // flags, the rows and the select-all button are refreshed, so the flags are on the new
            // rows before they are drawn.
            setContacts(result);
            if (mContactsSelectSort.size() < 1) {
                letterSearchBar.setVisibility(View.GONE);
            } else {
                letterSearchBar.setVisibility(View.VISIBLE);
            }
            initLetterSearchBar(mContactsSelectAdapter, mContactsSelectSort);
            initCannotSelectContacts(mContactsSelectSort);
            mContactsSelectAdapter.notifyDataSetChanged();
            updateNaviteBar();
            // isOverFiveBillion decides whether imid is looked up as a topic or as a group. Either
            // way the title is the shortened name plus a member count, or the default title when
            // nothing is stored.
            if (VoiceCallUtils.isOverFiveBillion(imid)) {
                Topic topic = TopicManager.getInstance().getTopicDetail(imid);
                if (topic != null) {
                    navibarLayout.setTitle(processTopicName(topic.getTopicName()));
                } else {
                    navibarLayout.setTitle(getString(R.string.contacts_select_title));
                }
            } else {
                Group group = GroupManager.getInstance().getGroup(imid);
                if (group != null) {
                    navibarLayout.setTitle(processTopicName(group.getDisplayName()));
                } else {
                    navibarLayout.setTitle(getString(R.string.contacts_select_title));
                }
            }

            // After the first load, an empty or missing member list shows a one-button dialog
            // whose button closes the screen, and hasActiveDialog keeps repeated loads from
            // stacking dialogs. The first load instead sends the remote request and sets the flag,
            // even when its member list was empty.
            if (startLoadRemote && ((members == null) || members.isEmpty())) {
                if (!DialogManager.getInstance().hasActiveDialog(VoipTopicMemberChooseActivity.this)) {
                    DialogManager.getInstance().showConfirmDialog(null, getString(R.string.call_multi_only_one),
                            getString(R.string.button_know), new DialogManager.DialogCallback() {
                                @Override
                                public boolean leftLogic() {
                                    finish();
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    return true;
                                }
                            }, false);
                }
            } else {
                if (!startLoadRemote) {
                    initGroupAtDataFromRemote();
                    startLoadRemote = true;
                }
            }
        }
    }

    /**
     * For each id in notSelectableFriendsId, only the first row with that imid is made
     * unselectable, and rows without an imid are skipped. Long.equals compares the row's id with
     * the boxed array value by value.
     */
    void initCannotSelectContacts(ArrayList<ContactsSelectSort> contacts) {
        if (notSelectableFriendsId == null) {
            return;
        }

        for (long cantSelectFriendId : notSelectableFriendsId) {
            for (int i = 0, size = contacts.size(); i < size; i++) {
                if (contacts.get(i).getImid() != null && contacts.get(i).getImid().equals(cantSelectFriendId)) {
                    contacts.get(i).setSelectable(false);
                    break;
                }
            }
        }
        mContactsSelectAdapter.notifyDataSetChanged();
    }

    /**
     * The select-all toggle is shown only when members is known, has fewer than 10 entries and the
     * multi-chat source did not open the screen. Its label is select-none when picked imids plus
     * numbers equal the member count, e.g. 3 + 1 with 4 members; otherwise it is select-all.
     */
    void updateNaviteBar() {
        if ((members != null) && (members.size() < 10) && (!"start_from_value_chat_voice_multi".equals(fromWhere))) {
            navibarLayout.setBackVisibility(View.VISIBLE);
            if ((selectedIds == null) || ((selectedIds.size() + phones.size()) != members.size())) {
                navibarLayout.setBackTitle(VoipTopicMemberChooseActivity.this.getString(R.string.select_all));
            } else {
                navibarLayout.setBackTitle(VoipTopicMemberChooseActivity.this.getString(R.string.select_no));
            }
        } else {
            navibarLayout.setBackVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for fresh members. When offline it only puts the no-network text in the
     * empty view. Only chatType 2 and 6 send a request.
     */
    void initGroupAtDataFromRemote() {
        LogUtil.D(TAG, "initGroupAtDataFromRemote");
        if (!NetworkUtil.isConnected()) {
            noContacts.setText(getResources().getString(R.string.alert_no_network));
        } else if (chatType == 2) {
            Group group = GroupManager.getInstance().getGroup(imid);
            if (group != null) {
                contactsTimestamp = group.contactsTimestamp;
                // A group with no member timestamp yet sets firstLoadAndFirstReturn again, so its
                // first member reply is handled synchronously. The stored member timestamp goes
                // with the request.
                if (group.memberTimestamp < 1) {
                    firstLoadAndFirstReturn = true;
                }

                GroupMemberLogic.getInstance().getGroupMember(imid, 0, group.memberTimestamp);
            }
        } else if (chatType == 6) {
            Topic topic = TopicManager.getInstance().getTopic(imid);
            // An unknown topic requests its members from timestamp 0. A stored topic requests from
            // its member timestamp only when its status is 0; otherwise nothing is sent.
            if (topic == null) {
                TopicManager.getInstance().requestTopicMembers(imid, 0);
            } else if (topic.status == 0) {
                TopicManager.getInstance().requestTopicMembers(imid, topic.memberTimestamp);
            }
        }
    }

    /**
     * Refills the one list object the adapter was built with, so the adapter always shows
     * mContactsSelectSort without being handed a new list. Null just empties it.
     */
    void setContacts(List<ContactsSelectSort> list) {
        if (mContactsSelectSort == null) {
            mContactsSelectSort = new ArrayList<>();
        }
        if (list != mContactsSelectSort) {
            mContactsSelectSort.clear();
            if (list != null) {
                mContactsSelectSort.addAll(list);
            }
        }
    }

    /**
     * Marks every row of the list selected or not and repaints it; the select-all button calls it
     * with false when everything was selected (all chips are then removed) and with true otherwise
     * (a chip is then added for every selectable row).
     */
    void setAllSelected(boolean selected) {
        for (ContactsSelectSort sort : mContactsSelectSort) {
            sort.setSelected(selected);
        }
        mContactsSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the letter bar and turns on section letters in the adapter.
     */
    void initLetterSearchBar(ContactsSelectAdapter contactsAdapter, ArrayList<ContactsSelectSort> contacts) {
        letterSearchBar.setVisibility(View.VISIBLE);
        contactsAdapter.setShowSectionLetter(true);
    }

    /**
     * 为listview填充数据
     */
    void filledDataByContacts(ArrayList<ContactsSelectSort> datas) {
        // Gives each row a one-character sort letter for sections and ordering: the upper-cased
        // first character of the name's pinyin when it is A to Z, otherwise "#". For example, a
        // pinyin of "li" gives "L". A pinyin that starts with a digit gives "#", and so do blank
        // names and names with no pinyin.
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            String displayName = datas.get(i).getDisplayName();
            if (displayName == null || displayName.trim().length() == 0) {
                datas.get(i).setSortLetters("#");
            } else {
                // 获得displayName的汉语拼音首字母
                String pinyin = characterParser.toPinyin(displayName);
                if (!TextUtils.isEmpty(pinyin)) {
                    pinyin = pinyin.substring(0, 1);
                    pinyin = pinyin.toUpperCase();
                } else {
                    LogUtil.e(TAG, "===---=== pinyin is null displayName = " + displayName);
                    pinyin = "#";
                }

                if (pinyin.matches("[A-Z]")) {
                    datas.get(i).setSortLetters(pinyin);
                } else {
                    datas.get(i).setSortLetters("#");
                }
            }
        }
    }

    /**
     * Appends the current user as a selected but unselectable row, so they are listed but cannot
     * be picked. Outside recall mode, while a call is running, each speaking participant is also
     * appended as a selected, unselectable type 5 row shown by phone number.
     */
    void addMembersShouldBeShow(ArrayList<ContactsSelectSort> contacts) {
        UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        ContactsSelectSort contactsSelectSort = new ContactsSelectSort();
        contactsSelectSort.setDisplayName(userInfo.getDisplayName());
        contactsSelectSort.setImid(userInfo.imid);
        contactsSelectSort.setHeadImageUrl(userInfo.avatar);
        contactsSelectSort.setSelected(true);
        contactsSelectSort.setSelectable(false);
        contacts.add(contactsSelectSort);
        if (chatType != CHAT_TYPE_RECALL && VoiceManager.getInstance().getCurrentCall() != null) {
            ArrayList<Participant> participants = VoiceManager.getInstance().getCurrentCall().getSpeakingMembers();
            if (participants != null) {
                for (Participant participant : participants) {
                    ContactsSelectSort phoneNum = new ContactsSelectSort();
                    phoneNum.setDisplayName(participant.phoneNumber);
                    phoneNum.setImid(participant.imid);
                    phoneNum.setContactType(5);
                    phoneNum.setSelected(true);
                    phoneNum.setSelectable(false);
                    contacts.add(phoneNum);
                }
            }
        }
    }

    /**
     * Builds the chip for a picked row and adds it to the container. Every chip is square at the
     * chat_head size with a px_15 left margin. Type 5 rows and group-like rows use the phone chip
     * layout, and all other rows use an avatar chip; each path marks the row selected.
     */
    void addSelectedFriend(ContactsSelectSort contactsSelectSort, int position) {
        int head = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(head, head);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);

        if (contactsSelectSort.getContactType() == 5) {
            ContactsSelectPhoneNumHeaderWrapper wrapper = (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(this).inflate(R.layout.layout_contacts_select_phone_header_wrapper, null);
            wrapper.setContainer(contactsSelectHeaderContainer);
            TextView cpName = (TextView) wrapper.findViewById(R.id.iv_contacts_select_phone_display_name);
            String nameString = contactsSelectSort.getDisplayName();
            // A phone chip shows only the last four characters of the display name, e.g.
            // "5551234567" shows "4567". Shorter names and null are shown as they are.
            if (nameString != null && nameString.length() >= 4) {
                cpName.setText(nameString.substring(nameString.length() - 4, nameString.length()));
            } else {
                cpName.setText(nameString);
            }
            wrapper.setLayoutParams(params);
            wrapper.setContactsSelectSort(contactsSelectSort);
            contactsSelectSort.setSelected(true);
            contactsSelectHeaderContainer.addView(wrapper);
        } else if (contactsSelectSort.isGroupLike()) {
            ContactsSelectPhoneNumHeaderWrapper wrapper = (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(this).inflate(R.layout.layout_contacts_select_phone_header_wrapper, null);
            wrapper.setContainer(contactsSelectHeaderContainer);
            CircleImageView avatar = (CircleImageView) wrapper.findViewById(R.id.img_avatar);
            TextView cpName = (TextView) wrapper.findViewById(R.id.iv_contacts_select_phone_display_name);
            // Group-like chips use a flat colour in place of an avatar: record_call_2 for type 6
            // and record_call_9 otherwise. The label is the abbreviated display name, or the phone
            // number when the name is empty.
            if (contactsSelectSort.getContactType() == 6) {
                avatar.setImageResource(R.color.record_call_2);
            } else {
                avatar.setImageResource(R.color.record_call_9);
            }

            String name = !StringUtils2.isNotEmpty(contactsSelectSort.getDisplayName()) ?
                    contactsSelectSort.getPhoneNum() : contactsSelectSort.getDisplayName();
            cpName.setText(NameAbbreviator.abbreviateName(name));
            wrapper.setLayoutParams(params);
            wrapper.setContactsSelectSort(contactsSelectSort);
            contactsSelectSort.setSelected(true);
            contactsSelectHeaderContainer.addView(wrapper);
        } else {
            // The avatar source depends on the row type. Type 4 loads from its web url, type 2
            // uses the group's head, and type 3 uses the topic icon. Any other type loads the
            // row's url with the online default, keyed by imid.
            ContactsSelectHeaderWapper wrapper = new ContactsSelectHeaderWapper(this, contactsSelectHeaderContainer, true);
            wrapper.setLayoutParams(params);
            if (contactsSelectSort.getContactType() == 4) {
                HttpImageLoader.getInstance().loadAvatar(contactsSelectSort.getHeadImageUrl(), wrapper);
            } else if (contactsSelectSort.getContactType() == 2) {
                // The group's own head file name is the avatar key, used when the sort carries no
                // web url.
                Long gid = contactsSelectSort.getImid();
                Group group = gid == null ? null : GroupManager.getInstance().getGroup(gid);
                String groupAvatarKey = group == null ? null : Group.buildHeadUrl(group.head);
                ImageLoader.getInstance().loadImage(contactsSelectSort.getHeadImageUrl(),
                        groupAvatarKey,
                        R.drawable.default_headicon_group,
                        wrapper,
                        contactsSelectSort.getTimestamp(),
                        true,
                        TAG);
            } else if (contactsSelectSort.getContactType() == 3) {
                // A topic has no avatar of its own; the default topic icon is shown.
                ImageLoader.getInstance().loadImage(null,
                        R.drawable.ic_default_headicon_topic, wrapper,
                        contactsSelectSort.getTimestamp(), false, TAG);
            } else {
                ImageLoader.getInstance().loadImage(contactsSelectSort.getHeadImageUrl(),
                        R.drawable.default_headicon_online, wrapper,
                        contactsSelectSort.getImid(),
                        false, TAG);
            }

            // The row is attached before addView because onChildAdded reads it back from the chip
            // to record the imid.
            wrapper.setPosition(position);
            wrapper.setContainer(contactsSelectHeaderContainer);
            wrapper.setContactsSelectSort(contactsSelectSort);
            contactsSelectHeaderContainer.addView(wrapper);
            contactsSelectSort.setSelected(true);
        }
    }

    /**
     * Returns the chip belonging to a row, or null. Because && binds tighter than ?:, a non-custom
     * row is matched against avatar chips by imid, and a custom-type row against phone chips by
     * phone number. A chip of the other kind never matches.
     */
    View getHeaderWapperByFriendId(ContactsSelectSort contactsSelectSort) {
        int childCount = contactsSelectHeaderContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = contactsSelectHeaderContainer.getChildAt(i);
            if ((childView instanceof ContactsSelectHeaderWapper) && !contactsSelectSort.isCustomType() ?
                    ((ContactsSelectHeaderWapper) childView).getContactsSelectSort().getImid().longValue() == contactsSelectSort.getImid().longValue()
                    : childView instanceof ContactsSelectPhoneNumHeaderWrapper && contactsSelectSort.isCustomType() &&
                    contactsSelectSort.getPhoneNum().equals(((ContactsSelectPhoneNumHeaderWrapper) childView).getContactsSelectSort().getPhoneNum())) {
                return childView;
            }
        }
        return null;
    }

    /**
     * Scrolls the chip strip to its full width so the newest chip, at the end, is in view.
     */
    @Override
    public void onChildAdded() {
        contactsSelectScroll.smoothScrollToOffset(contactsSelectHeaderContainer.getWidth(), 0);
    }

    /**
     * The confirm button shows the chip count through the capture_call_complete format and is
     * enabled only while at least one chip exists.
     */
    @Override
    public void onChildNumChanged() {
        int count = contactsSelectHeaderContainer.getChildCount();
        btnContactsSelect.setText(String.format(getResources().getString(R.string.capture_call_complete), count));
        if (count > 0) {
            btnContactsSelect.setEnabled(true);
        } else {
            btnContactsSelect.setEnabled(false);
        }
    }

    /**
     * The chip's row is unselected and its imid or number is dropped. selectedIds.remove receives
     * a Long object, so the remove(Object) overload runs and removes by value, not by index.
     */
    @Override
    public void onChildRemoved(View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            ContactsSelectSort contactsSelectSort = ((ContactsSelectHeaderWapper) view).getContactsSelectSort();
            contactsSelectSort.setSelected(false);
            selectedIds.remove(contactsSelectSort.getImid());
        } else if (view instanceof ContactsSelectPhoneNumHeaderWrapper) {
            ContactsSelectSort contactsSelectSort = ((ContactsSelectPhoneNumHeaderWrapper) view).getContactsSelectSort();
            contactsSelectSort.setSelected(false);
            phones.remove(contactsSelectSort.getPhoneNum());
        }
        mContactsSelectAdapter.notifyDataSetChanged();
        updateNaviteBar();
    }

    /**
     * Avatar chips add their imid unless the row is fixed. Phone chips add their number unless the
     * row is fixed or the number is already present; imids get no such duplicate check.
     */
    @Override
    public void onChildAdded(View view) {
        if (view instanceof ContactsSelectHeaderWapper) {
            ContactsSelectSort contactsSelectSort = ((ContactsSelectHeaderWapper) view).getContactsSelectSort();
            if (!contactsSelectSort.isFixed()) {
                selectedIds.add(contactsSelectSort.getImid());
            }
        } else if (view instanceof ContactsSelectPhoneNumHeaderWrapper) {
            ContactsSelectSort contactsSelectSort = ((ContactsSelectPhoneNumHeaderWrapper) view).getContactsSelectSort();
            if (!contactsSelectSort.isFixed() && !phones.contains(contactsSelectSort.getPhoneNum())) {
                phones.add(contactsSelectSort.getPhoneNum());
            }
        }
        updateNaviteBar();
    }

    /**
     * Opens the search panel over the list. It is created on first use, anchored at the top of the
     * contacts layout, and reused after that.
     */
    void startSearch() {
        letterSearchBar.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);

        float top = contactsLayout.getTop();
        if (searchListView == null) {
            searchListView = new SearchPanel(this, rootLayout, contentLayout, top, new SearchPanel.SearchActionListener() {

                @Override
                public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped result's holder supplies its id; this local imid hides the field
                    // of the same name for the rest of the method.
                    BaseHolder tag = (BaseHolder) view.getTag();
                    long imid = tag.id;
                    // A result is added only if the limit allows one more pick. An id in
                    // notSelectableFriendsId gets the busy toast instead, and an id already picked
                    // gets the already-selected toast.
                    if (!isBeyond()) {
                        if (!isContainCurrentItem(imid)) {
                            if (!selectedIds.contains(imid)) {
                                boolean find = false;
                                // Rows of types 5, 6 and 7 are skipped. An unselected row with the
                                // same imid is selected and chipped at its own index, and find
                                // records that a row was used.
                                for (int i = 0, size = mContactsSelectSort.size(); i < size; i++) {
                                    ContactsSelectSort contactsSelectSort = mContactsSelectSort.get(i);
                                    if ((contactsSelectSort.getContactType() != 5) && (contactsSelectSort.getContactType() != 6)
                                            && (contactsSelectSort.getContactType() != 7)) {
                                        if (imid == contactsSelectSort.getImid()) {
                                            if (!contactsSelectSort.isSelected()) {
                                                contactsSelectSort.setSelected(true);
                                                find = true;
                                                addSelectedFriend(contactsSelectSort, i);
                                            }
                                        }
                                    }
                                }
                                // When no row was used and searching everyone is allowed, a new
                                // row is built from the result's id and head url. For staff
                                // results it also takes the staff name, staff id, staff head url,
                                // type 4 and the current corp id. It is chipped with position 0,
                                // since it has no list index.
                                if (!find && canSearchAll) {
                                    ContactsSelectSort selectSort = new ContactsSelectSort();
                                    selectSort.setImid(imid);
                                    selectSort.setHeadImageUrl(tag.headUrl);
                                    if (tag.type.equals("staffs")) {
                                        StaffHolder staffTag = (StaffHolder) tag;
                                        selectSort.setDisplayName(staffTag.staffName);
                                        selectSort.setBaiduId(staffTag.baiduId);
                                        selectSort.setHeadImageUrl(staffTag.staffHeadUrl);
                                        selectSort.setContactType(4);
                                        selectSort.setTeamId(AccountManager2.getInstance().getCorpId());
                                    }
                                    addSelectedFriend(selectSort, 0);
                                    find = true;
                                }
                                // Nothing was added, so the multi_conf_has_old_version toast is
                                // shown.
                                if (!find) {
                                    ToastUtil.showToast(getResources().getString(R.string.multi_conf_has_old_version));
                                }
                            } else {
                                ToastUtil.showToast(R.string.self_contain_in_selection);
                            }
                        } else {
                            ToastUtil.showToast(R.string.error_callee_busy);
                        }
                    }
                }

                @Override
                public void onItemLongClicked(AdapterView<?> parent, View view, int position,
                                            long id) {
                }

                // Each text change runs a friend search whose results go to the panel's own
                // listener.
                @Override
                public void onSearchTextChanged(String text) {
                    FriendRelationLogic.getInstance().searchFriends(text, searchListView.getGlobalSearchListener(), false);
                }

                @Override
                public void showAmEndProcessor() {
                    VoipTopicMemberChooseActivity.this.showAmEndProcessor();
                }

                @Override
                public void hideAmEndProcessor() {
                    VoipTopicMemberChooseActivity.this.hideAmEndProcessor();
                }
            });
        }
        // Every open re-activates the panel, shows its action button and starts the opening
        // animation with an empty query.
        searchListView.setSearchActive(true);
        searchListView.setShowActionButton(true);
        searchListView.setAdapterFlag(true);
        searchListView.showSearchWithAnimation(null, "");
    }

    /**
     * Pins the content above input_content_normal at the top of the root. It then sets the
     * contacts adapter on the list again, re-applies the unselectable flags and shows the letter
     * bar.
     */
    void showAmEndProcessor() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, R.id.input_content_normal);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.setLayoutParams(params);
        listContacts.setAdapter(mContactsSelectAdapter);
        initCannotSelectContacts(mContactsSelectSort);
        letterSearchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the content layout to match-parent width and wrap-content height with no position
     * rules.
     */
    void hideAmEndProcessor() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Linear scan; returns true when the id appears in notSelectableFriendsId.
     */
    boolean isContainCurrentItem(long id) {
        boolean result = false;
        for (long anId : notSelectableFriendsId) {
            if (anId == id) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Names longer than 7 characters are cut to 7 and followed by the ellipsis string. Then the
     * member count, members plus one, is appended through topic_member_num. For example, a
     * 10-character name with 4 members gives its first 7 characters, the ellipsis and the count
     * text for 5.
     */
    String processTopicName(String topicName) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils2.isNotEmpty(topicName)) {
            if (topicName.length() > 7) {
                sb.append(topicName, 0, 7);
                sb.append(getString(R.string.topic_sys_message_ellipsis));
            } else {
                sb.append(topicName);
            }
        } else {
            sb.append(topicName);
        }
        sb.append(getString(R.string.topic_member_num, members.size() + 1));
        return sb.toString();
    }
}
