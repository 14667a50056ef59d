/*
 * Keeps the verification box for friend and group requests in step with the server over HTTP, and
 * builds the text shown for each message. Unread totals run fetchUnreadCount → handleUnreadArray →
 * cacheMessage, which passes the chosen message to the recent-conversation store and may show a
 * notification. Lists run fetchVerifyList → handleMessageList (database plus UI event), or
 * refreshVerifyBox → parseVerifyList (UI event only). Read acks go through sendReadAck, and the
 * server's ack notify goes through onResponse. Both write unread count 0 and a last key onto the
 * conversation row with msg type 1, which cacheMessage reads. The prepare methods must set the
 * display type before buildMessageText runs, because it picks names and templates by that value.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.SystemMessage;
import com.baidu.hi.activities.SystemMsgDetail;
import com.baidu.hi.bean.command.AppCenterReadAckCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.UserSetDeviceCommand;
import com.baidu.hi.bean.command.VerifyReadAckCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.SimpleResponse2;
import com.baidu.hi.bean.response.VerifyReadAckNotifyResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.MultiPeerUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.SysMessageDBUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.SysMessageEntity;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.widget.MessageBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * @description 验证消息盒子逻辑层
 */
public class VerifyBoxLogic implements CommandListener {

    /**
     * Incoming verification messages are passed on to the recent-conversation logic, which is
     * fetched from its singleton once, when this object is built.
     */
    private final RecentConversationLogic messageStore = RecentConversationLogic.getInstance(); // 消息逻辑处理层
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built object once
     * another thread has published it.
     */
    private static volatile VerifyBoxLogic instance; // 单例

