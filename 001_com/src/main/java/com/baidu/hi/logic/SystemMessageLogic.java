/*
 * Matches replies to friend and group commands by their network seq and turns them into UIEvent
 * events and SysMessageDBUtil status updates. The request and handle methods send a command
 * through NetManager and record its seq in one of three places: a seq set for the five verify
 * requests, pendingMessages with the SysMessage, or pendingCommands with the command. onResponse,
 * the CommandListener callback for the names getCommandNames returns, picks a branch by reply type
 * and looks up that seq. currentFromUid and friendQueryPending carry state from the friend-message
 * handlers into later replies, so the order in which messages are handled changes what those
 * replies do.
 */
package com.baidu.hi.logic;

import android.os.Bundle;
import android.util.SparseArray;

import com.baidu.hi.bean.command.AddFriendByAccountCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.FriendAddAckCommand;
import com.baidu.hi.bean.command.FriendDeleteCommand;
import com.baidu.hi.bean.command.GroupJoinAckCommand;
import com.baidu.hi.bean.command.GroupJoinCommand;
import com.baidu.hi.bean.command.GroupTransferAckCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.AddFriendResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.FriendAddAckResponse;
import com.baidu.hi.bean.response.FriendDeleteResponse;
import com.baidu.hi.bean.response.GroupJoinAckResponse;
import com.baidu.hi.bean.response.GroupTransferAckResponse;
import com.baidu.hi.bean.response.PassthroughResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.SysMessageDBUtil;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.image.ImageManager;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.transfer.listener.ImageResponseListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.VerifyCodeLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * All state lives on the one instance from getInstance. The seq sets and the two SparseArrays are
 * keyed by the int seq, so two commands with the same seq share one slot.
 */
public class SystemMessageLogic implements CommandListener {
    /**
     * Written only by the add-friend-verify path in onResponse.
     */
    public static VerifyResponse pendingResponse;
    /**
     * Every handle*Reply stores the reply here before its type check, so it holds the last reply
     * even when that reply is ignored.
     */
    public static VerifyResponse lastVerifyResponse;
    private static volatile SystemMessageLogic instance;
    /**
     * Each seq waits here until the first VerifyResponse with that seq consumes it.
     */
    private final HashSet<Integer> addFriendSeqs = new HashSet();
    /**
     * Seqs from requestJoinGroup, consumed the same way as addFriendSeqs.
     */
    private final HashSet<Integer> joinGroupSeqs = new HashSet();
    /**
     * Seqs from requestQuitGroup; their replies reach handleJoinGroupReply.
     */
    private final HashSet<Integer> quitGroupSeqs = new HashSet();
    /**
     * Seqs from requestDeleteFriend, answered by handleDeleteFriendReply.
     */
    private final HashSet<Integer> deleteFriendSeqs = new HashSet<>();
    /**
     * Seqs from requestAddFriendVerify, which is called by handleFriendRequest,
     * handleAddFriendMessage and the successful FriendAddAck path. Their replies take the
     * pendingResponse branch of onResponse rather than a handle*Reply method.
     */
    private final HashSet<Integer> addFriendVerifySeqs = new HashSet<>();
    /**
     * Keyed by command seq. put() on an existing seq replaces the earlier message.
     */
    private final SparseArray<SysMessage> pendingMessages = new SparseArray<>();
    /**
     * Holds the commands sent by sendAddFriend and sendAddFriendByAccount, keyed by command.seq.
     * onFriendAddSuccess and handleAlreadyFriend read it, but nothing in this class removes an
     * entry, so a later reply carrying the same seq finds the same command.
     */
    final SparseArray<BaseCommand> pendingCommands = new SparseArray<>();
    /**
     * Written by handleFriendRequest, handleAddFriendMessage and handleFriendReject; read when a
     * FriendAddAck succeeds and on the add-friend-verify path.
     */
    private long currentFromUid;
    private boolean friendQueryPending = false;

    private SystemMessageLogic() {
    }

