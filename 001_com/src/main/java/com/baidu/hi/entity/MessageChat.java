/*
 * Models a single, group or topic chat message as a mutable entity and builds outgoing ones
 * through static factories. Most factories read the server time once, store it as serverTimeText
 * and, shifted left 20 bits, as msgKeyOne, take the two ids from MessageLogic.createMsg for that
 * time, and date the message by the local clock; the variants differ in which uid becomes
 * oppositeUid, and in the kind, body and label. msgType 2 and 6 key a conversation on groupId,
 * other values on oppositeUid. getParsedBody caches the parsed body, and localPath can carry the
 * image size. The static labels read HiApplication.context resources at class initialisation.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.MessageLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.message.MessageStamp;
import com.baidu.hi.message.richmedia.MsgEngine;
import com.baidu.hi.message.richmedia.MessageBodyParser;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.receipt.ReceiptLogger;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.MentionPatterns;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TimeUtil;

/**
 * 单聊、群聊消息实体的定义
 */

public class MessageChat extends BaseMessage implements Cloneable {

    /** 视频文案 */
    public static final String VIDEO_LABEL = HiApplication.context.getResources().getString(R.string.video_label);
    /** 图片文案 */
    public static final String PICTURE_LABEL = HiApplication.context.getResources().getString(R.string.picture_label);
    /** 表情文案 */
    public static final String FACE_LABEL = HiApplication.context.getResources().getString(R.string.face_label);

    /**
     * Last part of every key that buildKeyString produces. It starts at 0 and changes only through
     * setCutCount, so two messages that agree on every other key part are told apart only by this
     * value.
     */
    private int cutCount = 0;

    /** 消息id */
    private long msgId;

    /** 基础id */
    private long baseMessageId;

    /** 消息id */
    private long messageId;

    /** 消息key */
    private long msgKeyOne;

    /** 消息subid */
    private int subId;

    /** 消息子类型 (7: 公众号消息), -1 for none */
    private long subType = -1L;

    /** 副消息id */
    private long secondaryMsgId;

    /** 消息体 */
    private String msgBody;

    /** 本地路径 */
    private String localPath;

    /** 远程url */
    private String remoteUrl;

    /** 服务时间 */
    private String serverTimeText;

    /** 展示消息 */
    private String displayMsg;

    /** 标题 */
    private String subject;

    /** 消息(收发)类型 */
    private boolean inOut;

    /** 是否已读 */
    private boolean isRead;

    /** 发送状态 */
    private int sentStatus;

    /** 对方uid */
    private long oppositeUid;

    /** 消息类型 */
    private int msgType;

    /** 群id */
    private long groupId;

    /** 是否需要通知标记 */
    private boolean needNotification;

    /** 是否存在未读 */
    private boolean hasUnreadCount;

    /** 未读数值 */
    private int unreadCount;

    /** 是否@群组标记 */
    private boolean isGroupAt;

    private boolean isGroupAt2;

    /** 关注的uid */
    private String followUid;

    /** 表示消息类型 */
    private int sendTypeExt;

    private String displayName;

    public String fromType;

    public String extra;

    /** 来源类型 */
    private int sourceType;

    /** 编码的消息体 */
    private String encodedBody;

    /** 创建时间 */
    private String dateTime;

    /** extra */
    private String extraInfo;

    /** 消息种类 */
    private int messageKind;

    /** videoinfo */
    private LuckyMoneyEntity videoInfo;

    /** shareMessage */
    private ShareMessage shareMessage;

    /** cardinfo */
    private VideoEntity cardInfo;

    /** filetransfer */
    private BoothCard fileTransfer;

    /** filesshare */
    private FShareFile fileShare;

    /** 音频信息 */
    private AudioObject audioObject;

    /** Sequence */
    private long sequence;

    /** Task info */
    private OATask oaTask;

    /** 扩展字符串 */
    private String extraData;
    
    private boolean isPinned;
    
    private boolean isMuted;
    
    private boolean isDeleted;

    public boolean hasPreview;

    public int previewSize;

    /** 加载状态 */
    private int mediaLoadStatus;

    /** 同意与拒绝 */
    private int agree;

    /** 收据状态 */
    private int receiptStatus;

    /** 宽 */
    private int imageWidth;

    /** 高 */
    private int imageHeight;

    /** 消息标记，2 表示回执消息 */
    public long messageFlag;

    /** 回执消息的回复id */
    public int replyId;

    /**
     * Returns the number formed by the leading digits of strValue and stops at the first
     * non-digit: "640.jpg" gives 640, "x640" gives 0, and null or "" gives 0. A leading sign is
     * not read, so "-5" also gives 0. A digit run beyond the int range, such as "99999999999",
     * makes Integer.parseInt throw NumberFormatException, and this method does not catch it.
     */
    private int parseInt(String strValue) {
        if (!TextUtils.isEmpty(strValue)) {
            String num = "";
            for (int i = 0; i < strValue.length(); i++) {
                if (Character.isDigit(strValue.charAt(i))) {
                    num += strValue.charAt(i);
                } else {
                    // Stopping here lets trailing text such as a file extension after the size
                    // digits be ignored instead of failing the parse.
                    break;
                }
            }
            // If the first character is not a digit, num stays empty and the method falls through
            // to return 0.
            if (!TextUtils.isEmpty(num)) {
                return Integer.parseInt(num);
            }
        }
        return 0;
    }

    /** 收据读取通知 */
    private MsgReceiptReadNotify readNotify;

    /** parsed msg body */
    private MsgEngine parsedBody;

    /**
     * For share kinds 27, 28 and 29 whose content type is IMAGE, builds a name from the share's
     * file name and extension instead of using localPath. Every other message returns localPath
     * unchanged, which after appendImageSize may still carry the ";width;height" suffix.
     */
    public String getLocalFileName() {
        /** 分享滑动消息图片则单独处理 */
        if (((getMessageKind() == 27) ||
                (getMessageKind() == 28) ||
                (getMessageKind() == 29))
                && (shareMessage != null)
                && ContentType.IMAGE.equals(shareMessage.getContentType())) {

            // A null file name contributes nothing, so a share with neither a name nor an
            // extension yields just ".jpg".
            StringBuilder builder =
                    new StringBuilder().append(shareMessage.getFileName() == null ? "" : shareMessage.getFileName());
            // The extension is appended verbatim: name "abc" with extension ".png" gives
            // "abc.png", while "png" would give "abcpng". A null or empty extension falls back to
            // ".jpg".
            String picFilePostfix = ".jpg";
            if ((shareMessage.getFileExtension() != null) && (shareMessage.getFileExtension().length() != 0)) {
                picFilePostfix = shareMessage.getFileExtension();
            }

            builder.append(picFilePostfix);
            return builder.toString();
        }
        return localPath;
    }

    /**
     * 获取对方UID
     * @return
     */
    @Override
    public long getOppositeUid() {
        return this.oppositeUid;
    }

    /**
     * 获取服务时间文本
     * @return
     */
    public String getFollowUidText() {
        // Returns serverTimeText, the server time string that the factories fill in; the followed
        // uids themselves come from getFollowUid.
        return this.serverTimeText;
    }

    /**
     * 获取消息发送状态
     * @return
     */
    public int getSentStatus() {
        return this.sentStatus;
    }

    /**
     * 获取消息类型
     * @return
     */
    public int getMsgType() {
        return this.msgType;
    }

    /**
     * 获取消息来源类型
     * @return
     */
    public int getSourceType() {
        return this.sourceType;
    }

    /**
     * 获取标题
     * @return
     */
    public String getSubject() {
        return this.subject;
    }

    public boolean isGroupAt2Flag() {
        return this.isGroupAt2;
    }

    public String getEncodedBody() {
        return this.encodedBody;
    }

