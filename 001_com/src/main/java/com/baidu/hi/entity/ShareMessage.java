/*
 * Holds one shared item, such as a web link, an image, text, files or a contact card, as it moves
 * between an outside app, the share screens and chat. A message is filled by the full constructor,
 * by fromXml from a form where values are element text, or by parseShareMsg from the attribute
 * form that toXml writes. toXml passes each value through StringUtil.encodeXmlValue, and
 * parseShareMsg applies StringUtil.decodeXmlValue when reading. validate checks the fields for the
 * content type and returns a code; errorMessage turns that code into English text. Many getters
 * and setters are aliases that map card, avatar and link terms onto the same few fields.
 */
package com.baidu.hi.entity;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 分享的消息实体类
 */
public class ShareMessage implements Serializable {

    public int flags = 0;

    /**
     * 开放平台主键
     */
    String pubId;

    /**
     * 应用的名称(src)
     */
    String sourceName;

    /**
     * 应用的info(srcinfo)
     */
    String sourceInfo;

    /**
     * Kept only in memory: toXml does not write it and neither parser sets it, so a message
     * rebuilt from xml has it null.
     */
    String sourceId;

    /**
     * 分享所在的群id
     */
    String groupId;

    /**
     * 应用的key(appkey)
     */
    String appKey;

    /**
     * 应用的id
     */
    String appId;

    /**
     * 应用的name
     */
    String appName;

    /**
     * 分享的标题
     */
    public String title;

    /**
     * 主要的详情
     */
    public String digest;

    /**
     * 详情连接
     */
    public String contentUrl;

    /**
     * 分享的图片bytes
     */
    byte[] thumbData;

    /**
     * 分享的图片base64
     */
    String thumbBase64;

    /**
     * 分享的图片url
     */
    public String thumbUrl;

    /**
     * 分享的网页链接url
     */
    String linkUrl;

    public String shareHash;

    /**
     * 内容的md5, 可附带 ";宽;高"
     */
    public String contentMd5;

    /**
     * bodyinfo中的时间
     */
    public String contentTime;

    /**
     * 备注
     */
    public String remark = "";

    /**
     * 类型
     */
    ContentType contentType;

    /**
     * 图片类型byte
     */
    public byte[] imageData;

    /**
     * Pixel size of the content; toXml has no attribute for it, so it travels only inside
     * contentMd5 through appendExtras and parseExtras.
     */
    public int contentWidth;

    public int contentHeight;

    public String note;

    /**
     * 随分享一起发送的文字
     */
    public String inputText;

    /**
     * Where the share was started: "global_search", or the sharer's uid for a card.
     */
    public String source;

    /**
     * Files of a shared image, saved under Constant.SHARE_IMAGE_DIR.
     */
    public final ArrayList<String> imageNames = new ArrayList<String>();

    /**
     * Paths of the shared files.
     */
    public final ArrayList<String> filePaths = new ArrayList<String>();

    /**
     * A shared image on this device: its path, its name without and its extension with the dot.
     */
    public String imagePath;

    public String imageName;

    public String imageExt;

    /**
     * State of imagePath: 0 none, 1 ready, 2 loading, 3 failed.
     */
    public int imageState;

    /**
     * Milliseconds to wait before the image is sent, so several images go out in order.
     */
    public int sendDelay;

    /**
     * Icon of the app that shared.
     */
    String appIcon;

    /**
     * validate returns 480 when fileUris is empty for SYS_FILE or imageUris is empty for
     * SYS_IMAGE.
     */
    public final ArrayList<Uri> fileUris = new ArrayList<Uri>();
    public final ArrayList<Uri> imageUris = new ArrayList<Uri>();

    public final List<String> extraIds = new ArrayList<String>();

    public final List<String> tags = new ArrayList<String>( );

    public long timeoutMs = 1000L;

    /**
     * 构造函数
     */
    public ShareMessage() {
    }

