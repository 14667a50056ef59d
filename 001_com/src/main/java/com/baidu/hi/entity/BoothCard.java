/*
 * Holds the details of a shared file card (task id, file name and type, size, transfer status,
 * target, progress and agent id) and converts it to and from one self-closing booth_card_file XML
 * element. toXml splits the full file name into a base name and a dotted extension, written as two
 * attributes. parseXml reads the same attributes with a pull parser and joins name and type back
 * into the full name, deriving fileType from the extension. The attribute-name constants are
 * shared by both directions, so the two stay compatible only while they use the same keys. Cards
 * are filled either through the setters or by parseXml.
 */
package com.baidu.hi.entity;

import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 摊位卡片的定义
 */

public class BoothCard implements Serializable {
    private static final String TAG = "BoothCardFile";
    /**
     * These attribute names are used by both toXml and parseXml; renaming one breaks the round
     * trip for cards already stored or sent in the old form.
     */
    private static final String KEY_TASKID = "task_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    /**
     * parseXml builds a card only for a start tag with this name and stops at the first end tag
     * with this name.
     */
    private static final String BOOTH_CARD_FILE = "booth_card_file";
    private static final String KEY_SIZE = "size";
    private static final String KEY_STATUS = "a_status";
    private static final String KEY_AGENT_ID = "agent_id";
    private static final String KEY_TARGET_TYPE = "target_type";
    private static final String KEY_TARGET_ID = "target_imid";
    private static final String KEY_PROGRESS = "progress";

    //摊位卡片上的备注信息
    private String remark;
    /**
     * Kept as an opaque string; parseXml copies it without parsing.
     */
    private String taskId;
    /**
     * Full name with extension; toXml writes the part before the extension as "name" and the
     * extension as "type".
     */
    private String fileName;    //文件全名
    /**
     * Not written by toXml; parseXml derives it from the "type" attribute, so it survives a round
     * trip only through the extension.
     */
    private FILE_TYPE fileType; //文件类型
    private FILE_STATUS fileStatus;
    private long fileSize;
    private long agentId;
    private int progress;

    /**
     * Copied to and from XML as a plain int; neither method checks its range.
     */
    private int targetType;
    private long targetId;

    /**
     * 显示在 conversation 上时，前缀的文字是什么
     */
    public String getShareTitle() {
        // Reads the resource through the application-wide context, so HiApplication.context must
        // be set before this is called.
        return HiApplication.context.getResources().getString(
                R.string.conv_fshare);
    }

    /**
     * Attributes are written in a fixed order and only name and type are XML-escaped. For fileName
     * "report.pdf" this yields name="report" type=".pdf"; a name with no extension yields type="".
     * fileStatus must be non-null because its getCode() is called.
     */
    public String toXml(){
        StringBuilder builder = new StringBuilder();
        builder.append("<")
                .append(BOOTH_CARD_FILE)
                .append(" ").append(KEY_TASKID).append("=").append("\"")
                .append(taskId).append("\" ")
                .append(KEY_NAME).append("=").append("\"")
                .append(StringUtil.escapeXml(com.baidu.hi.utils.FileUtil3.getNameWithoutExtension(fileName)))
                .append("\" ")
                .append(KEY_TYPE).append("=").append("\"");
        // The extension is written with a leading dot so that parseXml can append the type value
        // straight onto the name.
        String type = com.baidu.hi.utils.FileUtil3.getExtension(fileName);
        if(type != null && type.length() != 0) {
            builder.append(".")
                    .append(StringUtil.escapeXml(type));
        }
        builder.append("\" ")
                .append(KEY_SIZE).append("=").append("\"")
                .append(fileSize).append("\" ")
                .append(KEY_STATUS).append("=").append("\"")
                .append(fileStatus.getCode()).append("\" ")
                .append(KEY_TARGET_TYPE).append("=").append("\"")
                .append(targetType).append("\" ")
                .append(KEY_TARGET_ID).append("=").append("\"")
                .append(targetId).append("\" ")
                .append(KEY_PROGRESS).append("=").append("\"")
                .append(progress).append("\" ")
                .append(KEY_AGENT_ID).append("=").append("\"")
                .append(agentId).append("\" ")
                .append(" />");
        String xml = builder.toString();
        // The whole element is logged at info level on every call.
        LogUtil.I(TAG, xml);
        return xml;
    }

