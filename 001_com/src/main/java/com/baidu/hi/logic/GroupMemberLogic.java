/*
 * Fetches a group's member ids from the server page by page, reconciles them with the local member
 * table, then requests contact details for members missing locally in batches sized by the network
 * type. getGroupMember starts or continues the id fetch. onResponse handles each id page until
 * SUCCESS, then runs mergeMembers and loadMembers, and each ContactQueryResponse drives
 * requestBatch until the queue is used up, ending with event 4121. One main-looper handler raises
 * event 4115 if no reply arrives within 5 seconds. Stale replies are dropped by comparing
 * per-group counters with values committed when a new first page starts. Manager, delete and
 * invite replies update GroupMemberDao and raise UI events.
 */
package com.baidu.hi.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ContactQueryCommand;
import com.baidu.hi.bean.command.GetMonickersCommand;
import com.baidu.hi.bean.command.GroupAddManagerCommand;
import com.baidu.hi.bean.command.GroupAddMemberCommand;
import com.baidu.hi.bean.command.GroupCommand;
import com.baidu.hi.bean.command.GroupDeleteManagerCommand;
import com.baidu.hi.bean.command.GroupDeleteMemberCommand;
import com.baidu.hi.bean.command.GroupGetMemberCommand;
import com.baidu.hi.bean.command.GroupSetCard2Command;
import com.baidu.hi.bean.event.PersonalDataEditTimeoutEvent;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.AddManagerResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ContactQueryResponse;
import com.baidu.hi.bean.response.DeleteManagerResponse;
import com.baidu.hi.bean.response.DeleteMemberResponse;
import com.baidu.hi.bean.response.GroupDeleteManagerResponse;
import com.baidu.hi.bean.response.GroupAddManagerResponse;
import com.baidu.hi.bean.response.GroupAddMemberResponse;
import com.baidu.hi.bean.response.GroupMemberIdsResponse;
import com.baidu.hi.bean.response.GroupMembersResponse;
import com.baidu.hi.cache.ContactsCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.FriendsDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.ListUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives replies and timeouts for the command keys listed in getCommandNames. All per-group
 * loading state lives in groupParams and is shared by the request and reply paths.
 */
public class GroupMemberLogic implements CommandListener {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GroupMemberLogic instance = null;
    /**
     * Loading state keyed by group id. getGroupMember creates entries lazily, and this class does
     * not remove them.
     */
    private final LongSparseArray<GroupMemberParam> groupParams;
    private final Handler handler;
    /**
     * Delete commands keyed by command seq. deleteGroupMembers adds them after sending, and
     * handleDeleteMember looks them up by the reply's seq and removes them.
     */
    final SparseArray<BaseCommand> pendingDeleteCommands;