    /**
     * 构造函数
     *
     * @param soureName 分享源名称
     * @param thumbData 缩略图
     */
    public ShareMessage(String soureName, String appKey, String linkUrl, String title, String digest, byte[] thumbData,
                        String thumbUrl, ContentType contentType, String contentUrl, byte[] imageData) {
        // sourceInfo, pubId, appId, appName and contentMd5 stay null here; the parsers or the
        // setters fill them.
        this.sourceName = soureName;
        this.appKey = appKey;
        this.title = title;
        this.digest = digest;
        this.thumbData = thumbData;

        // The Base64 copy is kept because toXml and getThumbBytes use only thumbBase64; flag 0 is
        // Base64.DEFAULT, which breaks the text into lines. A null or empty thumbnail leaves
        // thumbBase64 null, and toXml then writes an empty data attribute.
        if (thumbData != null && thumbData.length > 0) {
            thumbBase64 = Base64.encodeToString(thumbData, 0);
        }

        this.thumbUrl = thumbUrl;
        this.contentType = contentType;
        this.contentUrl = contentUrl;
        this.linkUrl = linkUrl;
        this.imageData = imageData;
    }

    /**
     * 错误信息
     */
    public static String errorMessage(int error){
        // Maps a code from validate to fixed English text, e.g. 416 gives "Title over length"; any
        // code not listed, such as 0 or 500, falls through to the final return.
        switch (error){
            case 200:
                return "Success";
            case 1005://入参错误
                return "Parameter error";
            case 402://校验错误
                return "Validation error";
            case 401://取消分享
                return "Cancel share";
            case 404://网络错误
                return "Network error";
            case 115://签名错误
                return "Incorrect signature";
            case 101://模板错误
                return "Invalid tpl";
            case 410:
                return "Type not supported";
            case 411:
                return "Api_key is null";
            case 412:
                return "Title is null";
            case 413:
                return "Desc is null";
            case 414:
                return "Thumb_data and Thumb_url is null";
            case 415:
                return "Link_url is null";
            case 416:
                return "Title over length";
            case 417:
                return "Desc over length";
            case 418:
                return "Link_url over length";
            case 419:
                return "Thumb_url over length";
            case 420:
                return "Thumb_data over length";
            case 477://动作错误
                return "Wrong action define";
            case 478:
                return "Share text is null";
            case 479:
                return "Share text over length";
            case 480:
                return "Share image is null";
            default:
                break;
        }
        return "Unkown error";
    }

