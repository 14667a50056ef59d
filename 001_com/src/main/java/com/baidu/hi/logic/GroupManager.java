/*
 * Keeps the client's group data in step with the server. It builds group commands (fetch, find,
 * edit, mute, create, transfer, verify code) and sends them through NetManager. As a
 * CommandListener, it handles their replies in onResponse, writes group and member rows through
 * the group DAOs and GroupCache, and posts numbered UI events. Creating and transferring a group
 * each take two steps: a VerifyCommand goes out first, and its VerifyResponse triggers the real
 * command using fields saved earlier. Corp ids and watermarks arrive over HTTP in
 * fetchCorpIdsFromNet, whose shared callback stores them, reloads the cache and stamps the refresh
 * time.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.GroupCreateCommand;
import com.baidu.hi.bean.command.GroupCommand;
import com.baidu.hi.bean.command.GroupGetCommand;
import com.baidu.hi.bean.command.GroupFindCommand;
import com.baidu.hi.bean.command.GroupQueryCreateCommand;
import com.baidu.hi.bean.command.GroupTransferAckCommand;
import com.baidu.hi.bean.command.GroupQuitCommand;
import com.baidu.hi.bean.command.GroupSetInfoCommand;
import com.baidu.hi.bean.command.GroupTransferCommand;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.command.VerifyCommand;
import com.baidu.hi.bean.event.PersonalDataEditTimeoutEvent;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.GroupTransferAckResponse;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.GroupCreateResponse;
import com.baidu.hi.bean.response.SysMessageResponse;
import com.baidu.hi.bean.response.GroupSetInfoNotifyResponse;
import com.baidu.hi.bean.response.GroupCorpResponse;
import com.baidu.hi.bean.response.GroupDetailResponse;
import com.baidu.hi.bean.response.CountResponse;
import com.baidu.hi.bean.response.GroupInfoResponse;
import com.baidu.hi.bean.response.GroupSetInfoResponse;
import com.baidu.hi.bean.response.PlainResponse;
import com.baidu.hi.bean.response.VerifyResponse;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.sender.MessageEvent;
import com.baidu.hi.common.transaction.TransactionChannel;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.GroupDBUtil;
import com.baidu.hi.db.GroupMemberDao;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.VerifyCodeLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群的一些理逻辑.
 */
public class GroupManager implements CommandListener {

    /* 单例对象 */
    private static volatile GroupManager instance;

