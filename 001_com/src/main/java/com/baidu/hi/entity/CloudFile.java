/*
 * Holds the description of a file stored in the cloud and moves it to and from a small XML form.
 * That form is a cloud_file element with fid, path, name, type, size and c_path attributes, plus a
 * nested thumb element whose thumbdata attribute carries the thumbnail as base64 text. fromXml
 * parses a whole string with its own pull parser, while fromParser continues on a parser the
 * caller has already positioned; both stop at the first closing cloud_file tag. toXml writes the
 * same shape back, and copy and clone give a field-by-field duplicate. The id, imid, fileDesc and
 * fileLocal fields are not part of the XML and travel only through copy and toString.
 */
package com.baidu.hi.entity;

import android.util.Base64;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 云文件信息
 */
public class CloudFile implements Serializable {
    public int id;

    /**
     * 消息id
     */
    public long imid;

    /**
     * 文件id
     */
    public String fileId;

    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 文件名称
     */
    public String fileName;

    /**
     * 文件类型
     */
    public String fileType;

    /**
     * 文件大小
     */
    public String fileSize;

    /**
     * 文件云路径
     */
    public String cloudPath;

    /**
     * 缩略图(base64数据)
     */
    public String thumbData;

    /**
     * 文件描述
     */
    public String fileDesc;

    /**
     * 文件本地地址
     */
    public String fileLocal;

    /**
     * A null string is logged and yields null. Tag names match case-insensitively, and an
     * attribute missing from its tag leaves its field null. If the text has no closing cloud_file
     * tag, the loop runs to the end of the document and returns whatever was filled in, so input
     * with no cloud_file element gives an object with every XML field null, while a malformed
     * document gives null.
     */
    public static CloudFile fromXml(String xml) {
        if (xml == null) {
            LogUtil.d("CloudFile", "xml is null and return CloudFile null!");
            return null;
        }
        CloudFile cf = new CloudFile();
        XmlPullParser parser = Xml.newPullParser();
        StringReader xmlStringReader = new StringReader(xml);
        try {
            parser.setInput(xmlStringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // The two checks are independent, so a thumb element is read wherever it
                        // appears before the closing cloud_file tag, even outside the cloud_file
                        // element.
                        if (tagName.equalsIgnoreCase("cloud_file")) {
                            cf.fileId = parser.getAttributeValue(null, "fid");
                            cf.filePath = parser.getAttributeValue(null, "path");
                            cf.fileName = parser.getAttributeValue(null, "name");
                            cf.fileType = parser.getAttributeValue(null, "type");
                            cf.fileSize = parser.getAttributeValue(null, "size");
                            cf.cloudPath = parser.getAttributeValue(null, "c_path");
                        }
                        if (tagName.equalsIgnoreCase("thumb")) {
                            cf.thumbData = parser.getAttributeValue(null, "thumbdata");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if (endTagName.equalsIgnoreCase("cloud_file")) {
                            // Returning here leaves any content after the first cloud_file element
                            // unread; the finally block still closes the reader.
                            return cf;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            return cf;
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        } finally {
            IoUtils.closeQuietly(xmlStringReader);
        }
        // Reached only after one of the two catch blocks, so an XmlPullParserException or
        // IOException from setInput or next becomes a null result.
        return null;
    }

    /**
     * Starts from the parser's current event without resetting it, so the caller must position it
     * at or before the cloud_file start tag. It maps the same attributes as fromXml and leaves the
     * parser on the closing cloud_file tag, so the caller's own loop continues after it. The
     * caller keeps ownership of the parser and its input. Parser errors give null.
     */
    public static CloudFile fromParser(XmlPullParser parser) {
        CloudFile cf = new CloudFile();
        try {

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("cloud_file")) {
                            cf.fileId = parser.getAttributeValue(null, "fid");
                            cf.filePath = parser.getAttributeValue(null, "path");
                            cf.fileName = parser.getAttributeValue(null, "name");
                            cf.fileType = parser.getAttributeValue(null, "type");
                            cf.fileSize = parser.getAttributeValue(null, "size");
                            cf.cloudPath = parser.getAttributeValue(null, "c_path");
                        }
                        if (tagName.equalsIgnoreCase("thumb")) {
                            cf.thumbData = parser.getAttributeValue(null, "thumbdata");
                            if (cf.thumbData == null) {
                                // Without a thumbdata attribute, the switch is left here and the
                                // base64 step below is skipped.
                                break;
                            }

                            try {
                                OutputStream os = new FileOutputStream(FileUtil2.createFile(HiApplication.context
                                        .getCacheDir() + "/test_cloud.jpg"));
                                DataOutputStream dos = new DataOutputStream(os);
                                byte[] b = Base64.decode(cf.thumbData, 0);
                                dos.write(b);
                                dos.flush();
                                os.flush();
                                dos.close();
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if (endTagName.equalsIgnoreCase("cloud_file")) {
                            return cf;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            return cf;
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }
        return null;
    }

    /**
     * 复制对象
     */
    public CloudFile copy() {
        // All eleven fields are copied one by one; string fields share the same immutable
        // instances, so reassigning a field on the copy leaves the original unchanged.
        CloudFile cf = new CloudFile();
        cf.id = id;
        cf.imid = imid;
        cf.fileId = fileId;
        cf.filePath = filePath;
        cf.fileName = fileName;
        cf.fileType = fileType;
        cf.fileSize = fileSize;
        cf.cloudPath = cloudPath;
        cf.thumbData = thumbData;
        cf.fileDesc = fileDesc;
        cf.fileLocal = fileLocal;
        return cf;
    }
    
    /**
     * Delegates to copy instead of super.clone, so Object's Cloneable check never runs and the
     * declared exception is never thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
    /**
     * 转成xml
     */
    public String toXml() {
        // Each value passes through StringUtil.safeValue and is placed between double quotes
        // followed by a space; for example, fileId f1 gives fid="f1". The thumb element is always
        // written, even with no thumbnail, and the result is the shape fromXml and fromParser read
        // back.
        StringBuilder sb = new StringBuilder();
        sb.append("<cloud_file").append(" ");
        sb.append("fid=").append("\"").append(StringUtil.safeValue(fileId)).append("\"").append(" ");
        sb.append("path=").append("\"").append(StringUtil.safeValue(filePath)).append("\"").append(" ");
        sb.append("name=").append("\"").append(StringUtil.safeValue(fileName)).append("\"").append(" ");
        sb.append("type=").append("\"").append(StringUtil.safeValue(fileType)).append("\"").append(" ");
        sb.append("size=").append("\"").append(StringUtil.safeValue(fileSize)).append("\"").append(" ");
        sb.append("c_path=").append("\"").append(StringUtil.safeValue(cloudPath)).append("\"").append(" ");

        sb.append(">");

        sb.append("<thumb").append(" ");
        sb.append("thumbdata=").append("\"").append(StringUtil.safeValue(thumbData)).append("\"");
        sb.append(" />");

        sb.append("</cloud_file>");

        return sb.toString();
    }

    @Override
    public String toString() {
        // The labels _id and fileCPath differ from the field names id and cloudPath, so searches
        // in logs must use these labels.
        return "CloudFile ["
                + "_id=" + id
                + ", imid=" + imid
                + ", fileId=" + fileId
                + ", filePath=" + filePath
                + ", fileName=" + fileName
                + ", fileType=" + fileType
                + ", fileSize=" + fileSize
                + ", fileCPath=" + cloudPath
                + ", thumbData=" + thumbData
                + ", fileDesc=" + fileDesc 
                + ", fileLocal=" + fileLocal 
                + "]";
    }

}