    /**
     * xml转换为ShareMessage
     *
     * @param xml xml
     * @return 解析失败时为null
     */
    public static ShareMessage fromXml(String xml) {
        // The source is set to "android" before parsing, so it is present even when the xml has
        // none of the recognised tags.
        ShareMessage msg = new ShareMessage();
        msg.setSourceName("android");
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Tags are matched by name anywhere in the tree, with no check of the root element,
            // and a tag that appears twice overwrites the earlier value.
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("title".equals(parser.getName())) {
                            // After nextText the parser sits on this element's end tag, so the
                            // later name checks in this case see the same name and do not match
                            // again.
                            msg.setTitle(parser.nextText());
                        }

                        if ("digest".equals(parser.getName())) {
                            msg.setDigest(parser.nextText());
                        }

                        if ("thumb_url".equals(parser.getName())) {
                            msg.setThumbUrl(parser.nextText());
                        }

                        // Only a content_url tag sets a content type; without it contentType stays
                        // null, which validate rejects with 410 and toXml cannot write.
                        if ("content_url".equals(parser.getName())) {
                            msg.setContentType(ContentType.WEB);
                            msg.setContentUrl(parser.nextText());
                        }

                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return msg;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * 解析xml数据 <br/>
     * {@code
     *      <sharemsg src="src" srcinfo="srcInfo" appkey="appkey">
     *          <title c="标题" />// c=content
     *          <digest c="摘要" />
     *          <thumb data="缩略图"  url="缩略图的url" />
     *          <content url="内容url" md5="内容的MD5" ctype="类型" t="时间" pubid="pubid" />
     *          <app_info app_id="app_id" app_name="app_name" />
     *      </sharemsg>
     * }
     * @return ShareMessage ShareMessage实体
     */
    public static ShareMessage parseShareMsg(final String xml) {
        // Besides empty input, text with no sharemsg element also yields null, because msg is
        // created only on that tag.
        if (xml == null || xml.length() == 0) {
            return null;
        }

        ShareMessage msg = null;

        //XML中转换木有的东西
        final String converted = xml.trim().replace("\n", "&#10;").replace("\r", "&#13;");
        XmlPullParser parser = Xml.newPullParser();
        // 获取xml数据流
        try {
            parser.setInput(new ByteArrayInputStream(converted.getBytes()), "UTF-8");
            int parserEvent = parser.getEventType();
            boolean continueParse = true;
            while (parserEvent != XmlPullParser.END_DOCUMENT && continueParse) {
                switch (parserEvent) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // Each sharemsg start tag makes a fresh message; the child checks below need
                    // msg to exist, so child tags met before the root are ignored.
                    if ("sharemsg".equals(parser.getName())) {
                        msg = new ShareMessage();
                        msg.sourceName = parser.getAttributeValue(null, "src");
                        // A missing attribute is replaced by "" so decodeXmlValue is never passed
                        // null; the same pattern repeats for every attribute up to pubid.
                        msg.sourceName = StringUtil.decodeXmlValue(msg.sourceName == null ? "" : msg.sourceName);
                        msg.sourceInfo = parser.getAttributeValue(null, "srcinfo");
                        msg.sourceInfo = StringUtil.decodeXmlValue(msg.sourceInfo == null ? "" : msg.sourceInfo);
                        msg.appKey = parser.getAttributeValue(null, "appkey");
                        msg.appKey = StringUtil.decodeXmlValue(msg.appKey == null ? "" : msg.appKey);
                    }

                    if ("title".equals(parser.getName()) && msg != null) {
                        msg.setTitle(parser.getAttributeValue(null, "c"));
                        msg.setTitle(StringUtil.decodeXmlValue(msg.getTitle() == null ? "" : msg.getTitle()));
                    }

                    if ("digest".equals(parser.getName()) && msg != null) {
                        msg.setDigest(parser.getAttributeValue(null, "c"));
                        msg.setDigest(StringUtil.decodeXmlValue(msg.getDigest() == null ? "" : msg.getDigest()));
                    }

                    if ("thumb".equals(parser.getName()) && msg != null) {
                        msg.setThumbUrl(parser.getAttributeValue(null, "url"));
                        msg.setThumbUrl(StringUtil.decodeXmlValue(msg.getThumbUrl() == null ? "" : msg.getThumbUrl()));
                        msg.thumbBase64 = parser.getAttributeValue(null, "data");
                        msg.thumbBase64 = StringUtil.decodeXmlValue(msg.thumbBase64 == null ? "" : msg.thumbBase64);
                    }

                    if ("content".equals(parser.getName()) && msg != null) {
                        // The ctype text picks the content type; toXml writes it from
                        // getStringValue, so the two must agree on the same strings.
                        msg.setContentType(ContentType.valueFromString(parser.getAttributeValue(null, "ctype")));

                        msg.setContentUrl(parser.getAttributeValue(null, "url"));
                        // Both a missing attribute and the literal text "null" become "" before
                        // decoding; md5, t and pubid below follow the same rule.
                        msg.setContentUrl(StringUtil.decodeXmlValue(
                                msg.getContentUrl() == null ? "" :
                                        msg.getContentUrl().equals("null") ? "" : msg.getContentUrl()));

                        msg.setContentMd5(parser.getAttributeValue(null, "md5"));
                        msg.setContentMd5(StringUtil.decodeXmlValue(
                                msg.getContentMd5() == null ? "" :
                                        msg.getContentMd5().equals("null") ? "" : msg.getContentMd5()));

                        msg.setContentTime(parser.getAttributeValue(null, "t"));
                        msg.setContentTime(StringUtil.decodeXmlValue(
                                msg.getContentTime() == null ? "" :
                                        msg.getContentTime().equals("null") ? "" : msg.getContentTime()));

                        msg.setPubId(parser.getAttributeValue(null, "pubid"));
                        msg.setPubId(StringUtil.decodeXmlValue(
                                msg.getPubId() == null ? "" : msg.getPubId().equals("null") ? "" : msg.getPubId()));
                    }

                    // The app_info values are stored as read, with no replacement of null and no
                    // decoding, unlike every other attribute here.
                    if ("app_info".equals(parser.getName()) && msg != null) {
                        msg.setAppId(parser.getAttributeValue(null, "app_id"));
                        msg.setAppName(parser.getAttributeValue(null, "app_name"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Ending at the first closing sharemsg means a second sharemsg later in the
                    // text is never read, and the loop leaves without another call to next.
                    if ("sharemsg".equals(parser.getName())) {
                        continueParse = false;
                    }
                    break;
                default:
                    break;
                }
                // 遇到</sharemsg>后不再读取后续内容
                if (continueParse) {
                    parserEvent = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            // Any parse error discards a message that was already partly filled and returns null.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return msg;
    }

    public String getPubId() {
        return pubId;
    }

    public long getPubIdAsLong() {
        // Returns -1 both when there is no pubid and when the text is not a long: "123" gives 123,
        // while "abc" or "99999999999999999999", which overflows, give -1.
        if (TextUtils.isEmpty(pubId)) {
            return -1;
        }
        try {
            return Long.parseLong(pubId);
        } catch (Exception e) {
            return -1;
        }
    }

    public void appendExtras() {
        // Adds ";width;height" only when there is a non-blank md5 and both sizes are positive,
        // e.g. md5 "ab12" at 640 by 480 becomes "ab12;640;480". Each call appends again, and
        // parseExtras splits the value back only when it has exactly three parts.
        if (contentMd5 != null && contentMd5.trim().length() != 0 && contentWidth > 0 && contentHeight > 0) {
            contentMd5 += ";" + contentWidth + ";" + contentHeight;
        }
    }

    public void parseExtras() {
        if (contentMd5 != null && contentMd5.trim().length() != 0) {
            // An md5 with no sizes gives one part and stays unchanged; any count other than three
            // leaves md5 and the sizes as they were. If a size part is not a number,
            // Integer.valueOf throws NumberFormatException to the caller.
            String[] params = contentMd5.split(";");

            if (params.length == 3) {
                contentMd5 = params[0];
                contentWidth = Integer.valueOf(params[1]);
                contentHeight = Integer.valueOf(params[2]);
            }
        }
    }

    public boolean isSystemType() {
        // Only the three SYS_ types give true; any other type, or a null type, gives false.
        if (ContentType.SYS_TEXT.equals(contentType)
                || ContentType.SYS_IMAGE.equals(contentType)
                || ContentType.SYS_FILE.equals(contentType)) {
            return true;
        }
        return false;
    }

    /**
     * 验证整个消息内容
     * @return 错误码, 200为通过
     */
    public int validate() {
        // Only these five types pass; any other, including null, returns 410 before any field is
        // checked.
        if (contentType != ContentType.WEB &&
                contentType != ContentType.IMAGE &&
                contentType != ContentType.SYS_TEXT &&
                contentType != ContentType.SYS_IMAGE &&
                contentType != ContentType.SYS_FILE) {
            return 410;
        }

        if (contentType == ContentType.SYS_TEXT){
            // Over-length is tested before emptiness, and MessageManager.isOverLength decides what
            // counts as too long, not a plain character count here.
            if (digest != null && MessageManager.getInstance().isOverLength(HiApplication.context, digest, false, null)){
                return 479;
            }

            if (StringUtils2.isNull(digest)){
                return 478;
            }
        } else if (contentType == ContentType.SYS_IMAGE){
            // Image and file shares both report 480 when their list is empty, so the code alone
            // does not say which kind failed.
            if (imageUris == null || imageUris.size() == 0){
                return 480;
            }
        } else if (contentType == ContentType.SYS_FILE){
            if (fileUris == null || fileUris.size() == 0){
                return 480;
            }
        } else if (contentType == ContentType.WEB){
            // Checks run in order and the first failure wins: a WEB message with neither appkey
            // nor title returns 411, not 412.
            if (TextUtils.isEmpty(appKey)) {
                return 411;
            }

            if (TextUtils.isEmpty(title)) {
                return 412;
            }

            if (contentType == ContentType.WEB) {
                if (TextUtils.isEmpty(contentUrl)) {
                    return 415;
                }
            }

            // Limits are in characters: title 512, digest 1024, contentUrl 10240 and thumbUrl
            // 1024.
            if (!TextUtils.isEmpty(title) && title.length() > 512) {
                return 416;
            }

            if (!TextUtils.isEmpty(digest) && digest.length() > 1024) {
                return 417;
            }

            if (!TextUtils.isEmpty(contentUrl) && contentUrl.length() > 10240) {
                return 418;
            }

            if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.length() > 1024) {
                return 419;
            }

            // thumbData is measured in bytes against 32*1024 = 32768, so a 40000-byte thumbnail
            // returns 420.
            if (thumbData != null && thumbData.length > 32*1024){//512 * 64
                return 420;
            }
        } else if (contentType == ContentType.IMAGE){
            // An IMAGE share needs an appkey but, unlike WEB, no title or content url. imageData
            // may be up to 1*1024*1024 = 1048576 bytes, and its content url limit is 1024 rather
            // than 10240.
            if (TextUtils.isEmpty(appKey)) {
                return 411;
            }

            if (!TextUtils.isEmpty(title) && title.length() > 512) {
                return 416;
            }

            if (!TextUtils.isEmpty(digest) && digest.length() > 1024) {
                return 417;
            }

            if (imageData != null && imageData.length > 1*1024*1024){//图片
                return 420;
            }

            if (!TextUtils.isEmpty(contentUrl) && contentUrl.length() > 1024) {
                return 418;
            }
        }

        // 200 is the code errorMessage reports as "Success".
        return 200;
    }

    public byte[] getThumbBytes(){
        // Decodes thumbBase64 rather than returning thumbData, so it also works for messages built
        // by parseShareMsg; Base64.decode throws IllegalArgumentException on text that is not
        // valid Base64.
        if (!TextUtils.isEmpty(thumbBase64)) {
            return Base64.decode(thumbBase64, Base64.DEFAULT);
        }

        return null;
    }

    public String getDigest() {
        return digest;
    }

    public String getThumbBase64() {
        return thumbBase64;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }
    /**
     * linkUrl is set only by the full constructor and setLinkUrl; toXml does not write it, so
     * parsed messages have it null.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /**
     * The share message a screen was started with, in the xml form of parseShareMsg; null when
     * the text is no such message.
     */
    public static ShareMessage parse(String share) {
        return parseShareMsg(share);
    }

    /**
     * 消息打开的链接, 即详情连接 contentUrl.
     */
    public String getUrl() {
        return contentUrl;
    }

    /**
     * 消息的描述, 即摘要 digest.
     */
    public String getDescription() {
        return digest;
    }

    /**
     * A shared image's file is named by its content md5.
     */
    public String getFileName() {
        return contentMd5;
    }

    /**
     * The extension of the content url with its dot, e.g. ".png"; "" when the url has none.
     */
    public String getFileExtension() {
        if (contentUrl == null) {
            return "";
        }
        int slash = contentUrl.lastIndexOf('/');
        int dot = contentUrl.lastIndexOf('.');
        return dot > slash ? contentUrl.substring(dot) : "";
    }

    public String getContentMd5() {
        return contentMd5;
    }

    public String getContentTime() {
        return contentTime;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Used by toXml for every attribute value: null or empty text becomes "", other text goes
     * through StringUtil.encodeXmlValue, and if that throws, the raw text is returned unchanged.
     */
    String getValue(String in) {
        if (in == null || in.length() == 0) {
            return "";
        }

        try {
            return StringUtil.encodeXmlValue(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSourceId(String sourceId){
        this.sourceId = sourceId;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setContentMd5(String contentMd5) {
        this.contentMd5 = contentMd5;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    /**
     * 获取会话列表的显示信息
     */
    public String getDisplayText() {
        // Links show a localized label followed by the title, and public cards a label followed by
        // the digest; images show only a label, and any other type, including null, gives "".
        if (contentType == ContentType.WEB){
            return HiApplication.context.getResources().getString(R.string.link_display) + title;
        }else if (contentType == ContentType.VCARDPUBLIC){
            return HiApplication.context.getResources().getString(R.string.share_display) + digest;
        }else if (contentType == ContentType.IMAGE){
            return HiApplication.context.getResources().getString(R.string.share_image_display);
        }
        return "";
    }

    public String toXml() {
        StringBuilder builder = new StringBuilder();
        // Writes the layout parseShareMsg reads, with each value passed through getValue. Sizes
        // are kept only if appendExtras was called first, because contentWidth and contentHeight
        // have no attribute of their own.
        builder.append("<sharemsg src=\"").append(getValue(sourceName)).append("\" srcinfo=\"")
            .append(getValue(sourceInfo)).append("\" appkey=\"").append(getValue(appKey)).append("\" >");
        builder.append("<title c=\"").append(getValue(title)).append("\" />");
        builder.append("<digest c=\"").append(getValue(digest)).append("\" />");
        builder.append("<thumb data=\"").append(getValue(thumbBase64)).append("\" url=\"").append(getValue(thumbUrl)).append("\" />");
        // getStringValue is called on contentType with no null check, so the type must be set
        // before toXml; a null type throws NullPointerException.
        builder.append("<content ctype=\"").append(getValue(contentType.getStringValue())).append("\" md5=\"").append(getValue(contentMd5))
                .append("\" t=\"").append(getValue(contentTime)).append("\" url=\"").append(getValue(contentUrl))
                .append("\" pubid=\"").append(getValue(pubId)).append("\" />");
        builder.append("<app_info app_id=\"").append(getValue(appId))
                .append("\" app_name=\"").append(getValue(appName)).append("\" />");
        builder.append("</sharemsg>");
        return builder.toString();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * 摘要, the same as the digest.
     */
    public String getSummary() {
        return digest;
    }

    public void setSummary(String summary) {
        this.digest = summary;
    }

    /**
     * The shared page, that is contentUrl.
     */
    public String getLink() {
        return contentUrl;
    }

    /**
     * Package of the app that shared: the third argument of the full constructor.
     */
    public String getIntentPackage() {
        return linkUrl;
    }

    /**
     * The shared app's info (srcinfo).
     */
    public String getSourceInfo() {
        return sourceInfo;
    }

    /**
     * Same result as getPubIdAsLong: -1 when the pubid is missing or is not a number.
     */
    public long getPublicId() {
        return getPubIdAsLong();
    }

    /**
     * Name of the public app the share came from.
     */
    public String getPublicName() {
        return appName;
    }

    /**
     * The thumbnail carried in the message itself (Base64), if any.
     */
    public String getThumbPath() {
        return thumbBase64;
    }

    /**
     * Decodes thumbBase64 afresh on each call instead of returning the array given to the
     * constructor.
     */
    public byte[] getThumbData() {
        return getThumbBytes();
    }

    /**
     * The platform is stored as sourceName, which toXml writes as the src attribute.
     */
    public void setPlatform(String platform) {
        setSourceName(platform);
    }

    /**
     * The site url shares contentUrl with getUrl, getLink and getFileExtension, so it is subject
     * to validate's url limits.
     */
    public void setSiteUrl(String siteUrl) {
        setContentUrl(siteUrl);
    }

    /**
     * A card's avatar is its thumbnail.
     */
    public void setAvatarUrl(String avatarUrl) {
        setThumbUrl(avatarUrl);
    }

    /**
     * The avatar md5 reuses contentMd5, so getHeadMd5, getFileName and appendExtras all see it.
     */
    public void setAvatarMd5(String avatarMd5) {
        setContentMd5(avatarMd5);
    }

    public String getAvatarUrl() {
        return thumbUrl;
    }

    public String getHeadMd5() {
        return contentMd5;
    }

    /** A card's avatar sent inline: the thumbnail's base64 text, and its bytes. */
    public String getAvatarData() {
        return thumbBase64;
    }

    /**
     * Decoded from thumbBase64 on each call, so it is null when the card carries no inline avatar.
     */
    public byte[] getAvatarBytes() {
        return getThumbBytes();
    }

    /** A card's account is its summary (a friend's id name, a group's number). */
    public String getAccount() {
        return digest;
    }

    /** A card's kind (friend, group, public account, phone contact) is its content type. */
    public ContentType getVCardType() {
        return contentType;
    }

    /**
     * An icon url also goes into thumbUrl, replacing any avatar or thumbnail url set before; for
     * WEB messages validate limits it to 1024 characters.
     */
    public void setIconUrl(String iconUrl) {
        setThumbUrl(iconUrl);
    }
}
