/*
 * Holds one chat message's stored fields, lazily parsed views of its body, and the spanned text
 * used to show it. msgType picks the conversation kind, and values 2 and 6 switch ids, keys and
 * hash to oppositeOwner; displayMsgType picks which parser a typed getter applies to msgBody, and
 * most such getters parse once and cache the result in their own field. buildIdentityKey drives
 * equals and the translation state lookup. linkifyAll runs once: it splits the shown or translated
 * text into segments and has addLinkSpans build one SpannableStringBuilder per segment, carrying
 * emoji, mention, link and phone spans. nextSpanBuilder then hands those builders out in turn.
 * Most later members are aliases that forward to these core fields and checks.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.bean.response.ReceiptResponse;
import com.baidu.hi.common.chat.click.TextUrlSpan;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.logic.TranslateLogic;
import com.baidu.hi.logic.TranslateLogic.State;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.RedPacket;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.luckymoney.channel.model.TransferInfo;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.ImageItem;
import com.baidu.hi.message.richmedia.MessageBodyParser;
import com.baidu.hi.message.richmedia.RichMediaNode;
import com.baidu.hi.message.richmedia.RichMessageTextItem;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.ChatPatterns;
import com.baidu.hi.utils.CommonPatterns;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MentionPatterns;
import com.baidu.hi.utils.StringUtil3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天信息实体
 *
 */
public class ChatMessage2 implements Serializable {

    /**
     * Read only through getExtraInfo and getActionExtra, which both return it unchanged.
     */
    public String extraInfo;
    /**
     * A non-empty value is what isForward and isForwardMessage test, and what makes getForwardType
     * return 1 instead of 0.
     */
    private String quoteText;
    public int extraFlag;
    /**
     * Only equals reads it, and only when one message has display type 52 and the other 38; then
     * this side's key alone settles equality.
     */
    public String compareKey; // 用于消息比较的键值
    private String ownerDisplayName;
    private int mediaWidth;
    private int mediaHeight;
    /**
     * When set, display types 69 and 70 drop out of isSupportedDisplay, and isAppMessage and
     * isBusinessMessage report true whatever the type.
     */
    public GroupApp groupApp;
    /**
     * Values 2 and 6 switch buildIdentityKey, buildShortKey, getChatId and hashCode to
     * oppositeOwner; 7 is the value isSystemMsg and the isPublic checks test.
     */
    public int msgType; // 消息类型标识
    public String fromType;
    /**
     * Chooses which body parser each typed getter accepts; a getter called on another type returns
     * null without reading msgBody.
     */
    public int displayMsgType; // 显示消息类型
    public int displayImageType; // 显示图片类型
    /**
     * The chat id for every msgType except 2 and 6; it is also in every identity key, and in
     * hashCode for those other types.
     */
    public long oppositeUid; // 对方用户ID
    public String msgCtime; // 消息创建时间
    /**
     * 1 and -1 count as sent OK in isSentOk, 0 and 6 count as failed in isSendFailed, and any
     * other value is neither.
     */
    public int sentStatus; // 消息发送状态
    public long msgId; // 消息ID
    public long msgId2;
    /**
     * Written by setServerMsgId and used by getMsgKey whenever msgKey is 0; it is also the middle
     * part of buildShortKey.
     */
    public long msgKeyOne;
    /**
     * Leads every identity key and starts the hashCode fold, so changing it changes equality.
     */
    public long baseMsgId;
    /**
     * Part of the identity key and the hash; getCutIndex, getSubMsgId and getMsgSubId return it as
     * well.
     */
    public int subId;
    /**
     * Only the value 2 matters here: isSessionTypeTwo then lets translated text and mentions apply
     * as they do for text messages.
     */
    public long sessionType;

    public long reservedValue;
    public long reservedValue2;
    public String reservedText;
    public String reservedText2;

    /**
     * Sender id behind getFromId and its aliases; getSystemId returns it only for msgType 7 and
     * gives 0 otherwise.
     */
    public long from;
    public long toUid;

    /**
     * The three ack fields are stored and returned as given; no method here derives or checks
     * them.
     */
    private int ackCount = 0;
    private int ackFlag = 0;
    private long ackTime;

    /**
     * The chat id for msgType 2 and 6 and part of their identity and short keys; getGroupId falls
     * back to it when groupId is 0.
     */
    public long oppositeOwner;

    // 消息内容
    public String msgBody;

    /**
     * The untranslated text that linkifyAll splits and getPlainDisplayText formats; isPlainDisplay
     * compares it with the strings "1", "2" and "3".
     */
    public String displayMsg;

    private String displayName;

    /**
     * Selects translatedMsg in linkifyAll and enables mentions in decorate, but only together with
     * display type 4 or 2, sessionType 2, or display type 36 or 56.
     */
    private boolean translated;

    // 翻译后的消息
    public String translatedMsg;

    /**
     * Stored and returned as given; linkifyAll does not read it.
     */
    private boolean spanned;

    /**
     * Returned by getChatTime and printed by toString.
     */
    public String time;

    /**
     * Returned by getCutOffset.
     */
    public int nextSubId;

    public int waitAck;

    /**
     * Written through setReadStatus and shown by toString under the label readOrNot.
     */
    private int readStatus; // 消息阅读状态

    /**
     * True for received messages. It is part of the identity key only for msgTypes other than 2
     * and 6, so flipping it changes equality for those messages alone.
     */
    public boolean inbound;

    /**
     * Stored through setPending; nothing here reads it.
     */
    private boolean pending;

    // 分享消息实体
    private ShareMessage shareMessage;

    /**
     * Cache for getAudioObject; setAudioObject also rewrites msgBody from the object it stores.
     */
    public AudioObject audioObject;

    /**
     * toString prints this under the label msgId; getClientMsgId returns its decimal text and
     * getLocalId the number itself.
     */
    public long localMsgId;

    /**
     * Also filled by setXlargeMd5 and setRemoteUrl and returned by getImageUrl, getRemoteUrl and
     * getFullImageMd5; getThumbnailUrl returns it unless an image share supplies a name.
     */
    private String thumbnailUrl; // 缩略图url

    /**
     * Cache for getTaskInfo; for display type 35 the body is turned into JSON on each call before
     * this cache is checked.
     */
    private OATask taskInfo; // OA任务信息

    public String displayTime; // 显示时间

    public String headUrl;

    /**
     * Cache for getShareFile, filled only for display types 37 and 38; getFShareFile prefers the
     * separate fShareFile field over it.
     */
    private FShareFile shareFile;

    /**
     * Cache for getVideoEntity, display types 44, 45 and 46.
     */
    private VideoEntity videoEntity;

    /**
     * Cache for getTransferInfo, display type 57 only.
     */
    private TransferInfo transferInfo;

    /**
     * Cache for getRichLink, display types 49, 50, 64 and 65; getLuckyMoneyEntity bypasses it and
     * parses again.
     */
    private LuckyMoneyEntity richLink;

    /**
     * Cache for getRedPacket, display type 48 only.
     */
    private RedPacket redPacket;

    /**
     * Cache for getCardInfo, display type 52 only; it is parsed with the same VideoEntity.fromBody
     * as videoEntity but cached apart.
     */
    private VideoEntity cardInfo;

    /**
     * -1 until a rich header or a setter provides a value.
     */
    public long subType = -1L;

    /**
     * Stored through setAccount; nothing here reads it.
     */
    private String account;

    public String tagText; // 标签文本

    /**
     * Cache for getReceiptNotify, display type 53.
     */
    private MsgReceiptReadNotify receiptNotify;

    /**
     * Filled by getRichContent or setRichContent; getPlainDisplayText reads it directly and never
     * parses it itself.
     */
    private MsgEngine richContent;

    /**
     * Set by linkifyAll before any segment is built, so a second call returns at once even when
     * segments of the first run were only logged as errors.
     */
    private transient boolean initialized = false;

    private int groupLevel = 0;

    /**
     * Stored and returned as given; toString prints it.
     */
    private int systemMsgType;

    private int groupRole = 0;

    /**
     * Part of the identity key and the hash; getMsgVersion and getCutLength return it too.
     */
    private int cutCount = 0;


    /**
     * Set on each addLinkSpans call, so it holds the context passed for the latest segment.
     */
    transient Context mContext;

    /**
     * Both types read their body as task XML in getTaskInfo; display type 35 is handled there
     * separately as JSON.
     */
    private boolean isTaskMsg() {
        return this.displayMsgType == 33
                || this.displayMsgType == 34;
    }

    /**
     * True only when one range fully contains the given one. A null list or range gives false.
     */
    private boolean isRangeCovered(ArrayList<SpanInfo> ranges, SpanInfo range) {
        if (ranges == null || range == null) {
            return false;
        }

        // The test is inclusive at both ends, so the range 2 to 5 is covered by 2 to 5 itself and
        // by 0 to 8, but not by 3 to 9.
        for (SpanInfo tmp : ranges) {
            if (tmp.start <= range.start && tmp.end >= range.end) {
                return true;
            }
        }
        return false;
    }

    public long getLocalMsgId() {
        return localMsgId;
    }

    /**
     * For image shares, the name comes from a shareMessage already parsed by isShareImage or
     * getShareMessage. A null name counts as empty, and a null or empty extension becomes ".jpg",
     * so name "a" with no extension gives "a.jpg".
     */
    public String getThumbnailUrl() {
        // Only display types 27, 28 and 29 may derive a name; every other type returns the stored
        // field.
        switch (getDisplayMsgType()) {
            case 27:
            case 28:
            case 29:
                // This reads shareMessage without parsing, so before isShareImage or
                // getShareMessage has run it is null and the stored field is returned.
                if (shareMessage != null && ContentType.IMAGE.equals(shareMessage.getContentType())) {
                    return (shareMessage.getFileName() == null ? "" : shareMessage.getFileName())
                            + (shareMessage.getFileExtension() == null || shareMessage.getFileExtension().length() == 0 ? ".jpg" : shareMessage.getFileExtension());
                }
                break;
        }
        return thumbnailUrl;
    }