    /**
     * 返回单例对象.
     *
     * @return 单例
     */
    public static GroupManager getInstance() {
        // Double-checked locking: the volatile field lets a thread that skips the lock still see a
        // fully built instance, and the second null check inside the lock stops two threads from
        // both constructing one.
        if (null == instance) {
            synchronized (GroupManager.class) {
                if (null == instance) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the seqs of GroupGetCommands sent by sendFindGroupRequest. When a GroupDetailResponse
     * with one of these seqs arrives, onResponse removes the seq and also stores the group head
     * and posts event 12328 with the group.
     */
    private final HashSet<Integer> pendingFindSeqs = new HashSet<>();
    /**
     * Holds the seqs of GroupFindCommands sent by sendGetGroupSeqRequest. A GroupInfoResponse
     * whose seq is found here gets event 12338 carrying that seq; any other GroupInfoResponse is
     * handled as a find result.
     */
    private final HashSet<Integer> pendingGroupSeqs = new HashSet<>();

    private GroupManager() {
    }

    /**
     * State of the one group creation in progress. sendCreateGroupWithCode reads name, desc and
     * flag, and the GroupCreateResponse branch reads the member ids, name and desc. Calling
     * setPendingCreate again overwrites all four, so only the latest request is remembered.
     */
    private List<Long> pendingMemberIds;
    private String pendingName;
    private String pendingDesc;
    private boolean pendingFlag;

    /**
     * 设置等待中的需要创建的群信息
     *
     * @param name      群名字
     * @param desc      群描述
     * @param flag      创建标志
     * @param membersId 邀请成员id
     */
    public void setPendingCreate(String name, String desc, boolean flag, List<Long> membersId) {
        // The fields are set before the verify request goes out, because the reply path that
        // builds the create command reads them.
        pendingName = name;
        pendingDesc = desc;
        pendingMemberIds = membersId;
        pendingFlag = flag;
        // The reply is a create-type VerifyResponse, which onResponse turns either into a
        // GroupCreateCommand or into a pending verify-code image.
        sendCreateGroupVerifyCode();
    }

    /**
     * The transfer endpoints are kept until a transfer-type VerifyResponse arrives, when
     * sendTransferGroupWithCode reads them to build the GroupTransferCommand.
     */
    private long transferFromId;
    long transferToId;

    /**
     * 开始转让群
     */
    public void startTransferGroup(long fromId, long toId) {
        transferFromId = fromId;
        transferToId = toId;
        VerifyCommand command = new VerifyCommand(
                VerifyCodeType.VerifyCodeTransferGroup,
                AccountManager.getInstance().getCurrentImid(),
                AccountManager.getInstance().getCurrentUser().account,
                0, 0);
        // Sent with this as the listener, so a timeout reaches onCommandTimeout, which posts event
        // 66041 for a transfer-type VerifyCommand.
        NetManager.getInstance().sendCommand(command, this);
    }

    /**
     * A negative gid is ignored; zero and positive ids are written. Called when an inner_group
     * notify arrives, and it stores innerFlag through updateCorpId.
     */
    void setGroupInnerFlag(long gid, int innerFlag) {
        if (gid < 0) {
            return;
        }

        GroupDBUtil.getGroupDBUtil().updateCorpId(gid, innerFlag);
    }

    /**
     * Requests a create-group verify code for the current user. Called from setPendingCreate and
     * again when the verify dialog is cancelled, so cancelling fetches a fresh code.
     */
    void sendCreateGroupVerifyCode() {
        VerifyCommand command = new VerifyCommand(
                VerifyCodeType.VerifyCodeCreateGroup,
                AccountManager.getInstance().getCurrentImid(),
                AccountManager.getInstance().getCurrentUser().account,
                0, 0);
        NetManager.getInstance().send(command);
    }

    /**
     * The vCode in verifyResponse is either filled in by the server or typed by the user in the
     * verify dialog. Both paths end here with the same pending name, description and flag.
     */
    void sendCreateGroupWithCode(VerifyResponse verifyResponse) {
        GroupCreateCommand command = new GroupCreateCommand(pendingName, pendingDesc, verifyResponse.vUrl,
                verifyResponse.vTime, verifyResponse.vPeriod, verifyResponse.vCode, pendingFlag);
        NetManager.getInstance().send(command);
    }

    /**
     * Returns the command it sent, or null when there is no verify reply to build it from.
     */
    GroupTransferCommand sendTransferGroupWithCode(VerifyResponse verifyResponse) {
        if (verifyResponse != null) {
            GroupTransferCommand command = new GroupTransferCommand(transferFromId, transferToId,
                    verifyResponse.vUrl,
                    verifyResponse.vTime, verifyResponse.vPeriod, verifyResponse.vCode);
            NetManager.getInstance().send(command);
            return command;
        }
        return null;
    }

    /**
     * Receives a map from gid to a two-item list [corpid, water_mark], in that order, as parsed by
     * fetchCorpIdsFromNet.
     */
    public interface CorpIdsCallback {
        void onCorpIdsReceived(LongSparseArray<List<Integer>> corpIds);
    }

    /**
     * Returns what updateReadStatus returns for the three arrays, or false when the group DAO is
     * unavailable.
     */
    boolean hasGroupRecords(long[] gids, long[] corpIds, long corpId[]) {
        GroupDBUtil groupDb = GroupDBUtil.getGroupDBUtil();
        if (groupDb == null) {
            return false;
        }

        if (groupDb.updateReadStatus(gids, corpIds, corpId)) {
            return true;
        }

        return false;
    }

    /**
     * 更新群的相关信息参数
     */
    void updateGroupRow(ContentValues cv, long gid) {
        // Matches the row whose _id equals gid, passing the id as a string selection argument.
        GroupDBUtil.getGroupDBUtil()
                .updateWhere(cv, " _id = ? ", new String[] {"" + gid});
    }

    /**
     * Shared by every corp fetch. It saves the parsed values, reloads GroupCache from the database
     * so cached groups carry the new corp ids and watermarks, posts event 65536, and then records
     * the group-corp step as finished in the login logger.
     */
    private final CorpIdsCallback corpIdsCallback = new CorpIdsCallback() {
        @Override
        public void onCorpIdsReceived(LongSparseArray<List<Integer>> corpIds) {
            saveGroupCorpInfo(corpIds);
            getInstance().refreshGroupCache();
            UIEvent.getInstance().sendEvent(65536);

            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.getGroupCorp, "end");
            XPLoginlogger.selfStaffLoaded = true;
            XPLoginlogger.resetIfComplete("xploginlog");
        }
    };

    /**
     * A null or empty map skips the database write entirely.
     */
    void saveGroupCorpInfo(LongSparseArray<List<Integer>> corpInfos) {
        if (corpInfos == null || corpInfos.size() == 0) {
            return;
        }
        GroupDBUtil.getGroupDBUtil().updateCorpAndWatermark(corpInfos);
    }

    /**
     * Both scheme lookups return 1 when no group comes back. This one uses getOrLoad, and
     * getGroupSchemeFromDb uses GroupCache.get; both pass false.
     */
    public static int getGroupSchemeFromCache(long gid) {
        Group group = GroupCache.getInstance().getOrLoad(gid, false);
        if (group != null) {
            return group.scheme;
        }
        return 1;
    }

    public static int getGroupSchemeFromDb(long gid) {
        Group group = GroupCache.getInstance().get(gid, false);
        if (group != null) {
            return group.scheme;
        }
        return 1;
    }

    /**
     * 获取组群信息并刷新缓存
     */
    public Group getGroupRefreshed(long gid) {
        // The only cache read here that passes true to getOrLoad. onResponse uses it to fetch the
        // cached copy before overwriting it.
        return GroupCache.getInstance().getOrLoad(gid, true);
    }

    /**
     * 获取组群信息
     */
    public Group getGroupFromCache(long gid) {
        return GroupCache.getInstance().getOrLoad(gid, false);
    }

    /**
     * 获取组群信息
     */
    public Group getGroupFromDb(long gid) {
        // Reads the row straight from GroupDBUtil, skipping GroupCache. Returns null when the DAO
        // is unavailable.
        GroupDBUtil groupDb = GroupDBUtil.getGroupDBUtil();
        if (groupDb == null) {
            return null;
        }

        return (Group) groupDb.get(gid);
    }

    /**
     * 刷新群基础信息.
     *
     * @param gid 群组id
     * @return 通讯序号
     */
    public int sendGroupInfoRequest(long gid) {
        // Sends the local group's timestamp, or 0 when no local copy is known. Returns the seq
        // from NetManager.send so callers can match the reply.
        Group group = getInstance().getGroupById(gid);
        if (group != null) {
            GroupGetCommand command = new GroupGetCommand(gid, group.timestamp);
            return NetManager.getInstance().send(command);
        } else {
            GroupGetCommand command = new GroupGetCommand(gid, 0);
            return NetManager.getInstance().send(command);
        }
    }

    /**
     * 获取某一个group信息.
     */
    public void sendGetGroupRequest(long gid) {
        // The seq is not recorded, so the GroupInfoResponse lands in the find branch of
        // onResponse: event 131078 on success, 12329 otherwise.
        GroupFindCommand command = new GroupFindCommand(gid);
        NetManager.getInstance().send(command);
    }

    /**
     * 获取某一个group信息.
     */
    public void sendFindGroupRequest(long gid) {
        // Sends a GroupGetCommand with timestamp -1 and records its seq in pendingFindSeqs. The
        // resulting GroupDetailResponse is saved like any other and also triggers
        // notifyGroupUpdated.
        GroupGetCommand command = new GroupGetCommand(gid, -1);
        pendingFindSeqs.add(NetManager.getInstance().send(command));
    }

    /**
     * 获取某一个group信息.
     */
    public int sendGetGroupSeqRequest(long gid) {
        GroupFindCommand command = new GroupFindCommand(gid);
        // The caller keeps the returned seq to recognise the 12338 event, whose int argument is
        // the response seq.
        pendingGroupSeqs.add(NetManager.getInstance().send(command));
        return command.seq;
    }

    /**
     * Sets the watermark on the cached object and writes the whole group back. Does nothing when
     * the group is not found.
     */
    private void setGroupMark(long gid, int mask) {
        Group group = getGroupFromCache(gid);
        if (group != null) {
            group.watermark = mask;
            GroupDBUtil.getGroupDBUtil().updateGroup(group, group.gid);
        }
    }

    /**
     * Fetches corp info only while connected. It runs after each successful group detail save.
     */
    private void refreshGroupIfOnline(Long gid) {
        if (NetworkUtil2.isConnected()) {
            requestGroupCorps(gid);
        }
    }

    /**
     * Clears corp ids in the database, reloads the cache, notifies with 65536, and stamps refresh
     * key 22 with server time, the same stamp the HTTP reply path writes.
     */
    void cleanGroupCorpIds() {
        LogUtil.i("GroupLogic", "cleanGroupCordIds::");
        GroupDBUtil.getGroupDBUtil().resetCorpIds();
        getInstance().refreshGroupCache();
        UIEvent.getInstance().sendEvent(65536);
        CacheRefreshManager.getInstance().updateCacheTimestamp(22,
                XPLoginLogic.getInstance().getGroupCorpRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * The ids of the stored groups the user with the given im id is in; null if the id is not a
     * number or the query fails.
     */
    public List<Long> getGroupIds(String imid) {
        // A null or non-numeric imid makes Long.parseLong throw NumberFormatException, so both
        // cases return null.
        try {
            return GroupMemberDao.getInstance().getGroupIdsOfMember(Long.parseLong(imid));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 根据id获取群信息
     */
    public Group getGroupById(long gid) {
        // getGroupById, getGroup and getLocalGroup all delegate to getGroupFromCache and behave
        // the same.
        return getGroupFromCache(gid);
    }

    /**
     * 根据id获取群信息
     */
    public Group getGroup(long gid) {
        return getGroupFromCache(gid);
    }

    /**
     * 本地（缓存或数据库）的群信息
     */
    public Group getLocalGroup(long gid) {
        return getGroupFromCache(gid);
    }

    /**
     * 刷新群基础信息.
     */
    public int requestGroupInfo(long gid) {
        return sendGroupInfoRequest(gid);
    }

    /**
     * 根据id获取群信息
     */
    public Group getGroupCached(long gid) {
        // Uses GroupCache.get rather than getOrLoad, like getGroupSchemeFromDb.
        return GroupCache.getInstance().get(gid, false);
    }

    /**
     * Collects the ids of rows with validated=0 and asks the server for their corp info. Nothing
     * is sent when there are no such rows or the device is offline.
     */
    void updateGroupCorpIds() {
        LogUtil.d("GroupLogic", "XPLogin::updateGroupCordIds");
        LongSparseArray<Integer> gids = loadInvalidGroupIds();
        requestGroupCorpIds(gids);
    }

    private void requestGroupCorpIds(LongSparseArray<Integer> gids) {
        LogUtil.i("GroupLogic", "updateGroupCordIds::" + gids);
        // loadInvalidGroupIds returns null for a missing cursor or zero rows, and that ends the
        // request here.
        if (gids == null) {
            return;
        }

        if (NetworkUtil2.isConnected()) {
            fetchCorpIdsFromNet(corpIdsCallback, gids);
        }
    }

    private void notifyGroupUpdated(final Group group) {
        // Runs on the TaskExecutor thread. A null group is ignored; otherwise the head is stored
        // before event 12328 carries the group to the UI.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (group != null) {
                    GroupDBUtil.getGroupDBUtil().updateHead(group.gid, group.head);
                    UIEvent.getInstance().sendEventWithObject(12328, group);
                }
            }
        });
    }

    @Override
    public List<String> getCommandNames() {
        // Lists the command and notify keys this listener answers for. Each handled family of
        // commands and notifies appears here.
        List<String> list = new ArrayList<>();
        list.add(GroupGetCommand.getCommandKey());
        list.add(GroupFindCommand.getCommandKey());
        list.add(GroupSetInfoCommand.getCommandKey());
        list.add(GroupSetInfoCommand.getNotifyKey());
        list.add(GroupQueryCreateCommand.getCommandKey());
        list.add(GroupTransferCommand.getCommandKey());
        list.add(GroupCreateCommand.getCommandKey());
        list.add(GroupCreateCommand.getNotifyKey());
        list.add(VerifyCommand.getCommandName());
        list.add(GroupTransferAckCommand.getCommandKey());
        list.add(GroupQuitCommand.getNotifyKey());

        return list;
    }

    /**
     * 保存群成员列表并刷新
     */
    void addGroupMembers(long gid, List<Long> members) {
        // Saves the member ids, then posts 4113 so group views reload.
        GroupMemberDao.getInstance().addMembers(gid, members);
        UIEvent.getInstance().sendEvent(4113);
    }

    /**
     * 将群标记为无效并清理本地数据
     */
    void removeGroupLocal(long gid, boolean removeConversation) {
        // Setting validated to 1 drops the group from every validated=0 query, and so from the
        // cache reload and corp refresh. When the DAO is unavailable, that step and the 4113 event
        // are skipped.
        GroupDBUtil groupDb = GroupDBUtil.getGroupDBUtil();
        if (groupDb != null) {
            groupDb.updateValidated(gid, 1);
            GroupAppLogic.getInstance().removeGroup(gid);

            UIEvent.getInstance().sendEvent(4113);
        }

        // The display-name cache entry is dropped even when the DAO is unavailable.
        groupNameCache.remove(gid);

        if (removeConversation) {
            ConversationDBUtil conversationDB = ConversationDBUtil.getInstance();
            if (conversationDB != null) {
                // Deletes the group's conversations except those with msg_type 1.
                conversationDB.deleteWhere("gid = ? and msg_type <> ?", new String[] {
                        gid + "", "1"});
            }
        }
    }

    /**
     * Maps gid to display name. It is filled on each successful GroupDetailResponse and cleared by
     * both local removal methods; static, so all users share it.
     */
    private static final LongSparseArray<String> groupNameCache = new LongSparseArray<>();

    /**
     * 删除本地群及相关会话
     */
    void deleteGroupLocal(long gid) {
        // Unlike removeGroupLocal, this always deletes the conversations and posts 12397 instead
        // of 4113. It also does not check the DAOs for null.
        GroupAppLogic.getInstance().removeGroup(gid);
        GroupDBUtil.getGroupDBUtil().updateValidated(gid, 1);
        groupNameCache.remove(gid);
        ConversationDBUtil.getInstance()
                .deleteWhere("gid = ? and msg_type <> ?", new String[] {
                        gid + "", "1"});
        UIEvent.getInstance().sendEvent(12397);
    }

    /**
     * @return 是否可以编辑
     */
    boolean canEditGroup(long gid) {
        // Only scheme 3 blocks editing. An unknown group counts as editable.
        Group group = getInstance().getGroupById(gid);
        if (group != null && group.scheme == 3) {
            return false;
        }
        return true;
    }

    void refreshGroupCache() {
        // Reloads every validated=0 group, ordered by scheme and then order_name, into GroupCache.
        GroupCache.getInstance().putAll(queryUnvalidatedGroupsSorted());
    }

    /**
     * 获取有效的群id
     */
    LongSparseArray<Integer> loadInvalidGroupIds() {
        // Builds a map of _id to 0 for each validated=0 row. Returns null, not an empty map, when
        // there is no cursor or no row.
        LongSparseArray<Integer> groups = new LongSparseArray<>();
        Cursor cursor = queryUnvalidatedGroupCursor();
        if (null == cursor) {
            return null;
        }

        // The cursor is moved to the first row before the count check, so the loop below starts on
        // row one.
        cursor.moveToFirst();

        if (cursor.getCount() < 1) {
            cursor.close();
            return null;
        }

        // The loop reads every row but the last, and the line after it reads the last. With 3
        // rows, the loop puts rows 1 and 2 and the final put adds row 3.
        while (!cursor.isLast()) {
            groups.put(BaseDao.getLong(cursor, "_id"), 0);
            cursor.moveToNext();
        }
        groups.put(BaseDao.getLong(cursor, "_id"), 0);
        cursor.close();
        return groups;
    }

    public Cursor queryUnvalidatedGroupCursor() {
        // Rows with validated=0 are the live groups; removeGroupLocal and deleteGroupLocal set 1
        // to hide a group. Sorted by order_name, whose 0 or 1 prefix puts letter-initial names
        // first.
        return GroupDBUtil.getGroupDBUtil().queryWhere("validated=?",
                        new String[] {Integer.toString(0)},
                        "order_name");
    }

    public List<Group> queryUnvalidatedGroups() {
        return GroupDBUtil.getGroupDBUtil().findList("validated=?",
                        new String[]{ Integer.toString(0)},
                        "order_name");
    }

    public List<Group> queryUnvalidatedGroupsSorted() {
        // Same filter as the other queries, but sorted by scheme first and order_name second. This
        // is the order refreshGroupCache feeds into the cache.
        return GroupDBUtil.getGroupDBUtil().findList(
                "validated=?",
                new String[] {Integer.toString(0)},
                "scheme, order_name"
        );
    }


    MessageChat createGroupMessage(long gid, long imid, int msgType, String msgContext) {
        // Builds a text message for gid from imid with the given type and content; the other
        // arguments are fixed.
        MessageChat messageChat = MessageChat.createTextMessageFull(imid, gid, msgContext, 1,
                2, msgType, 23,
                0);
        long insertId = GroupMessageDBUtil.getInstance().insertEntity(messageChat);

        // A row id above 0 means the insert succeeded. Only then is the message given its id and
        // dispatched as a type-2 notify. On failure the message is returned without an id and
        // nothing is dispatched.
        if (insertId > 0) {
            messageChat.setMsgId(insertId);
            MessageEvent event = new MessageEvent();
            event.setEventType(2);
            event.addConverted(messageChat);
            TransactionChannel.getInstance().dispatchNotify(event);
        }

        return messageChat;
    }

    /**
     * verifyResponse holds a create-type verify reply whose code was not pre-filled; onResponse
     * stores it before downloading the code image. vCDialog is the dialog showing that image.
     */
    CustomDialog vCDialog;
    VerifyResponse verifyResponse;

    public void showVerifyCodeDialog(Activity activity, Bitmap bitmap) {
        // With no pending reply or no image, no dialog is shown.
        if (verifyResponse == null || bitmap == null) {
            return;
        }

        vCDialog = DialogManager.getInstance().createVerifyCodeDialog(activity,
                HiApplication.context.getString(R.string.dialog_verifycode_title),
                HiApplication.context.getString(R.string.dialog_verifycode_msg),
                null,
                null,
                new DialogManager.DialogCallback() {
                    @Override
                    public boolean leftLogic() {
                        //组群传递过来的验证码流程
                        if (vCDialog != null) {
                            // The typed code is trimmed and written into the stored reply, which
                            // then follows the same create path as a server-filled code.
                            verifyResponse.vCode =
                                    vCDialog.verifyCodeInput.getText().toString().trim();
                            sendCreateGroupWithCode(verifyResponse);
                        }
                        return true;
                    }

                    @Override
                    public boolean rightLogic() {
                        return true;
                    }
                },
                new DialogManager.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        // Cancelling dismisses the dialog and requests a new code. Its reply
                        // starts the download-and-dialog cycle again.
                        if (vCDialog != null && vCDialog.isShowing()) {
                            vCDialog.dismiss();
                        }
                        sendCreateGroupVerifyCode();
                    }
                },
                bitmap);
    }