    private GroupMemberLogic() {
        groupParams = new LongSparseArray<>();
        pendingDeleteCommands = new SparseArray<>();
        // Bound to the main looper, so timeout events reach UIEvent on the UI thread whichever
        // thread scheduled them.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what 4115 is forwarded, with the group id from scheduleTimeout as data.
                // Returning false also lets the Handler's own handleMessage run, and that does
                // nothing here.
                switch (msg.what) {
                    case 4115:
                        UIEvent.getInstance().sendEventWithData(4115, msg.obj);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public static GroupMemberLogic getInstance() {
        // Double-checked locking: the unsynchronized check avoids locking once the instance
        // exists, and the second check stops two threads from both creating one.
        if (instance == null) {
            synchronized (GroupMemberLogic.class) {
                if (instance == null) {
                    instance = new GroupMemberLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 记录正在加载的群的序号，之前发出的请求的响应将被忽略
     */
    private void commitLoadingSequences(){
        // For every group still loading, the current counters become the committed ones. A later
        // reply is dropped while the group's counter is not above the committed value. Example:
        // loadSeq 3 is committed as 3, so a reply arriving before any new send is ignored. Once
        // getGroupMember sends again, loadSeq becomes 4 and replies pass.
        GroupMemberParam param;
        for(int i = 0, size = groupParams.size(); i < size; ++i){
            param = groupParams.valueAt(i);
            if (param.isLoading) {
                param.committedLoadSeq = param.loadSeq;
                param.committedContactSeq = param.contactQuerySeq;
            }
        }
    }

    private int getPageSize(){
        // Batch size for contact queries only. The id page size comes from the caller of
        // getGroupMember.
        return NetworkUtil2.isWifi() ? 100 : 30;
    }

    private void cancelTimeoutMessage() {
        // Timeout messages are identified only by what 4115, not by group. Cancelling here clears
        // the pending timeout of whichever group scheduled it last.
        if (handler.hasMessages(4115)) {
            handler.removeMessages(4115);
        }
    }

    private void resetParam(GroupMemberParam param){
        // Clears the queue, progress and fetched ids but keeps the seq counters, timestamp and
        // page fields, so the stale-reply checks still work after a reset.
        param.totalCount = 0;
        param.queuedContacts.clear();
        param.queuePos = 0;
        param.fetchedMembers.clear();
    }

    private void requestBatch(GroupMemberParam param, int batchCount){
        if(null != param) {
            // Takes ids from queuePos up to batchCount of them, clamped to the queue size.
            // Example: 250 queued, queuePos 200, batch 100: end = 250 - 200 = 50, which is below
            // 100, so end = 250 and ids 200 to 249 are sent.
            int start = param.queuePos;
            int size = param.queuedContacts.size();
            int end = size - start;
            end = end < batchCount ? end + start : start + batchCount;
            List<Long> queries = new ArrayList<>();
            for (int i = start; i < end; ++i) {
                queries.add(param.queuedContacts.get(i));
            }
            // queuePos is not moved here. The reply handler advances it to batchEnd on success, so
            // a failed batch leaves the position unchanged.
            param.batchEnd = end;
            BaseCommand contactQuery = new ContactQueryCommand(queries, true);
            // Stores this command's seq so findParamBySeq can map the ContactQueryResponse back to
            // its group.
            param.commandSeq = contactQuery.seq;
            param.contactQuerySeq += 1;
            int seq = NetManager.getInstance().send(contactQuery);
            // Records table id 8 under the send sequence. The reply handler removes this entry and
            // passes the value to FriendsDBUtil.insertOrUpdateAll.
            ContactDataLogic.getInstance().requestTypes.put(seq, 8);
            // Each batch restarts the 5 second timeout, so the limit applies per batch, not to the
            // whole load.
            scheduleTimeout(param.gid);
        }
    }

    private void mergeMembers(GroupMemberParam param){
        // Entries that compareLists returns under "max" are added to the group in the DAO, and
        // those under "min" are removed. The meaning of each key is defined by compareLists.
        List<Long> serverMembers = param.fetchedMembers;
        List<Long> localMembers = GroupMemberDao.getInstance().getFriendIds(param.gid);
        Map<String,List<Long>> deleteAndInsert =  ToastUtil.compareLists(serverMembers, localMembers);
        List<Long> insertMembers = deleteAndInsert.get("max");
        List<Long> removeMembers = deleteAndInsert.get("min");
        if (insertMembers.size() > 0) {
            GroupMemberDao.getInstance().addMembers(param.gid, insertMembers);
        }
        if (removeMembers.size() > 0) {
            GroupMemberDao.getInstance().removeMembers(param.gid, removeMembers);
        }

        // The server ids plus the local ids, minus the removed ones. The HashSet below collapses
        // ids that appear in both lists.
        List<Long> finalList = new ArrayList<>();
        finalList.addAll(serverMembers);
        finalList.addAll(localMembers);
        finalList.removeAll(removeMembers);

        ListUtil.excludeAll(finalList, removeMembers);

        Set<Long> mailContactIds = new HashSet<>(finalList);

        // Employee details are queried asynchronously only when at least one id remains.
        if (mailContactIds.size() > 0) {
            EappContactLogic.getInstance().queryEmployeesAsync(mailContactIds, false, true);
        }
    }

    private void loadMembers(GroupMemberParam param){
        // A null result stops the load with nothing sent, so the pending timeout later raises
        // event 4115.
        final List<Long> existFriends = GroupMemberDao.getInstance().getExistingFriendIds(param.gid);
        if (existFriends != null) {
            List<Long> serverMembers = param.fetchedMembers;
            Map<String,List<Long>> insertAndRemove =  ToastUtil.compareLists(serverMembers, existFriends);
            // The "max" list from compareLists becomes the queue of ids whose contact details are
            // requested.
            List<Long> memberLoadLack = insertAndRemove.get("max");
            int size = memberLoadLack.size();
            // When nothing is missing, the load ends at once with event 4121 and argument 1, the
            // same signal LOCAL_SYNC sends.
            if (size <= 0) {
                UIEvent.getInstance().sendEventWithArg(4121, param.gid, 1);
                cancelTimeoutMessage();
                return;
            }
            // The queue is replaced by the compared list, and totalCount is set to its size, which
            // the reply handler uses to decide whether more batches follow.
            param.queuedContacts = memberLoadLack;
            param.totalCount = memberLoadLack.size();
            requestBatch(param, getPageSize());
        }
    }

    private GroupMemberParam findParamBySeq(int seq){
        GroupMemberParam param;
        // Linear scan over all groups. commandSeq is overwritten on every batch, so only the
        // latest batch of each group can match, and replies to earlier batches find nothing and
        // are ignored.
        for (int i = 0, size = groupParams.size(); i < size; ++i) {
            param = groupParams.valueAt(i);
            if (param.commandSeq == seq) {
                return param;
            }
        }
        return null;
    }

    /**
     * 群成员拉取状态
     */
    static class GroupMemberParam {
        /**
         * Page index passed to the server. HAS_MORE replies request pageIndex + 1.
         */
        int pageIndex;
        long gid;
        int pageSize;
        /**
         * Member timestamp from the id replies, written to the Group row when the contact load
         * finishes.
         */
        int timestamp;
        /**
         * Incremented on every id page request and compared with committedLoadSeq to drop
         * cancelled loads.
         */
        int loadSeq;
        int committedLoadSeq;
        /**
         * Seq of the most recent contact query command for this group.
         */
        int commandSeq;
        /**
         * Incremented on every contact batch and compared with committedContactSeq, in the same
         * way as loadSeq.
         */
        int contactQuerySeq;
        int committedContactSeq;
        /**
         * Number of queued ids. Loading continues while queuePos is below it.
         */
        int totalCount;
        /**
         * Ids collected across all pages. It is final, so it is cleared rather than replaced
         * between loads.
         */
        final List<Long> fetchedMembers;
        boolean isLoading;
        /**
         * Replaced, not cleared, when a new queue is built, so it can be the list returned by the
         * DAO or by compareLists.
         */
        List<Long> queuedContacts;
        int queuePos;
        /**
         * Exclusive end of the batch in flight, which becomes queuePos when its reply succeeds.
         */
        int batchEnd;

        GroupMemberParam() {
            loadSeq = 0;
            committedLoadSeq = 0;
            contactQuerySeq = 0;
            committedContactSeq = 0;
            commandSeq = 0;
            pageSize = 0;
            timestamp = 0;
            pageIndex = 0;
            totalCount = 0;
            fetchedMembers = new ArrayList<>();
            isLoading = false;
            queuedContacts = new ArrayList<>();
            queuePos = 0;
        }
    }

    private void scheduleTimeout(long gid) {
        // At most one timeout is pending at a time, and a new one replaces any earlier one,
        // including another group's.
        if (handler.hasMessages(4115)) {
            // 有相同的消息先移除掉
            handler.removeMessages(4115);
        }
        Message timeout = new Message();
        timeout.what = 4115;
        // Boxed group id, delivered as event data when the message fires 5000 ms later.
        timeout.obj = gid;
        handler.sendMessageDelayed(timeout, 5000L);
    }

    /**
     * 删除群成员
     *
     * @param baseResponse
     */
    private void handleDeleteMember(final BaseResponse baseResponse) {
        // Runs off the calling thread. Delete replies whose seq has no pending command are
        // ignored.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("GroupMemberLogic", "deleteMember");
                final int seq = baseResponse.seq;
                GroupDeleteMemberCommand command = (GroupDeleteMemberCommand) pendingDeleteCommands.get(seq);
                if (command != null) {
                    // Members are removed from the DAO only if the stored command carried ids. The
                    // pending entry is removed either way.
                    final List<Long> friendIds = command.memberIds;
                    if (friendIds != null) {
                        GroupMemberDao.getInstance().removeMembers(
                                command.gid, friendIds);
                    }
                    pendingDeleteCommands.remove(seq);
                    UIEvent.getInstance()
                            .sendEvent(4114);
                }
            }
        });
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // A group card update timeout posts PersonalDataEditTimeoutEvent. Add and remove manager
        // timeouts both raise event 66039. Other commands are ignored.
        if (command instanceof GroupSetCard2Command) {
            HiApplication.getInstance().postEvent(
                    new PersonalDataEditTimeoutEvent());
        }

        else if (command instanceof GroupDeleteManagerCommand) {
            UIEvent.getInstance().sendEvent(66039);
            return;
        } else if (command instanceof GroupAddManagerCommand) {
            UIEvent.getInstance().sendEvent(66039);
            return;
        }
    }

    /**
     * 设置管理员角色
     * @param addManagerResponse
     */
    public void addManager(final AddManagerResponse addManagerResponse) {
        // The DAO update runs on TaskExecutor. Event 4114 is sent only when the gid is non-zero
        // and the manager list is non-empty.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("GroupMemberLogic", "addManager");
                final long gid = addManagerResponse.gid;
                if(gid != 0 &&
                        addManagerResponse.managerIds != null &&
                        !addManagerResponse.managerIds.isEmpty()) {
                    GroupMemberDao.getInstance().addManagers(gid, addManagerResponse.managerIds);
                    UIEvent.getInstance().sendEvent(4114);
                }
            }
        });
    }