    /**
     * Double-checked lazy creation: only the first callers take the class lock, and later calls
     * return the volatile field without locking.
     */
    public static VerifyBoxLogic getInstance() {
        if (instance == null) {
            synchronized (VerifyBoxLogic.class) {
                if (instance == null) {
                    instance = new VerifyBoxLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 将最新消息更新到最近联系人中
     */
    private void cacheMessage(SysMessage message, int unReadCount) {
        // The verification conversation stores the key of the last message already handled. A
        // message whose baseMsgId is not above that key is dropped, e.g. stored key 950 drops 950
        // and passes 951. A null message also ends the method here.
        Conversation conversation = ConversationDBUtil.getInstance().findByMsgType(1);
        if (message == null || (conversation != null && message.getBaseMsgId() <= conversation.getMsgKeyOne())) {
            return;
        }

        // 长连推送
        if (unReadCount > 0) {
            showNotification(message);
        }

        messageStore.receiveSysMessage(message, unReadCount);
    }

    /**
     * 更新会话列表UnREADCOUNT
     */
    private void updateUnreadCount(int unReadCount, long msgKeyOne) {
        // Writes the count and key onto every conversation row with msg_type 1, then sends UI
        // event 37 so open views reload. Every caller in this class passes 0 after a read ack.
        ContentValues values = new ContentValues();
        values.put("unread_count", unReadCount);
        values.put("msg_key_one", msgKeyOne);
        ConversationDBUtil.getInstance().updateWhere(values, "msg_type=? ",
                new String[]{String.valueOf(1)});
        UIEvent.getInstance().sendMessage(37, 0, 0, null, null);
    }

    /**
     * 预处理Notify消息
     */
    private void prepareUserMessage(SysMessage message) {
        // Ver type 1 marks the friend side, and sendLatestMessages later looks up the newest
        // stored row by this same value.
        message.setVerType(1);
        // Msg time is baseMsgId shifted right by 20 bits, i.e. the value with its low 20 bits
        // dropped, e.g. 3,145,728 (3 × 2^20) becomes "3".
        message.setMsgTime(String.valueOf(message.getBaseMsgId() >> 20));
        // For messages the current user sent, only req type 10001 is remapped: display type 3 when
        // status is 1, otherwise 0. Other req types keep whatever display type came from the JSON.
        if (message.getFromUid() == AccountManager.getInstance().getCurrentUid()) {
            switch (message.getReqType()) {
                case 10001:
                    message.setDisplayType(message.getStatus() == 1 ? 3 : 0);
                    break;
                default:
                    break;
            }
        } else {
            // For messages from others, the display type depends on the current account's user
            // type: 5 for type 3, otherwise 2.
            if (AccountManager.getInstance().getCurrentAccount().getUserType() == 3) {
                message.setDisplayType(5);
            } else {
                message.setDisplayType(2);
            }
        }
        // A status of 4 or 5 already stored for this id overrides the server's status, so that
        // local state survives a refresh. Any other stored status is replaced by the fresh one.
        SysMessage syMessage = (SysMessage) SysMessageDBUtil.getInstance().get(message.getId());
        if (syMessage != null && (syMessage.getStatus() == 4
                || syMessage.getStatus() == 5)) {
            message.setStatus(syMessage.getStatus());
        }
    }

    /**
     * 预处理Notify消息
     */
    private void prepareGroupMessage(SysMessage message) {
        // Ver type 2 marks the group side. Req types 10002 and 10005 choose between two display
        // types by whether the current user sent the message. Unlisted req types keep the display
        // type from the JSON.
        message.setVerType(2);
        message.setMsgTime(String.valueOf(message.getBaseMsgId() >> 20));
        switch (message.getReqType()) {
            case 10002:
                message.setDisplayType(message.getFromUid() == AccountManager.getInstance().getCurrentUid()
                        ? 7 : 6);
                break;
            case 10003:
                message.setDisplayType(8);
                break;
            case 10004:
                message.setDisplayType(13);
                break;
            case 10005:
                message.setDisplayType(message.getFromUid() == AccountManager.getInstance().getCurrentUid()
                        ? 12 : 11);
                break;
            case 10006:
                message.setDisplayType(9);
                break;
            case 10007:
                message.setDisplayType(10);
                break;
            case 10008:
                message.setDisplayType(14);
                break;
            default:
                break;
        }

        // Same rule as for user messages: a locally stored status of 4 or 5 wins over the
        // server's.
        SysMessage syMessage = (SysMessage) SysMessageDBUtil.getInstance().get(message.getId());
        if (syMessage != null && (syMessage.getStatus() == 4
                || syMessage.getStatus() == 5)) {
            message.setStatus(syMessage.getStatus());
        }
    }

    /**
     * 上报长连消息到界面
     */
    private void showNotification(SysMessage message) {
        // Returns unless the app is online and either the online-push switch is open, or there is
        // no mobile/PC peer info, or that peer's status is 3. When offline, no notification is
        // ever shown.
        ClientInfo info = MultiPeerUtil.getInstance().getMobileOrPcPeerInfo();
        if (!(HiApplication.isOnline() && SettingLogic.getInstance().getOnlinePushSwitch()
                == UserSetDeviceCommand.ONLINE_PUSH_SWITCH.ONLINE_PUSH_OPEN)
                && !(HiApplication.isOnline() && (info == null || info.status == 3))) {
            return;
        }

        SysMessageEntity msg = new SysMessageEntity();
        msg.title = HiApplication.context.getString(R.string.system_msg);
        // The content depends on the display type set by the prepare methods, so the message must
        // already have been prepared.
        msg.content = buildMessageText(message);
        msg.vid = message.getId();
        MessageBox.getInstance().showSystemNotification(msg);
    }

    /**
     * Tells the server that the user read an app center's messages up to msgId.
     */
    public void readAppCenter(long uid, long agentId, long corpId, long msgId) {
        NetManager.getInstance().sendCommand(new AppCenterReadAckCommand(uid, agentId, corpId, msgId));
    }

    /**
     * 获取未读消息条数
     */
    public void fetchUnreadCount() {
        // Only the account's bdid is sent. The response is handled in the listener, off this call.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bdid", AccountManager.getInstance().getBdid());
        HttpClientMgr.getInstance()
            .get("https://verify-box.example/vbox/get/unreadcount", params, null, new MessageListener() {
                @Override
                public void fail(int errorCode, String errorMsg) {
                    LogUtil.e("VerifyBoxLogic", "code-->" + errorCode);
                }

                @Override
                public void receive(String msg) {

                    JSONObject response = JSON.parseObject(msg);
                    LogUtil.d("VerifyBoxLogic", "getLatestVBoxMessage response:" + response);

                    // Code 0 is success. Any other code is routed to fail, which only logs it, so
                    // the stored unread count stays as it was.
                    final int code = response.getIntValue("code");
                    if (code == 0) {
                        handleUnreadArray(response.getJSONArray("unread"));
                    } else {
                        fail(code, null);
                    }
                }
            });
    }

    /**
     * 上传最新消息的已读ACK
     */
    public void sendLatestMessages() {
        // The database reads run on the task executor. At most two messages are acked, the newest
        // stored row of ver type 1 and of ver type 2. If neither exists, sendReadAck gets an empty
        // list and does nothing.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override public void run() {
                List<SysMessage> messageList = new ArrayList<SysMessage>();
                SysMessage message = SysMessageDBUtil.getInstance().findLastByVerType(1);
                if (message != null) {
                    messageList.add(message);
                }
                SysMessage group = SysMessageDBUtil.getInstance().findLastByVerType(2);
                if (group != null) {
                    messageList.add(group);
                }
                sendReadAck(messageList);
            }
        });
    }

    /**
     * 解析未读列表，并在最近联系人中上报
     * @param unreadJsonArray 每项含 type、unreadcount 和 last_msg，取最新一条消息上报最近联系人
     */
    void handleUnreadArray(JSONArray unreadJsonArray) {
        // The counts of all entries are summed, e.g. entries with unreadcount 2 and 3 give 5.
        // Last_msg is a JSON string that is parsed into a list of messages.
        int unReadCount = 0;
        List<SysMessage> messageList = new ArrayList<SysMessage>();
        for (int i = 0; i < unreadJsonArray.size(); i++) {
            JSONObject unreadJsonObject = unreadJsonArray.getJSONObject(i);
            unReadCount += unreadJsonObject.getIntValue("unreadcount");
            List<SysMessage> list = JSONArray.parseArray(unreadJsonObject.getString("last_msg"), SysMessage.class);

            // A null list in any entry ends the whole method, so nothing is cached, not even
            // messages from earlier entries.
            if (list == null) {
                return;
            }

            for (SysMessage message : list) {
                // Entries of type 1 are prepared as user messages, and every other type as group
                // messages.
                if (unreadJsonObject.getIntValue("type") == 1) {
                    prepareUserMessage(message);
                } else {
                    // A group message of req type 10003 is kept only when the current user is its
                    // finisher. Skipped messages still have their entry's count in the total.
                    if (message.getReqType() == 10003
                            && message.getFinisherUid() != AccountManager.getInstance().getCurrentUid()) {
                        continue;
                    }
                    prepareGroupMessage(message);
                }
                messageList.add(message);
            }
        }

        if (!messageList.isEmpty()) {
            // The sort uses SysMessage's own ordering, and only the first element after sorting is
            // cached, together with the summed count.
            Collections.sort(messageList);
            cacheMessage(messageList.get(0), unReadCount);
        }
    }

    /**
     * 上传已读ACK
     * @param messageList 消息列表
     */
    void sendReadAck(List<SysMessage> messageList) {
        // An empty list sends nothing and leaves the count alone. Otherwise all messages go out in
        // one command.
        if (!messageList.isEmpty()) {
            VerifyReadAckCommand command = new VerifyReadAckCommand(AccountManager.getInstance().getCurrentUid(), messageList);
            NetManager.getInstance().sendCommand(command);
            // The ack key is the largest baseMsgId in the list, e.g. 700 and 950 give 950. It is
            // stored with unread 0, so cacheMessage then ignores anything at or below 950.
            long ackId = 0;
            for (SysMessage message : messageList) {
                if (ackId < message.getBaseMsgId()) {
                    ackId = message.getBaseMsgId();
                }
            }
            updateUnreadCount(0, ackId);
        }
    }

    /**
     * 解析系统消息列表
     */
    List<SysMessage> parseVerifyList(JSONObject object) {

        // Parses the same way as handleMessageList but writes nothing to the database and always
        // sends the ack.
        List<SysMessage> messageList = new ArrayList<SysMessage>();
        List<SysMessage> readAckList = new ArrayList<SysMessage>();

        // The first raw group message is taken for the ack before the 10003 filter, so it is acked
        // even if it is skipped below. A null parse result, for a missing field, counts as empty.
        List<SysMessage> groupList = JSON.parseArray(object.getString("group"), SysMessage.class);

        if (groupList != null && !groupList.isEmpty()) {
            readAckList.add(groupList.get(0));
            for (SysMessage message : groupList) {
                if (message.getReqType() == 10003
                        && message.getFinisherUid() != AccountManager.getInstance().getCurrentUid()) {
                    continue;
                }
                prepareGroupMessage(message);
                messageList.add(message);
            }
        }

        // User messages are all kept, with no filter. Each is prepared in place before the whole
        // list is added.
        List<SysMessage> userList = JSON.parseArray(object.getString("user"), SysMessage.class);

        if (userList != null && !userList.isEmpty()) {
            readAckList.add(userList.get(0));
            for (SysMessage message : userList) {
                prepareUserMessage(message);
            }
            messageList.addAll(userList);
        }

        // The ack is sent before the combined list is sorted, so it uses the first element of each
        // list as the server sent it.
        sendReadAck(readAckList);

        Collections.sort(messageList);

        return messageList;
    }

    /**
     * 获取系统消息列表
     */
    public void fetchVerifyList(final int page) {
        // Without a network the call returns silently and no UI event is sent. Otherwise it
        // requests both types, 5 items, for the given page.
        if (!NetworkUtil2.isNetworkAvailable()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("bdid", AccountManager.getInstance().getBdid());
        params.put("type", "1,2");
        params.put("page", String.valueOf(page));
        params.put("num", "5");
        HttpClientMgr.getInstance()
                .get("https://verify-box.example/vbox/get/verifylist", params, null, new MessageListener() {
                    @Override public void fail(int errorCode, String errorMsg) {
                        LogUtil.e("VerifyBoxLogic", "code-->" + errorCode);
                    }

                    @Override public void receive(String msg) {
                        JSONObject response = JSON.parseObject(msg);
                        LogUtil.d("VerifyBoxLogic", "getVBoxMessageList response:" + response);

                        final int code = response.getIntValue("code");
                        if (code == 0) {
                            // The page number is captured by the listener so that
                            // handleMessageList knows whether this is the first page.
                            handleMessageList(page, response.getJSONObject("verifylist"));
                        } else {
                            fail(code, null);
                        }
                    }
                });
    }

    /**
     * 解析系统消息列表
     */
    void handleMessageList(int page, JSONObject object) {
        // Group and user messages are parsed, filtered and prepared as in parseVerifyList. The
        // rows are then written to the database, and the list sent to the UI is read back from it.
        boolean hasMore = false;
        List<SysMessage> messageList = new ArrayList<SysMessage>();
        List<SysMessage> readAckList = new ArrayList<SysMessage>();

        List<SysMessage> groupList = JSON.parseArray(object.getString("group"), SysMessage.class);

        if (groupList != null && !groupList.isEmpty()) {
            readAckList.add(groupList.get(0));
            for (SysMessage message : groupList) {
                if (message.getReqType() == 10003
                        && message.getFinisherUid() != AccountManager.getInstance().getCurrentUid()) {
                    continue;
                }
                prepareGroupMessage(message);
                messageList.add(message);
            }
        }

        List<SysMessage> userList = JSON.parseArray(object.getString("user"), SysMessage.class);

        if (userList != null && !userList.isEmpty()) {
            readAckList.add(userList.get(0));
            for (SysMessage message : userList) {
                prepareUserMessage(message);
            }
            messageList.addAll(userList);
        }

        Collections.sort(messageList);

        // The first page clears the table before writing, so rows the server no longer returns
        // disappear, and only the first page sends read acks.
        if (page == 1) {
            SysMessageDBUtil.getInstance().deleteAll();
            sendReadAck(readAckList);
        }

        // Stores this page's messages and adds them to rows from earlier pages.
        SysMessageDBUtil.getInstance().replaceAll(messageList);

        // Row limit for the read-back: fewer than 10 messages gives (page-1)*10 + size, e.g. page
        // 2 with 4 messages gives 14. Ten or more gives page*10, e.g. page 3 with 12 gives 30.
        int num = 0;
        if (messageList.size() < 10) {
            num = (page - 1) * 10 + messageList.size();
        } else {
            num = page * 10;
        }

        // Reads the first num stored rows ordered by msg_time descending, so the UI gets the whole
        // list up to this page, not just this page.
        List<SysMessage> list =
                SysMessageDBUtil.getInstance().queryOrderBy(null, null, "msg_time desc", num + "");
        // hasMore is true only when the server flags more group or user items and the read-back
        // returned at least one row.
        if (object.getIntValue("groupmore") == 1 || object.getIntValue("usermore") == 1) {
            if (!list.isEmpty()) {
                hasMore = true;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasMore", hasMore);
        bundle.putParcelableArrayList("messageList", (ArrayList) list);
        // UI event 12567 carries hasMore and the list read back from the database.
        UIEvent.getInstance().sendBundleMessage(12567, bundle);
    }

    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // A SimpleResponse2 is only logged as success or failure. A read-ack notify zeroes the
        // unread count and moves the stored key to the server's lastBaseMsgId, just as a local ack
        // does.
        if (response instanceof SimpleResponse2) {
            if (((SimpleResponse2) response).statusCode != StausCode.SUCCESS) {
                LogUtil.d("VerifyBoxLogic", "上报失败");
            } else {
                LogUtil.d("VerifyBoxLogic", "上报成功");
            }
        } else if (response instanceof VerifyReadAckNotifyResponse) {
            LogUtil.d("VerifyBoxLogic", "VerifyReadAckNotifyResponse");
            VerifyReadAckNotifyResponse res = (VerifyReadAckNotifyResponse) response;
            updateUnreadCount(0, res.lastBaseMsgId);
        }
    }

    /**
     * Timeouts are ignored. sendReadAck has already zeroed the count before sending, so a
     * timed-out ack leaves it zeroed and nothing is retried.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {

    }

    @Override
    public List<String> getCommandNames() {
        // Both the read-ack command and its notify are listed, so that either one reaches
        // onResponse.
        List<String> list = new ArrayList<String>();
        list.add(VerifyReadAckCommand.getCommandName());
        list.add(VerifyReadAckCommand.getNotifyCommandName());
        return list;
    }

    /**
     * 忽略消息
     */
    public void sendIgnoreMessage(final int type, final long verId) {
        // The body holds bdid, type and vid. A JSONException is only logged, and the post is still
        // sent with the fields put before it.
        org.json.JSONObject mJsonObject = new org.json.JSONObject();
        try {
            mJsonObject.put("bdid", AccountManager.getInstance().getBdid());
            mJsonObject.put("type", type);
            mJsonObject.put("vid", verId);
        } catch (JSONException e) {
            LogUtil.e("VerifyBoxLogic", "", e);
        }
        HttpClientMgr.getInstance().post("https://verify-box.example/vbox/ignore/verifylist", mJsonObject, null,
                new MessageListener() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                // A transport failure sends UI event 12564 with the error code as a string, and
                // the stored status is left as it was.
                UIEvent.getInstance().sendStringMessage(12564, errorCode + "");
            }

            @Override
            public void receive(String msg) {
                JSONObject response = JSON.parseObject(msg);
                LogUtil.d("VerifyBoxLogic", "sendIgnoreMessage response: " + response);
                final int code = response.getIntValue("code");
                final String errmsg = response.getString("msg");
                // Status 3 is stored before the code is checked, so the row is marked even when
                // the server returns a non-zero code.
                SysMessageDBUtil.getInstance().updateStatus(verId, 3);
                // Success sends UI event 12563 with the ignored id. Any other code sends 12564
                // with the server's msg text.
                if (code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("verId", verId);
                    UIEvent.getInstance().sendBundleMessage(12563, bundle);
                    return;
                }
                UIEvent.getInstance().sendStringMessage(12564, errmsg);
            }
        });
    }

    /**
     * 长连通知更新VerifyBox
     */
    public void refreshVerifyBox(final SysMessage message) {

        // The unread count is always refreshed. The list is fetched again only while one of the
        // two system-message screens is on top.
        fetchUnreadCount();

        if (BaseBridgeActivity.getTopActivity() instanceof SystemMessage
                || BaseBridgeActivity.getTopActivity() instanceof SystemMsgDetail) {
            Map<String, String> params = new HashMap<String, String>();

            params.put("bdid", AccountManager.getInstance().getBdid());
            params.put("type", "1,2");
            params.put("page", "1");
            params.put("num", "5");

            // A first-page request with the same parameters as fetchVerifyList. The result goes
            // through parseVerifyList (acks, no database writes) and UI event 12566 with
            // forceHasMore set to true.
            HttpClientMgr.getInstance().get("https://verify-box.example/vbox/get/verifylist", params, null,
                    new MessageListener() {
                @Override
                public void fail(int errorCode, String errorMsg) {
                    LogUtil.e("VerifyBoxLogic", "code-->" + errorCode);
                }

                @Override
                public void receive(String msg) {
                    JSONObject response = JSON.parseObject(msg);
                    LogUtil.d("VerifyBoxLogic", "getVBoxMessageList response:" + response);
                    final int code = response.getIntValue("code");
                    if (code == 0) {
                        List<SysMessage> messageList = parseVerifyList(response.getJSONObject("verifylist"));
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("forceHasMore", true);
                        bundle.putParcelableArrayList("messageList", (ArrayList) messageList);
                        UIEvent.getInstance().sendBundleMessage(12566, bundle);
                    } else {
                        fail(code, null);
                    }
                }
            });
        }
    }

    /**
     * 生成消息文案
     * @return 消息文本内容
     */
    public String buildMessageText(SysMessage message) {
        // The sender is shown by default. Display types 0 and 3 switch to the recipient, and 7, 9,
        // 10 and 12 switch to the finisher. verId follows the same choice and is used for the
        // contact lookup and the "you" check.
        long verId = message.getFromUid();
        int status = message.getStatus();
        int displayType = message.getDisplayType();
        String verName = message.getFromName();
        String verAccount = message.getFromAccount();
        String finisher = "";

        if (displayType == 0
                || displayType == 3) {
            verId = message.getToUid();
            verName = message.getToName();
            verAccount = message.getToAccount();
        } else if (displayType == 12
                || displayType == 9
                || displayType == 10
                || displayType == 7) {
            verId = message.getFinisherUid();
            verName = message.getFinisherName();
            verAccount = message.getFinisher();
        }

        final String toName = message.getToName();
        final String toAccount = message.getToAccount();
        final String verfifyName = (verName == null ? "" : verName);
        // When both name and account are present and the account is not the text "null", the label
        // is name<account>, e.g. "A" and "a1" give "A<a1>".
        if (!TextUtils.isEmpty(verName) && !TextUtils.isEmpty(verAccount)
                && !"null".equalsIgnoreCase(verAccount)) {
            finisher = verfifyName.concat("<" + verAccount + ">");
        } else { // 从联系人信息中获取
            String actByName = verfifyName;
            String actByAccount = (TextUtils.isEmpty(verAccount) || "null".equalsIgnoreCase(verAccount))
                    ? "" : verAccount;
            // Otherwise a contact found by verId replaces both name and account. The label falls
            // back to whichever of the two is non-empty, and to "--" when both are empty.
            Contact contact = FriendManager.getInstance().getContact(verId);
            if (contact != null) {
                actByName = contact.getDisplayName();
                actByAccount = contact.baiduId;
            }
            if (!TextUtils.isEmpty(actByName) && !TextUtils.isEmpty(actByAccount)) {
                finisher = actByName.concat("<" + actByAccount + ">");
            } else {
                if (!TextUtils.isEmpty(actByName)) {
                    finisher = actByName;
                } else if (!TextUtils.isEmpty(actByAccount)) {
                    finisher = actByAccount;
                } else {
                    finisher = "--";
                }
            }
        }

        String result = "";
        // The display type picks the template. Types 1 and 3 share one, and any type not listed
        // gives an empty string. Group templates take the target as toName<toAccount>, with a null
        // toName written as empty.
        switch (displayType) {
            case 1:
            case 3:
                final String strAgree = HiApplication.context.getResources().
                        getString(R.string.system_add_and_agree);
                result = finisher + strAgree;
                break;
            case 2:
                final String strContent = HiApplication.context.getResources().
                        getString(R.string.system_content);
                result = finisher + strContent;
                break;
            case 5:
                final String strData = HiApplication.context.getResources().
                        getString(R.string.system_add_your_request);
                result = finisher + strData;
                break;
            case 0: //拒绝加你为好友
                final String denyMessage = HiApplication.context.getResources().
                        getString(R.string.system_deny_your_request);
                result = finisher + denyMessage;
                break;
            case 6:
                final String strMessage = HiApplication.context.getResources().
                        getString(R.string.system_group_req_add,
                                finisher,
                                (toName == null ? "" : toName)
                                + "<" + toAccount + ">");
                // Auto-validate 1 switches to the success template, with the same arguments as the
                // request template.
                if (message.getAutoValidate() == 1) {
                    String agreeMessage = HiApplication.context.getResources().
                            getString(R.string.system_group_other_add_success,
                                    finisher,
                                    (toName == null ? "" : toName) + "<" + toAccount + ">");
                    result = agreeMessage;
                } else {
                    result = strMessage;
                }
                break;
            case 13:
                final String strDisband = HiApplication.context.getResources().
                        getString(R.string.system_disband_group,
                                (toName == null ? "" : toName) + "<" + toAccount + ">");
                result = strDisband;
                break;
            case 8:
                final String strMember = HiApplication.context.getResources().
                        getString(R.string.system_group_out,
                                (toName == null ? "" : toName) + "<" + toAccount + ">");
                result = strMember;
                break;
            case 7:
                // Only status 2 or 1 produces text, and any other status leaves the result empty.
                // Display type 12 below follows the same rule.
                if (status == 2) {
                    final String strFail = HiApplication.context.getResources().
                            getString(R.string.system_group_add_failure, finisher);
                    result = strFail;
                } else if (status == 1) {
                    final String strSuc = HiApplication.context.getResources().
                            getString(R.string.system_group_add_success, finisher);
                    result = strSuc;
                }
                break;
            case 15:
                final String strNotify1 = HiApplication.context.getResources().
                            getString(R.string.group_sys_msg1);
                final String strNotify2 = HiApplication.context.getResources().
                            getString(R.string.group_sys_msg2);
                result = strNotify1 + (toName == null ? "" : toName) + "<" + toAccount + ">" + strNotify2;

            break;
            case 9:
                {
                    String format = HiApplication.context.getResources().
                            getString(R.string.system_group_msg2,
                                    ((toName == null ? "" : toName) + "<" + toAccount + ">"));
                    String actUser = finisher;
                    String actID = verId + "";
                    // verId and the current uid are compared as decimal strings. A match replaces
                    // the actor label with the "you" resource.
                    if (actID.equals(AccountManager.getInstance().getCurrentUid() + "")) {
                        actUser = HiApplication.context.getResources().getString(R.string.you);
                    }
                    result = HiApplication.context.getResources().getString(R.string.system_group_msg1,
                            actUser, format);
                }
                break;
            case 10:
                {
                    String format2 = HiApplication.context.getResources().
                            getString(R.string.system_group_msg4,
                                    ((toName == null ? "" : toName) + "<" + toAccount + ">"));
                    String actUser2 = finisher;
                    String actID2 = verId + "";
                    if (actID2.equals(AccountManager.getInstance().getCurrentUid() + "")) {
                        actUser2 = HiApplication.context.getResources().getString(R.string.you);
                    }
                    result = HiApplication.context.getResources().getString(R.string.system_group_msg3,
                            actUser2, format2);
                }
                break;
            case 11:
                final String strtransfer = HiApplication.context.getResources().
                        getString(R.string.system_transfer_to_you,
                                finisher,
                                (toName == null ? "" : toName) + "<" + toAccount + ">");
                result = strtransfer;
                break;
            case 12:
                if (status == 2) {
                    final String strFail = HiApplication.context.getResources().
                            getString(R.string.system_refuse_transfer_request,
                                    finisher,
                                    (toName == null ? "" : toName) + "<" + toAccount + ">");
                    result = strFail;
                } else if (status == 1) {
                    final String strSuc = HiApplication.context.getResources().
                            getString(R.string.system_accept_transfer_request,
                                    finisher,
                                    (toName == null ? "" : toName) + "<" + toAccount + ">");
                    result = strSuc;
                }
                break;
            case 14:

                final String strNotify = HiApplication.context.getResources().
                        getString(R.string.system_group_msg6,
                                finisher,
                                (toName == null ? "" : toName) + "<" + toAccount + ">");
                result = strNotify;

                break;
            case 16:
                String actUser = finisher;
                String actID = verId + "";
                String you = HiApplication.context.getResources().getString(R.string.you);
                if (actID.equals(AccountManager.getInstance().getCurrentUid() + "")) {
                    actUser = you;
                }
                String format = HiApplication.context.getResources().
                        getString(R.string.system_quit_group);
                String groupStr = HiApplication.context.getResources().getString(R.string.group);
                // The format resource is filled with the group word plus the target and appended
                // to the actor label, which may be "you".
                actUser += String.format(format, groupStr + (toName == null ? "" : toName) + "<" + toAccount + ">");
                result = actUser;
                break;
            default:
                break;
        }

        return result;
    }
}