    public ChatMessage2() {

    }

    public int getGroupRole() {
        return groupRole;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public boolean isInbound() {
        return inbound;
    }

    public long getOppositeUid() {
        return oppositeUid;
    }

    public String getMsgCtime() {
        return msgCtime;
    }

    public int getSentStatus() {
        return sentStatus;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSystemMsgType() {
        return systemMsgType;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public long getOppositeOwner() {
        return oppositeOwner;
    }

    public boolean isTranslated() {
        return translated;
    }

    public String getTranslatedMsg() {
        return translatedMsg;
    }

    public int getDisplayMsgType() {
        return displayMsgType;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public int getDisplayImageType() {
        return displayImageType;
    }

    public long getSubType() {
        return subType;
    }

    /**
     * The body is parsed on first access and cached. The cache is not cleared when msgBody changes
     * later. Other display types get null even if the field is set.
     */
    public AudioObject getAudioObject() {
        if (isAudioMsg()) {
            audioObject = (audioObject == null) ? AudioObject.fromXml(msgBody) : audioObject;
            return audioObject;
        } else {
            return null;
        }
    }

    /**
     * isImageMsg, isShortVideo and isVideoMsg each test one of these three values, and
     * getAudioObject parses the body for all three.
     */
    public boolean isAudioMsg() {
        return displayMsgType == 7 || displayMsgType == 9
                || displayMsgType == 8;
    }

    /**
     * Same three values as isAttachmentMsg; getShareMessage parses these types with
     * ShareMessage.parseShareMsg.
     */
    public boolean isVideoOrFile() {
        return displayMsgType == 15 || displayMsgType == 13
                || displayMsgType == 14;
    }

    /**
     * 33 and 34 are also the isTaskMsg pair, and 35 is the type getTaskInfo reads as JSON.
     */
    public boolean isCallMsg() {
        return displayMsgType == 33 ||
                displayMsgType == 34
                || displayMsgType == 35;
    }

    /**
     * The same two values select oppositeOwner in getChatId, both key builders and hashCode, so a
     * change to this set must be made there too.
     */
    public boolean isGroupOrTopic() {
        return msgType == 2 || msgType == 6;
    }

    public boolean isGroupTopicOrText() {
        return msgType == 2 || msgType == 6
                || msgType == 1;
    }

    /**
     * Exact inverse of isSystemMsg.
     */
    public boolean isNotSystemMsg() {
        return msgType != 7;
    }

    public boolean isSystemMsg() {
        return msgType == 7;
    }

    /**
     * Unlike isShareImage, this looks only at the type and never parses the body or checks the
     * content for an image.
     */
    public boolean isImageShare() {
        return displayMsgType == 27
                || displayMsgType == 29
                || displayMsgType == 28;
    }

    /**
     * Types 60 and 61 count only with subType 2 or 3. Since subType starts at -1, they stay
     * unsupported until a rich header sets it. Types 69 and 70 are excluded only when groupApp is
     * set.
     */
    public boolean isSupportedDisplay() {
        // For example, display type 4 passes every test and is supported, type 57 fails its own
        // test, and type 69 passes only while groupApp is null.
        return displayMsgType != 6
                && displayMsgType != 42
                && displayMsgType != 23
                && displayMsgType != 43
                && displayMsgType != 71
                && displayMsgType != 41
                && displayMsgType != 48
                && displayMsgType != 26
                && displayMsgType != 24
                && displayMsgType != 25
                && displayMsgType != 53
                && displayMsgType != 57
                && displayMsgType != 58
                && !(displayMsgType == 60 && (getSubType() != 2 && getSubType() != 3))
                && displayMsgType != 59
                && !(displayMsgType == 61 && (getSubType() != 2 && getSubType() != 3))
                && !(displayMsgType == 69 && groupApp != null)
                && !(displayMsgType == 70 && groupApp != null);
    }

    /**
     * isVoiceCall and isVoipMessage forward here; isVideoConfInvite tests 39 and isVoiceConfInvite
     * 40 on their own.
     */
    public boolean isCallOrRecord() {
        return displayMsgType == 40
                || displayMsgType == 39;
    }

    /**
     * Compares against the strings "1", "2" and "3"; a null displayMsg counts as plain.
     */
    public boolean isPlainDisplay() {
        // For example, displayMsg "2" gives false, while "12" or " 2" gives true, since only exact
        // string equality is tested.
        return !String.valueOf(3).equals(displayMsg)
                && !String.valueOf(1).equals(displayMsg)
                && !String.valueOf(2).equals(displayMsg);
    }

    /** Done: a sent message the server acked (1), or a received one (-1, as the converter stores it). */
    public boolean isSentOk() {
        return sentStatus == 1 || sentStatus == -1;
    }

    /**
     * msgType 1 or 6; unlike isGroupOrTopic, type 2 is excluded.
     */
    public boolean isTextOrGroup() {
        return msgType == 1 || msgType == 6;
    }

    /**
     * Same three values as isVideoOrFile.
     */
    public boolean isAttachmentMsg() {
        return displayMsgType == 13
                || displayMsgType == 14
                || displayMsgType == 15;
    }

    public boolean isSpecialNotice() {
        return displayMsgType == 36;
    }

    public boolean isShortVideo() {
        return displayMsgType == 8;
    }

    public boolean isImageMsg() {
        return displayMsgType == 7;
    }

    public boolean isTextMsg() {
        return displayMsgType == 4;
    }

    public boolean isVideoMsg() {
        return displayMsgType == 9;
    }

    public boolean isLocationShare() {
        return displayMsgType == 30;
    }

    public boolean isContactCard() {
        return displayMsgType == 18;
    }

    /**
     * isContactCard tests 18 alone, and isShareCardMsg forwards here.
     */
    public boolean isCardFamily() {
        return displayMsgType == 18
                || displayMsgType == 19
                || displayMsgType == 20;
    }

    public boolean isFileShareMsg() {
        return displayMsgType == 38;
    }

    public boolean isFileShareCard() {
        return displayMsgType == 37;
    }

    public boolean isTopicMsg() {
        return displayMsgType == 6;
    }

    public boolean isNotTopicMsg() {
        return displayMsgType != 6;
    }

    /**
     * Exact inverse of isTransfer; isSupportedDisplay also rejects both values.
     */
    public boolean isNotTransfer() {
        return displayMsgType != 43 &&
                displayMsgType != 71;
    }

    public boolean isTransfer() {
        return displayMsgType == 43 ||
                displayMsgType == 71;
    }

    /**
     * getShareFile parses for these types, and isReceivedFile, isFileFailed and the FShare
     * direction checks combine this set with inbound or the send status.
     */
    public boolean isFileShare() {
        return displayMsgType == 37
                || displayMsgType == 38;
    }

    public long getBaseMsgId() {
        return baseMsgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getMsgId2() {
        return msgId2;
    }

    public long getMsgKeyOne() {
        return msgKeyOne;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getSubId() {
        return subId;
    }

    public VideoEntity getCardInfo() {
        // Parsed once for type 52 and kept in cardInfo; a null parse result leaves the cache
        // empty, so the next call parses again.
        if (displayMsgType == 52) {
            cardInfo = (cardInfo == null) ? VideoEntity.fromBody(msgBody) : cardInfo;
            return cardInfo;
        } else {
            return null;
        }
    }

    public String getQuoteText() {
        return quoteText;
    }

    public LuckyMoneyEntity getRichLink() {
        // Parsed from XML once and cached in richLink; as with the other lazy getters, a null
        // result is retried on the next call.
        if (isRichLinkType()) {
            richLink = (richLink == null) ? LuckyMoneyEntity.parseFromXml(msgBody) : richLink;
            return richLink;
        } else {
            return null;
        }

    }

    public boolean isRichLinkType() {
        return displayMsgType == 64
                || displayMsgType == 49
                || displayMsgType == 65
                || displayMsgType == 50;
    }

    public RedPacket getRedPacket() {
        // Same lazy pattern for type 48: the first non-null parse result is kept even if msgBody
        // changes later.
        if (displayMsgType == 48) {
            redPacket = (redPacket == null) ? RedPacket.fromBody(msgBody) : redPacket;
            return redPacket;
        } else {
            return null;
        }
    }


    public TransferInfo getTransferInfo() {
        // An empty body, or the literal text "null", gives null without parsing.
        if (displayMsgType == 57 &&
                !TextUtils.isEmpty(msgBody) && !"null".equals(msgBody)) {
            // Once parsed, transferInfo is returned unchanged even if msgBody is later replaced
            // with other text.
            transferInfo = (transferInfo == null) ? TransferInfo.fromBody(msgBody) : transferInfo;
            return transferInfo;
        } else {
            return null;
        }
    }

    public MsgReceiptReadNotify getReceiptNotify() {
        if (displayMsgType == 53) {
            try {
                // On a parse failure the field stays null, so the next call parses again.
                receiptNotify = (receiptNotify == null) ? ReceiptResponse.fromBody(msgBody)
                        : receiptNotify;
                return receiptNotify;
            } catch (Exception e) {
                // Any exception from the parser is printed and turned into null, so callers see
                // only null or a notify object.
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public OATask getTaskInfo() {
        // Types 33 and 34 read the body as XML and keep the first result.
        if (isTaskMsg()) {
            taskInfo = (taskInfo == null) ? OATask.parseFromXml(msgBody) : taskInfo;
            return taskInfo;
        } else if (displayMsgType == 35) {
            try {
                // The body is turned into JSON before the cache is checked, so on type 35 a body
                // that is not valid JSON gives null even when taskInfo was set earlier.
                JSONObject tmp = new JSONObject(msgBody);
                taskInfo = (taskInfo == null) ? OATask.fromJson(tmp) : taskInfo;
                return taskInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public FShareFile getShareFile() {
        // Parsed once as XML for display types 37 and 38 only.
        if (isFileShare()) {
            shareFile = (shareFile == null) ? FShareFile.parseXml(msgBody) : shareFile;
            return shareFile;
        } else {
            return null;
        }
    }

    /**
     * Types 1, 3 and 5 count without parsing. For 27 to 29 the body is parsed and cached in
     * shareMessage, which getThumbnailUrl then reads.
     */
    public boolean isShareImage() {
        if (displayMsgType == 1
                || displayMsgType == 3
                || displayMsgType == 5) {
            return true;
        }
        if (displayMsgType == 27
                || displayMsgType == 28
                || displayMsgType == 29) {
            shareMessage = (shareMessage == null) ? DefaultShareMessage.fromBody(msgBody) : shareMessage;
            if (shareMessage != null && ContentType.IMAGE.equals(shareMessage.getContentType())) {
                return true;
            }
            return false;
        }
        return false;
    }

    public String getOwnerDisplayName() {
        return ownerDisplayName;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    /**
     * Used by equals and as the key for translation state. Group and topic keys include
     * oppositeOwner; other keys include the inbound flag. For example, a group message with
     * baseMsgId 10, msgId 20, subId 0, oppositeUid 5, msgCtime "t", oppositeOwner 7 and cutCount 0
     * gives "group@10@20@0@5@t@7@0". A null msgCtime appears as "null". Changing the format
     * changes every stored lookup key.
     */
    public String buildIdentityKey() {
        StringBuilder builder = new StringBuilder();

        switch (msgType) {
            case 2:
                builder.append("group@").append(baseMsgId).append("@").append(msgId)
                        .append("@").append(subId).append("@").append(oppositeUid)
                        .append("@").append(msgCtime).append("@").append(oppositeOwner)
                        .append("@").append(cutCount);
                break;

            case 6:
                builder.append("topic@").append(baseMsgId).append("@").append(msgId)
                        .append("@").append(subId).append("@").append(oppositeUid)
                        .append("@").append(msgCtime).append("@").append(oppositeOwner)
                        .append("@").append(cutCount);
                break;

            // Every msgType other than 2 and 6, including 1, 3 and 7, shares this prefix, so two
            // such messages with equal fields but different msgType get equal keys.
            default:
                builder.append("normal@").append(baseMsgId).append("@").append(msgId)
                        .append("@").append(subId).append("@").append(oppositeUid)
                        .append("@").append(msgCtime).append("@").append(inbound)
                        .append("@").append(cutCount);
                break;
        }

        return builder.toString();
    }

    /**
     * For example, a normal message with oppositeUid 5, msgKeyOne 9 and displayMsgType 4 gives
     * "normal@5@9@4".
     */
    public String buildShortKey() {
        StringBuilder builder = new StringBuilder();

        switch (msgType) {
            // Group and topic keys use oppositeOwner where normal keys use oppositeUid, the same
            // choice getChatId makes; getDiffKey and buildAltKeyString return this key.
            case 2:
                builder.append("group@").append(oppositeOwner).append("@").append(msgKeyOne)
                        .append("@").append(displayMsgType);
                break;

            case 6:
                builder.append("topic@").append(oppositeOwner).append("@").append(msgKeyOne)
                        .append("@").append(displayMsgType);
                break;

            default:
                builder.append("normal@").append(oppositeUid).append("@").append(msgKeyOne)
                        .append("@").append(displayMsgType);
                break;
        }

        return builder.toString();
    }

    /**
     * For rich types, richContent must already be set through getRichContent or setRichContent.
     * Their text is rebuilt and re-cached on every call. For other types the text is computed once
     * from displayMsg, so later changes are not reflected. Returns null while displayMsg is null.
     */
    public String getPlainDisplayText() {
        // These six types are the isRichContentType set without 72 and 73, which fall to the
        // displayMsg branch below.
        if (displayMsgType == 58
                || displayMsgType == 59
                || displayMsgType == 60
                || displayMsgType == 61
                || displayMsgType == 69
                || displayMsgType == 70) {
            StringBuilder builder = new StringBuilder();
            // Null elements are skipped, and element kinds other than text and image add nothing
            // to the result.
            if (richContent.getElementCount() > 0) {
                for (int index = 0, len = richContent.getElementCount(); index < len; index++) {
                    RichMediaNode element = richContent.getElement(index);
                    if (element == null) {
                        continue;
                    }

                    if (element instanceof RichMessageTextItem) {
                        builder.append(((RichMessageTextItem) element).getContent());
                    } else if (element instanceof ImageItem) {
                        // Image elements contribute their original text, so the plain text keeps a
                        // textual form of them.
                        builder.append(((ImageItem) element).getName());
                    }
                }
            }
            // For example, a text item "a&amp;b" followed by an image named "[x]" builds
            // "a&amp;b[x]", which fromHtml renders as "a&b[x]".
            cachedText = Html.fromHtml(builder.toString()).toString();
        } else {
            if (cachedText == null && displayMsg != null) {

                // Line breaks become <br> and whitespace becomes &nbsp;, so fromHtml keeps them
                // instead of collapsing them.
                String decoded = StringUtil3.LINE_BREAK_PATTERN.matcher(displayMsg).replaceAll("<br>");
                decoded = StringUtil3.WHITESPACE_PATTERN.matcher(decoded).replaceAll("&nbsp;");
                cachedText = Html.fromHtml(decoded).toString();

            }
        }
        return cachedText;
    }

    // Cached plain text
    private transient String cachedText;

    /** The plain text once getPlainDisplayText has formatted it; null before. */
    public String getFormattedText() {
        return cachedText;
    }

    // Cached link span builders, one per linkified segment.
    final transient ArrayList<SpannableStringBuilder> spanBuilders = new ArrayList<>();
    // The offset of current span builder.
    private transient int spanCursor = 0;

    /**
     * Hands out builders in round robin. With two builders, calls return the first, the second,
     * the first again, and so on. Returns null when none were added.
     */
    public SpannableStringBuilder nextSpanBuilder() {
        if (spanBuilders.isEmpty()) {
            return null;
        }

        // The cursor is checked before reading, so when builders are appended after a full cycle,
        // the next call returns the first new builder rather than wrapping to index 0.
        if (spanCursor == spanBuilders.size()) {
            spanCursor = 0;
        }

        return spanBuilders.get(spanCursor++);
    }

    public boolean isTextType() {
        return msgType == 1;
    }

    public boolean isGroupType() {
        return msgType == 2;
    }

    public MsgEngine getRichContent() {
        // An empty or null body leaves richContent null and every later call tries again, so a
        // body set afterwards is still parsed.
        if (richContent == null && !TextUtils.isEmpty(msgBody)) {
            richContent = new MessageBodyParser().parseMsgEngine(msgBody);
        }
        return richContent;
    }

    public boolean isRichContentType() {
        // getPlainDisplayText treats only the first six as rich, while linkifyAll parses the body
        // for all eight before splitting text.
        return displayMsgType == 58
                || displayMsgType == 59
                || displayMsgType == 60
                || displayMsgType == 61
                || displayMsgType == 69
                || displayMsgType == 70
                || displayMsgType == 73
                || displayMsgType == 72;
    }

    /**
     * 是否显示翻译
     */
    public boolean needsTranslation() {
        // No recorded state means no translation is shown.
        State state = TranslateLogic.getInstance().getTranslationState(buildIdentityKey());
        // The key includes the ids, msgCtime, cutCount and inbound or oppositeOwner, so changing
        // any of them after a translation makes this lookup miss and return false.
        return state != null && state != State.ACTIVE_SHOW_ORIGINAL;
    }

    public boolean isType42() {
        return displayMsgType == 42;
    }

    public boolean isType28() {
        return displayMsgType == 28;
    }

    public boolean isType27() {
        return displayMsgType == 27;
    }

    public boolean isType33() {
        return displayMsgType == 33;
    }

    public boolean isType34() {
        return displayMsgType == 34;
    }

    /**
     * The same three values make isShareImage return true without parsing.
     */
    public boolean isPlainMsg() {
        return displayMsgType == 5
                || displayMsgType == 1 || displayMsgType == 3;
    }

    /**
     * isRecalled forwards here; the set includes 30, which isLocationShare also tests.
     */
    public boolean isRecallGroup() {
        return displayMsgType == 32
                || displayMsgType == 31
                || displayMsgType == 30;
    }

    public boolean isMailMsg() {
        // isHtmlMsg forwards here, and isVideoCard widens this pair with 46.
        return displayMsgType == 45 || displayMsgType == 44;
    }

    public boolean isVideoCard() {
        return displayMsgType == 45 ||
                displayMsgType == 44 || displayMsgType == 46;
    }

    public boolean isRecordMsg() {
        return displayMsgType == 39;
    }

    public boolean isMultiMsg() {
        // Tests msgType 4, while isMultiChat tests 6; the two names refer to different values.
        return msgType == 4;
    }

    public boolean isType2() {
        return displayMsgType == 2;
    }

    public boolean isSessionTypeTwo() {
        return sessionType == 2L;
    }

    public boolean isNotice() {
        return displayMsgType == 55
                || displayMsgType == 56;
    }

    public boolean isReceiptMsg() {
        return displayMsgType == 53;
    }

    public boolean isSpecialTalk() {
        return displayMsgType == 72
                || displayMsgType == 73;
    }

    /**
     * subType 1 counts regardless of display type.
     */
    public boolean isPrivateRoomMsg() {
        return displayMsgType == 70
                || displayMsgType == 69
                || subType == 1L;
    }

    public boolean isSubTypeTwo() {
        // For example, display type 61 with subType 2 gives true, while 62 with subType 2 gives
        // false.
        return (displayMsgType == 60
                || displayMsgType == 61)
                && subType == 2L;
    }

    public boolean isSubTypeThree() {
        return (displayMsgType == 60
                || displayMsgType == 61)
                && subType == 3L;
    }

    /**
     * Both bounds are inclusive; the literals are long because they exceed the int range.
     */
    public boolean isMemberUid() {
        // For example, 4100000000 and 4109999999 pass, while 4110000000 fails.
        return oppositeUid >= 4100000000L && oppositeUid <= 4109999999L;
    }

    public boolean isSpecialTypeTwo() {
        return displayMsgType == 36
                || displayMsgType == 56;
    }

    public boolean isSpanned() {
        return spanned;
    }

    public boolean isType56() {
        return displayMsgType == 56;
    }

    public boolean isLuckyMoneyMsg() {
        return displayMsgType == 57;
    }

    public boolean isSentStatusOne() {
        return sentStatus == 1;
    }

    public boolean isTradeMsg() {
        return displayMsgType == 58 || displayMsgType == 59;
    }

    /**
     * Only emoji parsing is done here.
     */
    public CharSequence translate(EmojiManager emojiManager, String text) {
        return emojiManager.applyFaceSpans(text);
    }

    /**
     * Mentions are applied only to translated messages of these types, resolved against getChatId.
     */
    public CharSequence decorate(CharSequence text, Context mContext) {
        // The same type set and translated flag pick translatedMsg in linkifyAll, so mentions are
        // applied only to text that came from translatedMsg.
        if (this.isTranslated()
                && (this.isTextMsg() || this.isType2() || this.isSessionTypeTwo() || this.isSpecialTypeTwo())) {
            return MentionPatterns.applyMentions(text, this.getMsgType(), this.getChatId(),
                    mContext, true);
        }
        return text;
    }

    protected void addLinkSpans(final Context context, CharSequence text, final String rawMsg) {
        this.mContext = context;
        // The builder is added before any matching. A segment whose matching throws still keeps
        // its slot, so later segment indexes stay aligned.
        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        addBuilder(spanBuilder);

        // Unlike getPlainDisplayText, line breaks here become newline characters rather than <br>
        // tags.
        String decoded = StringUtil3.LINE_BREAK_PATTERN.matcher(rawMsg).replaceAll("\n");
        decoded = StringUtil3.WHITESPACE_PATTERN.matcher(decoded).replaceAll("&nbsp;");
        // Group 2 of each event link match is its target and group 3 its visible text; only the
        // rendered length of group 3 is spanned.
        Matcher newLinkMat = StringUtil3.EVENT_LINK_PATTERN.matcher(decoded);

        // Collects the event link ranges so the plain URL pass can skip URLs lying inside them.
        ArrayList<SpanInfo> ranges = new ArrayList<SpanInfo>();

        // posOld indexes the decoded raw string and pos indexes the rendered text. Each span
        // therefore starts at pos plus the rendered length of the gap since the previous match.
        // For example, a gap "a&nbsp;b" is 8 raw characters but renders to 3, so a link right
        // after it starts at 3, not at 8.
        int posOld = 0;
        int pos = 0;
        SpanInfo range = null;
        while (newLinkMat.find()) {
            // A match whose group 2 fails ANY_LINE_PATTERN is skipped without moving posOld or
            // pos, so its raw text is measured as part of the next gap.
            if (!StringUtil3.ANY_LINE_PATTERN.matcher(newLinkMat.group(2)).find()) {
                continue;
            }

            range = new SpanInfo();
            String orig;
            if (!TextUtils.isEmpty(newLinkMat.group(2))) {
                // Each &nbsp; added by the whitespace step becomes the two characters backslash
                // and s in the stored url.
                orig = newLinkMat.group(2).replace("&nbsp;", "\\s");
            } else {
                orig = newLinkMat.group(2);
            }
            range.url = orig;
            // Both branches move posOld past the whole match and advance pos by the rendered
            // length of group 3. They differ only in whether a gap comes before the match.
            if (newLinkMat.start() - posOld > 0) {
                String tmp = decoded.substring(posOld, newLinkMat.start());
                range.start = pos + Html.fromHtml(tmp).length();
                // The span length is measured after rendering, so an entity such as &amp; in group
                // 3 counts as one character.
                range.end = range.start + Html.fromHtml(newLinkMat.group(3)).length();

                // posOld moves in raw characters of decoded and pos in rendered characters of
                // text; they drift apart whenever a gap or link text holds entities or tags.
                posOld = newLinkMat.start() + newLinkMat.group(0).length();
                pos = pos + Html.fromHtml(tmp).length() + Html.fromHtml(newLinkMat.group(3))
                        .length();
            } else {
                range.start = pos;
                range.end = range.start + Html.fromHtml(newLinkMat.group(3)).length();

                posOld = newLinkMat.start() + newLinkMat.group(0).length();
                pos = pos + Html.fromHtml(newLinkMat.group(3)).length();

            }

            // Type 2 is used for these links; the span covers only the rendered text of group 3.
            spanBuilder.setSpan(new TextUrlSpan(context, range.url, 2,
                            ChatMessage2.this, null),
                    range.start, range.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Only event links are recorded here; markup links found by the third pass are not, so
            // they never suppress URL spans.
            ranges.add(range);
        }

        // A null list makes isRangeCovered return false, so every URL match below gets a span.
        if (ranges.isEmpty()) {
            ranges = null;
        }

        // This pass matches the rendered text itself, so its offsets need no raw-to-rendered
        // mapping.
        Matcher urlMat = CommonPatterns.URL_PATTERN.matcher(text);
        while (urlMat.find()) {
            range = new SpanInfo();
            // The whole match is both the span target and the string tested for a leading email
            // address.
            range.url = urlMat.group(0);
            range.start = urlMat.start();
            range.end = urlMat.end();

            // Only a URL lying entirely inside an earlier link range is skipped. A partial overlap
            // still gets its own span.
            if (isRangeCovered(ranges, range)) {
                continue;
            }

            Matcher emailMat = StringUtil3.EMAIL_PATTERN.matcher(range.url);
            // Type 3 when the URL text begins with an email address, otherwise type 1.
            int type = (emailMat.find() && emailMat.start() == 0) ? 3 : 1;

            spanBuilder.setSpan(
                    new TextUrlSpan(context, range.url, type, ChatMessage2.this, null),
                    range.start,
                    range.end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The markup pass starts again from a decoded string built the same way, with both offsets
        // reset to zero below.
        decoded = StringUtil3.LINE_BREAK_PATTERN.matcher(rawMsg).replaceAll("\n");
        decoded = StringUtil3.WHITESPACE_PATTERN.matcher(decoded).replaceAll("&nbsp;");
        // Group 1 of each markup link match is its target and group 2 its visible text.
        Matcher linkMat = StringUtil3.LINK_PATTERN.matcher(decoded);

        posOld = 0;
        pos = 0;
        range = null;
        // Markup links use the same raw-to-rendered offset scheme as the first pass, restarting
        // from offset zero.
        while (linkMat.find()) {
            if (CommonPatterns.URL_PATTERN.matcher(linkMat.group(2)).find()) {// 链接文字本身是网址时跳过
                continue;
            }

            range = new SpanInfo();
            range.url = linkMat.group(1);
            if (linkMat.start() > posOld) {
                String tmp = decoded.substring(posOld, linkMat.start());
                range.start = pos + Html.fromHtml(tmp).length();
                range.end = range.start + Html.fromHtml(linkMat.group(2)).length();

                posOld = linkMat.start() + linkMat.group(0).length();
                pos = pos + Html.fromHtml(tmp).length() + Html.fromHtml(linkMat.group(2)).length();
            } else {
                range.start = pos;
                range.end = range.start + Html.fromHtml(linkMat.group(2)).length();

                posOld = linkMat.start() + linkMat.group(0).length();
                pos = pos + Html.fromHtml(linkMat.group(2)).length();

            }

            // Markup spans are added even where an event link or URL span already covers the same
            // characters; each stays a separate span on the builder.
            spanBuilder.setSpan(
                    new TextUrlSpan(context, range.url, 1,
                            ChatMessage2.this, null), range.start, range.end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // isCheactNum only holds the containsSixDigits result, so the two if statements act as
        // one.
        boolean isCheactNum = false;

        String s = text.toString();

        // Phone matching runs only when StringUtil3.containsSixDigits accepts the rendered text.
        if (StringUtil3.containsSixDigits(s)) {
            isCheactNum = true;
        }

        if (isCheactNum) {
            // Logs the whole rendered segment text before matching starts.
            LogUtil.APSD("ChatInformation", "电话号码识别: " + s);
            // The builder added at the top of this call is last in the list, so this index points
            // the shared callback at this segment's builder. Each call overwrites the index.
            phoneCallback.setSpanIndex(spanBuilders.size()-1);
            HiPluginImpl.getInstance().matchPhoneNumber(context, s, phoneCallback);
        }

    }

    /**
     * A single callback serves every segment of this message; setSpanIndex in addLinkSpans chooses
     * which builder it refers to before each matchPhoneNumber call.
     */
    private final transient ChatSpanCallback phoneCallback = new ChatSpanCallback(this);

    private void addBuilder(SpannableStringBuilder builder) {
        // Builders are only appended, in the order addLinkSpans runs, so their order in the list
        // is the segment order linkifyAll produced.
        spanBuilders.add(builder);
    }

    public void setCardInfo(VideoEntity cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setRichLink(LuckyMoneyEntity richLink) {
        this.richLink = richLink;
    }

    public void setRedPacket(RedPacket redPacket) {
        this.redPacket = redPacket;
    }

    public void setRichContent(MsgEngine richContent) {
        this.richContent = richContent;
    }

    public void setReceiptNotify(MsgReceiptReadNotify receiptNotify) {
        this.receiptNotify = receiptNotify;
    }

    public void setAckTime(long ackTime) {
        this.ackTime = ackTime;
    }

    /**
     * Splits the display text and builds link spans for each segment
     * 
     * @param context
     */
    public void linkifyAll(Context context) {
        // Runs once per instance. The flag is transient, so its value is not carried through
        // serialization.
        if (initialized) {
            return;
        }
        // Rich types parse their body here, before any text is split, so richContent is loaded for
        // getPlainDisplayText.
        if (isRichContentType()) {
            getRichContent();
        }
        initialized = true;
        EmojiManager em = EmojiManager.getInstance();

        // _tmpMsg and msg follow the same rule: translated text for these types once translated,
        // display text otherwise. Null becomes empty below.
        String _tmpMsg = "";
        if ((isTextMsg() || isType2() || isSessionTypeTwo() || isSpecialTypeTwo())
                && isTranslated()) {
            _tmpMsg = getTranslatedMsg();
        } else {
            _tmpMsg = getDisplayMsg();
        }

        String msg = "";
        if ((isTextMsg() || isType2() || isSessionTypeTwo() || isSpecialTypeTwo())
                && isTranslated()) {
            msg = getTranslatedMsg();
        } else {
            msg = getDisplayMsg();
        }

        // Null text becomes empty so the indexOf calls and matchers below always get a string.
        if (msg == null) {
            msg = "";
        }
        if (_tmpMsg == null) {
            _tmpMsg = "";
        }
        // tmpMsg holds the unconsumed tail: each split pass replaces it, and whatever remains
        // after all passes becomes the final segment.
        String tmpMsg = _tmpMsg;

        Matcher tmpMsgMat = null;

        boolean prior = false;
        // indexOf returns -1 when the text is absent. If "引用" is missing and "回复" is present,
        // prior is true. If "引用" is present and "回复" is missing, or both are missing, prior is
        // false.
        prior = msg.indexOf("引用") < msg.indexOf("回复");

        // When prior is true, quote splitting runs before text splitting; otherwise it runs after.
        // Each split produces one builder, in that order.
        if (prior) {
            // Quote blocks are cut from the front of msg one at a time, and the text before each
            // match becomes one segment.
            tmpMsgMat = ChatPatterns.QUOTE_SPLIT_PATTERN.matcher(msg);

            String tmp = msg;
            while (tmpMsgMat.find()) {
                // The text before each match becomes one segment. trimEdgeBreaks may return null,
                // which gives an empty segment.
                String segment = StringUtil3.trimEdgeBreaks(tmp.substring(0, tmpMsgMat.start()));

                CharSequence decorateMsg = "";
                if (segment != null) {
                    decorateMsg = decorate(translate(em, segment), context);
                } else {
                    segment = "";
                }

                // A failing segment is only logged, and the remaining segments are still
                // processed.
                try {
                    addLinkSpans(context, decorateMsg, segment);
                } catch (Throwable e) {
                    LogUtil.e("", "Msg:" + msg);
                    LogUtil.e("", "Throwable", e);
                }
                // Matching restarts on the remainder after each match, so match offsets are always
                // relative to the unconsumed tail.
                tmp = tmp.substring(tmpMsgMat.end());
                // The quote pass leaves tmpMsg at the remainder after its last match, which the
                // reply pass below reads as rest.
                tmpMsg = tmp;

                tmpMsgMat.reset(tmp);
            }
        }

        // Scans the whole msg again, so each reply block gets a segment, but a segment starts no
        // earlier than the remainder left by the quote pass, so it repeats no text of that pass.
        String rest = tmpMsg;
        tmpMsgMat = ChatPatterns.TEXT_SPLIT_PATTERN.matcher(msg);
        String tmp = msg;
        while (tmpMsgMat.find()) {
            // For example, with msg of length 20 and rest of length 8 the lower bound is 12 on the
            // first match, so a match at 15 gives the segment from 12 to 15, and a match at 5
            // gives the empty range from 5 to 5.
            String segment = StringUtil3.trimEdgeBreaks(tmp.substring(
                    Math.min(tmpMsgMat.start(), Math.max(0, tmp.length() - rest.length())), tmpMsgMat.start()));

            CharSequence decorateMsg = "";
            if (segment != null) {
                decorateMsg = decorate(translate(em, segment), context);
            } else {
                segment = "";
            }

            try {
                addLinkSpans(context, decorateMsg, segment);
            } catch (Throwable e) {
                LogUtil.e("", "Msg:" + msg);
                LogUtil.e("", "Throwable", e);
            }

            // tmpMsg keeps the tail after the latest split, and that tail becomes the final
            // segment.
            tmpMsg = tmp.substring(tmpMsgMat.end());

            // Matching restarts on the remainder, so each match's start is relative to the
            // shrinking tmp, and the bound above shrinks with it.
            tmp = tmp.substring(tmpMsgMat.end());
            tmpMsgMat.reset(tmp);
        }

        if (!prior) {
            // As above, a segment starts no earlier than the remainder left by the reply pass.
            rest = tmpMsg;
            tmpMsgMat = ChatPatterns.QUOTE_SPLIT_PATTERN.matcher(msg);
            tmp = msg;
            while (tmpMsgMat.find()) {
                // Uses the same start bound as the reply pass, now measured against the tail the
                // reply pass left in rest.
                String segment = StringUtil3.trimEdgeBreaks(tmp.substring(
                        Math.min(tmpMsgMat.start(), Math.max(0, tmp.length() - rest.length())), tmpMsgMat.start()));

                CharSequence decorateMsg = "";
                if (segment != null) {
                    decorateMsg = decorate(translate(em, segment), context);
                } else {
                    segment = "";
                }

                try {
                    addLinkSpans(context, decorateMsg, segment);
                } catch (Throwable e) {
                    LogUtil.e("", "Msg:" + msg);
                    LogUtil.e("", "Throwable", e);
                }
                tmpMsg = tmp.substring(tmpMsgMat.end());

                tmp = tmp.substring(tmpMsgMat.end());
                tmpMsgMat.reset(tmp);
            }
        }
        // The tail always gets a builder, even when it is empty, so at least one builder exists
        // after linkifyAll.
        String lastSegment = StringUtil3.trimEdgeBreaks(tmpMsg);
        CharSequence decorateMsg = "";
        if (lastSegment != null) {
            decorateMsg = decorate(translate(em, lastSegment), context);
        } else {
            lastSegment = "";
        }
        try {
            // The tail is built last, so its builder is always the last one in spanBuilders.
            addLinkSpans(context, decorateMsg, lastSegment);
        } catch (Throwable e) {
            LogUtil.e("", "Msg:" + msg);
            LogUtil.e("", "Throwable", e);
        }
    }

    public void setVideoEntity(VideoEntity videoEntity) {
        this.videoEntity = videoEntity;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    public void setAckCount(int ackCount) {
        this.ackCount = ackCount;
    }

    public void setAckFlag(int ackFlag) {
        this.ackFlag = ackFlag;
    }

    public void setInbound(boolean inbound) {
        this.inbound = inbound;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setSpanned(boolean spanned) {
        this.spanned = spanned;
    }

    /**
     * Rewrites msgBody from the object so a later lazy parse agrees with it.
     */
    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
        if (audioObject != null) {
            // A null object clears the cache but leaves msgBody as it was, so the next
            // getAudioObject call parses that old body again.
            setMsgBody(audioObject.toXml());
        }
    }

    public void setShareMessage(ShareMessage shareMessage) {
        // getShareMessage then returns this object without parsing, and getThumbnailUrl derives
        // image share names from it.
        this.shareMessage = shareMessage;
    }

    public void setSentStatus(int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setBaseMsgId(long baseMsgId) {
        this.baseMsgId = baseMsgId;
    }

    /**
     * Switching between 2 or 6 and any other value changes which id the keys, getChatId and
     * hashCode use.
     */
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setSystemMsgType(int systemMsgType) {
        this.systemMsgType = systemMsgType;
    }

    public void setMsgId2(long msgId2) {
        this.msgId2 = msgId2;
    }

    public void setDisplayMsgType(int displayMsgType) {
        // Caches filled under the old type are not cleared, so a getter for the new type may
        // return an object parsed earlier.
        this.displayMsgType = displayMsgType;
    }

    public void setMsgKeyOne(long msgKeyOne) {
        this.msgKeyOne = msgKeyOne;
    }

    public void setDisplayImageType(int displayImageType) {
        this.displayImageType = displayImageType;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setLocalMsgId(long msgId) {
        this.localMsgId = msgId;
    }

    public void setCutCount(int cutCount) {
        // cutCount is part of the identity key and the hash, so changing it changes equality and
        // the translation state lookup.
        this.cutCount = cutCount;
    }

    public void setOppositeUid(long oppositeUid) {
        this.oppositeUid = oppositeUid;
    }

    public void setGroupRole(int groupRole) {
        this.groupRole = groupRole;
    }

    public void setOppositeOwner(long oppositeOwner) {
        this.oppositeOwner = oppositeOwner;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public void setSubType(long subType) {
        // Setting 2 or 3 makes display types 60 and 61 supported, and 1 makes isPrivateRoomMsg
        // true for any display type.
        this.subType = subType;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Comparing exact classes means an instance of a subclass never equals a plain
        // ChatMessage2.
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        ChatMessage2 other = (ChatMessage2) object;

        // When one side has display type 52 and the other 38, and this side has a compareKey, only
        // the compareKey decides equality.
        if ((displayMsgType == 52
                && other.displayMsgType == 38
                || (displayMsgType == 38
                && other.displayMsgType == 52))
                && compareKey != null) {
            return compareKey.equals(other.compareKey);
        }

        // All other pairs compare identity keys, so msgCtime, and for msgTypes other than 2 and 6
        // also inbound, take part in equality.
        return this.buildIdentityKey().equals(other.buildIdentityKey());
    }

    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    public void setMsgCtime(String msgCtime) {
        this.msgCtime = msgCtime;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setTranslatedMsg(String translatedMsg) {
        this.translatedMsg = translatedMsg;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setQuoteText(String quoteText) {
        this.quoteText = quoteText;
    }

    public void setOwnerDisplayName(String ownerDisplayName) {
        this.ownerDisplayName = ownerDisplayName;
    }

    /**
     * Group and topic messages are identified by oppositeOwner, all others by oppositeUid.
     */
    public long getChatId() {
        switch (msgType) {
            case 2:
            case 6:
                return oppositeOwner;

            default:
                return oppositeUid;
        }
    }

    public int getCutCount() {
        return cutCount;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMsgBody() {
        return msgBody;
    }

    /**
     * Both parsers fill the same cached field, so whichever ran first is the one kept.
     */
    public ShareMessage getShareMessage() {
        if (isVideoOrFile()) {
            shareMessage = (shareMessage == null) ? ShareMessage.parseShareMsg(msgBody) : shareMessage;
            return shareMessage;
        } else if (isImageShare()) {
            shareMessage = (shareMessage == null) ? DefaultShareMessage.fromBody(msgBody) : shareMessage;
            return shareMessage;
        } else {
            return null;
        }
    }

    public VideoEntity getVideoEntity() {
        if (isVideoCard()) {
            videoEntity = (videoEntity == null) ? VideoEntity.fromBody(msgBody) : videoEntity;
            return videoEntity;
        } else {
            return null;
        }
    }

    public void setTaskInfo(OATask taskInfo) {
        this.taskInfo = taskInfo;
    }

    @Override
    public int hashCode() {
        // Folds each long by xoring its high and low halves. The chat id part follows the same
        // rule as getChatId.
        int result = 31 + (int) (baseMsgId ^ (baseMsgId >>> 32));
        result = 31 * result + cutCount;
        result = 31 * result + msgType;
        result = 31 * result + (int) (msgId ^ (msgId >>> 32));

        switch (msgType) {
            case 2:
            case 6:
                result = 31 * result + (int) (oppositeOwner ^ (oppositeOwner >>> 32));
                break;

            default:
                result = 31 * result + (int) (oppositeUid ^ (oppositeUid >>> 32));
                break;
        }

        // For example, all ids and counts zero with msgType 1 gives 31, then 961, then 29792, then
        // 923552, then 28630112, and finally 887533472.
        result = 31 * result + subId;

        return result;
    }

    public void setShareFile(FShareFile shareFile) {
        this.shareFile = shareFile;
    }

    public long getAckTime() {
        return ackTime;
    }

    public int getAckCount() {
        return ackCount;
    }

    public int getAckFlag() {
        return ackFlag;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: msgId shows localMsgId, readOrNot shows
        // readStatus, msgInOut shows inbound and to shows toUid.
        StringBuilder builder = new StringBuilder();

        builder.append("ChatInformation [msgId=").append(localMsgId).append(", msgBody=")
                .append(msgBody).append(", thumbnailUrl=")
                .append(thumbnailUrl).append(", readOrNot=").append(readStatus).append(", msgInOut=")
                .append(inbound).append(", oppositeUid=").append(oppositeUid).append(", msgCtime=")
                .append(msgCtime).append(", msgType=").append(msgType)
                .append(", systemMsgType=").append(systemMsgType).append(", from=")
                .append(from).append(", to=").append(toUid).append(", time=")
                .append(time).append(", basemsgid=").append(baseMsgId).append(", msgid=")
                .append(msgId).append(", msgid2=").append(msgId2).append(", msgKeyOne=")
                .append(msgKeyOne).append(", subid=").append(subId).append(", nextsubid=")
                .append(nextSubId).append(", waitack=").append(waitAck)
                .append(", displayName=").append(displayName).append(", headURL=")
                .append(headUrl).append(", oppositeOwner=").append(oppositeOwner)
                .append(", displayMsg=").append(displayMsg)
                .append(", displayMsgType=").append(displayMsgType)
                .append(", displayTime=").append(displayTime)
                .append(", displayImage=").append(displayImage)
                .append(", displayImageType=").append(displayImageType).append(", sentStatus=")
                .append(sentStatus).append("]");

        return builder.toString();
    }

    /**
     * Only toString reads it; nothing here sets it.
     */
    private Bitmap displayImage;

    /**
     * hasAtContents tests this for null or empty.
     */
    public String atContents;
    public int atType;
    public int attachType;
    public long basementId;
    public long chatId;
    public int contentType;
    public String createTime;
    public String dateTime;
    /**
     * -1 until setMsgDBId stores a value; getMsgDBId returns it as is.
     */
    public long dbId = -1;
    public long eappAgentId;
    public String extra;
    public long fileSize;
    public String followFlag;
    public String fromAvatar;
    public long groupId;
    public int launchMode;
    public int messageFlag;
    /**
     * 0 counts as unset: getMsgKey, and so getOrderKey, getSendTime and getStartTime, then fall
     * back to msgKeyOne.
     */
    public long msgKey;
    public long msgKeyTwo;
    public int msgSubType;
    public long multiChatId;
    public String opTime;
    public long receiptQueryType;
    public int receiptUnreadCount;
    public long receiverId;
    public int replyId;
    public int sendState;
    public long serverMsgId2;
    /**
     * setServerMsgId writes this together with msgKeyOne and timestamp; getServerMsgId falls back
     * to msgId while it is 0.
     */
    public long serverMsgId;
    /**
     * setServerTime writes this together with msgId2; getEndTime prefers it over the msg key when
     * it is not 0.
     */
    public long serverTime;
    public int sizeType;
    public int sourceType;
    public int status;
    public String subject;
    public long targetId;
    public int transferStatus;
    public int unreadCount;
    public int uploadState;
    public int uploadStatus;
    public String extension;
    /**
     * setServerMsgId sets this to serverMsgId shifted right by 20; getDateLabel returns it too.
     */
    public String timestamp;
    /**
     * 6 marks a row that isDateItem and isSeparator accept and isChatMessage rejects.
     */
    public int itemType;
    public int imageWidth;
    public int imageHeight;
    public int displayWidth;
    public int displayHeight;
    public int imageType;
    public int flag;
    public long funcId;
    public long targetGid;
    public String localFileName;
    public String localPath;
    /**
     * Written by setMd5 and setEncodedBody; getImageMd5 and getMsgHash return it.
     */
    public String encodedBody;
    public String serverTimeText;
    /**
     * Also holds the size written by setXlargeSize, which getFullImageSize returns.
     */
    public long sequence;
    public boolean showSendState;
    public int systemType;
    public ShareInfo shareInfo;
    public FShareFile fShareFile;
    public LuckyMoneyChannelMessage luckyMoneyMessage;
    public LuckyMoneyChannelModel luckyMoneyModel;
    public long sessionId;
    public String audioContent;

    public String getAtContents() {
        return atContents;
    }

    public boolean hasAtContents() {
        return !TextUtils.isEmpty(atContents);
    }

    public int getAtType() {
        return atType;
    }

    /**
     * The int field is widened to long on return.
     */
    public long getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public void setBasementId(long basementId) {
        this.basementId = basementId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    /**
     * getChatType, getChatTypeCode, getConversationType, getMessageType and getTargetType all
     * return msgType, so a change to its values affects all five.
     */
    public int getChatType() {
        return msgType;
    }

    public void setChatType(int chatType) {
        this.msgType = chatType;
    }

    public int getChatTypeCode() {
        return msgType;
    }

    public int getConversationType() {
        return msgType;
    }

    public int getMessageType() {
        return msgType;
    }

    /**
     * The checks from here on read msgType alone: 1 for friend or single chats, 2 for groups, 3
     * for stranger or temp chats, 6 for multi chats and topics, and 7 for public accounts, as the
     * method names label them.
     */
    public boolean isFriendChat() {
        return msgType == 1;
    }

    public boolean isSingleChat() {
        return msgType == 1;
    }

    public boolean isGroupChat() {
        return msgType == 2;
    }

    public boolean isGroupMsg() {
        return msgType == 2;
    }

    public boolean isGroupMessage() {
        return msgType == 2;
    }

    public boolean isGroup() {
        return msgType == 2;
    }

    public boolean isFromGroup() {
        return msgType == 2;
    }

    public boolean isStrangerChat() {
        return msgType == 3;
    }

    public boolean isTempChat() {
        return msgType == 3;
    }

    public boolean isMultiChat() {
        return msgType == 6;
    }

    public boolean isTopicMessage() {
        return msgType == 6;
    }

    public boolean isPublicAccountChat() {
        return msgType == 7;
    }

    public boolean isPublicAccount() {
        return msgType == 7;
    }

    public boolean isPublicAccountMsg() {
        return msgType == 7;
    }

    public boolean isPublicMsg() {
        return msgType == 7;
    }

    public boolean isNoticeMsg() {
        return isNotice();
    }

    public boolean isAppMessage() {
        return groupApp != null;
    }

    public boolean isAgentMsg() {
        // Only a positive agent id counts; 0 and negative values give false.
        return eappAgentId > 0;
    }

    public boolean isBusinessMessage() {
        return eappAgentId > 0 || groupApp != null;
    }

    public long getGroupId() {
        // For example, groupId 0 with msgType 2 and oppositeOwner 7 gives 7, and the same with
        // msgType 1 gives 0.
        if (groupId != 0) {
            return groupId;
        }
        return isGroupOrTopic() ? oppositeOwner : 0;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getContactUid() {
        return getChatId();
    }

    public long getTargetId() {
        // A non-zero targetId, set through setTargetUid, wins; otherwise the chat id from
        // getChatId is returned.
        return targetId != 0 ? targetId : getChatId();
    }

    public void setTargetUid(long targetUid) {
        this.targetId = targetUid;
    }

    public void setTargetGid(long targetGid) {
        this.targetGid = targetGid;
    }

    public int getTargetType() {
        return msgType;
    }

    public long getImid() {
        // Always oppositeUid, even for group and topic messages where getChatId returns
        // oppositeOwner.
        return oppositeUid;
    }

    public long getOwnerId() {
        return getChatId();
    }

    public long getFromId() {
        return from;
    }

    public long getFromImid() {
        return from;
    }

    public String getSenderId() {
        // The decimal text of from, so a sender id of 0 gives "0".
        return String.valueOf(from);
    }

    public long getSenderImid() {
        return from;
    }

    public long getSenderUid() {
        return from;
    }

    public long getToId() {
        return toUid;
    }

    public String getFromHead() {
        return headUrl;
    }

    public ChatMessage2 getChatUser() {
        return this;
    }

    public ChatMessage2 getConversation() {
        return this;
    }

    public boolean isReceived() {
        return inbound;
    }

    public boolean isIncoming() {
        return inbound;
    }

    public boolean isReceivedMessage() {
        return inbound;
    }

    /**
     * This and the next four checks all read the opposite of inbound.
     */
    public boolean isSelf() {
        return !inbound;
    }

    public boolean isMine() {
        return !inbound;
    }

    public boolean isSelfMessage() {
        return !inbound;
    }

    public boolean isSelfSend() {
        return !inbound;
    }

    public boolean isSentBySelf() {
        return !inbound;
    }

    public boolean isReceivedFile() {
        // True only for received messages of display types 13, 14, 15, 37 or 38.
        return inbound && (isVideoOrFile() || isFileShare());
    }

    public boolean isFShareSendMessage() {
        return !inbound && isFileShare();
    }

    public boolean isFShareReceiveMessage() {
        return inbound && isFileShare();
    }

    public boolean isOutgoingReceipt() {
        return !inbound && isReceiptMsg();
    }

    public boolean shouldShowName() {
        return inbound && isGroupOrTopic();
    }

    public int getSendStatus() {
        return sentStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sentStatus = sendStatus;
    }

    public int getStatus() {
        return sentStatus;
    }

    public int getMsgState() {
        return sentStatus;
    }

    public int getDisplayStatus() {
        return sentStatus;
    }

    public boolean isSendSuccess() {
        return isSentOk();
    }

    public boolean isSendFailed() {
        // For example, status 2 is neither failed here nor sent OK in isSentOk.
        return sentStatus == 6 || sentStatus == 0;
    }

    public boolean isAudioFailed() {
        return isAudioMsg() && isSendFailed();
    }

    public boolean isFileFailed() {
        return (isVideoOrFile() || isFileShare()) && isSendFailed();
    }

    public void setShowSendState(boolean showSendState) {
        this.showSendState = showSendState;
    }

    public String getStatusText() {
        return String.valueOf(sentStatus);
    }

    public long getMsgKey() {
        return msgKey != 0 ? msgKey : msgKeyOne;
    }

    public void setMsgKey(long msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgKeyStr() {
        return String.valueOf(getMsgKey());
    }

    public long getMsgKeyHigh() {
        // For example, a key of 0x100000005 gives 1 here and 5 from getMsgKeyLow; the unsigned
        // shift keeps the high part non-negative.
        return getMsgKey() >>> 32;
    }

    public long getMsgKeyLow() {
        return getMsgKey() & 0xFFFFFFFFL;
    }

    public long getBaseMessageKey() {
        return baseMsgId;
    }

    public long getSecondaryMsgId() {
        return msgId2;
    }

    public long getSubMsgId() {
        return subId;
    }

    public int getMsgSubId() {
        return subId;
    }

    public long getMessageId() {
        return msgId;
    }

    public long getServerMsgId() {
        return serverMsgId != 0 ? serverMsgId : msgId;
    }

    /**
     * The id the server gave a sent message (s_basemsgid): its msgKeyOne, and the send time above
     * its low 20 bits, from then on, as the stored row reads them.
     */
    public void setServerMsgId(long serverMsgId) {
        this.serverMsgId = serverMsgId;
        this.msgKeyOne = serverMsgId;
        // For example, serverMsgId 3145728, which is 3 shifted left by 20, stores timestamp "3";
        // the signed shift keeps a negative id negative.
        this.timestamp = Long.toString(serverMsgId >> 20);
    }

    /** The second id the server's answer gave a sent message (s_msgid2). */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        this.msgId2 = serverTime;
    }

    public long getLocalId() {
        return localMsgId;
    }

    public long getMsgDBId() {
        return dbId;
    }

    public String getClientMsgId() {
        return String.valueOf(localMsgId);
    }

    public String getFollowUidText() {
        return serverTimeText;
    }

    public void setServerTimeText(String serverTimeText) {
        this.serverTimeText = serverTimeText;
    }

    public String getUniqueKey() {
        // getUniqueKey, getMessageKey and buildKeyString return the identity key, while getDiffKey
        // and buildAltKeyString return the short key.
        return buildIdentityKey();
    }

    public String getMessageKey() {
        return buildIdentityKey();
    }

    public String getDiffKey() {
        return buildShortKey();
    }

    public String buildKeyString() {
        return buildIdentityKey();
    }

    public String buildAltKeyString() {
        return buildShortKey();
    }

    public long getOrderKey() {
        return getMsgKey();
    }

    public String getMsgTime() {
        return msgCtime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getSendTime() {
        // Returns the msg key, not msgCtime or time.
        return getMsgKey();
    }

    public long getSessionType() {
        return sessionType;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setFuncId(long funcId) {
        this.funcId = funcId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getMessageKind() {
        return displayMsgType;
    }

    public void setMessageKind(int messageKind) {
        this.displayMsgType = messageKind;
    }

    public int getContentType() {
        // For example, contentType 0 with displayMsgType 4 gives 4.
        return contentType != 0 ? contentType : displayMsgType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getViewType() {
        return displayMsgType;
    }

    public int getDisplayType() {
        return displayMsgType;
    }

    public int getMsgSubType() {
        return msgSubType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getMsgSource() {
        return sourceType;
    }

    public int getStickerType() {
        return sourceType;
    }

    public long getStatusType() {
        // Returns subType, so -1 until a value is set.
        return subType;
    }

    public int getMediaType() {
        return displayImageType;
    }

    public void setImageType(int imageType) {
        // Writes displayImageType, not the imageType field, so getMediaType and isEmotion see the
        // change.
        this.displayImageType = imageType;
    }

    public int getCardType() {
        return displayMsgType;
    }

    public boolean isDateItem() {
        return itemType == 6;
    }

    public String getDateLabel() {
        return timestamp;
    }

    public boolean isChatMessage() {
        return itemType != 6;
    }

    public boolean isSeparator() {
        return itemType == 6;
    }

    public boolean isTipItem() {
        return isSpecialNotice();
    }

    public boolean isTipMessage() {
        return isSpecialNotice();
    }

    public String getTipText() {
        return displayMsg;
    }

    public boolean isAudio() {
        return isAudioMsg();
    }

    public boolean isVoice() {
        return isAudioMsg();
    }

    public boolean isImage() {
        // For display types 27 to 29 this may parse the body through isShareImage and fill
        // shareMessage as a side effect.
        return isImageMsg() || isShareImage();
    }

    public boolean isVideo() {
        // Display types 9 or 8.
        return isVideoMsg() || isShortVideo();
    }

    public boolean isFile() {
        return isVideoOrFile();
    }

    public boolean isFileMsg() {
        return isVideoOrFile();
    }

    public boolean isFileMessageKind() {
        return isVideoOrFile() || isFileShare();
    }

    public boolean isLocalFile() {
        return !TextUtils.isEmpty(localPath);
    }

    public boolean isShareFile() {
        return isFileShare();
    }

    public boolean isFShareMessage() {
        return isFileShare();
    }

    public boolean isFShareMsg() {
        return isFileShareMsg();
    }

    public boolean isFShareLinkMsg() {
        return isFileShareCard();
    }

    public boolean isComposite() {
        return isRichContentType();
    }

    public boolean isArticle() {
        return isRichContentType();
    }

    public boolean isLocation() {
        return isLocationShare();
    }

    public boolean isLuckyMoney() {
        // Display type 57, or any rich link type 49, 50, 64 or 65.
        return isLuckyMoneyMsg() || isRichLinkType();
    }

    public boolean isVoiceCall() {
        return isCallOrRecord();
    }

    public boolean isVoipMessage() {
        return isCallOrRecord();
    }

    public boolean isLocalVoip() {
        // A call or record message whose msgId is still 0.
        return isCallOrRecord() && msgId == 0;
    }

    public boolean isVoiceConfInvite() {
        // 40 and 39 are the two values isCallOrRecord accepts; isRecordMsg also tests 39.
        return displayMsgType == 40;
    }

    public boolean isVideoConfInvite() {
        return displayMsgType == 39;
    }

    public boolean isShare() {
        return isImageShare() || isVideoOrFile();
    }

    public boolean isShareMsg() {
        return isImageShare() || isVideoOrFile();
    }

    public boolean isShareMessage() {
        return isImageShare() || isVideoOrFile();
    }

    public boolean isShareKind() {
        return isImageShare() || isVideoOrFile();
    }

    public boolean isShareCardMsg() {
        return isCardFamily();
    }

    public boolean hasShareContent() {
        // Triggers the lazy parse in getShareMessage for video, file and image share types.
        return getShareMessage() != null;
    }

    public String getShareContent() {
        return msgBody;
    }

    public boolean isSticker() {
        return displayMsgType == 2;
    }

    public boolean isEmotion() {
        // Any non-zero displayImageType counts.
        return displayImageType != 0;
    }

    public boolean isUrl() {
        return hasLinks();
    }

    public boolean hasLinks() {
        // linkifyAll adds at least one builder, so this turns true once it has run.
        return !spanBuilders.isEmpty();
    }

    public boolean hasSpanActions() {
        return !spanBuilders.isEmpty();
    }

    public boolean isHtmlMsg() {
        return isMailMsg();
    }

    public boolean isReceiptMessage() {
        return isReceiptMsg();
    }

    public boolean isRecalled() {
        return isRecallGroup();
    }

    public boolean isLikeMessage() {
        return isType56();
    }

    public boolean isForward() {
        return !TextUtils.isEmpty(quoteText);
    }

    public boolean isForwardMessage() {
        return !TextUtils.isEmpty(quoteText);
    }

    public int getForwardType() {
        return TextUtils.isEmpty(quoteText) ? 0 : 1;
    }

    public boolean isDisplayMsg() {
        return !isPlainDisplay();
    }

    public boolean hasOriginalMsg() {
        // True only when translated and displayMsg holds text.
        return isTranslated() && !TextUtils.isEmpty(displayMsg);
    }

    public String getOriginalMsg() {
        return displayMsg;
    }

    public String getContent() {
        return displayMsg;
    }

    public String getDisplayContent() {
        // Goes through getPlainDisplayText, as getSummaryText does, so rich types need richContent
        // loaded first.
        return getPlainDisplayText();
    }

    public String getSummaryText() {
        return getPlainDisplayText();
    }

    public String getRawContent() {
        return msgBody;
    }

    public String getMediaContent() {
        return msgBody;
    }

    public String getVoipInfo() {
        // The raw body for call or record types, null for the rest.
        return isCallOrRecord() ? msgBody : null;
    }

    public boolean needDecode() {
        return isTranslated();
    }

    public boolean hasTask() {
        // Parses the body as a side effect for task types.
        return getTaskInfo() != null;
    }

    public OATask getTask() {
        return getTaskInfo();
    }

    public void setTask(OATask task) {
        setTaskInfo(task);
    }

    public MsgReceiptReadNotify getReadNotify() {
        return getReceiptNotify();
    }

    public MsgReceiptReadNotify getReceiptReadNotify() {
        return getReceiptNotify();
    }

    public void setReadNotify(MsgReceiptReadNotify notify) {
        setReceiptNotify(notify);
    }

    public FShareFile getFShareFile() {
        // The separate fShareFile field wins; otherwise the lazily parsed shareFile is used, which
        // is null outside types 37 and 38.
        return fShareFile != null ? fShareFile : getShareFile();
    }

    public void setFShareFile(FShareFile fShareFile) {
        this.fShareFile = fShareFile;
    }

    public FShareFile getFileShare() {
        return getFShareFile();
    }

    public void setFileShare(FShareFile fileShare) {
        // Writes fShareFile, not the shareFile cache that getShareFile fills.
        this.fShareFile = fileShare;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public LuckyMoneyChannelMessage getLuckyMoneyMessage() {
        return luckyMoneyMessage;
    }

    public void setLuckyMoneyMessage(LuckyMoneyChannelMessage luckyMoneyMessage) {
        this.luckyMoneyMessage = luckyMoneyMessage;
    }

    public LuckyMoneyChannelModel getLuckyMoneyModel() {
        return luckyMoneyModel;
    }

    public void setLuckyMoneyModel(LuckyMoneyChannelModel luckyMoneyModel) {
        this.luckyMoneyModel = luckyMoneyModel;
    }

    public MsgEngine getRichMessage() {
        return getRichContent();
    }

    public MsgEngine getRichBlock() {
        return getRichContent();
    }

    public MsgEngine getMessageItem() {
        return getRichContent();
    }

    public MsgEngine getChatMessage() {
        return getRichContent();
    }

    public String getImageName() {
        return localFileName;
    }

    public String getFullImageName() {
        return localFileName;
    }

    public String getFileName() {
        return localFileName;
    }

    public String getLocalFileName() {
        return localFileName;
    }

    public void setLocalFileName(String localFileName) {
        this.localFileName = localFileName;
    }

    public String getImagePath() {
        // All four path getters return localPath; getOriginalImagePath prefers originalImagePath
        // when it is set.
        return localPath;
    }

    public String getFilePath() {
        return localPath;
    }

    public String getOriginPath() {
        return localPath;
    }

    public String getThumbPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImageMd5() {
        return encodedBody;
    }

    /**
     * The original image's md5, kept where the message tables' xlarge_url column is read into.
     */
    public String getFullImageMd5() {
        return thumbnailUrl;
    }

    /**
     * An image's md5 is its body, as ImageMessage stores it once compressed.
     */
    public void setMd5(String md5) {
        this.msgBody = md5;
        this.encodedBody = md5;
    }

    public void setXlargeMd5(String xlargeMd5) {
        this.thumbnailUrl = xlargeMd5;
    }

    /**
     * The original image's size, kept where the xlarge_size column is read into.
     */
    public void setXlargeSize(long xlargeSize) {
        this.sequence = xlargeSize;
    }

    public String getMsgHash() {
        return encodedBody;
    }

    public void setEncodedBody(String encodedBody) {
        this.encodedBody = encodedBody;
    }

    public String getImageUrl() {
        return thumbnailUrl;
    }

    public String getRemoteUrl() {
        return thumbnailUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.thumbnailUrl = remoteUrl;
    }

    public long getFullImageSize() {
        return sequence;
    }

    public int getImageFileSize() {
        // Narrows to int, so a size above Integer.MAX_VALUE wraps; 2147483648 becomes -2147483648.
        return (int) fileSize;
    }

    public String getExtension() {
        return extension;
    }

    public String getMsgExt() {
        return extension;
    }

    public int getImageWidth() {
        // A zero imageWidth falls back to mediaWidth; getThumbnailWidth and getThumbWidth go
        // through here too.
        return imageWidth != 0 ? imageWidth : mediaWidth;
    }

    public int getImageHeight() {
        return imageHeight != 0 ? imageHeight : mediaHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getThumbnailWidth() {
        return getImageWidth();
    }

    public int getThumbnailHeight() {
        return getImageHeight();
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public int getImageStatus() {
        return uploadState;
    }

    public int getMsgVersion() {
        // getMsgVersion and getCutLength return cutCount, getCutIndex returns subId and
        // getCutOffset returns nextSubId.
        return cutCount;
    }

    public int getCutIndex() {
        return subId;
    }

    public int getCutLength() {
        return cutCount;
    }

    public int getCutOffset() {
        return nextSubId;
    }

    public boolean canCopy() {
        // Display types 4, 2, 1, 3 and 5.
        return isTextMsg() || isType2() || isPlainMsg();
    }

    public boolean canDelete() {
        // Only sentStatus 1 blocks deletion.
        return !isSentStatusOne();
    }

    public boolean canForward() {
        // For example, a sent OK message of display type 31 cannot be forwarded.
        return isSendSuccess() && !isRecalled();
    }

    public boolean canRecall() {
        // Only outgoing messages with sentStatus 1 or -1.
        return !inbound && isSendSuccess();
    }

    public boolean canShareOut() {
        return isSendSuccess();
    }

    public boolean canShowVoiceText() {
        return isAudioMsg();
    }

    public boolean isShareEnabled() {
        return isSendSuccess();
    }

    public boolean isTodoEnabled() {
        return isTextMsg() || isType2();
    }

    public boolean isForwardForbidden() {
        return !canForward();
    }

    public boolean isBatchSelectable() {
        // Excludes date rows with itemType 6 and display type 36.
        return isChatMessage() && !isSpecialNotice();
    }

    public boolean isDownloaded() {
        return !TextUtils.isEmpty(localPath);
    }

    /** The open chat lists every kind it gets: its list has a row for each (rich cards, tips, recalls...). */
    public boolean isIgnored() {
        return false;
    }

    public boolean isLocalOnlyMessage() {
        // Both server ids must be 0.
        return msgId == 0 && msgId2 == 0;
    }

    public boolean isServerNeedless() {
        return isSpecialNotice();
    }

    public boolean isNeedAsyncLoad() {
        return isRichContentType();
    }

    public boolean needReport() {
        return inbound;
    }

    public boolean needsKeyMatch() {
        return isChatMessage();
    }

    public boolean hasReceiptFlag() {
        // Only messageFlag 2 counts.
        return messageFlag == 2;
    }

    public CharSequence linkify(CharSequence text, Context context) {
        return decorate(text, context);
    }

    public CharSequence toEmojiText(EmojiManager emojiManager, String text) {
        return translate(emojiManager, text);
    }

    public void prepareDisplay(Context context) {
        linkifyAll(context);
    }

    public SpannableStringBuilder getSpannableText() {
        // Each call advances the shared cursor, so two callers interleaving calls each miss the
        // builders the other took.
        return nextSpanBuilder();
    }

    public String getActionExtra() {
        return extraInfo;
    }

    public AudioObject getAudioEntity() {
        return getAudioObject();
    }

    public FShareFile getBosFileEntity() {
        return getFShareFile();
    }

    public BoothCard getFileTransfer() {
        return getBoothCard();
    }

    public BoothCard getBoothCard() {
        // Parses the body on every call, with no cache and no display type check.
        return BoothCard.parseXml(msgBody);
    }

    public BoothCard getBoothCardFile() {
        return getBoothCard();
    }

    public LuckyMoneyEntity getLuckyMoneyEntity() {
        // Reparses on each call, unlike getRichLink, and checks no display type.
        return LuckyMoneyEntity.parseFromXml(msgBody);
    }

    public LuckyMoneyEntity getCardEntity() {
        return getLuckyMoneyEntity();
    }

    public LuckyMoneyEntity getLuckyMoney() {
        return getLuckyMoneyEntity();
    }

    public BoothCard getEappFile() {
        return getBoothCard();
    }

    public String getChatTime() {
        return time;
    }

    public long getMsgFrom() {
        return from;
    }

    public long getSystemId() {
        return isSystemMsg() ? from : 0;
    }

    public long getStartTime() {
        return getMsgKey();
    }

    public long getEndTime() {
        // serverTime when it is not 0, otherwise the msg key.
        return serverTime != 0 ? serverTime : getMsgKey();
    }

    public ChatMessage2 getPictureItem() {
        return this;
    }

    public long getWebPic() {
        // 1 only when displayImageType is 3, otherwise 0.
        return displayImageType == 3 ? 1 : 0;
    }

    public long getApplyOrReplaceTs() {
        return serverTime;
    }

    public boolean hasShareFile() {
        return getShareFile() != null;
    }

    public void setMsgDBId(long dbId) {
        this.dbId = dbId;
    }

    /** The original image's file, when it differs from the shown image (localPath). */
    private String originalImagePath;

    public String getOriginalImagePath() {
        // Falls back to localPath while no separate original path is set.
        return originalImagePath != null ? originalImagePath : localPath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        this.originalImagePath = originalImagePath;
    }

    public long getOriginalImageSize() {
        // Returns fileSize, while getFullImageSize returns sequence; the two sizes come from
        // different fields.
        return fileSize;
    }

    public int getThumbWidth() {
        return getImageWidth();
    }

    public int getThumbHeight() {
        return getImageHeight();
    }
}