    /**
     * 取消管理员角色
     * @param deleteManagerResponse
     */
    public void deleteManager(final DeleteManagerResponse deleteManagerResponse) {
        // Mirrors addManager: the same checks apply, then the listed managers' roles are removed.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("GroupMemberLogic", "deleteManager");
                final long gid = deleteManagerResponse.gid;
                if(gid != 0 &&
                        deleteManagerResponse.managerIds != null &&
                        !deleteManagerResponse.managerIds.isEmpty()) {
                    GroupMemberDao.getInstance().removeManagers(gid,
                            deleteManagerResponse.managerIds);
                    UIEvent.getInstance().sendEvent(4114);
                }
            }
        });
    }

    @Override
    public void onResponse(final BaseResponse response,
                           BaseCommand обращение) {
        // Responses with super command "group" are dispatched by type. A ContactQueryResponse is
        // handled only when its super command is not "group".
        String superCommand = response.superCommand;
        if ("group".equals(superCommand)) {
            if (response instanceof GroupMemberIdsResponse &&
                    обращение != null) {
                // The cast assumes id pages always come back with their GroupGetMemberCommand.
                GroupGetMemberCommand command = (GroupGetMemberCommand) обращение;
                GroupMemberIdsResponse groupMemberIdResp =
                        (GroupMemberIdsResponse) response;
                // Replies for groups that never went through getGroupMember are ignored.
                GroupMemberParam param = groupParams.get(command.gid, null);
                if(null == param){
                    return;
                }
                // A committed value of 0 means no commit has happened, so early loads are never
                // dropped.
                if(param.committedLoadSeq != 0 && param.loadSeq <= param.committedLoadSeq){
                    param.isLoading = false;
                    LogUtil.D("GroupMemberLogic", "group " + param.gid
                            + " has cancelled at seqGetMemberStart " + param.loadSeq);
                    return;
                }
                final StausCode statusCode = response.statusCode;
                // getGroupMember zeroes timestamp on every page request, so the value kept is the
                // one from the reply to the latest page.
                if(statusCode == StausCode.HAS_MORE || statusCode == StausCode.SUCCESS) {
                    if(param.timestamp == 0) {
                        param.timestamp = groupMemberIdResp.group.memberTimestamp;
                    }
                }

                switch (statusCode) {
                    case LOCAL_SYNC:
                        //本地群成员信息为最新则不会继续，仅发送成员拉取结束的广播
                        LogUtil.I("GroupMemberLogic", "group " + param.gid + " local timestamp is newest");
                        // Argument 1 marks a finish without a contact query, unlike the completion
                        // at the end of a contact load, which sends the gid only.
                        UIEvent.getInstance().sendEventWithArg(4121, param.gid, 1);
                        cancelTimeoutMessage();
                        break;
                    case HAS_MORE:
                        param.fetchedMembers.addAll(groupMemberIdResp.group.memberIdList);
                        // Requests the next page with the same page size. A start other than 0
                        // does not reset, so ids keep accumulating.
                        getGroupMember(param.gid, param.pageIndex + 1, param.pageSize);
                        break;
                    case SUCCESS:
                        //当前分页没有更多id信息时再进行存储
                        LogUtil.D("GroupMemberLogic", "group " + param.gid + " new_timestamp: " + param.timestamp);
                        param.fetchedMembers.addAll(groupMemberIdResp.group.memberIdList);
                        // Merge first, so the DAO holds the reconciled member set before
                        // loadMembers checks which ids are missing.
                        mergeMembers(param);
                        loadMembers(param);
                        break;
                    default:
                        LogUtil.i("GroupMemberLogic", "data::StausCode.default");
                        // Sent without data, unlike the timeout message, which carries the group
                        // id.
                        UIEvent.getInstance().sendEvent(
                                4115);
                        cancelTimeoutMessage();
                        break;
                }
            } else if (response instanceof GroupMembersResponse) {
                switch (response.statusCode) {
                    case SUCCESS:
                        if (обращение != null) {
                            // Moniker replies update DAO rows on the calling thread.
                            GetMonickersCommand monickersCommand = (GetMonickersCommand) обращение;
                            long gid = monickersCommand.gid;
                            GroupMembersResponse mMonickersResponse = (GroupMembersResponse) response;
                            List<GroupMember> tempFriends = mMonickersResponse.members;
                            LogUtil.i("GroupMemberLogic", "onReceivedMessage():get_monicker:.size::" + tempFriends.size());
                            for (GroupMember member : tempFriends) {
                                member.groupId = gid;
                                // An existing row is updated by its id with the received member,
                                // otherwise the received member is inserted.
                                GroupMember localFriend = GroupMemberDao.getInstance().getMember(gid, member.id);
                                if (localFriend != null) {
                                    localFriend.moniker = member.moniker;
                                    GroupMemberDao.getInstance().updateEntityById(member, localFriend.id);
                                    LogUtil.i("GroupMemberLogic", "tempFriends:if::" + member.toString());
                                } else {
                                    GroupMemberDao.getInstance().insertEntity(member);
                                    LogUtil.i("GroupMemberLogic", "tempFriends:else::" + member.toString());
                                }

                            }
                        }
                        break;

                    default:
                        // On any non-success status this path sends 4115 and returns. No timeout
                        // is involved.
                        UIEvent.getInstance().sendEvent(
                                4115);
                        return;
                }
            } else if (response instanceof GroupAddManagerResponse) {
                // Only the status code is forwarded with event 66036. The DAO is changed by the
                // AddManagerResponse branch below, and only on SUCCESS.
                GroupAddManagerResponse exitGroupResponse = (GroupAddManagerResponse)response;
                UIEvent.getInstance().sendEventWithData(
                        66036, exitGroupResponse.statusCode);
            } else if (response instanceof AddManagerResponse) {
                if(response.statusCode == StausCode.SUCCESS) {
                    addManager((AddManagerResponse) response);
                }
            } else if (response instanceof GroupDeleteManagerResponse) {
                // As with adding managers, the status goes to the UI with event 66037, and the DAO
                // change happens in the DeleteManagerResponse branch.
                GroupDeleteManagerResponse dissolveGroupResponse = (GroupDeleteManagerResponse)response;
                UIEvent.getInstance().sendEventWithData(
                        66037, dissolveGroupResponse.statusCode);
            } else if (response instanceof DeleteManagerResponse) {
                if(response.statusCode == StausCode.SUCCESS) {
                    deleteManager((DeleteManagerResponse) response);
                }
            } else if (response instanceof DeleteMemberResponse) {
                DeleteMemberResponse deleteMemberResp = (DeleteMemberResponse) response;
                // The UI event 12322 is sent before the background DAO removal. NO_USER raises
                // 12323. Other statuses raise nothing.
                if (deleteMemberResp.statusCode == StausCode.SUCCESS) {
                    UIEvent.getInstance().sendEvent(12322);
                    handleDeleteMember(response);
                } else if (response.statusCode == StausCode.NO_USER) {
                    UIEvent.getInstance().sendEvent(12323);
                }
            } else if (response instanceof GroupAddMemberResponse && обращение != null){
                final GroupAddMemberCommand GroupAddMemberCommand = (GroupAddMemberCommand) обращение;
                final GroupAddMemberResponse addMemberResponse = (GroupAddMemberResponse)response;
                if (response.statusCode == StausCode.SUCCESS) {
                    //无错误需要提示
                    UIEvent.getInstance().sendEvent(66043);
                } else {
                    // Copies the failed ids before building the notice text and the event data.
                    final ArrayList<Long> imids = new ArrayList<>(addMemberResponse.failedIds);
                    if (GroupAddMemberCommand.gid > 0
                            && imids.size() > 0) {
                        // 拼接提示语
                        StringBuilder stringBuilder = new StringBuilder();
                        Contact c;
                        // Failed ids with no known contact are skipped. Names are joined with the
                        // localized comma string.
                        for (int i = 0; i < imids.size(); i++) {
                            c = ContactManager.getInstance().getContact(imids.get(i));
                            if (c != null) {
                                stringBuilder.append(c.getDisplayText());
                                if (i != imids.size() - 1) {
                                    stringBuilder
                                            .append(HiApplication.context
                                                    .getString(R.string.topic_name_comma));
                                }
                            }
                        }

                        // 发送消息
                        GroupManager.getInstance().createGroupMessage(GroupAddMemberCommand.gid,
                                AccountManager.getInstance().getCurrentImid(), 14,
                                stringBuilder.toString());

                    }
                    // With no failed ids, the status code goes out as event data. Otherwise the
                    // failed id list is sent.
                    if (imids.size() == 0) {
                        UIEvent.getInstance()
                                .sendEventWithData(66044,
                                        response.statusCode);
                    } else {
                        UIEvent.getInstance()
                                .sendEventWithData(1056690,
                                        imids);
                    }
                }
            }
        } else if(response instanceof ContactQueryResponse){
            ContactQueryResponse contactQueryResponse = (ContactQueryResponse) response;
            // Matched by command seq, because contact query replies carry no group id.
            GroupMemberParam param = findParamBySeq(response.seq);
            if(null == param){
                return;
            }
            LogUtil.D("GroupMemberLogic", "group " + param.gid + " contact query seqContactQueryStart " + param.contactQuerySeq);
            // Uses the same rule as the id pages: after a commit, the reply is dropped until a new
            // batch has raised contactQuerySeq.
            if(param.committedContactSeq != 0 && param.contactQuerySeq <= param.committedContactSeq){
                param.isLoading = false;
                LogUtil.D("GroupMemberLogic", "group " + param.gid + " has cancelled at contact query seqContactQuery " + param.contactQuerySeq);
                return;
            }
            switch (response.statusCode) {
                case SUCCESS:
                    // When the send sequence has no recorded table id, -1 is passed to
                    // insertOrUpdateAll.
                    int tableId = -1;
                    if (ContactDataLogic.getInstance().requestTypes
                            .containsKey(response.seq)) {
                        tableId = ContactDataLogic.getInstance().requestTypes
                                .remove(response.seq);
                    }

                    // 添加拼音
                    List<Contact> acceptContacts = contactQueryResponse.contacts;
                    // displayName is overwritten with the pinyin of each contact's show name
                    // before the contacts are stored.
                    for (Contact contact : acceptContacts) {
                        contact.displayName = UtilPinyin.toPinyin(contact.getShowName());
                    }
                    // Progress advances by the number of ids requested in the batch, not by the
                    // contacts actually returned.
                    param.queuePos = param.batchEnd;
                    // The loop continues while any queued contact is still unrequested.
                    // Example: totalCount 250, batch 100: positions 100 and 200 request
                    // again, 250 finishes. With totalCount 1 the first reply already finishes.
                    if(param.queuePos < param.totalCount){
                        LogUtil.D("GroupMemberLogic", "group " + param.gid + " contact query contactQueryPos: " + param.queuePos);
                        // Intermediate batches are stored and announced with event 4114 before the
                        // next batch is requested.
                        FriendsDBUtil.getInstance().insertOrUpdateAll(acceptContacts, tableId);
                        UIEvent.getInstance().sendEventWithData(4114, param.gid);
                        requestBatch(param, getPageSize());
                    }else{
                        LogUtil.D("GroupMemberLogic", "contact query finish");
                        FriendsDBUtil.getInstance().insertOrUpdateAll(acceptContacts, tableId);
                        // 保存主题联系人拉取最新时间
                        Group groupInfo = GroupManager.getInstance()
                                .getGroup(param.gid);
                        if (groupInfo != null) {
                            // Timestamps are saved only when the load completes, so a load that
                            // stops partway leaves the stored member timestamp unchanged.
                            groupInfo.memberTimestamp = param.timestamp;
                            groupInfo.contactsTimestamp = System.currentTimeMillis();
                            GroupDBUtil.getGroupDBUtil().putGroup(groupInfo);
                        }

                        // 通知UI成员获取完成
                        UIEvent.getInstance().sendEventWithData(
                                4121, param.gid);
                        // Completion cancels the pending timeout. If it were left, a timeout event
                        // would follow the finished load.
                        cancelTimeoutMessage();
                    }
                    break;
                // Other statuses leave the state as it is, and the pending timeout raises 4115
                // later.
                default:
            }
        }
    }

    public void ensureMember(long gid, long friendId) {
        // Sets the manager role on the member's DAO row.
        GroupMemberDao.getInstance().setManagerRole(gid, friendId);
    }

    /**
     *  自己返回账号的显示名，否则返回联系人的名称
     *
     * @param gid
     * @param friendId
     * @return
     */
    public String getMemberDisplayName(long gid, long friendId) {
        // The current account's own id returns the account display name. Anyone else resolves
        // through the group contact, and null is returned when no contact is found.
        final UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (null != account && friendId == account.imid) {
            return account.getDisplayName();
        }
        final Contact contact = ContactManager.getInstance().getGroupContact(friendId, gid);
        return contact != null ? contact.getShowName() : null;
    }

    /**
     * 获取成员的群名片名称
     *
     * @param gid
     * @param friendId
     * @return
     */
    public String getGroupName(long gid, long friendId) {
        // Returns the group card name, or null when no card row exists.
        final GroupCard friend = GroupMemberDao.getInstance().getMemberDetail(gid, friendId);
        String displayName = null;
        if (friend != null) {
            displayName = friend.name;
        }
        return displayName;
    }

    /**
     * 判断成员是否存在且角色值大于0
     * @param gid
     * @param imid
     * @return
     */
    public boolean isFriend(long gid, long imid) {
        // Returns true only when a member row exists with identityType above 0.
        final GroupMember friend = GroupMemberDao.getInstance().getMember(gid, imid);
        if (friend == null || friend.identityType <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 设置管理员
     * @param gid 群ID
     * @param imid 用户ID
     * @return
     */
    public GroupCommand requestMemberInfo(long gid, long imid) {
        // Sends GroupAddManagerCommand with this class as listener and a 10 s timeout, so the
        // reply and any timeout return to onResponse and onCommandTimeout.
        GroupCommand command = new GroupAddManagerCommand(gid, imid);
        command.setTimeout(10 * 1000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }

    /**
     * 取消管理员
     * @param gid 群ID
     * @param imid 用户ID
     * @return
     */
    public GroupCommand requestMemberProfile(long gid, long imid) {
        // Sends GroupDeleteManagerCommand with a 10 s timeout, and the reply and any timeout come
        // back to this listener.
        GroupCommand command = new GroupDeleteManagerCommand(gid, imid);
        command.setTimeout(10 * 1000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }

    public void updateAllGroupMemberInfo(long groupId) {
        LogUtil.D("GroupMemberLogic","updateAllGroupMemberInfo");
        // Works only after getGroupMember has created state for this group. Otherwise nothing
        // happens.
        final GroupMemberParam param = groupParams.get(groupId, null);
        if (null == param) {
            LogUtil.D("GroupMemberLogic","updateAllGroupMemberInfo -> GetGroupMemberParam is null");
            return;
        }
        //重置参数
        resetParam(param);

        // Queues every locally stored member id, not just the missing ones, so all contacts are
        // re-queried in batches.
        List<Long> allFriendList = GroupMemberDao.getInstance().getFriendIds(groupId);
        param.queuedContacts = allFriendList;
        param.totalCount = allFriendList.size();
        // 分批请求联系人信息
        requestBatch(param, getPageSize());
    }

    /**
     * 查询是否群主
     */
    /**
     * The other person of a one-to-one chat, as the contact picker lists people; empty when the
     * person is not stored.
     */
    public ArrayList<ContactsSelectSort> getSingleChatContacts(long chatId) {
        // Always returns a new list, holding either one entry or none.
        ArrayList<ContactsSelectSort> contacts = new ArrayList<>();
        ContactsSelectSort other = ContactsCache.getInstance().getContactByUid(chatId);
        if (other != null) {
            contacts.add(other);
        }
        return contacts;
    }

    /**
     * The stored members of a group chat, as the contact picker lists people.
     */
    public ArrayList<ContactsSelectSort> getGroupChatContacts(long chatId) {
        // Returns the cache's list as it is.
        return ContactsCache.getInstance().getContactsByGroupId(chatId);
    }

    public boolean isGroupOwner(long gid) {
        // Returns false when the group is not stored locally.
        Group g = GroupManager.getInstance().getGroup(gid);
        if (g != null && g.ownerId == AccountManager.getInstance().getCurrentImid()) {
            return true;
        }

        return false;
    }

    /**
     * 确保群主在成员中的角色正确
     */
    public void ensureGroupOwner(final long groupId) {
        // Runs on TaskExecutor. Nothing changes if the group or the owner's member row is missing.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Group g = GroupManager.getInstance().getGroup(groupId);
                if (g != null && g.ownerId > 0) {
                    GroupMember oldOwner = GroupMemberDao.getInstance().getMember(groupId, g.ownerId);
                    // Only an owner whose identityType is not 2 gets setManagerRole and event
                    // 66045, so repeated calls cause no repeated events.
                    if (oldOwner != null && oldOwner.identityType != 2) {
                        LogUtil.d("GroupMemberLogic", "GroupMembers::ensureGroupOwner::friendId=" + g.ownerId);
                        GroupMemberDao.getInstance().setManagerRole(groupId, g.ownerId);
                        UIEvent.getInstance().sendEvent(
                                66045);
                    }


                }
            }
        });
    }

    /**
     * 获取群成员id列表
     *
     * @param gid
     * @return
     */
    public boolean getGroupMember(long gid, int start, int onePageCount) {
        // Returns false with a toast when offline, and then no timeout is scheduled. A gid of 0
        // sends nothing yet still returns true and schedules a timeout.
        LogUtil.D("GroupMemberLogic", "getGroupMember");
        boolean acceptable = false;
        GroupMemberParam param = groupParams.get(gid, null);
        if(null == param){
            param = new GroupMemberParam();
            groupParams.put(gid, param);
        }
        //第一页，则重置参数
        if(start == 0) {
            // Commits before the reset, so any group loading at this point, including this one,
            // has its earlier replies dropped.
            commitLoadingSequences();
            resetParam(param);
        }
        param.gid = gid;
        param.pageIndex = start;
        param.pageSize = onePageCount;
        // Zeroed on every page request, first or later, so the next reply supplies the timestamp.
        param.timestamp = 0;
        param.isLoading = true;
        if (!NetworkUtil2.isConnected()) {
            /** 联网失败，弹出提示toast不刷新界面 */
            ToastUtil.showToast(HiApplication.context.getResources()
                    .getString(R.string.chat_net_fail));
            acceptable = false;
        } else {
            if(param.gid != 0) {
                //非本地同步，则从网络端进行群成员数据的拉取
                GroupGetMemberCommand command = new GroupGetMemberCommand(param.gid, param.pageIndex, param.pageSize);
                // Incremented before sending, so the committed value is passed and replies to this
                // new request are accepted.
                param.loadSeq += 1;
                NetManager.getInstance().send(command);
            }
            acceptable = true;
        }
        if (acceptable) {
            scheduleTimeout(param.gid);
        }
        return acceptable;
    }

    @Override
    public List<String> getCommandNames() {
        // Registration keys for every reply type onResponse handles, plus the notify keys for
        // adding and removing managers.
        List<String> rs = new ArrayList<>();
        rs.add(GroupGetMemberCommand.getCommandKey());
        rs.add(GetMonickersCommand.getCommandKey());
        rs.add(GroupAddManagerCommand.getCommandKey());
        rs.add(GroupAddManagerCommand.getNotifyKey());
        rs.add(GroupDeleteManagerCommand.getCommandKey());
        rs.add(GroupDeleteManagerCommand.getNotifyKey());
        rs.add(GroupDeleteMemberCommand.getCommandKey());
        rs.add(GroupAddMemberCommand.getCommandKey());
        rs.add(ContactQueryCommand.getCommandName());
        return rs;
    }

    /**
     * 删除群成员
     *
     * @param gid
     * @param mids
     */
    public boolean deleteGroupMembers(long gid, List<Long> mids) {
        // Returns false with a toast when offline. A gid of 0 returns true without sending.
        LogUtil.i("GroupDeleteMember", "删除群成员");
        boolean acceptable = false;
        if (!NetworkUtil2.isConnected()) {
            /** 联网失败，弹出提示toast不刷新界面 */
            ToastUtil.showToast(HiApplication.context.getResources()
                    .getString(R.string.chat_net_fail));
            acceptable = false;
        } else {
            NetManager netManager = NetManager.getInstance();
            if (gid != 0) {
                BaseCommand command = new GroupDeleteMemberCommand(gid, mids);
                netManager.send(command);
                // Stored under the command seq after sending, so handleDeleteMember can find the
                // member ids when the reply arrives.
                pendingDeleteCommands.append(command.seq, command);
            }
            acceptable = true;
        }
        return acceptable;
    }

    /**
     * 邀请群成员
     *
     * @param groupId
     * @param memberIds
     */
    public GroupAddMemberCommand inviteMembers(long groupId, List<Long> memberIds) {
        // Sent without a listener or explicit timeout. The reply reaches onResponse through this
        // class's registered command keys.
        GroupAddMemberCommand command = new GroupAddMemberCommand(groupId, memberIds);
        NetManager.getInstance().send(command);
        return command;
    }

    /**
     * 更新用户群昵称
     *
     * @param displayName 编辑后的群昵称
     * @param groupId 群组id
     * @return
     */
    public GroupSetCard2Command updateMonicker(long groupId, String displayName) {
        // The 5 s timeout makes onCommandTimeout post PersonalDataEditTimeoutEvent if no reply
        // arrives.
        GroupSetCard2Command command = new GroupSetCard2Command(groupId, displayName);
        command.setTimeout(5 * 1000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }
}
