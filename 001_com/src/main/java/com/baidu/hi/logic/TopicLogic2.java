/*
 * Keeps the client's group topics in step with the server. A lazily created singleton receives
 * command replies and server notifications through onResponse and routes each one by its response
 * type to a handler. The handler writes the result to TopicDbUtil (topic rows), TopicFriendDBUtil
 * (member rows) and the in-memory TopicCache, then posts numbered UIEvent messages. Changes to
 * membership, names or owners also produce a local system message through
 * processTopicSystemMessage, which inserts it once per topic, key and type and forwards it to
 * TransactionChannel. Creating a topic takes two steps: the selected contacts wait under a
 * VerifyCommand's seq, and the verify reply either creates the topic at once or waits under its
 * image key until showVerifyCodeDialog and submitVerifyCode supply a code. Member contact lookups
 * share counters and a pending uid list that resetContactQueryState must clear before each topic's
 * sync.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.command.CreateTopicCommand;
import com.baidu.hi.bean.command.DeleteMemberCommand;
import com.baidu.hi.bean.command.GetLatestTopicsCommand;
import com.baidu.hi.bean.command.GetMemberCommand;
import com.baidu.hi.bean.command.GetMsgSchemeCommand;
import com.baidu.hi.bean.command.GetTopicCommand;
import com.baidu.hi.bean.command.JoinTopicCommand;
import com.baidu.hi.bean.command.QuitTopicCommand;
import com.baidu.hi.bean.command.SetMsgSchemeCommand;
import com.baidu.hi.bean.command.SetTopicInfoCommand;
import com.baidu.hi.bean.command.TopicAddMemberCommand;
import com.baidu.hi.bean.command.TopicBatchGetCommand;
import com.baidu.hi.bean.command.TopicBatchGetMembersCommand;
import com.baidu.hi.bean.command.TopicBatchGetMsgSchemeCommand;
import com.baidu.hi.bean.command.TransferTopicCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.event.PersonalDataEditTimeoutEvent;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.bean.response.PlainAckResponse;
import com.baidu.hi.bean.response.TopicSetInfoResponse;
import com.baidu.hi.bean.response.PlainResponse3;
import com.baidu.hi.bean.response.TopicQuitResponse;
import com.baidu.hi.bean.response.TopicAddNotifyResponse;
import com.baidu.hi.bean.response.TopicAddTopicNotifyResponse;
import com.baidu.hi.bean.response.TopicAddMemberResponse;
import com.baidu.hi.bean.response.TopicBatchGetMemberResponse;
import com.baidu.hi.bean.response.TopicBatchGetMsgSchemeResponse;
import com.baidu.hi.bean.response.TopicBatchGetResponse;
import com.baidu.hi.bean.response.TopicBatchGetResponse2;
import com.baidu.hi.bean.response.TopicCreateResponse;
import com.baidu.hi.bean.response.TopicDeleteMemberNotifyResponse;
import com.baidu.hi.bean.response.TopicGetMemberResponse;
import com.baidu.hi.bean.response.TopicGetMsgSchemeResponse;
import com.baidu.hi.bean.response.TopicGetResponse;
import com.baidu.hi.bean.response.TopicInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicQuitNotifyResponse;
import com.baidu.hi.bean.response.TopicPersonalNotifyResponse;
import com.baidu.hi.bean.response.TopicServerModifyInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicSetInfoNotifyResponse;
import com.baidu.hi.bean.response.TopicSetMsgSchemeResponse;
import com.baidu.hi.bean.response.TopicStatusResponse;
import com.baidu.hi.bean.response.TopicTransferNotifyResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.TopicDbUtil;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.TopicIdEntry;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.VerifyCodeLoader;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * topic主逻辑
 */
public class TopicLogic2 implements CommandListener {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built object.
     */
    private static volatile TopicLogic2 instance = null;
    /**
     * Selected contacts for a topic being created, keyed by the seq of the VerifyCommand sent for
     * them. Entries are removed when the verify reply creates the topic or when
     * sendPendingContactList retries with a new command.
     */
    private final SparseArray<List<ContactsSelectSort>> pendingContactSorts = new SparseArray<List<ContactsSelectSort>>();
    /**
     * Verify replies that still need a typed code, keyed by their vUrl. cacheVerifyCodeRequest
     * fills it, showVerifyCodeDialog checks it, and submitVerifyCode removes the entry, so each
     * image can be submitted only once.
     */
    private final Map<String, VerifyResponse> pendingVerifyCodes = new HashMap<String, VerifyResponse>();
    /**
     * Maps each contact-query request id to the topic id it was sent for.
     * processContactQueryResponse ignores any response whose seq has no entry here.
     */
    private final SparseArray<Long> queryRequestTimes = new SparseArray<Long>();
    /**
     * Number of uids queued for contact lookup since the last resetContactQueryState. It grows
     * across calls to requestTopicMemberContacts and is never lowered on its own.
     */
    private int contactQueryTotalNum = 0;
    /**
     * Number of contacts returned so far. When it reaches contactQueryTotalNum, the member lookup
     * counts as done and the topic's member timestamp is written.
     */
    private int contactQueryLoadedNum = 0;
    /**
     * Holds member uids, not topic ids, gathered by addTopicMembers and the stale-member path for
     * contact lookup. Only resetContactQueryState empties it, so uids from earlier calls in the
     * same sync are queried again.
     */
    private final List<Long> pendingTopicIds = new ArrayList<>();
    //记录第一个请求的seq,topic同步时同步群成员使用
    private int contactQueryFirstRequestId = 0;
    /**
     * Read only by sendJoinTopicCommand for the topic to join. While it is null, a join verify
     * reply sends nothing.
     */
    private TopicMember currentTopicMember = null;
    /**
     * Chosen by createTopicWithContacts or setCorpTopicAndCreate and read only when the verified
     * CreateTopicCommand is built. The value in force at that moment decides whether the corp id
     * is attached.
     */
    private boolean isCorpTopicCreation = false;

