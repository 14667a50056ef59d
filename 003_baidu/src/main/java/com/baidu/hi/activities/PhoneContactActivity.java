/*
 * Shows the user's phone contacts in an indexed list and, when opened from a voice-call entry,
 * lets the user pick contacts into a header strip and then start a call or a transfer. The
 * "contact_type" extra chooses the source: contacts held by PhoneContactLogic or contacts read
 * from the device. initParam reads the launch extras, builds the adapter and starts the first
 * load; refreshPhoneContactsListData loads rows on a worker thread and fills mListData on the UI
 * thread. mContactsSelectSortList is shared by the adapter, the header container callbacks and the
 * call button, and it goes back to the caller as the activity result. initParam uses views found
 * in initView, so initView has to run first.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ContactsAdapter;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PhoneContact;
import com.baidu.hi.logic.PhoneContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.LocalContactUtil;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.ContactsSelectPhoneNumHeaderWrapper;
import com.baidu.hi.widget.HorizontalSmoothScrollView;
import com.baidu.hi.widget.NaviBar;
import com.woozzu.android.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友-电话联系人
 */
public class PhoneContactActivity extends BaseActivity implements ContactsSelectHeaderContainer.OnChildChangedListener {

    /**
     * Log tag used by the list loader and by the selection callbacks when they dump the current
     * selection.
     */
    private static final String TAG = "PhoneContactActivity";

    /**
     * The list the adapter is bound to, and the list the click handler indexes by row position; it
     * is changed only on the UI thread, in onPostExecute.
     */
    final List<PhoneContact> mListData = new ArrayList<>();
    private NaviBar naviBar;
    IndexableListView mListView;
    LinearLayout emptyView;
    LinearLayout localEmptyView;
    Button addPhoneContact;
    private LinearLayout bottomLayout;
    private HorizontalSmoothScrollView contactsSelectScroll;
    ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    private Button btnContactsSelect;
    /**
     * Created in the constructor and handed to the base class through initHandler, so there is
     * only one handler instance for the activity's whole life.
     */
    private final Handler handler;

    /**
     * Starts as the "select_contact" extra, or as an empty list when that extra is absent. It
     * grows in onChildAdded, shrinks in onChildRemoved, and is put into the result intent on every
     * count change.
     */
    ArrayList<ContactsSelectSort> mContactsSelectSortList;//已经选中的

    /**
     * True only when "start_from" is one of the three voice values; it makes a row click toggle a
     * selection instead of opening the detail page.
     */
    boolean isFromMenuVoice;
    ContactsAdapter mAdapter;

    String startFrom;//从哪里启动的（语音通话或其它）
    /**
     * Only used by the size limit for the chat voice entries, where it is added to the selection
     * count; for example, 3 existing members plus 7 selected reaches 10, so the next pick is
     * refused.
     */
    private int memberNum;// 已有成员数
    /**
     * Picks both the data source and the empty view. Only HI_PHONE_CONTACT and LOCAL_PHONE_CONTACT
     * are handled; any other value loads no rows and shows neither empty view.
     */
    int phoneContactType;//本地号码的类型

    /**
     * Values of the "contact_type" launch extra; 0 is also the default when the extra is missing.
     */
    public static final int HI_PHONE_CONTACT          = 0x0000;
    public static final int LOCAL_PHONE_CONTACT       = 0x0001;

    /**
     * RESPONSE_PHONE_CONTACT_CODE_OK comes with the current selection on each selection change.
     * RESPONSE_PHONE_CONTACT_CODE_FINISH is set just before the activity finishes after a call is
     * started.
     */
    public static final int REQUEST_CODE_FOR_PHONE_CONTACT = 0x0002;
    public static final int RESPONSE_PHONE_CONTACT_CODE_OK = 0x0001;
    public static final int RESPONSE_PHONE_CONTACT_CODE_FINISH = 0x0002;

