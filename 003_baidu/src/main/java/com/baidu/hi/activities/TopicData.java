/*
 * Shows one group topic's detail screen: the member avatar grid, title, follow, message-scheme and
 * watermark switches, and actions for chat, voice call, files, search, conversation delete and the
 * overflow quit menu. initParam reads the topic id from the intent, takes the cached Topic and
 * asks TopicManager to refresh it, or to fetch it when nothing is cached. Results come back as
 * Messages through TopicDataHandler into handleMessage, which drops most of those for other topics
 * and reloads `topic` or the views. Member rows are built off the main thread by MemberLoadTask
 * through prepareAdapterData, which reserves leading cells for the add and delete buttons. Views
 * created elsewhere are handed in through the public setters, and each setter syncs its view with
 * `topic` at once.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.SchemeOptionAdapter;
import com.baidu.hi.adapter.TopicMemberHeaderAdapter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactsSelectGroupLogic;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.menu.VCardMenuBuilder;
import com.baidu.hi.utils.CallClickThrottle;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.ScreenUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.widget.ContactsSelectedHeaderContainer;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.Switch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicData extends BaseActivity {

    /**
     * Member cells shown before "view all" is pressed. initTopicInfo sets 15 for a member and 14
     * for the owner, so with one or two reserved cells both fill exactly 16 cells: four rows of
     * four.
     */
    public int firstShowMemberNum=15;
    /**
     * Size of the list most recently passed to prepareAdapterData, overwritten on every call.
     */
    public int mMemberNum=0;
    private Switch followSwitch;
    private NaviBar naviBar;
    private LinearLayout chatBtn;
    private LinearLayout callBtn;
    public static final String TAG = "TopicData";
    public static final String IMID = "im_id";
    /**
     * ownerId and isTopicOwner are kept in step with topic.ownerId by initTopicInfo and by the
     * owner-reload message cases. prepareAdapterData and the click handlers read them.
     */
    public long ownerId;
    public boolean isTopicOwner;
    private ListView listMemberHeaders;
    TopicMemberHeaderAdapter mTopicDataAdapter;
    /**
     * Rows of numColumns cells shown by the adapter. MemberLoadTask replaces this list, and the
     * click listener indexes it by row and column.
     */
    ArrayList<ContactsSelectSort[]> mContactsSelectSortArray;
    /**
     * When this holds exactly one entry, delete mode is switched off, and the delete button
     * refuses to enter it.
     */
    ArrayList<ContactsSelectSort> mContactsSelectSortArrayRaw;
    Topic topic;
    /**
     * False while placeholder rows are shown. It becomes true once real member rows reach the
     * adapter, and onClickListener ignores every click until then.
     */
    boolean listItemClickable = false;

    TextView txtTopicName;
    private int mHeaderImageSpaceing;
    public int numColumns;
    /**
     * Topic id from the "im_id" extra, 0 when absent. Messages carrying a topic id are compared
     * against it.
     */
    long imid = 0;
    private TextView schemeIcon;
    private View schemeLayout;
    private Switch aSwitch;
    private RelativeLayout watermarkRelativeLayout;
    private Switch watermarkSwitch;
    private View topConversationLayout;

    private final Handler topicDataHandler = new TopicDataHandler(this);

    /**
     * Holds the activity weakly, so a pending message does not keep a finished screen alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    private static class TopicDataHandler extends Handler {
        private final WeakReference<TopicData> activityRef;
        TopicDataHandler(TopicData activity) {
            this.activityRef = new WeakReference<TopicData>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TopicData activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.handleMessage(msg);
        }
    }

    /**
     * Runs on the handler's thread and dispatches on msg.what. Most cases first check that the
     * topic id carried in obj or the data bundle equals imid. They then patch `topic` or reload it
     * from TopicManager and refresh the matching views.
     */
    void handleMessage(Message msg){
        switch (msg.what){
            case 10498:
                long followTopicId = (Long) msg.obj;
                // && binds tighter than ||, so this returns when the id is nonzero and belongs to
                // another topic, or when no follow switch has been handed in yet. An id of 0
                // refreshes the switch for this topic.
                if (followTopicId != 0 && followTopicId != this.imid || followSwitch == null) {
                    return;
                }
                followSwitch.setCheckedFast(FollowManager.getInstance().isFollowed(this.imid));
                break;
            case 12360:
                // peekData returns null when no bundle is attached. Both ids then stay 0 and the
                // case does nothing.
                Bundle bundle = msg.peekData();
                long deleteTopicId = 0;
                long deleteFriendId = 0;
                if (bundle != null) {
                    deleteTopicId = bundle.getLong("topic_id");
                    deleteFriendId = bundle.getLong("friend_id");
                }
                if (deleteTopicId != 0 && deleteFriendId != 0) {
                    if (deleteTopicId != this.imid) {
                        return;
                    }
                    Friend f = FriendManager.getInstance().getFriend(deleteFriendId);
                    if (f != null) {
                        MiscUtils.showFormattedToast(R.string.topic_del_member_success,
                                f.getDisplayName());
                    }
                    if (mContactsSelectSortArrayRaw != null
                            && mContactsSelectSortArrayRaw.size() == 1) {
                        mTopicDataAdapter.editMode = false;
                    }
                }
                break;
            case 12361:
                MiscUtils.showToast(R.string.topic_del_member_fail);
                break;
            case 12368:
                // Two shapes arrive here. A bundle with a nonzero id and a non-empty name only
                // renames the title. Without a bundle, obj carries the id and the whole topic and
                // its watermark row are reloaded.
                Bundle data = msg.peekData();
                long mTopicID = 0;
                String topicName = null;
                if (data != null) {
                    mTopicID = data.getLong("topic_id");
                    topicName = data.getString("topic_name");
                    if (mTopicID != 0 && StringUtil2.isNotEmpty(topicName)) {
                        topic.title = topicName;
                        updateTopicName();
                    }
                } else {
                    long tid = 0;
                    if (msg.obj != null) {
                        // The topic is reloaded only when the id in the message matches
                        // this.imid.
                        tid = (Long) msg.obj;
                    }
                    if (tid > 0 && tid == this.imid) {
                        topic = TopicManager.getInstance().getTopic(tid);
                        updateWatermarkSet();
                    }
                }
                break;
            case 12364:
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    topic = TopicManager.getInstance().getTopic(imid);
                    initTopicInfo(topic);
                    updateTopicName();
                    LogUtil.I(TAG, "[Topic Info Refreshed]");
                }
                break;
            case 12365:
                MiscUtils.showToast(R.string.topic_get_info_fail);
                break;
            case 12375:
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    updateTopicMember();
                    LogUtil.I(TAG, "[Member Infos Refreshed]");
                }
                break;
            case 12367:
                MiscUtils.showToast(R.string.op_failed);
                break;
            case 12381:
                MiscUtils.showToast(R.string.topic_scheme_setting_failed);
                break;
            case 12380:
            case 12382:
            case 12393:
                // An arg1 of 0 keeps the current scheme. The scheme views below are refreshed for
                // every message of these three codes, even one for another topic.
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    if (msg.arg1 != 0) {
                        if (topic != null) {
                            topic.scheme = msg.arg1;
                        }
                    }
                }
                updateTopicSchemeStatus();
                break;
            case 12386:
                Bundle setTopSuccessData = msg.peekData();
                long tid = 0;
                long friendId = 0;
                int bySelf = 0;
                if(setTopSuccessData != null){
                    tid = setTopSuccessData.getLong("topic_id");
                    friendId = setTopSuccessData.getLong("friend_id");
                    bySelf = setTopSuccessData.getInt("by_self");
                }
                // If the current user was removed: by_self 0 shows a toast, marks the topic exited
                // (status 1) and closes. by_self 1 closes silently. finish() does not return
                // early, so the member reload below still starts in every case.
                if (tid != 0 && friendId != 0) {
                    if (tid != this.imid) {
                        return;
                    }
                    if(friendId == AccountUtil.getInstance().getCurrentUserId()){
                        if(bySelf == 0){
                            MiscUtils.showToast(R.string.topic_has_been_exit);
                            if(topic != null){
                                topic.status = 1;
                            }
                            finish();
                        } else if(bySelf == 1){
                            finish();
                        }

                    }
                   updateTopicMember();
                }
                break;
            case 12387:
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    updateTopicMember();
                }
                break;
            case 12388:
                // msg.obj is unboxed without a null check. A topic id other than this.imid is
                // ignored. The owner flag and the views then follow the reloaded topic.
                if ((long)(Long) msg.obj != this.imid) {
                    break;
                }
                // After a reload, the owner flag and the watermark row are recomputed, because
                // ownership may have changed.
                topic = TopicManager.getInstance().getTopic((Long) msg.obj);
                if (topic != null) {
                    ownerId = topic.ownerId;
                    isTopicOwner = (ownerId == AccountUtil.getInstance().getCurrentUserId());
                    updateWatermarkSet();
                    updateTopicMember();
                }
                break;
            case 12392:
                long topicId = (Long) msg.obj;
                if (topicId != 0 && topicId == this.imid) {
                    // Status 1 is what the click handlers treat as "already left the topic".
                    // Resetting it to 0 makes the actions usable again.
                    topic.status = 0;
                }
                break;
            case 12419:
                // Message.getData creates an empty Bundle when none is attached. Missing keys
                // therefore read as 0, and the tid check then decides whether anything happens.
                if(msg.getData() != null) {
                    final long adminid=msg.getData().getLong("ownerid");
                    final long receivedTid = msg.getData().getLong("tid");
                    if(topic!=null && topic.tid == receivedTid){
                        topic.ownerId = adminid;
                        ownerId = adminid;
                        isTopicOwner = (ownerId== AccountUtil.getInstance().getCurrentUserId());
                        topic= TopicManager.getInstance().getTopic(topic.tid);
                        updateTopicMember();
                        updateWatermarkSet();
                    }
                }
                // fall through: both cases reload the topic and its watermark setting
            case 65540:
                // Reloads by the topic's own tid rather than imid. Case 12419 also reaches this
                // point after its own handling.
                if (topic != null) {
                    topic = TopicManager.getInstance().getTopic(topic.tid);
                    updateWatermarkSet();
                }
                break;
            case 12369:
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    updateTopicMember();
                    LogUtil.I(TAG, "[Member Ids Refreshed]");
                }
                break;
            case 12378:
                if (msg.obj != null && (long)(Long) msg.obj == this.imid) {
                    MiscUtils.showToast(R.string.topic_quit_success);
                }
                break;
            case 12379:
                MiscUtils.showToast(R.string.topic_quit_failed);
                break;
            case 131091:
                // Only a top-flag change for this topic's own conversation is applied, with chat
                // type 6, the same type this screen uses for its conversation elsewhere.
                final TopChat chatMessage = (TopChat) msg.obj;
                if (chatMessage != null && chatMessage.getChatId() == this.imid
                        && chatMessage.getChatType() == 6) {
                    refreshIsTopAdapter(chatMessage.isTop());
                }
                break;
            default:
                break;
        }
    }

    protected void checkFling(int direction) {
        switch (direction) {
            // Only a rightward fling closes the screen. Other directions are ignored.
            case GESTURE_FLING_RIGHT:
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are routed through the base class's processing, which presumably reports
        // flings to checkFling.
        return dispatchTouchProcess(ev);
    }

    /**
     * Opens PersonalDataEdit in edit type 15 with the topic id and its current title, or "" when
     * the topic or title is missing.
     */
    void editTopicName() {
        Intent intent = new Intent(this, PersonalDataEdit.class);
        intent.putExtra("type", 15);
        intent.putExtra(this.IMID, imid);
        // Replaces the `topic` field itself with the query result, which may be null. Later reads
        // of topic.status depend on it.
        topic = TopicManager.getInstance().queryTopic(imid);
        String topicName = "";
        if(topic != null && StringUtil2.isNotEmpty(topic.title)) {
            topicName = topic.title;
        }
        intent.putExtra("topic_name", topicName);
        startActivity(intent);
    }

    protected int getLayoutId() {
        return R.layout.topic_data;
    }

    protected Handler initHandler() {
        return topicDataHandler;
    }

    protected void initListener(Context context) {
        chatBtn.setOnClickListener(onClickListener);
        naviBar.setForwardListener(new ForwardClickListener(context));
        callBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle is keyed by this class, so rapid taps start at most one conference
                // query.
                if (CallClickThrottle.of(TopicData.class).isAvailable()) {
                    VoiceManager.getInstance().queryMultiConfBeforeCall(imid, 6);
                }
            }
        });
    }

    /**
     * Reads the topic id, computes the avatar spacing, and starts the network refresh that later
     * arrives as handler messages.
     */
    protected void initParam(Context context) {
        imid = getIntent().getLongExtra(IMID, 0);
        int columnWidth = getResources().getDimensionPixelSize(R.dimen.px_90);
        int screenWidth= ScreenUtil.getScreenWidth();
        numColumns = 4;
        // The leftover width is shared by numColumns+1 gaps: both edges and the spaces between
        // columns. Example: a 1080 px screen with 180 px columns gives (1080 − 720) / 5 = 72 px.
        mHeaderImageSpaceing = (screenWidth - (columnWidth * numColumns))
                / (numColumns+1);
        topic = TopicManager.getInstance().getTopic(imid);
        initTopicInfo(topic);
        if(topic != null){
            // A cached topic is refreshed only when status is 0. A cached topic with any other
            // status triggers no request at all.
            if(topic.status == 0) {
                LogUtil.I(TAG, "[Local Topic][Validated][Refresh Topic Info]");
                TopicManager.getInstance().refreshTopicInfo(imid,topic.timestamp,0);
                // needRefreshMembers is 1 while the member list itself must be fetched again.
                if (topic.needRefreshMembers == 0) {
                    LogUtil.I(TAG, "[Local Topic][Validated][Refresh Member Infos]");
                    TopicManager.getInstance().refreshMemberInfos(imid);
                } else if (topic.needRefreshMembers == 1) {
                    TopicManager.getInstance().fetchMemberIds(imid,topic.memberTimestamp);
                    LogUtil.I(TAG, "[Local Topic][Validated][Refresh Member Ids][Refresh Member Infos]");
                }
            }
        } else {
            // With no cached copy, both info and member ids are fetched from timestamp 0, which
            // means a full load.
            LogUtil.I(TAG, "[Remote Topic][Get Topic Info]");
            TopicManager.getInstance().fetchTopicInfo(imid,0,0);
            LogUtil.I(TAG, "[Remote Topic][Get Member Ids][Get Member Infos]");
            TopicManager.getInstance().fetchMemberIds(imid,0);
        }
    }

    /**
     * A null topic leaves the previous owner values and firstShowMemberNum untouched.
     */
    private void initTopicInfo(Topic topic){
        if(topic!=null){
            isTopicOwner = (topic.ownerId == AccountUtil.getInstance().getCurrentUserId());
            ownerId = topic.ownerId;
            if(!isTopicOwner){
                firstShowMemberNum = 15;
            } else {
                firstShowMemberNum = 14;
            }
        }
    }

    protected void initView(Context context) {
        chatBtn = (LinearLayout) findViewById(R.id.chat_btn);
        callBtn = (LinearLayout) findViewById(R.id.voice_btn);
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
    }

    /**
     * The list view and adapter are created once, with listeners and spacing set on each call.
     * Tapping a row outside the avatar cells leaves delete mode.
     */
    private void initMemberHeaderView() {
        if (listMemberHeaders == null) {
            listMemberHeaders = (ListView) findViewById(R.id.list_topic_member_header);
        }
        listMemberHeaders.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTopicDataAdapter != null && mTopicDataAdapter.editMode) {
                    mTopicDataAdapter.editMode = false;
                    mTopicDataAdapter.notifyDataSetChanged();
                }
            }
        });
        // The adapter keeps the list it was constructed with. On a repeat call this new empty list
        // is not handed to an existing adapter.
        mContactsSelectSortArray = new ArrayList<ContactsSelectSort[]>();
        if (mTopicDataAdapter == null) {
            mTopicDataAdapter = new TopicMemberHeaderAdapter(this,mContactsSelectSortArray,TopicData.this);
        }
        mTopicDataAdapter.setHeaderImageSpacing(mHeaderImageSpaceing);
        mTopicDataAdapter.setOnRowClickListener(onClickListener);
        mTopicDataAdapter.setImid(imid);
        listMemberHeaders.setAdapter(mTopicDataAdapter);

        initEmptyTopicMemberView();

        // Posted to the list's queue so the title is written after the current work finishes.
        // Nothing happens while txtTopicName is still null.
        listMemberHeaders.post(new Runnable() {
            @Override
            public void run() {
                if(topic != null) {
                    final String topicName = topic.title;
                    if (txtTopicName != null) {
                        if (!StringUtil2.isNotEmpty(topicName)) {
                            txtTopicName.setText(getResources().getString(R.string.topic_data_no_title));
                        } else {
                            txtTopicName.setText(topic.title);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows blank ContactsSelectSort placeholders so the grid has its final shape before real data
     * loads. The count is the smaller of firstShowMemberNum and memberCount. Example: 5 members
     * gives 5 blank cells. Clicks stay disabled until updateTopicMember delivers real rows.
     */
    private void initEmptyTopicMemberView() {
        listItemClickable = false;
        ArrayList<ContactsSelectSort[]> contactsSelectSortArray = null;
        if(topic != null && topic.memberCount != 0) {
            ArrayList<ContactsSelectSort> contactsSelectSortArray1 = new ArrayList<ContactsSelectSort>();
            int limit = firstShowMemberNum;
            if(limit > topic.memberCount) {
                limit = topic.memberCount;
            }
            LogUtil.I(TAG, "Init topic data member num " + limit);
            for (int i = 0; i < limit; ++i) {
                ContactsSelectSort sort = new ContactsSelectSort();
                contactsSelectSortArray1.add(sort);
            }
            contactsSelectSortArray = prepareAdapterData(contactsSelectSortArray1, firstShowMemberNum);
        }
        if(contactsSelectSortArray != null) {
            mTopicDataAdapter.updateContacts(contactsSelectSortArray);
        }
        updateTopicMember();
    }

    /**
     * Reads the conversation's top flag from the database on the thread pool and applies it to the
     * adapter on the main thread.
     */
    private void setConversationIsTopStatus(final long chatId, final int chatType){
        AsyncTask<Void, Void, Integer> queryTopStatusTask = new AsyncTask<Void, Void, Integer>() {
            protected Integer queryTopStatus(Void... voids) {
                return ConversationDBUtil.getInstance().getTopStatus(chatId, chatType);
            }

            protected void onResult(Integer isTop){
                refreshIsTopAdapter(isTop);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                return queryTopStatus(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                onResult(result);
            }
        };
        // A freshly created task is PENDING, so this check passes and the query runs once per
        // call.
        if (queryTopStatusTask.getStatus() != AsyncTask.Status.RUNNING) {
            queryTopStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    void refreshIsTopAdapter(int isTop){
        if(mTopicDataAdapter != null){
            mTopicDataAdapter.setTopFlag(isTop);
            mTopicDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the sorted topic members on a background thread and builds display rows. When the
     * adapter's collapsed flag is set, every member is shown. Otherwise only firstShowMemberNum
     * are shown.
     */
    class MemberLoadTask extends AsyncTask<Void, Void, ArrayList<ContactsSelectSort[]>> {
        protected ArrayList<ContactsSelectSort[]> loadMembers(Void... voids) {
            ArrayList<ContactsSelectSort> contactsSelectSortArray;
            contactsSelectSortArray = ContactsSelectGroupLogic.getInstance().getTopicMemberSorts(imid);
            if(topic != null){
                // memberCount is rewritten from the loaded list on the background thread.
                // onPostExecute reads it back to decide whether to publish.
                topic.memberCount = contactsSelectSortArray.size();
            }
            ArrayList<ContactsSelectSort[]> rows;
            if(mTopicDataAdapter != null){
                if(mTopicDataAdapter.collapsed){
                    rows = prepareAdapterData(contactsSelectSortArray);
                } else {
                    rows = prepareAdapterData(contactsSelectSortArray, firstShowMemberNum);
                }
            } else {
                rows = prepareAdapterData(contactsSelectSortArray, firstShowMemberNum);
            }
            return rows;
        }

        @Override
        protected ArrayList<ContactsSelectSort[]> doInBackground(Void... params) {
            return loadMembers(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsSelectSort[]> result) {
            mContactsSelectSortArray = result;

            // An empty result is still stored in mContactsSelectSortArray, but the adapter keeps
            // its previous rows and clicks stay in their previous state.
            if(topic!=null && topic.memberCount>0 && mContactsSelectSortArray.size()>0){
                mTopicDataAdapter.updateContacts(mContactsSelectSortArray);
                listItemClickable = true;
            }
        }
    }

    /**
     * Each call starts a new MemberLoadTask. AsyncTask.execute uses the serial executor, so
     * overlapping reloads finish in call order and the last one wins. The lock only guards the
     * task's creation.
     */
    void updateTopicMember(){
        synchronized (TopicData.this){
            new MemberLoadTask().execute();
        }
    }

    /**
     * A limit of -1 means no limit: every member gets a cell.
     */
    ArrayList<ContactsSelectSort[]> prepareAdapterData(ArrayList<ContactsSelectSort> contactsSelectSortArray) {
        return prepareAdapterData(contactsSelectSortArray,-1);
    }

    /**
     * Lays members into rows of numColumns. The first row starts after one reserved cell, or two
     * for the owner; click handling treats those as the add and delete buttons. Example with 4
     * columns, a member, 5 entries: [_, m0, m1, m2], [m3, m4, _, _]. As owner: [_, _, m0, m1],
     * [m2, m3, m4, _]. An empty input gives no rows.
     */
    ArrayList<ContactsSelectSort[]> prepareAdapterData(ArrayList<ContactsSelectSort> contactSelectArray,int limitNum) {
        ArrayList<ContactsSelectSort[]> contactsSelectSortArray = new ArrayList<ContactsSelectSort[]>();
        mMemberNum = contactSelectArray.size();
        if (mMemberNum < 1) {
            return contactsSelectSortArray;
        }
        int limit = mMemberNum;
        if(limitNum != -1) {
            if (mMemberNum > limitNum) {
                limit = limitNum;
            }
        }
        int i = limit;
        int j = 0;
        ContactsSelectSort[] contactsSelectSortSublist = null;
        // The first row leaves one leading cell free, two for the topic owner.
        int extra = 1;
        if (isTopicOwner) {
            extra = 2;
        }
        // i counts the remaining members, so limit − i is the index of the next one. The reserved
        // offset is applied only when i == limit, which is the first member.
        while (i > 0) {
            if (contactsSelectSortSublist == null)
                contactsSelectSortSublist = new ContactsSelectSort[numColumns];
            if (i == limit || (i + 1 == limit)) {
                if (!isTopicOwner && i == limit) {
                    j++;
                } else if (isTopicOwner && i == limit) {
                    j+=2;
                }
                contactsSelectSortSublist[j] = contactSelectArray.get(limit - i);
                j++;

            } else {
                contactsSelectSortSublist[j] = contactSelectArray.get(limit - i);
                j++;
            }
            if (j != 0 && j % numColumns == 0) {
                contactsSelectSortArray.add(contactsSelectSortSublist);
                contactsSelectSortSublist = null;
                j = 0;
            }
            i--;
        }
        // A full last row was already added inside the loop. Only when (limit + extra) is not a
        // multiple of numColumns does a partly filled row remain. Example: (5 + 1) % 4 = 2, so one
        // is added.
        if((limit + extra) % numColumns != 0){
            contactsSelectSortArray.add(contactsSelectSortSublist);
            contactsSelectSortSublist = null;
        }
        return contactsSelectSortArray;
    }


    /**
     * Shared by the chat button and every adapter row. Because of the listItemClickable guard, the
     * chat button also does nothing until member rows have loaded.
     */
    final private OnClickListener onClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (!listItemClickable) {
                return;
            }

            if (v instanceof ContactsSelectedHeaderContainer) {
                ContactsSelectedHeaderContainer container = (ContactsSelectedHeaderContainer) v;
                int position = container.getPosition();
                int item = container.getIndex();
                ContactsSelectSort contact;
                // Cell (0,0) is the add button. In delete mode it only leaves that mode. Otherwise
                // it opens the contact picker with request code 100 and the current member count.
                if (position == 0 && item == 0) {
                    if(topic.status == 1){
                        MiscUtils.showToast(R.string.topic_has_been_exit);
                        return;
                    }
                    if (mTopicDataAdapter.editMode) {
                        mTopicDataAdapter.editMode = false;
                        mTopicDataAdapter.notifyDataSetChanged();
                    } else {
                        if(topic.status == 1){
                            MiscUtils.showToast(R.string.topic_has_been_exit);
                            return;
                        }
                        new IntentUtil.IntentBuilder(TopicData.this).setStartFrom("start_from_value_topic").setTopicId(imid)
                                .setMemberCount(topic == null ? 1 : topic.memberCount).setRequestCode(100).start();
                    }
                } else if (isTopicOwner && position == 0 && item == 1) {
                    if (mContactsSelectSortArrayRaw != null && mContactsSelectSortArrayRaw.size() == 1) {
                        mTopicDataAdapter.editMode = false;
                        MiscUtils.showToast(R.string.topic_del_member_self_only);
                        return;
                    }
                    if(topic.status == 1){
                        MiscUtils.showToast(R.string.topic_has_been_exit);
                        return;
                    }
                    mTopicDataAdapter.editMode = mTopicDataAdapter.editMode ? false : true;
                    mTopicDataAdapter.notifyDataSetChanged();
                } else {
                    // position is the row index and item is the column within it. Reserved cells
                    // hold null, so a tap on an empty cell is ignored.
                    contact = mContactsSelectSortArray.get(position)[item];
                    if (contact != null) {
                        // In delete mode a tap asks TopicManager to remove just that member. The
                        // user's own entry is refused with a toast.
                        if (mTopicDataAdapter.editMode) {
                            ArrayList<ContactsSelectSort> deleteList = new ArrayList<ContactsSelectSort>();
                            if (contact.getImid().longValue() == AccountUtil.getInstance().getCurrentUserId()) {
                                MiscUtils.showToast(R.string.topic_del_member_self_fail);
                                return;
                            }
                            deleteList.add(contact);
                            TopicManager.getInstance().deleteMembers(imid, deleteList);
                        }else{
                            // Outside delete mode, the user's own cell opens SelfData and any
                            // other member opens FriendData for that id.
                            if(contact.getImid().longValue() == AccountUtil.getInstance().getCurrentUserId()){
                                final Intent intent = new Intent(HiApplication.context, SelfData.class);
                                intent.putExtra("info_type", 0);
                                startActivity(intent);
                                return;
                            }
                            final Intent intent = new Intent();
                            intent.setClass(TopicData.this, FriendData.class);
                            intent.putExtra("info_type", 1);
                            intent.putExtra("im_id", contact.getImid());
                            startActivity(intent);
                        }
                    }
                }
            } else {
                // Once the topic has been left, only "view all members" still works.
                if(topic.status == 1 && v.getId() != R.id.btn_view_all_member){
                    MiscUtils.showToast(R.string.topic_has_been_exit);
                    return;
                }
                switch (v.getId()) {
                    case R.id.topic_scheme_layout:
                        if(topic != null){
                            if(mSchmeDialog != null)
                                mSchmeDialog.dismiss();
                            // The current scheme picks the preselected row: 2 or 4 select row 0, 5
                            // selects row 1, 3 selects row 2, and any other value selects row 0.
                            // The dialog opens only when imid and topic.scheme are both nonzero.
                            int dialogItem = 0;
                            if(imid != 0 && topic.scheme != 0) {
                                switch(topic.scheme) {
                                    case 2:
                                    case 4:
                                        dialogItem = 0;
                                        break;
                                    case 3:
                                        dialogItem = 2;
                                        break;
                                    case 5:
                                        dialogItem = 1;
                                        break;
                                }
                                mSchmeDialog = DialogManager.getInstance().showListDialog(
                                        TopicData.this,
                                        getString(R.string.msg_scheme_setting_title_general),
                                        new SchemeOptionAdapter(TopicData.this,
                                                R.array.topic_scheme_strs2, dialogItem),
                                        new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView,
                                                    View view, int position, long id) {
                                                // Rows map back to schemes: 0 to 4, 1 to 5, 2 to 3.
                                                // A request is sent only when the mapped value
                                                // differs. Example: current scheme 2 with row 0
                                                // chosen gives 4 ≠ 2, so setScheme(4) is sent even
                                                // though the same row was shown selected.
                                                int scheme = 1;
                                                switch (position) {
                                                    case 2:
                                                        scheme = 3;
                                                        break;
                                                    case 0:
                                                        scheme = 4;
                                                        break;
                                                    case 1:
                                                        scheme = 5;
                                                        break;
                                                }

                                                if (topic.scheme == scheme) {
                                                    if (mSchmeDialog.isShowing())
                                                        mSchmeDialog.dismiss();
                                                } else {
                                                    TopicManager.getInstance().setScheme(imid, scheme);
                                                    if (mSchmeDialog.isShowing())
                                                        mSchmeDialog.dismiss();
                                                }
                                            }
                                        }, null);
                            }
                        }
                        break;
                    case R.id.topic_data_conv_delete:
                        deleteConvForSure();
                        break;
                    case R.id.topic_data_file_list:
                        Intent intent = new Intent(TopicData.this, FileListActivity.class);
                        intent.putExtra("target_type", 6);
                        intent.putExtra("gid", imid);
                        startActivity(intent);
                        break;

                    case R.id.btn_view_all_member:
                        // Setting collapsed makes the next MemberLoadTask pass no limit, so the
                        // full member grid is rebuilt.
                        mTopicDataAdapter.setCollapsed(true);
                        updateTopicMember();
                        break;
                    case R.id.chat_btn:
                        // Finishes each open Chat activity before starting a new one for this
                        // topic, so only the newly opened chat remains.
                        for(Activity activity : activities){
                            if(activity instanceof Chat){
                                activity.finish();
                            }
                        }
                        IntentUtil.startActivity(TopicData.this,Chat.class,"chatUserImid",imid,
                                "chat_intent_type",6);
                        break;
                    case R.id.topic_change_title:
                        editTopicName();
                        break;
                    case R.id.search_chat_info_layout:{
                        // The search screen receives the chat id and chat type as strings in its
                        // parameter map.
                        Map<String, String> map = new HashMap<>();
                        map.put("chat_intent_chatId", String.valueOf(imid));
                        map.put("chat_intent_type", String.valueOf(6));
                        IntentUtil.startActivityWithParams(TopicData.this, ChatSearchActivity.class, map);
                        break;}
                    default:
                        break;
                }
            }
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first leaves delete mode, and only a second press closes the screen.
     */
    public void onBackPressed() {
        if (mTopicDataAdapter != null && mTopicDataAdapter.editMode) {
            mTopicDataAdapter.editMode = false;
            mTopicDataAdapter.notifyDataSetChanged();
        } else
            finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls read imid, so it must already be set by initParam when they run.
        initMemberHeaderView();
        setConversationIsTopStatus(imid, 6);
    }

    protected void onDestroy() {
        super.onDestroy();
        PopupMenuManager.getInstance().dismiss();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        super.onStop();
    }
    /**
     * Each setter stores a view built elsewhere and immediately syncs it with the current topic.
     * Later handler messages keep it updated.
     */
    public void setTopicNameTextView(TextView txtTopicName) {
        this.txtTopicName = txtTopicName;
        updateTopicName();
    }

    private void updateTopicName() {
        if(txtTopicName != null) {
            // A missing topic or empty title shows the "no title" placeholder string instead.
            if(topic == null || !StringUtil2.isNotEmpty(topic.title)) {
                txtTopicName.setText(getResources().getString(R.string.topic_data_no_title));
            }else{
                txtTopicName.setText(topic.title);
            }
        }
    }
    public void setTopicFollowSwitch(Switch followSwitch){
        this.followSwitch = followSwitch;
        if(topic != null){
            // The switch is synced only when a topic is loaded. Otherwise it waits for the follow
            // message in handleMessage.
            followSwitch.setCheckedFast(FollowManager.getInstance().isFollowed(topic.tid));
        }
    }

    public void setScheme(int scheme) {
        if(topic != null) {
            // Both branches send the scheme for topic.tid. Any value other than 1 also moves the
            // member list's selection.
            if(scheme == 1) {
                TopicManager.getInstance().setScheme(topic.tid, scheme);
            }else{
                TopicManager.getInstance().setScheme(topic.tid, scheme);
                if(listMemberHeaders != null) {
                    listMemberHeaders.setSelection(listMemberHeaders.getBottom());
                }
            }
        }
    }

    public void setTopicSchemeStatus(TextView schemeIcon, View schemeLayout, Switch aSwitch, View topConversationLayout) {
        this.schemeIcon = schemeIcon;
        this.schemeLayout = schemeLayout;
        this.aSwitch = aSwitch;
        this.topConversationLayout = topConversationLayout;
        updateTopicSchemeStatus();
    }

    /**
     * Asks for confirmation before deleting this topic's conversation. Cancel just closes the
     * dialog. OK shows a loading dialog and starts the delete for chat type 6. Outside touches
     * cannot dismiss the dialog.
     */
    void deleteConvForSure() {
        final Resources resources = getResources();
        final Dialog dialog = DialogManager.getInstance().createConfirmDialog(this,
                resources.getString(R.string.title_dialog_title),
                resources.getString(R.string.conv_delete_dialog_hint),
                resources.getString(R.string.cancel),
                resources.getString(R.string.ok), new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        LoadingDialog.show(TopicData.this,resources.getString(R.string.deleteing));
                        ConversationLogic.getInstance().deleteConversation(6, imid);
                        return true;
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public void setWatermarkSwitch(RelativeLayout watermarkRelativeLayout, Switch watermarkSwitch) {
        this.watermarkRelativeLayout = watermarkRelativeLayout;
        this.watermarkSwitch = watermarkSwitch;
        updateWatermarkSet();
    }

    private void updateWatermarkSet() {
        if(watermarkRelativeLayout != null && watermarkSwitch != null && topic != null) {
            // The watermark row is shown only when all three hold: the topic has a positive
            // corpId, the current user owns it, and the "wm" preference is positive. The switch is
            // then checked exactly when topic.watermark is 1.
            if(topic.corpId <= 0 ||
                    topic.ownerId != AccountUtil.getInstance().getCurrentUserId() ||
                    PreferenceUtil.getInt("wm") <= 0) {
                watermarkRelativeLayout.setVisibility(View.GONE);
            }else{
                watermarkRelativeLayout.setVisibility(View.VISIBLE);
                watermarkSwitch.setCheckedFast(topic.watermark==1);
            }
        }
    }

    /**
     * Does nothing until setTopicSchemeStatus has handed in the views. Scheme 5 hides the
     * top-conversation row. Scheme 1 hides the scheme row and turns the switch off, and any other
     * scheme shows the row and turns it on.
     */
    private void updateTopicSchemeStatus() {
        if(schemeIcon != null) {
            if (topic == null) {
                schemeIcon.setVisibility(View.GONE);
            } else {
                if(topic.scheme == 5 && topConversationLayout != null){
                    topConversationLayout.setVisibility(View.GONE);
                }else{
                    topConversationLayout.setVisibility(View.VISIBLE);
                }
                if (topic.scheme == 1) {
                    schemeLayout.setVisibility(View.GONE);
                    aSwitch.setCheckedFast(false);
                } else {
                    schemeLayout.setVisibility(View.VISIBLE);
                    aSwitch.setCheckedFast(true);
                }
                // The tip text follows the scheme: 1, or an unknown value, gives the enable tip; 2
                // or 4 the show-count tip; 3 the disable tip; 5 the assistant tip.
                switch (topic.scheme) {
                    case 1:
                        schemeIcon.setVisibility(View.VISIBLE);
                        schemeIcon.setText(R.string.msg_scheme_enable_tip);
                        break;

                    case 2:
                    case 4:
                        schemeIcon.setVisibility(View.VISIBLE);
                        schemeIcon.setText(R.string.msg_scheme_shownum_tip);
                        break;
                    case 3:
                        schemeIcon.setVisibility(View.VISIBLE);
                        schemeIcon.setText(R.string.msg_scheme_disable_tip);
                        break;
                    case 5:
                        schemeIcon.setVisibility(View.VISIBLE);
                        schemeIcon.setText(R.string.msg_scheme_assistant_tip);
                        break;
                    default: schemeIcon.setText(R.string.msg_scheme_enable_tip); break;
                }
            }
        }
    }

    /**
     * The scheme dialog currently shown, if any. It is dismissed before a new one opens and after
     * a choice is made.
     */
    Dialog mSchmeDialog;

    /**
     * Builds the navigation bar's overflow menu: transfer only for the topic owner, quit for
     * everyone.
     */
    private class ForwardClickListener implements OnClickListener {

        final Context context;

        ForwardClickListener(Context context) {
            this.context = context;
        }

        public void onClick(View v) {
            final VCardMenuBuilder menuBuilder = new VCardMenuBuilder(context);
            if(topic != null && topic.ownerId == AccountUtil.getInstance().getCurrentUserId()){
                menuBuilder.addTransferTopic();
            }
            menuBuilder.addTopicQuit();
            final Integer[] itemTypes = menuBuilder.getTypes();
            PopupMenuManager.getInstance().show(R.id.root, v, TopicData.this, menuBuilder.getTitles(), menuBuilder.getIcons(), new OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // Menu actions are refused after the user has left the topic, or while an
                    // active voice call for this topic is in progress.
                    if(topic != null && topic.status == 1){
                        MiscUtils.showToast(R.string.topic_has_been_exit);
                        return;
                    }
                    VoiceCall info = VoiceManager.getInstance().getCurrentCall();
                    if (info != null && VoiceCall.CallState.isActive(info.getState()) && info.getId() == imid) {
                        MiscUtils.showToast(HiApplication.context.getString(R.string.error_send_audio_msg));
                        return;
                    }
                    // The switch is on the menu item types from the builder, not on raw positions,
                    // so the owner's extra entry does not shift the actions. Type 6 opens
                    // TopicMembers and type 2 quits, passing the owner id as a string.
                    switch (itemTypes[pos]) {
                        case 6:
                            if (topic != null) {
                                Intent intent = new Intent(TopicData.this, TopicMembers.class);
                                intent.putExtra("topic_id", topic.tid);
                                startActivity(intent);
                            }

                            break;
                        case 2:
                            if(topic != null){
                                String ownerId = String.valueOf(topic.ownerId);
                                TopicManager.getInstance().quitTopic(imid, ownerId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }

}