    public int getMessageKind() {
        return this.messageKind;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public AudioObject getAudioObject() {
        return this.audioObject;
    }

    /**
     * 是否是分享消息类型
     * @return
     */
    public boolean isFileMessageKind() {
        // True for kinds 27, 28 and 29 whatever the share content is; getPicUrl narrows the same
        // test to image content.
        if (messageKind == 27
                || messageKind == 29
                || messageKind == 28) {
            return true;
        }
        return false;
    }

    /**
     * 获取消息key
     * @return
     */
    public long getBaseMessageKey() {
        // Returns msgKeyOne, which most factories set to the server time shifted left 20 bits;
        // shifting it right by 20 recovers that time, as createMessageWithKey does with a given
        // key.
        return this.msgKeyOne;
    }

    /**
     * 获取额外信息
     * @return
     */
    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * 获取Subid
     * @return
     */
    public int getSubId() {
        return this.subId;
    }

    /**
     * Stays at -1 unless setSubType is called; none of the factories in this class set it.
     */
    public long getSubType() {
        return subType;
    }

    public void setSubType(long subType) {
        this.subType = subType;
    }

    public BoothCard getFileTransfer() {
        return fileTransfer;
    }

    /**
     * 获取文件分享信息
     * @return
     */
    public FShareFile getFileShare() {
        return fileShare;
    }

    /**
     * 是否是图片分享信息
     * @return
     */
    public boolean isImageShareKind() {
        // Kinds 1, 3 and 5 count as images outright. Kinds 27 to 29 count only when a shareMessage
        // is present and its content type is IMAGE. Every other kind is false.
        // createPictureMessage uses kind 3, so its messages always pass this test.
        if ((messageKind != 1) && (messageKind != 3) && (messageKind != 5)) {
            if ((messageKind == 27)
                    || (messageKind == 28)
                    || (messageKind == 29)) {
                if (shareMessage != null
                        && ContentType.IMAGE.equals(shareMessage.getContentType())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * 获取远程url
     * @return
     */
    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    /**
     * 构建String的Key
     * @return
     */
    public String buildKeyString() {
        StringBuilder builder = new StringBuilder();
        // Groups (2) and topics (6) put groupId in the slot before cutCount; every other type puts
        // inOut there instead, so an incoming and an outgoing single-chat message with the same
        // ids get different keys.
        switch (msgType) {
            case 2:
                // With baseMessageId 10, messageId 20, subId 0, oppositeUid 5, serverTimeText
                // "1000", groupId 7 and cutCount 0, this gives "group@10@20@0@5@1000@7@0".
                builder.append("group@").append(baseMessageId).append("@")
                        .append(messageId).append("@").append(subId).append("@")
                        .append(oppositeUid).append("@").append(serverTimeText)
                        .append("@").append(groupId).append("@")
                        .append(cutCount);
                break;
            case 6:
                builder.append("topic@").append(baseMessageId).append("@")
                        .append(messageId).append("@").append(subId).append("@")
                        .append(oppositeUid).append("@").append(serverTimeText)
                        .append("@").append(groupId).append("@")
                        .append(cutCount);
                break;
            default:
                // The same numbers for an outgoing single-chat message give
                // "normal@10@20@0@5@1000@true@0"; groupId takes no part in the key here.
                builder.append("normal@").append(baseMessageId).append("@")
                        .append(messageId).append("@").append(subId)
                        .append("@").append(oppositeUid).append("@")
                        .append(serverTimeText).append("@").append(inOut)
                        .append("@").append(cutCount);
                break;
        }
        return builder.toString();
    }

    /**
     * 获取消息体
     * @return
     */
    public MsgEngine getParsedBody() {
        // Parses msgBody once and caches the engine. Later calls return the cached value even
        // after setMsgBody has changed the body, until setParsedBody replaces or clears it. A
        // fresh message holds the body " ", which TextUtils.isEmpty does not treat as empty, so
        // that body is parsed too; only a null or "" body leaves the result null.
        if (parsedBody == null && !TextUtils.isEmpty(msgBody)) {
            parsedBody = new MessageBodyParser().parseMsgEngine(msgBody);
        }
        return parsedBody;
    }

    /**
     * 是否是任务类型
     * @return
     */
    public boolean isTaskKind() {
        if ((messageKind == 58)
                || (messageKind == 59)
                || (messageKind == 60)
                || (messageKind == 61)
                || (messageKind == 69)
                || (messageKind == 70)
                || (messageKind == 73)
                || (messageKind == 72)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是回执消息
     * @return
     */
    public boolean hasReceiptFlag() {
        // messageFlag 2 marks a receipt message. The text and reply factories copy replyId only
        // when this holds, and the reply factories then force the kind to 55 unless it is 56.
        if (messageFlag == 2L) {
            return true;
        }
        return false;
    }

    /**
     * 是否是55或者是56类型
     * @return
     */
    public boolean isKindFiftyFiveOrSix() {
        // These are the two kinds that a receipt reply ends up with: the reply factories set 55
        // for a receipt unless the caller already passed 56.
        if ((messageKind == 55) || (messageKind == 56)) {
            return true;
        }
        return false;
    }

    /**
     * 是否隐藏
     * @return
     */
    public boolean isHidden() {
        return this.isHidden;
    }

    /**
     * 获取发送类型扩展编号
     * @return
     */
    public int getSendTypeExt() {
        return this.sendTypeExt;
    }

    /**
     * 获取基础消息ID
     * @return
     */
    public long getBaseMessageId() {
        return this.baseMessageId;
    }

    /**
     * 获取消息ID
     * @return
     */
    public long getMessageId() {
        return this.messageId;
    }

    /**
     * 判断是否需要通知
     * @return
     */
    public boolean isNeedNotification() {
        return this.needNotification;
    }

    /**
     * 是否存在未读
     * @return
     */
    public boolean isHasUnreadCount() {
        return this.hasUnreadCount;
    }

    /**
     * 是否@标志
     * @return
     */
    public boolean isGroupAtFlag() {
        return this.isGroupAt;
    }

    /**
     * 获取关注用户uid
     * @return
     */
    public String getFollowUid() {
        return this.followUid;
    }

    /**
     * card信息
     * @return
     */
    public VideoEntity getCardInfo() {
        return this.cardInfo;
    }

    /**
     * 获取视频信息
     * @return
     */
    public LuckyMoneyEntity getVideoInfo() {
        return videoInfo;
    }

    /**
     * 获取额外信息
     * @return
     */
    public String getExtraData() {
        return this.extraData;
    }

    /**
     * 获取sessionKey
     * @return
     */
    public String getSessionKey() {
        // Names the conversation rather than the message, so every message of one chat shares it:
        // "group@7" for group 7, "topic@7" for topic 7, and "normal@5" for a single chat with uid
        // 5.
        switch (msgType) {
            case 2:
                return "group@" + groupId;
            case 6:
                return "topic@" + groupId;
            default:
                return "normal@" + oppositeUid;
        }
    }

    /**
     * 追加图片大小
     */
    public void appendImageSize() {
        // Packs the image size into localPath as "path;width;height": "/a/b.jpg" with 640 by 480
        // becomes "/a/b.jpg;640;480". Nothing happens unless both sizes are positive and the path
        // is non-empty, and the constructor's " " counts as non-empty. A second call appends
        // another pair, giving five parts, which parseImageSize then leaves alone.
        if (!TextUtils.isEmpty(localPath) && (imageWidth > 0) && (imageHeight > 0)) {
            localPath = localPath + ";" + imageWidth + ";" + imageHeight;
        }
    }

    /**
     * 解析图片大小
     */
    public void parseImageSize() {
        // Reverses appendImageSize. Only a path that splits into exactly three parts is taken
        // apart into the bare path, imageWidth and imageHeight; any other count leaves all three
        // fields untouched.
        if (!TextUtils.isEmpty(localPath)) {
            // String.split drops trailing empty parts, so "p;640;" yields two parts and is left as
            // it is, while "p;;480" yields three parts with an empty width, which leaves
            // imageWidth unchanged.
            String[] strlocal = localPath.split(";");
            if (strlocal.length == 3) {
                localPath = strlocal[0];
                if (!TextUtils.isEmpty(strlocal[1])) {
                    // If the bare path has no '.', the extension found in the width part is moved
                    // onto it: "/a/b;640.jpg;480" gives localPath "/a/b.jpg" and imageWidth 640,
                    // because parseInt stops at the dot.
                    if (strlocal[1].contains(".")
                            && (localPath != null) && (!localPath.contains("."))) {
                        localPath +=
                                strlocal[1].substring(strlocal[1].lastIndexOf("."), strlocal[1].length());
                    }
                    imageWidth = parseInt(strlocal[1]);
                }
                if (!TextUtils.isEmpty(strlocal[2])) {
                    // The height part gets the same extension handling, but only if the path still
                    // has no '.' after the width step.
                    if (strlocal[2].contains(".")
                            && (localPath != null) && (!localPath.contains("."))) {
                        localPath +=
                                strlocal[2].substring(strlocal[2].lastIndexOf("."), strlocal[2].length());
                    }
                    imageHeight = parseInt(strlocal[2]);
                }
            }
        }

    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isTypeFiftyFour() {
        return messageKind == 54;
    }

    public boolean isTypeFiftyThree() {
        return messageKind == 53;
    }
    
    /**
     * 判断是群聊还是话题讨论
     * @return 是否是群聊
     */
    /**
     * 会话类型, 即 msgType: 2 群, 6 讨论组, 其他为单聊
     */
    public int getChatType() {
        return getMsgType();
    }

    /**
     * 通知里显示的头像: 单聊为对方的头像地址; 群和讨论组、未知的联系人为 null
     */
    public String getAvatarUrl() {
        // Group and topic chats return null before any lookup. For other chats the contact for
        // oppositeUid comes from ContactManager, and a missing contact also gives null.
        if (isGroupOrTopic()) {
            return null;
        }
        Contact contact = ContactManager.getInstance().getContact(getOppositeUid());
        return contact == null ? null : contact.getAvatar();
    }

    /**
     * 会话id: 群和讨论组为 groupId, 单聊为 oppositeUid
     */
    public long getChatId() {
        // For example, msgType 6 with groupId 7 gives 7, and msgType 1 with oppositeUid 5 gives 5.
        return isGroupOrTopic() ? getGroupId() : getOppositeUid();
    }

    public boolean isGroupOrTopic() {
        // getAvatarUrl, getChatId and buildDisplayMessage use this test for group-like chats.
        // buildKeyString and getSessionKey make the same split in their own switch statements, so
        // a new group-like type has to be added in all of these places.
        return this.msgType == 2 || this.msgType == 6;
    }

    @Override
    public boolean isReadFlag() {
        return this.isRead;
    }

    public String getQuoteSender() {
        return this.quoteSender;
    }

    public String getQuoteContent() {
        return this.quoteContent;
    }

    /**
     * The two offsets, like the quote sender and content, are set only by the reply factories
     * through private setters; any other message keeps 0 here and null for the quote texts.
     */
    public long getOffsetStart() {
        return this.offsetStart;
    }

    public long getOffsetEnd() {
        return this.offsetEnd;
    }

    /**
     * 是否是入/出
     * @return
     */
    public boolean isInOut() {
        return this.inOut;
    }

    public int getMediaLoadStatus() {
        return this.mediaLoadStatus;
    }

    public int getAgree() {
        return this.agree;
    }

    public int getReceiptStatus() {
        return this.receiptStatus;
    }

    public void setFileTransfer(BoothCard fileTransfer) {
        this.fileTransfer = fileTransfer;
    }

    /**
     * This is the only way to replace the cache that getParsedBody fills; passing null makes the
     * next getParsedBody call parse msgBody again.
     */
    public void setParsedBody(MsgEngine parsedBody) {
        this.parsedBody = parsedBody;
    }

    public void setSequence(final long sequence) {
        this.sequence = sequence;
    }

    public void setVideoInfo(LuckyMoneyEntity videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public void setRead(final boolean isRead) {
        this.isRead = isRead;
    }

    public void setInOut(final boolean inOut) {
        this.inOut = inOut;
    }

    public void setNeedNotification(final boolean needNotification) {
        this.needNotification = needNotification;
    }

    public void setHasUnreadCount(final boolean hasUnreadCount) {
        this.hasUnreadCount = hasUnreadCount;
    }

    public void setPinned(final boolean isPinned) {
        this.isPinned = isPinned;
    }

    public void setMuted(final boolean isMuted) {
        this.isMuted = isMuted;
    }

    public void setDeleted(final boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setImageWidth(final int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(final int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setSendTypeExt(final int sendTypeExt) {
        this.sendTypeExt = sendTypeExt;
    }

    public void setGroupAt(final boolean isGroupAt) {
        this.isGroupAt = isGroupAt;
    }

    public void setGroupAt2(final boolean isGroupAt2) {
        this.isGroupAt2 = isGroupAt2;
    }

    /**
     * 由分享等自动发出, 非用户输入
     */
    public void setAutoSend(final boolean autoSend) {
        this.autoSend = autoSend;
    }

    public void setHidden(final boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * Besides storing the object, this rewrites msgBody with the audio XML so that the body and
     * the object agree. A null audio clears the object but leaves msgBody as it was, and the
     * cached parsedBody is not reset in either case.
     */
    public void setAudioObject(AudioObject audioObject) {
        this.audioObject = audioObject;
        if (audioObject != null) {
            this.msgBody = audioObject.toXml();
        }
    }

    public void setShareMessage(ShareMessage shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setCardInfo(VideoEntity cardInfo) {
        this.cardInfo = cardInfo;
    }

    public void setSentStatus(final int sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setMsgType(final int msgType) {
        this.msgType = msgType;
    }

    public void setSourceType(final int sourceType) {
        this.sourceType = sourceType;
    }

    public void setMessageKind(final int messageKind) {
        this.messageKind = messageKind;
    }

    public void setMsgKeyOne(final long msgKeyOne) {
        this.msgKeyOne = msgKeyOne;
    }

    public void setSubId(final int subId) {
        this.subId = subId;
    }

    public void setSecondaryMsgId(final long secondaryMsgId) {
        this.secondaryMsgId = secondaryMsgId;
    }

    public void setBaseMessageId(final long baseMessageId) {
        this.baseMessageId = baseMessageId;
    }

    public void setMessageId(final long messageId) {
        this.messageId = messageId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Public here so that code outside the class hierarchy can copy a message. The copy comes
        // from the superclass clone, and the class implements Cloneable, which Object.clone
        // requires before it will copy fields.
        return super.clone();
    }

    public void setCutCount(int cutCount) {
        this.cutCount = cutCount;
    }

    @Override
    public void setOppositeUid(final long oppositeUid) {
        this.oppositeUid = oppositeUid;
    }

    public void setMediaLoadStatus(final int mediaLoadStatus) {
        this.mediaLoadStatus = mediaLoadStatus;
    }

    public void setAgree(final int agree) {
        this.agree = agree;
    }

    public void setReceiptStatus(final int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public void setFollowUid(final String followUid) {
        this.followUid = followUid;
    }

    public void setExtraData(final String extraData) {
        this.extraData = extraData;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public void setServerTimeText(final String serverTimeText) {
        this.serverTimeText = serverTimeText;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public void setEncodedBody(final String encodedBody) {
        this.encodedBody = encodedBody;
    }

    public void setDateTime(final String dateTime) {
        this.dateTime = dateTime;
    }

    public void setExtraInfo(final String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRemoteUrl(final String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    /** The message as first received, before it was parsed for display (raw_msg). */
    private String rawMsg;

    /** The shared card of kinds 27 to 29, parsed from the body. */
    private ShareInfo shareInfo;

    private boolean autoSend;

    /** The uids in followUid ("uid1,uid2,..."), once parseFollowUsers has run. */
    private final java.util.List<Long> followUsers = new java.util.ArrayList<Long>();

    public String getRawMsg() {
        return rawMsg;
    }

    public void setRawMsg(final String rawMsg) {
        this.rawMsg = rawMsg;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(final ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Tests the raw followUid string rather than the parsed list, so it can be true before
     * parseFollowUsers has run, and also when none of the parts parse as numbers.
     */
    public boolean hasFollowUsers() {
        return !TextUtils.isEmpty(followUid);
    }

    /**
     * Splits followUid on commas into the followed uids; parts that are not numbers are skipped.
     */
    public void parseFollowUsers() {
        // The list is cleared first so that repeated calls rebuild it instead of adding
        // duplicates.
        followUsers.clear();
        if (TextUtils.isEmpty(followUid)) {
            return;
        }
        // For example, "1, 2,x" gives [1, 2] and logs a warning for "x". An empty part, as in
        // "1,,2", makes parseLong throw on "" and is skipped and logged the same way.
        for (String part : followUid.split(",")) {
            try {
                followUsers.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                LogUtil.w("MessageChat", "follow uid is not a number: " + part);
            }
        }
    }

    public String getAccount() {
        return account;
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

    public long getGroupId() {
        return groupId;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public long getMsgId() {
        return msgId;
    }

    public ShareMessage getShareMessage() {
        return shareMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Returns secondaryMsgId, which toString prints under the label sMsgId2.
     */
    public long getsMsgId2() {
        return secondaryMsgId;
    }

    public void setOaTask(OATask oaTask) {
        this.oaTask = oaTask;
    }

    public void setFileShare(FShareFile fileShare) {
        this.fileShare = fileShare;
    }

    public OATask getOaTask() {
        return oaTask;
    }

    public long getSequence() {
        return sequence;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * The web address of a shared picture (share kinds 27, 28 and 29 whose content is an image,
     * as getLocalFileName treats them); null for any other message.
     */
    /**
     * Who sent the message: the current user for an outgoing one (inOut), else the other party.
     */
    public long getSenderId() {
        // Every factory in this class sets inOut to true, so for the messages they build this
        // returns the current account's imid from AccountManager; oppositeUid is used only when
        // inOut has been set to false.
        return inOut ? AccountManager.getInstance().getCurrentImid() : getOppositeUid();
    }

    /**
     * Same condition as the share branch of getLocalFileName: kinds 27 to 29 with IMAGE content
     * return the share's content URL, and every other message returns null.
     */
    public String getPicUrl() {
        if (isFileMessageKind() && (shareMessage != null)
                && ContentType.IMAGE.equals(shareMessage.getContentType())) {
            return shareMessage.getContentUrl();
        }
        return null;
    }

    public int getImageHeight() {
        return imageHeight;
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

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUnreadCount(final int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * 消息顺序
     */
    private long offsetStart;

    /**
     * 消息顺序
     * @param offsetStart
     */
    private void setOffsetStart(final long offsetStart) {
        // Private, so only the reply factories in this class can set the offsets.
        this.offsetStart = offsetStart;
    }

    /**
     * 消息顺序
     */
    private long offsetEnd;

    /**
     * 消息顺序
     * @param offsetEnd
     */
    private void setOffsetEnd(final long offsetEnd) {
        this.offsetEnd = offsetEnd;
    }

    /** 引用的消息发送者 */
    private String quoteSender;

    /**
     * 引用的消息发送者
     * @param quoteSender {@link #quoteSender}
     */
    private void setQuoteSender(final String quoteSender) {
        this.quoteSender = quoteSender;
    }

    private String quoteContent;

    /**
     * 引用的消息内容
     * @param quoteContent {@link #quoteContent}
     */
    private void setQuoteContent(final String quoteContent) {
        this.quoteContent = quoteContent;
    }

    private boolean isHidden;
    /**
     * 别名
     */
    private String account;

    /*
     * message 实体的定义
     */
    public MessageChat() {
        // A new message asks for a notification until setNeedNotification(false) is called.
        needNotification = true;
        hasUnreadCount = false;
        // The text fields start as a single space rather than null. This keeps the getters from
        // returning null, but TextUtils.isEmpty treats these values as non-empty, which affects
        // getParsedBody, appendImageSize and parseImageSize on a fresh message.
        msgBody = " ";
        localPath = " ";
        serverTimeText = " ";
        displayName = " ";
        subject = " ";
        displayMsg = " ";
        dateTime = " ";
        // groupId defaults to 1. The single-chat factories overwrite it with the receiver, while
        // the lucky money and receipt factories leave it at 1 for chats that are neither group nor
        // topic.
        groupId = 1L;
        messageKind = 0;
        mediaLoadStatus = 0;
        agree = 0;
        receiptStatus = 0;
    }

    /**
     * 文件传送消息转换
     * @param sender 发送者uid
     * @param recver 接收者uid
     * @param fileTransfer 文件传送信息
     * @param sentStatus 消息发送状态
     * @param msgType 消息类型
     * @param sourceType 来源类型
     * @param msgKind kind
     * @return m
     */
    public static MessageChat createFileTransferMessage(final long sender, final long recver,
            final BoothCard fileTransfer, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind) {
        // Builds an outgoing file transfer message whose body is the transfer XML and whose kind
        // is supplied by the caller.
        MessageChat message = new MessageChat();
        // The sender becomes oppositeUid here; createFileTransferMessageAlt follows the same steps
        // with the receiver in that place.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(fileTransfer.toXml());
        message.setInOut(true);
        message.setSubId(0);
        // Two clocks are read. The local one only formats dateTime, while the server time drives
        // serverTimeText, msgKeyOne and the stamp.
        long currentMillis = TimeUtil.currentTimeMillis();
        // The server time is read once, so serverTimeText, the key and the stamp all share the
        // same value.
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        // msgKeyOne carries the server time in its upper bits: a time of 1000 gives 1000 << 20 =
        // 1048576000, and 1048576000 >> 20 gives 1000 back.
        message.setMsgKeyOne(now << 20);
        // MessageLogic.createMsg turns the same time into the session id and message id stored as
        // baseMessageId and messageId; both feed buildKeyString.
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        // dateTime comes from the local clock in "yyyy-MM-dd HH:mm:ss" form, so it can disagree
        // with serverTimeText when the device clock differs from the server time.
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // The label is the share title, the file name and the formatted size in parentheses,
        // joined in that order; a null title or name is concatenated as the text "null".
        String displayMsg = fileTransfer.getShareTitle() + fileTransfer.getFileName()
                + "(" + FileUtil3.formatFileSize(fileTransfer.getFileSize()) + ")";
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        // groupId takes the receiver even for a single chat; getSessionKey and getChatId ignore
        // groupId unless msgType is 2 or 6.
        message.setGroupId(recver);
        // Assigned directly to the field; no setter is involved.
        message.fileTransfer = fileTransfer;
        return message;
    }

    /**
     * 文件传送消息转换
     * @param sender 发送者uid
     * @param recver 接收者uid
     * @param fileTransfer 文件传送信息
     * @param sentStatus 消息发送状态
     * @param msgType 消息类型
     * @param sourceType 来源类型
     * @param msgKind kind
     * @return m
     */
    public static MessageChat createFileTransferMessageAlt(final long sender, final long recver,
            final BoothCard fileTransfer, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind) {
        MessageChat message = new MessageChat();
        // The only difference from createFileTransferMessage is that the receiver, not the sender,
        // becomes oppositeUid.
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(fileTransfer.toXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        String displayMsg = fileTransfer.getShareTitle() + fileTransfer.getFileName()
                + "(" + FileUtil3.formatFileSize(fileTransfer.getFileSize()) + ")";
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.fileTransfer = fileTransfer;
        return message;
    }

    /**
     * 创建文件分享消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的群
     * @param fileShare 文件分享消息
     * @param sentStatus 发送状态
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind 消息种类
     * @return m
     */
    public static MessageChat createFileShareMessage(final long sender, final long recver,
            final FShareFile fileShare, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind) {
        // Same steps as the file transfer factory, but the body is the file share's XML from
        // toBosFileXml and the share object is kept in fileShare.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(fileShare.toBosFileXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis, "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // Reads the file name as a field and the readable size from a method; the label is the
        // share name, the file name and "(size)" joined together.
        String displayMsg = fileShare.getConvFshareName() + fileShare.fileName + "("
                + fileShare.getFileReadableLength() + ")";
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.fileShare = fileShare;
        return message;
    }

    /**
     * 创建文件分享消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的群
     * @param fileShare 文件分享消息
     * @param sentStatus 发送状态
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind 消息种类
     * @return m
     */
    public static MessageChat createFileShareMessageAlt(final long sender, final long recver,
            final FShareFile fileShare, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind) {
        MessageChat message = new MessageChat();
        // Differs from createFileShareMessage only in putting the receiver into oppositeUid.
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(fileShare.toBosFileXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis, "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        String displayMsg = fileShare.getConvFshareName() + fileShare.fileName + "("
                + fileShare.getFileReadableLength() + ")";
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.fileShare = fileShare;
        return message;
    }

    /**
     * 创建任务消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param oaTask 任务信息
     * @param sentStatus 发送状态
     * @param msgType 消息类型
     * @param sourceType source type
     * @param msgKind 消息种类
     * @return m
     */
    public static MessageChat createTaskMessage(final long sender, final long recver,
            final OATask oaTask, final int sentStatus, final int msgType, final int sourceType, final int msgKind) {
        // Builds a task message whose body is the task XML from toXmlMessageWithBd, with the
        // receiver as oppositeUid; createTaskMessageAlt uses the sender instead.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(oaTask.toXmlMessageWithBd());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // The label joins the task's conversation tag and title with ':', so tag "T" and title
        // "plan" give "T:plan"; a null title prints as "null".
        String displayMsg = oaTask.getConversationTag() + ":" + oaTask.title;
        message.setDisplayMsg(displayMsg);
        // The kind comes from the caller; isTaskKind recognises only its eight listed kinds, so
        // any other value here is not treated as a task message.
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.setOaTask(oaTask);
        return message;
    }

    /**
     * 创建任务消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param oaTask 任务信息
     * @param sentStatus 发送状态
     * @param msgType 消息类型
     * @param sourceType source type
     * @param msgKind 消息种类
     * @return m
     */
    public static MessageChat createTaskMessageAlt(final long sender, final long recver,
            final OATask oaTask, final int sentStatus, final int msgType, final int sourceType, final int msgKind) {
        MessageChat message = new MessageChat();
        // Same steps as createTaskMessage with the sender as oppositeUid.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(oaTask.toXmlMessageWithBd());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        String displayMsg = oaTask.getConversationTag() + ":" + oaTask.title;
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.setOaTask(oaTask);
        return message;
    }

    /**
     * 创建音频消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param audio 音频信息
     * @param sentStatus 消息状态
     * @param msgType msgType
     * @param sourceType sourceType
     * @return m
     */
    public static MessageChat createAudioMessage(final long sender, final long recver,
            final AudioObject audio, final int sentStatus, final int msgType, final int sourceType) {
        // Builds a voice message with the receiver as oppositeUid and the kind fixed at 8; the
        // audio label becomes the display text.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        // The body is filled from audio.toXml here, so the later direct field assignment has
        // nothing left for setAudioObject to do.
        message.setMsgBody(audio.toXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(audio.getLabel());
        message.setMessageKind(8);
        message.setGroupId(recver);
        // Assigned to the field directly; going through setAudioObject would only repeat the toXml
        // call for msgBody.
        message.audioObject = audio;
        return message;
    }

    /**
     * 创建音频消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param audio 音频信息
     * @param sentStatus 消息状态
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind 消息种类
     * @return m
     */
    public static MessageChat createAudioMessageWithKind(final long sender, final long recver,
            final AudioObject audio, final int sentStatus, final int msgType, final int sourceType, final int msgKind) {
        MessageChat message = new MessageChat();
        // Unlike createAudioMessage, the sender becomes oppositeUid and the kind comes from the
        // caller instead of being fixed at 8.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(audio.toXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(audio.getLabel());
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.audioObject = audio;
        return message;
    }

    /**
     * 创建图片消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sentStatus 发送状态
     * @param msgType msgType
     * @param sourceType sourceType
     * @param localFile 本地文件
     * @param sendType sendType
     * @return m
     */
    public static MessageChat createPictureMessage(final long sender, final long recver,
            final int sentStatus, final int msgType, final int sourceType,
            final String localFile, final int sendType) {
        // Builds a picture message that refers to a local file; the file path goes into localPath
        // and both the body and the label are the picture text.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setLocalPath(localFile);
        message.setInOut(true);
        // msgBody holds the picture label text rather than any image data; the image itself is
        // referenced only through localPath.
        message.setMsgBody(PICTURE_LABEL);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // Kind 3 is one of the kinds that isImageShareKind accepts without further checks.
        message.setMessageKind(3);
        // sendType is stored as sendTypeExt; the picture factory is one of the few that set it.
        message.setSendTypeExt(sendType);
        message.setDisplayMsg(PICTURE_LABEL);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 按给定的消息key创建消息
     * @param sender 未使用
     * @param groupId 群id
     * @param oppositeUid 对方uid
     * @param msgKey 消息key，为0时按服务器时间生成
     * @param displayName 名字
     * @param displayMsg 展示消息
     * @param msgBody 消息体
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind 消息种类
     * @param sentStatus 发送状态
     * @param unused 未使用
     * @return m
     */
    public static MessageChat createMessageWithKey(final long sender, final long groupId,
            final long oppositeUid, long msgKey, final String displayName, final String displayMsg,
            final String msgBody, final int msgType, final int sourceType, final int msgKind, final int sentStatus,
            final boolean unused) {
        // Builds a message from explicit ids and texts, optionally reusing an existing key; sender
        // and the final flag are not read.
        MessageChat message = new MessageChat();
        message.setOppositeUid(oppositeUid);
        // A null name keeps the constructor's " ", so getDisplayName never returns null for these
        // messages.
        if (displayName != null) {
            message.setDisplayName(displayName);
        }
        message.setRead(true);
        message.setMsgBody(msgBody);
        message.setInOut(true);
        message.setSubId(0);
        // dateTime still comes from the current local time even when a key is supplied, so it need
        // not match the time inside the key.
        long currentMillis = TimeUtil.currentTimeMillis();
        long now;
        // A given key fixes the time: the key 1048576005 >> 20 gives 1000. The low 20 bits, here
        // 5, stay in msgKeyOne but are not part of serverTimeText.
        if (msgKey != 0L) {
            now = msgKey >> 20;
        } else {
            now = ServerTimeManager.getInstance().getServerTime();
            // With a zero key, the current server time supplies both the time and the key, as in
            // the other factories.
            msgKey = now << 20;
        }
        message.setServerTimeText("" + now);
        // The stamp is requested for the time recovered from the key, not for the current time.
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setMsgKeyOne(msgKey);
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(displayMsg);
        message.setMessageKind(msgKind);
        message.setGroupId(groupId);
        return message;
    }

    /**
     * 创建分享文章消息
     * @param sender sender
     * @param recver recver
     * @param article 分享内容
     * @param sentStatus sentStatus
     * @param msgType msgType
     * @param sourceType sourceType
     * @param unusedKind 未使用
     * @param displayText 展示文案
     * @param fallbackText 备用文案
     * @return m
     */
    public static MessageChat createShareArticleMessage(final long sender, final long recver,
            final ShareInfo article, final int sentStatus, final int msgType, final int sourceType,
            final int unusedKind, final String displayText, final String fallbackText) {
        MessageChat message = new MessageChat();
        // msgType 1 and 7 put the receiver in oppositeUid; every other type puts the sender there.
        if (msgType != 1 && msgType != 7) {
            message.setOppositeUid(sender);
        } else {
            message.setOppositeUid(recver);
        }
        message.setRead(true);
        // The body is the article's share-info XML, and the article object itself is kept as
        // shareMessage below.
        message.setMsgBody(article.toShareInfoXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(displayText);
        // 展示文案依次回退到标题、摘要、备用文案
        if (TextUtils.isEmpty(message.getDisplayMsg())) {
            // For example, an empty displayText with a null title falls through to the digest; if
            // the digest is empty too, fallbackText is used, even if it is empty as well.
            message.setDisplayMsg(article.title);
        }
        if (TextUtils.isEmpty(message.getDisplayMsg())) {
            message.setDisplayMsg(article.digest);
        }
        if (TextUtils.isEmpty(message.getDisplayMsg())) {
            message.setDisplayMsg(fallbackText);
        }
        // Kind 28 makes isFileMessageKind true, so getPicUrl and getLocalFileName treat the
        // message as a share picture whenever the article's content type is IMAGE.
        message.setMessageKind(28);
        message.setGroupId(recver);
        // The ShareInfo argument is stored in the ShareMessage field, which the assignment allows
        // only because ShareInfo is a ShareMessage type; the separate shareInfo field is not set.
        message.shareMessage = article;
        return message;
    }

    /**
     * 创建分享消息
     * @param recver recver
     * @param sender sender
     * @param shareMsgBody shareMsgBody
     * @param sentStatus sentStatus
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind msgKind
     * @return createShareMessage
     */
    public static MessageChat createShareMessageAlt(final long recver, final long sender,
            final ShareMessage shareMsgBody, final int sentStatus,
            final int msgType, final int sourceType,
            final int msgKind) {
        // Takes the receiver first and the sender second, the reverse of createShareMessage, and
        // stores the sender in both oppositeUid and groupId.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(shareMsgBody.toXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(shareMsgBody.getDisplayText());
        message.setMessageKind(msgKind);
        // A public card, tested by reference with ==, gets the share_out string plus its title as
        // label and kind 28, which replaces the caller's kind.
        if (shareMsgBody.getContentType() == ContentType.VCARDPUBLIC) {
            message.setDisplayMsg(
                    HiApplication.context.getResources().getString(R.string.share_out) + shareMsgBody.title);
            message.setMessageKind(28);
        }
        // groupId is the sender here as well, so for msgType 2 or 6 the conversation key uses the
        // sender's id.
        message.setGroupId(sender);
        message.shareMessage = shareMsgBody;
        return message;
    }

    /**
     * 创建分享消息
     * @param sender sender
     * @param recver recver
     * @param shareMsgBody shareMsgBody
     * @param sentStatus sentStatus
     * @param msgType msgType
     * @param sourceType sourceType
     * @param msgKind msgKind
     * @return m
     */
    public static MessageChat createShareMessage(final long sender, final long recver,
            final ShareMessage shareMsgBody, final int sentStatus,
            final int msgType, final int sourceType,
            final int msgKind) {
        MessageChat message = new MessageChat();
        // Builds a share message with the sender as oppositeUid and the receiver as groupId; the
        // label comes from the share's display text.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(shareMsgBody.toXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        // A public card changes only the label here; the kind stays msgKind.
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setDisplayMsg(shareMsgBody.getDisplayText());
        if (shareMsgBody.getContentType() == ContentType.VCARDPUBLIC) {
            message.setDisplayMsg(
                    HiApplication.context.getResources().getString(R.string.share_out) + shareMsgBody.title);
        }
        message.setMessageKind(msgKind);
        message.setGroupId(recver);
        message.shareMessage = shareMsgBody;
        return message;
    }

    /**
     * 创建视频卡片消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param cardInfo cardinfo
     * @param sentStatus sendstatus
     * @param msgType msgType
     * @param msgKind msgkind
     * @return m
     */
    public static MessageChat createCardMessage(final long sender, final long recver,
            final VideoEntity cardInfo, final int sentStatus, final int msgType, final int msgKind) {
        // Builds a video card message with the sender as oppositeUid and the card XML as body.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setInOut(true);
        message.setSubId(0);
        message.setMsgBody(cardInfo.toXml());
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        // msgKind is stored as sourceType. The kind is always 46 and sendTypeExt
        // is always 11, whatever is passed in.
        message.setMsgType(msgType);
        message.setSourceType(msgKind);
        message.setGroupId(recver);
        // The display text is always the video label, whatever the card holds.
        message.setDisplayMsg(VIDEO_LABEL);
        message.setMessageKind(46);
        message.setSendTypeExt(11);
        message.setCardInfo(cardInfo);
        return message;
    }

    /**
     * 创建视频卡片消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param cardInfo cardinfo
     * @param sentStatus sendstatus
     * @param msgType msgType
     * @param msgKind msgkind
     * @return m
     */
    public static MessageChat createCardMessageAlt(final long sender, final long recver,
            final VideoEntity cardInfo, final int sentStatus, final int msgType, final int msgKind) {
        MessageChat message = new MessageChat();
        // Same steps as createCardMessage with the receiver as oppositeUid; the groupId is not
        // set, so it keeps the constructor default of 1.
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setInOut(true);
        message.setSubId(0);
        message.setMsgBody(cardInfo.toXml());
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(msgKind);
        message.setDisplayMsg(VIDEO_LABEL);
        message.setMessageKind(46);
        message.setSendTypeExt(11);
        message.setCardInfo(cardInfo);
        return message;
    }

    /**
     * 创建定位消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param location 位置信息
     * @return MessageChat
     */
    public static MessageChat createLocationMessage(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final LocationEntity location) {

        // Builds a location message with the receiver as oppositeUid and the location XML as body;
        // the kind is fixed at 72.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(location.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setMsgKeyOne(now << 20);
        message.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // The encoded body is built by a second toMessageXml call rather than reusing msgBody.
        message.setEncodedBody(location.toMessageXml());
        // The display text comes from the location entity itself rather than from a fixed label.
        message.setDisplayMsg(location.getDisplayMsg());
        // Kind 72 is also one of the kinds that isTaskKind accepts.
        message.setMessageKind(72);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建定位消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param location 位置信息
     * @return MessageChat
     */
    public static MessageChat createLocationMessageAlt(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final LocationEntity location) {

        MessageChat message = new MessageChat();
        // Same steps as createLocationMessage with the sender as oppositeUid.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(location.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setEncodedBody(location.toMessageXml());
        message.setDisplayMsg(location.getDisplayMsg());
        message.setMessageKind(72);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建待办消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param toDo 待办信息
     * @return MessageChat
     */
    public static MessageChat createShareTodoMessage(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final ShareTodoEntity toDo) {

        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(toDo.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setMsgKeyOne(now << 20);
        message.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setEncodedBody(toDo.toMessageXml());
        message.setDisplayMsg(toDo.getDisplayMsg());
        // Kind 61 is one of the kinds that isTaskKind accepts.
        message.setMessageKind(61);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建待办消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param toDo 待办信息
     * @return MessageChat
     */
    public static MessageChat createShareTodoMessageAlt(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final ShareTodoEntity toDo) {

        MessageChat message = new MessageChat();
        // Same steps as createShareTodoMessage with the sender as oppositeUid.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(toDo.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setEncodedBody(toDo.toMessageXml());
        message.setDisplayMsg(toDo.getDisplayMsg());
        message.setMessageKind(61);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建笔记消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param presist 笔记信息
     * @return m
     */
    public static MessageChat createShareNoteMessage(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final ShareNoteEntity presist) {

        // Builds a note share with the receiver as oppositeUid, the note XML as body and encoded
        // body, and kind 70.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(presist.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setMsgKeyOne(now << 20);
        message.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setEncodedBody(presist.toMessageXml());
        message.setDisplayMsg(presist.getDisplayMsg());
        // Kind 70 is one of the kinds that isTaskKind accepts.
        message.setMessageKind(70);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建笔记消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param sendSta 消息的发送状态，
     * @param msgType 聊天的身份。如单聊、群聊、话题讨论
     * @param sourceType 聊天的入口
     * @param presist 笔记信息
     * @return m
     */
    public static MessageChat createShareNoteMessageAlt(final long sender, final long recver,
            final int sendSta, final int msgType,
            final int sourceType, final ShareNoteEntity presist) {

        MessageChat message = new MessageChat();
        // Same steps as createShareNoteMessage with the sender as oppositeUid.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(presist.toMessageXml());
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sendSta);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setEncodedBody(presist.toMessageXml());
        message.setDisplayMsg(presist.getDisplayMsg());
        message.setMessageKind(70);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建文本消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 消息状态
     * @param messageType msgType
     * @param fromWhere from where
     * @param exKind exkind
     * @return m
     */
    public static MessageChat createTextMessage(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int exKind) {
        // Delegates with flag 0 and reply id 0, so hasReceiptFlag is false and replyId stays 0.
        // Unlike createTextMessageFull, the receiver becomes oppositeUid, and sendTypeExt is never
        // set.
        return createTextMessageWithExtraAlt(sender, recver, msg, sentStatus, messageType, fromWhere, exKind, 0L, 0);
    }

    /**
     * 扩展消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 消息状态
     * @param messageType msgType
     * @param fromWhere from where
     * @param exKind exkind
     * @param flag 标签
     * @param repid 回复id
     * @return m
     */
    public static MessageChat createTextMessageWithExtraAlt(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int exKind,
            final long flag, final int repid) {

        MessageChat message = new MessageChat();
        // The receiver becomes oppositeUid and, below, groupId as well.
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(msg);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long currentTimeMillis = ServerTimeManager.getInstance().getServerTime();
        message.setMsgKeyOne(currentTimeMillis << 20);
        message.setServerTimeText("" + currentTimeMillis);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(currentTimeMillis);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow, "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        // The encoded body is the raw text; mention expansion changes only the display text.
        message.setEncodedBody(msg);
        message.setGroupId(recver);
        // displayMsg is first set to the raw text because buildDisplayMessage reads it back from
        // the message. The expanded result then replaces it.
        String displayMsg = msg;
        message.setDisplayMsg(displayMsg);
        displayMsg = buildDisplayMessage(message);
        message.setDisplayMsg(displayMsg);
        // The kind is set after the display text is built; buildDisplayMessage reads only the
        // display text, msgType and the chat ids.
        message.setMessageKind(exKind);
        message.messageFlag = flag;
        // Only messageFlag 2 copies repid into replyId; any other flag leaves replyId at 0.
        if (message.hasReceiptFlag()) {
            ReceiptLogger.I("MessageChat", "receipt::makeSendMessage:: 是回执消息");
            message.replyId = repid;
        }
        return message;
    }

    /**
     * 创建红包的多媒体消息
     * @param sender 红包消息
     * @param kind 消息种类
     * @param isReceivedMsg 是否已经接收消息。
     * @return MessageChat
     */
    public static MessageChat createLuckyMoneyChannelMessage(
            final LuckyMoneyChannelMessage sender,
            final int kind, final boolean isReceivedMsg) {

        // Builds a lucky money message from a channel message, using the packet's XML as body and
        // the packet's chat type as msgType; displayMsg is not set and stays the constructor's "
        // ".
        MessageChat messageChat = new MessageChat();
        messageChat.setMsgBody(sender.getXml());
        messageChat.setRead(true);
        messageChat.setInOut(true);

        final int chatType = sender.getChatType();

        // Groups (2) and topics (6) set only groupId, leaving oppositeUid at 0; other chats set
        // only oppositeUid, leaving groupId at 1.
        if ((chatType == 2) || (chatType == 6)) {
            messageChat.setGroupId(sender.getChatId());
        } else {
            // When the current account sent the packet, the other side is the opener uid;
            // otherwise it is the sender. This compares against getCurrentUid, while getSenderId
            // uses getCurrentImid.
            if (AccountManager.getInstance().getCurrentUid() == sender.getSenderUid()) {
                messageChat.setOppositeUid(sender.getOpenerUid());
            } else {
                messageChat.setOppositeUid(sender.getSenderUid());
            }
        }
        messageChat.setMsgType(chatType);
        messageChat.setMessageKind(kind);
        messageChat.setSubId(0);

        // A received packet takes its time from its own key, key >> 20, so 1048576000 gives 1000;
        // a sent one uses the current server time.
        long now = ServerTimeManager.getInstance().getServerTime();
        final long baseMsgKey = sender.getBasementId();

        if (isReceivedMsg) {
            now = baseMsgKey >> 20;
        }

        messageChat.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        messageChat.setBaseMessageId(messageStamp.getSessionId());
        messageChat.setMessageId(messageStamp.getMessageId());

        messageChat.setSourceType(9);
        // msgKeyOne is the packet's own key in both cases and is not rebuilt from the time.
        messageChat.setMsgKeyOne(baseMsgKey);

        // Received messages get a date-only string taken from the key time; sent ones get the full
        // local date and time.
        if (isReceivedMsg) {
            messageChat.setDateTime(TimeUtil.formatTime(now,
                    "yyyy-MM-dd"));
        } else {
            messageChat.setDateTime(TimeUtil.formatDateTime(TimeUtil.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        // The sent status is fixed at 1 and the source type at 9, whatever the direction.
        messageChat.setSentStatus(1);
        return messageChat;
    }

    /**
     * 创建红包的多媒体消息
     * @param sender 红包消息
     * @param kind 消息种类
     * @param isReceivedMsg 是否已经接收消息。
     * @return m
     */
    public static MessageChat createLuckyMoneyModelMessage(final LuckyMoneyChannelModel sender,
            final int kind, final boolean isReceivedMsg) {

        // Same steps as createLuckyMoneyChannelMessage for the model object; the only difference
        // lies in which id becomes oppositeUid for one's own packet.
        MessageChat messageChat = new MessageChat();
        messageChat.setMsgBody(sender.getXml());
        messageChat.setRead(true);
        messageChat.setInOut(true);

        final int chatType = sender.getChatType();

        // As in createLuckyMoneyChannelMessage, other chats take the end that is not the current
        // account as the opposite uid: the chat id for one's own packet, else its sender.
        if ((chatType == 2) || (chatType == 6)) {
            messageChat.setGroupId(sender.getChatId());
        } else if (AccountManager.getInstance().getCurrentUid() == sender.getSenderUid()) {
            messageChat.setOppositeUid(sender.getChatId());
        } else {
            messageChat.setOppositeUid(sender.getSenderUid());
        }
        messageChat.setMsgType(chatType);
        messageChat.setMessageKind(kind);
        messageChat.setSubId(0);

        long now = ServerTimeManager.getInstance().getServerTime();
        final long baseMsgKey = sender.getBasementId();

        // The time rule matches the channel version: a received packet uses its key >> 20, and a
        // sent one uses the current server time.
        if (isReceivedMsg) {
            now = baseMsgKey >> 20;
        }

        messageChat.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        messageChat.setBaseMessageId(messageStamp.getSessionId());
        messageChat.setMessageId(messageStamp.getMessageId());

        messageChat.setSourceType(9);
        messageChat.setMsgKeyOne(baseMsgKey);

        if (isReceivedMsg) {
            messageChat.setDateTime(TimeUtil.formatTime(now,
                    "yyyy-MM-dd"));
        } else {
            messageChat.setDateTime(TimeUtil.formatDateTime(TimeUtil.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        messageChat.setSentStatus(1);
        return messageChat;
    }

    /**
     * 创建回执消息
     * @param sender 回执已读通知
     * @param isReceivedMsg 是否已经接收消息。
     * @return m
     */
    public static MessageChat createReadReceiptMessage(final MsgReceiptReadNotify sender,
            final boolean isReceivedMsg) {

        // Builds a read receipt message of kind 53 and source type 17 from a notify, whose JSON
        // becomes msgBody.
        MessageChat messageChat = new MessageChat();

        // The notify object is kept on the message alongside its JSON body.
        messageChat.readNotify = sender;
        messageChat.setMsgBody(sender.getJson());
        messageChat.setRead(true);
        messageChat.setInOut(true);

        final int chatType = sender.getChatType();

        if ((chatType == 2) || (chatType == 6)) {
            messageChat.setGroupId(sender.getChatId());
        } else {
            // In a non-group chat the other side is the reader when the current account sent the
            // original message, and the sender otherwise.
            if (sender.isTheSender()) {
                messageChat.setOppositeUid(sender.getReader());
            } else {
                messageChat.setOppositeUid(sender.getSender());
            }
        }
        messageChat.setMsgType(chatType);
        messageChat.setSubId(0);

        // Unlike the lucky money factories, serverTimeText and the stamp always use the current
        // server time, even for a received notify.
        long now = ServerTimeManager.getInstance().getServerTime();

        messageChat.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        messageChat.setBaseMessageId(messageStamp.getSessionId());
        messageChat.setMessageId(messageStamp.getMessageId());

        // Kind 53 is the kind that isTypeFiftyThree tests for.
        messageChat.setMessageKind(53);
        messageChat.setSourceType(17);
        messageChat.setMsgKeyOne(sender.msgKeyOne);
        // The date here is formatted from the time in msgKeyOne, that is msgKeyOne >> 20.
        if (isReceivedMsg) {
            messageChat.setDateTime(TimeUtil.formatTime(sender.msgKeyOne >> 20,
                    "yyyy-MM-dd"));
        } else {
            messageChat.setDateTime(TimeUtil.formatDateTime(TimeUtil.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        messageChat.setSentStatus(1);
        return messageChat;
    }

    /**
     * 创建文本消息，sendType 为 0
     */
    public static MessageChat create(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int messageKind) {
        // Passes sendType 0, so sendTypeExt ends up as 0 and the message carries no receipt flag.
        return createTextMessageFull(sender, recver, msg, sentStatus, messageType, fromWhere, messageKind, 0);
    }

    /**
     * 创建文本消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送状态
     * @param messageType 消息类型
     * @param fromWhere 发送来源
     * @param messageKind 消息类型
     * @param sendType sendType
     * @return MessageChat
     */
    public static MessageChat createTextMessageFull(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int messageKind, final int sendType) {
        // Delegates with messageFlag 0 and replyId 0, so the receipt branch does not run.
        return createTextMessageFull(sender, recver, msg, sentStatus, messageType, fromWhere, messageKind,
                sendType, 0L, 0);
    }

    /**
     * 创建文本消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送状态
     * @param messageType 消息类型
     * @param fromWhere 发送来源
     * @param messageKind 消息类型
     * @param sendType sendType
     * @param messageFlag messageFlag
     * @param replyId replyId
     * @return MessageChat
     */
    public static MessageChat createTextMessageFull(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int messageKind,
            final int sendType, final long messageFlag, final int replyId) {

        MessageChat message = new MessageChat();
        // The sender becomes oppositeUid and the receiver becomes groupId, the reverse of
        // createTextMessageWithExtraAlt's choice for oppositeUid.
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(msg);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        message.setEncodedBody(msg);
        message.setGroupId(recver);
        String displayMsg = msg;

        message.setDisplayMsg(displayMsg);
        // Kind 3 treats msg as a local picture path: it stays in msgBody and encodedBody, also
        // becomes localPath, and the label becomes PICTURE_LABEL. Every other kind runs mention
        // expansion on the text.
        if (messageKind == 3) {
            displayMsg = PICTURE_LABEL;
            message.setDisplayMsg(displayMsg);
            message.setLocalPath(msg);
        } else {
            displayMsg = buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
        }

        message.setMessageKind(messageKind);
        message.setSendTypeExt(sendType);
        // The flag is stored before the check so that hasReceiptFlag can read it; only flag 2
        // copies replyId.
        message.messageFlag = messageFlag;
        if (message.hasReceiptFlag()) {
            LogUtil.I("MessageChat", "makeSendGroupMessage:: 是回执消息");
            message.replyId = replyId;
        }
        return message;
    }

    /**
     * 创建文本消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送状态
     * @param messageType 消息类型
     * @param fromWhere 发送来源
     * @param messageKind 消息类型
     * @param sendType sendType
     * @return MessageChat
     */
    public static MessageChat createTextMessageFullAlt(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int messageKind, final int sendType) {
        // Delegates with messageFlag 0 and replyId 0, like the eight-argument
        // createTextMessageFull.
        return createTextMessageFullAlt(sender, recver, msg, sentStatus, messageType, fromWhere, messageKind,
                sendType, 0L, 0);
    }

    /**
     * 创建文本消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送状态
     * @param messageType 消息类型
     * @param fromWhere 发送来源
     * @param messageKind 消息类型
     * @param sendType sendType
     * @param messageFlag messageFlag
     * @param replyId replyId
     * @return MessageChat
     */
    public static MessageChat createTextMessageFullAlt(final long sender, final long recver,
            final String msg, final int sentStatus, final int messageType,
            final int fromWhere, final int messageKind,
            final int sendType, final long messageFlag, final int replyId) {

        // Step for step the same as the ten-argument createTextMessageFull; the two differ only in
        // the log line written for a receipt.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(msg);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        message.setEncodedBody(msg);
        message.setGroupId(recver);
        String displayMsg = msg;

        message.setDisplayMsg(displayMsg);
        if (messageKind == 3) {
            displayMsg = PICTURE_LABEL;
            message.setDisplayMsg(displayMsg);
            message.setLocalPath(msg);
        } else {
            displayMsg = buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
        }

        message.setMessageKind(messageKind);
        message.setSendTypeExt(sendType);
        message.messageFlag = messageFlag;
        if (message.hasReceiptFlag()) {
            LogUtil.I("MessageChat", "makeSendTopicMessage:: 是回执消息");
            message.replyId = replyId;
        }
        return message;
    }

    /**
     * 创建带本地文件的消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送的状态
     * @param msgType 消息类型
     * @param sourceType 消息来源
     * @param msgKind 消息类型
     * @param sendType sendType
     * @param localFile localFile
     * @return MessageChat
     */
    public static MessageChat createTextMessageWithFile(final long sender, final long recver,
            final String msg, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind, final int sendType,
            final String localFile) {

        // Unlike the other text factories, msgBody is never set and keeps the constructor's " ",
        // encodedBody stays null, and no mention expansion runs: msg goes straight to displayMsg.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        // The text becomes the label unchanged, and localPath holds the file.
        message.setDisplayMsg(msg);
        message.setMessageKind(msgKind);
        message.setSendTypeExt(sendType);
        message.setLocalPath(localFile);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建带本地文件的消息
     * @param sender 发送消息的用户uid
     * @param recver 接收消息的用户uid
     * @param msg 聊天的实体
     * @param sentStatus 发送的状态
     * @param msgType 消息类型
     * @param sourceType 消息来源
     * @param msgKind 消息类型
     * @param sendType sendType
     * @param localFile localFile
     * @return MessageChat
     */
    public static MessageChat createTextMessageWithFileAlt(final long sender, final long recver,
            final String msg, final int sentStatus, final int msgType,
            final int sourceType, final int msgKind, final int sendType,
            final String localFile) {

        // Same steps as createTextMessageWithFile with the sender as oppositeUid.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setInOut(true);
        message.setSubId(0);
        long currentMillis = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(currentMillis,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(msgType);
        message.setSourceType(sourceType);
        message.setLocalPath(localFile);
        message.setDisplayMsg(msg);
        message.setMessageKind(msgKind);
        message.setSendTypeExt(sendType);
        message.setGroupId(recver);
        return message;
    }

    /**
     * 创建回复消息
     *
     * @param sender         发送消息的用户uid
     * @param recver         接收消息的用户uid
     * @param msg            聊天的实体
     * @param sentStatus        发送的状态
     * @param messageType    消息类型
     * @param fromWhere      消息来源
     * @param messageKind    消息类型
     * @param sendType       sendType
     * @param quoteSender    引用的消息发送者
     * @param quoteContent   引用的消息内容
     * @param offsetStart    消息顺序
     * @param offsetEnd      消息顺序
     * @param messageFlag messageFlag
     * @param replyId replyId
     * @return MessageChat
     */
    public static MessageChat createReplyMessageAlt(final long sender, final long recver,
                                                    final String msg, final int sentStatus, final int messageType,
                                                    final int fromWhere, final int messageKind,
                                                    final int sendType, final String quoteSender, final String quoteContent,
                                                    final long offsetStart, final long offsetEnd,
                                                    final long messageFlag, final int replyId) {

        // Builds a reply that quotes an earlier message, with the receiver as oppositeUid; groupId
        // is set near the end, after the display text is built.
        MessageChat message = new MessageChat();
        message.setOppositeUid(recver);
        message.setRead(true);
        message.setMsgBody(msg);
        // The quote fields and offsets can be set only through these private setters, so reply
        // factories are the only source of them.
        message.setQuoteSender(quoteSender);
        message.setQuoteContent(quoteContent);
        message.setOffsetStart(offsetStart);
        message.setOffsetEnd(offsetEnd);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setMsgKeyOne(now << 20);
        message.setServerTimeText("" + now);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        // Starts as "\r\n" + msg. It is kept only for kind 3; every other kind overwrites it below
        // with the quote header.
        message.setEncodedBody("\r\n" + msg);
        String displayMsg = msg;
        message.setDisplayMsg(displayMsg);
        if (messageKind == 3) {
            displayMsg = PICTURE_LABEL;
            message.setDisplayMsg(displayMsg);
            message.setLocalPath(msg);
        } else {
            // Every kind except 3 gets the header: quoteContent "hi" and quoteSender "u1" give
            // {回复:"hi;u1"}, then CRLF, then the text. A null quote part prints as "null".
            displayMsg =
                    "{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
            message.setEncodedBody("{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + msg);
        }
        message.setMessageKind(messageKind);
        message.setSendTypeExt(sendType);
        message.setGroupId(recver);
        message.messageFlag = messageFlag;
        if (message.hasReceiptFlag()) {
            // A receipt reply ends up with kind 55 unless 56 was passed, overriding the kind set
            // just above.
            if (messageKind != 56) {
                message.setMessageKind(55);
            }
            LogUtil.I("MessageChat", "makeSendGroupMessage:: 是回执消息");
            message.replyId = replyId;
        }
        return message;
    }

    /**
     * 创建回复消息
     *
     * @param sender         发送消息的用户uid
     * @param recver         接收消息的用户uid
     * @param msg            聊天的实体
     * @param sentStatus        发送的状态
     * @param messageType    消息类型
     * @param fromWhere      消息来源
     * @param messageKind    消息类型
     * @param sendType       sendType
     * @param quoteSender    引用的消息发送者
     * @param quoteContent   引用的消息内容
     * @param offsetStart    消息顺序
     * @param offsetEnd      消息顺序
     * @param messageFlag messageFlag
     * @param replyId replyId
     * @return MessageChat
     */
    public static MessageChat createReplyMessageAlt2(final long sender, final long recver,
                                                    final String msg, final int sentStatus, final int messageType,
                                                    final int fromWhere, final int messageKind,
                                                    final int sendType, final String quoteSender, final String quoteContent,
                                                    final long offsetStart, final long offsetEnd,
                                                    final long messageFlag, final int replyId) {

        // Builds a reply with the sender as oppositeUid and the receiver as groupId, both set
        // before the display text is built.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(msg);
        message.setQuoteSender(quoteSender);
        message.setQuoteContent(quoteContent);
        message.setOffsetStart(offsetStart);
        message.setOffsetEnd(offsetEnd);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        message.setEncodedBody("\r\n" + msg);
        message.setGroupId(recver);
        String displayMsg = msg;
        message.setDisplayMsg(displayMsg);
        if (messageKind == 3) {
            displayMsg = PICTURE_LABEL;
            message.setDisplayMsg(displayMsg);
            message.setLocalPath(msg);
        } else if (messageKind != 36 && messageKind != 56) {
            displayMsg = buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
        } else {
            displayMsg =
                    "{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
            message.setEncodedBody("{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + msg);
        }
        message.setMessageKind(messageKind);
        message.setSendTypeExt(sendType);
        message.messageFlag = messageFlag;
        if (message.hasReceiptFlag()) {
            if (messageKind != 56) {
                message.setMessageKind(55);
            }
            LogUtil.I("MessageChat", "makeSendGroupMessage:: 是回执消息");
            message.replyId = replyId;
        }
        return message;
    }

    /**
     * 创建回复消息
     *
     * @param sender         发送消息的用户uid
     * @param recver         接收消息的用户uid
     * @param msg            聊天的实体
     * @param sentStatus        发送的状态
     * @param messageType    消息类型
     * @param fromWhere      消息来源
     * @param messageKind    消息类型
     * @param sendType       sendType
     * @param quoteSender    引用的消息发送者
     * @param quoteContent   引用的消息内容
     * @param offsetStart    消息顺序
     * @param offsetEnd      消息顺序
     * @param messageFlag messageFlag
     * @param replyId replyId
     * @return MessageChat
     */
    public static MessageChat createQuoteReplyMessage(final long sender, final long recver,
                                                    final String msg, final int sentStatus, final int messageType,
                                                    final int fromWhere, final int messageKind,
                                                    final int sendType, final String quoteSender, final String quoteContent,
                                                    final long offsetStart, final long offsetEnd,
                                                    final long messageFlag, final int replyId) {

        // Step for step the same as createReplyMessageAlt2, including which kinds get the quote
        // header and the receipt handling.
        MessageChat message = new MessageChat();
        message.setOppositeUid(sender);
        message.setRead(true);
        message.setMsgBody(msg);
        message.setQuoteSender(quoteSender);
        message.setQuoteContent(quoteContent);
        message.setOffsetStart(offsetStart);
        message.setOffsetEnd(offsetEnd);
        message.setInOut(true);
        message.setSubId(0);
        long timeNow = TimeUtil.currentTimeMillis();
        long now = ServerTimeManager.getInstance().getServerTime();
        message.setServerTimeText("" + now);
        message.setMsgKeyOne(now << 20);
        MessageStamp messageStamp = MessageLogic.getInstance().createMsg(now);
        message.setBaseMessageId(messageStamp.getSessionId());
        message.setMessageId(messageStamp.getMessageId());
        message.setDateTime(TimeUtil.formatDateTime(timeNow,
                "yyyy-MM-dd HH:mm:ss"));
        message.setSentStatus(sentStatus);
        message.setMsgType(messageType);
        message.setSourceType(fromWhere);
        message.setEncodedBody("\r\n" + msg);
        message.setGroupId(recver);
        String displayMsg = msg;
        message.setDisplayMsg(displayMsg);
        if (messageKind == 3) {
            displayMsg = PICTURE_LABEL;
            message.setDisplayMsg(displayMsg);
            message.setLocalPath(msg);
        } else if (messageKind != 36 && messageKind != 56) {
            displayMsg = buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
        } else {
            displayMsg =
                    "{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + buildDisplayMessage(message);
            message.setDisplayMsg(displayMsg);
            message.setEncodedBody("{回复:\"" + quoteContent + ";" + quoteSender + "\"}\r\n" + msg);
        }
        message.setMessageKind(messageKind);
        message.setSendTypeExt(sendType);
        message.messageFlag = messageFlag;
        if (message.hasReceiptFlag()) {
            if (messageKind != 56) {
                message.setMessageKind(55);
            }
            LogUtil.I("MessageChat", "makeSendGroupMessage:: 是回执消息");
            message.replyId = replyId;
        }
        return message;
    }

    /**
     * Whether the display text holds @-mentions that buildDisplayMessage turns into names.
     */
    public boolean needsDisplayBuild() {
        // Checks displayMsg rather than msgBody for a match of MENTION_PATTERN anywhere in the
        // text; a null display text gives false.
        String text = getDisplayMsg();
        return text != null && MentionPatterns.MENTION_PATTERN.matcher(text).find();
    }

    /**
     * 构建@的消息
     * @param message 消息对象
     * @return 构建后的消息
     */
    public static String buildDisplayMessage(final MessageChat message) {
        // Reads displayMsg, msgType and the chat id from the message, so callers have to set these
        // first. For types 2 and 6 the id is groupId, otherwise oppositeUid. The message itself is
        // not changed; callers store the returned text.
        String displayMsg = message.getDisplayMsg();
        int msgType = message.getMsgType();
        long partnerId;
        if (message.isGroupOrTopic()) {
            partnerId = message.getGroupId();
        } else {
            partnerId = message.getOppositeUid();
        }
        // The result of applyMentions is turned into a String with toString before it is returned.
        return MentionPatterns.applyMentions(displayMsg, msgType, partnerId, HiApplication.context, false).toString();
    }

    @Override
    public String toString() {
        // Prints secondaryMsgId as sMsgId2, isRead as readOrNot and groupId as oppositeOwner, then
        // appends the superclass's toString. msgBody is printed in full.
        return new StringBuilder().append("MessageChat{cutCount=").append(cutCount).append(", msgId=").append(msgId)
                .append(", baseMessageId=").append(baseMessageId).append(", messageId=").append(messageId)
                .append(", msgKeyOne=").append(msgKeyOne).append(", subId=").append(subId)
                .append(", sMsgId2=").append(secondaryMsgId).append(", msgBody='")
                .append(msgBody).append('\'').append(", inOut=").append(inOut).append(", readOrNot=").append(isRead)
                .append(", sentStatus=").append(sentStatus).append(", oppositeUid=").append(oppositeUid)
                .append(", msgType=").append(msgType).append(", oppositeOwner=").append(groupId)
                .append(", needNotification=").append(needNotification)
                .append(", hasUnreadCount=").append(hasUnreadCount).append(", unreadCount=").append(unreadCount)
                .append(", isGroupAt=").append(isGroupAt).append(", isGroupAt2=").append(isGroupAt2)
                .append(", followUid='").append(followUid).append('\'').append("} ").append(super.toString())
                .toString();
    }

}