    /**
     * 发送获取群列表请求.
     *
     * @return 通讯序号
     */
    public int sendGroupListRequest() {
        // Returns the seq assigned by NetManager.send.
        return NetManager.getInstance().send(new GroupQueryCreateCommand());
    }

    /**
     * 获取scheme为5的有效群计数.
     *
     * @return 计数
     */
    int countSchemeFiveGroups() {
        // Counts rows with scheme 5 and validated 0. Returns 0 when the query gives no cursor.
        int count = 0;
        final String selection = "scheme=? and validated=?";
        final String[] selectionargs = new String[] {
                "5",
                Integer.toString(0)
        };
        GroupDBUtil groupDB = GroupDBUtil.getGroupDBUtil();
        Cursor cursor = groupDB.queryColumns(new String[]{"_id"}, selection, selectionargs);
        if (null != cursor) {
            count = cursor.getCount();
            BaseDao.closeCursor(cursor);
        }

        return count;
    }

    public GroupCommand sendGroupCorpRequest(long gid) {
        // Returns null for an unknown group or one with corpId 0 or less. Otherwise sends key 5
        // with value "0" and returns the command.
        Group group = getInstance().getGroupById(gid);
        if (group == null) {
            return null;
        }

        if (group.corpId > 0) {
            GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 5, "0");
            NetManager.getInstance().send(command);
            return command;
        }

