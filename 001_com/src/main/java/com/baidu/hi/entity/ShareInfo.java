/*
 * Holds one shared item, either a name card or a general share, and converts it to and from two
 * XML forms: a namecard element and a shareinfo element. The two static parsers walk the XML with
 * an Android pull parser. They fill a fresh instance from attributes of known tags, unescape each
 * string and stop at the closing root tag; any exception makes them return null. The two writers
 * build the matching XML by string concatenation, passing most fields through the inherited
 * getValue. The type checks and getDisplayText classify the item by contentType, and param carries
 * the card id or a custom share parameter.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 协议内容
 *
 */
public class ShareInfo extends ShareMessage implements Serializable {

    /**
     * 自定义参数
     */
    public String param;

    /**
     * Used by both parsers, which create an empty instance and then assign fields one by one as
     * matching tags are met.
     */
    public ShareInfo (){

    }

    /**
     * @param logFrom
     *            来源
     * @param src
     *            配置 src
     * @param srcInfo
     *            配置 srcInfo
     * @param appKey
     *            配置 appKey
     * @param appName
     *            配置 appName
     * @param appIcon
     *            配置 appIcon
     * @param title
     *            内容标题
     * @param contentType
     *            内容类型
     * @param digest
     *            内容摘要
     * @param thumbDataBytes
     *            缩略图Base64
     */
    public ShareInfo(String logFrom, String src, String srcInfo,
            String appKey, String appName, byte[] appIcon, String title,
            ContentType contentType, String digest, byte[] thumbDataBytes) {
        // Only the inherited ShareMessage fields are set here; param stays null until setParam or
        // a parser assigns it.
        super(logFrom, src, srcInfo, appKey, appName, appIcon, title,
                contentType, digest, thumbDataBytes);
    }

