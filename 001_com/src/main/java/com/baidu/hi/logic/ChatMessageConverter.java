/*
 * Turns one stored ChatMessage into a list of MessageChat display entities, one for each item
 * parsed from its XML content. convertMessages parses the content with MessageXmlUtil and builds a
 * base entity per item with toChatMessage, which copies ids, time, direction, flags and the unread
 * and notification state. It then hands the entity to one apply method, chosen by the first known
 * key in the item, which sets the message kind, display text, body and media fields and may start
 * an image or audio download. Items with no known key are logged and dropped. Display labels come
 * from getString, which caches localized strings on the instance and clears them when the app
 * locale changes.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.LuckyMoneyEntity;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.ShareInfo;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.face.FaceResources;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.luckymoney.LuckyMoneyNotify;
import com.baidu.hi.message.richmedia.AppInfoItem;
import com.baidu.hi.message.richmedia.ArticleBlockV2;
import com.baidu.hi.message.richmedia.FuncInfoItem;
import com.baidu.hi.message.richmedia.MessageBodyParser;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.models.OperationType;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MessageXmlUtil;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.MessageBox;
import com.baidu.hi.xpmsg.XpDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no static state; each instance keeps its own label cache, so all conversions run on one
 * instance share the cached strings.
 */
class ChatMessageConverter {
    /**
     * Cached localized labels. getString fills each one lazily for a single resource id, and null
     * means not loaded yet or cleared after a locale change.
     */
    private String cloudFileLabel;
    private String faceLabel;
    private String image;
    private String cachedLabel;
    private String todoLabel;
    private String likeLuckyMoneyLabel;
    private String luckyMoneyLabel;
    private String vcardLabel;
    private String vcardShareLabel;
    private String groupAppInLabel;
    private String groupAppOutLabel;
    private String fileShareLabel;
    private String location;
    /**
     * Locale the cached labels were loaded under; getString replaces it whenever it clears the
     * cache.
     */
    private Locale locale;
    private String mergedHistoryLabel;
    private String notesLabel;

    /**
     * Builds the base entity for one parsed item. Every item from the same ChatMessage gets the
     * same ids, time, body and flags and differs only in cutCount, which convertMessages sets to
     * the item's index (0, 1, 2 and so on). The apply methods later overwrite the kind and display
     * text, and for some types the body.
     */
    private MessageChat toChatMessage(final int cutCount, final ChatMessage src) {
        final MessageChat target = new MessageChat();
        target.setCutCount(cutCount);
        target.setMsgKeyOne(src.msgKeyOne);
        target.setExtraInfo(src.sMsgId);
        target.setSecondaryMsgId(src.sMsgId2);
        target.setSubId(src.subId);
        target.setBaseMessageId(src.baseMsgId);
        target.setMessageId(src.msgId);
        target.setMsgType(src.msgType);
        target.setServerTimeText(src.time);
        // src.time is parsed as a long, so a non-numeric value throws NumberFormatException out of
        // convertMessages. The raw text is kept as server time, and the parsed value is formatted
        // as HH:mm:ss.
        target.setDateTime(TimeUtil.format(Long.parseLong(src.time),
                "HH:mm:ss"));
        target.setMsgBody(src.content);
        target.setDisplayName(src.fromName);
        target.setInOut(src.isMine);
        // Own one-to-one messages point at the recipient (toId). Incoming messages, and every
        // group or topic message, point at the sender (fromId).
        target.setOppositeUid(src.isMine && !target.isGroupOrTopic() ? src.toId : src.fromId);
        // Group id is toId for group or topic messages and 0 for all others.
        target.setGroupId(target.isGroupOrTopic() ? src.toId : 0);
        // Sent status starts at 1 for own messages and -1 for others; the flag check below can
        // force it to 1.
        target.setSentStatus(src.isMine ? 1 : -1);
        target.setGroupAt(src.atMe);
        target.setGroupAt2(src.atAll);
        target.previewSize = src.waitAck;
        target.messageFlag = src.flag;
        target.replyId = src.serverUnreadCount;
        target.extra = src.taskId;
        target.fromType = src.fromType;
        target.hasPreview = src.isCancel;
        target.setFollowUid(src.followUids);
        // The source flags map onto the target setters as written: isSecret to deleted, pinned to
        // hidden, isDeleted to pinned and isEdited to muted. The later auto-download and read
        // checks test these target getters.
        target.setDeleted(src.isSecret);
        target.setHidden(src.pinned);
        target.setPinned(src.isDeleted);
        target.setMuted(src.isEdited);
        // If any of pinned, isDeleted or isEdited is set on the source, the item is marked as sent
        // whatever its direction.
        if (src.pinned || src.isDeleted || src.isEdited) {
            target.setSentStatus(1);
        }
        target.setRead(src.isRead);
        // Own messages always report a count of 0. Incoming ones take isSent as the has-count flag
        // and take the source's unreadCount.
        if (target.isInOut()) {
            target.setHasUnreadCount(true);
            target.setUnreadCount(0);
        } else {
            target.setHasUnreadCount(src.isSent);
            target.setUnreadCount(src.unreadCount);
        }
        // When MessageBox reports that notifications should be skipped for this peer and msg type,
        // the item gets a zero count. That in turn switches off notification in the next step.
        if (MessageBox.getInstance().shouldSkipNotification(target.getOppositeUid(),
                target.getMsgType())) {
            target.setHasUnreadCount(true);
            target.setUnreadCount(0);
        }

        // Notification is left as MessageChat sets it only for incoming items that have src.notify
        // set and either no count flag or a non-zero count. Even then it is cleared when the base
        // key lies below the read-ack id recorded for src.imid. Example: with read id 500, base
        // key 480 is not notified, while base key 520 keeps its notification.
        if (!target.isInOut() && src.notify
                && (!target.isHasUnreadCount() || 0 != target.getUnreadCount())) {
            // unread counter
            final long readMessageId = ReadAckManager.getInstance().getReadMessageId(src.imid, src.msgType);
            if (target.getBaseMessageKey() < readMessageId) {
                target.setNeedNotification(false);
            }
        } else {
            // Own messages, items without notify, and items flagged with an unread count of 0 all
            // end up with notification off.
            target.setNeedNotification(false);
        }
        return target;
    }