        return null;
    }

    /**
     * 获取群时间戳并设置更新标识
     *
     * @param gid 待刷新群id
     */
    void requestGroupTimestamp(long gid) {
        // Logs the start of the group step for gid before deciding whether a refresh request goes
        // out.
        LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getGroup, "[START]begin getGroup " + gid);

        // When the group list needs no refresh, no reply will come, so the group step ends here.
        if (!IncrementalUpdateLogic.getInstance().refreshChangeList(gid)) {
            TimestampLogic.getInstance().onTimestampResult(TimestampLogic.GetType.GROUP, gid, true);
        }
    }

    public void requestGroupCorps(long gid) {
        // Wraps one gid in the map shape fetchCorpIdsFromNet expects. Unlike requestGroupCorpIds,
        // there is no connectivity check here.
        LongSparseArray<Integer> groups = new LongSparseArray<>();
        groups.put(gid, 0);
        fetchCorpIdsFromNet(corpIdsCallback, groups);
    }

    public void sendGroupMuteRequest(long gid, boolean flag) {
        // Key 7 with "1" or "0". It is sent without this as listener, and key 7 is not among the
        // keys onCommandTimeout reacts to.
        String aync = flag ? "1" : "0";
        GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 7, aync);
        NetManager.getInstance().send(command);
    }

    public GroupCommand sendGroupNameUpdate(long gid, String name) {
        // Key 3 is the name. Keys 1, 2 and 3 are sent with this as listener and a 5000 timeout, so
        // a timeout posts PersonalDataEditTimeoutEvent.
        GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 3, name);
        command.setTimeout(5000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }

    public GroupCommand sendGroupFlagUpdate(long gid, boolean flag) {
        String strFlag = flag ? "1" : "0";
        // Key 6 with "1" or "0", sent without a timeout or listener.
        GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 6, strFlag);
        NetManager.getInstance().send(command);
        return command;
    }

    public GroupCommand sendGroupDescUpdate(long gid, String desc) {
        // Key 2 is the description. It times out the same way as a name edit.
        GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 2, desc);
        command.setTimeout(5000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }

    public GroupCommand sendGroupAnnounceUpdate(long gid, String announce) {
        // Key 1 is the announcement. It times out the same way as a name edit.
        GroupSetInfoCommand command = new GroupSetInfoCommand(gid, 1, announce);
        command.setTimeout(5000);
        NetManager.getInstance().sendCommand(command, this);
        return command;
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {
        // Only three cases react to a timeout: a transfer command, a transfer-type verify command
        // (both post 66041), and edits of keys 1, 2 and 3. Every other command timing out does
        // nothing.
        if (command instanceof GroupTransferCommand) {
            UIEvent.getInstance().sendEvent(66041);
            return;
        } else if (command instanceof VerifyCommand) {
            if (((VerifyCommand) command).verifyType == VerifyCodeType.VerifyCodeTransferGroup) {
                UIEvent.getInstance().sendEvent(66041);
                return;
            }
        } else if (command instanceof GroupSetInfoCommand) {
            //组群属性编辑超时
            int type = ((GroupSetInfoCommand) command).getKey();
            if (type == 1 || type == 2 || type == 3) {
                HiApplication.getInstance().postEvent(new PersonalDataEditTimeoutEvent());
                return;
            }
        }
    }

    @Override
    public void onResponse(BaseResponse response, final BaseCommand command) {
        // Full group details. On success, the server copy replaces the stored row, member
        // identities are reconciled, and the UI is told with 4113 and 4122.
        if (response instanceof GroupDetailResponse) {
            Group group = ((GroupDetailResponse) response).group;
            if (response.statusCode == StausCode.SUCCESS) {
                if (group != null) {
                    // 保留缓存中的本地字段
                    Group cachedGroup = getInstance().getGroupRefreshed(group.gid);
                    if (cachedGroup != null) {
                        group.remark = cachedGroup.remark;
                        group.scheme = cachedGroup.scheme;
                        group.chatOpt = cachedGroup.chatOpt;
                        group.msgObtainPages = cachedGroup.msgObtainPages;
                        group.msgObtainIndex = cachedGroup.msgObtainIndex;
                        group.msgReadId = cachedGroup.msgReadId;
                        group.msgReadSbmi = cachedGroup.msgReadSbmi;
                        group.memberTimestamp = cachedGroup.memberTimestamp;
                        group.contactsTimestamp = cachedGroup.contactsTimestamp;
                        group.corpId = cachedGroup.corpId;
                    }

                    // 排序名：首字符分类 + 拼音
                    int classify = ToastUtil.isLetterChar(group.getDisplayName().charAt(0)) ? 0 : 1;
                    group.orderName = classify +
                            UtilPinyin.toPinyin(group.getDisplayName());
                    // Setting validated to 0 brings the group back into the queries that filter on
                    // validated=0, even after an earlier local removal.
                    group.validated = 0;

                    GroupDBUtil.getGroupDBUtil().putGroup(group);
                    refreshGroupIfOnline(group.gid);
                    groupNameCache.put(group.gid, group.getDisplayName());

                    // remove returns true only for a seq from sendFindGroupRequest, and it clears
                    // that seq so a repeated reply does not notify again.
                    if (pendingFindSeqs.remove(response.seq)) {
                        notifyGroupUpdated(group);
                    }

                    // 根据群成员列表更新本地记录
                    List<GroupMember> orignialMembers = GroupMemberDao.getInstance().getManagerList(group.gid);
                    for (GroupMember m : orignialMembers) {
                        if (!group.memberIdList.contains(m.friendId)) {
                            m.identityType = 0;
                            GroupMemberDao.getInstance().updateMember(m.groupId, m);
                        }
                    }

                    for (Long id : group.memberIdList) {
                        // Here gid is a member's id, not the group id.
                        long gid = (long) id;
                        GroupMember gm = GroupMemberDao.getInstance().getMember(group.gid, gid);
                        // A new member gets identity 2 if it is the owner and 1 otherwise. An
                        // existing member keeps 1 or 2 and is reset to 1 from any other value, so
                        // an existing member who becomes owner is not raised to 2 here.
                        if (gm == null) {
                            gm = new GroupMember();
                            gm.friendId = gid;
                            gm.groupId = group.gid;
                            gm.identityType = 1;
                            if (gid == group.ownerId) {
                                gm.identityType = 2;
                            }

                            GroupMemberDao.getInstance().saveIfAbsent(gm);
                        } else {
                            if (gm.identityType != 1
                                    && gm.identityType != 2) {
                                gm.identityType = 1;
                                GroupMemberDao.getInstance().updateMember(gm.groupId, gm);
                            }
                        }
                    }

                    // The bundle key friend_id carries the group id, together with the saved group
                    // parcel.
                    Bundle data = new Bundle();
                    data.putLong("friend_id", group.gid);
                    data.putParcelable("value", group);
                    UIEvent.getInstance().sendMessage(4113,
                            0, 0, null, data);
                    UIEvent.getInstance().sendEvent(4122);
                }
            } else if (response.statusCode == StausCode.LOCAL_SYNC) {
                Bundle data = new Bundle();
                data.putLong("friend_id", group.gid);
                UIEvent.getInstance().sendMessage(4113,
                        0, 0, null, data);
            } else if (response.statusCode == StausCode.NO_USER) {
                UIEvent.getInstance().sendMessage(
                        4165, 0, 0,
                        ((GroupGetCommand) command).gid, null);

            }
        } else if (response instanceof GroupInfoResponse) {
            // Seqs from sendGetGroupSeqRequest are answered with event 12338, which carries the
            // seq so the caller can match it. Every other GroupInfoResponse goes to the else branch
            // and is treated as a find result.
            if (pendingGroupSeqs.remove(response.seq)) {
                // When the status is not success or the group is null, this branch posts nothing;
                // the seq has already been removed.
                if (response.statusCode == StausCode.SUCCESS) {
                    Group group = ((GroupInfoResponse) response).group;
                    if (group != null) {
                        GroupDBUtil.getGroupDBUtil().updateHead(group.gid, group.head);
                        UIEvent.getInstance().sendEventWithObjectAndArg(12338, group, response.seq.intValue());
                        return;
                    }
                }
            } else {
                Group group = ((GroupInfoResponse) response).group;
                if (response.statusCode == StausCode.SUCCESS) {
                    notifyGroupUpdated(group);
                    UIEvent.getInstance().sendMessage(131078, 0, 0, group, null);
                } else {
                    LogUtil.d("GroupLogic", "send group::find received error ！" + response.statusCode);
                    UIEvent.getInstance().sendEvent(12329);
                }

                return;
            }
        } else if (response instanceof PlainResponse) {
            // Posts 66034 with 1 on success and 0 otherwise.
            if (((PlainResponse) response).statusCode == StausCode.SUCCESS) {
                UIEvent.getInstance().sendEventWithArg(66034, 1);
            } else {
                UIEvent.getInstance().sendEventWithArg(66034, 0);
            }
        } else if (response instanceof GroupSetInfoNotifyResponse) {
            // inner_group is checked first, and water_mark only when inner_group is absent. Both
            // values must be decimal integer strings for Integer.valueOf.
            long gid = ((GroupSetInfoNotifyResponse) response).gid;
            HashMap<String, String> attr = ((GroupSetInfoNotifyResponse) response).attributes;

            if (attr.containsKey("inner_group")) {
                int innerFlag = Integer.valueOf(attr.get("inner_group"));
                setGroupInnerFlag(gid, innerFlag);

                // When the group leaves its corp (flag 0), a type-28 system message is added to
                // the group chat.
                if (innerFlag == 0) {
                    createGroupMessage(gid, 0, 28,
                            HiApplication.context.getString(R.string.face_to_face_create_group_transfer_nocorp));
                }

                Bundle data = new Bundle();
                data.putLong("friend_id", gid);
                UIEvent.getInstance().sendEventWithBundle(4113, data);
                return;
            } else if (attr.containsKey("water_mark")) {
                int watermark = Integer.valueOf(attr.get("water_mark"));
                setGroupMark(((GroupSetInfoNotifyResponse) response).gid, watermark);
                UIEvent.getInstance().sendEvent(4113);
                return;
            }
        } else if (response instanceof CountResponse) {
            // A count is accepted on success or on raw status 251, and then posted with 66038.
            if (response.statusCode == StausCode.SUCCESS || response.statusCode.getValue() == 251) {
                int groupCount = ((CountResponse) response).getCount();
                UIEvent.getInstance().sendEventWithArg(66038, groupCount);
            }
        } else if (response instanceof GroupSetInfoResponse) {
            GroupSetInfoResponse information = (GroupSetInfoResponse) response;
            // Passes the status code itself to the UI as the object of event 4126.
            UIEvent.getInstance().sendEventWithObject(4126, information.statusCode);
        } else if (response instanceof GroupCreateResponse) {
            if (response.statusCode == StausCode.SUCCESS) {
                GroupCreateResponse createResponse = (GroupCreateResponse) response;
                // For a success with a positive gid, pending members are invited, a minimal local
                // row is inserted if none exists, and 4124 carries the gid. Every other outcome
                // falls through to 4125 with the status.
                if (createResponse.getGid() > 0) {
                    GroupMemberLogic.getInstance().inviteMembers(createResponse.getGid(), pendingMemberIds);
                    if (GroupDBUtil.getGroupDBUtil().get(createResponse.getGid()) == null) {
                        Group group = new Group();
                        group.gid = createResponse.getGid();
                        group.groupName = pendingName;
                        group.ownerId = AccountManager.getInstance().getCurrentImid();
                        group.desc = pendingDesc;
                        GroupDBUtil.getGroupDBUtil().insertGroup(group);
                    }
                    UIEvent.getInstance().sendEventWithObject(4124, createResponse.getGid());
                    return;
                }
            }
            UIEvent.getInstance().sendEventWithObject(4125, response.statusCode);
        } else if (response instanceof GroupCorpResponse) {
            GroupCorpResponse notify = (GroupCorpResponse) response;
            if (notify.group != null && notify.group.gid > 0) {
                // Type 1 with a non-empty face-to-face code adds a type-26 system message,
                // formatted with the code and the stored active time.
                if (notify.typeCode == 1) {
                    String faceToFaceCode = FaceToFaceCreateLogic.finalCode;
                    int count = PreferenceUtil.getF2fCreateActiveTime();
                    if (StringUtils2.isNotEmpty(faceToFaceCode)) {
                        String msgContext = HiApplication.context.getString(R.string.face_to_face_create_group_sys_msg,
                                faceToFaceCode,
                                count);
                        getInstance().createGroupMessage(notify.group.gid, AccountManager.getInstance().getCurrentImid(),
                                26, msgContext);
                    }
                }
            }

            if (notify.group != null && notify.group.gid > 0) {
                // A group not yet known locally is fetched with sendFindGroupRequest, so its
                // detail reply is saved and announced through notifyGroupUpdated.
                if (getGroupFromCache(notify.group.gid) == null) {
                    sendFindGroupRequest(notify.group.gid);
                }
            }

            return;
        } else if (response instanceof VerifyResponse) {
            // The command is cast to VerifyCommand to read its type. A failed reply, or a type
            // other than create or transfer, falls through and does nothing.
            if (command != null && response.statusCode == StausCode.SUCCESS
                    && ((VerifyCommand) command).verifyType == VerifyCodeType.VerifyCodeCreateGroup) {
                if (!TextUtils.isEmpty(((VerifyResponse) response).vCode)) {
                    // A pre-filled code needs no dialog, so any stored reply is cleared and the
                    // create goes out at once.
                    verifyResponse = null;
                    //如果自动填充验证码 直接调取发布接口
                    sendCreateGroupWithCode((VerifyResponse) response);
                } else {
                    try {
                        // The reply is kept for showVerifyCodeDialog, which opens only when the
                        // image bitmap is supplied.
                        verifyResponse = (VerifyResponse) response;
                        VerifyCodeLoader.getInstance().downloadVerifyCode(((VerifyResponse) response).vUrl, false);
                    } catch (Exception e) {
                        // A failure starting the image download is reported as a create failure
                        // with VCODE_ERROR.
                        UIEvent.getInstance().sendEventWithObject(4125,
                                StausCode.VCODE_ERROR);
                    }
                }
                return;
            } else if (command != null && response.statusCode == StausCode.SUCCESS
                    && ((VerifyCommand) command).verifyType == VerifyCodeType.VerifyCodeTransferGroup) {
                // Uses the endpoints saved by startTransferGroup.
                sendTransferGroupWithCode((VerifyResponse) response);
                return;
            }
        } else if (response instanceof GroupTransferAckResponse) {
            if (((GroupTransferAckResponse) response).statusCode == StausCode.SUCCESS) {
                // Posts 66035 with 1 on success and 0 otherwise.
                UIEvent.getInstance().sendEventWithArg(66035, 1);
            } else {
                UIEvent.getInstance().sendEventWithArg(66035, 0);
            }
            return;
        } else if (response instanceof SysMessageResponse) {
            SysMessageResponse resp = (SysMessageResponse) response;
            // Records a type-30 system message in the group, formatted with the id the response
            // carries.
            createGroupMessage((resp.getGid()), (resp.getImid()), 30,
                    HiApplication.context.getString(R.string.system_exit_group_notify, resp.getBaiduId()));
            return;
        }
    }

    /**
     * Sends the keys of gids (their values are ignored) as a JSON body with the current account in
     * the query string. For example, gids {101:0, 205:0} becomes {"gids":[101,205]}. The reply is
     * handled on the HttpClientMgr callback.
     */
    public void fetchCorpIdsFromNet(final CorpIdsCallback callback, LongSparseArray<Integer> gids) {
        LogUtil.i("GroupLogic", "getCorpIdsFromNet");
        String url = "https://corp.example/corporate/get/groupcorpinfo?hi="
                + AccountManager.getInstance().getCurrentUser().account;

        JSONObject body = new JSONObject();
        JSONArray gidArray = new JSONArray();
        try {
            for (int i = 0; i < gids.size(); i++) {
                gidArray.put(gids.keyAt(i));
            }
            body.put("gids", gidArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d("GroupLogic", "request params: " + body.toString());

        HttpClientMgr.getInstance().postJson(url, body, null, new MessageListener() {
            @Override
            public void fail(int code, String errorStr) {
                LogUtil.e("GroupLogic", "getCorpIdsFromNet::Batch get crop id fail.");
            }

            @Override
            public void receive(final String json) {
                try {
                    LogUtil.d("GroupLogic", "response: " + json);
                    JSONObject object = new JSONObject(json);
                    // Code 0 carries a corpinfo array. Each entry's gid, corpid and water_mark
                    // become gid → [corpid, water_mark] for the callback, so an entry {gid:101,
                    // corpid:7, water_mark:1} yields 101 → [7, 1]. Every other code is only
                    // logged.
                    switch ((Integer) object.get("code")) {
                        case 0:
                            LongSparseArray<List<Integer>> corpInfos = new LongSparseArray<>();
                            JSONArray corpInfoArry = (JSONArray) object.get("corpinfo");
                            for (int i = 0; i < corpInfoArry.length(); i++) {
                                JSONObject corpInfoObj = (JSONObject) corpInfoArry.get(i);

                                long gid = corpInfoObj.getLong("gid");
                                int corpId = corpInfoObj.getInt("corpid");
                                int waterMark = corpInfoObj.getInt("water_mark");
                                List<Integer> corpAttrs = new ArrayList<>();
                                corpAttrs.add(corpId);
                                corpAttrs.add(waterMark);

                                corpInfos.put(gid, corpAttrs);
                            }

                            callback.onCorpIdsReceived(corpInfos);
                            break;
                        case 20000:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::GROUP_E_FLAG_RETURN_CODE_BDUSS_ERROR");
                            //bduss无效的情况 不重试
                            break;
                        case 20001:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::GROUP_E_FLAG_RETURN_CODE_PARA_AUTH");
                            //参数验证失败
                            break;
                        case 20002:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::GROUP_E_FLAG_RETURN_CODE_REDIS_ERROR");
                            //查询redis出错
                            break;
                        case 20010:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::GROUP_E_FLAG_RETURN_CODE_CORP_AUTH_FAIL ");
                            //获取corpid逻辑出错
                            break;
                        case 20050:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::GROUP_E_FLAG_RETURN_CODE_SERVER_ERROR");
                            //服务端错误
                            break;
                        default:
                            LogUtil.e("GroupLogic", "getCorpIdsFromNet::其他错误");
                            break;
                    }
                } catch (JSONException e) {
                    LogUtil.e("GroupLogic", "getCorpIdsFromNet", e);
                    e.printStackTrace();
                }

                // Runs after any received reply, including error codes and parse failures, so a
                // bad reply still marks refresh key 22 as done at the current server time.
                CacheRefreshManager.getInstance().updateCacheTimestamp(22,
                        XPLoginLogic.getInstance().getGroupCorpRefresher(), ServerTimeManager.getInstance().getServerTime());
            }
        });
    }
}