    /**
     * The volatile instance together with the second null check under the lock ensures only one
     * instance is ever created.
     */
    public static SystemMessageLogic getInstance() {
        if (instance == null) {
            synchronized (SystemMessageLogic.class) {
                if (instance == null) {
                    instance = new SystemMessageLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Reached only when onResponse found the reply's seq in addFriendSeqs. The type test is made
     * on vCmd, the command onResponse was given. A reply whose command carries another verify type
     * is stored in lastVerifyResponse and otherwise dropped.
     */
    private void handleAddFriendReply(VerifyResponse vRep, VerifyCommand vCmd) {
        lastVerifyResponse = vRep;

        if (vCmd.verifyType != VerifyCodeType.VerifyCodeAddFriend) {
            return;
        }

        // A reply with a non-empty vCode goes to the UI as 777 and no image is fetched. An empty
        // vCode fetches the image from vUrl first, then sends 776.
        if (StringUtils2.isNotEmpty(vRep.vCode)) {
            UIEvent.getInstance().sendEvent(777, 0, 0, vRep, null);
            return;
        }

        VerifyCodeLoader.getInstance().downloadVerifyCode(vRep.vUrl, false);
        UIEvent.getInstance().sendEvent(776, 0, 0, vRep, null);
    }

    /**
     * Shared by join and quit replies. Apart from the verify types it accepts, it follows the same
     * 777/776 split as handleAddFriendReply, with vRep as the event object and no Bundle.
     */
    private void handleJoinGroupReply(VerifyResponse vRep, VerifyCommand vCmd) {
        lastVerifyResponse = vRep;

        // Join and quit replies share this handler, so both verify types are accepted.
        if (vCmd.verifyType != VerifyCodeType.VerifyCodeJoinGroup && vCmd.verifyType != VerifyCodeType.VerifyCodeQuitGroup) {
            return;
        }

        if (StringUtils2.isNotEmpty(vRep.vCode)) {//验证码不为空
            UIEvent.getInstance().sendEvent(777, 0, 0, vRep, null);
            return;
        }

        VerifyCodeLoader.getInstance().downloadVerifyCode(vRep.vUrl, false);
        UIEvent.getInstance().sendEvent(776, 0, 0, vRep, null);
    }

    /**
     * Reached from deleteFriendSeqs. Only a VerifyCodeDeleteFriend command gets past the check,
     * and then the same 777/776 split applies.
     */
    private void handleDeleteFriendReply(VerifyResponse vRep, VerifyCommand vCmd) {
        lastVerifyResponse = vRep;

        if (vCmd.verifyType != VerifyCodeType.VerifyCodeDeleteFriend) {
            return;
        }

        if (StringUtils2.isNotEmpty(vRep.vCode)) {
            UIEvent.getInstance().sendEvent(777, 0, 0, vRep, null);
            return;
        }

        VerifyCodeLoader.getInstance().downloadVerifyCode(vRep.vUrl, false);
        UIEvent.getInstance().sendEvent(776, 0, 0, vRep, null);
    }

    /**
     * Reached from a SUCCESS FriendDeleteResponse, and its work removes the contact. The work is
     * handed to TaskExecutor instead of running inside onResponse. The local contact and its
     * history are removed first, and the follow list is re-requested only for a followed uid. Then
     * 12306 (uid as a long) and 26 (friend_id in a Bundle) are posted before notifyFriendRemoved.
     */
    private void onFriendAddSuccess(final BaseResponse response) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the TaskExecutor thread. If no command was registered for this seq
                // through sendAddFriend, nothing happens.
                int seq = response.seq.intValue();
                // The cast expects the FriendDeleteCommand that sendAddFriend stored under this
                // seq.
                FriendDeleteCommand command = (FriendDeleteCommand) pendingCommands.get(seq);
                if (command != null) {
                    long uid = command.imid;
                    ContactManager.getInstance().removeFriend(uid);
                    ContactManager.getInstance().removeFriendHistory(uid);

                    if (FollowLogic.getInstance().isFollowingPerson(uid)) {
                        FollowLogic.getInstance().sendListCommand(Command.ListType.FOLLOW_PERSON, uid);
                    }

                    UIEvent.getInstance().sendLongEvent(12306, uid);

                    Bundle data = new Bundle();
                    data.putLong("friend_id", uid);
                    UIEvent.getInstance().sendEvent(26, 0, 0, null, data);

                    ContactManager.getInstance().notifyFriendRemoved(uid);
                }
            }
        });
    }