    /**
     * Text items. The raw text is set as display text first. When needsDisplayBuild is true, the
     * built string is computed, the raw text is moved into encodedBody, and only then is the
     * display text replaced. Reversing the last two steps would store the built string instead of
     * the raw text.
     */
    private void applyTextMessage(final MessageChat target, final Map<String, Object> msgItem) {
        final String plainText = (String) msgItem.get("MSG_TEXT");

        target.setDisplayMsg(plainText);
        if (target.needsDisplayBuild()) {
            String displayMsg = MessageChat.buildDisplayMessage(target);
            target.setEncodedBody(target.getDisplayMsg());
            target.setDisplayMsg(displayMsg);
        }
        // hasPreview comes from src.isCancel. For these items the earlier stored message is looked
        // up by base key, keyed by peer uid for msg types 1 and 7 and by group id for any other
        // type. Its body is reused, and the kind becomes 71 when MessageLogic reports its kind as
        // recallable. Otherwise, or when no earlier message is found, the kind is 43.
        if (target.hasPreview) {
            MessageChat existMessage = MessageLogic.getInstance()
                    .findMsg(target.getBaseMessageKey(), target.getMsgType(),
                            target.getMsgType() != 1
                                    && target.getMsgType() != 7
                                    ? target.getGroupId() : target.getOppositeUid());
            if (existMessage != null) {
                target.setMsgBody(existMessage.getMsgBody());
                if (MessageLogic.getInstance().isRecallableType(existMessage.getMessageKind())) {
                    target.setMessageKind(71);
                } else {
                    target.setMessageKind(43);
                }
            } else {
                target.setMessageKind(43);
            }
        } else {
            // Without a preview, the kind depends on direction and messageFlag. Own items get 55
            // when the flag is 2, else 2. Incoming items get 54 when the flag is 2, else 4 in a
            // group or topic and 0 in a one-to-one chat.
            if (target.isInOut()) {
                if (target.messageFlag == 2) {
                    target.setMessageKind(55);
                } else {
                    target.setMessageKind(2);
                }
            } else {
                if (target.messageFlag == 2) {
                    target.setMessageKind(54);
                } else {
                    if (target.isGroupOrTopic()) {
                        target.setMessageKind(4);
                    } else {
                        target.setMessageKind(0);
                    }
                }
            }
        }
        // MSG_CFN_XML is stored as extra data whether or not the item has it; a map without the
        // key stores null.
        target.setExtraData((String) msgItem.get("MSG_CFN_XML"));
    }

