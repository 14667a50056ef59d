/*
 * Merges server list-change responses for friends, groups and recent conversations into the local
 * database, caches and UI. onResponse sends each QueryChangeResponse to a handler chosen by its
 * change type. Friends and groups are either replaced in full (list mode) or patched with changes
 * and deletions. Recent conversations arrive in pages, and top-chat data builds up in shared
 * fields until the final page flushes it. After a successful sync, the server timestamp is stored
 * in preferences per change type; the friend timestamp is held back while friend ids the server
 * reported as unknown are still pending.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupListChangeCommand;
import com.baidu.hi.bean.command.QueryChangeListCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactsLatestResponse;
import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.bean.response.QueryChangeResponse.E_LIST_CHANGE_TYPE;
import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.debug.LoginLogger.LogTypeEnum;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactInfo;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取增量更新
 *
 */
public class IncrementalUpdateLogic implements Cacheable, CommandListener {

    /**
     * Created lazily by getInstance; volatile so that a thread seeing a non-null value also sees
     * the fully constructed object under double-checked locking.
     */
    private static volatile IncrementalUpdateLogic instance = null;

    /**
     * Friend ids that the last friend change response reported as unknown. It is replaced by that
     * response's own list, requested by loadPendingFriends, and cleared by onPendingFriendsDone or
     * clearCache. While it is non-empty the friend timestamp is not saved.
     */
    private List<Long> pendingFriendIds = new ArrayList<>();

    /**
     * Full top-chat state gathered over all pages of a recent conversation sync; when non-empty at
     * flush, it replaces every local top flag.
     */
    private final List<TopChat> allTopInfo;
    /**
     * Single top-chat changes gathered over all pages; they are applied one by one at flush only
     * when allTopInfo is empty.
     */
    private final List<TopChat> changedTopInfo;

    /**
     * Set when any page reports a top change; with both lists empty, it makes flushTopInfo clear
     * every top flag and top timestamp.
     */
    private boolean topChanged;

    /**
     * Created on first use and reused afterwards; its log id is overwritten by each getRefresher
     * call.
     */
    private ChangeListRefresher refresher;

    /**
     * Holds the timestamp of the last successful friend response so it can be saved later, either
     * at once or after pending friends are fetched.
     */
    private final SyncState syncState = new SyncState();

    /**
     * The top lists are final and only ever cleared, so the same list objects live as long as the
     * singleton.
     */
    private IncrementalUpdateLogic() {
        this.allTopInfo = new ArrayList<>();
        this.changedTopInfo = new ArrayList<>();
        CacheRegistry.register(this);
    }

    /**
     * The unlocked check avoids locking on every call. The second check inside the lock stops two
     * threads that both saw null from each building an instance.
     */
    public static IncrementalUpdateLogic getInstance() {
        if (instance == null) {
            synchronized (IncrementalUpdateLogic.class) {
                if (instance == null) {
                    instance = new IncrementalUpdateLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 处理置顶信息
     */
    private void flushTopInfo() {
        // Picks one of three cases from the state gathered over all pages, then resets that state
        // so the next sync starts empty. Example: topChanged with both lists empty clears every
        // flag and timestamp. Two entries in allTopInfo first clear only is_top, then re-apply
        // those two. Otherwise only the changedTopInfo entries are applied.
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start TOPINFO] size: " +
                (allTopInfo.size() + changedTopInfo.size()));

        if (changedTopInfo.isEmpty() && allTopInfo.isEmpty() && topChanged) {
            clearAllTopInfo(true);
        } else if (!allTopInfo.isEmpty()) {
            // 全部更新，先全部变成未置顶，再置顶有置顶的
            clearAllTopInfo(false);
            for (TopChat topChat : allTopInfo) {
                MessageTopLogic.getInstance().processTopInfoOperation(topChat);
            }
        } else {
            // 部分更新
            for (TopChat topChat : changedTopInfo) {
                MessageTopLogic.getInstance().processTopInfoOperation(topChat);
            }
        }
        // The reset must follow the apply; without it a later sync would apply these entries
        // again.
        allTopInfo.clear();
        changedTopInfo.clear();
        topChanged = false;

        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end TOPINFO]");
    }

    /**
     * Stores the friend timestamp held in syncState under the friends key; called only when no
     * unknown friend ids are pending.
     */
    private void refreshFriends() {
        saveChangeTimestamp(E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS, syncState.timestamp);
    }

    /**
     * In list mode the response is the full group list: timestamps are reset, the cache is
     * cleared, the listed groups are written, and whatever listPendingSync then returns is removed
     * locally. In other modes only changed groups are written and the delete ids removed. Both
     * paths then fire UI events, store the group timestamp, stamp the refresh time and report the
     * group fetch as finished without error.
     */
    private void applyGroupChange(QueryChangeResponse changeResponse) {
        long logId = changeResponse.getLogId();
        if (changeResponse.getMode() == QueryChangeResponse.ModeEnum.list) {
            GroupDBUtil.getGroupDBUtil().resetTimestamps();
            GroupCache.getInstance().clear();
            if (changeResponse.getChangedItems() != null && !changeResponse.getChangedItems().isEmpty()) {
                updateGroups(changeResponse.getChangedItems());
            }
            // Runs after updateGroups, so the listed groups are rewritten before this query; each
            // returned group is removed and announced by id.
            List<Group> removedGroups = GroupDBUtil.getGroupDBUtil().listPendingSync();
            if (removedGroups != null) {
                for (Group group : removedGroups) {
                    GroupManager.getInstance().removeGroupLocal(group.gid, true);
                    UIEvent.getInstance().sendEventWithId(99, group.gid);
                }
                // Runs once after the loop whenever the returned list is non-null, even if it is
                // empty.
                ContactDataLogic.getInstance().clearMatchedCaches();
                UIEvent.getInstance().sendEvent(12397);
            }
        } else {
            if (changeResponse.getChangedItems() != null && !changeResponse.getChangedItems().isEmpty()) {
                LoginLogger.logStepDetail(LogTypeEnum.getGroup, "getGroups CHANGED SIZE:" + changeResponse
                        .getChangedItems().size());
                updateGroups(changeResponse.getChangedItems());
                LoginLogger.logStepDetail(LogTypeEnum.getGroup, "getGroups CHANGED END");
            }
            if (changeResponse.getDeleteIds() != null && !changeResponse.getDeleteIds().isEmpty()) {
                LoginLogger.logStepDetail(LogTypeEnum.getGroup, "getGroups DELETED SIZE:" + changeResponse
                        .getDeleteIds().size());
                for (long groupId : changeResponse.getDeleteIds()) {
                    GroupManager.getInstance().removeGroupLocal(groupId, true);
                    UIEvent.getInstance().sendEventWithId(99, groupId);
                }
                ContactDataLogic.getInstance().clearMatchedCaches();
                UIEvent.getInstance().sendEvent(12397);
                LoginLogger.logStepDetail(LogTypeEnum.getGroup, "getGroups DELETED END");
            }
        }
        UIEvent.getInstance().sendEvent(4122);
        UIEvent.getInstance().sendEvent(4113);
        UIEvent.getInstance().sendEvent(53);
        // Read back by getChangeTimestamp with the same groups type.
        saveChangeTimestamp(E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_GROUPS, changeResponse.getTimestamp());
        // The refresher passed here carries this response's log id, so a later refresh resends the
        // group change request under that id.
        CacheRefreshManager.getInstance().updateCacheTimestamp(6, getRefresher(logId), ServerTimeManager.getInstance()
                .getServerTime());
        // 群列表拉取请求结束
        TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.GROUP, logId, false);
    }