    /**
     * Called inside onResponse before the 769 event is posted. It looks for the
     * AddFriendByAccountCommand that sendAddFriendByAccount stored under the reply's seq and sets
     * that uid's friend status to 1. With no entry, nothing changes.
     */
    private void handleAlreadyFriend(BaseResponse response) {
        int seq = response.seq.intValue();

        AddFriendByAccountCommand command = (AddFriendByAccountCommand) this.pendingCommands.get(seq);
        if (command != null) {
            long uid = command.imid;
            ContactManager.getInstance().setFriendStatus(uid, 1);
        }
    }

    /**
     * Timeouts are ignored: no seq set, pendingMessages or pendingCommands entry is cleared, so a
     * timed-out command's entry stays in place.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

    /**
     * Sends a FriendDeleteCommand for destUid, built from the verify reply's url, time, period and
     * code. It records the command so a SUCCESS FriendDeleteResponse can recover the uid in
     * onFriendAddSuccess.
     */
    public void sendAddFriend(VerifyResponse lastVResponse, long destUid) {
        // lastVResponse must not be null; it is dereferenced before anything is sent.
        FriendDeleteCommand command = new FriendDeleteCommand(destUid, lastVResponse.vUrl, lastVResponse.vTime, lastVResponse.vPeriod, lastVResponse.vCode);

        NetManager.getInstance().sendCommand(command);
        // The command is stored under its own seq, which is the key onResponse looks it up by.
        pendingCommands.append(command.seq, command);
    }

    /**
     * Also called from the add-friend-verify path of onResponse, with currentFromUid and an empty
     * account. The stored command is what handleAlreadyFriend reads if the reply reports the user
     * is already a friend.
     */
    public void sendAddFriendByAccount(VerifyResponse lastVResponse, long destUid, String account) {
        // A null verify reply returns without sending anything.
        if (lastVResponse == null) return;
        AddFriendByAccountCommand command = new AddFriendByAccountCommand(destUid, account, lastVResponse.vUrl, lastVResponse.vTime, lastVResponse.vPeriod, lastVResponse.vCode);

        NetManager.getInstance().sendCommand(command);
        // SparseArray.append acts like put when the key is not larger than every stored one, so a
        // reused seq replaces the earlier command.
        pendingCommands.append(command.seq, command);
    }