    /**
     * Missing and empty attributes both come back as null, so callers need one check; the null
     * namespace matches attributes without a prefix.
     */
    private static String readAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if(StringUtils2.isNotEmpty(value)) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * Returns null for null or empty content, for input with no booth_card_file start tag, and on
     * any parser or IO error. Attributes that are missing or hold a bad number leave the field at
     * its default (0 or null) and are logged, so the card is still returned.
     */
    public static BoothCard parseXml(String content) {
        BoothCard fileCard = null;
        if(content != null && content.length() != 0) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                // The string is encoded with the platform default charset, which is UTF-8 on
                // Android, matching the encoding given to the parser.
                parser.setInput(new ByteArrayInputStream(content.getBytes()), "UTF-8");
                int status = parser.getEventType();
                // The loop moves forward with next() until the document ends or the card element's
                // end tag is reached.
                do {
                    if(status == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    boolean parsingFinished = false;
                    switch (status) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if(BOOTH_CARD_FILE.equals(parser.getName())) {
                                // Each matching start tag creates a fresh card; start tags with
                                // other names are ignored.
                                fileCard = new BoothCard();
                                String tmp = readAttribute(parser, KEY_TASKID);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.taskId = tmp;
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File Progress Error", e);
                                    }
                                }
                                fileCard.fileName = StringUtil.unescapeXml(readAttribute(parser, KEY_NAME));
                                String tmpType = readAttribute(parser, KEY_TYPE);
                                if(tmpType != null && tmpType.length() != 0) {
                                    // The type attribute keeps its leading dot, so "report" +
                                    // ".pdf" gives "report.pdf", and the file type is looked up
                                    // from the extension of that type string.
                                    fileCard.fileName = fileCard.fileName + tmpType;
                                    fileCard.fileType = FileTypeHelper.getFileType(FileUtil3.getExtension(tmpType));
                                }
                                tmp = readAttribute(parser, KEY_SIZE);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.fileSize = Long.parseLong(tmp);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File Size Error", e);
                                    }
                                }
                                // The status is unescaped, parsed as an int, then mapped to a
                                // FILE_STATUS through FILE_STATUS.parse.
                                tmp = StringUtil.unescapeXml(readAttribute(parser, KEY_STATUS));
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.fileStatus = FILE_STATUS.parse(Integer.parseInt(tmp));
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File STATUS Error", e);
                                    }
                                }
                                tmp = readAttribute(parser, KEY_TARGET_TYPE);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.targetType = Integer.parseInt(tmp);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                    }
                                }
                                tmp = readAttribute(parser, KEY_TARGET_ID);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.targetId = Long.parseLong(tmp);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File FileLoadType Error", e);
                                    }
                                }
                                tmp = readAttribute(parser, KEY_PROGRESS);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.progress = Integer.parseInt(tmp);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File Progress Error", e);
                                    }
                                }
                                tmp = readAttribute(parser, KEY_AGENT_ID);
                                if(tmp != null && tmp.length() != 0) {
                                    try {
                                        fileCard.agentId = Long.parseLong(tmp);
                                    } catch (NumberFormatException e) {
                                        LogUtil.E(TAG, "Parsing File Progress Error", e);
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Stopping at the card's end tag leaves any content after the element
                            // unread.
                            if(BOOTH_CARD_FILE.equals(parser.getName())) {
                                parsingFinished = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if(parsingFinished) {
                        break;
                    }
                    status = parser.next();
                } while(true);
            } catch (XmlPullParserException e) {
                LogUtil.E(TAG, "Parsing xml parser error.", e);
                fileCard = null;
            } catch (IOException e) {
                LogUtil.E(TAG, "Parsing xml io error.", e);
                fileCard = null;
            }
        }
        if(fileCard != null) {
            LogUtil.I(TAG, fileCard.toString());
        }
        return fileCard;
    }

    public long getFileSize() {
        return fileSize;
    }

    public FILE_STATUS getFileStatus() {
        return fileStatus;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getFileName() {
        return fileName;
    }

    public FILE_TYPE getFileType() {
        return fileType;
    }

    public int getProgress() {
        return progress;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    /**
     * The name should include its extension, because toXml splits it there; fileType is not
     * updated from it.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * toXml calls getCode() on this value, so it must be set before serializing.
     */
    public void setFileStatus(FILE_STATUS fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileType(FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Written into the XML as given, without escaping.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