    public PhoneContactActivity() {
        // Built here rather than in initHandler, so every call to initHandler returns the same
        // handler.
        handler = new WeakActivityHandler(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onFocusChangeForStatusBar(true);
    }

    /**
     * Holds the activity through a weak reference, so queued messages do not keep a finished
     * activity alive; a message that arrives after the activity is collected is dropped.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<PhoneContactActivity> activityRef;

        WeakActivityHandler(final PhoneContactActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneContactActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Only one message code is acted on, and it reloads the contact list; every other code is
     * ignored.
     */
    void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 131136:
                refreshPhoneContactsListData();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_contact;
    }

    @Override
    protected Handler initHandler() {
        return handler;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
        mListView = (IndexableListView) findViewById(R.id.phone_contact_list);
        mListView.setFastScrollEnabled(true);
        mListView.setFadingEdgeLength(0);
        mListView.setDivider(null);
        emptyView = (LinearLayout) findViewById(R.id.no_phone_contact);
        localEmptyView = (LinearLayout) findViewById(R.id.no_local_phone_contact);
        addPhoneContact = (Button) findViewById(R.id.phone_contact_add);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        contactsSelectScroll = (HorizontalSmoothScrollView) findViewById(R.id.contacts_select_scroll);
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_select_header_container);
        btnContactsSelect = (Button) findViewById(R.id.btn_contacts_select);
        btnContactsSelect.setText(R.string.capture_call);
    }


    @Override
    protected void initListener(Context context) {
        // The navigation bar's forward button and the button inside the empty view do the same
        // thing: they open AddPhoneContactActivity, but only while the network is connected;
        // otherwise they show a toast and stay on this page.
        naviBar.setForwardListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), AddPhoneContactActivity.class);
                startActivity(intent);
            }
        });
        addPhoneContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtil.isConnected()) {
                    MiscUtils.showToast(R.string.chat_net_fail);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), AddPhoneContactActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In voice mode a click toggles the row. A checked row is unselected by removing
                // its header view, and an unchecked row is added through addSelectedFriend. The
                // selection list itself is updated in onChildAdded and onChildRemoved.
                if (isFromMenuVoice) {//语音通话入口
                    boolean isChecd = mAdapter.isItemChecked(position);
                    // A row is identified only by its first cellphone number, both when looking up
                    // its header and when opening the detail page.
                    String phone = mListData.get(position).getCellphone()[0];
                    if (isChecd) {//从已选择中移除
                        View headerWapper = getHeaderWapperByPhoneNum(phone);
                        if (headerWapper != null) {
                            contactsSelectHeaderContainer.removeView(headerWapper);
                        }
                    } else {
                        // The sort is built fresh from the row. isMenuVoice is false here, so the
                        // duplicate-number check, the in-call check and the size-limit check all
                        // apply.
                        addSelectedFriend(initContactsSelectSort(mListData.get(position)), 1, false);
                    }
                } else {
                    // Outside voice mode, a click opens the contact's detail page with its first
                    // number and a fixed type key of 2.
                    Intent intent = new Intent(getApplicationContext(), PhoneContactDetail.class);
                    intent.putExtra("phone_contact_detail_phone_key", mListData.get(position)
                            .getCellphone()[0]);
                    intent.putExtra("phone_contact_detail_type_key", 2);
                    startActivity(intent);
                }
            }
        });
        // Registers this activity so that adding, removing and counting headers in the container
        // reaches onChildAdded, onChildRemoved and onChildNumChanged.
        contactsSelectHeaderContainer.setOnChildChangedNotify(this);

        btnContactsSelect.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Splits the selection by imid. An entry with an imid other than -1 is called by
                // id; -1 is the marker initContactsSelectSort gives to plain phone numbers, and
                // those are called by number. For example, two Hi contacts and one phone row give
                // ids=[a, b] and numbers=[n].
                final List<Long> ids = new ArrayList<>();
                final List<String> numbers = new ArrayList<>();

                if (mContactsSelectSortList!=null){
                    for (ContactsSelectSort sort: mContactsSelectSortList){
                        if (sort.getImid() != -1){
                            ids.add(sort.getImid());
                        }else{
                            numbers.add(sort.getPhoneNum());
                        }
                    }
                }

                // The call dialog is offered only for the three voice entry values; from any other
                // entry this button does nothing.
                if (startFrom!= null && (startFrom.equalsIgnoreCase("start_from_value_menu_voice")
                || startFrom.equalsIgnoreCase("start_from_value_chat_voice_double")
                || startFrom.equalsIgnoreCase("start_from_value_chat_voice_multi"))){
                    processCall(ids, numbers);
                }
            }
        });
    }

    /**
     * Shows a list dialog built from voice_call_list. Item 0 starts a call and closes this page;
     * item 1 hands the chosen ids and numbers to the transfer dialog of DeviceLinkageLogic.
     */
    void processCall(final List<Long> contactIds, final List<String> phoneNums){
        String[] array = getResources().getStringArray(R.array.voice_call_list);
        DialogManager.getInstance().showListDialog(this, getString(R.string.voice_call_list_title), array
                , new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Exactly one id and no numbers gives a two-party call by id.
                                // Exactly one number and no ids gives a two-party call to that
                                // number. Every other mix, including both lists being empty, goes
                                // to setAnotherCallsList.
                                if(contactIds.size() == 1 && phoneNums.size() == 0){
                                    VoiceManager.getInstance().createDoubleCall(contactIds.get(0),
                                            11);// 普通语音通话
                                }else if(contactIds.size() == 0 && phoneNums.size() == 1){
                                    VoiceManager.getInstance().createDoubleStrange(phoneNums.get(0),
                                            11);// 普通语音通话
                                }else{
                                    VoiceManager.getInstance().setAnotherCallsList(contactIds, phoneNums,
                                            11);
                                }
                                // Returns FINISH so the caller knows a call was started, then
                                // closes this page.
                                setResult(RESPONSE_PHONE_CONTACT_CODE_FINISH);
                                PhoneContactActivity.this.finish();
                                break;
                            case 1:
                                // A stored state of 0 means the guide has never been confirmed.
                                // The first time, the transfer happens only through the guide
                                // dialog's left button, which also records state 1. The right
                                // button only closes the dialog, so the guide is shown again on
                                // the next attempt. Both paths set transferState to 5 before the
                                // transfer dialog opens and report the transfer.
                                int hiBox = PreferenceUtil.getHiboxGuideState();
                                if (hiBox == 0 ){//首次使用
                                    DialogManager.getInstance().showConfirmDialog(getString(R.string.transfer_to_hibox_guid_title),
                                            getString(R.string.transfer_to_hibox_guid_msg),
                                            getString(R.string.button_know2), new DialogManager.DialogCallback() {
                                                @Override
                                                public boolean leftLogic() {

                                                    PreferenceUtil.setHiboxGuideState(1);
                                                    DeviceLinkageLogic.transferState = 5;
                                                    DeviceLinkageLogic.getInstance().showTransferDialogWithNames(PhoneContactActivity.this, contactIds, phoneNums);
                                                    BusinessReport.reportTransferToHiBox(1);

                                                    return true;
                                                }

                                                @Override
                                                public boolean rightLogic() {
                                                    return true;
                                                }
                                            });
                                }else{
                                    DeviceLinkageLogic.transferState = 5;
                                    DeviceLinkageLogic.getInstance().showTransferDialogWithNames(PhoneContactActivity.this, contactIds, phoneNums);
                                    BusinessReport.reportTransferToHiBox(1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void initParam(Context context) {
        Intent intent = getIntent();
        mContactsSelectSortList = intent.getParcelableArrayListExtra("select_contact");
        startFrom = intent.getStringExtra("start_from");
        memberNum = intent.getIntExtra("member_num", 0);
        phoneContactType = intent.getIntExtra("contact_type", 0);

        if (mContactsSelectSortList != null && mContactsSelectSortList.size() > 0) {
            btnContactsSelect.setEnabled(true);
            int size = mContactsSelectSortList.size();
            for (int i = 0; i < size; i++) {
                addSelectedFriend(mContactsSelectSortList.get(i), i, true);
            }
        }else if (mContactsSelectSortList == null){
            // Replacing a missing extra with an empty list lets the add, remove and split code use
            // the list without null checks.
            mContactsSelectSortList = new ArrayList<>();
        }

        // Voice entries get an adapter that shares the selection list and shows checkboxes, show
        // the bottom bar, and hide the forward button. The contacts entry, where startFrom is
        // null, gets a plain adapter and shows the forward button only when the business card is
        // valid.
        if (startFrom != null) {//语音通话入口
            if (startFrom.equalsIgnoreCase("start_from_value_menu_voice")
            || startFrom.equalsIgnoreCase("start_from_value_chat_voice_double")
            || startFrom.equalsIgnoreCase("start_from_value_chat_voice_multi")) {
                isFromMenuVoice = true;
                bottomLayout.setVisibility(View.VISIBLE);
                mAdapter = new ContactsAdapter(PhoneContactActivity.this, mListData, mContactsSelectSortList);
                mAdapter.setShowCheckBox(true);
                naviBar.setForwardVisibility(View.GONE);
            }
        } else {//通讯录入口
            mAdapter = new ContactsAdapter(PhoneContactActivity.this, mListData);
            boolean businessCardValid = com.baidu.hi.eapp.logic.EappManager.getInstance().isBusinessCardValid();
            if(businessCardValid){
                naviBar.setForwardVisibility(View.VISIBLE);
            }else{
                naviBar.setForwardVisibility(View.GONE);
            }
        }
        //本地号码
        if(phoneContactType == LOCAL_PHONE_CONTACT){
            // The local source overrides the title and disables the forward button, whichever
            // entry branch ran above.
            naviBar.setTitle(getString(R.string.local_phone_num));
            naviBar.setForwardVisibility(View.GONE);
            naviBar.setForwardEnable(false);
        }
        // The adapter is attached before the first load, so the notifyDataSetChanged in showResult
        // reaches the list.
        mListView.setAdapter(mAdapter);
        refreshPhoneContactsListData();
    }

    /**
     * Scans the container children in order and considers only phone-number headers, returning the
     * first whose sort has an equal number. Avatar headers are never matched, and null comes back
     * when nothing matches.
     */
    View getHeaderWapperByPhoneNum(String phoneNum){
        int size = contactsSelectHeaderContainer.getChildCount();

        for (int i = 0; i < size; i++) {
            View headerWapper = contactsSelectHeaderContainer.getChildAt(i);
            if (headerWapper instanceof ContactsSelectPhoneNumHeaderWrapper) {
                if(((ContactsSelectPhoneNumHeaderWrapper) headerWapper).getContactsSelectSort().getPhoneNum().equals(
                        phoneNum)){
                    return headerWapper;
                }
            }
        }
        return null;
    }

    private void refreshPhoneContactsListData() {
        // Each call makes a new task. doInBackground returns the row count from loadListData, and
        // onPostExecute then replaces mListData with the loaded rows and updates the views.
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                return loadListData();
            }

            // Written by the worker only when at least one row was loaded and read afterwards on
            // the UI thread; it stays null on an empty load, which leaves mListData cleared.
            private List<PhoneContact> loaded;

            protected void onPostExecute(Integer size) {
                mListData.clear();
                if (loaded != null) {
                    mListData.addAll(loaded);
                }
                showResult(size);
            }

            protected void showResult(Integer size) {
                LogUtil.d(TAG, "onPostExecute size: " + size);
                // With no rows the list is hidden and only the empty view for the current source
                // is shown; the Hi source gets the add-contact view and the local source gets the
                // plain one.
                if (size <= 0) {
                    mListView.setVisibility(View.GONE);
                    if(phoneContactType == HI_PHONE_CONTACT){
                        emptyView.setVisibility(View.VISIBLE);
                        localEmptyView.setVisibility(View.GONE);
                    }else if(phoneContactType == LOCAL_PHONE_CONTACT){
                        localEmptyView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                } else {
                    emptyView.setVisibility(View.GONE);
                    localEmptyView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    // Hands the adapter the same list it already holds, then asks it to redraw.
                    mAdapter.setData(mListData);
                    mAdapter.notifyDataSetChanged();
                }
            }

            protected Integer loadListData(Void... params) {
                // mListData is the list the adapter holds, so it is cleared and refilled only on
                // the UI thread in onPostExecute; this worker thread just keeps the loaded rows.
                List<PhoneContact> data = new ArrayList<>();
                // The Hi contacts are copied into a new list before sorting, and the device
                // contacts are read from this activity's context. A null result from either source
                // counts as zero rows.
                if(phoneContactType == HI_PHONE_CONTACT){
                    data = new ArrayList<PhoneContact>(PhoneContactLogic.getInstance().getContacts());
                    data = PhoneContactLogic.getInstance().sortContacts(data);
                }else if(phoneContactType == LOCAL_PHONE_CONTACT){
                    data = LocalContactUtil.readLocalContacts(PhoneContactActivity.this);
                    data = PhoneContactLogic.getInstance().sortContacts(data);
                }
                int size = (data != null) ? data.size() : 0;
                if (size > 0) {
                    loaded = data;
                }
                return size;
            }
        };
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            // The thread-pool executor lets this load run alongside other tasks instead of waiting
            // in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    public void onChildAdded() {
        // 改变滚动条的位置
        contactsSelectScroll.smoothScrollToOffset(contactsSelectHeaderContainer.getWidth(), 0);
    }

    @Override
    public void onChildAdded(View child) {
        // Appends the sort of either header kind to the selection, then redraws the list so the
        // row checkboxes match; the whole selection is logged afterwards.
        if (child instanceof ContactsSelectHeaderWapper) {
            ContactsSelectSort sort = ((ContactsSelectHeaderWapper) child).getContactsSelectSort();
            mContactsSelectSortList.add(sort);// 加入已经选择的集合
        }else if( child instanceof ContactsSelectPhoneNumHeaderWrapper){
            ContactsSelectSort sort = ((ContactsSelectPhoneNumHeaderWrapper) child).getContactsSelectSort();
            mContactsSelectSortList.add(sort);
        }
        mAdapter.notifyDataSetChanged();
        int size = mContactsSelectSortList.size();
        for (int i = 0; i < size; i++) {
            LogUtil.i(TAG, "after added =>"
                    + mContactsSelectSortList.get(i).toString());
        }
    }

    //确保把选中状态同步到已选好友列表
    void addSelectedFriend(ContactsSelectSort sort, int position, boolean isMenuVoice) {

        int type = sort.getContactType();
        if (!isMenuVoice&&(type == 5
            || type == 6
            || type == 7)){

            // For phone-number types, refuses a number that is already in the selection.
            for (ContactsSelectSort s : mContactsSelectSortList) {
                if ((s.getContactType() == 5
                        || type == 6
                        || type == 7)
                        &&  sort.getPhoneNum().equals(s.getPhoneNum())){
                    Toast.makeText(getApplication(), getResources().getString(R.string.select_existed_phone_num), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
        // Applies on every path, including preselected entries: a number equal to the phone number
        // of any member of the current call is refused.
        VoiceCall info = VoiceManager.getInstance().getCurrentCall();

        if (info != null) {//已经在通话中
            List<Participant> memberList = info.getMembers();
            if (memberList != null) {
                for (Participant contact : memberList) {
                    if (StringUtil2.isNotEmpty(contact.phoneNumber)) {
                        if (sort.getPhoneNum().equals(contact.phoneNumber)) {
                            Toast.makeText(getApplication(), getResources().
                                    getString(R.string.select_incall_phone_num), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                    }
                }
            }
        }

        if(!isMenuVoice && startFrom != null){
            if (startFrom.equalsIgnoreCase("start_from_value_menu_voice")){//语音通话
                // The menu voice entry allows at most 9 selections, so the tenth pick is refused.
                // The chat entries count existing members too, so selection plus memberNum must
                // stay below 10.
                if ((mContactsSelectSortList.size()) >= 9) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.multi_conf_max_memebers_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }else if(startFrom.equalsIgnoreCase("start_from_value_chat_voice_double")
                    || startFrom.equalsIgnoreCase("start_from_value_chat_voice_multi")){//单聊，群聊语音通话
                if ((mContactsSelectSortList.size())
                        + memberNum >= 10) {
                    Toast.makeText(getApplication(),
                            getResources().getString(R.string.multi_conf_max_memebers_tips),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }

        int size = getResources().getDimensionPixelSize(R.dimen.chat_head);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(size, size);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);

        // A recently dialled number shows only its last four digits, so "13812345678" shows as
        // "5678"; a shorter number, or null, is passed to the label unchanged.
        if (type == 5){//选择已拨
            ContactsSelectPhoneNumHeaderWrapper contactsSelectPhoneNumRecentHeaderWrapper = (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(PhoneContactActivity.this).inflate(R.layout.contacts_phone_num_head, null);
            contactsSelectPhoneNumRecentHeaderWrapper.setContainer(contactsSelectHeaderContainer);
            TextView phoneNum = (TextView) contactsSelectPhoneNumRecentHeaderWrapper.findViewById(R.id.contact_header_phone_num);
            String num = sort.getPhoneNum();
            if (num!=null && num.length()>=4){
                phoneNum.setText(num.substring(num.length()- 4, num.length()));
            }else{
                phoneNum.setText(num);
            }


            contactsSelectPhoneNumRecentHeaderWrapper.setLayoutParams(params);
            contactsSelectPhoneNumRecentHeaderWrapper.setContactsSelectSort(sort);
            sort.setSelected(true);
            contactsSelectHeaderContainer.addView(contactsSelectPhoneNumRecentHeaderWrapper);
        }else if(type == 6
                || type == 7){//选择电话联系人


            // Types 6 and 7 share a layout and differ only in the icon colour. The label is the
            // abbreviated display name, or the abbreviated number when the name is empty.
            ContactsSelectPhoneNumHeaderWrapper phoneNumHeaderWrapper = (ContactsSelectPhoneNumHeaderWrapper) LayoutInflater.from(PhoneContactActivity.this).inflate(R.layout.contacts_phone_num_head, null);
            phoneNumHeaderWrapper.setContainer(contactsSelectHeaderContainer);
            CircleImageView phoneContactIcon =(CircleImageView) phoneNumHeaderWrapper.findViewById(R.id.contact_header_phone_contact_icon);
            TextView phoneNum = (TextView) phoneNumHeaderWrapper.findViewById(R.id.contact_header_phone_num);
            if (type == 6){
                phoneContactIcon.setImageResource(R.color.record_call_2);
            }else{
                phoneContactIcon.setImageResource(R.color.record_call_9);
            }

            phoneNum.setText(NameAbbreviator.abbreviateName(StringUtil2.isNotEmpty(sort.getDisplayName())?sort.getDisplayName():sort.getPhoneNum()));
            phoneNumHeaderWrapper.setLayoutParams(params);
            phoneNumHeaderWrapper.setContactsSelectSort(sort);
            sort.setSelected(true);
            contactsSelectHeaderContainer.addView(phoneNumHeaderWrapper);

        }else{
            // Every other type gets an avatar header. Type 4 loads from its web url, type 2 as a
            // group, type 3 with the default topic icon, and the rest with the online default
            // keyed by imid.
            ContactsSelectHeaderWapper wapper = new ContactsSelectHeaderWapper(this, contactsSelectHeaderContainer, true); // 增加到头像容器
            wapper.setLayoutParams(params);

            if (type == 4) {
                HttpImageLoader.getInstance().loadAvatar(sort.getHeadImageUrl(), wapper);
            } else if (type == 2) {
                // The group's own head file name is the avatar key, used when the sort carries no
                // web url (as in VoipTopicMemberChooseActivity).
                Long gid = sort.getImid();
                // A missing id or an unknown group leaves the avatar key null, so only the sort's
                // own url and the default group icon are available.
                Group group = gid == null ? null : GroupManager.getInstance().getGroup(gid);
                String groupAvatarKey = group == null ? null : Group.buildHeadUrl(group.head);
                ImageLoader.getInstance().loadImage(sort.getHeadImageUrl(), groupAvatarKey,
                        R.drawable.default_headicon_group, wapper,
                        sort.getTimestamp(), true, PhoneContactActivity.class.getSimpleName());
            } else if (type == 3) {
                // A topic has no avatar of its own; the default topic icon is shown.
                ImageLoader.getInstance().loadImage(null, R.drawable.ic_default_headicon_topic,
                        wapper, sort.getTimestamp(), false, PhoneContactActivity.class.getSimpleName());
            } else {
                ImageLoader.getInstance().loadImage(sort.getHeadImageUrl(),
                        R.drawable.default_headicon_online, wapper, sort.getImid(), false,
                        PhoneContactActivity.class.getSimpleName());
            }
            // Only this header kind receives a position: the list index for preselected entries,
            // and 1 for picks made by clicking a row.
            wapper.setPosition(position);
            wapper.setContainer(contactsSelectHeaderContainer);
            wapper.setContactsSelectSort(sort);
            contactsSelectHeaderContainer.addView(wapper);
            sort.setSelected(true);
        }

    }

    @Override
    public void onChildRemoved(View child) {

        // Clears the selected flag and removes the sort from the selection by equality, then
        // redraws the list so the row's checkbox clears; the remaining selection is logged.
        if (child instanceof ContactsSelectHeaderWapper) {
            ContactsSelectSort sort = ((ContactsSelectHeaderWapper) child).getContactsSelectSort();
            sort.setSelected(false);
            mContactsSelectSortList.remove(sort);
        }else if(child instanceof ContactsSelectPhoneNumHeaderWrapper){
            ContactsSelectSort sort = ((ContactsSelectPhoneNumHeaderWrapper) child).getContactsSelectSort();
            sort.setSelected(false);
            mContactsSelectSortList.remove(sort);
        }
        mAdapter.notifyDataSetChanged();
        int size = mContactsSelectSortList.size();
        for (int i = 0; i < size; i++) {
            LogUtil.i(TAG, "after removed =>"
                    + mContactsSelectSortList.get(i).toString());
        }
    }

    @Override
    public void onChildNumChanged() {
        // The button shows and enables on the number of header views in the container. The result
        // is reset with the current selection on every change, so leaving with the back key still
        // returns the latest selection.
        int size = contactsSelectHeaderContainer.getChildCount();
        btnContactsSelect.setText(String.format(getResources().getString(R.string.capture_call_complete), size));

        if (size > 0) {
            btnContactsSelect.setEnabled(true);
        } else {
            btnContactsSelect.setEnabled(false);
        }
        Intent intent = new Intent();
        intent.putExtra("select_contact", mContactsSelectSortList);
        setResult(RESPONSE_PHONE_CONTACT_CODE_OK, intent); //反应选中好友的变化
    }

    /**
     * Builds a selection entry from the row's first number, falling back to that number when the
     * name is empty. An imid of -1 marks it as a phone-number entry for the call button's split.
     * Row type 1 becomes contact type 7 and type 2 becomes type 6; any other type leaves the
     * contact type unset. The entry starts selected and not selectable.
     */
    ContactsSelectSort initContactsSelectSort(PhoneContact data) {
        String phoneNum = data.getCellphone()[0];
        String displayName = data.getName();
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setDisplayName(StringUtil2.isNotEmpty(displayName)?displayName:phoneNum);

        sort.setPhoneNum(phoneNum);
        sort.setImid(-1L);
        if (data.getType() == 1){//短信联系人
            sort.setContactType(7);
        }else if(data.getType() == 2) {//电话联系人
            sort.setContactType(6);
        }

        sort.setSelected(true);
        sort.setSelectable(false);
        return sort;
    }
}