    /**
     * Branches are tested by reply type in order, and at most one runs; a reply of a type not
     * tested here produces no event. The VerifyResponse branch also needs a non-null command,
     * since its handlers read the verify type from the command, not the reply.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        Bundle data;
        // Statuses that break out of the switch share the 769 report below. Every other status
        // posts its own empty event and returns before the pendingMessages lookup, so the entry
        // for that seq is left in place. Example: VCODE_ERROR posts 97 and keeps the entry.
        if ((response instanceof AddFriendResponse)) {
            AddFriendResponse resp = (AddFriendResponse) response;
            switch (resp.statusCode) {
                // After marking the contact as a friend this falls through to the shared path, so
                // the caller still gets event 769 carrying FRIEND_ALREADY_BE_MY_FRIEND as its
                // status code.
                case FRIEND_ALREADY_BE_MY_FRIEND:
                    handleAlreadyFriend(response);
                case SUCCESS:
                case NO_USER:
                case ADD_FRIEND:
                    break;
                case VCODE_ERROR: {
                    UIEvent.getInstance().sendEmptyEvent(97);
                    return;
                }
                case PASSWORD_ERROR: {
                    UIEvent.getInstance().sendEmptyEvent(12304);
                    return;
                }
                case NEED_VERIFY_CODE: {
                    UIEvent.getInstance().sendEmptyEvent(12305);
                    return;
                }
                case BLACKED_BY_FRIEND: {
                    UIEvent.getInstance().sendEmptyEvent(12561);
                    return;
                }
                default: {
                    UIEvent.getInstance().sendEmptyEvent(770);
                    return;
                }
            }

            // Entries are keyed by the seq that sendCommand returned. The entry is removed after
            // the report, so a repeated reply with the same seq carries no verId.
            SysMessage sysMessage = this.pendingMessages.get(response.seq.intValue());
            data = new Bundle();
            if (sysMessage != null) data.putLong("verId", sysMessage.getId());
            this.pendingMessages.remove(response.seq.intValue());
            UIEvent.getInstance().sendEvent(769, 0, 0, resp.statusCode, data);
        } else if ((response instanceof FriendDeleteResponse)) {
            FriendDeleteResponse resp = (FriendDeleteResponse) response;
            switch (resp.statusCode) {
                case SUCCESS:
                    onFriendAddSuccess(response);
                    return;
                case NO_USER:
                case VCODE_ERROR:
                case VCODE_TIME_OUT: {
                    UIEvent.getInstance().sendEmptyEvent(12308);
                    return;
                }
                default: {
                    UIEvent.getInstance().sendEmptyEvent(12307);
                }
            }
        } else if (((response instanceof VerifyResponse)) && (command != null)) {
            final VerifyResponse vRep = (VerifyResponse) response;
            // The handlers below compare vCmd.verifyType, so the command, not the reply, decides
            // whether events go out.
            VerifyCommand vCmd = (VerifyCommand) command;
            // remove() both tests and consumes the seq, so a second reply with the same seq
            // matches no set and is dropped. The sets are checked in this order, so a seq present
            // in two sets is handled only by the first.
            if (this.addFriendSeqs.remove(Integer.valueOf(vRep.seq))) {
                handleAddFriendReply(vRep, vCmd);
                return;
            }

            if (this.joinGroupSeqs.remove(Integer.valueOf(vRep.seq))) {
                handleJoinGroupReply(vRep, vCmd);
                return;
            }
            // Quit replies go to the join handler, which also accepts VerifyCodeQuitGroup.
            if (this.quitGroupSeqs.remove(Integer.valueOf(vRep.seq))) {
                handleJoinGroupReply(vRep, vCmd);
            } else if (this.deleteFriendSeqs.remove(Integer.valueOf(vRep.seq))) {
                handleDeleteFriendReply(vRep, vCmd);
            } else if (this.addFriendVerifySeqs.remove(Integer.valueOf(vRep.seq))) {
                // pendingResponse is written only on this path. A non-empty vCode resends at once
                // for currentFromUid with an empty account. Otherwise the UI gets 776 with
                // friend_id and the code image is fetched.
                pendingResponse = vRep;
                // A reply whose command carries another verify type still replaces
                // pendingResponse, but it sends nothing and posts nothing.
                if (vCmd.verifyType == VerifyCodeType.VerifyCodeAddFriend) {
                    if (StringUtils2.isNotEmpty(vRep.vCode)) {
                        sendAddFriendByAccount(vRep, this.currentFromUid, "");
                    } else {
                        data = new Bundle();
                        data.putLong("friend_id", this.currentFromUid);
                        UIEvent.getInstance().sendEvent(776, 0, 0, vRep, data);
                        VerifyCodeLoader.getInstance().downloadVerifyCode(vRep.vUrl, false);
                    }
                }
            }
        } else if ((response instanceof FriendAddAckResponse)) {
            final SysMessage sysMessage;
            final FriendAddAckResponse resp = (FriendAddAckResponse) response;
            // Example: handleFriendRequest for a uid that is not yet a local friend sets
            // friendQueryPending and sends agree 1. Its SUCCESS ack takes the first branch below
            // and only requests verification, so that message never reaches status 1 or event 772
            // here.
            if (resp.statusCode == StausCode.SUCCESS) {
                // friendQueryPending is set only by handleFriendRequest and reset only by
                // handleFriendReject, so it stays true across later acks. While true, a successful
                // ack sends a verify request for currentFromUid instead of updating the message,
                // and the pendingMessages entry for this seq is kept.
                if (this.friendQueryPending) {
                    LogUtil.i("SystemMessageLogic", "faar.code1" + resp.statusCode + "|" + this.friendQueryPending);
                    // The seq returned here is not put into pendingMessages, so the verify reply
                    // that follows has no SysMessage attached.
                    requestAddFriendVerify(this.currentFromUid);
                } else {
                    LogUtil.i("SystemMessageLogic", "faar.code2" + resp.statusCode + "|" + this.friendQueryPending);
                    final FriendAddAckCommand addAckCommand = (FriendAddAckCommand) command;
                    sysMessage = this.pendingMessages.get(resp.seq.intValue());
                    if (sysMessage != null) {
                        // An agree value of 1 maps to status 1 and event 772. Any other value,
                        // including 0 from handleFriendReject, maps to status 2 and event 12565.
                        int status = addAckCommand.agree == 1 ? 1 : 2;
                        SysMessageDBUtil.getInstance().updateStatus(sysMessage.getId(), status);
                        data = new Bundle();
                        data.putLong("verId", sysMessage.getId());
                        UIEvent.getInstance().sendBundleEvent(status == 1 ? 772 : 12565, data);
                    }
                    // Removed whether or not a message was found, so this seq is consumed either
                    // way.
                    this.pendingMessages.remove(resp.seq.intValue());
                }
            } else if (resp.statusCode == StausCode.NEED_VERIFY_CODE) {
                // This branch only logs. Unlike the other branches, it leaves the pendingMessages
                // entry in place.
                LogUtil.e("SystemMessageLogic", "faar.code3" + resp.statusCode);
            } else {
                LogUtil.i("SystemMessageLogic", "faar.code3" + resp.statusCode + "|" + this.friendQueryPending);
                // Any status other than SUCCESS or NEED_VERIFY_CODE marks the message with status
                // 5 and sends 771.
                sysMessage = this.pendingMessages.get(resp.seq.intValue());
                if (sysMessage != null) {
                    SysMessageDBUtil.getInstance().updateStatus(sysMessage.getId(), 5);
                    data = new Bundle();
                    data.putLong("verId", sysMessage.getId());
                    UIEvent.getInstance().sendBundleEvent(771, data);
                }
                this.pendingMessages.remove(resp.seq.intValue());
            }
        } else if ((response instanceof GroupJoinAckResponse)) {
            final SysMessage sysMessage;
            final GroupJoinAckResponse resp = (GroupJoinAckResponse)response;
            // This branch never removes the pendingMessages entry, so a repeated reply with the
            // same seq still finds the message.
            sysMessage = this.pendingMessages.get(resp.seq.intValue());
            if (sysMessage != null) {
                // On success both the row and the event follow agree. A value of 1 gives status 1
                // and event 769, the same number the AddFriendResponse branch reports. A value of
                // 0 gives status 2 and event 12565.
                if (resp.statusCode == StausCode.SUCCESS) {
                    final GroupJoinAckCommand addAckCommand = (GroupJoinAckCommand) command;
                    // The row is found by gid, request seq and the 10002 value, not by the message
                    // id. The event carries the message id as verId.
                    SysMessageDBUtil.getInstance().updateStatusBySeq(addAckCommand.gid, addAckCommand.requestSeqId, 10002, addAckCommand.agree == 1 ? 1 : 2);
                    data = new Bundle();
                    data.putLong("verId", sysMessage.getId());
                    UIEvent.getInstance().sendBundleEvent(addAckCommand.agree == 1 ? 769 : 12565, data);
                } else {
                    // Failure marks the row by message id with status 5 and posts 770. The success
                    // path, by contrast, locates the row by gid and request seq.
                    SysMessageDBUtil.getInstance().updateStatus(sysMessage.getId(), 5);
                    data = new Bundle();
                    data.putLong("verId", sysMessage.getId());
                    UIEvent.getInstance().sendBundleEvent(770, data);
                }
            }
        } else if ((response instanceof GroupTransferAckResponse)) {
            final GroupTransferAckResponse resp = (GroupTransferAckResponse)response;
            final SysMessage sysMessage = this.pendingMessages.get(resp.seq.intValue());
            if (sysMessage != null) {
                // The command is cast only once a message was found; with none, only the removal
                // after this block runs.
                final GroupTransferAckCommand addAckCommand = (GroupTransferAckCommand) command;
                if (resp.statusCode == StausCode.SUCCESS) {
                    int status = addAckCommand.agree == 1 ? 1 : 2;
                    // Same lookup as the join ack, but with 10005. A failure also goes through
                    // updateStatusBySeq with status 5.
                    SysMessageDBUtil.getInstance().updateStatusBySeq(addAckCommand.gid, addAckCommand.requestSeqId, 10005, status);
                    data = new Bundle();
                    data.putLong("verId", sysMessage.getId());
                    UIEvent.getInstance().sendBundleEvent(status == 1 ? 769 : 12565, data);
                } else {
                    SysMessageDBUtil.getInstance().updateStatusBySeq(addAckCommand.gid, addAckCommand.requestSeqId, 10005, 5);
                    data = new Bundle();
                    data.putLong("verId", sysMessage.getId());
                    UIEvent.getInstance().sendBundleEvent(770, data);
                }
            }
            // The entry is removed whether or not a message was found.
            this.pendingMessages.remove(resp.seq.intValue());
        } else if ((response instanceof PassthroughResponse)) {
            // Each listed status posts one empty event and returns. VCODE_ERROR shares 97 with the
            // AddFriendResponse branch, and any unlisted status posts the generic 770.
            // pendingMessages is not consulted.
            PassthroughResponse resp = (PassthroughResponse)response;
            switch (resp.statusCode) {
                case VCODE_ERROR: {
                    UIEvent.getInstance().sendEmptyEvent(97);
                    return;
                }
                case PASSWORD_ERROR: {
                    UIEvent.getInstance().sendEmptyEvent(12311);
                    return;
                }
                case ADD_GROUP: {
                    UIEvent.getInstance().sendEmptyEvent(12310);
                    return;
                }
                case GROUP_BLOCKED: {
                    UIEvent.getInstance().sendEmptyEvent(12312);
                    return;
                }
                case GROUP_OVNUM: {
                    UIEvent.getInstance().sendEmptyEvent(12313);
                    return;
                }
                case GROUP_REPEATOP: {
                    UIEvent.getInstance().sendEmptyEvent(12320);
                    return;
                }
                case GROUP_ERROR: {
                    UIEvent.getInstance().sendEmptyEvent(12321);
                    return;
                }
                // The group caches are cleared between the 12309 and 12397 events.
                case SUCCESS: {
                    UIEvent.getInstance().sendEmptyEvent(12309);
                    ContactDataLogic.getInstance().clearMatchedCaches();
                    UIEvent.getInstance().sendEmptyEvent(12397);
                    return;
                }
                default: {
                    UIEvent.getInstance().sendEmptyEvent(770);
                }
            }
        }
    }

    /**
     * Sends a GroupJoinCommand built from the verify reply. Unlike sendAddFriend it stores
     * nothing, so no seq set or map entry is kept for the reply. lastVResponse must be non-null.
     */
    public void sendAddFriendRequest(VerifyResponse lastVResponse, long destUid, String account) {
        GroupJoinCommand command = new GroupJoinCommand(destUid, account, lastVResponse.vUrl, lastVResponse.vTime,lastVResponse.vPeriod, lastVResponse.vCode);

        NetManager.getInstance().sendCommand(command);
    }