    /**
     * namecard转换成ShareInfo
     */
    public static ShareInfo fromNamecardXml(String xml){
        // Builds the result from a namecard document. Tags may appear in any order and at any
        // depth, because each START_TAG is matched by name alone. A tag that appears twice
        // overwrites the earlier values.
        ShareInfo info = new ShareInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null xml throws NullPointerException inside the try, which the last catch turns
            // into a null result.
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            boolean isOver = false;
            // Each pass handles one event from the pull parser; the loop ends at END_DOCUMENT or
            // earlier through isOver.
            for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch(eventType) {
                case XmlPullParser.START_TAG:
                    if ("namecard".equals(parser.getName())) {
                        // The all-lowercase cardtype attribute wins. cardType is read only when
                        // cardtype is absent or empty, and if both are missing, contentType keeps
                        // its default.
                        if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "cardtype"))) {
                            info.contentType = ContentType.valueFromXml(
                                    parser.getAttributeValue(null, "cardtype"));
                        } else if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "cardType"))) {
                            info.contentType = ContentType.valueFromXml(
                                    parser.getAttributeValue(null, "cardType"));
                        }
                        info.param = parser.getAttributeValue(null, "id");
                        // A missing id becomes an empty string, so param is never null once a
                        // namecard tag has been read.
                        info.param = StringUtil.unescapeXml(info.param == null ? "" : info.param);
                    }
                    if ("title".equals(parser.getName())) {
                        info.title = parser.getAttributeValue(null, "c");
                            info.title = StringUtil.unescapeXml(info.title == null ? "" : info.title);
                    }
                    if ("digest".equals(parser.getName())) {
                        info.digest = parser.getAttributeValue(null, "c");
                        info.digest = StringUtil.unescapeXml(info.digest == null ? "" : info.digest);
                    }
                    if ("head".equals(parser.getName())) {
                        info.contentMd5 = parser.getAttributeValue(null, "md5");
                        info.contentMd5 = StringUtil.unescapeXml(info.contentMd5 == null ? "" : info.contentMd5);
                        // parseExtras runs once contentMd5 holds the unescaped md5 but before the
                        // time and thumbnail fields are read, so moving this call changes which
                        // fields are already set when it runs.
                        info.parseExtras();

                        info.contentTime = parser.getAttributeValue(null, "t");
                        info.contentTime = StringUtil.unescapeXml(info.contentTime == null ? "" : info.contentTime);

                        info.thumbUrl = parser.getAttributeValue(null, "url");
                        info.thumbUrl = StringUtil.unescapeXml(info.thumbUrl == null ? "" : info.thumbUrl);

                        info.thumbBase64 = parser.getAttributeValue(null, "thumbdata");
                        info.thumbBase64 = StringUtil.unescapeXml(info.thumbBase64 == null ? "" : info.thumbBase64);
                    }
                    if ("img".equals(parser.getName())) {
                        // Integer.parseInt throws when w or h is missing or not numeric. That
                        // exception reaches the generic catch and discards the whole result. For
                        // example, <img w="120"/> without h makes the method return null, not an
                        // item without a size.
                        info.contentWidth = Integer.parseInt(parser.getAttributeValue(null, "w"));
                        info.contentHeight = Integer.parseInt(parser.getAttributeValue(null, "h"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("namecard".equals(parser.getName())) {
                        // Closing the namecard element ends parsing, so any elements after it are
                        // never read.
                        isOver = true;
                    }
                    break;
                default:
                    break;
                }
                if(isOver)
                    break;
            }
        } catch (XmlPullParserException e) {
            LogUtil.i(
                    "VCardShare",
                    "getInstanceFromXmlNew::名片协议xml解析失败 XmlPullParserException",
                    e);
            return null;
        } catch (IOException e) {
            LogUtil.i(
                    "VCardShare",
                    "getInstanceFromXmlNew::名片协议xml解析失败 IOException",
                    e);
            return null;
        } catch (Exception e) {
            LogUtil.i(
                    "VCardShare",
                    "getInstanceFromXmlNew::名片协议xml解析失败 Exception",
                    e);
            return null;
        }
        return info;
    }

    /**
     * 根据 xml 字符串返回对象
     *
     * @param xml
     *            要解析的字符串
     * @return <br>
     *             如果解析成功，返回对应的对象；解析失败则返回 null
     */
    public static ShareInfo fromShareInfoXml(String xml) {

        // A null or empty string returns null at once, without creating a parser.
        if (!TextUtils.isEmpty(xml)) {
            ShareInfo pro = new ShareInfo();
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
                boolean isOver = false;
                for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    switch(eventType) {
                    case XmlPullParser.START_TAG:
                        if ("namecard".equals(parser.getName())) {
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "cardtype"))) {
                                pro.contentType = ContentType.valueFromXml(
                                        parser.getAttributeValue(null, "cardtype"));
                            } else if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "cardType"))) {
                                pro.contentType = ContentType.valueFromXml(
                                        parser.getAttributeValue(null, "cardType"));
                            }
                            // This param may be replaced later by the param attribute of a content
                            // tag, because the tag read last wins.
                            pro.param = parser.getAttributeValue(null, "id");
                            pro.param = StringUtil.unescapeXml(pro.param == null ? "" : pro.param);
                        }
                        if ("head".equals(parser.getName())) {
                            pro.contentMd5 = parser.getAttributeValue(null, "md5");
                            pro.contentMd5 = StringUtil.unescapeXml(pro.contentMd5 == null ? "" : pro.contentMd5);
                            pro.parseExtras();

                            pro.contentTime = parser.getAttributeValue(null, "t");
                            pro.contentTime = StringUtil.unescapeXml(pro.contentTime == null ? "" : pro.contentTime);

                            // These thumbnail fields are overwritten if a thumb tag comes later.
                            // Whichever of head and thumb appears last in the document decides
                            // thumbUrl and thumbBase64.
                            pro.thumbUrl = parser.getAttributeValue(null, "url");
                            pro.thumbUrl = StringUtil.unescapeXml(pro.thumbUrl == null ? "" : pro.thumbUrl);

                            pro.thumbBase64 = parser.getAttributeValue(null, "thumbdata");
                            pro.thumbBase64 = StringUtil.unescapeXml(pro.thumbBase64 == null ? "" : pro.thumbBase64);
                        }
                        if ("shareinfo".equals(parser.getName())) {
                            // shareinfo is the root written by toShareInfoXml; its src, srcinfo
                            // and appkey fill the source and app key fields, with missing values
                            // becoming empty strings.
                            pro.sourceName = parser.getAttributeValue(null, "src");
                            pro.sourceName = StringUtil.unescapeXml(pro.sourceName == null ? "" : pro.sourceName);

                            pro.sourceInfo = parser.getAttributeValue(null, "srcinfo");
                            pro.sourceInfo = StringUtil.unescapeXml(pro.sourceInfo == null ? "" : pro.sourceInfo);

                            pro.appKey = parser.getAttributeValue(null, "appkey");
                            pro.appKey = StringUtil.unescapeXml(pro.appKey == null ? "" : pro.appKey);
                        }
                        if ("title".equals(parser.getName())) {
                            pro.title = parser.getAttributeValue(null, "c");
                                pro.title = StringUtil.unescapeXml(pro.title == null ? "" : pro.title);
                        }
                        if ("digest".equals(parser.getName())) {
                            pro.digest = parser.getAttributeValue(null, "c");
                            pro.digest = StringUtil.unescapeXml(pro.digest == null ? "" : pro.digest);
                        }
                        // The thumb tag stores its image under the attribute data, while head uses
                        // thumbdata for the same field.
                        if ("thumb".equals(parser.getName())) {
                            pro.thumbUrl = parser.getAttributeValue(null, "url");
                            pro.thumbUrl = StringUtil.unescapeXml(pro.thumbUrl == null ? "" : pro.thumbUrl);

                            pro.thumbBase64 = parser.getAttributeValue(null, "data");
                            pro.thumbBase64 = StringUtil.unescapeXml(pro.thumbBase64 == null ? "" : pro.thumbBase64);
                        }
                        if ("content".equals(parser.getName())) {
                            // ctype is mapped through valueFromString, not the valueFromXml used
                            // for cardtype. A content tag after a namecard tag therefore replaces
                            // the type taken from the card.
                            pro.contentType = ContentType.valueFromString(
                                    parser.getAttributeValue(null, "ctype"));
                            pro.contentUrl = parser.getAttributeValue(null, "url");
                            // The literal text "null" is handled like a missing attribute, so
                            // url="null" yields an empty contentUrl. The same rule holds for md5,
                            // t, pubid and param in this tag.
                            pro.contentUrl = StringUtil.unescapeXml((pro.contentUrl == null || pro.contentUrl
                                    .equals("null")) ? "" : pro.contentUrl);

                            pro.contentMd5 = parser.getAttributeValue(null, "md5");
                            pro.contentMd5 = StringUtil.unescapeXml((pro.contentMd5 == null || pro.contentMd5
                                    .equals("null")) ? "" : pro.contentMd5);
                            // As with the head tag, parseExtras is called once the md5 from
                            // content is in place and before t, pubid and param are read.
                            pro.parseExtras();

                            pro.contentTime = parser.getAttributeValue(null, "t");
                            pro.contentTime = StringUtil.unescapeXml((pro.contentTime == null || pro.contentTime
                                    .equals("null")) ? "" : pro.contentTime);

                            pro.pubId = parser.getAttributeValue(null, "pubid");
                            pro.pubId = StringUtil.unescapeXml((pro.pubId == null || pro.pubId
                                    .equals("null")) ? "" : pro.pubId);

                            pro.param = parser.getAttributeValue(null, "param");
                            pro.param = StringUtil.unescapeXml((pro.param == null || pro.param
                                    .equals("null")) ? "" : pro.param);
                        }
                        if ("app_info".equals(parser.getName())) {
                            // Unlike the other fields, app_id and app_name are not unescaped and
                            // stay null when the attribute is absent.
                            pro.appId = parser.getAttributeValue(null, "app_id");
                            pro.appName = parser.getAttributeValue(null, "app_name");
                        }
                        if ("img".equals(parser.getName())) {
                            // As in fromNamecardXml, a missing or non-numeric w or h makes the
                            // whole parse return null.
                            pro.contentWidth = Integer.parseInt(parser.getAttributeValue(null, "w"));
                            pro.contentHeight = Integer.parseInt(parser.getAttributeValue(null, "h"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Parsing stops at the closing shareinfo tag, so trailing content in the
                        // string is ignored.
                        if ("shareinfo".equals(parser.getName())) {
                            isOver = true;
                        }
                        break;
                    default:
                        break;
                    }
                    if(isOver)
                        break;
                }
            } catch (XmlPullParserException e) {
                LogUtil.i(
                        "VCardShare",
                        "getInstanceFromXmlNew::名片协议xml解析失败 XmlPullParserException",
                        e);
                return null;
            } catch (IOException e) {
                LogUtil.i(
                        "VCardShare",
                        "getInstanceFromXmlNew::名片协议xml解析失败 IOException",
                        e);
                return null;
            } catch (Exception e) {
                LogUtil.i("VCardShare",
                        "getInstanceFromXmlNew::名片协议xml解析失败 Exception",
                        e);
                return null;
            }
            return pro;
        }
        return null;
    }

    /**
     * Writes the tags that fromNamecardXml reads: namecard with cardtype and id, then title,
     * digest and head. Image size and the shareinfo-only fields are not written. cardtype comes
     * from ContentType's XML mapping, and param is appended directly rather than through getValue.
     */
    public String toNamecardXml(){
        StringBuilder sb = new StringBuilder();
        sb.append("<namecard cardtype=\"")
        .append(ContentType.valyeToXml(contentType))
        .append("\" id=\"")
        .append(param)
        .append("\" >")
        .append("<title c=\"")
        .append(getValue(title))
        .append("\" />").append("<digest c=\"")
        .append(getValue(digest))
        .append("\" />").append("<head md5=\"")
        .append(getValue(contentMd5)).append("\" t=\"")
        .append(getValue(contentTime)).append("\" url=\"")
        .append(getValue(thumbUrl))
        .append("\" thumbdata=\"")
        .append(getValue(thumbBase64))
        .append("\" />").append("</namecard>");
        return sb.toString();
    }

    /**
     * Counts NAMECARDERROR as card content, unlike isVCardWithParam and getDisplayText, which
     * leave it out.
     */
    public boolean isVCardContent() {
        if (contentType == ContentType.VCARDFRIEND ||
                contentType == ContentType.VCARDGROUP ||
                contentType == ContentType.VCARDPUBLIC ||
                contentType == ContentType.NAMECARDERROR ||
                contentType == ContentType.PHONE_CONTACT) {
            return true;
        }
        return false;
    }

    /**
     * True only for the four card types and only when param is non-null and non-empty. A friend
     * card with param "" therefore gives false.
     */
    public boolean isVCardWithParam() {
        if (contentType == ContentType.VCARDFRIEND ||
                contentType == ContentType.VCARDGROUP ||
                contentType == ContentType.VCARDPUBLIC ||
                contentType == ContentType.PHONE_CONTACT) {
            if (!TextUtils.isEmpty(param)) {
                return true;
            }
        }
        return false;
    }

    public String getParam() {
        return param;
    }

    /**
     * Returns -1 for a null, empty or non-numeric param; "123" gives 123 and "abc" gives -1. A
     * param of "-1" cannot be told apart from these failure cases.
     */
    public long getParamAsLong() {
        if (param == null || param.length() == 0) {
            return -1L;
        } else {
            try {
                return Long.parseLong(param);
            } catch (Exception e) {
                return -1L;
            }
        }
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String getDisplayText(){
        // The four card types show the share_display resource text followed by the title; a null
        // title is appended as the text "null".
        if (this.contentType == ContentType.VCARDPUBLIC
                || this.contentType == ContentType.VCARDFRIEND
                || this.contentType == ContentType.VCARDGROUP
                || this.contentType == ContentType.PHONE_CONTACT) {
            return HiApplication.context.getResources().getString(
                    R.string.share_display) +  title;
        }
        // Images show a fixed resource string with no title. Every other type, NAMECARDERROR
        // included, gets an empty string.
        if (this.contentType == ContentType.IMAGE) {
            return HiApplication.context.getResources().getString(
                    R.string.share_image_display);
        }

        return "";
    }

    /**
     * Writes the tags that fromShareInfoXml reads: shareinfo, title, digest, thumb, content and
     * app_info. The thumbnail goes under thumb rather than head, so on parsing it is taken from
     * thumb. contentType must be non-null, because getStringValue is called on it directly.
     */
    public String toShareInfoXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<shareinfo src=\"")
        .append(getValue(sourceName))
        .append("\" srcinfo=\"")
        .append(getValue(sourceInfo))
        .append("\" appkey=\"")
        .append(getValue(appKey))
        .append("\" >").append("<title c=\"")
        .append(getValue(title))
        .append("\" />").append("<digest c=\"")
        .append(getValue(digest))
        .append("\" />").append("<thumb data=\"")
        .append(getValue(thumbBase64))
        .append("\" url=\"").append(getValue(thumbUrl))
        .append("\" />").append("<content ctype=\"")
        .append(getValue(contentType.getStringValue())).append("\" md5=\"")
        .append(getValue(contentMd5)).append("\" t=\"")
        .append(getValue(contentTime)).append("\" url=\"")
        .append(getValue(contentUrl)).append("\" param=\"")
        .append(getValue(param))
        .append("\" />").append("<app_info app_id=\"")
        .append(getValue(appId))
        .append("\" app_name=\"")
        .append(getValue(appName))
        .append("\" />").append("</shareinfo>");
        return sb.toString();
    }

    @Override
    public String toString() {
        // Lists the fields for logging. The byte arrays are printed element by element through
        // Arrays.toString, so a large thumbnail makes this string long.
        return "ShareInfo [param=" + param + ", src=" + sourceName + ", srcInfo=" + sourceInfo
                + ", appKey=" + appKey + ", appName=" + appName + ", title=" + title
                + ", digest=" + digest + ", thumbData=" + thumbBase64
                + ", thumbDataByte=" + Arrays.toString(thumbData) + ", thumbUrl="
                + thumbUrl + ", contentType=" + contentType + ", contentUrl=" + contentUrl
                + ", contentMd5=" + contentMd5 + ", contentFileType=" + contentTime
                + ", pubid=" + pubId + ", contentData=" + Arrays.toString(imageData)
                + ", inputText=" + inputText
                + ", imageUris=" + imageUris + ", fileUris=" + fileUris + "]";
    }

}
