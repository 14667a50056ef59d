/*
 * Holds one picture-wall item (an image, video, file or shared card posted to a chat), as mapped
 * by fastjson from JSON, and turns it into chat message objects for display. Most raw fields are
 * strings; getters parse them to numbers, falling back to 0, and derive the message XML from
 * otherInfo, which holds either raw XML or Base64. That XML feeds lazily built, cached views: the
 * file-share record, the video entity, the share message, a spannable text preview with URL spans,
 * and a MessageChat. prepare fills these caches off the main thread, and the Parcelable code
 * writes the string fields in a fixed order that the Parcel constructor reads back in the same
 * order.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Xml;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.bean.command.ChatInfoConverter;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.face.EmojiManager;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.msgsearch.UrlClickableSpan;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.BooleanCallback;
import com.baidu.hi.utils.ChatPatterns;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StreamUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.StringUtil3;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PictureWallEntity extends BaseEntity implements Comparable<PictureWallEntity>, Parcelable {
    /**
     * Rebuilds entities through the Parcel constructor, so it depends on that constructor reading
     * fields in the same order writeToParcel writes them.
     */
    public static final Creator<PictureWallEntity> CREATOR = new Creator<PictureWallEntity>() {
        @Override
        public PictureWallEntity createFromParcel(Parcel in) {
            return new PictureWallEntity(in);
        }

        @Override
        public PictureWallEntity[] newArray(int size) {
            return new PictureWallEntity[size];
        }
    };

    private static final String TAG = "PictureWallEntity";

    @JSONField(name = "pic_id")
    private String picId;
    /**
     * Stored as a string of whole seconds. getUploadTime turns it into milliseconds by appending
     * three zeros rather than by multiplying.
     */
    @JSONField(name = "upload_time")
    private String uploadTime;    // 单位秒
    @JSONField(name = "from_user")
    private String fromUser;
    @JSONField(name = "other_info")
    private String otherInfo; // base64 或直接是 <msg/> xml
    @JSONField(name = "f_id")
    private String fid;
    @JSONField(name = "file_exten")
    private String fileExten;
    /**
     * Only "2" and "4" are tested, by isImage and isVideo. Any other value makes the entity
     * neither, so showByFile is false for it unless it is an image.
     */
    @JSONField(name = "file_type")
    private String fileType; // 2:image,4:video
    @JSONField(name = "to_chat_id")
    private String chatId;
    @JSONField(name = "to_chat_type")
    private String chatType;
    /**
     * Fields marked serialize = false are left out when fastjson writes this object. They are
     * filled locally, either lazily by getters or by setters.
     */
    @JSONField(serialize = false)
    private String label;
    @JSONField(serialize = false)
    private boolean isPlaceholder;
    /**
     * The value "2" makes isFromBos true, which showByFile requires.
     */
    @JSONField(name = "from_type")
    private String fromType;
    @JSONField(name = "s_basemsgid")
    private String sBaseMsgId;
    @JSONField(name = "s_msgid2")
    private String sMsgId2;

    /**
     * Cache for toMessageChat. Once it is set, later changes to fields are not reflected in the
     * returned message.
     */
    @JSONField(serialize = false)
    private MessageChat messageChat;

    @JSONField(serialize = false)
    private VideoEntity videoEntity;
    @JSONField(serialize = false)
    private FShareFile bosFile;

    /**
     * Cache for the decoded otherInfo. It is also written to the parcel, so a copy rebuilt from a
     * parcel skips decoding again.
     */
    @JSONField(serialize = false)
    private String msgXml;
    @JSONField(serialize = false)
    private boolean checked = false;

    @JSONField(serialize = false)
    public BooleanCallback<Boolean> downloadCallback;

    /**
     * urlList and urlIndexList are parallel lists filled by getTextUrlMsg. Entry i of urlIndexList
     * is the offset in textUrlMsg where urlList entry i starts.
     */
    private List<String> urlList = new ArrayList<>();
    private List<Integer> urlIndexList = new ArrayList<>();
    /**
     * Doubles as the cache for getTextUrlMsg. Any non-empty content stops it from being parsed
     * again.
     */
    private SpannableStringBuilder textUrlMsg = new SpannableStringBuilder();
    private ShareMessage shareMessage;
    @JSONField(serialize = false)
    private String fileName;
    /**
     * Written to and read from the parcel with -1 as the default, but getCutCount computes its
     * value from the fid and does not read this field.
     */
    @JSONField(serialize = false)
    private int  cutCount = -1;

    /**
     * 附件是否过期
     */
    @JSONField(serialize = false)
    private boolean isExpired = false;

    public PictureWallEntity() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Any added field must go in the
     * same position in both methods. The caches for the message chat, video, file-share and share
     * message, and the placeholder and expired flags, are not carried over.
     */
    protected PictureWallEntity(Parcel in) {
        picId = in.readString();
        fileType = in.readString();
        fromUser = in.readString();
        chatId = in.readString();
        sBaseMsgId = in.readString();
        sMsgId2 = in.readString();
        chatType = in.readString();
        fid = in.readString();
        fileExten = in.readString();
        fromType = in.readString();
        uploadTime = in.readString();
        otherInfo = in.readString();
        label = in.readString();
        msgXml = in.readString();
        checked = in.readByte() != 0;
        fileName = in.readString();
        cutCount = in.readInt();
    }

    /**
     * Builds an entry from a local photo's MessageChat. getFollowUidText is parsed as a
     * millisecond time, and a non-numeric value throws because nothing catches it here. Example:
     * 1,500,123 ms becomes an upload time of "1500". The chat id field is not set, so getChatId on
     * the result returns 0.
     */
    public static PictureWallEntity create(@NonNull final Photo photo) {
        final PictureWallEntity entity = new PictureWallEntity();
        entity.fileName = photo.messageChat.getLocalFileName();
        int type = photo.messageChat.getChatType();
        // An empty fid means getFid returns "" and getCutCount gives the hash of the empty string.
        entity.setFid("");
        entity.setsBaseMsgId(photo.messageChat.getBaseMessageId() + "");
        entity.setsMsgId2(photo.messageChat.getsMsgId2() + "");
        long chatId = 0;
        // Chat types 2 and 6 take the group id as the sender value. Every other type takes the
        // opposite uid.
        switch (type) {
            case 2:
            case 6:
                chatId = photo.messageChat.getGroupId();
                break;
            default:
                chatId = photo.messageChat.getOppositeUid();
                break;
        }
        entity.setFromUser(chatId + "");
        entity.setChatType(photo.messageChat.getChatType() + "");
        long time = Long.parseLong(photo.messageChat.getFollowUidText());
        entity.setUploadTime((time / 1000) + "");

        ChatMessage2 chatInformation = new ChatMessage2();
        chatInformation.setLocalPath(photo.messageChat.getLocalFileName());
        chatInformation.setOriginalImagePath(photo.messageChat.getRemoteUrl());
        chatInformation.fileSize = photo.messageChat.getSequence();
        chatInformation.setImageWidth(photo.messageChat.getImageWidth());
        chatInformation.setImageHeight(photo.messageChat.getImageHeight());

        // otherInfo receives the converter's XML directly, not Base64. getMsgXml uses it as is
        // when it starts with "<".
        ChatInfoConverter converter = new ChatInfoConverter(null, null);
        entity.setOtherInfo(converter.toMsgXml(chatInformation));
        return entity;
    }

    /**
     * Distinguishes video sent as a chat message, whose XML carries a video tag, from a video
     * uploaded as a file. isVideoFile relies on this.
     */
    private boolean isChatVideo() {
        return getMsgXml().contains("<video");
    }

    /**
     * Entities whose conversion returns null are skipped, so the result can be shorter than the
     * input and its positions need not match it.
     */
    @NonNull
    public static List<MessageChat> makeList(List<PictureWallEntity> files) {
        List<MessageChat> list = new ArrayList<>();
        MessageChat messageChat;
        for (PictureWallEntity entity : files) {
            messageChat = entity.toMessageChat();
            if (messageChat != null) {
                list.add(messageChat);
            }
        }
        return list;
    }

    /**
     * Returns 0 for null or non-numeric text, because Integer.parseInt throws
     * NumberFormatException in both cases.
     */
    private int parseInt(String value) {
        int preValue;
        try {
            preValue = Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            preValue = 0;
        }
        return preValue;
    }

    /**
     * Same fallback as parseInt. Every numeric getter here therefore reports 0 instead of failing
     * when its string is missing or malformed.
     */
    private long parseLong(String value) {
        long preValue = 0;
        try {
            preValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
            // 解析失败按0处理
        }
        return preValue;
    }

    /**
     * Orders entries by base message id, ascending. Entries whose id fails to parse all compare as
     * 0 and sort together at the low end when other ids are positive.
     */
    @Override
    public int compareTo(@NonNull PictureWallEntity o) {
        long thisMsgId = this.getsBaseMsgId();
        long thatMsgId = o.getsBaseMsgId();
        if (thisMsgId == thatMsgId) {
            return 0;
        } else if (thisMsgId < thatMsgId) {
            return -1;
        } else {
            return 1;
        }
    }

    public String copyUploadTime() {
        return uploadTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Equality requires a non-null fid on this object. It compares the raw fid strings, not
     * getFid, and then both parsed message ids. Two entries without a fid are never equal, even to
     * themselves.
     */
    @Override
    public boolean equals(Object obj) {
        // 把fid当做主键
        if (obj instanceof PictureWallEntity && fid != null) {
            PictureWallEntity entity = (PictureWallEntity) obj;
            return fid.equals(entity.fid) && entity.getsBaseMsgId() == getsBaseMsgId() && entity.getsMsgId2() == getsMsgId2();
        }
        return false;
    }

    /**
     * Parsed once from the message XML, then cached. The local path joins the save directory with
     * only the last path segment of the file's name. The FINISHED status is set only when the file
     * already exists at parse time. If parsing returns null, the next call parses again.
     */
    public FShareFile getBosFile() {
        if (bosFile == null) {
            bosFile = FShareFile.parseXml(getMsgXml());
            if(bosFile != null ) {
                bosFile.targetType = getChatType();
                bosFile.targetId = getChatId();
                bosFile.uploaderUid = getFromUser();
                bosFile.filePath = Constant.FILE_SAVE_DIR + baseName(bosFile.fileName);
                if (new File(bosFile.filePath).exists()) {
                    bosFile.fileStatus = FILE_STATUS.FINISHED;
                }
            }
        }
        return bosFile;
    }

    /**
     * Strips any directory part, so "a/b/c.pdf" gives "c.pdf". A null name stays null.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name).getName();
    }

    public long getChatId() {
        return parseLong(chatId);
    }

    public int getChatType() {
        return parseInt(chatType);
    }


    /**
     * Uses the hash of the normalized fid, so entries with the same last fid segment get the same
     * value.
     */
    public int getCutCount() {
        return getFid().hashCode();
    }

    /**
     * Returns the last non-empty segment of a slash-separated fid. "a/b/c" gives "c", and "a/b/"
     * gives "b" because String.split drops trailing empty strings. A fid made only of slashes
     * splits to nothing and is returned whole. A null or empty fid gives "".
     */
    public String getFid() {
        String value = "";
        if (!TextUtils.isEmpty(fid)) {
            String[] fidArray = fid.split("/");
            if (fidArray.length == 0) {
                value = fid;
            } else if (fidArray.length == 1) {
                return fidArray[0];
            } else {
                value = fidArray[fidArray.length - 1];
                if (TextUtils.isEmpty(value)) {
                    return fidArray[fidArray.length - 2];
                } else {
                    return value;
                }
            }
        }
        return value;
    }

    public String getFileExten() {
        return fileExten;
    }

    /**
     * Cached after the first call, so a name set by create or read from a parcel takes precedence.
     * A video is named after its thumbnail MD5 plus ".jpg", or gets "" when there is none. Any
     * other type becomes the normalized fid plus the extension, for example "c" and "png" give
     * "c.png".
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        if (isVideo()) {
            VideoEntity entity = getVideoEntity();
            if (entity == null || entity.thumbMD5 == null) {
                fileName = "";
            } else {
                fileName = entity.thumbMD5 + ".jpg";
            }
        } else {
            fileName = getFid() + "." + getFileExten();
        }
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFromType() {
        return fromType;
    }

    public long getFromUser() {
        return parseLong(fromUser);
    }

    /**
     * Formats the upload time with the month-day pattern resource. When that matches the current
     * time formatted with the same pattern, a second resource string is used instead. The result
     * is cached in label, which is also parceled, so it is not recomputed after the day changes.
     */
    @NonNull
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            SimpleDateFormat format = new SimpleDateFormat(HiApplication.context.getString(R.string.picture_wall_month_day), Locale.getDefault());
            String value = format.format(new Date(getUploadTime()));
            if (value.equals(format.format(new Date()))) {
                label = HiApplication.context.getString(R.string.picture_wall_month);
            } else {
                label = value;
            }
        }
        return label;
    }

    /**
     * Gives a year-month key from the upload time in the device locale and time zone.
     */
    @NonNull
    public String getMonth4Json() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return format.format(new Date(getUploadTime()));
    }

    /**
     * Concatenates the two ids with no separator. For example, 12 and 345 give "12345".
     */
    public String getMsgKey() {
        return getsBaseMsgId() + "" + getsMsgId2() + "";
    }

    /**
     * otherInfo starting with "<" is taken as XML. Otherwise its newlines are removed and it is
     * Base64-decoded into a String using the platform default charset. Only a non-empty result
     * stays cached, so an empty decode is repeated on every call.
     */
    @NonNull
    public String getMsgXml() {
        if (otherInfo == null) {
            return "";
        }
        else{
            if (TextUtils.isEmpty(msgXml)) {
                if(otherInfo.startsWith("<")){
                    msgXml = otherInfo;
                }else {
                    msgXml = new String(Base64Util.decode(otherInfo.replace("\n", "")));
                }
            }
        }
        return msgXml;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getPicId() {
        return picId;
    }

    /**
     * Reuses or builds the bosFile cache, and returns "" when the XML describes no file share.
     */
    public
    @NonNull
    String getRealFileName() {
        if (bosFile == null) {
            bosFile = getBosFile();
        }
        if (bosFile == null) {
            return "";
        }
        return bosFile.fileName;
    }

    /**
     * Parsed lazily and cached. Because the cache test is a null check, a null parse result is
     * parsed again on each call.
     */
    public ShareMessage getShareMessage() {
        if (shareMessage == null) {
            shareMessage = ShareMessage.parse(getMsgXml());
        }
        return shareMessage;
    }

    /**
     * Walks the message XML once and builds a plain preview, adding a trailing space after each
     * part. The context is used only to create URL spans. The result and the URL lists persist, so
     * later calls return the same builder.
     */
    public SpannableStringBuilder getTextUrlMsg(Context context) {
        if (StringUtil2.isNotEmpty(textUrlMsg.toString())) {
            return textUrlMsg;
        }
        XmlPullParser parser = Xml.newPullParser();
        //设置需要解析的xml数据
        StringReader reader = new StringReader(getMsgXml());
        try {
            parser.setInput(reader);

            // An XmlPullParserException, an IOException or a non-numeric reply type stops the
            // walk. The text appended up to that point is kept and returned.
            int eventType = parser.getEventType();//开始
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Reply type 1 adds the unescaped nickname cut off at its first "<". Type
                        // 2 adds a quote marker. Any other type adds nothing.
                        if ("reply".equals(parser.getName())) {
                            String type = parser.getAttributeValue(null, "t");
                            int replyType = Integer.parseInt(type);
                            String nick = null;
                            switch (replyType) {
                                case 1:
                                    nick = StringUtil3.unescapeHtmlKeepLines(parser.getAttributeValue(null, "n"));
                                    if (nick.contains("<")) {
                                        nick = nick.substring(0, nick.indexOf("<"));
                                    }
                                    textUrlMsg.append("[回复 ").append(nick).append("]").append("\n");
                                    break;
                                case 2:
                                    textUrlMsg.append("[引用]").append("\n");
                                    break;
                            }
                        }
                        if ("text".equals(parser.getName())) {
                            String param = parser.getAttributeValue(null, "c");
                            if (StringUtil2.isNotEmpty(param)) {
                                textUrlMsg.append(param).append(" ");
                            }
                        }
                        if ("face".equals(parser.getName())) {
                            String param = parser.getAttributeValue(null, "id");
                            if (StringUtil2.isNotEmpty(param)) {
                                // FACE_IDS and FACE_RES_NAMES are used as parallel arrays. A known
                                // id becomes an emoji span, and an unknown one falls back to its n
                                // attribute in brackets.
                                int index = Arrays.asList(ExpressionConstants.FACE_IDS).indexOf(param);
                                if (index != -1) {
                                    String res = ExpressionConstants.FACE_RES_NAMES[index];
                                    CharSequence span = EmojiManager.getInstance().applyFaceSpans(res);
                                    textUrlMsg.append(span).append(" ");
                                } else {
                                    textUrlMsg.append("[").append(parser.getAttributeValue(null, "n")).append("]").append(" ");
                                }
                            }
                        }
                        if ("cface".equals(parser.getName())) {
                            textUrlMsg.append("[表情]").append(" ");
                        }
                        if ("img".equals(parser.getName())) {
                            textUrlMsg.append("[图片]").append(" ");
                        }
                        if ("url".equals(parser.getName())) {
                            int startIndex = textUrlMsg.length();
                            String refer = parser.getAttributeValue(null, "ref");
                            if (StringUtil2.isNotEmpty(refer)) {
                                urlList.add(refer);
                                textUrlMsg.append(refer).append("\t");
                                urlIndexList.add(startIndex);
                                UrlClickableSpan clickableSpan = new UrlClickableSpan(context, refer);
                                textUrlMsg.setSpan(clickableSpan, startIndex, textUrlMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        }
                        break;
                }
                eventType = parser.next();//下一个元素并触发相应的事件
            }
        } catch (XmlPullParserException e) {
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            StreamUtil.closeQuietly(reader);
        }
        return textUrlMsg;
    }

    /**
     * Converts seconds to milliseconds through the text. "1500" becomes 1,500,000. A null
     * uploadTime becomes "null000", which parses to 0.
     */
    public long getUploadTime() {
        return parseLong(uploadTime + "000");
    }

    public List<Integer> getUrlIndexList() {
        return urlIndexList;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    /**
     * Cached once non-null. A null parse result is retried on the next call.
     */
    @Nullable
    public VideoEntity getVideoEntity() {
        if (videoEntity == null) {
            videoEntity = VideoEntity.parse(getMsgXml());
        }
        return videoEntity;
    }

    public long getsBaseMsgId() {
        return parseLong(sBaseMsgId);
    }

    public long getsMsgId2() {
        return parseLong(sMsgId2);
    }

    /**
     * True when the fid has more than one slash-separated segment, or when the XML contains at
     * least two "<img" tags (more than two pieces after splitting). A null fid always gives false.
     */
    public boolean includeMultiImage() {
        boolean result = false;
        if (fid != null) {
            result = true;
            if (fid.split("/").length <= 1 && getMsgXml().split("<img").length <= 2) {
                result = false;
            }
        }
        return result;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A flag set through setExpired wins. Otherwise, BOS-shown files in chat types 6 and 2 never
     * expire, and everything else expires once server time minus upload time exceeds
     * ChatListAdapter.picDueMillis. An unparsable upload time counts as 0, so such an entry reads
     * as expired.
     */
    public boolean isExpired() {
        if (isExpired) {
            return true;
        }
        if (showByFile() && (getChatType() == 6 || getChatType() == 2)) {
            return false;
        }

        long diff = ServerTimeManager.getInstance().getServerTime() - getUploadTime();
        return diff > ChatListAdapter.picDueMillis ? true : false;
    }

    public boolean isFromBos() {
        return "2".equals(getFromType());
    }

    public boolean isImage() {
        return "2".equals(getFileType());
    }

    public boolean isLinksCard() {
        // Checks only for the opening tag text, without parsing the XML.
        String msg = getMsgXml();
        if (msg.contains("<sharemsg")) {
            return true;
        }
        return false;
    }

    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public boolean isRichMsg() {
        if (getMsgXml().contains("<img") && getMsgXml().contains("<text")) {
            return true;
        }
        return false;
    }

    public boolean isVideo() {
        return "4".equals(getFileType());
    }

    /**
     * True only for file type "4" whose XML has no video tag, that is, a video not carried as a
     * chat video message.
     */
    public boolean isVideoFile() {
        if (isVideo() && !isChatVideo()) {
            return true;
        }
        return false;
    }

    /**
     * Must run on a worker thread. It only calls getters so their caches are filled before UI code
     * reads them. getMsgXml runs first because the other getters depend on it.
     */
    @WorkerThread
    public void prepare() {
        // 准备信息, 以免在主线程使用时消耗cpu
        getMsgXml();
        getBosFile();
        getFileName();
        getVideoEntity();
    }

    public void setChatId(final String chatId) {
        this.chatId = chatId;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileExten(String fileExten) {
        this.fileExten = fileExten;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    /**
     * Also forces the image file type and an empty fid, so a placeholder counts as an image and
     * normalizes to the fid "".
     */
    public void setPlaceholder(boolean isPlaceholder) {
        this.isPlaceholder = isPlaceholder;
        setFileType("2");
        setFid("");
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setsBaseMsgId(String sBaseMsgId) {
        this.sBaseMsgId = sBaseMsgId;
    }

    public void setsMsgId2(String sMsgId2) {
        this.sMsgId2 = sMsgId2;
    }

    /**
     * Only BOS entries qualify. A video qualifies only when getFileName is empty, meaning no
     * thumbnail MD5 and no name set earlier. Anything else qualifies only if it is an image.
     */
    public boolean showByFile() {
        if (!isFromBos()) {
            return false;
        }
        if (isVideo()) {
            return TextUtils.isEmpty(getFileName());
        }
        return isImage();
    }

    /**
     * Converts through toMessageChat, so it returns null in exactly the cases where that does. If
     * the chat user has no display name, the message's display name is copied in.
     */
    @Nullable
    public ChatMessage2 toChatInformation() {
        MessageChat msg = toMessageChat();
        if (msg != null) {
            ChatMessage2 chatInformation = MessageManager.getInstance().toChatMessage(msg, false, false);
            chatInformation.launchMode = MessageManager.getInstance().getLaunchMode();

            if (TextUtils.isEmpty(chatInformation.getChatUser().getDisplayName())) {
                chatInformation.getChatUser().setDisplayName(chatInformation.getDisplayName());
            }
            return chatInformation;
        }
        return null;
    }

    /**
     * Converts the message XML into a MessageChat for the chat viewer and caches it. Items other
     * than images, BOS or file shares, videos and share info are discarded first. When several
     * remain, the first image whose path contains the normalized fid is chosen. Kind, type and ids
     * are then filled in.
     */
    @Nullable
    public MessageChat toMessageChat() {
        if (messageChat != null) { // return cache value
            return messageChat;
        }
        List<Map<String, String>> itemValue = ChatPatterns.parseMsgItems(HiApplication.context, getMsgXml());
        if (itemValue == null || itemValue.isEmpty()) {
            return null;
        }
        // 过滤掉图片/附件/视频以外的消息
        Iterator<Map<String, String>> itr = itemValue.iterator();
        while (itr.hasNext()) {
            Map<String, String> item = itr.next();
            if (!(item.containsKey("MSG_IMG")
                    || item.containsKey("MSG_BOS")
                    || item.containsKey("MSG_FSHARE")
                    || item.containsKey("MSG_VIDEO")
                    || item.containsKey("INFO_SHARE"))) {
                itr.remove();
            }
        }
        if (itemValue.isEmpty()) {
            LogUtil.w(TAG, "toMessageChat: not image message!" + getMsgXml());
            return null;
        }
        // 2个以上的图片生成的富文本有多个处理的item
        Map<String, String> item = null;
        // Several items can only be resolved through an image path. If files or videos alone
        // remain, item stays null and the method returns null. With an empty fid, every path
        // contains "", so the first image wins.
        if (itemValue.size() != 1) {
            // 2个以上的图片需要根据fid进行筛选
            for (Map<String, String> itemTemp : itemValue) {
                if (itemTemp.containsKey("MSG_IMG")) {
                    String imgPath = itemTemp.get("MSG_IMG");
                    if (imgPath != null) {
                        if (imgPath.contains(getFid())) {
                            item = itemTemp;
                            break;
                        }
                    }
                }
            }
        } else {
            item = itemValue.get(0);
        }
        if (item == null) {
            LogUtil.w(TAG, "toMessageChat: find msg index error! " + getFid() + ", msg=" + getMsgXml());
            return null;
        }
        MessageChat messageChat = new MessageChat();
        // Direction comes from comparing the sender with the signed-in user. Each branch below
        // picks one message kind for outgoing messages and another for incoming ones.
        boolean fromMe = getFromUser() == AccountUtil.getInstance().getCurrentUserId();
        messageChat.setInOut(fromMe);

        if (item.containsKey("MSG_IMG")) { // 处理图片
            messageChat.setDisplayMsg(MessageChat.PICTURE_LABEL);
            if (fromMe) {
                messageChat.setMessageKind(3);//根据自己角色
            } else {
                messageChat.setMessageKind(1);
            }
            messageChat.setMsgType(2);
            messageChat.setLocalPath(item.get("MSG_IMG"));
            // Both dimensions are parsed together. If either is missing from the number format,
            // both are reset to 0.
            if (item.containsKey("IMAGE_WIDTH") && item.containsKey("IMAGE_HEIGHT")) {
                try {
                    int width = Integer.valueOf(item.get("IMAGE_WIDTH"));
                    int height = Integer.valueOf(item.get("IMAGE_HEIGHT"));
                    messageChat.setImageWidth(width);
                    messageChat.setImageHeight(height);
                } catch (NumberFormatException exception) {
                    messageChat.setImageWidth(0);
                    messageChat.setImageHeight(0);
                }
            }
            // The remote URL is stored only when the size parses as well. On failure both are
            // cleared.
            if (item.containsKey("MSG_OSIZE") && item.containsKey("MSG_OIMG")) {
                try {
                    messageChat.setSequence(Long.parseLong(item.get("MSG_OSIZE")));
                    messageChat.setRemoteUrl(item.get("MSG_OIMG"));
                } catch (NumberFormatException exception) {
                    messageChat.setSequence(0L);
                    messageChat.setRemoteUrl(null);
                }
            }
        } else if (item.containsKey("MSG_BOS") || item.containsKey("MSG_FSHARE")) {   // 处理文件
            if (fromMe) {
                messageChat.setMessageKind(38);//根据自己角色
            } else {
                messageChat.setMessageKind(37);
            }
            messageChat.setFileShare(getBosFile());
        } else if (item.containsKey("MSG_VIDEO")) {   // 处理视频
            messageChat.setDisplayMsg(MessageChat.VIDEO_LABEL);
            if (fromMe) {
                messageChat.setMessageKind(46);//根据自己角色
            } else {
                messageChat.setMessageKind(44);
            }
            messageChat.setMsgType(11);
            messageChat.setCardInfo(VideoEntity.parse(getMsgXml()));
        } else if (item.containsKey("INFO_SHARE")) {   // 分享消息
            // isInOut was set from fromMe just above, so this follows the same direction rule as
            // the other branches.
            if (messageChat.isInOut()) {
                messageChat.setMessageKind(28);
            } else {
                messageChat.setMessageKind(27);
            }
            DefaultShareMessage sm = DefaultShareMessage.parseShareInfo(item.get("INFO_SHARE"));
            messageChat.setShareMessage(sm);
            if (sm!= null
                    && sm.getContentType()== ContentType.IMAGE) {
                messageChat.setMsgType(2);
            }
        }
        messageChat.setSourceType(MessageManager.getInstance().getMsgSource());
        // In chat types 6 and 2 the chat id is a group id and the sender is the opposite party.
        // Otherwise the opposite party is the chat id for outgoing messages and the sender for
        // incoming ones.
        if (getChatType() == 6 || getChatType() == 2) {
            messageChat.setGroupId(getChatId());
            messageChat.setOppositeUid(getFromUser());
        } else {
            if (fromMe) {
                messageChat.setOppositeUid(getChatId());
            } else {
                messageChat.setOppositeUid(getFromUser());
            }
        }
        messageChat.setBaseMessageId(getsBaseMsgId());
        // Both the message id and the secondary id come from sMsgId2. The server time is passed in
        // milliseconds.
        messageChat.setMsgId(getsMsgId2());
        messageChat.setSecondaryMsgId(getsMsgId2());
        messageChat.setCutCount(getCutCount());
        messageChat.setServerTimeText(getUploadTime() + "");
        messageChat.setMsgBody(getMsgXml());
        this.messageChat = messageChat; // cache value

        return messageChat;
    }

    /**
     * The field order here must mirror the Parcel constructor. checked is written as a byte, 1 for
     * true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picId);
        dest.writeString(fileType);
        dest.writeString(fromUser);
        dest.writeString(chatId);
        dest.writeString(sBaseMsgId);
        dest.writeString(sMsgId2);
        dest.writeString(chatType);
        dest.writeString(fid);
        dest.writeString(fileExten);
        dest.writeString(fromType);
        dest.writeString(uploadTime);
        dest.writeString(otherInfo);
        dest.writeString(label);
        dest.writeString(msgXml);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(fileName);
        dest.writeInt(cutCount);
    }
}