    /**
     * Returns the seq so callers can key pendingMessages by it.
     */
    public int requestAddFriendVerify(long uid) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeAddFriend, AccountManager.getInstance().getCurrentUid(), AccountManager.getInstance().getCurrentUser().account, uid, 0L);

        int seq = NetManager.getInstance().sendCommand(command);
        this.addFriendVerifySeqs.add(Integer.valueOf(seq));
        return seq;
    }

    /**
     * Sends the same VerifyCommand as requestAddFriendVerify, but the seq goes into addFriendSeqs
     * and is not returned. The reply is therefore handled by handleAddFriendReply and posts 776 or
     * 777 instead of taking the pendingResponse path.
     */
    public void requestAddFriend(long uid) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeAddFriend, AccountManager.getInstance().getCurrentUid(), AccountManager.getInstance().getCurrentUser().account, uid, 0L);

        int seq = NetManager.getInstance().sendCommand(command);
        this.addFriendSeqs.add(Integer.valueOf(seq));
    }

    /**
     * Like requestQuitGroup and requestDeleteFriend, this differs from requestAddFriend only in
     * the verify type and the seq set. The group id is passed where the friend requests pass a
     * uid.
     */
    public void requestJoinGroup(long gid) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeJoinGroup, AccountManager.getInstance().getCurrentUid(), AccountManager.getInstance().getCurrentUser().account, gid, 0L);

        int seq = NetManager.getInstance().sendCommand(command);
        this.joinGroupSeqs.add(Integer.valueOf(seq));
    }

    public void requestQuitGroup(long gid) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeQuitGroup, AccountManager.getInstance().getCurrentUid(), AccountManager.getInstance().getCurrentUser().account, gid, 0L);
        int seq = NetManager.getInstance().sendCommand(command);
        this.quitGroupSeqs.add(Integer.valueOf(seq));
    }

    /**
     * Its seq routes the reply to handleDeleteFriendReply.
     */
    public void requestDeleteFriend(long uid) {
        VerifyCommand command = new VerifyCommand(VerifyCodeType.VerifyCodeDeleteFriend, AccountManager.getInstance().getCurrentUid(), AccountManager.getInstance().getCurrentUser().account, uid, 0L);
        int seq = NetManager.getInstance().sendCommand(command);
        this.deleteFriendSeqs.add(Integer.valueOf(seq));
    }

    /**
     * Every command type that onResponse casts to, and each one this class sends, appears here.
     * VerifyCommand and FriendAddAckCommand supply getCommandName, the rest getCommandKey. The
     * list is built raw and returned as List<String>.
     */
    @Override
    public List<String> getCommandNames() {
        List commands = new ArrayList();
        commands.add(AddFriendByAccountCommand.getCommandKey());
        commands.add(FriendDeleteCommand.getCommandKey());
        commands.add(VerifyCommand.getCommandName());
        commands.add(FriendAddAckCommand.getCommandName());
        commands.add(GroupJoinAckCommand.getCommandKey());
        commands.add(GroupTransferAckCommand.getCommandKey());
        commands.add(GroupJoinCommand.getCommandKey());
        return commands;
    }

    public void handleFriendRequest(SysMessage sysMessage) {
        // currentFromUid is a single slot that each incoming message overwrites. Replies handled
        // later use whichever uid was stored last, not the uid of the message they answer.
        this.currentFromUid = sysMessage.getFromUid();
        // Not yet a local friend: acknowledge first, the verify request follows on success
        if (ContactManager.getInstance().getFriend(this.currentFromUid) == null) {
            this.friendQueryPending = true;
            FriendAddAckCommand addAckCommand = new FriendAddAckCommand(1, this.currentFromUid);
            int seq = NetManager.getInstance().sendCommand(addAckCommand);
            this.pendingMessages.put(seq, sysMessage);
        } else {
            // An existing friend skips the ack: friendQueryPending keeps its old value and nothing
            // goes into pendingMessages.
            requestAddFriendVerify(this.currentFromUid);
        }
    }

    /**
     * Stores the message under the verify request's seq. The add-friend-verify branch of
     * onResponse never reads or removes pendingMessages, so the entry stays until a reply of
     * another type with that seq takes it.
     */
    public void handleAddFriendMessage(SysMessage sysMessage) {
        this.currentFromUid = sysMessage.getFromUid();
        int seq = requestAddFriendVerify(this.currentFromUid);
        this.pendingMessages.put(seq, sysMessage);
    }

    /**
     * friendQueryPending is cleared only after the ack is sent. A SUCCESS ack handled after this
     * call therefore takes the status-update path rather than requesting verification.
     */
    public void handleFriendReject(SysMessage sysMessage) {
        this.currentFromUid = sysMessage.getFromUid();
        FriendAddAckCommand addAckCommand = new FriendAddAckCommand(0, this.currentFromUid);
        int seq = NetManager.getInstance().sendCommand(addAckCommand);
        this.pendingMessages.put(seq, sysMessage);
        this.friendQueryPending = false;
    }

    /**
     * Stores the message under the ack's seq for the GroupJoinAckResponse branch, which updates
     * the database row and posts the event.
     */
    public void handleGroupJoinRequestAgree(SysMessage sysMessage) {
        // Long.parseLong throws NumberFormatException if the to-account is not a decimal number.
        GroupJoinAckCommand addAckCommand = new GroupJoinAckCommand(AccountManager.getInstance().getCurrentUid(), Long.parseLong(sysMessage.getToAccount()), sysMessage.getFromUid(), 1, sysMessage.getSeqId());

        int seq = NetManager.getInstance().sendCommand(addAckCommand);
        this.pendingMessages.put(seq, sysMessage);
    }

    /**
     * Same command with agree 0, which that branch reports as status 2 and event 12565.
     */
    public void handleGroupJoinRequestRefuse(SysMessage sysMessage) {
        GroupJoinAckCommand addAckCommand = new GroupJoinAckCommand(AccountManager.getInstance().getCurrentUid(), Long.parseLong(sysMessage.getToAccount()), sysMessage.getFromUid(), 0, sysMessage.getSeqId());

        int seq = NetManager.getInstance().sendCommand(addAckCommand);
        this.pendingMessages.put(seq, sysMessage);
    }

    public void handleGroupInviteRefuse(SysMessage sysMessage) {
        // The ack takes agree 0 here and 1 in handleGroupInviteAgree; onResponse maps 1 to status
        // 1 and anything else to 2.
        GroupTransferAckCommand addAckCommand = new GroupTransferAckCommand(AccountManager.getInstance().getCurrentUid(), Long.parseLong(sysMessage.getToAccount()), 0, sysMessage.getSeqId());
        int seq = NetManager.getInstance().sendCommand(addAckCommand);
        this.pendingMessages.put(seq, sysMessage);
    }

    /**
     * Mirror of handleGroupInviteRefuse with agree 1. Unlike the join acks, the transfer ack takes
     * no from-uid.
     */
    public void handleGroupInviteAgree(SysMessage sysMessage) {
        GroupTransferAckCommand addAckCommand = new GroupTransferAckCommand(AccountManager.getInstance().getCurrentUid(), Long.parseLong(sysMessage.getToAccount()), 1, sysMessage.getSeqId());
        int seq = NetManager.getInstance().sendCommand(addAckCommand);
        this.pendingMessages.put(seq, sysMessage);
    }

    /**
     * Downloads a topic message's image (display type 10, kept in the topic image folder); the
     * listener hears its progress and end.
     */
    public void downloadImage(String key, ImageResponseListener listener) {
        // Only the key and listener vary; the other request values are fixed for every call.
        ImageManager.getInstance().downloadThumbnail(new ImageRequest(key, true, 10, 0), listener);
    }
}