    /**
     * Lazy singleton. The unlocked null check keeps later calls cheap, and the second check inside
     * the lock stops two threads from each creating an instance.
     */
    public static TopicLogic2 getInstance() {
        if (instance == null) {
            synchronized (TopicLogic2.class) {
                if (instance == null) {
                    instance = new TopicLogic2();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the shared lookup counters and pending uids so that a new topic sync starts counting
     * from zero. queryRequestTimes is left alone, so replies to requests already sent are still
     * matched.
     */
    private void resetContactQueryState() {
        contactQueryFirstRequestId = 0;
        contactQueryTotalNum = 0;
        contactQueryLoadedNum = 0;
        pendingTopicIds.clear();
    }

    /**
     * The three refreshers are built lazily and handed to CacheRefreshManager under keys 9, 7 and
     * 8. Each one calls back into the singleton's matching refresh method.
     */
    private ContactListRefresher contactListRefresher;

    private CommandListRefresher commandListRefresher;

    private TopicListRefresher topicListRefresher;

    /**
     * Collects the id of every stored topic, in last_active_time order, as keys with a placeholder
     * value of 0. It returns null, not an empty array, when the cursor is null or has no rows, and
     * updateTopicCorpIds treats null as nothing to do.
     */
    private LongSparseArray<Integer> loadActiveTopicIds() {
        LongSparseArray<Integer> topicGroups = new LongSparseArray<>();
        Cursor cursor = TopicDbUtil.getInstance().queryOrder("last_active_time");
        if (cursor == null) {
            return null;
        } else {
            // The cursor must sit on a row before isLast is checked. The count test below returns
            // early for an empty result.
            cursor.moveToFirst();
            if (cursor.getCount() < 1) {
                cursor.close();
                return null;
            }
            // The loop stops on the last row without reading it, so that row is added after the
            // loop. Each row is therefore added exactly once; with a single row the loop body
            // never runs.
            while (!cursor.isLast()) {
            	// 组ID
                topicGroups.put(BaseDao.getLong(cursor, "_id"), 0);
                cursor.moveToNext();
            }
            
            // 最后一个组
        	// 组ID
            topicGroups.put(BaseDao.getLong(cursor, "_id"), 0);
            cursor.close();
            return topicGroups;
        }
    }

    /**
     * Receives the corp lookup result per topic id as a two-element list holding the corp id first
     * and the water mark second.
     */
    interface TopicCorpCallback {
        void onCorpIdsLoaded(LongSparseArray<List<Integer>> values);
    }

    private ContactListRefresher getContactListRefresher() {
        if (contactListRefresher == null) {
            contactListRefresher = new ContactListRefresher();
        }
        return contactListRefresher;
    }

    private CommandListRefresher getCommandListRefresher() {
        if (commandListRefresher == null) {
            commandListRefresher = new CommandListRefresher();
        }
        return commandListRefresher;
    }

    private TopicListRefresher getTopicListRefresher() {
        if (topicListRefresher == null) {
            topicListRefresher = new TopicListRefresher();
        }
        return topicListRefresher;
    }

    /**
     * Starts a member sync with a GetMemberCommand. processTopicSyncListResponse handles the
     * reply.
     */
    private void sendTopicSyncStart(long topicId, int scheme, int reason, boolean isScheme) {
        sendCommand(new GetMemberCommand(topicId, scheme, reason, isScheme));
    }

    /**
     * Records one server-side topic event as a local system message, or, when onlyUpdateRead is
     * true, only moves the read position. Callers outside this method go through
     * sendTopicSystemMessage, which always passes false.
     */
    private void processTopicSystemMessage(long topicId, long uid, String account, int type, long timeWithId, String extras, String prompt, String unread, boolean onlyUpdateRead) {
        TopicMessageDBUtil messageDb = TopicMessageDBUtil.getInstance();
        // Stops at once if the message store is unavailable or if a system message with the same
        // topic, key and type already exists. A notification delivered twice therefore inserts one
        // row and fires its side effects once.
        if (messageDb == null || messageDb.existsSystemMessage(topicId, timeWithId, type)) {
            return;
        }

        LogUtil.D("TopicLogic", "processTopicSystemMessage: " + topicId + "|" + uid + "|" +
                account + "|" +
                type + "|" +
                timeWithId + "|" +
                extras + "|" +
                prompt + "|" +
                unread + "|" +
                unread);
        // The time is the key with its low 20 bits shifted away. For example, a key of (1000 <<
        // 20) + 7 gives 1000, and that value becomes both the message time and the read time.
        long readTime = timeWithId >> 20;
        if (!onlyUpdateRead) {
            // The topic is looked up before the insert so that the read-state branch below only
            // touches topics already in the cache.
            Topic topic = getTopic(topicId);
            String time = Long.valueOf(readTime).toString();
            MessageChat message = new MessageChat();
            message.setGroupId(topicId);
            message.setOppositeUid(uid);
            message.setAccount(account);
            message.setMsgType(6);
            message.setSourceType(type);
            message.setMessageKind(23);
            message.setMsgKeyOne(timeWithId);
            message.setDisplayName(extras);
            message.setDisplayMsg(prompt);
            message.setMsgTime(time);
            message.setRead(true);
            message.setSentStatus(1);
            long msgId = messageDb.insertEntity(message);
            LogUtil.D("TopicLogic", msgId + "");
            // The message is handed to listeners only after the insert returns a positive row id,
            // because that id is set on the message first. A failed insert still runs the type
            // switch below.
            if (msgId > 0) {
                message.setMsgId(msgId);
                dispatchTopicMessage(message);
            }
            // For types 2 and 23, only an event caused by the current user moves the topic's
            // active time and triggers a conversation sync. Type 5 posts event 53 with argument 2
            // whoever caused it. Other types stop here.
            switch (type) {
                case 2:
                case 23:
                    if (uid == AccountManager.getInstance().getUid()) {
                        if (topic != null) {
                            updateTopicReadState(topicId, readTime, true);
                        }
                        ConversationSyncLogic.getInstance().syncConversation(topicId, 6, 0L);
                        UIEvent.getInstance().post(53);
                    }
                    break;
                case 5:
                    UIEvent.getInstance().postWithArg(53, 2);
                    break;
                default:
                    break;
            }
        } else {
            // Read-only path: no message row is written, and only types 2 and 23 from the current
            // user change anything.
            switch (type) {
                case 2:
                case 23:
                    if (uid == AccountManager.getInstance().getUid()) {
                        Topic topic = getTopic(topicId);
                        if (topic != null) {
                            updateTopicReadState(topicId, readTime, true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This three-argument overload sends a DeleteMemberCommand. The four-argument overload below
     * sends a TopicAddMemberCommand, so the chosen overload decides which command goes out.
     */
    private void sendTopicMemberSet(long topicId, String topicName, List<TopicMember> members) {
        sendCommand(new DeleteMemberCommand(topicId, topicName, members));
    }

    private void sendTopicMemberSet(long topicId, String topicName, List<TopicMember> members, boolean fromCreate) {
        sendCommand(new TopicAddMemberCommand(topicId, topicName, members, fromCreate));
    }

    /**
     * Sends through NetManager with this instance as the listener.
     */
    private void sendCommandWithListener(BaseCommand command, CommandListener commandListener) {
        NetManager.getInstance().sendCommand(command, this);
    }

    private void processTopicAddTopicNotifyResponse(TopicAddTopicNotifyResponse response) {
        // Notifications with source 1, a zero topic or operator id, or an empty member list
        // produce no message.
        if (response == null ||
                response.source == 1 ||
                response == null ||
                response.topicId == 0L ||
                response.operatorUid == 0L ||
                response.list.isEmpty()) {
            return;
        }
        // Display name fallback: the contact's show name, then the operator name in the notify,
        // then its account, then the uid as text. The same chain is repeated by the other notify
        // handlers.
        String display_name = getContactDisplayName(response.operatorUid);
        if (!StringUtils2.isNotNull(display_name)) {
            if (StringUtils2.isNotNull(response.operatorName)) {
                display_name = response.operatorName;
            } else if (StringUtils2.isNotNull(response.operatorAccount)) {
                display_name = response.operatorAccount;
            } else {
                display_name = Long.toString(response.operatorUid);
            }
        }
        // buildTopicAddMemberText also saves the new members and the raised member count. Its
        // return value becomes the unread text of the type 3 message.
        String unread = buildTopicAddMemberText(response.topicId, response.msgKeyOne, response.list);
        sendTopicSystemMessage(response.topicId, response.operatorUid, response.operatorAccount, 3, response.msgKeyOne, response.topicName, display_name, unread);
    }

    private void processTopicAddMemberResponse(TopicAddMemberResponse response, TopicAddMemberCommand command) {
        // Any of these three statuses counts as at least partly applied, but only when the
        // original command and a non-empty member list are at hand. Anything else falls through to
        // the failure event at the end.
        if ((response.statusCode == StausCode.ADD_PART_SUCCESS
                || response.statusCode == StausCode.SUCCESS
                || response.statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP)
                && command != null && command.members != null && !command.members.isEmpty()) {
            if (response.statusCode == StausCode.ADD_PART_SUCCESS
                    || response.statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP) {
                // For partial results, the failed members are taken out of the command's own list.
                // Only those actually added are then saved and reported; List.remove drops an
                // entry only if it equals a failed member.
                for (TopicMember member : response.failedMembers) {
                    command.members.remove(member);
                }
            }

            TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
            if (friendDb != null) {
                for (TopicMember member : command.members) {
                    // The member objects from the request are stamped with the topic id before
                    // saving, because toTopicMemberList builds them without one.
                    member.topicId = command.topicId;
                    friendDb.saveMember(member);
                }
            }
            // ADD_MEMBER_NOT_ON_CORP still reports success even when every member failed, so the
            // UI can show the failed list. Other statuses with nothing left go to the failure
            // event.
            if (!command.members.isEmpty() || response.statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP) {
                Bundle bundle = new Bundle();
                long topicId = command.topicId;
                bundle.putLong("topic_id", topicId);
                bundle.putString("topic_name", command.topicName);
                bundle.putInt("staus_code", response.statusCode.getValue());
                if (response.failedMembers.size() != 0) {
                    TopicMember failedList[] = new TopicMember[response.failedMembers.size()];
                    response.failedMembers.toArray(failedList);
                    bundle.putParcelableArray("failed_list", failedList);
                }
                // The same bundle goes to one event when the members come from topic creation and
                // to another when they are added to an existing topic.
                if (command.fromCreate) {
                    UIEvent.getInstance().postBundle(12354, bundle);
                } else {
                    UIEvent.getInstance().postBundle(12358, bundle);
                }
                return;
            }
        }
        UIEvent.getInstance().post(12359);
    }

    /**
     * Applies one page of batch member results. It updates member counts, then writes each topic's
     * member ids in server order without querying contacts, since calculateOld is false.
     */
    private void processTopicBatchGetMemberResponse(TopicBatchGetMemberResponse response,
                                                    TopicBatchGetMembersCommand command) {
        if (response != null && response.statusCode == StausCode.SUCCESS) {
            if (command != null) {
                if (!response.topics.isEmpty()) {
                    TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                    if (dbUtil != null) {
                        dbUtil.updateMemberNums(response.topics);
                    }
                    for (Topic topic : response.topics) {
                        // command.syncMembers decides whether stored members missing from the
                        // server list are deleted.
                        addTopicMembers(topic.memberIds, topic.tid, false, command.syncMembers);
                    }
                    if (response.topics.size() == 1) {
                        LogUtil.D("TopicLogic", "processTopicBatchGetMemberResponse " + response.topics.get(0).memberCount);
                    }
                    UIEvent.getInstance().post(12385);
                }
            }

            if (command != null) {
                // Only the last page of a refreshTopicList run stamps cache key 8, so the refresh
                // counts as done once every page has been handled.
                if (command.isLast) {
                    CacheRefreshManager.getInstance().updateCacheTimestamp(8, getTopicListRefresher(), ServerTimeManager.getInstance().getServerTime());
                }
            }
        }
    }

    /**
     * Applies one page of notification schemes. The last page stamps cache key 7 before the rows
     * are processed.
     */
    private void processTopicBatchGetMsgSchemeResponse(TopicBatchGetMsgSchemeResponse response, TopicBatchGetMsgSchemeCommand command) {
        if (response != null && response.statusCode == StausCode.SUCCESS && command != null) {
            if (command.isLast) {
                CacheRefreshManager.getInstance().updateCacheTimestamp(7, getCommandListRefresher(), ServerTimeManager.getInstance().getServerTime());
            }
            TopicDbUtil topicDbUtil = TopicDbUtil.getInstance();
            if (topicDbUtil != null) {
                topicDbUtil.updateSchemes(response.topics);
                List<Long> realList = new ArrayList<>();
                for (Topic topic : response.topics) {
                    // A returned topic with scheme 0 is marked validated with 1, the same marking
                    // used when the user quits or is removed.
                    if (topic.tid != 0L && topic.scheme == 0) {
                        boolean isDelete = topicDbUtil.setValidated(topic.tid, 1);
                        LogUtil.D("TopicLogic", isDelete + "");
                    }
                    realList.add(topic.tid);
                }
                // Any id that was asked for but not returned is marked the same way. For example,
                // asking for [1, 2, 3] and getting [1, 2] back marks topic 3.
                for (long localId : command.topicIds) {
                    if (!realList.contains(localId)) {
                        boolean isExsit = topicDbUtil.setValidated(localId, 1);
                        LogUtil.D("TopicLogic", isExsit + "");
                    }
                }
                // Conversations are refreshed from the server list only, whether or not the rows
                // above changed.
                ConversationLogic.getInstance().updateTopicConversations(response.topics);
                UIEvent.getInstance().post(12384);
            }
        }
    }

    /**
     * Saves one page of refreshed topics and posts the list event for each page. The command must
     * be at hand, because isLast and fetchSchemes come from it.
     */
    private void processTopicBatchGetResponse(TopicBatchGetResponse response, TopicBatchGetCommand command) {
        if (response != null && response.statusCode == StausCode.SUCCESS) {
            LogUtil.D("TopicLogic", response.topics.size() + "");
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            if (command != null && dbUtil != null) {
                dbUtil.saveTopics(response.topics);
                UIEvent.getInstance().post(12371);
                if (command.isLast) {
                    CacheRefreshManager.getInstance().updateCacheTimestamp(9, getContactListRefresher(), ServerTimeManager.getInstance().getServerTime());
                }


                // When the command asks for it, the scheme refresh is started through
                // CacheRefreshManager, so it runs under key 7's own timing rules.
                if (command.fetchSchemes) {
                    CacheRefreshManager.getInstance().shouldRefresh(7, getCommandListRefresher(), ServerTimeManager.getInstance().getServerTime());
                }
            }
        }
    }

    private void handleCreateResponse(TopicInfoNotifyResponse response) {
        // Ignores notifications with no topic id or no operator. Handles topic-info notifications
        // for both creation sources.
        if (response == null ||
                response.topicId == 0L ||
                response.operatorUid == 0L) {
            return;
        }
        // For source 1, members are stored through buildTopicInfoNotifyText and its text is
        // discarded. The visible type 23 message is built from FaceToFaceCreateLogic.finalCode and
        // the stored active time.
        if (response.source == 1) {
            if (!response.members.isEmpty()) {
                buildTopicInfoNotifyText(response.topicId, response.operatorUid, response.operatorAccount, response.operatorName,
                        response.members, response.nameType, response.topicName, response.corpId);
            }
            String codeAccept = FaceToFaceCreateLogic.finalCode;
            int pidAccept = PreferenceUtil.getF2fCreateActiveTime();

            String acceptedSysMsg = HiApplication.context.getString(R.string.face_to_face_create_topic_sys_msg, codeAccept, pidAccept);
            sendTopicSystemMessage(response.topicId, response.operatorUid, response.operatorAccount, 23,
                    response.msgKeyOne, response.topicName, null, acceptedSysMsg);
        } else {

            // For other sources with members, a type 2 message carries the member text. With no
            // members, only the read position moves: the call passes onlyUpdateRead true, so no
            // message row is written.
            if (!response.members.isEmpty()) {
                String display_name = getContactDisplayName(response.operatorUid);
                if (!StringUtils2.isNotNull(display_name)) {
                    if (StringUtils2.isNotNull(response.operatorName)) {
                        display_name = response.operatorName;
                    } else if (StringUtils2.isNotNull(response.operatorAccount)) {
                        display_name = response.operatorAccount;
                    } else {
                        display_name = Long.toString(response.operatorUid);
                    }
                }
                String unread = buildTopicInfoNotifyText(response.topicId, response.operatorUid, response.operatorAccount,
                        response.operatorName, response.members, response.nameType, response.topicName, response.corpId);
                sendTopicSystemMessage(response.topicId, response.operatorUid, response.operatorAccount, 2,
                        response.msgKeyOne, response.topicName, display_name, unread);
            } else {
                processTopicSystemMessage(response.topicId, response.operatorUid, null, 2,
                        response.msgKeyOne, null, null, null, true);
            }
        }
    }

    /**
     * Handles the reply to CreateTopicCommand. Any status other than the four listed, a missing
     * request, an empty member list or a zero topic id ends in showRequestFailed, and nothing is
     * saved.
     */
    private void processTopicCreateResponse(TopicCreateResponse onlineResponse, CreateTopicCommand generatedRequest) {
        long topicId = onlineResponse.topicId;
        if ((onlineResponse.statusCode == StausCode.ADD_PART_SUCCESS
                || onlineResponse.statusCode == StausCode.SUCCESS
                || onlineResponse.statusCode == StausCode.ADD_ALL_FAIL
                || onlineResponse.statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP)
                && (generatedRequest != null) &&
                generatedRequest.members != null &&
                !generatedRequest.members.isEmpty() &&
                topicId != 0L) {
            if (onlineResponse.statusCode == StausCode.ADD_PART_SUCCESS
                    || onlineResponse.statusCode == StausCode.ADD_MEMBER_NOT_ON_CORP) {
                // Partial result: the failed members are removed from the request so only members
                // who joined are saved.
                for (TopicMember member : onlineResponse.failedMembers) {
                    generatedRequest.members.remove(member);
                }
            } else if (onlineResponse.statusCode == StausCode.ADD_ALL_FAIL) {
                // Every invitee failed: for a request with A and B, both move to failedMembers and
                // the request list empties. The topic is still opened, with only the current user
                // saved as a member.
                onlineResponse.failedMembers.addAll(generatedRequest.members);
                generatedRequest.members.clear();
            }
        } else {
            showRequestFailed();
            return;
        }

        // The creator is not in the request's member list, because createTopicAfterVerify removes
        // it, so it is added back here to save a member row for the current user.
        TopicMember sponsor = new TopicMember();
        sponsor.display_name = AccountManager.getInstance().getCurrentAccount().getDisplayName();
        sponsor.friendId = AccountManager.getInstance().getUid();
        sponsor.lid = AccountManager.getInstance().getAccount();
        List<TopicMember> all = new ArrayList<TopicMember>();
        all.add(sponsor);
        all.addAll(generatedRequest.members);
        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        if (friendDb != null) {
            boolean sponsorCreate = Boolean.TRUE;
            for (TopicMember member : all) {
                member.topicId = topicId;
                sponsorCreate = friendDb.saveMember(member);
                LogUtil.D("TopicLogic", sponsorCreate + "");
            }
        }

        // Name order: the server's name, then the request's defaultName, then a name built from
        // all members including the creator.
        String name;
        if (StringUtils2.isNotNull(onlineResponse.topicName)) {
            name = onlineResponse.topicName;
        } else {
            name = generatedRequest.defaultName;
            if (StringUtils2.isNull(name)) {
                name = Topic.buildName(all);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putLong("topic_id", onlineResponse.topicId);
        bundle.putString("topic_name", name);
        if (onlineResponse.failedMembers.size() != 0) {
            TopicMember failedList[] = new TopicMember[onlineResponse.failedMembers.size()];
            onlineResponse.failedMembers.toArray(failedList);
            bundle.putParcelableArray("failed_list", failedList);
        }
        UIEvent.getInstance().postBundle(12354, bundle);
    }

    private void processTopicDelMemNotifyRequest(TopicDeleteMemberNotifyResponse onlineResponse) {
        // A delete notification needs a topic, an operator and at least one removed member.
        // Otherwise it is dropped.
        if (onlineResponse == null ||
                onlineResponse.topicId == 0L ||
                onlineResponse.operatorUid == 0L ||
                onlineResponse.list.isEmpty()) {
            return;
        }
        String display_name = getContactDisplayName(onlineResponse.operatorUid);
        if (!StringUtils2.isNotNull(display_name)) {
            if (StringUtils2.isNotNull(onlineResponse.operatorName)) {
                display_name = onlineResponse.operatorName;
            } else if (StringUtils2.isNotNull(onlineResponse.operatorAccount)) {
                display_name = onlineResponse.operatorAccount;
            } else {
                display_name = Long.toString(onlineResponse.operatorUid);
            }
        }
        // processMemberRemoveNotify deletes the rows, handles the current user being removed, and
        // returns the type 4 message text.
        String unread = processMemberRemoveNotify(onlineResponse.topicId, onlineResponse.list);
        sendTopicSystemMessage(onlineResponse.topicId, onlineResponse.operatorUid, onlineResponse.operatorAccount, 4, onlineResponse.msgKeyOne,
                onlineResponse.topicName, display_name, unread);

    }

    /**
     * Handles the ack for a DeleteMemberCommand. Each member row that is actually deleted posts
     * its own event with topic and friend id, so one request can post several events.
     */
    private void processTopicDelMemResponse(PlainAckResponse onlineResponse, DeleteMemberCommand generatedRequest) {
        if (onlineResponse.statusCode == StausCode.SUCCESS &&
                generatedRequest != null &&
                !generatedRequest.members.isEmpty()) {
            TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
            boolean isUpdate = Boolean.FALSE;
            for (TopicMember member : generatedRequest.members) {
                // isUpdate is reset on every pass, so a failed delete for one member does not hide
                // the success of another.
                if (friendDb != null && friendDb.deleteMember(generatedRequest.topicId, member.friendId)) {
                    isUpdate = Boolean.TRUE;
                } else {
                    isUpdate = Boolean.FALSE;
                }
                LogUtil.D("TopicLogic", isUpdate + "");
                if (isUpdate) {
                    Bundle bundle = new Bundle();
                    long topicId = generatedRequest.topicId;
                    bundle.putLong("topic_id", topicId);
                    bundle.putLong("friend_id", member.friendId);
                    UIEvent.getInstance().postBundle(12360, bundle);
                }
            }
        } else {
            UIEvent.getInstance().post(12361);
        }
    }

    /**
     * Handles one page of the latest-topics reply. HAS_MORE is treated like SUCCESS. Any other
     * status returns before onTimestampResult, so the topic step is not reported from here.
     */
    private void processTopicSyncResponse(TopicBatchGetResponse2 onlineResponse) {
        if (onlineResponse != null &&
                (onlineResponse.statusCode == StausCode.SUCCESS || onlineResponse.statusCode == StausCode.HAS_MORE)) {
            long maxTime = 0L, minTime = 0L;

            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            if (!onlineResponse.topics.isEmpty() && dbUtil != null) {
                // A login timestamp of zero or less selects the first-login call to updateTopics,
                // which passes true. The rest of the branch is the same as the else branch.
                if(PreferenceUtil.getLoginTimestamp() <= 0){// 首次登陆
                    LogUtil.i("TopicLogic", "TopicOpt::batch replace Frist. ");
                    final List<Boolean> results = dbUtil.updateTopics(onlineResponse.topics, true);
                    if (null != results) {
                        LogUtil.i("TopicLogic", "TopicOpt::batch replace results size: " + results.size() + " response size: " + onlineResponse.topics.size());
                        // results is read by position alongside topics. If it is shorter, the
                        // missing positions count as not saved, and the out-of-range error is
                        // logged instead of thrown.
                        for (int index = 0; index < onlineResponse.topics.size(); index++) {
                            boolean res = false;
                            try {
                                res = results.get(index);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                LogUtil.e("TopicLogic", "TopicOpt::IndexOutOfBoundsException . ");
                            }
                            if (res) {
                                // Tracks the largest lastMsgTime among topics that were saved.
                                // Both bounds still being 0 marks the first saved topic.
                                if (maxTime == 0L && minTime == 0L) {
                                    maxTime = onlineResponse.topics.get(index).lastMsgTime;
                                    minTime = maxTime;
                                } else {
                                    if (onlineResponse.topics.get(index).lastMsgTime > maxTime) {
                                        maxTime = onlineResponse.topics.get(index).lastMsgTime;
                                    }
                                    if (onlineResponse.topics.get(index).lastMsgTime < minTime) {
                                        minTime = onlineResponse.topics.get(index).lastMsgTime;
                                    }
                                }
                            }
                        }
                    }
                }
                else{
                    LogUtil.d("TopicLogic", "TopicOpt::batch replace not Frist. ");
                    final List<Boolean> results = dbUtil.updateTopics(onlineResponse.topics, false);
                    if (null != results) {
                        LogUtil.i("TopicLogic", "TopicOpt::batch replace results size: " + results.size() + " response size: " + onlineResponse.topics.size());
                        for (int index = 0; index < onlineResponse.topics.size(); index++) {
                            boolean res = false;
                            try {
                                res = results.get(index);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                                LogUtil.e("TopicLogic", "TopicOpt::IndexOutOfBoundsException . ");
                            }
                            if (res) {
                                if (maxTime == 0L && minTime == 0L) {
                                    maxTime = onlineResponse.topics.get(index).lastMsgTime;
                                    minTime = maxTime;
                                } else {
                                    if (onlineResponse.topics.get(index).lastMsgTime > maxTime) {
                                        maxTime = onlineResponse.topics.get(index).lastMsgTime;
                                    }
                                    if (onlineResponse.topics.get(index).lastMsgTime < minTime) {
                                        minTime = onlineResponse.topics.get(index).lastMsgTime;
                                    }
                                }
                            }
                        }
                    }
                }

                UIEvent.getInstance().post(12383);
                // The stored timestamp only moves forward. With 500 stored and saved topics at 300
                // and 700 it becomes 700; if every saved topic is at or below 500, or nothing was
                // saved, maxTime is zeroed and nothing is written.
                if (maxTime == 0L || maxTime <= PreferenceUtil.getTopicTimestamp()) {
                    maxTime = 0L;
                }
            }
            // maxTime stays 0 when the topic list is empty, so an empty response leaves the saved
            // timestamp unchanged but still reports the topic step done below.
            if (maxTime != 0L) {
                // Becomes the lower bound that requestTopic sends in the next
                // GetLatestTopicsCommand.
                PreferenceUtil.setTopicTimestamp(maxTime);
            }
            // 请求群时间戳
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.TOPIC, onlineResponse.getLogId(), false);
        }
    }

    /**
     * Handles the reply to a single-topic member sync. On SUCCESS it stores the member version and
     * count, then replaces the member rows with the server list.
     */
    private void processTopicSyncListResponse(TopicGetMemberResponse onlineResponse, GetMemberCommand generatedRequest) {
        if (onlineResponse != null && generatedRequest != null) {
            if (onlineResponse.statusCode == StausCode.SUCCESS) {
                boolean isUpdate = Boolean.FALSE;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                if (dbUtil != null && dbUtil.updateMemberState(generatedRequest.topicId, onlineResponse.memberVersion, onlineResponse.memberIds.size(), false, true)) {
                    isUpdate = Boolean.TRUE;
                } else {
                    isUpdate = Boolean.FALSE;
                }
                if (isUpdate) {
                    UIEvent.getInstance().post(12385);
                }

                // The third argument is always true here, because this branch only runs when the
                // status is SUCCESS. Every full sync therefore also queries contacts for the
                // members.
                addTopicMembers(onlineResponse.memberIds, generatedRequest.topicId, !generatedRequest.fromSync || onlineResponse.statusCode == StausCode.SUCCESS, true);

            } else if (onlineResponse.statusCode == StausCode.LOCAL_SYNC && generatedRequest.topicId != 0L) {
                // LOCAL_SYNC means the member list did not change. Contact details are re-fetched
                // only when the topic's member timestamp is older than 86,400,000 ms (24 hours).
                // For example, 100,000,000 now against 10,000,000 stored differs by 90,000,000 and
                // triggers a reload.
                Topic entity = getTopic(generatedRequest.topicId);
                //判断群信息是否是一天前的，更新群时间并刷新
                if (entity != null) {
                    long current = ServerTimeManager.getInstance().getServerTime();
                    if ((current - entity.memStatusTimestamp) > 86400000L) {
                        //请求群成员资料
                        resetContactQueryState();
                        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
                        if (friendDb != null) {
                            List<Long> topicFriends = friendDb.getFriendIds(entity.tid);
                            // The stored member ids become the pending list, so the counters and
                            // lists were reset just above.
                            pendingTopicIds.addAll(topicFriends);
                            requestTopicMemberContacts(pendingTopicIds, entity.tid);
                        }
                    }
                    // Posted for any cached topic, whether or not a reload was started.
                    UIEvent.getInstance().postObject(12401, generatedRequest.topicId, -1);
                }
            }
        }
    }

    private void processEnterStateNotifyResponse(TopicGetMsgSchemeResponse onlineResponse, GetMsgSchemeCommand generatedRequest) {
        // The reply is applied only if it is for the topic the request asked about.
        if (onlineResponse != null &&
                onlineResponse.statusCode == StausCode.SUCCESS &&
                generatedRequest != null &&
                generatedRequest.topicId == onlineResponse.targetId) {
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            boolean isUpdate = false;
            if (dbUtil != null &&
                    dbUtil.setScheme(onlineResponse.targetId, onlineResponse.scheme)) {
                isUpdate = Boolean.TRUE;
            } else {
                isUpdate = Boolean.FALSE;
            }
            if (isUpdate) {
                UIEvent.getInstance().postObject(12393, onlineResponse.targetId, onlineResponse.scheme);
            }

        }
    }

    /**
     * Returns the cached topic. On a miss it returns null at once and sends a GetTopicCommand, so
     * the caller must wait for processTopicGetResponse to insert the topic.
     */
    private Topic getOrLoadTopic(long topicId, boolean makeCommand, long lastMessageTime) {
        Topic entity = getTopic(topicId);
        if (entity == null) {
            sendTopicGetCommand(topicId, 0, lastMessageTime);
        }
        return entity;
    }

    /**
     * Name order: the known contact's show name (only when friendId is non-zero), then the
     * member's own display_name, then lid, then the uid as text. A member with friendId 0 and no
     * names yields "0".
     */
    private String getMemberDisplayName(TopicMember member) {
        String display_name = null;
        if (member.friendId != 0L) {
            Contact contact = ContactManager.getInstance().getContact(member.friendId);
            if (contact != null) {
                display_name = contact.getShowName();
            }
            if (StringUtils2.isNotNull(display_name)) {
                return display_name;
            }
        }

        if (StringUtils2.isNotNull(member.display_name)) {
            display_name = member.display_name;
        } else if (StringUtils2.isNotNull(member.lid)) {
            display_name = member.lid;
        } else {
            display_name = Long.toString(member.friendId);
        }
        return display_name;
    }

    /**
     * Writes readTime as the topic's last active time. isRead chooses which of two list events
     * follows, and the event fires even if the database is unavailable.
     */
    private void updateTopicReadState(long topicId, long readTime, boolean isRead) {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (dbUtil != null) {
            dbUtil.setLastActiveTime(topicId, readTime);
        }
        if (isRead) {
            UIEvent.getInstance().post(12389);
        } else {
            UIEvent.getInstance().post(12390);
        }
    }

    /**
     * Handles the reply to GetTopicCommand. A SUCCESS for a different or zero topic id falls
     * through to the failure event at the end.
     */
    private void processTopicGetResponse(TopicGetResponse onlineResponse, GetTopicCommand generatedRequest) {
        if (onlineResponse != null) {
            if (onlineResponse.statusCode == StausCode.SUCCESS) {
                if (generatedRequest != null && generatedRequest.topicId != 0L
                        && generatedRequest.topicId == onlineResponse.topicId) {
                    Topic entity = getTopic(generatedRequest.topicId);
                    if (entity != null) {
                        // A cached topic is rewritten only when the server timestamp differs. An
                        // equal timestamp skips the save but still sends the events and follow-up
                        // requests below.
                        if (entity.timestamp != onlineResponse.timestamp) {
                            entity.timestamp = onlineResponse.timestamp;
                            entity.ownerId = onlineResponse.ownerId;
                            // nameType 1 stores the server name as rawName, and any other value
                            // stores it as title; updateTopicName and buildTopicInfoNotifyText
                            // split names the same way.
                            if (onlineResponse.nameType == 1) {
                                entity.rawName = onlineResponse.topicName;
                            } else {
                                entity.title = onlineResponse.topicName;
                            }
                            long time = 0L;
                            // The request's msgKey is turned into a time like other keys: 3000 <<
                            // 20 gives 3000. A zero key leaves time at 0, which never beats
                            // lastMsgTime, and a negative result is ignored.
                            if (generatedRequest.msgKey != 0L) {
                                time = generatedRequest.msgKey >> 20;
                            }
                            if (time >= 0L && time > entity.lastMsgTime) {
                                entity.lastMsgTime = time;
                            }
                            entity.extraInfo = onlineResponse.extraInfo;
                            entity.corpId = onlineResponse.corpId;
                            Boolean isUpdate = false;
                            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                            if (dbUtil != null &&
                                    dbUtil.saveTopic(entity, generatedRequest.topicId)) {
                                isUpdate = Boolean.TRUE;
                            } else {
                                isUpdate = Boolean.FALSE;
                            }
                            if (!isUpdate) {
                                LogUtil.e("TopicLogic", "update failed " + entity.toString());
                            }
                        }
                    } else {
                        // The topic is not cached, so a new row is built from the reply and
                        // inserted. The member count comes from the cache lookup helper, which
                        // gives 0 when the topic is not cached.
                        entity = new Topic();
                        entity.timestamp = onlineResponse.timestamp;
                        entity.tid = onlineResponse.topicId;
                        entity.ownerId = onlineResponse.ownerId;
                        entity.corpId = onlineResponse.corpId;
                        if (onlineResponse.nameType == 1) {
                            entity.rawName = onlineResponse.topicName;
                        } else {
                            entity.title = onlineResponse.topicName;
                        }
                        long time = 0L;
                        if (generatedRequest.msgKey != 0L) {
                            time = generatedRequest.msgKey >> 20;
                        }
                        if (time >= 0L && time > entity.lastMsgTime) {
                            entity.lastMsgTime = time;
                        }
                        entity.memberCount = getTopicMemberCountFromCache(entity.tid);
                        entity.extraInfo = onlineResponse.extraInfo;
                        boolean isInsert = false;
                        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                        if (dbUtil != null &&
                                dbUtil.insertTopic(entity) > -1) {
                            isInsert = true;
                        }
                        if (!isInsert) {
                            LogUtil.e("TopicLogic", "insert failed " + entity.toString());
                        }
                    }
                    // Every successful reply also asks the corp service for this topic's corp id
                    // and water mark.
                    fetchCorpIdForTopic(generatedRequest.topicId);
                    LogUtil.D("TopicLogic", "processTopicGetResponse: " + entity.getDisplayName());
                    UIEvent.getInstance().postMessage(131079, 0, 0, entity, null);
                    UIEvent.getInstance().postId(12364, generatedRequest.topicId);
                    // fetchDetails is set by sendTopicGetCommand and not by
                    // sendTopicGetCommandNoRefresh. It adds a batch member request and a scheme
                    // request for this topic.
                    if (generatedRequest.fetchDetails) {
                        sendTopicPersonalCommand(generatedRequest.topicId);
                        sendTopicMessageCommand(generatedRequest.topicId);
                    }
                    return;
                }
            } else if (onlineResponse.statusCode == StausCode.LOCAL_SYNC) {
                // LOCAL_SYNC means nothing changed, so no event is posted.
                return;
            } else if (onlineResponse.statusCode == StausCode.GROUP_NOTEXIST && generatedRequest != null && generatedRequest.topicId != 0L) {
                // Conversation logic is told the topic is gone only when there is no cached copy.
                // A cached topic is left as it is.
                Topic topic = getTopic(generatedRequest.topicId);
                if (topic == null) {
                    ConversationLogic.getInstance().onTopicNotExist(generatedRequest.topicId);
                }
                return;
            } else if (onlineResponse.statusCode == StausCode.NO_USER) {
                //被移除群
                UIEvent.getInstance().postId(12402, generatedRequest.topicId);
            }
        }
        //失败
        UIEvent.getInstance().postId(12365, (generatedRequest != null ? generatedRequest.topicId : 0L));
    }

    /**
     * A join notification with source 1 and valid ids raises the cached member count by one and
     * clears hasValid so the topic counts as valid again. Anything else posts event 12405 for the
     * topic.
     */
    private void processTopicJoinNotify(TopicAddNotifyResponse onlineResponse) {
        if (onlineResponse == null) {
            return;
        }
        if (onlineResponse.source == 1 && onlineResponse.topicId > 0L && onlineResponse.userId > 0L) {
            Topic entity = getTopic(onlineResponse.topicId);
            if (entity != null) {
                entity.title = onlineResponse.topicName;
                entity.memberCount += 1;
                //重置验证状态
                entity.hasValid = 0;
                Boolean isUpdate = false;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                if (dbUtil != null &&
                        dbUtil.saveTopic(entity, entity.tid)) {
                    isUpdate = Boolean.TRUE;
                } else {
                    isUpdate = Boolean.FALSE;
                }
                LogUtil.D("TopicLogic", "processTopicJoinNotify " + isUpdate);
                UIEvent.getInstance().post(16400);

            }
            String sysMsg;
            // The current user joining gets a message built from FaceToFaceCreateLogic.finalCode
            // and the stored active time. Anyone else gets the same frame with the joiner's name
            // and an empty body.
            if (onlineResponse.userId == AccountManager.getInstance().getUid()) {
                String code = FaceToFaceCreateLogic.finalCode;
                int pid = PreferenceUtil.getF2fCreateActiveTime();
                String systemMsg = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_body, code, pid);
                sysMsg = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_name, HiApplication.context.getString(R.string.you2), systemMsg);
            } else {
                sysMsg = HiApplication.context.getString(R.string.face_to_face_create_join_sys_msg_display_name, onlineResponse.userName, "");
            }
            sendTopicSystemMessage(onlineResponse.topicId, onlineResponse.userId, onlineResponse.userAccount, 24, onlineResponse.msgKeyOne,
                    onlineResponse.topicName, onlineResponse.userName, sysMsg);

        } else {
            UIEvent.getInstance().postId(12405, onlineResponse.topicId);
        }
    }

    /**
     * Handles the reply to JoinTopicCommand: a missing request or any non-SUCCESS status posts the
     * failure event, and success posts the joined topic id.
     */
    private void processTopicNotifyResponse(TopicStatusResponse onlineResponse, JoinTopicCommand generatedRequest) {
        if (onlineResponse != null) {
            if (generatedRequest == null || onlineResponse.statusCode != StausCode.SUCCESS) {
                UIEvent.getInstance().post(12404);
                return;
            }
            UIEvent.getInstance().postId(12403, generatedRequest.tid);
        }
    }

    private void processTopicPersonalNotifyResponse(TopicPersonalNotifyResponse onlineResponse) {
        // A personal notify is applied only with a topic id, a message key and a non-zero scheme.
        if (onlineResponse != null &&
                onlineResponse.topicId != 0L &&
                onlineResponse.msgKeyOne != 0L &&
                onlineResponse.scheme != 0) {
            processTopicPersonalNotify(onlineResponse.topicId, onlineResponse.scheme);
        }
    }

    /**
     * Handles another member, or the current user, leaving. Notifications missing the topic, key
     * or uid are ignored.
     */
    private void processTopicQuitNotify(TopicQuitNotifyResponse response) {
        if (response == null ||
                response.topicId == 0L ||
                response.msgKeyOne == 0L ||
                response.uid == 0L) {
            return;
        }
        // A positive newOwnerId means ownership passed on with the quit, and it is saved before
        // the member row is removed.
        if (response.newOwnerId > 0L) {
            Topic entity = getTopic(response.topicId);
            if (entity != null) {
                entity.ownerId = response.newOwnerId;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                dbUtil.saveTopic(entity, entity.tid);
            }
        }
        handleMemberQuit(response.topicId, response.uid);
        String display_name = getContactDisplayName(response.uid);
        if (!StringUtils2.isNotNull(display_name)) {
            if (StringUtils2.isNotNull(response.userName)) {
                display_name = response.userName;
            } else if (StringUtils2.isNotNull(response.account)) {
                display_name = response.account;
            } else {
                display_name = Long.toString(response.uid);
            }
        }
        // The topic name, or the default name when it is empty, is passed as both extras and
        // unread of the type 6 message.
        String unread;
        if (StringUtils2.isNotNull(response.topicName)) {
            unread = response.topicName;
        } else {
            unread = HiApplication.context.getString(R.string.topic_default_name);
        }
        sendTopicSystemMessage(response.topicId, response.uid, response.account, 6, response.msgKeyOne,
                unread, display_name, unread);
    }

    /**
     * Handles the reply to the user's own QuitTopicCommand. Success needs both the topic marked
     * validated with 1 and the user's own member row deleted; if either fails, the failure event
     * is posted.
     */
    private void processTopicQuitResponse(TopicQuitResponse generatedResponse, QuitTopicCommand generatedRequest) {
        if (generatedResponse == null ||
                generatedResponse.statusCode != StausCode.SUCCESS) {
            UIEvent.getInstance().post(12379);
            return;
        }
        if (generatedRequest == null || generatedRequest.topicId == 0L) {
            UIEvent.getInstance().post(12379);
            return;
        }
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        boolean isUpdate = Boolean.FALSE;
        if (dbUtil != null &&
                dbUtil.setValidated(generatedRequest.topicId, 1)) {
            isUpdate = Boolean.TRUE;
        } else {
            isUpdate = Boolean.FALSE;
        }
        TopicFriendDBUtil threadSafeUtil = TopicFriendDBUtil.getInstance();
        boolean isDelete = Boolean.FALSE;
        if (threadSafeUtil != null &&
                threadSafeUtil.deleteMember(generatedRequest.topicId, AccountManager.getInstance().getUid())) {
            isDelete = Boolean.TRUE;
        } else {
            isDelete = Boolean.FALSE;
        }
        LogUtil.D("TopicLogic", "processTopicQuitResponse " + isUpdate + "|" + isDelete);
        if (isUpdate && isDelete) {
            ContactDataLogic.getInstance().clearMatchedCaches();
            UIEvent.getInstance().post(12397);
            UIEvent.getInstance().postId(12378, generatedRequest.topicId);
        } else {
            UIEvent.getInstance().post(12379);
        }
    }

    /**
     * Handles a server-side name change. An unknown topic is fetched in full instead, and the
     * notify's name is not used.
     */
    private void processTopicNameNotify(TopicServerModifyInfoNotifyResponse generatedResponse) {
        if (generatedResponse == null ||
                generatedResponse.topicId == 0L) {
            return;
        }
        Topic entity = TopicLogic2.getInstance().getTopic(generatedResponse.topicId);
        if (entity == null) {
            //发送topic get请求
            TopicLogic2.getInstance().sendTopicGetCommand(generatedResponse.topicId, 0, 0L);
        } else {
            // An empty name, or one equal to the stored rawName, changes nothing. The comparison
            // is against rawName only, not title.
            if (!StringUtils2.isNotNull(generatedResponse.topicName)) {
                return;
            }
            if (!StringUtils2.isNull(entity.rawName)) {
                if (generatedResponse.topicName.equals(entity.rawName)) {
                    return;
                }
            }
            boolean isUpdate = Boolean.FALSE;
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            if (dbUtil != null &&
                    dbUtil.updateNameAndHead(generatedResponse.topicId, generatedResponse.topicName, generatedResponse.extraInfo)) {
                isUpdate = Boolean.TRUE;
            } else {
                isUpdate = Boolean.FALSE;
            }
            if (isUpdate) {
                Bundle bundle = new Bundle();
                long topicId = generatedResponse.topicId;
                bundle.putLong("topic_id", topicId);
                UIEvent.getInstance().postBundle(12391, bundle);
            }
        }
    }

    /**
     * Handles a topic-info notify in up to three parts. The scheme and corp id are each applied
     * only when non-negative, and the name part needs a non-zero operator and a non-empty name.
     */
    private void processTopicTransferNofifyResponse(TopicSetInfoNotifyResponse generatedResponse) {
        if (generatedResponse == null ||
                generatedResponse.topicId == 0L) {
            return;
        }
        if (generatedResponse.notifySetting >= 0) {
            updateTopicScheme(generatedResponse.topicId, generatedResponse.notifySetting);
            UIEvent.getInstance().postId(12368, generatedResponse.topicId);
        }
        if (generatedResponse.corpId >= 0) {
            Topic topic = getTopic(generatedResponse.topicId);
            if (topic != null) {
                topic.corpId = generatedResponse.corpId;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                dbUtil.saveTopic(topic, topic.tid);
            }

            // A corp id of exactly 0 adds a type 25 system message with uid 0 and an empty
            // account, built from a fixed string resource.
            if (generatedResponse.corpId == 0) {
                String sysMsg = HiApplication.context.getString(R.string.face_to_face_create_topic_transfer_nocorp);
                sendTopicSystemMessage(generatedResponse.topicId, 0L, "", 25, generatedResponse.msgKeyOne, null, null, sysMsg);
            }
            UIEvent.getInstance().post(65540);
        }
        // An operator uid of 0 ends handling after the scheme and corp parts.
        if (generatedResponse.operatorUid == 0L) {
            return;
        }
        if (StringUtils2.isNotNull(generatedResponse.topicName)) {
            String display_name = getContactDisplayName(generatedResponse.operatorUid);

            if (!StringUtils2.isNotNull(display_name)) {
                if (StringUtils2.isNotNull(generatedResponse.operatorName)) {
                    display_name = generatedResponse.operatorName;
                } else if (StringUtils2.isNotNull(generatedResponse.operatorAccount)) {
                    display_name = generatedResponse.operatorAccount;
                } else {
                    display_name = Long.toString(generatedResponse.operatorUid);
                }
            }
            // updateTopicName only acts for nameType 0. That is also the only case that adds a
            // visible rename message, so other name types change nothing here.
            updateTopicName(generatedResponse.topicId, generatedResponse.topicName, generatedResponse.nameType);
            if (generatedResponse.nameType == 0) {
                sendTopicSystemMessage(generatedResponse.topicId, generatedResponse.operatorUid, generatedResponse.operatorAccount, 5, generatedResponse.msgKeyOne,
                        generatedResponse.topicName, display_name, generatedResponse.topicName);
            }
        }
    }

    /**
     * Handles the reply to the user's own rename. On success, a cached topic gets the new title
     * and the save decides between the success and failure events. If the topic is not cached, no
     * event is posted at all.
     */
    private void processTopicRenameResponse(TopicSetInfoResponse generatedResponse, SetTopicInfoCommand generatedRequest) {
        if (generatedResponse == null || generatedResponse.statusCode != StausCode.SUCCESS) {
            UIEvent.getInstance().post(12367);
            return;
        }
        if (generatedRequest != null && generatedRequest.topicId != 0L
                && StringUtils2.isNotNull(generatedRequest.topicName)) {
            Topic entity = getTopic(generatedRequest.topicId);
            if (entity != null) {
                entity.title = generatedRequest.topicName;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                if (dbUtil != null && dbUtil.saveTopic(entity, generatedRequest.topicId)) {
                    UIEvent.getInstance().postId(12366, generatedRequest.topicId);
                } else {
                    UIEvent.getInstance().post(12367);
                }
            }
        }
    }

    /**
     * A scheme change counts as applied only after the topic row accepts it. The conversation
     * scheme is then updated and the new scheme is posted, and every other path posts the failure
     * event.
     */
    private void processTopicEnterResponse(TopicSetMsgSchemeResponse generatedResponse, SetMsgSchemeCommand generatedRequest) {
        if (generatedResponse != null && generatedResponse.statusCode == StausCode.SUCCESS
                && generatedRequest != null && generatedRequest.topicId != 0L) {
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            if (dbUtil != null && dbUtil.setScheme(generatedRequest.topicId, generatedRequest.scheme)) {
                ConversationLogic.getInstance().updateScheme(6, generatedRequest.topicId, generatedRequest.scheme, true);
                UIEvent.getInstance().postObject(12380, generatedRequest.topicId, generatedRequest.scheme);
                return;
            }
        }
        UIEvent.getInstance().post(12381);
    }

    /**
     * Applies an owner transfer to a cached topic only. An unknown topic is ignored without an
     * event.
     */
    private void processTopicTransferResponse(TopicTransferNotifyResponse topicTransferNotifyResponse) {
        if (topicTransferNotifyResponse != null) {
            Topic topic = getTopic(topicTransferNotifyResponse.topicId);
            if (topic == null) {
                return;
            }
            topic.ownerId = topicTransferNotifyResponse.newOwnerId;
            TopicDbUtil topicDb = TopicDbUtil.getInstance();
            topicDb.saveTopic(topic, topic.tid);
            String display_name = getContactDisplayName(topicTransferNotifyResponse.newOwnerId);
            if (StringUtils2.isNull(display_name)) {
                display_name = String.valueOf(topicTransferNotifyResponse.newOwnerId);
            }
            // Uses the new owner as the message's uid with an empty account. The owner's display
            // name, or the uid as text, is both prompt and unread.
            sendTopicSystemMessage(topic.tid, topic.ownerId, "", 19, topicTransferNotifyResponse.msgKeyOne,
                    topic.getDisplayName(), display_name, display_name);
            Bundle bundle = new Bundle();
            bundle.putLong("tid", topicTransferNotifyResponse.topicId);
            bundle.putLong("ownerid", topicTransferNotifyResponse.newOwnerId);
            UIEvent.getInstance().postBundle(12419, bundle);
        }
    }

    /**
     * Writes list as the topic's members, in list order. With isStart, it first loads the stored
     * members and deletes any that are not in list. For example, stored [1, 2, 3] and list [2, 3,
     * 4] save 2, 3 and 4 and delete 1.
     */
    private void addTopicMembers(List<Long> list, long topicId, boolean calculateOld, boolean isStart) {
        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        // A null list, a zero topic or a missing member store makes this a no-op, including the
        // contact lookup.
        if (list == null || topicId == 0L || friendDb == null) {
            return;
        }

        List<TopicMember> members = null;
        if (isStart) {
            members = friendDb.listMembers(topicId);
        } else {
            members = new ArrayList<TopicMember>();
        }
        for (int i = 0; i < list.size(); i++) {
            long uid = list.get(i);
            TopicMember member = new TopicMember();
            member.topicId = topicId;
            member.friendId = uid;
            // order records the member's position in the server list, so member rows keep the
            // server order.
            member.order = i;
            boolean isInsert = friendDb.saveMember(member);
            LogUtil.D("TopicLogic", isInsert + "");
            // List.remove drops a stored member only if it equals the new one. What is left after
            // the loop are the stale members deleted below.
            members.remove(member);
        }
        if (isStart) {
            for (TopicMember member : members) {
                if (member.friendId != 0 && member.topicId != 0) {
                    friendDb.deleteMember(member.topicId, member.friendId);
                }
            }
        }
        // The uids are added to the shared pending list, and the whole list is sent for lookup.
        // uids left over from earlier calls since the last reset are included again.
        if (calculateOld) {
            pendingTopicIds.addAll(list);
            requestTopicMemberContacts(pendingTopicIds, topicId);
            if (!pendingTopicIds.isEmpty()) {
                UIEvent.getInstance().postId(12369, topicId);
            }
        }
    }

    /**
     * Sends without a per-call listener. Replies come back through onResponse.
     */
    private void sendCommand(BaseCommand command) {
        NetManager.getInstance().send(command);
    }

    /**
     * Only a cached topic gets the new scheme. An unknown topic is skipped without a database
     * write.
     */
    private void updateTopicScheme(long topicId, int scheme) {
        Topic entity = getTopic(topicId);
        if (entity != null) {
            entity.scheme = scheme;
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            dbUtil.saveTopic(entity, entity.tid);
        }
    }

    /**
     * First step of creating a topic: the selection waits under the seq of a verify request.
     * createTopicAfterVerify or sendPendingContactList picks it up using that seq.
     */
    private void createTopicWithSorts(List<ContactsSelectSort> selectSorts) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeCreateTopic, AccountManager.getInstance().getUid(),
                AccountManager.getInstance().getCurrentAccount().account, 0, 0);
        int command_id = command.seq;
        pendingContactSorts.put(command_id, selectSorts);
        sendCommand(command);
    }

    /**
     * Sends the join with the verify data, but only while currentTopicMember is set.
     */
    private void sendJoinTopicCommand(VerifyResponse response) {
        if (currentTopicMember != null) {
            sendCommand(new JoinTopicCommand(response.vUrl, response.vTime, response.vPeriod, response.vCode, currentTopicMember.topicId));
        }
    }

    /**
     * Second step of creation. It needs the selection stored under the reply's seq; without it the
     * reply is dropped and the entry is removed so it cannot be used twice.
     */
    private void createTopicAfterVerify(VerifyResponse response) {
        List<ContactsSelectSort> selectSorts = pendingContactSorts.get(response.seq);
        if (selectSorts == null || selectSorts.isEmpty()) {
            return;
        }

        pendingContactSorts.remove(response.seq);
        List<TopicMember> all = new ArrayList<TopicMember>();
        TopicMember sponsor = new TopicMember();
        sponsor.display_name = AccountManager.getInstance().getCurrentAccount().getDisplayName();
        sponsor.friendId = AccountManager.getInstance().getUid();
        sponsor.lid = AccountManager.getInstance().getAccount();
        // The current user is added first so the default name built from the members includes
        // them. It is then removed, so the command lists only the invitees.
        all.add(sponsor);
        toTopicMemberList(all, selectSorts);
        String name = Topic.buildName(all);
        all.remove(sponsor);
        // The corp id is sent only when every chosen contact was a corp contact, as recorded in
        // isCorpTopicCreation. Otherwise it stays 0.
        long corpId = 0L;
        if (isCorpTopicCreation) {
            corpId = AccountManager.getInstance().getCorpId();
        }
        CreateTopicCommand command = new CreateTopicCommand(null, name, corpId,
                response.vUrl, response.vTime, response.vPeriod, response.vCode, all);
        sendCommand(command);
    }

    /**
     * Wraps one topic id in the same keyed shape the bulk corp lookup uses.
     */
    private void fetchCorpIdForTopic(long topicId) {
        LogUtil.d("TopicLogic", "XPLogin::getCorpIdFromNet");
        LongSparseArray<Integer> topicGroups = new LongSparseArray<Integer>();
        topicGroups.put(topicId, 0);
        fetchCorpIdsFromNet(corpIdCallback, topicGroups);
    }

    /**
     * Posts the topic ids as a JSON array under "topicids" to the corp info service, using the
     * current account in the query string. Results come back through callback only when the reply
     * code is 0.
     */
    private void fetchCorpIdsFromNet(final TopicCorpCallback callback, LongSparseArray<Integer> topicGroups) {
        LogUtil.i("TopicLogic", "getCorpIdsFromNet");
        String url = "https://corp.example/corporate/get/topiccorpinfo?hi="
                + AccountManager.getInstance().getCurrentAccount().account;
        JSONObject params = new JSONObject();
        JSONArray topicIds = new JSONArray();
        try {
            // Only the keys of topicGroups are sent. The values are placeholders.
            for (int i = 0; i < topicGroups.size(); i++) {
                topicIds.put(topicGroups.keyAt(i));
            }
            params.put("topicids", topicIds);
        } catch (JSONException e) {
            LogUtil.e("TopicLogic", "", e);
        }
        LogUtil.d("TopicLogic", "request params: " + params.toString());
        HttpClientMgr.getInstance().post(url, params, null, new MessageListener() {
            @Override
            public void fail(int code, String message) {
                LogUtil.e("TopicLogic", "code: " + code);
            }

            @Override
            public void receive(String response) {
                try {
                    LogUtil.d("TopicLogic", "response: " + response);
                    JSONObject result = new JSONObject(response);
                    // getInt and the other get calls throw JSONException for missing fields. That
                    // is caught below, so a bad reply is logged and the callback is skipped.
                    switch (result.getInt("code")) {
                        case 0: {
                            // Each entry becomes a two-element list: the corp id first, then the
                            // water mark.
                            LongSparseArray<List<Integer>> corpInfos = new LongSparseArray<>();
                            JSONArray corpArray = result.getJSONArray("corpinfo");
                            for (int i = 0; i < corpArray.length(); i++) {
                                JSONObject item = (JSONObject) corpArray.get(i);
                                long topicId = item.getLong("topicid");
                                int corpId = item.getInt("corpid");
                                int waterMark = item.getInt("water_mark");
                                List<Integer> values = new ArrayList<>();
                                values.add(corpId);
                                values.add(waterMark);
                                corpInfos.put(topicId, values);
                            }
                            callback.onCorpIdsLoaded(corpInfos);
                            break;
                        }
                        case 20000:
                            LogUtil.e("TopicLogic", "getCorpIdsFromNet::TOPIC_E_FLAG_RETURN_CODE_BDUSS_ERROR");
                            break;
                        case 20001:
                            LogUtil.e("TopicLogic", "getCorpIdsFromNet::TOPIC_E_FLAG_RETURN_CODE_PARA_AUTH");
                            break;
                        case 20002:
                            LogUtil.e("TopicLogic", "getCorpIdsFromNet::TOPIC_E_FLAG_RETURN_CODE_REDIS_ERROR");
                            break;
                        case 20010:
                            LogUtil.e("TopicLogic", "getCorpIdsFromNet::TOPIC_E_FLAG_RETURN_CODE_CORP_AUTH_FAIL ");
                            break;
                        case 20050:
                            LogUtil.e("TopicLogic", "getCorpIdsFromNet::TOPIC_E_FLAG_RETURN_CODE_SERVER_ERROR");
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    LogUtil.e("TopicLogic", "getCorpIdsFromNet", e);
                }
                // Cache key 24 is stamped after every received reply, including error codes and
                // unparseable bodies. A transport failure reported through fail() does not stamp
                // it.
                CacheRefreshManager.getInstance().updateCacheTimestamp(24, XPLoginLogic.getInstance().getTopicCorpRefresher(), ServerTimeManager.getInstance().getServerTime());
            }
        });
    }

    /**
     * Shared callback for corp lookups: it saves the ids, rebuilds the topic cache from the
     * database so cached topics carry the new corp ids, and posts event 65540.
     */
    private final TopicCorpCallback corpIdCallback = new TopicCorpCallback() {
        @Override
        public void onCorpIdsLoaded(LongSparseArray<List<Integer>> values) {
            LogUtil.d("TopicLogic", "eFlagFinishCallBack");
            saveCorpIds(values);
            TopicLogic2.getInstance().clearTopicCache();
            UIEvent.getInstance().post(65540);
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getTopicCorp, "end");
            XPLoginlogger.buddyStaffLoaded = true;
            XPLoginlogger.resetIfComplete("xploginlog");
        }
    };

    /**
     * Stores the reply by its image key before starting the download, so showVerifyCodeDialog can
     * find it once the image is ready.
     */
    private void cacheVerifyCodeRequest(VerifyResponse response) {
        pendingVerifyCodes.put(response.vUrl, response);
        VerifyCodeLoader.getInstance().downloadVerifyCode(response.vUrl, false);
    }

    /**
     * Requests the current notification scheme for one topic. processEnterStateNotifyResponse
     * applies the reply.
     */
    private void sendTopicMessageCommand(long topicId) {
        sendCommand(new GetMsgSchemeCommand(topicId));
    }

    /**
     * Holds the open verify dialog so its button callback can read the typed code from
     * verifyCodeInput.
     */
    CustomDialog vCDialog;

    /**
     * Cache lookups with defaults: scheme 1 and member count 0 when the topic is not cached. The
     * Db-named variants read the same TopicCache.
     */
    public static int getTopicSchemeFromCache(long topicId) {
        Topic topic = TopicCache.getInstance().get(topicId);
        return topic != null ? topic.scheme : 1;
    }

    public static int getTopicSchemeFromDb(long topicId) {
        Topic topic = TopicCache.getInstance().get(topicId);


        return topic != null ? topic.scheme : 1;
    }

    public static int getTopicMemberCountFromCache(long topicId) {
        Topic topic = TopicCache.getInstance().get(topicId);
        return topic != null ? topic.memberCount : 0;
    }

    public static int getTopicMemberCountFromDb(long topicId) {
        Topic topic = TopicCache.getInstance().get(topicId);
        return topic != null ? topic.memberCount : 0;
    }

    /**
     * Requests the members of one topic through the batch command, using a single entry with a
     * zero value.
     */
    private void sendTopicPersonalCommand(long topicId) {
        TopicIdEntry idEntry = new TopicIdEntry(topicId, 0, false);
        List<TopicIdEntry> idEntries = new ArrayList<TopicIdEntry>();
        idEntries.add(idEntry);
        TopicBatchGetMembersCommand command = new TopicBatchGetMembersCommand(idEntries, false, false);
        sendCommand(command);
    }

    /**
     * Asks the corp service about every stored topic. Nothing is sent when there are no stored
     * topics.
     */
    void updateTopicCorpIdsOnXpLogin() {
        LogUtil.d("TopicLogic", "XPLogin::updateTopicCordIds");
        updateTopicCorpIds(loadActiveTopicIds());
    }

    private void updateTopicCorpIds(LongSparseArray<Integer> topics) {
        LogUtil.d("TopicLogic", "updateTopicGorpIds::" + topics);
        if (topics == null) {
            return;
        } else {
            // Skips the request when offline. The corp refresh timestamp is then left as it was.
            if (!NetworkUtil2.isConnected()) {
                return;
            }
            fetchCorpIdsFromNet(corpIdCallback, topics);
        }
    }

    /**
     * 获取群成员资料回调
     */
    private void processContactQueryResponse(ContactQueryResponse response) {
        // Handles replies to member contact lookups. Only replies whose seq was recorded by
        // requestTopicMemberContacts are used; all others are ignored.
        if (response == null || queryRequestTimes.get(response.seq) == null) {
            return;
        } else {
            if (response.statusCode == StausCode.SUCCESS) {
                // The topic id comes from the request map, and the entry is removed so a repeated
                // reply with the same seq is ignored.
                long topicId = queryRequestTimes.get(response.seq, 0L);
                queryRequestTimes.remove(response.seq);
                List<Contact> contacts = response.contacts;
                //计算群成员资料是否完成同步
                contactQueryLoadedNum += contacts.size();

                for (Contact entity : contacts) {
                    entity.displayName = UtilPinyin.getPinyinName(entity.getName());
                }
                // 获得群组标记
                int tag = -1;
                // The tag saved when the request was sent is taken out here, and -1 is used when
                // no tag was saved.
                if (ContactDataLogic.getInstance().requestTypes.containsKey(response.seq)) {
                    tag = ContactDataLogic.getInstance().requestTypes.remove(response.seq);
                }

                FriendsDBUtil dbUtil = FriendsDBUtil.getInstance();
                if (dbUtil != null) {
                    dbUtil.insertOrUpdateAll(contacts, tag);
                }
                LogUtil.I("TopicData", ":contactQueryLoadedNum:" + contactQueryLoadedNum + ":contactQueryTotalNum:" + contactQueryTotalNum);
                // With 70 uids sent as 30, 30 and 10, the first reply posts 12375 with flag 1
                // because it matches the first request. The second, at 60 of 70, posts 12376. The
                // third reaches 70, stamps the member time and posts 12401 and then 12375 with
                // flag 0.
                if (contactQueryLoadedNum >= contactQueryTotalNum) {
                    TopicDbUtil dbUtil1 = TopicDbUtil.getInstance();
                    boolean isUpdate = Boolean.FALSE;
                    if (dbUtil1 != null &&
                            dbUtil1.setMemStatusTimestamp(topicId, ServerTimeManager.getInstance().getServerTime())) {
                        isUpdate = Boolean.TRUE;
                    } else {
                        isUpdate = Boolean.FALSE;
                    }
                    LogUtil.I("TopicLogic", isUpdate + "");
                    UIEvent.getInstance().postObject(12401, topicId, -1);
                }
                // Any successful reply that is neither the first request nor the completing one
                // falls through to event 12376, like a failed reply.
                if (response.seq == contactQueryFirstRequestId || contactQueryLoadedNum >= contactQueryTotalNum) {
                    UIEvent.getInstance().postObject(12375, topicId, response.seq == contactQueryFirstRequestId ? 1 : 0);
                    return;
                }
            }
            UIEvent.getInstance().post(12376);
        }
    }

    /**
     * Queues every uid that is neither the current user nor a known contact and sends them in
     * batches of 30. For example, 65 unknown uids go out as 30, 30 and 5.
     */
    private void requestTopicMemberContacts(List<Long> uids, long mTopicID) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        // The copy keeps the loop's input fixed even when the caller passes the shared pending
        // list.
        List<Long> tmpUids = new ArrayList<>(uids);
        int uidSize = tmpUids.size();
        List<Long> queryUids = new ArrayList<Long>();
        for (int i = 0; i < uidSize; i++) {
            long uid = tmpUids.get(i);
            if (uid != AccountManager.getInstance().getUid() &&
                    ContactManager.getInstance().findContact(uid) == null) {
                queryUids.add(tmpUids.get(i));
                contactQueryTotalNum++;
                int querySize = queryUids.size();
                // queryUids is emptied after each send, so this fires each time exactly 30 uids
                // are waiting.
                if (querySize % 30 == 0) {
                    ContactQueryCommand command = new ContactQueryCommand(queryUids, true);
                    //记录第一个seq用于标识
                    if (contactQueryFirstRequestId == 0) {
                        // Only a full batch of 30 records the first request id. When fewer than 30
                        // uids are queued, it stays 0.
                        contactQueryFirstRequestId = command.seq;
                    }
                    int requestId = NetManager.getInstance().send(command);
                    // Records which topic each request belongs to, so the reply can stamp the
                    // right topic.
                    queryRequestTimes.put(requestId, mTopicID);
                    //保存群组seq
                    ContactDataLogic.getInstance().requestTypes.put(requestId, 8);

                    queryUids.clear();
                }
            }
        }
        // Sends the leftover uids that did not fill a batch of 30.
        if (queryUids.size() > 0) {
            ContactQueryCommand command = new ContactQueryCommand(queryUids, true);
            int requestId = NetManager.getInstance().send(command);
            queryRequestTimes.put(requestId, mTopicID);
            //保存群组seq
            ContactDataLogic.getInstance().requestTypes.put(requestId, 8);

            queryUids.clear();
        }
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        // The total counts every uid queued since the last reset. If it is still 0, there was
        // nothing to query, so the topic is stamped and the done event is posted right away.
        if (contactQueryTotalNum == 0 && dbUtil != null) {
            dbUtil.setMemStatusTimestamp(mTopicID, ServerTimeManager.getInstance().getServerTime());
            UIEvent.getInstance().postObject(12401, mTopicID, -1);
        }
    }

    /**
     * Appends one member per selected contact, in selection order, to the caller's list. The
     * members have no topic id yet.
     */
    private void toTopicMemberList(List<TopicMember> list, List<ContactsSelectSort> selectSorts) {
        for (ContactsSelectSort selectSort : selectSorts) {
            TopicMember member = new TopicMember();
            member.friendId = selectSort.getImid();
            member.lid = selectSort.getBaiduId();
            member.display_name = selectSort.getDisplayName();
            member.pinyin = selectSort.getNameSortKey();
            member.headMd5 = selectSort.getHeadMd5();
            list.add(member);
        }
    }

    /**
     * Types 2, 5 and 23 also post a topic event with the group id. Every message is then passed to
     * TransactionChannel as event type 3.
     */
    private void dispatchTopicMessage(@NonNull MessageChat messageModel) {
        int type = messageModel.getSourceType();
        switch (type) {
            case 2:
            case 5:
            case 23:
                Bundle bundle = new Bundle();
                bundle.putLong("topic_id", messageModel.getGroupId());
                UIEvent.getInstance().postBundle(12372, bundle);
                break;
        }
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEventType(3);
        messageEvent.addConverted(messageModel);
        TransactionChannel.getInstance().dispatchNotify(messageEvent);
    }

    /**
     * Clears every topic's corp id, rebuilds the cache, and stamps cache key 24 the same way a
     * finished corp fetch does.
     */
    void cleanTopicCorpIds() {
        LogUtil.d("TopicLogic", "cleanTopicCordIds");
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        dbUtil.resetCorpIds();
        clearTopicCache();
        UIEvent.getInstance().post(65540);
        CacheRefreshManager.getInstance().updateCacheTimestamp(24, XPLoginLogic.getInstance().getTopicCorpRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * An empty or null result leaves the stored corp ids alone.
     */
    void saveCorpIds(LongSparseArray<List<Integer>> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        dbUtil.updateCorpIds(list);
    }

    /**
     * Rebuilds the cache from the validated topics in the database. Lookups made between clear and
     * putAll miss.
     */
    void clearTopicCache() {
        TopicCache.getInstance().clear();
        TopicCache.getInstance().putAll(getTopicList());
    }

    /**
     * Returns whether the database accepted the new read position for this member. A missing
     * database counts as failure.
     */
    boolean updateTopicMemberRecord(long topicId, long uid, long joinTime) {
        TopicDbUtil topicDbUtil = TopicDbUtil.getInstance();
        boolean isUpdate = Boolean.FALSE;
        if (topicDbUtil != null &&
                topicDbUtil.updateReadPosition(topicId, uid, joinTime)) {
            isUpdate = Boolean.TRUE;
        } else {
            isUpdate = Boolean.FALSE;
        }
        if (isUpdate) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * imageId is the vUrl key from cacheVerifyCodeRequest. The entry is removed before use, so a
     * second submit for the same image reports failure.
     */
    void submitVerifyCode(String imageId, String code) {
        VerifyResponse response = pendingVerifyCodes.remove(imageId);
        if (response == null) {
            showRequestFailed();
            return;
        }
        response.vCode = code;
        createTopicAfterVerify(response);
    }

    void showRequestFailed() {
        UIEvent.getInstance().post(12355);
    }

    /**
     * Restarts creation for a waiting selection with a new verify request under a new seq. If the
     * selection was already used, nothing happens.
     */
    void sendPendingContactList(int commandId) {
        List<ContactsSelectSort> selectSorts = pendingContactSorts.get(commandId);
        if (selectSorts == null || selectSorts.isEmpty()) {
            return;
        }
        pendingContactSorts.remove(commandId);
        createTopicWithSorts(selectSorts);
    }

    /**
     * Asks CacheRefreshManager whether each of the three topic caches needs refreshing, then asks
     * for topic corp ids.
     */
    void registerTopicRefreshers() {
        CacheRefreshManager.getInstance().shouldRefresh(7, getCommandListRefresher(), ServerTimeManager.getInstance().getServerTime());
        CacheRefreshManager.getInstance().shouldRefresh(8, getTopicListRefresher(), ServerTimeManager.getInstance().getServerTime());
        CacheRefreshManager.getInstance().shouldRefresh(9, getContactListRefresher(), ServerTimeManager.getInstance().getServerTime());
        XPLoginLogic.getInstance().requestTopicCorpIds();
    }

    /**
     * Each refresher goes through the singleton, so the right refresh runs whichever instance
     * CacheRefreshManager holds.
     */
    final class ContactListRefresher implements Refreshable {
        @Override
        public void refresh() {
            TopicLogic2.getInstance().refreshContactList();
        }

    }

    final class CommandListRefresher implements Refreshable {
        @Override
        public void refresh() {
            TopicLogic2.getInstance().refreshCommandList();
        }

    }

    final class TopicListRefresher implements Refreshable {
        @Override
        public void refresh() {
            TopicLogic2.getInstance().refreshTopicList();
        }

    }

    /**
     * Sends the stored topic timestamps in pages of 50. For example, 120 ids give pages [0, 50),
     * [50, 100) and [100, 120), and only the third is marked last. With no ids, nothing is sent
     * and key 9 is not stamped.
     */
    void refreshContactList() {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        final List<TopicIdEntry> topicIds;
        if (dbUtil != null) {
            topicIds = dbUtil.getTimestamps();
        } else {
            topicIds = Collections.emptyList();
        }

        final int count = topicIds.size();
        final int page = count / 50;
        final int remainder = count % 50;
        final int requestCount = page + (remainder == 0 ? 0 : 1);
        for (int index = 1; index <= requestCount; ++index) {
            // The last page ends at count when there is a remainder. Otherwise every page ends at
            // 50 times its number, so 100 ids give two full pages.
            int lastIndex = (index == requestCount && remainder != 0) ? count : 50 * index;
            List<TopicIdEntry> tenData = topicIds.subList((index - 1) * 50, lastIndex);
            boolean isLast = (index == requestCount);
            TopicBatchGetCommand command = new TopicBatchGetCommand(tenData, false, isLast);
            sendCommand(command);

        }
    }

    /**
     * Same paging as refreshContactList, over the member-count timestamps. The last page's reply
     * stamps cache key 8.
     */
    void refreshTopicList() {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        final List<TopicIdEntry> topicIds;
        if (dbUtil != null) {
            topicIds = dbUtil.getMemberNumTimestamps();
        } else {
            topicIds = Collections.emptyList();
        }

        final int count = topicIds.size();
        final int page = count / 50;
        final int remainder = count % 50;
        final int requestCount = page + (remainder == 0 ? 0 : 1);
        for (int index = 1; index <= requestCount; ++index) {
            int lastIndex = (index == requestCount && remainder != 0) ? count : 50 * index;
            List<TopicIdEntry> tenData = topicIds.subList((index - 1) * 50, lastIndex);
            boolean isLast = (index == requestCount);
            TopicBatchGetMembersCommand command = new TopicBatchGetMembersCommand(tenData, false, isLast);
            sendCommand(command);
        }
    }

    /**
     * Same paging, over the validated topic ids. The last page's reply stamps cache key 7.
     */
    void refreshCommandList() {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        final List<Long> topicIds;
        if (dbUtil != null) {
            topicIds = dbUtil.getValidatedIds();
        } else {
            topicIds = Collections.emptyList();
        }

        final int count = topicIds.size();
        final int page = count / 50;
        final int remainder = count % 50;
        final int requestCount = page + (remainder == 0 ? 0 : 1);
        for (int index = 1; index <= requestCount; ++index) {
            int lastIndex = (index == requestCount && remainder != 0) ? count : 50 * index;
            List<Long> tenData = topicIds.subList((index - 1) * 50, lastIndex);
            boolean isLast = (index == requestCount);
            TopicBatchGetMsgSchemeCommand command = new TopicBatchGetMsgSchemeCommand(tenData, isLast);
            sendCommand(command);
        }
    }

    /**
     * Counts stored topics whose scheme column equals "5", and returns 0 when there is no database
     * or cursor.
     */
    int countSchemeFiveTopics() {
        int result = 0;
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (dbUtil != null) {
            String[] args = {"5"};
            String selection = "scheme=?";
            Cursor cursor = dbUtil.queryColumns(new String[]{"_id"}, selection, args);
            if (cursor != null) {
                result = cursor.getCount();
                BaseDao.closeCursor(cursor);
            }
        }
        return result;
    }

    /**
     * Saves the topic info and its members and returns the message text. The text is the other
     * members' names joined by CRLF, a blank line, those names whose topicAbility is 0, another
     * blank line, and the current user's index in members or -1.
     */
    public String buildTopicInfoNotifyText(long topicId, long createId, String creatorAccount, String creatorName, List<TopicMember> members,
                                           int infoType, String topicName, int corpId) {
        String temp = null;
        Topic topic = getTopic(topicId);

        if (topic != null) {
            // The members list excludes the creator, so a count of members plus one is expected.
            // The row is rewritten only when the owner is unknown or the count differs.
            if (topic.ownerId == 0L || topic.memberCount != (members.size() + 1)) {
                topic.ownerId = createId;
                topic.memberCount = members.size() + 1;
                if (infoType == 1) {
                    topic.rawName = topicName;
                } else {
                    topic.title = topicName;
                }
                topic.corpId = corpId;
                Boolean isTopicUpdate = Boolean.FALSE;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                if (dbUtil != null &&
                        dbUtil.saveTopic(topic, topic.tid)) {
                    isTopicUpdate = Boolean.TRUE;
                } else {
                    isTopicUpdate = Boolean.FALSE;
                }
                LogUtil.D("TopicLogic", "processTopicInfoNotify " + isTopicUpdate);
            }
        }

        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        if (friendDb != null) {
            // The creator is saved as a member without an order value.
            TopicMember sponsor = new TopicMember();
            sponsor.topicId = topicId;
            sponsor.friendId = createId;
            sponsor.lid = creatorAccount;
            sponsor.display_name = creatorName;
            Boolean isInsert = friendDb.saveMember(sponsor);
            LogUtil.D("TopicLogic", isInsert + "");
            StringBuilder builder = new StringBuilder();
            StringBuilder kickBuilder = new StringBuilder();
            int addIndex = -1;
            for (int index = 0; index < members.size(); ++index) {
                TopicMember member = members.get(index);
                // The listed members get orders from 1 upward, in list order.
                member.order = index + 1;
                Boolean isMemberInsert = friendDb.saveMember(member);
                LogUtil.D("TopicLogic", isMemberInsert + "");

                // Members [self, B with topicAbility 0, C] give "B\r\nC\r\n\r\nB\r\n\r\n0": self
                // is left out of the names and only its index is kept.
                if (member.friendId == AccountManager.getInstance().getUid()) {
                    addIndex = index;
                } else {
                    if (builder.length() > 0) {
                        builder.append("\r\n");
                    }
                    String display_name = getMemberDisplayName(member);
                    builder.append(display_name);
                    if (member.topicAbility == 0) {
                        if (kickBuilder.length() > 0) {
                            kickBuilder.append("\r\n");
                        }
                        kickBuilder.append(display_name);
                    }
                }
            }
            temp = builder.toString() + "\r\n\r\n";
            temp += kickBuilder.toString() + "\r\n\r\n";
            temp += addIndex;
            return temp;
        } else {
            return null;
        }
    }

    /**
     * Saves the added members after the existing ones, raises the cached count, and returns text
     * in the same three-part format as buildTopicInfoNotifyText.
     */
    public String buildTopicAddMemberText(long topicId, long timeWithId, List<TopicMember> members) {
        String temp = null;
        Topic topic = getTopic(topicId);
        if (topic != null) {
            TopicMember self = new TopicMember();
            self.friendId = AccountManager.getInstance().getUid();
            self.topicId = topicId;
            // Adding the current user back to a topic marked hasValid 1 clears the mark and
            // re-fetches the topic, using the notify key as its message time.
            if (topic.hasValid == 1 && members.contains(self)) {
                topic.hasValid = 0;
                UIEvent.getInstance().postId(12392, topicId);
                sendTopicGetCommand(topicId, topic.timestamp, timeWithId);
            }
            topic.memberCount = topic.memberCount + members.size();
            Boolean isTopicUpdate = Boolean.FALSE;
            TopicDbUtil dbUtil = TopicDbUtil.getInstance();
            if (dbUtil != null &&
                    dbUtil.saveTopic(topic, topic.tid)) {
                isTopicUpdate = Boolean.TRUE;
            } else {
                isTopicUpdate = Boolean.FALSE;
            }
            LogUtil.D("TopicLogic", "processTopicAddMemNotify " + isTopicUpdate);
        }

        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        int currentOrder = 0;
        if (friendDb != null) {
            // Rows are counted before any save, so with 5 stored members two new ones get orders 5
            // and 6.
            currentOrder = friendDb.countWhere("topic_id=?", new String[]{String.valueOf(topicId)});
        }

        StringBuilder builder = new StringBuilder();
        StringBuilder kickBuilder = new StringBuilder();
        int addIndex = -1;
        for (int index = 0; index < members.size(); ++index) {
            TopicMember member = members.get(index);
            member.topicId = topicId;
            member.order = currentOrder + index;
            Boolean isMemberInsert = false;
            if (friendDb != null &&
                    friendDb.saveMember(member)) {
                isMemberInsert = Boolean.TRUE;
            } else {
                isMemberInsert = Boolean.FALSE;
            }
            LogUtil.D("TopicLogic", isMemberInsert + "");

            if (member.friendId == AccountManager.getInstance().getUid()) {
                addIndex = index;
            } else {
                if (builder.length() > 0) {
                    builder.append("\r\n");
                }
                String display_name = getMemberDisplayName(member);
                builder.append(display_name);
                if (member.topicAbility == 0) {
                    if (kickBuilder.length() > 0) {
                        kickBuilder.append("\r\n");
                    }
                    kickBuilder.append(display_name);
                }
            }
        }
        temp = builder.toString() + "\r\n\r\n";
        temp += kickBuilder.toString() + "\r\n\r\n";
        temp += addIndex;
        // Posted for every call, even when the topic is not cached.
        UIEvent.getInstance().postId(12387, topicId);
        return temp;
    }

    /**
     * Entry point for callers that want a visible system message rather than only a read update.
     */
    public void sendTopicSystemMessage(long topicId, long uid, String account, int userType, long timeWithId, String extras, String prompt, String unread) {
        processTopicSystemMessage(topicId, uid, account, userType, timeWithId, extras, prompt, unread, false);
    }

    /**
     * Only flag 0 changes anything. The rename event is then posted even if the topic is not
     * cached.
     */
    public void updateTopicName(long topicId, String topicName, int flag) {
        if (flag == 0) {
            Topic entity = getTopic(topicId);
            if (entity != null) {
                entity.title = topicName;
                Boolean isUpdate = false;
                TopicDbUtil dbUtil = TopicDbUtil.getInstance();
                if (dbUtil != null &&
                        dbUtil.saveTopic(entity, entity.tid)) {
                    isUpdate = Boolean.TRUE;
                } else {
                    isUpdate = Boolean.FALSE;
                }
                LogUtil.D("TopicLogic", isUpdate + "");
            }
            Bundle bundle = new Bundle();
            bundle.putLong("topic_id", topicId);
            bundle.putString("topic_name", topicName);
            UIEvent.getInstance().postBundle(12368, bundle);
        }
    }

    public void requestTopicMembers(long mTopicID, long mNum) {
        TransferTopicCommand command = new TransferTopicCommand(mTopicID, mNum);
        //设置超时为10s
        command.setTimeout(10000);
        // A timeout for this command is handled in onCommandTimeout, which posts event 12370.
        sendCommand(command);
    }

    /**
     * Entry point for every reply and notify. Verify and contact-query replies are handled first;
     * other responses are handled only when superCommand is "topic".
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand request) {
        if (response instanceof VerifyResponse) {
            // A verify reply without its request is ignored without an event.
            if (request != null) {
                if (response.statusCode != StausCode.SUCCESS) {
                    showRequestFailed();
                    return;
                }
                VerifyResponse onlineResponse = (VerifyResponse) response;
                VerifyCommand generatedRequest = (VerifyCommand) request;
                // Join verification goes straight to the join command. For creation, a code
                // already in the reply creates the topic, a vUrl means the user must type the
                // code, and a reply with neither fails.
                if (generatedRequest.verifyType == VerifyCodeType.VerifyCodeJoinTopic) {
                    sendJoinTopicCommand(onlineResponse);
                    return;
                }
                if (StringUtils2.isNotNull(onlineResponse.vCode)) {
                    createTopicAfterVerify(onlineResponse);
                    return;
                }

                if (StringUtils2.isNotNull(onlineResponse.vUrl)) {
                    cacheVerifyCodeRequest(onlineResponse);
                    return;
                }

                showRequestFailed();
            }
        } else if (response instanceof ContactQueryResponse) {
            processContactQueryResponse((ContactQueryResponse) response);
        } else if ("topic".equals(response.superCommand)) {
            // Each branch casts request to the command type that goes with its response. A request
            // of another type would throw ClassCastException, while a null request passes through
            // to the handler's null checks.
            if (response instanceof TopicCreateResponse) {
                processTopicCreateResponse((TopicCreateResponse) response, (CreateTopicCommand) request);
            } else if (response instanceof TopicInfoNotifyResponse) {
                handleCreateResponse((TopicInfoNotifyResponse) response);
            } else if (response instanceof TopicAddMemberResponse) {
                processTopicAddMemberResponse((TopicAddMemberResponse) response, (TopicAddMemberCommand) request);
            } else if (response instanceof TopicAddTopicNotifyResponse) {
                processTopicAddTopicNotifyResponse((TopicAddTopicNotifyResponse) response);
            } else if (response instanceof PlainAckResponse) {
                processTopicDelMemResponse((PlainAckResponse) response, (DeleteMemberCommand) request);
            } else if (response instanceof TopicDeleteMemberNotifyResponse) {
                processTopicDelMemNotifyRequest((TopicDeleteMemberNotifyResponse) response);
            } else if (response instanceof TopicSetInfoResponse) {
                processTopicRenameResponse((TopicSetInfoResponse) response, (SetTopicInfoCommand) request);
            } else if (response instanceof TopicSetInfoNotifyResponse) {
                processTopicTransferNofifyResponse((TopicSetInfoNotifyResponse) response);
            } else if (response instanceof TopicServerModifyInfoNotifyResponse) {
                processTopicNameNotify((TopicServerModifyInfoNotifyResponse) response);
            } else if (response instanceof TopicGetResponse) {
                processTopicGetResponse((TopicGetResponse) response, (GetTopicCommand) request);
            } else if (response instanceof TopicGetMemberResponse) {
                processTopicSyncListResponse((TopicGetMemberResponse) response, (GetMemberCommand) request);
            } else if (response instanceof TopicBatchGetResponse) {
                processTopicBatchGetResponse((TopicBatchGetResponse) response, (TopicBatchGetCommand) request);
            } else if (response instanceof TopicGetMsgSchemeResponse) {
                processEnterStateNotifyResponse((TopicGetMsgSchemeResponse) response, (GetMsgSchemeCommand) request);
            } else if (response instanceof TopicSetMsgSchemeResponse) {
                processTopicEnterResponse((TopicSetMsgSchemeResponse) response, (SetMsgSchemeCommand) request);
            } else if (response instanceof TopicPersonalNotifyResponse) {
                processTopicPersonalNotifyResponse((TopicPersonalNotifyResponse) response);
            } else if (response instanceof TopicQuitResponse) {
                processTopicQuitResponse((TopicQuitResponse) response, (QuitTopicCommand) request);
            } else if (response instanceof TopicQuitNotifyResponse) {
                processTopicQuitNotify((TopicQuitNotifyResponse) response);
            } else if (response instanceof TopicBatchGetMsgSchemeResponse) {
                processTopicBatchGetMsgSchemeResponse((TopicBatchGetMsgSchemeResponse) response,
                        (TopicBatchGetMsgSchemeCommand) request);
            } else if (response instanceof TopicBatchGetResponse2) {
                processTopicSyncResponse((TopicBatchGetResponse2) response);
            } else if (response instanceof TopicBatchGetMemberResponse) {
                processTopicBatchGetMemberResponse((TopicBatchGetMemberResponse) response, (TopicBatchGetMembersCommand) request);
            } else if (response instanceof TopicStatusResponse) {
                processTopicNotifyResponse((TopicStatusResponse) response, (JoinTopicCommand) request);
            } else if (response instanceof TopicAddNotifyResponse) {
                processTopicJoinNotify((TopicAddNotifyResponse) response);
            } else if (response instanceof PlainResponse3) {
                // Only the status matters for this response, and it is turned into a success or
                // failure event.
                if (response.statusCode == StausCode.SUCCESS) {
                    UIEvent.getInstance().post(12417);
                } else {
                    UIEvent.getInstance().post(12418);
                }
            } else if (response instanceof TopicTransferNotifyResponse) {
                processTopicTransferResponse((TopicTransferNotifyResponse) response);
            }
        }
    }

    /**
     * TransferTopicCommand timeouts post a UI event. A SetTopicInfoCommand timeout raises
     * PersonalDataEditTimeoutEvent only when it carried a new name with infoType -1, and every
     * other timeout is ignored.
     */
    @Override
    public void onCommandTimeout(BaseCommand request) {
        if (request instanceof TransferTopicCommand) {
            UIEvent.getInstance().post(12370);
        } else if (request instanceof SetTopicInfoCommand) {
            SetTopicInfoCommand command = (SetTopicInfoCommand) request;
            if (command.getNewName() != null && command.getInfoType() == -1) {
                HiApplication.getInstance().postEvent(new PersonalDataEditTimeoutEvent());
            } else {
                return;
            }

        }
    }

    /**
     * Lists the 26 command and notify names that this CommandListener reports.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> names = new ArrayList<>();
        names.add(VerifyCommand.getCommandName());
        names.add(ContactQueryCommand.getCommandName());
        names.add(CreateTopicCommand.getCommandName());
        names.add(CreateTopicCommand.getNotifyName());
        names.add(TopicAddMemberCommand.getAddMemberKey());
        names.add(TopicAddMemberCommand.getAddMemberNotifyKey());
        names.add(DeleteMemberCommand.getCommandName());
        names.add(DeleteMemberCommand.getNotifyName());
        names.add(SetTopicInfoCommand.getCommandName());
        names.add(SetTopicInfoCommand.getNotifyName());
        names.add(SetTopicInfoCommand.getServerModifyNotifyName());
        names.add(GetTopicCommand.getCommandName());
        names.add(GetMemberCommand.getCommandName());
        names.add(TopicBatchGetCommand.getBatchGetKey());
        names.add(GetMsgSchemeCommand.getCommandName());
        names.add(SetMsgSchemeCommand.getCommandName());
        names.add(SetMsgSchemeCommand.getNotifyName());
        names.add(QuitTopicCommand.getCommandName());
        names.add(QuitTopicCommand.getNotifyName());
        names.add(TopicBatchGetMsgSchemeCommand.getBatchGetMsgSchemeKey());
        names.add(GetLatestTopicsCommand.getCommandName());
        names.add(TopicBatchGetMembersCommand.getBatchGetMembersKey());
        names.add(JoinTopicCommand.getCommandName());
        names.add(JoinTopicCommand.getNotifyName());
        names.add(TransferTopicCommand.getCommandName());
        names.add(TransferTopicCommand.getNotifyName());
        return names;
    }


    /**
     * Removes uid from the topic. For the current user, it also marks the topic validated with 1,
     * deletes its conversation, and returns whether that marking succeeded. For anyone else it
     * posts 12388 and returns false.
     */
    public boolean handleMemberQuit(long topicId, long uid) {
        boolean succeeded = false;
        Topic entity = getTopic(topicId);
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (entity != null) {
            // The cached count drops by one even if the member row is missing.
            entity.memberCount -= 1;
            boolean isUpdate = Boolean.FALSE;
            if (dbUtil != null &&
                    dbUtil.saveTopic(entity, entity.tid)) {
                isUpdate = Boolean.TRUE;
            } else {
                isUpdate = Boolean.FALSE;
            }
            LogUtil.D("TopicLogic", "processTopicQuitNotify " + isUpdate);
        }

        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        Boolean isUpdate = false;
        if (friendDb != null && friendDb.deleteMember(topicId, uid)) {
            isUpdate = Boolean.TRUE;
        } else {
            isUpdate = Boolean.FALSE;
        }
        LogUtil.D("TopicLogic", isUpdate + "");
        if (uid == AccountManager.getInstance().getUid()) {
            Boolean isExsit = false;
            if (dbUtil != null &&
                    dbUtil.setValidated(topicId, 1)) {
                isExsit = Boolean.TRUE;
            } else {
                isExsit = Boolean.FALSE;
            }
            ContactDataLogic.getInstance().clearMatchedCaches();
            UIEvent.getInstance().post(12397);
            LogUtil.D("TopicLogic", isExsit + "");
            ConversationDBUtil conversationDb = ConversationDBUtil.getInstance();
            boolean isConversationDelete = false;
            if (conversationDb != null && conversationDb.delete(topicId)) {
                isConversationDelete = true;
            }
            LogUtil.D("TopicLogic", "" + isConversationDelete);
            Bundle bundle = new Bundle();
            bundle.putLong("topic_id", topicId);
            bundle.putLong("friend_id", uid);
            // by_self 1 distinguishes a voluntary quit from removal by someone else:
            // processMemberRemoveNotify posts the same event without this key.
            bundle.putInt("by_self", 1);
            succeeded = isExsit;
            UIEvent.getInstance().post(12397);
            UIEvent.getInstance().postBundle(12386, bundle);
            ConversationLogic.getInstance().onQuitTopic(topicId);
        } else {
            UIEvent.getInstance().postId(12388, topicId);
        }
        return succeeded;
    }

    /**
     * The conversation copy and the scheme event are updated only when the topic row accepted the
     * scheme.
     */
    private void processTopicPersonalNotify(long topicId, int scheme) {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        boolean isUpdate = Boolean.FALSE;
        if (dbUtil != null &&
                dbUtil.setScheme(topicId, scheme)) {
            isUpdate = Boolean.TRUE;
        } else {
            isUpdate = Boolean.FALSE;
        }
        LogUtil.D("TopicLogic", "processPersonalNotify " + isUpdate);
        ConversationDBUtil conversationDb = ConversationDBUtil.getInstance();
        if (isUpdate && conversationDb != null) {
            conversationDb.updateScheme(topicId, scheme);
            UIEvent.getInstance().postMessage(12382, scheme, 0 , topicId, null);
        }
    }

    public void sendTopicRenameNotify(long topicId, int type) {
        SetTopicInfoCommand command = new SetTopicInfoCommand(topicId, type);
        sendCommand(command);
    }

    /**
     * Starts a member sync for one topic with fresh counters. The reply is handled in
     * processTopicSyncListResponse.
     */
    public void startTopicSync(long topicId, int extrasType) {
        resetContactQueryState();
        sendTopicSyncStart(topicId, extrasType, 0, false);
    }

    public void sendTopicEnterCommand(long topicId, int extrasType) {
        // A zero topic or zero scheme posts the failure event, while a failed network check posts
        // a different event and nothing is sent.
        if (topicId == 0 || extrasType == 0) {
            UIEvent.getInstance().post(12381);
            return;
        }
        if (!NetworkUtil2.checkNetwork()) {
            UIEvent.getInstance().post(12382);
            return;
        }
        SetMsgSchemeCommand command = new SetMsgSchemeCommand(topicId, extrasType);
        sendCommand(command);
    }

    /**
     * vCode here is the vUrl key from cacheVerifyCodeRequest, not a typed code. The dialog opens
     * only when that reply is still waiting and the downloaded image decodes to a usable bitmap.
     */
    public void showVerifyCodeDialog(Activity activity, final String vCode) {
        if (pendingVerifyCodes.containsKey(vCode)) {
            // The waiting reply's seq also keys the waiting selection, so cancelling the dialog
            // can restart creation from it.
            final int tCommandId = pendingVerifyCodes.get(vCode).seq;
            Bitmap bitmap = BitmapFactory.decodeFile("/data/data/com.baidu.hi/v_code.jpg");
            if (bitmap != null && (!bitmap.isRecycled())) {

                final ContactsSelect select = (activity instanceof ContactsSelect) ? ((ContactsSelect) (Object) activity) : null;

                vCDialog = DialogManager.getInstance().showInputDialog(activity, activity.getString(R.string.dialog_verifycode_title),
                        activity.getString(R.string.dialog_verifycode_msg), null, null, new DialogManager.DialogCallback() {

                            @Override
                            public boolean leftLogic() {
                                // The checks run in order and the last failure wins. An empty
                                // input first sets 1, then also fails the length check and ends
                                // with 2; "ab" with no network ends with 3.
                                int code = 0;
                                String verifyCode = vCDialog.verifyCodeInput.getText().toString().trim();
                                if (verifyCode.isEmpty()) {
                                    ToastUtil.showToast(R.string.verify_code_not_null);
                                    code = 1;
                                }
                                if (verifyCode.length() < 4) {
                                    ToastUtil.showToast(R.string.verify_code_length_short);
                                    code = 2;
                                }
                                if (!NetworkUtil2.isConnected() || !NetManager.getInstance().isConnected()) {
                                    ToastUtil.showToast(R.string.chat_net_fail);
                                    code = 3;
                                }
                                // Only a code of 0 submits. A failure still returns true, so the
                                // button handler always gives the same answer whichever way
                                // validation goes.
                                if (code == 0) {
                                    submitVerifyCode(vCode, verifyCode);
                                    if (select != null) {
                                        select.updateCommandTimer(1);
                                    }
                                } else {
                                    showRequestFailed();
                                    if (select != null) {
                                        select.updateCommandTimer(2);
                                        return true;
                                    }
                                }
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                showRequestFailed();
                                if (select != null) {
                                    select.updateCommandTimer(2);
                                }
                                return true;
                            }
                        }, new DialogManager.DialogCancelCallback() {
                            @Override
                            public void onCancel() {
                                // Cancelling restarts creation with a new verify request rather
                                // than dropping the selection.
                                sendPendingContactList(tCommandId);
                            }
                        }, bitmap);
            }

        }
    }

    /**
     * Returns an empty immutable list when there is no member store, so callers must not add to
     * it.
     */
    public List<TopicMember> getTopicMembers(long topicId) {
        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        List<TopicMember> result = Collections.emptyList();
        if (friendDb != null) {
            result = friendDb.listMembers(topicId);
        }
        return result;
    }

    /**
     * The topic counts as a corp topic only if every contact is a corp contact. An empty list does
     * nothing and keeps the previous flag.
     */
    public void createTopicWithContacts(List<Contact> contacts) {
        if (!contacts.isEmpty()) {
            isCorpTopicCreation = Boolean.TRUE;
            for (Contact contact : contacts) {
                if (!contact.isCorpContact()) {
                    isCorpTopicCreation = Boolean.FALSE;
                    break;
                }
            }
            List<ContactsSelectSort> selectSorts = ContactsSelectGroupLogic.convertToSortList(contacts);
            if (!selectSorts.isEmpty()) {
                createTopicWithSorts(selectSorts);
            }
        }
    }

    /**
     * Returns the database's result for updating read positions from the three uid arrays, or
     * false when there is no database.
     */
    boolean checkTopicMembers(long[] existUidArray, long[] verifiedArray, long[] unVerifiedArray) {
        TopicDbUtil topicDbUtil = TopicDbUtil.getInstance();
        if (topicDbUtil != null && topicDbUtil.updateReadPositions(existUidArray, verifiedArray, unVerifiedArray)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for a uid that is not a known contact. Otherwise it builds a selection entry
     * from the contact's name, ids and avatar.
     */
    public ContactsSelectSort getContactSort(long uid) {
        Contact entity = ContactManager.getInstance().getContact(uid);
        if (entity == null) {
            return null;
        }
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setDisplayName(entity.getName());
        sort.setBaiduId(entity.baiduId);
        sort.setImid(entity.imId);
        sort.setHeadImageUrl(entity.avatar);
        return sort;
    }

    /**
     * Same as getTopic, but a cache miss also sends a GetTopicCommand with time 0.
     */
    public Topic getTopicOrLoad(long topicId) {
        return getOrLoadTopic(topicId, false, 0L);
    }

    public Topic getTopic(long topicId) {
        return TopicCache.getInstance().get(topicId);
    }

    public Topic getTopicFromCache(long topicId) {
        return TopicCache.getInstance().get(topicId);
    }

    /**
     * Bypasses TopicCache and reads the row directly, returning null when there is no database.
     */
    public Topic getTopicFromDb(long topicId) {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (dbUtil != null) {
            return (Topic) dbUtil.get(topicId);
        }
        return null;
    }

    /**
     * Only a cached topic with scheme 3 is excluded. An unknown topic counts as selectable.
     */
    boolean isTopicSelectable(long topicId) {
        Topic entity = TopicLogic2.getInstance().getTopic(topicId);
        if (entity != null && entity.scheme == 3) {
            return false;
        }
        return true;
    }

    /**
     * Marks the topic's members for refresh and re-queries contact details for all stored members
     * except the current user.
     */
    public void reloadTopicMembers(long topicId) {
        resetContactQueryState();
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (dbUtil != null) {
            dbUtil.setNeedRefreshMembers(topicId, true);
        }
        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        if (friendDb != null) {
            List<TopicMember> members = friendDb.listMembers(topicId);
            List<Long> uids = new ArrayList<Long>();
            for (TopicMember member : members) {
                uids.add(member.friendId);
            }
            // The cast to Long selects remove(Object), so the uid value is removed rather than the
            // element at that index.
            uids.remove((Long) AccountManager.getInstance().getUid());
            requestTopicMemberContacts(uids, topicId);
        }
    }

    /**
     * The two get requests differ only in the command's last flag. With true,
     * processTopicGetResponse also requests members and the scheme.
     */
    public void sendTopicGetCommandNoRefresh(long topicId, int scheme, long lastMessageTime) {
        sendCommand(new GetTopicCommand(topicId, scheme, lastMessageTime, false));
    }

    public void sendTopicGetCommand(long topicId, int scheme, long lastMessageTime) {
        sendCommand(new GetTopicCommand(topicId, scheme, lastMessageTime, true));
    }

    void requestTopic(long topicId) {
        // logId carries the topic id through to processTopicSyncResponse, which passes it on to
        // onTimestampResult.
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getTopic, "[START]begin getTopic " + topicId);
        // The latest topics are only requested once the timestamp is ready; otherwise the topic
        // step is reported done, and the team timestamp result requests the topics again.
        if (TimestampLogic.timestampReady) {
            // Asks for topics changed after the stored topic timestamp, starting at 0 with a limit
            // of 100.
            GetLatestTopicsCommand command = new GetLatestTopicsCommand(PreferenceUtil.getTopicTimestamp(), 0, 100);
            command.setLogId(topicId);
            NetManager.getInstance().send(command);
        } else {
            // The true flag here sets this call apart from the false passed after a sync reply.
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.TOPIC, topicId, true);
        }

    }

    /**
     * Only validated topics are returned; the list is empty and immutable when there is no
     * database.
     */
    public List<Topic> getTopicList() {
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (dbUtil != null) {
            return dbUtil.getValidatedTopics();
        }
        return Collections.emptyList();
    }

    /**
     * An empty or null selection leaves the corp flag unchanged and sends nothing.
     */
    public void setCorpTopicAndCreate(List<ContactsSelectSort> selectSorts, boolean isCorpTopic) {
        if (selectSorts == null || selectSorts.isEmpty()) {
            return;
        }
        isCorpTopicCreation = isCorpTopic;
        createTopicWithSorts(selectSorts);
    }

    /**
     * Sends a TopicAddMemberCommand with fromCreate false, so success posts the add-member event
     * rather than the create event. An uncached topic is sent with an empty name.
     */
    public void createTopicWithSelection(long topicId, List<ContactsSelectSort> selectSorts) {
        if (topicId == 0L || selectSorts == null || selectSorts.isEmpty()) {
            return;
        }
        List<TopicMember> members = new ArrayList<TopicMember>();
        toTopicMemberList(members, selectSorts);
        Topic entity = TopicLogic2.getInstance().getTopic(topicId);
        String name = entity == null ? "" : entity.getName();
        sendTopicMemberSet(topicId, name, members, false);
    }

    /**
     * Goes through the three-argument overload, which sends a DeleteMemberCommand for the
     * converted members.
     */
    public void addMembersToTopic(long topicId, List<ContactsSelectSort> selectSorts) {
        if (topicId == 0L || selectSorts == null || selectSorts.isEmpty()) {
            return;
        }
        List<TopicMember> members = new ArrayList<TopicMember>();
        toTopicMemberList(members, selectSorts);
        Topic entity = TopicLogic2.getInstance().getTopic(topicId);
        String name = entity == null ? "" : entity.getName();
        sendTopicMemberSet(topicId, name, members);
    }

    /**
     * Lowers the cached count by the number removed and deletes each member row. It returns the
     * other members' names, a blank line, and the current user's index in deletes or -1. For
     * example, [B, self] gives "B\r\n\r\n1".
     */
    public String processMemberRemoveNotify(long topicId, List<TopicMember> deletes) {
        Topic entity = getTopic(topicId);
        TopicDbUtil dbUtil = TopicDbUtil.getInstance();
        if (entity != null) {

            entity.memberCount -= deletes.size();
            boolean isUpdate = Boolean.FALSE;
            if (dbUtil != null &&
                    dbUtil.saveTopic(entity, entity.tid)) {
                isUpdate = Boolean.TRUE;
            } else {
                isUpdate = Boolean.FALSE;
            }
            LogUtil.D("TopicLogic", "processTopicDelMemNotify " + isUpdate);
        }

        TopicFriendDBUtil friendDb = TopicFriendDBUtil.getInstance();
        StringBuilder builder = new StringBuilder();
        int kickIndex = -1;
        for (int i = 0; i < deletes.size(); ++i) {
            TopicMember member = deletes.get(i);
            boolean isDelete = Boolean.FALSE;
            if (friendDb != null &&
                    friendDb.deleteMember(topicId, member.friendId)) {
                isDelete = Boolean.TRUE;
            } else {
                isDelete = Boolean.FALSE;
            }
            LogUtil.D("TopicLogic", isDelete + "");
            // If the current user is among those removed, the topic is marked validated with 1 and
            // the conversation logic is told. The user's name is kept out of the text.
            if (member.friendId != 0L &&
                    member.friendId == AccountManager.getInstance().getUid()) {
                Boolean isExsit = false;
                if (dbUtil != null &&
                        dbUtil.setValidated(topicId, 1)) {
                    isExsit = Boolean.TRUE;
                } else {
                    isExsit = Boolean.FALSE;
                }
                ContactDataLogic.getInstance().clearMatchedCaches();
                UIEvent.getInstance().post(12397);
                LogUtil.D("TopicLogic", isExsit + "");
                Bundle bundle = new Bundle();
                bundle.putLong("topic_id", topicId);
                bundle.putLong("friend_id", AccountManager.getInstance().getUid());
                UIEvent.getInstance().postBundle(12386, bundle);
                ConversationLogic.getInstance().onQuitTopic(topicId);
                kickIndex = i;
            } else {
                if (builder.length() > 0) {
                    builder.append("\r\n");
                }
                String display_name = getMemberDisplayName(member);
                builder.append(display_name);
            }
        }
        String unread = builder.toString() + "\r\n\r\n";
        unread += kickIndex;
        // Posted once per notify, after every row has been handled.
        UIEvent.getInstance().postId(12388, topicId);
        return unread;
    }

    public void sendTopicRenameCommand(long mTopicID, String newName) {
        SetTopicInfoCommand command = new SetTopicInfoCommand(mTopicID, newName);
        //设置超时为5s
        command.setTimeout(5000);
        // A timeout is routed to onCommandTimeout, which only acts on it when the command carries
        // a new name with infoType -1.
        sendCommandWithListener(command, this);
    }

    /**
     * Appends every member except the current user to the caller's list. Members who are contacts
     * of the current corp are marked with contact type 4 and that corp id.
     */
    public void convertMembersToSorts(List<TopicMember> topicMembers, List<ContactsSelectSort> selectSorts) {
        for (TopicMember member : topicMembers) {
            if (member.friendId != AccountManager.getInstance().getUid()) {
                ContactsSelectSort selectSort = new ContactsSelectSort();
                selectSort.setImid(member.friendId);
                selectSort.setBaiduId(member.lid);
                selectSort.setDisplayName(member.display_name);
                Contact contact = ContactManager.getInstance().getContact(member.friendId);

                if (contact != null && CorpLogic.getInstance().isCurrentCorp(contact.getCorpId())) {
                    selectSort.setContactType(4);
                    selectSort.setCorpId(contact.getCorpId());
                }
                selectSorts.add(selectSort);
            }
        }
    }

    /**
     * A zero topic id posts the quit failure event without sending anything. The reply is handled
     * by processTopicQuitResponse.
     */
    void sendQuitTopic(final long topicId, final String topicName) {
        if (topicId == 0L) {
            UIEvent.getInstance().post(12379);
            return;
        }
        QuitTopicCommand command = new QuitTopicCommand(topicId, topicName);
        sendCommand(command);
    }

    /**
     * The left button sends the quit only when the network check passes. Both buttons return true.
     */
    public void showQuitDialog(final long topicId, final String topicName) {
        DialogManager.getInstance().showConfirmDialog(null, HiApplication.context.getString(R.string.topic_quit_content),
                HiApplication.context.getString(R.string.button_quit),
                HiApplication.context.getString(R.string.button_cancel), new DialogManager.DialogCallback() {

                    @Override
                    public boolean leftLogic() {
                        if (!NetworkUtil2.checkNetwork()) {
                            return true;
                        } else {
                            TopicLogic2.getInstance().sendQuitTopic(topicId, topicName);
                            return true;
                        }
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }

                });

    }

    /**
     * Returns null for uid 0 or below and for unknown contacts, which is why the notify handlers
     * fall back to names from the notify itself.
     */
    public String getContactDisplayName(long uid) {
        String name = null;
        if (uid > 0L) {
            Contact entity = ContactManager.getInstance().getContact(uid);
            if (entity != null) {
                name = entity.getShowName();
            }
        }
        return name;
    }
}
