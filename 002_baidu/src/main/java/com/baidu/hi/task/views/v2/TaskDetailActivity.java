/*
 * Shows a single task for viewing and editing, and also serves as the form for creating a task
 * from a chat. The activity builds its own intents: buildIntent opens an existing task, while
 * buildIntentGroup prefills a new task and adds a "chatType" extra, which isCreateMode later
 * checks. initParam loads the task and fillView copies it into the views and into a ChangeableTask
 * snapshot that collects edits. Each confirmed change goes to TaskDetailPresenter right away when
 * editing, but in create mode changes only live locally until onExit creates the task.
 * showTaskContact resolves, sorts and draws the participants.
 */
package com.baidu.hi.task.views.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.cache.ContactsCache;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.kpswitch.util.KeyboardHelper;
import com.baidu.hi.logic.FriendRelationLogic;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.mail.eas.lib.base.Objects;
import com.baidu.hi.qr.R;
import com.baidu.hi.task.TaskBaseActivity;
import com.baidu.hi.task.presenter.CurrentUserContactFactory;
import com.baidu.hi.task.presenter.TaskDetailPresenter;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.ContactSortComparator;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.PinyinHelper;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.ContactsSelectHeaderContainer;
import com.baidu.hi.widget.ContactsSelectHeaderWapper;
import com.baidu.hi.widget.NaviBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskDetailActivity extends TaskBaseActivity{

    /**
     * Reusable buffer of contacts whose details are unknown locally; showTaskContact clears and
     * refills it, then passes it to FriendRelationLogic for a lookup.
     */
    private final List<FriendInfo> unkownFriendsList = new ArrayList<>();
    TaskDetailPresenter mPresenter;
    /**
     * Edit snapshot of mOATask. fillView replaces it, so a refresh discards edits recorded here.
     */
    ChangeableTask mChangeable;
    OATask mOATask;
    DateTimePicker mDateView;
    private NaviBar mNaviBar;
    private EditText mEditTitle;
    private TextView mTextTimeRemind;
    private TextView mTextTimeDead;
    private EditText mEditMemo;
    private ContactsSelectHeaderContainer contactsSelectHeaderContainer;
    private TextView mTextContactCount;
    /**
     * Id of the task on screen, copied in fillView; onRefreshTasks and onActivityResult use it to
     * match refreshes and request details.
     */
    private long mTaskId;
    /**
     * Sorted contacts currently drawn. showTaskContact may swap in a new list, and the contact-row
     * click passes this list to the selector.
     */
    ArrayList<ContactsSelectSort> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate because initHandler dereferences it, so
        // it must be set if the base class calls that hook while it is being created.
        mPresenter = new TaskDetailPresenter(this, getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds one square, non-clickable avatar to the header container. Its side uses the hw_5
     * dimension and its left margin uses px_15, and the 1-based position and the contact are
     * stored on the wrapper.
     */
    private void addContactsToHeaderWrapper(ContactsSelectSort sort, int position){
        ContactsSelectHeaderWapper headerWrapper = new ContactsSelectHeaderWapper(
                getApplicationContext(), contactsSelectHeaderContainer);
        headerWrapper.setClickable(false);
        int size = getResources().getDimensionPixelSize(R.dimen.hw_5);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.px_15);
        headerWrapper.setLayoutParams(lp);
        ImageLoader.getInstance().displayHeadImage(
                sort.getHeadMd5(),
                R.drawable.default_headicon_online,
                headerWrapper, sort.getImid(),
                false,
                "TaskDataActivity");
        headerWrapper.setPosition(position);
        headerWrapper.setContainer(contactsSelectHeaderContainer);
        headerWrapper.setContactsSelectSort(sort);
        contactsSelectHeaderContainer.addView(headerWrapper);
    }

    public static Intent buildIntent(Context context, OATask task) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra("task", task);
        return intent;
    }

    /**
     * Prefills a new task for a chat. The current user is always the first recipient, and the
     * other chat members follow with the current user filtered out by imid. For chat type 6,
     * memberCount is the size of the fetched member list. For type 1 it is 0, and the chat
     * partner's baiduId goes into cbdTarget. cType maps 1 to 1, 6 to 2 and any other type to 3.
     * Title, description, end time and remind time start empty or zero.
     */
    public static Intent buildIntentGroup(Context context, long chatId, int chatType) {
        ArrayList<ContactsSelectSort> participants = new ArrayList<>();
        ContactsSelectSort self = CurrentUserContactFactory.createSelfContact();
        participants.add(self);
        ArrayList<ContactsSelectSort> chatContacts;
        int memberCount;
        switch (chatType) {
            case 1:
                chatContacts = GroupMemberLogic.getInstance().getSingleChatContacts(chatId);
                memberCount = 0;
                break;
            case 6:
                chatContacts = GroupMemberLogic.getInstance().getGroupChatContacts(chatId);
                memberCount = chatContacts.size();
                break;
            default:
                chatContacts = null;
                memberCount = 0;
                break;
        }
        // the current user is already at the head of the list
        if (chatContacts != null && chatContacts.size() > 0) {
            for (ContactsSelectSort sort : chatContacts) {
                if (!sort.getImid().equals(self.getImid())) {
                    participants.add(sort);
                }
            }
        }
        String chatBaiduId = null;
        if (chatType == 1) {
            FriendInfo friend = ContactManager.getInstance().getFriend(chatId);
            if (friend != null) {
                chatBaiduId = friend.baiduId;
            }
        }
        OATask task = new OATask();
        task.memberCount = memberCount;
        task.title = "";
        task.description = "";
        task.recipients = participants;
        task.endTime = 0L;
        task.remindTime = 0L;
        task.creatorAccount = AccountManager2.getInstance().getCurrentAccount().account;
        task.src = 1;
        task.fromChat = 1;
        switch (chatType) {
            case 1:
                task.cType = 1;
                break;
            case 6:
                task.cType = 2;
                break;
            default:
                task.cType = 3;
                break;
        }
        task.cTarget = chatId;
        task.cbdTarget = chatBaiduId;
        task.startTime = System.currentTimeMillis();
        task.syncState = -1;
        Intent intent = buildIntent(context, task);
        // the chat type extra marks the activity as being in create mode
        intent.putExtra("chatType", chatType);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_task_detail;
    }

    @Override
    protected Handler initHandler() {
        return mPresenter.getHandler();
    }

    @Override
    protected void initListener(Context context) {
        // Relies on initParam having already set mOATask; without a task nothing can be wired, so
        // the screen closes.
        if(mOATask == null){
            finish();
            return;
        }
        mNaviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        findViewById(R.id.layout_task_time_remind_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                removeFocus();
                // The picker opens at the stored remind time. Its validity check compares against
                // the snapshot's current end time, so a deadline changed earlier in the session is
                // taken into account.
                mDateView.show(
                        findViewById(R.id.layout_task_detail_scroll),
                        R.id.layout_task_detail_root,
                        getString(R.string.remind_time), mOATask.remindTime, new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public boolean isTimeValid(long time) {
                                return mDateView.isRemindTimeValid(time, mChangeable.getEndTime());
                            }

                            @Override
                            public void onRemove() {
                                removeRemind();
                            }

                            @Override
                            public void onTimeChanged(long time) {}

                            @Override
                            public void onConfirm(long l) {
                                // A confirmed time is applied only when the network is up;
                                // otherwise a toast appears and neither the snapshot nor the label
                                // changes. In create mode only the snapshot and the label change,
                                // and the time is sent later with createTask.
                                if (!NetworkUtil.isNetworkAvailable()) {
                                    ToastUtil.showToast(R.string.alert_network_error);
                                } else {
                                    mChangeable.setRemindTime(l);
                                    updateRemindTime(l);
                                    if(!isCreateMode()){
                                        mPresenter.updateTask(mChangeable, 3);
                                    }
                                }
                            }
                        });
            }
        });

        findViewById(R.id.layout_task_time_dead_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                removeFocus();
                mDateView.show(
                        findViewById(R.id.layout_task_detail_scroll),
                        R.id.layout_task_detail_root,
                        getString(R.string.task_end_time_label), mOATask.endTime, new DateTimePicker.DateTimePickerListener() {
                            @Override
                            public boolean isTimeValid(long time) {
                                // End time is validated against the snapshot's remind time,
                                // mirroring the remind-time check above.
                                return mDateView.isEndTimeValid(time, mChangeable.getRemindTime());
                            }

                            @Override
                            public void onRemove() {
                                removeDead();
                            }

                            @Override
                            public void onTimeChanged(long time) {}

                            @Override
                            public void onConfirm(long l) {
                                if (!NetworkUtil.isNetworkAvailable()) {
                                    ToastUtil.showToast(R.string.alert_network_error);
                                } else {
                                    // Same as the remind picker: the label and snapshot change,
                                    // and the presenter is called only for an existing task.
                                    updateDeadTime(l);
                                    mChangeable.setEndTime(l);
                                    if(!isCreateMode()){
                                        mPresenter.updateTask(mChangeable, 1);
                                    }
                                }
                            }
                        });

            }
        });

        findViewById(R.id.layout_task_detail_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtil.isNetworkAvailable()){
                    ToastUtil.showToast(R.string.alert_network_error);
                    return;
                }
                // The creator is looked up by account name and handed to the selector. A missing
                // imid is replaced with -1 so that the selector receives a non-null id.
                ContactsSelectSort sort = ContactsCache.getInstance().getContactByBaiduId(mOATask.creatorAccount);
                if(sort.getImid() == null){
                    //set a invalid id
                    sort.setImid(-1L);
                }
                boolean add = false;
                if(isCreateMode()) {
                    add = true;
                }
                // The add flag is 1 in create mode and 0 otherwise. The selector receives the
                // task's contact group id and the contacts list currently on screen.
                ActivityLauncher.startTaskContactsSelect(TaskDetailActivity.this, 0, 0, add ? 1 : 0, mOATask.contactGroupId, contacts, sort);
            }
        });

        findViewById(R.id.iv_task_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskLogic.getInstance().shareTaskToChat(TaskDetailActivity.this, mOATask);
            }
        });
    }

    /**
     * Create mode is tied to the "chatType" extra, which only buildIntentGroup adds. Intents from
     * buildIntent therefore always open in edit mode.
     */
    boolean isCreateMode(){
        return getIntent() != null && getIntent().hasExtra("chatType");
    }

    /**
     * A task id of 0 means an unsaved draft, which is used as passed in. For a non-zero id the
     * stored copy is preferred; if none is stored, the passed task is inserted and used as is.
     */
    protected void initParam(final Context context) {
        OATask task = getIntent().getParcelableExtra("task");
        if(task.taskId != 0){
            mOATask = TaskLogic.getInstance().getTaskById(task.taskId);
            if(mOATask == null){
                TaskLogic.getInstance().insertTask(task);
                mOATask = task;
            }
        } else {
            mOATask = task;
        }
        fillView();
    }

    /**
     * Views must already be bound by initView. Title and memo are editable, and shown in colour
     * task_c_2 instead of task_c_6, only when the current user created the task and it is not
     * finished. The deadline row follows the same rule, while the remind row is enabled for anyone
     * until the task is finished.
     */
    private void fillView() {
        if(mOATask == null){
            finish();
            return;
        }
        mTaskId = mOATask.taskId;
        mChangeable = new ChangeableTask(mOATask);
        boolean enable = mOATask.isCreator() && !mOATask.isFinished();
        mEditTitle.setFocusable(enable);
        mEditMemo.setFocusable(enable);
        mEditTitle.setTextColor(enable ? getResources().getColor(R.color.task_c_2) : getResources().getColor(R.color.task_c_6));
        mEditMemo.setTextColor(enable ? getResources().getColor(R.color.task_c_2) : getResources().getColor(R.color.task_c_6));
        // Row enablement is set before updateRemindTime and updateDeadTime run below, because
        // those methods read isEnabled to decide whether to show the remove buttons.
        findViewById(R.id.layout_task_time_dead_row).setEnabled(mOATask.isCreator() && !mOATask.isFinished());
        findViewById(R.id.layout_task_time_remind_row).setEnabled(!mOATask.isFinished());
        // Empty title or memo values leave the fields as they are rather than clearing them.
        if (!TextUtils.isEmpty(mOATask.title)) {
            mEditTitle.setText(mOATask.title);
        }

        // A time of 0 or less is treated as unset and leaves the labels untouched.
        if (mOATask.remindTime > 0) {
            updateRemindTime(mOATask.remindTime);
        }
        if (mOATask.endTime > 0) {
            updateDeadTime(mOATask.endTime);
        }

        //memo 不为空时需要展示
        if (!TextUtils.isEmpty(mOATask.description)) {
            mEditMemo.setText(mOATask.description);
        }
        showTaskContact(mOATask);

        //如果是创建任务时需要隐藏转发功能
        if(mOATask.taskId == 0){
            mNaviBar.setForwardVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the task's editable values and a changed flag. The presenter reads it through the
     * public getters, and the activity writes it through the package-private setters.
     */
    public class ChangeableTask{
        final OATask task;

        private String title;
        private String description;
        private long remindTime;
        private long endTime;
        /**
         * Contact add and remove lists are exposed to the presenter; this activity never fills
         * them.
         */
        private final List<ContactsSelectSort> addedContacts = new ArrayList<>();
        private final List<ContactsSelectSort> removedContacts = new ArrayList<>();
        private boolean changed;

        ChangeableTask(final OATask task){
            this.task = task;
            this.title = task.title;
            this.description = task.description;
            this.remindTime = task.remindTime;
            this.endTime = task.endTime;
        }

        /**
         * Lets the flag be reset from outside, since the setters below only ever raise it.
         */
        public void setChanged(boolean changed){
            this.changed = changed;
        }

        public long getTaskId(){
            return task.taskId;
        }

        public String getTitle(){
            return title;
        }

        public String getDescription(){
            return description;
        }

        public long getRemindTime(){
            return remindTime;
        }

        public long getEndTime(){
            return endTime;
        }

        public List<ContactsSelectSort> getAddedContacts(){
            return addedContacts;
        }

        public List<ContactsSelectSort> getRemovedContacts(){
            return removedContacts;
        }

        public boolean isChanged(){
            return changed;
        }

        /**
         * Each setter compares the new value with the wrapped task's original value, not the
         * snapshot's current value. A value equal to the original is ignored and does not clear
         * changed; for example, original "A" then "B" stores "B", and a later "A" leaves "B".
         */
        void setTitle(final String title){
            if(!Objects.equal(task.title, title)){
                this.title = title;
                changed = true;
            }
        }

        void setDescription(final String description){
            if(!Objects.equal(task.description, description)){
                this.description = description;
                changed = true;
            }
        }

        void setRemindTime(final long remindTime){
            if(task.remindTime != remindTime){
                this.remindTime = remindTime;
                changed = true;
            }
        }

        void setEndTime(final long endTime){
            if(task.endTime != endTime){
                this.endTime = endTime;
                changed = true;
            }
        }
    }

    /**
     * Clears focus from both edit fields and hides the keyboard before the date picker opens over
     * the layout.
     */
    void removeFocus(){
        mEditTitle.clearFocus();
        mEditMemo.clearFocus();
        KeyboardHelper.hideKeyboard(mEditTitle);
    }

    /**
     * Clearing the remind time sets it to 0, which the rest of the code treats as no time. Like a
     * confirm, it needs the network and is pushed only for an existing task.
     */
    void removeRemind() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
        } else {
            mChangeable.setRemindTime(0);
            updateRemindTime(0);
            if(!isCreateMode()){
                mPresenter.updateTask(mChangeable, 3);
            }
        }
    }

    void removeDead() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.alert_network_error);
        } else {
            mChangeable.setEndTime(0);
            updateDeadTime(0);
            if(!isCreateMode()){
                mPresenter.updateTask(mChangeable, 1);
            }
        }
    }

    /**
     * A non-zero time shows a formatted label. The remove button appears and is wired only while
     * the row is enabled, so a finished task shows the time without a way to remove it. A time of
     * 0 clears the label and hides the button.
     */
    void updateRemindTime(long millis) {
        if (millis != 0) {
            mTextTimeRemind.setText(getTimeString(millis));
            if(findViewById(R.id.layout_task_time_remind_row).isEnabled()){
                findViewById(R.id.layout_task_time_remind_row).setActivated(true);
                findViewById(R.id.remind_time_remove).setVisibility(View.VISIBLE);
                findViewById(R.id.remind_time_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeRemind();
                    }
                });
            }else{
                findViewById(R.id.layout_task_time_remind_row).setActivated(false);
                findViewById(R.id.remind_time_remove).setVisibility(View.GONE);
            }
        } else {
            mTextTimeRemind.setText("");
            findViewById(R.id.layout_task_time_remind_row).setActivated(false);
            findViewById(R.id.remind_time_remove).setVisibility(View.GONE);
        }
    }

    /**
     * Same display rules as updateRemindTime, applied to the deadline row, which is enabled only
     * for the creator of an unfinished task.
     */
    void updateDeadTime(long millis) {
        if (millis != 0) {
            mTextTimeDead.setText(getTimeString(millis));
            if(findViewById(R.id.layout_task_time_dead_row).isEnabled()){
                findViewById(R.id.layout_task_time_dead_row).setActivated(true);
                findViewById(R.id.dead_time_remove).setVisibility(View.VISIBLE);
                findViewById(R.id.dead_time_remove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDead();
                    }
                });
            }else{
                findViewById(R.id.layout_task_time_dead_row).setActivated(false);
                findViewById(R.id.dead_time_remove).setVisibility(View.GONE);
            }
        } else {
            mTextTimeDead.setText("");
            findViewById(R.id.layout_task_time_dead_row).setActivated(false);
            findViewById(R.id.dead_time_remove).setVisibility(View.GONE);
        }
    }

    private String getTimeString(long millis) {
        return TaskLogic.getInstance().formatTaskTimeLabel(millis, getApplicationContext());
    }

    @Override
    protected void initView(Context context) {
        mNaviBar = (NaviBar) findViewById(com.baidu.hi.sapi2.R.id.navibar_layout);
        mNaviBar.setTitle(getString(R.string.task_detail_title));
        mEditTitle = (EditText) findViewById(R.id.et_title);
        mTextTimeRemind = (TextView) findViewById(R.id.tv_time_remind);
        mTextTimeDead = (TextView) findViewById(R.id.tv_time_dead);
        mEditMemo = (EditText) findViewById(R.id.et_memo);
        contactsSelectHeaderContainer = (ContactsSelectHeaderContainer) findViewById(R.id.contacts_container);
        mTextContactCount = (TextView) findViewById(R.id.tv_participants);
        mDateView = new DateTimePicker();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);
        // When editing, the result is ignored and the task details are fetched again by mTaskId.
        // In create mode, the chosen contacts replace the draft's recipients.
        if(reqCode == 12){
            if(!isCreateMode()){
                mPresenter.requestTaskDetail(mTaskId);
            }else {
                if(intent == null || intent.getParcelableArrayListExtra("contacts") == null){
                    return;
                }
                ArrayList<ContactsSelectSort> contacts = intent.getParcelableArrayListExtra("contacts");
                OATask task = getIntent().getParcelableExtra("task");
                task.recipients.clear();
                task.recipients.addAll(contacts);
                showTaskContact(task);
                // The draft is written back into the intent because onExit reads the task from the
                // intent, not from mOATask, when it creates the task.
                getIntent().putExtra("task", task);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    /**
     * Copies the edit fields into the snapshot before acting. In create mode, an empty title drops
     * the draft and the screen still closes; any other title creates the task from the intent's
     * draft.
     */
    void onExit() {
        KeyboardHelper.hideKeyboard(mEditTitle);
        String title = mEditTitle.getText().toString();
        String memo = mEditMemo.getText().toString();
        mChangeable.setTitle(title);
        mChangeable.setDescription(memo);
        mChangeable.setEndTime(mChangeable.task.endTime);
        if (isCreateMode()) {
            if (title.length() != 0) {
                OATask task = getIntent().getParcelableExtra("task");
                if(task != null){
                    task.title = title;
                    task.description = memo;
                    TaskLogic.reportTodoEvent(1, -1);
                    mPresenter.createTask(mChangeable, task);
                }
            }
        } else {
            // When editing, a title that is blank after trimming shows a hint and returns before
            // finish, so the screen stays open for correction.
            if(title.trim().length() == 0){
                ToastUtil.showToast(R.string.no_title_hint);
                return;
            }
            mPresenter.updateTask(mChangeable, 1);
        }
        finish();
    }

    /**
     * Sets each contact's index letter from the first letter of its pinyin, upper-cased. For
     * example, a pinyin starting with "z" gives "Z", while a first character outside A–Z, or an
     * empty display name, gives "#".
     */
    private void filledDataByContacts(ArrayList<ContactsSelectSort> contacts){
        int length = contacts.size();
        for (int i = 0; i < length; i++) {
            String name = contacts.get(i).getDisplayName();
            if(StringUtils2.isNotEmpty(name)){
                String indexString = PinyinHelper.getInstance().getPinyin(name).substring(0, 1).toUpperCase();
                if (indexString.matches("[A-Z]")){
                    contacts.get(i).setSortLetters(indexString);
                }else{
                    contacts.get(i).setSortLetters("#");
                }
            } else {
                contacts.get(i).setSortLetters("#");
            }
        }
    }

    /**
     * Refreshes only for the task on screen. It reloads the stored copy and refills the views,
     * which also replaces the edit snapshot.
     */
    public void onRefreshTasks(OATask task){
        if(mTaskId == task.taskId){
            mOATask = TaskLogic.getInstance().getTaskById(task.taskId);
            fillView();
        }
    }

    /**
     * Contacts come from the cached contact group when the task has a group id above 0. Otherwise
     * each recipient is looked up by uid, and recipients missing from the cache are skipped.
     */
    private void showTaskContact(OATask task){
        contacts.clear();
        contactsSelectHeaderContainer.removeAllViews();
        if(unkownFriendsList.size() > 0) {
            unkownFriendsList.clear();
        }
        if(task.contactGroupId > 0){
            contacts = ContactsCache.getInstance().getContactsByGroupId(task.contactGroupId);
        }else {
            for(ContactsSelectSort sort : task.recipients) {
                ContactsSelectSort contactsSelectSort = ContactsCache.getInstance().getContactByUid(sort.getImid());
                if (contactsSelectSort != null) {
                    contacts.add(contactsSelectSort);
                }
            }
        }
        ContactsSelectSort executor = ContactsCache.getInstance().getContactByBaiduId(task.creatorAccount);
        filledDataByContacts(contacts);
        ContactSortComparator comparator = new ContactSortComparator();
        Collections.sort(contacts, comparator);
        // A creator with a known imid is removed from the sorted list by baiduId and reinserted at
        // index 0 with the letter "#". An unknown creator is instead queued for a lookup and
        // marked with imid -1.
        if(executor.getImid() != null){
            for(ContactsSelectSort sort : contacts){
                if(sort.getBaiduId() != null && sort.getBaiduId().equals(executor.getBaiduId())){
                    contacts.remove(sort);
                    break;
                }
            }
            executor.setSortLetters("#");
            contacts.add(0,executor);
        }else{
            FriendInfo info = new FriendInfo();
            info.baiduId = task.creatorAccount;
            unkownFriendsList.add(info);
            executor.setImid(-1L);
        }
        // At most the first four contacts get avatars, at positions 1 to 4. Any contact with an
        // imid of 0 or less is queued for a details lookup.
        for(int j = 0; j < contacts.size(); j++){
            if(j < 4){
                addContactsToHeaderWrapper(contacts.get(j), j + 1);
            }
            if(contacts.get(j).getImid() != null && contacts.get(j).getImid() <= 0) {
                FriendInfo info = new FriendInfo();
                if(contacts.get(j).getBaiduId() != null) {
                    info.baiduId = contacts.get(j).getBaiduId();
                }
                unkownFriendsList.add(info);
            }
        }
        // For example, six contacts show four avatars and the total_friends text with "6", while
        // three show all_friends with "3". A single participant who is not the current user clears
        // the count and fetches the task details again, and a single current user shows non_exist.
        if(contacts.size() == 1){
            if(contacts.get(0).getImid().longValue() != AccountManager2.getInstance().getCurrentUid()){
                mTextContactCount.setText("");
                mPresenter.requestTaskDetail(mOATask.taskId);
            }else{
                mTextContactCount.setText(getString(R.string.non_exist));
            }
        }else if(contacts.size() > 4) {
            mTextContactCount.setText(getString(R.string.total_friends, String.valueOf(contacts.size())));
        } else {
            mTextContactCount.setText(getString(R.string.all_friends, String.valueOf(contacts.size())));
        }
        if(unkownFriendsList.size() > 0) {
            FriendRelationLogic.getInstance().requestFriendsInfo(unkownFriendsList);
        }
    }
}