    /**
     * Handles one page of recent conversations. A page whose sequence number ConversationLogic no
     * longer has pending is dropped before anything is touched. Top-chat data is appended to the
     * shared fields on every page, and contacts are written per page. A HAS_MORE page requests the
     * next one unless all pages are loaded; the last page flushes top info, saves the timestamp
     * and closes the login step.
     */
    private void applyLatestContacts(QueryChangeResponse changeResponse, StausCode statusCode) {
        long logId = changeResponse.getLogId();
        if (!ConversationLogic.getInstance().removePendingRequest(changeResponse.seq)) {
            return;
        }

        ContactsLatestResponse latestResponse = new ContactsLatestResponse(changeResponse);
        if (!changeResponse.getTopInfos().isEmpty()) {
            allTopInfo.addAll(changeResponse.getTopInfos());
        }

        if (!changeResponse.getTopChats().isEmpty()) {
            changedTopInfo.addAll(changeResponse.getTopChats());
        }

        if (changeResponse.isTopChanged()) {
            topChanged = true;
        }

        // The flag and the branch below test the same page-0 condition; the first-page path adds
        // timing logs and ends message receipt for this log id.
        boolean processFirstPage = ConversationLogic.getInstance().getPage() == 0;
        if (processFirstPage) {
            LoginLogger.logStepDetail(LogTypeEnum.getFirstPageNetwork, "[END]end of the first page net request");
            LoginLogger.logStepDetail(LogTypeEnum.getFirstPageLocalProcess, "[START] Start the first page data" +
                    " processing");
        }
        if (ConversationLogic.getInstance().getPage() == 0) {
            List<ContactInfo> firstPageContacts = new ArrayList<>();
            List firstPageMsg = new ArrayList<>();
            // Each contact is copied and the copy is given only its first message, so the
            // conversation list updates from one message per chat. Example: messages m1, m2, m3
            // give a copy holding m1 and add m2, m3 to firstPageMsg. A contact with no messages is
            // copied with nothing added.
            for (ContactInfo contactInfo : latestResponse.infos) {
                ContactInfo firstInfo = contactInfo.copy();
                // 首页和下拉刷新取出每个contactinfo的第一条消息进行更新
                // contactInfo中有较多未读msg的情况
                if (!contactInfo.messages.isEmpty()) {
                    firstInfo.messages.add(contactInfo.messages.get(0));
                    //其余消息单独处理
                    if (contactInfo.messages.size() > 1) {
                        firstPageMsg.addAll(contactInfo.messages.subList(1, contactInfo.messages.size()));
                    }
                }
                firstPageContacts.add(firstInfo);
            }
            updateLatestContacts(firstPageContacts);
            LoginLogger.logStepDetail(LogTypeEnum.getFirstPageLocalProcess, "[END] End of the first page " +
                    "data processing");

            LoginLogger.logStepDetail(LogTypeEnum.getFirstPageUI, "[START] Start first page data UI " +
                    "refreshing");

            // Called only after the first page's contacts have been written.
            ConversationStatusUpdateLogic.getInstance().endReceiveMsg(logId);

            LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start other msg SIZE]" + firstPageMsg
                    .size());
            NotificationLogic.getInstance().getMessageSummaries(firstPageMsg, false);
            LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end other msg SIZE]" + firstPageMsg
                    .size());
        } else {
            List<ContactInfo> firstPageContacts = new ArrayList<>();
            List firstPageMsg = new ArrayList<>();
            for (ContactInfo contactInfo : latestResponse.infos) {
                ContactInfo firstInfo = contactInfo.copy();
                // 首页和下拉刷新取出每个contactinfo的第一条消息进行更新
                // contactInfo中有较多未读msg的情况
                if (!contactInfo.messages.isEmpty()) {
                    firstInfo.messages.add(contactInfo.messages.get(0));
                    //其余消息单独处理
                    if (contactInfo.messages.size() > 1) {
                        firstPageMsg.addAll(contactInfo.messages.subList(1, contactInfo.messages.size()));
                    }
                }
                firstPageContacts.add(firstInfo);
            }
            updateLatestContacts(firstPageContacts);
            NotificationLogic.getInstance().getMessageSummaries(firstPageMsg, false);
        }

        // onResponse passes only SUCCESS or HAS_MORE, so this branch runs for a HAS_MORE page; if
        // ConversationLogic reports all pages loaded, the page is handled as the last one instead.
        if (statusCode != StausCode.SUCCESS && !ConversationLogic.getInstance().isAllPagesLoaded()) {
            ConversationLogic.getInstance().requestNextPage(logId);
            UIEvent.getInstance().sendEvent(53);
        } else {

            // Logged before flushTopInfo because the flush clears the lists this prints.
            logChangeState(changeResponse);

            flushTopInfo();

            LogUtil.d("IncrementalUpdateLogic", "finishGetLatestContacts ---> saveTimestamp : " +
                    changeResponse.getTimestamp());
            // Saved only on the last page, so a paged sync that stops early leaves the previous
            // timestamp in place.
            saveChangeTimestamp(E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_LATEST_CONTACTS,
                    changeResponse.getTimestamp());

            UIEvent.getInstance().sendEventWithArg(53, 1);
            LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[END]get_latest_contacts end " + logId);
            LoginLogger.step0Done = true;
            LoginLogger.endLogin(logId);
            NetManager.getInstance().onLatestContactsLoaded();
        }
    }

    /**
     * List mode replaces all friends; other modes apply changes and then deletions. The fetch is
     * reported finished and the refresh time stamped before the unknown-id check. If unknown ids
     * are present they become the pending list and the timestamp is held back; otherwise an event
     * fires and the timestamp captured in onResponse is saved.
     */
    private void applyFriendChange(QueryChangeResponse changeResponse) {
        if (changeResponse.getMode() == QueryChangeResponse.ModeEnum.list) {
            replaceAllFriends(changeResponse.getChangedItems());
        } else {
            updateChangedFriends(changeResponse.getChangedItems());
            deleteFriends(changeResponse.getDeleteIds());
        }
        long logId = changeResponse.getLogId();
        // 好友列表拉取请求结束
        TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.FRIEND, logId, false);
        CacheRefreshManager.getInstance().updateCacheTimestamp(5, ContactDataLogic.getInstance().getFriendRefresher(logId),
                ServerTimeManager.getInstance().getServerTime());
        if (changeResponse.getUnknownIds() != null && changeResponse.getUnknownIds().size() > 0) {
            // The response's list is kept by reference and replaces any earlier pending ids.
            pendingFriendIds = changeResponse.getUnknownIds();
        } else {
            UIEvent.getInstance().sendEvent(26);
            refreshFriends();
        }
        // If ContactDataLogic still holds this log id as pending, it is removed and one extra
        // event fires; a second response with the same id finds it gone.
        if (ContactDataLogic.getInstance().hasPendingLogId(logId)) {
            ContactDataLogic.getInstance().removePendingLogId(logId);
            UIEvent.getInstance().sendEvent(4377);
        }
    }

    /**
     * Builds one warning line with the top flag, status and page, then every gathered top entry.
     * It reads the shared lists, so it must run before flushTopInfo clears them.
     */
    private void logChangeState(QueryChangeResponse changeRespond) {
        StringBuilder builder = new StringBuilder();
        builder.append("topChange=").append(topChanged).append(";");
        builder.append("status=").append(changeRespond.statusCode).append(";");
        builder.append("page=").append(ConversationLogic.getInstance().getPage()).append(";");
        if (!changedTopInfo.isEmpty()) {
            builder.append("\nchange==> ");
            for (TopChat topChat : changedTopInfo) {
                builder.append(topChat).append(";");
            }
        }
        if (!allTopInfo.isEmpty()) {
            builder.append("\nall==> ");
            for (TopChat topChat : allTopInfo) {
                builder.append(topChat).append(";");
            }
        }
        LogUtil.w("IncrementalUpdateLogic", builder.toString());
    }

    /**
     * Merges incoming groups with stored ones and writes them in one batch. Stored groups are
     * loaded by id only when the table is non-empty. A stored match keeps its fields wherever the
     * incoming value is null or negative; a group with no match uses the incoming object itself.
     * For groups judged new, the owner is queued as a member row, or given the manager role
     * through setManagerRole if already stored.
     */
    private void updateGroups(List<Object> objects) {
        List<Group> groups = new ArrayList<>();
        List<Group> newg = new ArrayList<>();
        boolean emptydb = false;
        LongSparseArray<Group> oldgroups;
        // An empty table skips both the id query and the per-group owner lookup, since nothing
        // stored can match.
        if (GroupDBUtil.getGroupDBUtil().getCount() == 0) {
            emptydb = true;
        }
        if (emptydb == false) {
            StringBuilder sb = new StringBuilder();
            int size = objects.size();
            for (int i = 0; i < size; i++) {
                Group tmp = (Group) objects.get(i);
                // Only positive gids go into the comma list; a comma goes only between kept gids.
                if (tmp != null && tmp.gid > 0) {
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(tmp.gid);
                }
            }
            // Example: incoming gids 5, -1 and 7 give "5,7"; the result is keyed by gid for the
            // lookup below.
            oldgroups = GroupDBUtil.getGroupDBUtil().getGroupsByIds(sb.toString());
        } else {
            oldgroups = null;
        }
        List<GroupMember> manager = new ArrayList<>();
        // The list is cast unchecked, so every element must be a Group; gid is read here without
        // the null check used when building the id string.
        for (Group group : (List<Group>) (List) objects) {
            Group old = emptydb ? null : oldgroups.get(group.gid);
            boolean isnew = false;
            if (old == null) {
                isnew = true;
                old = group;
            } else {
                old.groupName = group.groupName == null ? old.groupName : group.groupName;
                old.remark = group.remark == null ? old.remark : group.remark;
                old.head = group.head == null ? old.head : group.head;
                // ownerId 为负表示未知
                if (group.ownerId < 0) { // 不知是否是新群
                    isnew = false;
                } else if (group.ownerId > 0 && old.ownerId > 0
                        && group.ownerId == old.ownerId) { // onwerid相同就整用老的
                    isnew = false;
                } else { // onwerid变化整用新的
                    isnew = true;
                }

                // A negative incoming scheme keeps the stored one; the timestamp is always taken
                // from the incoming group and the grouping id is cleared.
                old.scheme = group.scheme >= 0 ? group.scheme : old.scheme;
                old.timestamp = group.timestamp;
                old.groupingId = 0;// 清除分组
            }
            // The order name starts with 0 when the display name's first character passes
            // ToastUtil.isAlphabetic and with 1 otherwise, followed by the name's pinyin, so names
            // starting with a letter sort first. If the pinyin native library fails, the error is
            // logged and orderName keeps its previous value.
            int isByeng = ToastUtil.isAlphabetic(old.getDisplayName().charAt(0)) ? 0 : 1;
            try {
                old.orderName = isByeng + UtilPinyin.getPinyin(old.getDisplayName());
            } catch (UnsatisfiedLinkError ule) {
                LogUtil.E("IncrementalUpdateLogic", "pinyin so realted error->" + ule.toString());
            } catch (Exception ex) {
                LogUtil.E("IncrementalUpdateLogic", "pinyin so realted exception->" + ex.toString());
            }

            if (isnew) {
                GroupMember oldowner = null;
                if (emptydb == false) {
                    oldowner = GroupMemberDao.getInstance().getMember(old.gid, old.ownerId);
                }

                if (oldowner == null) {
                    GroupMember gm = new GroupMember();
                    gm.friendId = group.ownerId;
                    gm.groupId = group.gid;
                    gm.identityType = 2;
                    manager.add(gm);
                } else {
                    GroupMemberDao.getInstance().setManagerRole(group.gid, group.ownerId);
                }
            }

            // A non-positive incoming owner keeps the stored owner.
            old.ownerId = group.ownerId > 0 ? group.ownerId : old.ownerId;
            // scheme 非负的群加入会话列表
            if (group.scheme >= 0) {
                newg.add(old);
            }
            groups.add(old);
        }
        // All merged groups go out in one replaceAll call; only those with a non-negative scheme
        // are passed to onGroupsChanged.
        if (groups.size() > 0) {
            GroupDBUtil.getGroupDBUtil().replaceAll(groups);
            if (newg.size() > 0) {
                ConversationLogic.getInstance().onGroupsChanged(newg);
            }
        }
        if (manager.size() > 0) {
            GroupMemberDao.getInstance().replaceAll(manager);
        }
    }

    /**
     * Writes read state and sequence numbers from a list of latest chats. conversations is fetched
     * once and read by the same index, so getConversations must return one entry per chat in the
     * same order, with null where none exists. Type 2 and 6 chats that fail their group or topic
     * check are skipped entirely, messages included. Groups, topics and contacts whose local
     * sequence was behind are sent on as parallel id, sequence and last-read arrays.
     */
    private void updateLatestContacts(List<ContactInfo> chats) {
        List msgs = new ArrayList<>();
        List<Topic> topics = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Contact> contacts = new ArrayList<>();
        List<ConversationUpdate> latestConversations =
                new ArrayList<>();
        if (chats != null) {
            LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start ChatLatest SIZE]" + chats
                    .size());
            List<Conversation> conversations = ConversationDBUtil.getInstance().getConversations(chats);
            for (int index = 0; index < chats.size(); index++) {
                ContactInfo chatLatest = chats.get(index);
                switch (chatLatest.type) {
                    case 2:
                        if (!GroupManager.getInstance().canEditGroup(chatLatest.chatId)) {
                            continue;
                        }
                        break;
                    case 6:
                        if (!TopicLogic2.getInstance().isTopicSelectable(chatLatest.chatId)) {
                            continue;
                        }
                        break;
                }
                msgs.addAll(chatLatest.messages);
                switch (chatLatest.type) {
                    case 1:
                    case 4:
                        Contact ct = ContactManager.getInstance().getContact(chatLatest.chatId);
                        // Updated only when the server's last received sequence is ahead. Example:
                        // local 40 and server 45 set latestSeq to 45 and lastReadSeq to the
                        // server's last read; server 40 changes nothing.
                        if (ct != null && ct.latestSeq < chatLatest.lastRecv) {
                            ct.latestSeq = chatLatest.lastRecv;
                            ct.lastReadSeq = chatLatest.lastRead;
                            contacts.add(ct);
                        }
                        break;
                    case 2:
                        Group gr = GroupManager.getInstance().getGroup(chatLatest.chatId);
                        if (gr != null && gr.latestSeq < chatLatest.lastRecv) {
                            gr.latestSeq = chatLatest.lastRecv;
                            gr.lastReadSeq = chatLatest.lastRead;
                            groups.add(gr);
                        }
                        break;
                    case 6:
                        Topic tp = TopicLogic2.getInstance().getTopic(chatLatest.chatId);
                        if (tp != null && tp.latestSeq < chatLatest.lastRecv) {
                            tp.latestSeq = chatLatest.lastRecv;
                            tp.lastReadSeq = chatLatest.lastRead;
                            topics.add(tp);
                        }
                        break;
                }
                Conversation conversation = conversations.get(index);
                if (conversation != null) {
                    ConversationUpdate conversationUpdate = new ConversationUpdate();
                    conversationUpdate.conversationId = conversation.getId();


                    // Skipped when the local conversation is already at or past the server state.
                    // Example: sMsgId2 100 with 3 unread against server lastRecv 100 and lastRead
                    // 97 gives 100 >= 100 and 97 >= 97, so there is no update; a server lastRead
                    // of 98 would write it.
                    if (conversation.getsMsgId2() >= chatLatest.lastRecv
                            && conversation.getsMsgId2() - conversation.getUnreadCount() >=
                            chatLatest.lastRead) {
                        // 本地会话已是最新，不更新
                        LogUtil.w("IncrementalUpdateLogic", "latestConversations.add failed " +
                                "conversation" + ".getsMsgId2()" +
                                ":" + conversation.getsMsgId2() + " chatLatest.lastRecv:" + chatLatest
                                .lastRecv);
                    } else {
                        conversationUpdate.count = chatLatest.unreadCount;
                        conversationUpdate.isReceipt = chatLatest.isReceipt;
                        // Both a null reference and the literal string "null" become an empty
                        // string, so the stored id lists are never null.
                        conversationUpdate.receiptMsgIds = chatLatest.receiptMsgIds == null || "null".equals(chatLatest
                                .receiptMsgIds) ? "" : chatLatest.receiptMsgIds;
                        conversationUpdate.hasGroupAt = chatLatest.hasGroupAt;
                        conversationUpdate.groupAtMsgIds = chatLatest.groupAtMsgIds == null || "null".equals
                                (chatLatest.groupAtMsgIds) ? "" : chatLatest.groupAtMsgIds;
                        conversationUpdate.isFollowMe = chatLatest.isFollowMe;
                        conversationUpdate.followMsgIds = chatLatest.followMsgIds == null || "null".equals
                                (chatLatest.followMsgIds) ? "" : chatLatest.followMsgIds;
                        latestConversations.add(conversationUpdate);
                    }
                } else {
                    LogUtil.w("IncrementalUpdateLogic", "latestConversations.add failed conversation" +
                            " is null" +
                            ".  chatLatest.lastRecv:" + chatLatest.lastRecv + " chatLatest" +
                            ".unreadCount:" + chatLatest.unreadCount);
                }
            }
            LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end ChatLatest SIZE]");
        }
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start msg SIZE]" + msgs.size());
        NotificationLogic.getInstance().getMessageSummaries(msgs, true);
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end msg SIZE]");
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start conversation SIZE]" +
                latestConversations.size());
        // The group assistant refresh and the event happen only when at least one conversation
        // changed.
        if (latestConversations.size() > 0) {
            saveConversations(latestConversations);
            ConversationLogic.getInstance().refreshGroupAssistant();
            UIEvent.getInstance().sendEvent(53);
        }
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end conversation SIZE]");
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[start contact SIZE] groups:" + groups
                .size() + " topics:" + topics.size() + " friends:" + contacts.size());
        if (!groups.isEmpty()) {
            // Parallel arrays: index i holds one group's id, latest sequence and last-read
            // sequence, in the order the groups were collected.
            long[] gids = new long[groups.size()];
            long[] seqs = new long[groups.size()];
            long[] lastReads = new long[groups.size()];
            for (int i = 0; i < groups.size(); ++i) {
                Group g = groups.get(i);
                gids[i] = g.gid;
                seqs[i] = g.latestSeq;
                lastReads[i] = g.lastReadSeq;
            }
            GroupManager.getInstance().hasGroupRecords(gids, seqs, lastReads);
        }
        if (!topics.isEmpty()) {
            long[] ids = new long[topics.size()];
            long[] seqs = new long[topics.size()];
            long[] lastReads = new long[topics.size()];
            for (int i = 0; i < topics.size(); ++i) {
                Topic t = topics.get(i);
                ids[i] = t.tid;
                seqs[i] = t.latestSeq;
                lastReads[i] = t.lastReadSeq;
            }
            TopicLogic2.getInstance().checkTopicMembers(ids, seqs, lastReads);
        }
        if (!contacts.isEmpty()) {
            long[] ids = new long[contacts.size()];
            long[] seqs = new long[contacts.size()];
            long[] lastReads = new long[contacts.size()];
            for (int i = 0; i < contacts.size(); ++i) {
                Contact con = contacts.get(i);
                ids[i] = con.imId;
                seqs[i] = con.latestSeq;
                lastReads[i] = con.lastReadSeq;
            }
            ContactManager.getInstance().updateReadSeqs(ids, seqs, lastReads);
        }
        LoginLogger.logStepDetail(LogTypeEnum.getLatestContacts, "[end contact SIZE]");
    }

    /**
     * 更新conversation里的未读数,at消息的ID, 回执消息的ID, 跟随消息的ID
     */
    private void saveConversations(@NonNull List<ConversationUpdate> cBeans) {
        // Builds one ContentValues per update, plus a parallel array of conversation ids, and
        // sends both in one updateBatch call. A zero count clears the unread count and all three
        // flags. A nonzero count writes the count and only the flags that are set, each with its
        // id list, leaving unset flags as stored. Example: count 2 with only hasGroupAt writes
        // unread_count 2 and msg_groupat_unread 1 with its ids, leaving the receipt and follow
        // columns alone.
        ContentValues[] contentValueses = new ContentValues[cBeans.size()];
        long[] conversationIDs = new long[cBeans.size()];

        int index = 0;
        for (ConversationUpdate temp : cBeans) {
            ContentValues cv = new ContentValues();
            if (temp.count == 0) {
                cv.put("unread_count", temp.count);
                cv.put("msg_groupat_unread", 0);
                cv.put("msg_receipt_unread", 0);
                cv.put("is_follow_me", 0);
            } else {
                cv.put("unread_count", temp.count);
                if (temp.hasGroupAt) {
                    cv.put("msg_groupat_unread", 1);
                    cv.put("msg_groupat_unread_ids", temp.groupAtMsgIds);
                }
                if (temp.isReceipt) {
                    cv.put("msg_receipt_unread", 1);
                    cv.put("msg_receipt_unread_ids", temp.receiptMsgIds);
                }
                if (temp.isFollowMe) {
                    cv.put("is_follow_me", 1);
                    cv.put("follow_msg_ids", temp.followMsgIds);
                }
            }
            contentValueses[index] = cv;
            conversationIDs[index] = temp.conversationId;
            index++;
        }
        ConversationDBUtil.getInstance().updateBatch(contentValueses, conversationIDs);
    }

    /**
     * 处理好友全量
     */
    private void replaceAllFriends(List<Object> objects) {
        // Timestamps are reset first, then the cache is cleared and the merged list written, and
        // removeAllOldFriends runs last. A null or empty list still runs the reset, the cache
        // clear and the removal.
        LogUtil.d("IncrementalUpdateLogic", "replaceAllFriends list mode size: " + (objects != null ?
                objects.size() : 0));
        LoginLogger.logStepDetail(LogTypeEnum.getFriend, "list mode size: " + (objects != null ?
                objects.size() : 0));
        FriendsDBUtil.getInstance().resetTimestamps();
        if (objects == null || objects.size() <= 0) {
            FriendCache.getInstance().clear();
        } else {
            List<Contact> friends = mergeFriends(objects);
            FriendCache.getInstance().clear();
            if (friends != null) {
                FriendsDBUtil.getInstance().replaceAll(friends);
            }
        }
        FriendsDBUtil.getInstance().removeAllOldFriends();
    }

    /**
     * 合并好友数据信息
     *
     * @param objects 数据信息
     * @return 新的数据信息
     */
    private List<Contact> mergeFriends(List<Object> objects) {

        // Builds the id array for a single findByIds query. Each incoming friend with a stored
        // match of the same imId is swapped in the result for the stored object, updated from the
        // incoming values. Example: incoming A(1), B(2) with stored A'(1) gives the result A', B.
        // Each stored entry is matched at most once because it is removed from olds.
        long[] ids = new long[objects.size()];
        for (int index = 0; index < objects.size(); index++) {
            ids[index] = ((Contact) objects.get(index)).imId;
        }

        //获取数据库中原好友。
        List<Contact> olds = FriendsDBUtil.getInstance().findByIds(ids);

        List<Contact> result = new ArrayList<>();
        for (Contact friend : (List<Contact>) (List) objects) {
            result.add(friend);
            if (olds != null && olds.size() > 0) {
                // 遍历所有old，如果存在，则更新内容
                for (Contact old : olds) {
                    if (old.imId == friend.imId) {
                        old.nickName = friend.nickName == null ? old.nickName : friend.nickName;
                        old.personalComment = friend.personalComment == null ? old.personalComment : friend.personalComment;
                        old.avatar = friend.avatar == null ? old.avatar : friend.avatar;
                        old.flags = friend.flags < 0 ? old.flags : friend.flags;
                        old.groupingId = (friend.groupingId < 0 ? old.groupingId : friend.groupingId);
                        // 有baiduid字段才更新。
                        if (friend.baiduId != null) {
                            // Only the strings "0" and "1" change hasBaiduId; any other value
                            // leaves it as stored.
                            if ("0".equals(friend.baiduId)) {
                                old.hasBaiduId = false;
                            } else if ("1".equals(friend.baiduId)) {
                                old.hasBaiduId = true;
                            }
                        }
                        old.version = friend.version;
                        old.setFriendType(friend.getFriendType() < 0 ? old.getFriendType() : friend.getFriendType());
                        olds.remove(old);// 从old列表中删除这个old
                        result.remove(friend);// 从新列表中也删除这个new
                        result.add(old);// 再把old添加进去result。实际还是去掉了重复的。
                        break;
                    }
                }
            }
            // Applied to the incoming object after the merge, so it affects the result only for
            // unmatched friends: a negative flags value there becomes 0.
            friend.flags = friend.flags < 0 ? 0 : friend.flags;
        }
        return result;
    }

    /**
     * 更新好友
     */
    private void updateChangedFriends(List<Object> objects) {
        // Merges changed friends with stored ones and writes them; null or empty input writes
        // nothing.
        LogUtil.d("IncrementalUpdateLogic", "updateChangedFriends change list size: " + (objects != null ?
                objects.size() : 0));
        LoginLogger.logStepDetail(LogTypeEnum.getFriend, "change list size: " + (objects != null ? objects
                .size() : 0));
        if (objects == null || objects.isEmpty())
            return;

        List<Contact> friends = mergeFriends(objects);
        if (friends != null) {
            FriendsDBUtil.getInstance().replaceAll(friends);
        }
    }

    /**
     * 删除好友
     */
    private void deleteFriends(List<Long> delids) {
        // Null or empty input removes nothing; otherwise all ids go to
        // ContactManager.removeContacts in one call.
        LogUtil.d("IncrementalUpdateLogic", "deleteFriends delete list: " + (delids != null ? delids
                .size() : 0));
        LoginLogger.logStepDetail(LogTypeEnum.getFriend, "delete list size: " + (delids != null ?
                delids.size() : 0));

        if (delids == null || delids.isEmpty())
            return;

        int arraysize = delids.size();
        ContactManager.getInstance().removeContacts(delids);
    }

    /**
     * 取消所有的置顶
     *
     * @param all 是否全部清除，false只置未置顶
     */
    @WorkerThread
    private void clearAllTopInfo(boolean all) {
        // With false only is_top is cleared and top_timestamp is kept; with true top_timestamp is
        // zeroed as well. The update goes through updateTopConversations in one call.
        ContentValues values = new ContentValues();
        values.put("is_top", 0);
        if (all) {
            values.put("top_timestamp", 0);
        }
        boolean topResult = ConversationDBUtil.getInstance().updateTopConversations(values);
        LogUtil.v("IncrementalUpdateLogic", "clearAllTopInfo=" + topResult);
    }

    /**
     * The key is the class simple name followed by the enum constant name, such as
     * "IncrementalUpdateLogicE_LIST_CHANGE_TYPE_GROUPS", giving one entry per change type.
     */
    public void saveChangeTimestamp(QueryChangeResponse.E_LIST_CHANGE_TYPE type, long timestamp) {
        PreferenceUtil.putLong(IncrementalUpdateLogic.class.getSimpleName() + type
                .name(), timestamp);
    }

    /**
     * Returns 0 when nothing has been saved for that type.
     */
    public long getChangeTimestamp(QueryChangeResponse.E_LIST_CHANGE_TYPE type) {
        return PreferenceUtil.getLong(IncrementalUpdateLogic.class.getSimpleName() + type
                .name(), 0L);
    }

    /**
     * Each call overwrites the log id on the single shared refresher, so a refresh uses the id
     * from the latest call.
     */
    private ChangeListRefresher getRefresher(long logId) {
        if (refresher == null) {
            refresher = new ChangeListRefresher();
        }
        refresher.setLogId(logId);
        return refresher;
    }

    /**
     * Wraps each pending id in a Contact and asks ContactDataLogic for them under logId. Returns
     * how many were requested, or 0 for null or empty input; that count is what
     * onPendingFriendsDone compares later.
     */
    private int requestFriendInfo(List<Long> pendingids, long logId) {
        if (pendingids != null && pendingids.size() > 0) {
            List<Contact> reqids = new ArrayList<>();
            for (Long id : pendingids) {
                reqids.add(new Contact(id));
            }
            ContactDataLogic.getInstance().requestFriendPages(reqids, logId);
            return pendingids.size();
        }
        return 0;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    /**
     * Friend and group failures are logged and reported to onTimestampResult with the error flag
     * true; recent conversation failures are only logged. The friend timestamp is captured in
     * syncState before applyFriendChange so refreshFriends or onPendingFriendsDone can save it.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        if (response instanceof QueryChangeResponse) {
            QueryChangeResponse changeResponse = ((QueryChangeResponse) response);
            long logId = changeResponse.getLogId();
            if (changeResponse.getListChangeType() == E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS) {
                if (changeResponse.statusCode != StausCode.SUCCESS) {
                    LogUtil.e("IncrementalUpdateLogic", "error friend get_list_change " +
                            "response code = " + response.statusCode + "|" + logId);
                    TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.FRIEND, logId, true);
                    return;
                }
                syncState.timestamp = changeResponse.getTimestamp();
                applyFriendChange(changeResponse);
            } else if (changeResponse.getListChangeType() == E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_GROUPS) {
                if (changeResponse.statusCode != StausCode.SUCCESS) {
                    LogUtil.e("IncrementalUpdateLogic", "error group get_list_change response code = " +
                            response.statusCode + "|" + logId);
                    TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.GROUP, logId, true);
                    return;
                }
                applyGroupChange(changeResponse);
            } else if (changeResponse.getListChangeType() == E_LIST_CHANGE_TYPE
                    .E_LIST_CHANGE_TYPE_LATEST_CONTACTS) {
                if (changeResponse.statusCode == StausCode.SUCCESS || changeResponse.statusCode == StausCode
                        .HAS_MORE) {
                    applyLatestContacts(changeResponse, changeResponse.statusCode);
                } else {
                    LogUtil.e("IncrementalUpdateLogic", "error conv get_list_change response code = " +
                            response.statusCode + "|" + logId);
                }
            }
        }
    }

    /**
     * Resets the top-chat state and the pending friend ids; saved timestamps and the refresher are
     * left untouched.
     */
    @Override
    public void clearCache() {
        allTopInfo.clear();
        changedTopInfo.clear();
        topChanged = false;
        if (pendingFriendIds != null) {
            pendingFriendIds.clear();
        }
    }

    /**
     * Example: with 3 pending ids, a callback with 3 clears them and saves the friend timestamp. A
     * callback with 2, or an empty pending list, changes nothing.
     */
    public void onPendingFriendsDone(int reqids) {
        if (pendingFriendIds.size() > 0 && reqids == pendingFriendIds.size()) {// 是否所有好友都拉取了
            //都拉取就清除掉
            pendingFriendIds.clear();
            saveChangeTimestamp(E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS, syncState.timestamp);
        }
    }

    /**
     * Requests the friend ids left unknown by the last friend response; the returned count is what
     * onPendingFriendsDone expects back.
     */
    int loadPendingFriends(long logId) {
        return requestFriendInfo(pendingFriendIds, logId);
    }

    /**
     * Asks CacheRefreshManager whether entry 6, the one applyGroupChange stamps, is due at the
     * current server time; the refresher carries logId for a resend.
     */
    public boolean refreshChangeList(long logId) {
        return CacheRefreshManager.getInstance().shouldRefresh(6, getRefresher(logId), ServerTimeManager
                .getInstance().getServerTime());
    }

    /**
     * Subscribes this listener to the list-change command key only.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> list = new ArrayList<>();
        list.add(QueryChangeListCommand.getListChangeKey());
        return list;
    }

    /**
     * 重新发送群列表变更请求
     */
    class ChangeListRefresher implements Refreshable {
        private long logId;

        /**
         * Sends a new group change request tagged with the log id set last.
         */
        @Override
        public void refresh() {
            GroupListChangeCommand command = new GroupListChangeCommand();
            command.setLogId(logId);
            NetManager.getInstance().sendCommand(command);
        }

        void setLogId(long id) {
            this.logId = id;
        }
    }

    /**
     * One conversation's pending update, built in updateLatestContacts and written by
     * saveConversations; its id strings are never null there.
     */
    class ConversationUpdate {
        long conversationId;
        int count;
        boolean isReceipt;
        String receiptMsgIds;
        boolean hasGroupAt;
        String groupAtMsgIds;
        boolean isFollowMe;
        String followMsgIds;
    }

    /**
     * Holder for the friend sync timestamp; it stays 0 until a successful friend response sets it.
     */
    public static class SyncState {
        long timestamp = 0L;
    }
}
