/*
 * Turns voice-call state changes and conference events into stored call-log entries, and turns
 * stored log codes back into display text. The event methods (onCallStateChanged, onMemberUpdate
 * and the send* methods) pick a numeric log code, a threadType and a store path. They then call
 * one of the private helpers, which build a CallLogEntity, save it through CallLogLogic and return
 * a ChatMessage. When the entry belongs to the chat whose id equals CallLogLogic's current chat
 * id, CallInteractor2 is told to refresh. A CallSessionState field remembers which states were
 * already handled, so repeated callbacks write one entry per state. The static methods work the
 * other way: parseVoipLogCode reduces XML to a hyphen-joined code string, and buildCallLogText
 * renders such a string as localized text.
 */
package com.baidu.hi.voice.presenter;

import android.content.Context;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.db.MeetingDBUtil;
import com.baidu.hi.entity.CallLogEntity;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.CallLogLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.interactor.VoiceListeners;
import com.baidu.hi.voice.multimedia.IncomingCall;
import com.baidu.hi.voice.utils.VoiceCallUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CallLogManager implements VoiceListeners.AbortListener, VoiceListeners.MemberListener {
    private static final String TAG = "VoiceCallLog";
    private final CallLogLogic messageLogic;
    /**
     * Null until the first onCallStateChanged call. It is replaced there whenever getCallMode()
     * returns a value different from the stored key.
     */
    private CallSessionState callSessionState = null;

    /**
     * 记录同一次通话中各状态是否已经处理过
     */
    private static class CallSessionState {
        /**
         * Key compared with VoiceCall.getCallMode() in onCallStateChanged. A different value makes
         * a fresh object with all four flags false.
         */
        final int sessionId;
        /**
         * Each flag is set the first time its state is seen and is never cleared, so a second
         * callback with the same state and key writes nothing.
         */
        boolean connectingLogged = false;
        boolean isConnected = false;
        boolean isActive = false;
        boolean disconnectedLogged = false;

        CallSessionState(int sessionId) {
            this.sessionId = sessionId;
        }
    }

    public CallLogManager(Context context) {
        // All inserts in this class go through this CallLogLogic instance. The current-chat checks
        // fetch the singleton again through getInstance().
        messageLogic = CallLogLogic.getInstance();
    }

    /**
     * Passes the same text as both content and votContent. Callers use insertLogEntryIfAbsent
     * directly when the code string needs an extra part, e.g. content "21" with votContent
     * "21-<duration>".
     */
    private ChatMessage createLogEntry(long uid, long ownerId, long sessionId, long msgId, String content, int threadType,
                                       int msgType) {
        return insertLogEntryIfAbsent(uid, ownerId, sessionId, msgId, content, content, threadType, msgType);
    }

    /**
     * Returns null in three cases: a meeting row already has hibox_imid equal to the sessionId
     * argument, VoiceCallUtils.isInNumberRange(sessionId) holds, or saveEntry returns an id of 0
     * or less. Callers in onCallStateChanged pass peerUid in the sessionId slot and the chat key
     * in the ownerId slot, so both checks look at the peer's id.
     */
    private ChatMessage insertLogEntryIfAbsent(long uid, long ownerId, long sessionId, long msgId,
                                               String content, String votContent, int threadType,
                                               int msgType) {
        // The long is turned into a string by concatenating it with "", and that string is bound
        // to the single ? placeholder.
        if (MeetingDBUtil.getMeetingDBUtil().findOneWhere("hibox_imid=?",
                new String[]{sessionId + ""}) != null) {
            return null;
        }
        if (VoiceCallUtils.isInNumberRange(sessionId)) {
            return null;
        }
        // Entries made here always pass null before content, and the constants 1 and 7, in the
        // slots where createAndSaveLogEntry passes 2 or 6 and 8.
        CallLogEntity entity = CallLogEntity.create(uid, ownerId, sessionId, msgId, null,
                content, votContent, 1,
                7, threadType, msgType, true);
        long id = messageLogic.saveEntry(entity);
        // Only a positive id counts as saved. Anything else returns null, which makes every caller
        // skip the refresh notification.
        if (id > 0) {
            return CallLogLogic.toChatMessage(uid, id, entity);
        } else {
            return null;
        }
    }

    /**
     * Forwards with votContent null, content repeated as convertContent, votContentType 1 and
     * votShow true, and keeps the given baseMsgId. createSimpleLogEntry is the same except that
     * the id is fixed at 0.
     */
    private ChatMessage createLogEntryFlagged(long uid, long ownerId, long sessionId, long baseMsgId,
                                              String content, int threadType, boolean forceNew) {
        return createAndSaveLogEntry(uid, ownerId, sessionId, baseMsgId,
                (String) null, content, content,
                threadType, forceNew, 1, true);
    }

    /**
     * Picks the insert path from ownerId alone. When VoiceCallUtils.isOverFiveBillion(ownerId)
     * holds, the entity is built with 6 and stored by insertMultiConfEntry; otherwise it is built
     * with 2 and stored by insertSingleEntry. Both paths pass forceNew through. No meeting-table
     * or number-range check is done here, unlike insertLogEntryIfAbsent.
     */
    private ChatMessage createAndSaveLogEntry(long uid, long ownerId, long sessionId, long baseMsgId,
                                              String votContent,
                                              String content, String convertContent, int threadType,
                                              boolean forceNew, int votContentType, boolean votShow) {

        CallLogEntity entity;
        long id;
        boolean isBigConf = VoiceCallUtils.isOverFiveBillion(ownerId);
        if (isBigConf) {
            entity = CallLogEntity.create(uid, ownerId, sessionId, baseMsgId, votContent,
                    content, convertContent, 6,
                    8, threadType, votContentType, votShow);
            id = messageLogic.insertMultiConfEntry(entity, forceNew);
        } else {
            entity = CallLogEntity.create(uid, ownerId, sessionId, baseMsgId, votContent,
                    content, convertContent, 2,
                    8, threadType, votContentType, votShow);
            id = messageLogic.insertSingleEntry(entity, forceNew);
        }
        // Positive ids become a message through toChatMessageMulti rather than the toChatMessage
        // used by insertLogEntryIfAbsent. Other ids give null.
        if (id > 0) {
            return CallLogLogic.toChatMessageMulti(uid, id, entity);
        } else {
            return null;

        }

    }

    /**
     * Same as createLogEntryFlagged, but with the base message id fixed at 0L.
     */
    private ChatMessage createSimpleLogEntry(long uid, long ownerId, long sessionId, String content,
                                             int threadType, boolean forceNew) {
        return createAndSaveLogEntry(uid, ownerId, sessionId, 0L,
                null, content, content, threadType,
                forceNew, 1, true);
    }

    /**
     * Renders a hyphen-separated code string, such as parseVoipLogCode output or a stored
     * votContent, into localized text through HiApplication.context. Only the first part picks the
     * case. The second part is a member count for codes 4 and 34 and is inserted as text for 21. A
     * null input, a blank or non-numeric first part, or an unlisted code gives "". For example,
     * "4-3" gives multi_conf_add_member formatted with 3, while "4-x" and "4" give "".
     */
    public static String buildCallLogText(ChatMessage curMessage, String votContent) {
        if (votContent == null) {
            return "";
        }
        // Parts after the first are read only by the cases that need them, and each such read is
        // guarded by a length check.
        String[] values = votContent.split("-");
        String firstValue = values[0];
        // Blank or non-numeric leading parts end here with "" before Integer.valueOf is reached.
        if (firstValue.trim().length() < 1 || !ToastUtil.isNumeric(firstValue)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Several codes share one text: 22 and 36 give double_rejected_caller; 38, 39, 40, 47 and
        // 48 give double_intercept_pstn; 42 and 49 give multi_no_join_timeout.
        switch (Integer.valueOf(firstValue)) {
            case 1:
                builder.append(HiApplication.context.getString(R.string.double_conf_no_ability_caller));
                break;
            case 2:
                builder.append(HiApplication.context.getString(R.string.double_conf_no_ability_callee));
                break;
            case 3:
                builder.append(HiApplication.context.getString(R.string.double_conf_create));
                break;
            case 4:
                if (values.length > 1 && ToastUtil.isNumeric(values[1])) {
                    builder.append(String.format(HiApplication.context.getString(R.string.multi_conf_add_member),
                            Integer.valueOf(values[1])));
                }
                break;
            case 5:
                builder.append(HiApplication.context.getString(R.string.error_create_voice_conf_fail));
                break;
            case 21:
                // The second part is not checked for digits, so "21-abc" formats double_conf_over
                // with "abc". A bare "21" yields "".
                if (values.length > 1) {
                    builder.append(String.format(HiApplication.context.getString(R.string.double_conf_over), values[1]));
                }
                break;
            case 22:
                builder.append(HiApplication.context.getString(R.string.double_rejected_caller));
                break;
            case 23:
                builder.append(HiApplication.context.getString(R.string.double_rejected_callee));
                break;
            case 24:
                builder.append(HiApplication.context.getString(R.string.double_join_timeout_calleer));
                break;
            case 25:
                builder.append(HiApplication.context.getString(R.string.double_join_timeout_callee));
                break;
            case 26:
                builder.append(HiApplication.context.getString(R.string.double_cancelled_caller));
                break;
            case 27:
                builder.append(HiApplication.context.getString(R.string.double_cancelled_callee));
                break;
            case 28:
                // With a message, curMessage.time is parsed as a long, formatted with the
                // yyyy-MM-dd HH:mm pattern and passed through DateUtil.formatTime. Without a
                // message, as from getCallLogText, the untimed text is used.
                if (curMessage != null) {
                    String time = DateUtil.formatTime(DateUtil.format(Long.parseLong(curMessage.time), "yyyy-MM-dd HH:mm"));
                    builder.append(HiApplication.context.getString(R.string.multi_conf_over_with_time, time));
                } else {
                    builder.append(HiApplication.context.getString(R.string.multi_conf_over));
                }
                break;
            case 29:
                builder.append(HiApplication.context.getString(R.string.double_network_timeout));
                break;
            case 31: {
                // Operator name rule shared by codes 31 to 34: "you" text when the sender is the
                // current user. Otherwise the current account's own display name is the fallback,
                // and it is replaced by the contact found for curMessage.imid when that lookup
                // succeeds.
                if (curMessage != null) {
                    String operatorName;
                    if (curMessage.fromId == AccountManager2.getInstance().getCurrentUid()) {
                        operatorName = HiApplication.context.getString(R.string.voip_you);
                    } else {
                        operatorName = AccountManager2.getInstance().getCurrentContact().getDisplayName();
                        Contact contact = ContactManager.getInstance().getContactById(curMessage.imid);
                        if (contact != null) {
                            operatorName = contact.getDisplayName();
                        }
                    }
                    builder.append(HiApplication.context.getString(R.string.multi_conf_cancelled, operatorName));
                } else {
                    builder.append(HiApplication.context.getString(R.string.multi_canceled));
                }
                break;
            }
            // Same operator lookup as code 31. Without a message it falls back to multi_conf_over,
            // the same text as code 28 without a time.
            case 32: {
                if (curMessage != null) {
                    String operatorName;
                    if (curMessage.fromId == AccountManager2.getInstance().getCurrentUid()) {
                        operatorName = HiApplication.context.getString(R.string.voip_you);
                    } else {
                        operatorName = AccountManager2.getInstance().getCurrentContact().getDisplayName();
                        Contact contact = ContactManager.getInstance().getContactById(curMessage.imid);
                        if (contact != null) {
                            operatorName = contact.getDisplayName();
                        }
                    }
                    builder.append(HiApplication.context.getString(R.string.multi_conf_force_over, operatorName));
                } else {
                    builder.append(HiApplication.context.getString(R.string.multi_conf_over));
                }
                break;
            }
            // Without a message this falls back to double_conf_create, the text of code 3.
            case 33: {
                if (curMessage != null) {
                    String operatorName;
                    if (curMessage.fromId == AccountManager2.getInstance().getCurrentUid()) {
                        operatorName = HiApplication.context.getString(R.string.voip_you);
                    } else {
                        operatorName = AccountManager2.getInstance().getCurrentContact().getDisplayName();
                        Contact contact = ContactManager.getInstance().getContactById(curMessage.imid);
                        if (contact != null) {
                            operatorName = contact.getDisplayName();
                        }
                    }
                    builder.append(String.format(HiApplication.context.getString(R.string.multi_conf_create), operatorName));
                } else {
                    builder.append(HiApplication.context.getString(R.string.double_conf_create));
                }
                break;
            }
            // Without a message this behaves exactly like code 4. With a message it still needs a
            // numeric second part. For example, "34-2" sent by another user formats
            // multi_conf_add_member_log with that contact's name and 2.
            case 34: {
                if (curMessage == null) {
                    if (values.length > 1 && ToastUtil.isNumeric(values[1])) {
                        builder.append(String.format(HiApplication.context.getString(R.string.multi_conf_add_member),
                                Integer.valueOf(values[1])));
                    }
                    break;
                }
                if (values.length > 1 && ToastUtil.isNumeric(values[1])) {
                    int memberCount = Integer.valueOf(values[1]);
                    String operatorName;
                    if (curMessage.fromId == AccountManager2.getInstance().getCurrentUid()) {
                        operatorName = HiApplication.context.getString(R.string.voip_you);
                    } else {
                        operatorName = AccountManager2.getInstance().getCurrentContact().getDisplayName();
                        Contact contact = ContactManager.getInstance().getContactById(curMessage.imid);
                        if (contact != null) {
                            operatorName = contact.getDisplayName();
                        }
                    }
                    builder.append(String.format(HiApplication.context.getString(R.string.multi_conf_add_member_log),
                            operatorName, Integer.valueOf(memberCount)));
                }
                break;
            }
            case 35:
                builder.append(HiApplication.context.getString(R.string.double_cancelled_callee_timeout));
                break;
            case 36:
                builder.append(HiApplication.context.getString(R.string.double_rejected_caller));
                break;
            case 37:
                builder.append(HiApplication.context.getString(R.string.voice_outgoing_call_callee_busy));
                break;
            case 38:
            case 39:
            case 48:
                builder.append(HiApplication.context.getString(R.string.double_intercept_pstn));
                break;
            case 40:
                builder.append(HiApplication.context.getString(R.string.double_intercept_pstn));
                break;
            case 41:
                builder.append(HiApplication.context.getString(R.string.double_leave_network));
                break;
            case 42:
                builder.append(HiApplication.context.getString(R.string.multi_no_join_timeout));
                break;
            case 43:
                builder.append(HiApplication.context.getString(R.string.opposite_media_stop_leave));
                break;
            case 45:
                builder.append(HiApplication.context.getString(R.string.voice_network_probe_failed));
                break;
            case 46:
                builder.append(HiApplication.context.getString(R.string.double_intercept_pstn_remote));
                break;
            case 47:
                builder.append(HiApplication.context.getString(R.string.double_intercept_pstn));
                break;
            case 49:
                builder.append(HiApplication.context.getString(R.string.multi_no_join_timeout));
                break;
            case 50:
                builder.append(HiApplication.context.getString(R.string.opposite_media_cancel_stop_leave));
                break;
            // Codes with no case, such as 30 or 44, leave the builder empty and return "".
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Walks the whole XML and, for each voip start tag, appends its c1, c2 and p attributes joined
     * by "-". Missing attributes are skipped, so <voip c1="21" c2="x"/> gives "21-x" and a tag
     * with only c2 gives "-<c2>". Parts from several voip tags run together in one builder with no
     * separator between tags. A document with no voip tag returns "".
     */
    public static String parseVoipLogCode(String data) {

        XmlPullParser parser = Xml.newPullParser();
        StringReader br = new StringReader(data);

        String type = "";
        StringBuilder builder = new StringBuilder();
        try {
            parser.setInput(br);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("voip".equals(parser.getName())) {
                            String c1 = parser.getAttributeValue(null, "c1");
                            String c2 = parser.getAttributeValue(null, "c2");
                            String p = parser.getAttributeValue(null, "p");
                            if (null != c1) {
                                builder.append(c1);
                            }
                            if (null != c2) {
                                builder.append("-").append(c2);
                            }
                            if (null != p) {
                                builder.append("-").append(p);
                            }
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
            // type is assigned only after the loop ends normally, so a parse or I/O error part-way
            // returns "" even if parts were already gathered.
            if (builder.length() > 0) {
                type = builder.toString();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            // Runs on both success and failure, so the reader is closed on every exit path.
            IoUtils.closeQuietly(br);
        }
        return type;
    }

    /**
     * Renders without a message, so codes 28 and 31 to 34 use their message-free texts.
     */
    public static String getCallLogText(String votContent) {
        return buildCallLogText(null, votContent);
    }

    /**
     * Writes only for CONNECTED (content "3") and DISCONNECTED (content "1"); every other state
     * leaves msg empty and writes nothing. The entry takes peerUid as uid, sessionId as both owner
     * and session id, and selfUid in the message-id slot. Its threadType is 39 when the peer is
     * the current user and 40 otherwise, and msgType is 1.
     */
    public void sendCallStateLog(long selfUid, long peerUid, long sessionId,
                                 VoiceCall.CallState state) {
        String msg = "";
        String p = "";
        if (state == VoiceCall.CallState.CONNECTED) {
            msg = String.valueOf(3);
            p = String.valueOf(3);
        } else if (state == VoiceCall.CallState.DISCONNECTED) {
            msg = String.valueOf(1);
            p = String.valueOf(2);
        }
        if (!msg.isEmpty() && !p.isEmpty()) {
            int ps;
            if (peerUid == AccountManager2.getInstance().getCurrentUid()) {
                ps = 39;
            } else {
                ps = 40;
            }
            ChatMessage curMessage = createLogEntry(peerUid, sessionId, sessionId, selfUid, msg, ps, 1);
            if (curMessage != null) {
                // Refresh only when the chat open in CallLogLogic is this session. Entries for
                // other chats are stored without touching the visible list. The same check follows
                // the other inserts below.
                if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                    CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                }
            }
        }
    }

    /**
     * Writes at most one entry. If any participant's imid equals the current uid, it logs a
     * successful start (code 33 through sendMultiConfCreateCf) and stops scanning. An empty list,
     * or one without the current user, writes nothing. participants must not be null, because the
     * for-each loop iterates it directly.
     */
    public void sendMultiConfAddMemberCf(long uid, long ownerId, long sessionId, List<Participant> participants) {
        LogUtil.voip(TAG, "sendMultiConfAddMemberCfMsg");
        for (Participant participant : participants) {
            if (participant.imid == AccountManager2.getInstance().getCurrentUid()) {
                sendMultiConfCreateCf(uid, ownerId, sessionId, true);
                break;
            }
        }
    }

    /**
     * Success logs code 33 with uid as the base message id, and failure logs 42 with id 0. The
     * arguments are rearranged for createLogEntryFlagged: ownerId fills the uid and session slots
     * and sessionId fills the owner slot. That makes sessionId the value that picks the multi or
     * single insert. threadType is 41 and forceNew is true.
     */
    public void sendMultiConfCreateCf(long uid, long ownerId, long sessionId, boolean isStartSuccess) {
        LogUtil.voip(TAG, "sendMultiConfCreateCfMsg");
        int votContentType;
        long privateSid = 0;
        if (isStartSuccess) {
            privateSid = uid;
            votContentType = 33;
        } else {
            votContentType = 42;
        }
        ChatMessage curMessage = createLogEntryFlagged(ownerId, sessionId, ownerId, privateSid, votContentType + "", 41, true);
        if (curMessage != null) {
            if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
            }
        }
    }

    /**
     * Logs code 33 for an incoming conference notification. The last participant's imid fills the
     * uid and session slots, the notification id fills the owner slot (so it picks the insert
     * path), and the notification's baseMsgId is kept.
     */
    public void sendMultiConfCreateMsgCf(VoiceCall call, IncomingCall notification) {
        long baseMsgId = notification.baseMsgId;
        long chatId = notification.getLastParticipant().imid;
        long mProcessSessionId = notification.getId();
        ChatMessage curMessage = createLogEntryFlagged(chatId, mProcessSessionId, chatId, baseMsgId, String.valueOf(33), 41, true);
        if (curMessage != null) {
            if (CallLogLogic.getInstance().getCurrentChatId() == mProcessSessionId) {
                CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
            }
        }
    }

    @Override
    public void onMemberUpdate(VoiceCall call, boolean added, long uid, long sessionId) {
        LogUtil.voip(TAG, "onMultiCallOver");
        if (!added) {
            ChatMessage curMessage =
                    createSimpleLogEntry(uid, sessionId, uid, String.valueOf(28), 41, true);
            if (curMessage != null) {
                if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                    CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                }
            }
        } else {
            if (AccountManager2.getInstance().getCurrentUid() != uid) {
                ChatMessage curMessage = createSimpleLogEntry(uid, sessionId, uid,
                        String.valueOf(49), 41, true);
                if (curMessage != null) {
                    if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                        CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                    }
                }
            }
        }

    }

    @Override
    public void onCallStateChanged(VoiceCall call) {
        // The key check runs before the IDLE return. An IDLE callback with a new getCallMode()
        // value therefore still resets all flags.
        if (callSessionState == null || callSessionState.sessionId != call.getCallMode()) {
            callSessionState = new CallSessionState(call.getCallMode());
        }

        VoiceCall.CallState state = call.getState();
        if (state == VoiceCall.CallState.IDLE) {
            return;
        }

        long selfUid = AccountManager2.getInstance().getCurrentUid();
        long sessionId;
        long peerUid;

        // Two-party calls use the current party's imid, the chat with that person, as the key.
        // Conferences use the call id.
        sessionId = call.isDoubleCall() ?
                call.getCurrentParty().imid : call.getId();

        // Two-party calls take the current party. Incoming conferences take getPeer(), or
        // getMainPeer() when getPeer() is null. Outgoing conferences take the current user.
        peerUid = call.isDoubleCall() ? call.getCurrentParty().imid :
                (call.getDirection() == VoiceCall.CallDirection.INCOMING ?
                        (call.getPeer() == null ?
                                call.getMainPeer().imid :
                                call.getPeer().imid) : selfUid);


        // 39 when the incoming party is the current user, 40 for other two-party calls, 41 for
        // conferences. Several disconnect branches below change it to 41 before the final write.
        int ps = call.isDoubleCall() ? (call.getIncomingParty().imid == selfUid ?
                39 :
                40) :
                41;

        String msg = null;
        String keyPad = null;
        // Each branch also requires its flag to be clear. A repeated state therefore passes
        // through the whole chain and only reaches the closing state log.
        if (state == VoiceCall.CallState.CONNECTING && !callSessionState.connectingLogged) {
            LogUtil.voip(TAG, "Connecting");
            callSessionState.connectingLogged = true;
        } else if (state == VoiceCall.CallState.CONNECTED && !callSessionState.isConnected) {
            LogUtil.voip(TAG, "Connected");
            callSessionState.isConnected = true;
        } else if (state == VoiceCall.CallState.ACTIVE && !callSessionState.isActive) {
            LogUtil.voip(TAG, "Active");
            callSessionState.isActive = true;
        } else if (state == VoiceCall.CallState.DISCONNECTED && !callSessionState.disconnectedLogged) {
            LogUtil.voip(TAG, "Disconnected");
            callSessionState.disconnectedLogged = true;

            // In this branch msg is the code for the final entry. keyPad, when set, is the longer
            // votContent stored with it. Some cases write an earlier entry themselves before
            // setting msg.
            if (call.isDoubleCall()) {
                final int endCode = call.getDisconnectReason();
                switch (endCode) {
                    case 1:
                    case 2:
                    case 11:
                    case 12:
                    case 16:
                    case 20:
                    case 303:
                        // With a duration, codes 12, 16, 11, 20, and code 1 at party level 10, go
                        // to the else branch: they store "21-<duration>" first, then a final 41
                        // (or 40 for 16 and 20) at threadType 41. For example, code 16 with
                        // duration "x" writes content "21" with votContent "21-x", then content
                        // "40" with votContent "40".
                        if (StringUtils2.isNotEmpty(call.getDuration())) {
                            if (endCode != 12 && endCode != 16 && endCode != 11 && endCode != 20
                                    && (endCode != 1 || call.getCurrentParty().getLevel() != 10)) {
                                // Code 2 from a party at level 10 or 12 gets the completed-call
                                // entry plus a final 43 entry. Codes 1 (not at level 10), 303, and
                                // code 2 at other levels get a single final 21 whose keyPad
                                // carries the duration.
                                if (endCode == 2
                                        && (call.getCurrentParty().getLevel() == 10 || call.getCurrentParty().getLevel() == 12)) {
                                    ChatMessage curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                            String.valueOf(21),
                                            String.valueOf(21) + "-" + call.getDuration(),
                                            ps, 1);
                                    if (curMessage != null) {
                                        if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                            CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                        }
                                    }
                                    ps = 41;
                                    msg = String.valueOf(43);
                                    keyPad = msg;
                                } else {
                                    msg = String.valueOf(21);
                                    keyPad = msg + "-" + call.getDuration();
                                }
                            } else {
                                ChatMessage curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                        String.valueOf(21),
                                        String.valueOf(21) + "-" + call.getDuration(),
                                        ps, 1);
                                if (curMessage != null) {
                                    if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                        CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                    }
                                }
                                if (endCode != 16 && endCode != 20) {
                                    msg = String.valueOf(41);
                                } else {
                                    msg = String.valueOf(40);
                                }
                                ps = 41;
                                keyPad = msg;
                            }
                        } else if (endCode == 2) {
                            ps = 39;
                            msg = String.valueOf(27);
                        } else {
                            if (endCode == 11 && call.getDirection() == VoiceCall.CallDirection.OUTGOING) {
                                ChatMessage curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                        String.valueOf(26), String.valueOf(26), ps, 1);
                                if (curMessage != null) {
                                    if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                        CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                    }
                                }
                            } else if (endCode == 11 && call.getDirection() == VoiceCall.CallDirection.INCOMING) {
                                ChatMessage curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                        String.valueOf(25), String.valueOf(25), ps, 1);
                                if (curMessage != null) {
                                    if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                        CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                    }
                                }
                            }
                            ps = 41;
                            msg = String.valueOf(29);
                        }
                        break;
                    case 3:
                        msg = String.valueOf(23);
                        break;
                    case 4:
                        // The outgoing party's reject reason picks the code: 1 gives 22, 2 gives
                        // 37, 3 gives 36, 4 to 8 give 1, and 10 gives 45 with keyPad set and
                        // threadType 41. Any other reason falls back to 22.
                        switch (call.getOutgoingParty().getRejectReason()) {
                            case 1:
                                msg = String.valueOf(22);
                                break;
                            case 2:
                                msg = String.valueOf(37);
                                break;
                            case 3:
                                msg = String.valueOf(36);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                msg = String.valueOf(1);
                                break;
                            case 10:
                                msg = String.valueOf(45);
                                keyPad = String.valueOf(45);
                                ps = 41;
                                break;
                            default:
                                msg = String.valueOf(22);
                                break;
                        }
                        break;
                    case 5:
                        // When the incoming party's mic volume is 6, 26 is written first and the
                        // final entry becomes 38 at threadType 41. Otherwise 26 is the only entry.
                        if (call.getIncomingParty().getMicVolume() == 6) {
                            ChatMessage curMessage = createLogEntry(selfUid, sessionId, peerUid, 0L,
                                    String.valueOf(26), ps, 1);
                            if (curMessage != null) {
                                if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                    CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                }
                            }
                            ps = 41;
                            msg = String.valueOf(38);
                        } else {
                            msg = String.valueOf(26);
                        }
                        break;
                    case 6:
                        // When the current party exists and its mic volume is 8 or 9, 27 is stored
                        // with the duration, then a final 50 at threadType 41. Otherwise a plain
                        // 27 without the duration is the only entry.
                        if (call.getCurrentParty() != null &&
                                (call.getCurrentParty().getMicVolume() == 8 ||
                                        call.getCurrentParty().getMicVolume() == 9)) {
                            ChatMessage curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                    String.valueOf(27),
                                    String.valueOf(27) + "-" + call.getDuration(),
                                    ps, 1);
                            if (curMessage != null) {
                                if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                    CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                                }
                            }
                            ps = 41;
                            msg = String.valueOf(50);
                            keyPad = msg;
                        } else {
                            msg = String.valueOf(27);
                        }

                        break;
                    case 7:
                        ps = 41;
                        msg = String.valueOf(29);
                        break;
                    case 8:
                        msg = String.valueOf(24);
                        break;
                    case 9:
                        msg = String.valueOf(25);
                        break;
                    case 10:
                        ps = 41;
                        msg = String.valueOf(29);
                        break;
                    case 13:
                        msg = String.valueOf(35);
                        break;
                    case 15: {
                        // This reason always writes two entries: 26 first, then a final 39 at
                        // threadType 41.
                        ChatMessage curMessage = createLogEntry(selfUid, sessionId, peerUid, 0L,
                                String.valueOf(26), ps, 1);
                        if (curMessage != null) {
                            if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                            }
                        }
                        ps = 41;
                        msg = String.valueOf(39);
                        break;
                    }
                    case 17:
                        ps = 41;
                        msg = String.valueOf(46);
                        break;
                    // Reasons without a case, such as 14 or 18, leave msg null, so nothing more is
                    // written.
                    default:
                        break;
                }
                // msgType is -1 for incoming calls and 1 otherwise. A non-empty keyPad becomes
                // votContent; without one, msg is used for both. Both calls end in
                // insertLogEntryIfAbsent, so either may return null through the meeting-table or
                // number-range checks and skip the refresh.
                if (msg != null) {
                    LogUtil.voip(TAG, "call log content: " + msg);
                    ChatMessage curMessage;
                    int msgType = call.getDirection() == VoiceCall.CallDirection.INCOMING ? -1 : 1;
                    if (StringUtils2.isNotEmpty(keyPad)) {
                        curMessage = insertLogEntryIfAbsent(selfUid, sessionId, peerUid, 0L,
                                msg, keyPad, ps, msgType);
                        if (curMessage != null) {
                            if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                            }
                        }
                    } else {
                        curMessage = createLogEntry(selfUid, sessionId, peerUid, 0L,
                                msg, ps, msgType);
                        if (curMessage != null) {
                            if (CallLogLogic.getInstance().getCurrentChatId() == sessionId) {
                                CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                            }
                        }
                    }
                }

            } else {
                // Conference reasons: 5 gives 38 when the peer's mic volume is 6, otherwise 31
                // only for the local party. 7 gives 5; 8, 9, 13 and 19 give 42; 10 to 12 give 29;
                // 15 gives 38; 20 gives 40. Reasons 6, 14, 16 to 18 and unlisted ones write
                // nothing.
                final int endCode = call.getDisconnectReason();
                switch (endCode) {
                    case 5: {
                        Participant remote = call.getPeer();
                        if (remote != null && remote.getMicVolume() == 6) {
                            msg = String.valueOf(38);
                            // This break leaves the switch, so a 38 result skips the isLocalParty
                            // check below.
                            break;
                        }
                        if (call.isLocalParty()) {
                            msg = String.valueOf(31);
                        }
                        break;
                    }
                    case 6:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                        break;
                    case 7:
                        msg = String.valueOf(5);
                        break;
                    case 8:
                    case 9:
                    case 13:
                        msg = String.valueOf(42);
                        break;
                    case 10:
                    case 11:
                    case 12:
                        msg = String.valueOf(29);
                        break;
                    case 15:
                        msg = String.valueOf(38);
                        break;
                    case 19:
                        msg = String.valueOf(42);
                        break;
                    case 20:
                        msg = String.valueOf(40);
                        break;
                    default:
                        break;
                }
                if (msg != null) {
                    // The owner slot gets sessionId, which is the call id here, and that value
                    // picks the multi or single insert. threadType is 41 and forceNew is true.
                    ChatMessage curMessage = createSimpleLogEntry(selfUid, sessionId, peerUid, msg,
                            41, true);
                    if (curMessage != null) {
                        // Compared with call.getId() instead of sessionId. In this conference
                        // branch the two are the same value.
                        if (CallLogLogic.getInstance().getCurrentChatId() == call.getId()) {
                            CallInteractor2.getInstance().notifyCallLogUpdated(curMessage, true);
                        }
                    }
                }
            }
        }
        // Runs for every non-IDLE callback, including repeated states that wrote nothing.
        LogUtil.voip(TAG, "lastCallState:" + state);
    }

    /**
     * Changes the status of an existing entry rather than inserting one. DOUBLE calls use the
     * current party's imid with entity type 1, and every other call type uses the call id with
     * type 6. These are the same session keys that onCallStateChanged derives, although this
     * method tests getType() rather than isDoubleCall().
     */
    public void saveCallLogText(VoiceCall call, String msg) {
        VoiceCall.CallType callType = call.getType();
        int callLogEntityType = callType == VoiceCall.CallType.DOUBLE ?
                1 : 6;
        long sessionId = callType == VoiceCall.CallType.DOUBLE ?
                call.getCurrentParty().imid : call.getId();
        CallLogLogic.getInstance().updateStatus(sessionId, callLogEntityType, msg);
    }


}