    /**
     * Image items get kind 3 when own, 5 for a group or topic and 1 for one-to-one incoming. They
     * also get sendTypeExt 2 and the cached picture label as display text, and MSG_IMG becomes the
     * local path.
     */
    private void applyImageMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(3);
        } else {
            if (target.isGroupOrTopic()) {
                target.setMessageKind(5);
            } else {
                target.setMessageKind(1);
            }
        }
        target.setSendTypeExt(2);
        target.setDisplayMsg(getString(R.string.picture_label));
        target.setLocalPath((String) msgItem.get("MSG_IMG"));

        // local information
        if (msgItem.containsKey("IMAGE_WIDTH")
                && msgItem.containsKey("IMAGE_HEIGHT")) {
            try {
                final int width = Integer.valueOf((String) msgItem.get("IMAGE_WIDTH"));
                final int height = Integer.valueOf((String) msgItem.get("IMAGE_HEIGHT"));
                target.setImageWidth(width);
                target.setImageHeight(height);
            } catch (NumberFormatException e) {
                target.setImageWidth(0);
                target.setImageHeight(0);
            }
        }
        // and remote information
        if (msgItem.containsKey("MSG_OSIZE")
                && msgItem.containsKey("MSG_OIMG")) {
            try {
                final long sequence = Long.parseLong((String) msgItem.get("MSG_OSIZE"));
                target.setSequence(sequence);
                target.setRemoteUrl((String) msgItem.get("MSG_OIMG"));
            } catch (NumberFormatException e) {
                target.setSequence(0);
                target.setRemoteUrl(null);
            }
        }

        // A deleted item is marked read, but msg type 7 is then forced to unread. For a type 7
        // item the second check wins, even when it is deleted.
        if (target.isDeleted()) {
            target.setRead(true);
        }
        if (7 == target.getMsgType()) {
            target.setRead(false);
        }

        // Auto-download runs only for incoming items with no IMAGE_THUMB entry and with none of
        // hidden, muted, pinned or deleted set. The owner id is the group id for a group or topic
        // and the peer uid otherwise. The first argument is 0 here, 2 for remote expressions and 1
        // for shared images.
        if (!msgItem.containsKey("IMAGE_THUMB")
                && !target.isInOut()
                && !target.isHidden() && !target.isMuted() && !target.isPinned() && !target.isDeleted()) {
            ImageLoader2.getInstance().downloadImage(0, target.getLocalFileName(),
                    target.isGroupOrTopic() ? target.getGroupId() : target.getOppositeUid(),
                    target.getBaseMessageId(), target.getMessageId(), target.getSubId(), target.getSubId(), target.getMsgType(),
                    false);
        }

        // appendImageSize is called only after width, height, sequence and remote URL have been
        // settled above. The log line reports the same final width and height.
        target.appendImageSize();
        LogUtil.I("ImageOpt:Receive2", "MessageChat:combineUrlAndWH:" + target.getLocalFileName()
                + " " + target.getImageWidth() + " " + target.getImageHeight());
    }

    /**
     * Cloud file items get kind 22 when own and 16 when incoming, with no group split. The copied
     * body is replaced by the MSG_CLOUD_FILE payload, and the display text is the cached cloud
     * file label.
     */
    private void applyCloudFileMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(22);
        } else {
            target.setMessageKind(16);
        }
        target.setMsgBody((String) msgItem.get("MSG_CLOUD_FILE"));
        target.setDisplayMsg(getString(R.string.cloudfile_label));
    }

    private void applyAudioMessage(final MessageChat target, final Map<String, Object> msgItem) {
        // MSG_AUDIO holds an AudioObject rather than a string. Its isRead flag is rewritten below
        // before the object is serialized.
        final AudioObject audioObject = (AudioObject) msgItem.get("MSG_AUDIO");

        boolean sdRead;
        // An incoming clip counts as read if its base key is at or below the conversation's
        // read-ack id, or if the object was already marked read. Own clips are always read.
        // Example: with read id 500, base key 500 is read, and base key 501 is read only if
        // audioObject.isRead was already true.
        if (!target.isInOut()) {
            sdRead = target.getBaseMessageKey()
                    <= ReadAckManager.getInstance().getReadMessageId(target.isGroupOrTopic()
                    ? target.getGroupId() : target.getOppositeUid(), target.getMsgType())
                    || audioObject.isRead;
        } else {
            sdRead = true;
        }
        audioObject.isRead = sdRead;

        // toXml runs after isRead is updated, so the serialized body carries the computed read
        // state.
        target.setMsgBody(audioObject.toXml());
        // Audio kinds are 8 when own, 9 for a group or topic and 7 for one-to-one incoming.
        if (target.isInOut()) {
            target.setMessageKind(8);
        } else {
            if (target.isGroupOrTopic()) {
                target.setMessageKind(9);
            } else {
                target.setMessageKind(7);
            }
        }

        target.setDisplayMsg(getString(R.string.audio_label));
        target.setAudioObject(audioObject);

        // Same read rule as images: deleted items become read, and msg type 7 is then forced back
        // to unread.
        if (target.isDeleted()) {
            target.setRead(true);
        }
        if (7 == target.getMsgType()) {
            target.setRead(false);
        }

        // 自动下载非隐藏immsg的非本人语音
        if (!target.isInOut() && !target.isHidden() && !target.isMuted() && !target.isPinned() && !target.isDeleted()) {
            // The current user's uid is passed in both uid positions of the download call,
            // together with the msg type.
            long currentUid = AccountManager.getInstance().getCurrentUid();
            final AudioLogic instance = AudioLogic.getInstance();
            instance.downloadAudio(audioObject, currentUid, currentUid,
                    target.getMsgType());
        }
    }

    /**
     * Built-in expression items get kind 18 when own, 20 for a group or topic and 19 for
     * one-to-one incoming.
     */
    private void applyExpressionMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(18);
        } else {
            if (target.isGroupOrTopic()) {
                target.setMessageKind(20);
            } else {
                target.setMessageKind(19);
            }
        }
        // The face label is set first and then replaced by the expression name two lines down, so
        // the name is what is kept.
        target.setDisplayMsg(getString(R.string.face_label));

        // This local variable shadows the cached faceLabel field; from here on the method uses
        // only the item's expression name.
        final String faceLabel = (String) msgItem.get("MSG_EXPRESSION");
        // The name is looked up first in EXPRESSION_NAMES and then in EXTRA_EXPRESSION_NAMES. A
        // match takes the image at the same index under bemoji/, and the length check skips a name
        // whose index has no image. An unknown name leaves the local path unset.
        int namePosition = Arrays.asList(FaceResources.EXPRESSION_NAMES).indexOf(faceLabel);
        target.setDisplayMsg(faceLabel);
        if (namePosition != -1 && FaceResources.EXPRESSION_IMAGES.length > namePosition) {
            target.setLocalPath("bemoji/" + Arrays.asList(
                    FaceResources.EXPRESSION_IMAGES).get(namePosition));
        } else {
            namePosition = Arrays.asList(FaceResources.EXTRA_EXPRESSION_NAMES).indexOf(faceLabel);
            if (namePosition != -1 && FaceResources.EXTRA_EXPRESSION_IMAGES.length > namePosition) {
                target.setLocalPath("bemoji/" + Arrays.asList(
                        FaceResources.EXTRA_EXPRESSION_IMAGES).get(namePosition));
            }
        }
    }

    /**
     * Remote expression items get kind 30 when own, 32 for a group or topic and 31 for one-to-one
     * incoming, with the face label as display text.
     */
    private void applyRemoteExpressionMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(30);
        } else {
            if (target.isGroupOrTopic()) {
                target.setMessageKind(32);
            } else {
                target.setMessageKind(31);
            }
        }
        target.setDisplayMsg(getString(R.string.face_label));

        final String faceLabel = (String) msgItem.get("MSG_REMOTE_EXPRESSION");
        // The payload is read as three fields split on ';'. The first two, joined with '.', form
        // the local path. The third selects sendTypeExt 9 when it equals
        // non_official_remote_expression (case-insensitive) and 6 otherwise. Example: a;gif;x
        // gives path a.gif and sendTypeExt 6. A null payload, or any other field count, leaves
        // both the path and sendTypeExt unchanged.
        String[] emojiInfo = faceLabel != null ? faceLabel.split(";") : new String[]{""};
        if (emojiInfo.length == 3) {
            target.setLocalPath(emojiInfo[0] + "." + emojiInfo[1]);
            if (emojiInfo[2].equalsIgnoreCase("non_official_remote_expression")) {
                target.setSendTypeExt(9);
            } else {
                target.setSendTypeExt(6);
            }
        }

        // local information
        if (msgItem.containsKey("IMAGE_WIDTH")
                && msgItem.containsKey("IMAGE_HEIGHT")) {
            try {
                final int width = Integer.valueOf((String) msgItem.get("IMAGE_WIDTH"));
                final int height = Integer.valueOf((String) msgItem.get("IMAGE_HEIGHT"));
                target.setImageWidth(width);
                target.setImageHeight(height);
            } catch (NumberFormatException e) {
                target.setImageWidth(0);
                target.setImageHeight(0);
            }
        }

        // Same deleted and msg type 7 read rule as the other media handlers.
        if (target.isDeleted()) {
            target.setRead(true);
        }
        if (7 == target.getMsgType()) {
            target.setRead(false);
        }

        // Downloads with first argument 2, passing true as the last flag only when sendTypeExt is
        // 6. An item whose payload did not split into three fields therefore passes false.
        if (!target.isInOut() && !target.isHidden() && !target.isMuted() && !target.isPinned() && !target.isDeleted()) {
            ImageLoader2.getInstance().downloadImage(2, target.getLocalFileName(),
                target.isGroupOrTopic() ? target.getGroupId() : target.getOppositeUid(),
                target.getBaseMessageId(), target.getMessageId(), target.getSubId(), target.getSubId(), target.getMsgType(),
                target.getSendTypeExt() == 6);
        }

        // appendImageSize runs last, after the dimensions have been parsed.
        target.appendImageSize();
    }

    private void applyAppMessage(final MessageChat target, final Map<String, Object> msgItem) throws Exception {
        final String appMsg = (String) msgItem.get("MSG_APPMSG");
        XpDecoder appMessage = new XpDecoder(appMsg);
        // Text app items keep the raw app XML as the body and use the decoded content as display
        // text. The kind is 54 when messageFlag is 2 and 0 otherwise, with no split by direction.
        if ("text".equals(appMessage.getType())) {
            target.setMsgBody(appMsg);
            target.setDisplayMsg((String) appMessage.getContent());
            if (target.messageFlag == 2) {
                target.setMessageKind(54);
            } else {
                target.setMessageKind(0);
            }
        } else if ("richmedia".equals(appMessage.getType())) {
            // Rich media keeps the raw app XML as the body, takes the decoder's display text and
            // always gets kind 26.
            target.setMsgBody(appMsg);
            target.setDisplayMsg(appMessage.getDisplayMsg());
            target.setMessageKind(26);
        } else if ("todo".equals(appMessage.getType())) {
            target.setMessageKind(35);
            try {
                final JSONObject jsonObject = new JSONObject((String) appMessage.getContent());
                OATask oaTask = OATask.fromJson(jsonObject);
                int type = jsonObject.optInt("type");
                if (oaTask != null) {
                    // All-finished, deadline and remind operations display as [operation]:title.
                    // Every other operation is prefixed with the editor's display name, looked up
                    // from editor_name.
                    if (type == OperationType.AllFINISHED.getValue()
                            || type == OperationType.DEADLINE.getValue()
                            || type == OperationType.REMIND.getValue()) {
                        target.setDisplayMsg("[" + OperationType.getStringValue(type) + "]:" + oaTask.title);
                    } else {
                        String editorName = jsonObject.optString("editor_name");
                        String editName = OATask.getDisplayName(editorName);
                        target.setDisplayMsg(editName + "[" + OperationType.getStringValue(type) + "]:" + oaTask.title);
                    }
                    // The kind becomes 74 when the operation type is one shown as a notification.
                    // It also becomes 74 when the editor field equals the current user's imid, and
                    // in that case notification is switched off too. A missing editor reads as
                    // Long.MIN_VALUE.
                    if (OperationType.isNotificationShow(type)) {
                        target.setMessageKind(74);
                    }
                    // 任务提醒人就是自己
                    UserAccount userAccount = AccountManager.getInstance().getCurrentUser();
                    long editor = jsonObject.optLong("editor", Long.MIN_VALUE);
                    if (userAccount != null && editor == userAccount.imid) {
                        target.setMessageKind(74);
                        target.setNeedNotification(false);
                    }
                }
                target.setMsgBody((String) appMessage.getContent());
            } catch (Exception e) {
                LogUtil.e("MessageChatConvertor","NotifyTask::Task msg notify has unknown exception.", e);
                target.setDisplayMsg("[" + getString(R.string.conv_todo) + "]");
            }
        } else if ("email".equals(appMessage.getType())) {
            LogUtil.i("MessageChatConvertor","NotifyMail::Get Email Msg Notify.");
            try {
                target.setDisplayMsg(EmailMsgNotify.fromJsonTitle((String) appMessage.getContent(), false));
                target.setMsgBody((String) appMessage.getContent());
            } catch (Exception e) {
                LogUtil.e("MessageChatConvertor","NotifyMail::Email msg notify has unknown exception.", e);
            }
            target.setMessageKind(47);
        } else if ("luckymoney".equals(appMessage.getType())) {
            LogUtil.i("MessageChatConvertor","NotifyLuckMoney::Get Lucky Money Msg Notify.");
            // Same shape as email: on failure the display text and body are left as they were, and
            // kind 66 is set after the try.
            try {
                target.setDisplayMsg(LuckyMoneyNotify.fromJson(new JSONObject((String) appMessage.getContent())).getMessage());
                target.setMsgBody((String) appMessage.getContent());
            } catch (Exception e) {
                LogUtil.e("MessageChatConvertor","NotifyLuckMoney::LuckMoney msg notify has unknown exception.", e);
            }
            target.setMessageKind(66);
        } else {
            throw new Exception("AppMsg消息解析失败！！！ unknown AppMsg");
        }
    }

    /**
     * Returns a localized label from the per-instance cache, loading it through the application
     * context on first use. The whole body is synchronized on the instance, so the locale check,
     * the cache reset and the lazy loads cannot interleave between threads. When the locale has
     * changed, every cached label is cleared and the current locale is recorded, so the next call
     * for each id loads it again.
     */
    private String getString(int resId) {
        synchronized (this) {
            if (HiApplication.isLocaleChanged(locale)) {
                cloudFileLabel = null;
                fileShareLabel = null;
                image = null;
                cachedLabel = null;
                faceLabel = null;
                todoLabel = null;
                this.likeLuckyMoneyLabel = null;
                this.luckyMoneyLabel = null;
                vcardLabel = null;
                vcardShareLabel = null;
                groupAppInLabel = null;
                groupAppOutLabel = null;
                location = null;
                locale = HiApplication.getLocale();
                mergedHistoryLabel = null;
                notesLabel = null;
            }

            // Each case lazily fills the field that belongs to its id. Adding a label means adding
            // a field, a case here and a reset line above; otherwise the id falls through to the
            // default.
            switch(resId) {
                case R.string.picture_label:
                    if (image == null) {
                        image = getLocalString(HiApplication.context, resId);
                    }
                    return image;
                case R.string.cloudfile_label:
                    if (cloudFileLabel == null) {
                        cloudFileLabel = getLocalString(HiApplication.context, resId);
                    }
                    return cloudFileLabel;
                case R.string.conv_todo:
                    if (todoLabel == null) {
                        todoLabel = getLocalString(HiApplication.context, resId);
                    }
                    return todoLabel;
                case R.string.audio_label:
                    if (cachedLabel == null) {
                        cachedLabel = getLocalString(HiApplication.context, resId);
                    }
                    return cachedLabel;
                case R.string.like_lucky_money_conv:
                    if (this.likeLuckyMoneyLabel == null) {
                        this.likeLuckyMoneyLabel = getLocalString(HiApplication.context, resId);
                    }
                    return this.likeLuckyMoneyLabel;
                case R.string.lucky_money_conv:
                    if (this.luckyMoneyLabel == null) {
                        this.luckyMoneyLabel = getLocalString(HiApplication.context, resId);
                    }
                    return this.luckyMoneyLabel;
                case R.string.face_label:
                    if (faceLabel == null) {
                        faceLabel = getLocalString(HiApplication.context, resId);
                    }
                    return faceLabel;
                case R.string.vcard_op:
                    if (vcardLabel == null) {
                        vcardLabel = getLocalString(HiApplication.context, resId);
                    }
                    return vcardLabel;
                case R.string.conv_fshare:
                    if (fileShareLabel == null) {
                        fileShareLabel = getLocalString(HiApplication.context, resId);
                    }
                    return fileShareLabel;
                case R.string.vcard_share_out:
                    if (vcardShareLabel == null) {
                        vcardShareLabel = getLocalString(HiApplication.context, resId);
                    }
                    return vcardShareLabel;
                case R.string.group_app_in_conversation_in:
                    if (groupAppInLabel == null) {
                        groupAppInLabel = getLocalString(HiApplication.context, resId);
                    }
                    return groupAppInLabel;
                case R.string.group_app_in_conversation_out:
                    if (groupAppOutLabel == null) {
                        groupAppOutLabel = getLocalString(HiApplication.context, resId);
                    }
                    return groupAppOutLabel;
                case R.string.location_display_msg:
                    if (location == null) {
                        location = getLocalString(HiApplication.context, resId);
                    }
                    return location;
                case R.string.merged_msg_chat_history:
                    if (mergedHistoryLabel == null) {
                        mergedHistoryLabel = getLocalString(HiApplication.context, resId);
                    }
                    return mergedHistoryLabel;
                case R.string.notes:
                    if (notesLabel == null) {
                        notesLabel = getLocalString(HiApplication.context, resId);
                    }
                    return notesLabel;
                // Ids not listed return an empty string with no resource lookup. msg_reply_todo is
                // read directly through getLocalString and is never cached.
                default:
                    return "";
            }
        }
    }

    /**
     * Share items get kind 14 when own and 13 when incoming. The parsed ShareMessage is attached
     * even when it is null. Its display text is used unless empty, in which case FIT_TEXT is used,
     * and that can itself be null.
     */
    private void applyShareMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(14);
        } else {
            target.setMessageKind(13);
        }
        ShareMessage shareMsg = ShareMessage.parseShareMsg((String) msgItem.get("MSG_SHARE"));
        target.setShareMessage(shareMsg);

        String displayMsg = shareMsg != null ? shareMsg.getDisplayText() : null;

        if (TextUtils.isEmpty(displayMsg)) {
            displayMsg = (String) msgItem.get("FIT_TEXT");
        }

        target.setDisplayMsg(displayMsg);
    }

    /**
     * Info share items get kind 28 when own and 27 when incoming, and use the same empty-text
     * fallback to FIT_TEXT.
     */
    private void applyInfoShareMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(28);
        } else {
            target.setMessageKind(27);
        }
        ShareInfo shareInfo = ShareInfo.fromShareInfoXml((String) msgItem.get("INFO_SHARE"));
        String displayMsg = shareInfo != null ? shareInfo.getDisplayText() : null;

        if (TextUtils.isEmpty(displayMsg)) {
            displayMsg = (String) msgItem.get("FIT_TEXT");
        }

        target.setDisplayMsg(displayMsg);
        target.setShareInfo(shareInfo);
        // Only image content gets sendTypeExt 2, the deleted and msg type 7 read rule, and
        // auto-download with first argument 1. Other content types stop once the display text and
        // share info are set.
        if (shareInfo != null && shareInfo.getContentType() == ContentType.IMAGE) {
            LogUtil.I("ImageOpt:Receive2:Share", "ShareMessage:" + shareInfo.contentMd5
                    + " " + shareInfo.contentWidth + " " + shareInfo.contentHeight);
            target.setSendTypeExt(2);

            if (target.isDeleted()) {
                target.setRead(true);
            }
            if (7 == target.getMsgType()) {
                target.setRead(false);
            }

            if (!target.isInOut() && !target.isHidden() && !target.isMuted() && !target.isPinned() && !target.isDeleted()) {
                ImageLoader2.getInstance().downloadImage(1, target.getLocalFileName(),
                        target.isGroupOrTopic() ? target.getGroupId() : target.getOppositeUid(),
                        target.getBaseMessageId(), target.getMessageId(), target.getSubId(), target.getSubId(), target.getMsgType(),
                        false);
            }
        }
    }

    private String getLocalString(Context context, int resId) {
        return context.getString(resId);
    }

    private void applyTodoMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(34);
        } else {
            target.setMessageKind(33);
        }
        OATask oaTask = OATask.parseFromXml((String) msgItem.get("MSG_TODO"));
        target.setDisplayMsg("[" + getString(R.string.conv_todo) + "]:" + oaTask.title);
    }

    /**
     * Voice conference items split the payload on '-'. The first field is used for own items and
     * the second for incoming ones, and a third field, if present, is appended after '-' to form
     * the body. Example: A-B-C gives own display A with body A-C and incoming display B with body
     * B-C; A-B gives body A or B alone.
     */
    private void applyVoiceConfMessage(final MessageChat target, final Map<String, Object> msgItem) {
        String msgContent = (String) msgItem.get("MSG_VOICE_CONF_CF");
        String[] content = msgContent.split("-");
        // Source type is 8 for msg types 6 and 2, and 7 for any other type.
        if (target.getMsgType() == 6
                || target.getMsgType() == 2) {
            target.setSourceType(8);
        } else {
            target.setSourceType(7);
        }
        if (target.isInOut()) {
            target.setMessageKind(39);
            target.setDisplayMsg(content[0]);
            target.setMsgBody(content[0] + (content.length > 2 ? "-" + content[2] : ""));
        } else {
            target.setMessageKind(40);
            target.setDisplayMsg(content[1]);
            target.setMsgBody(content[1] + (content.length > 2 ? "-" + content[2] : ""));
        }
        // These items are never notified, whatever toChatMessage decided.
        target.setNeedNotification(false);
    }

    /**
     * MSG_BOS items get kind 38 when own and 37 when incoming. A non-empty FIT_TEXT wins and
     * returns before any parsing. Otherwise the message body copied from the source, not the map
     * entry, is parsed as FShareFile XML. When it has a file name, the display text is label +
     * name + (readable size) and the file is attached; otherwise only the label is shown.
     */
    private void applyFileShareMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(38);
        } else {
            target.setMessageKind(37);
        }
        // first check fit_text
        if (!TextUtils.isEmpty((String) msgItem.get("FIT_TEXT"))) {
            target.setDisplayMsg((String) msgItem.get("FIT_TEXT"));
            return;
        }
        FShareFile f = FShareFile.parseXml(target.getMsgBody());
        if (f != null && !TextUtils.isEmpty(f.fileName)) {
            target.setDisplayMsg(getString(R.string.conv_fshare) + f.fileName + "(" + f.getFileReadableLength() + ")");
            target.setFileShare(f);
        } else {
            target.setDisplayMsg(getString(R.string.conv_fshare));
        }
    }

    /**
     * MSG_FSHARE items go through the same steps and kinds as the MSG_BOS handler: FIT_TEXT first,
     * then the copied body parsed as FShareFile XML.
     */
    private void applyFShareMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(38);
        } else {
            target.setMessageKind(37);
        }
        // first check fit_text
        if (!TextUtils.isEmpty((String) msgItem.get("FIT_TEXT"))) {
            target.setDisplayMsg((String) msgItem.get("FIT_TEXT"));
            return;
        }
        FShareFile f = FShareFile.parseXml(target.getMsgBody());
        if (f != null && !TextUtils.isEmpty(f.fileName)) {
            target.setDisplayMsg(getString(R.string.conv_fshare) + f.fileName + "(" + f.getFileReadableLength() + ")");
            target.setFileShare(f);
        } else {
            target.setDisplayMsg(getString(R.string.conv_fshare));
        }
    }

    /**
     * Video items read nothing from the map. They get kind 46 when own, 45 for a group or topic
     * and 44 for one-to-one incoming, with the fixed VIDEO_LABEL text and sendTypeExt 11.
     */
    private void applyVideoMessage(final MessageChat target) {
        if (target.isInOut()) {
            target.setMessageKind(46);
        } else if (target.isGroupOrTopic()) {
            target.setMessageKind(45);
        } else {
            target.setMessageKind(44);
        }
        target.setDisplayMsg(MessageChat.VIDEO_LABEL);
        target.setSendTypeExt(11);
    }

    /**
     * Lucky money with sender info gets kind 65 when own and 64 when incoming, plus the like
     * label. Without sender info it gets 50 or 49 and the plain label. A null parse result keeps
     * the no-sender kinds and leaves the display text unchanged. The entity, possibly null, is
     * stored through setVideoInfo.
     */
    private void applyLuckyMoneyMessage(final MessageChat target, final Map<String, Object> msgItem) {
        LuckyMoneyEntity luckyMoney = LuckyMoneyEntity.parseFromXml((String) msgItem.get("MSG_LUCKY_MONEY"));
        if (target.isInOut()) {
            if (luckyMoney != null && luckyMoney.hasSenderInfo()) {
                target.setMessageKind(65);
            } else {
                target.setMessageKind(50);
            }
        } else {
            if (luckyMoney != null && luckyMoney.hasSenderInfo()) {
                target.setMessageKind(64);
            } else {
                target.setMessageKind(49);
            }
        }
        if (luckyMoney != null) {
            if (luckyMoney.hasSenderInfo()) {
                target.setDisplayMsg(getString(R.string.like_lucky_money_conv) + luckyMoney.message);
            } else {
                target.setDisplayMsg(getString(R.string.lucky_money_conv) + luckyMoney.message);
            }
        }
        target.setVideoInfo(luckyMoney);
    }

    /**
     * Name cards get kind 28 when own, 29 for a group or topic and 27 for one-to-one incoming.
     */
    private void applyVCardMessage(final MessageChat target, final Map<String, Object> msgItem) {
        if (target.isInOut()) {
            target.setMessageKind(28);
        } else if (target.isGroupOrTopic()) {
            target.setMessageKind(29);
        } else {
            target.setMessageKind(27);
        }
        // The title prefers the card's title and falls back to its digest. If both are empty, or
        // the XML did not parse, the plain vcard label is shown. Otherwise vcard_share_out is used
        // as a format string with the title.
        ShareInfo shareInfo = ShareInfo.fromNamecardXml((String) msgItem.get("MSG_VCARD"));
        String title = null;
        if (shareInfo != null) {
            if (!TextUtils.isEmpty(shareInfo.getTitle())) {
                title = shareInfo.getTitle();
            } else {
                title = shareInfo.getDigest();
            }
        }

        if (TextUtils.isEmpty(title)) {
            target.setDisplayMsg(getString(R.string.vcard_op));
        } else {
            target.setDisplayMsg(String.format(getString(R.string.vcard_share_out), title));
        }

    }

    /**
     * Engine items store the parsed body even when it is null. A null result returns without
     * touching the kind or display text. Kinds by type, own then incoming: hi-rm 61/60, hi-rm-2
     * 70/69, linear 59/58, file 63/62, voice 68/67 and location 72/73. Any other type leaves the
     * kind as it was.
     */
    private void applyEngineMessage(final MessageChat target, final Map<String, Object> msgItem) {
        final String content = (String) msgItem.get("NEW_ENGINE_MSG");
        MessageBodyParser parser = new MessageBodyParser();
        com.baidu.hi.message.richmedia.MsgEngine chatMessage = parser.parseMsgEngine(content);
        target.setParsedBody(chatMessage);
        if (chatMessage != null) {
            String displayMsg = null;
            if (target.isInOut()) {
                if ("hi-rm".equals(chatMessage.getType())) {
                    target.setMessageKind(61);
                } else if ("hi-rm-2".equals(chatMessage.getType())) {
                    target.setMessageKind(70);
                    // hi-rm-2 is cast to ArticleBlockV2, so the parser must return that class for
                    // this type. An AppInfoItem whose name contains the literal marker text gives
                    // [name] followed by the out label.
                    ArticleBlockV2 article = (ArticleBlockV2) chatMessage;
                    if (article.getAppInfo() != null
                            && article.getAppInfo() instanceof AppInfoItem) {
                        AppInfoItem appInfoItem = (AppInfoItem) article.getAppInfo();
                        if (appInfoItem.getName().contains("话题")) {
                            displayMsg = "[" + appInfoItem.getName() + "]"
                                    + getString(R.string.group_app_in_conversation_out);
                        }
                    }
                } else if ("linear".equals(chatMessage.getType())) {
                    target.setMessageKind(
                            59);
                } else if ("file".equals(chatMessage.getType())) {
                    target.setMessageKind(63);
                } else if ("voice".equals(chatMessage.getType())) {
                    target.setMessageKind(68);
                }
                if ("location".equals(chatMessage.getType())) {
                    target.setMessageKind(72);
                    displayMsg = getString(R.string.location_display_msg);
                } else if ("hi-rm".equals(chatMessage.getType())
                && chatMessage.getActionBar() != null
                && chatMessage.getActionBar().getAppInfo() instanceof FuncInfoItem) {
                    FuncInfoItem funcInfoItem = (FuncInfoItem) chatMessage.getActionBar().getAppInfo();
                    if (funcInfoItem.getFuncId() == 2) {
                        displayMsg = "[" + getString(R.string.merged_msg_chat_history) + "]";
                    } else if (funcInfoItem.getFuncId() == 3) {
                        displayMsg = getLocalString(HiApplication.context, R.string.msg_reply_todo);
                    }
                } else if ("hi-rm-2".equals(chatMessage.getType())) {
                    ArticleBlockV2 article = (ArticleBlockV2) chatMessage;
                    if (article.getAppInfo() != null
                            && article.getAppInfo() instanceof FuncInfoItem) {
                        FuncInfoItem funcInfoItem = (FuncInfoItem) article.getAppInfo();
                        if (funcInfoItem.getFuncId() == 1) {
                            displayMsg = "[" + getString(R.string.notes) + "]";
                        }
                    }
                }
                // Any display text still empty falls back to the message content, or to the out
                // label when the content is null. An empty but non-null content leaves the display
                // text empty.
                if (TextUtils.isEmpty(displayMsg)) {
                    if (chatMessage.getContent() == null) {
                        displayMsg = getString(R.string.group_app_in_conversation_out);
                    } else {
                        displayMsg = chatMessage.getContent();
                    }
                }
            } else {
                // Incoming branch: the same type checks and display rules as the own branch, with
                // the incoming kinds and the in label.
                if ("hi-rm".equals(chatMessage.getType())) {
                    target.setMessageKind(60);
                } else if ("hi-rm-2".equals(chatMessage.getType())) {
                    target.setMessageKind(69);
                    ArticleBlockV2 article = (ArticleBlockV2) chatMessage;
                    if (article.getAppInfo() != null
                            && article.getAppInfo() instanceof AppInfoItem) {
                        AppInfoItem appInfoItem = (AppInfoItem) article.getAppInfo();
                        if (appInfoItem.getName().contains("话题")) {
                            displayMsg = "[" + appInfoItem.getName() + "]"
                                    + getString(R.string.group_app_in_conversation_in);
                        }
                    }
                } else if ("linear".equals(chatMessage.getType())) {
                    target.setMessageKind(
                            58);
                } else if ("file".equals(chatMessage.getType())) {
                    target.setMessageKind(62);
                } else if ("voice".equals(chatMessage.getType())) {
                    target.setMessageKind(67);
                }
                if ("location".equals(chatMessage.getType())) {
                    target.setMessageKind(73);
                    displayMsg = getString(R.string.location_display_msg);
                } else if ("hi-rm".equals(chatMessage.getType())
                        && chatMessage.getActionBar() != null
                        && chatMessage.getActionBar().getAppInfo() instanceof FuncInfoItem) {
                    FuncInfoItem funcInfoItem = (FuncInfoItem) chatMessage.getActionBar().getAppInfo();
                    if (funcInfoItem.getFuncId() == 2) {
                        displayMsg = "[" + getString(R.string.merged_msg_chat_history) + "]";
                    } else if (funcInfoItem.getFuncId() == 3) {
                        displayMsg = getLocalString(HiApplication.context, R.string.msg_reply_todo);
                    }
                } else if ("hi-rm-2".equals(chatMessage.getType())) {
                    ArticleBlockV2 article = (ArticleBlockV2) chatMessage;
                    if (article.getAppInfo() != null
                            && article.getAppInfo() instanceof FuncInfoItem) {
                        FuncInfoItem funcInfoItem = (FuncInfoItem) article.getAppInfo();
                        if (funcInfoItem.getFuncId() == 1) {
                            displayMsg = "[" + getString(R.string.notes) + "]";
                        }
                    }
                }
                if (TextUtils.isEmpty(displayMsg)) {
                    if (chatMessage.getContent() == null) {
                        displayMsg = getString(R.string.group_app_in_conversation_in);
                    } else {
                        displayMsg = chatMessage.getContent();
                    }
                }
            }
            // Reached only when parsing succeeded, so a failed parse keeps whatever display text
            // the entity already had.
            target.setDisplayMsg(displayMsg);
        }
    }



    /**
     * converts engine-msg to list of messages
     *
     * @param messageChat the message chat entity
     * @return list of messages
     */
    List<MessageChat> convertMessages(final ChatMessage messageChat) throws Exception {
        // A null message, empty content or content that parses to no items returns
        // Collections.emptyList(), which is immutable, so callers must not add to it.
        if (messageChat == null || TextUtils.isEmpty(messageChat.content)) {
            return Collections.emptyList();
        }

        final List<Map<String, Object>> msgList = MessageXmlUtil.parseMessage(HiApplication.context, messageChat.content);
        if (msgList == null || msgList.isEmpty()) {
            return Collections.emptyList();
        }

        final List<MessageChat> messages = new ArrayList<>();
        int cutCount = 0;
        // cutCount is the item's position among all parsed items and is counted before unknown
        // items are skipped. The returned list can therefore have gaps, for example items 0 and 2
        // when item 1 was dropped.
        for (final Map<String, Object> msgItem : msgList) {
            final MessageChat target = toChatMessage(cutCount++, messageChat);

            // The first matching key decides the type, so an item carrying several keys is handled
            // only by the earliest branch in this order.
            if (msgItem.containsKey("MSG_TEXT")) {
                // 文本消息
                applyTextMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_IMG")) {
                // 图片
                applyImageMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_CLOUD_FILE")) {
                // 云文件
                applyCloudFileMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_AUDIO")) {
                // 音频
                applyAudioMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_EXPRESSION")) {
                // 表情
                applyExpressionMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_REMOTE_EXPRESSION")) {
                // 远程表情
                applyRemoteExpressionMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_APPMSG")) {
                // 应用消息
                applyAppMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_SHARE")) {
                // 分享消息
                applyShareMessage(target, msgItem);
            } else if (msgItem.containsKey("INFO_SHARE")) {
                applyInfoShareMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_TODO")) {
                // todo消息
                applyTodoMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_VOICE_CONF_CF")) {
                applyVoiceConfMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_FSHARE")) {
                applyFShareMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_BOS")) {
                applyFileShareMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_VIDEO")) {
                applyVideoMessage(target);
            } else if (msgItem.containsKey("MSG_LUCKY_MONEY")) {
                applyLuckyMoneyMessage(target, msgItem);
            } else if (msgItem.containsKey("MSG_VCARD")) {
                applyVCardMessage(target, msgItem);
            } else if (msgItem.containsKey("NEW_ENGINE_MSG")) {
                applyEngineMessage(target, msgItem);
            } else {
                // Unknown items are logged and dropped without stopping the loop. Exceptions
                // thrown by a handler, such as an unknown app type, propagate and end the whole
                // call.
                LogUtil.e("MessageChatConvertor", "单条 -消息解析失败！！！ ");
                continue;
            }

            // Each kept item gets media load status 0 after its handler runs, then is added in
            // parse order.
            target.setMediaLoadStatus(0);
            messages.add(target);
        }
        return messages;
    }
}
