/*
 * Holds the metadata of one voice clip and converts it to and from a single XML element. toSendXml
 * writes only the transfer attributes, while toXml adds the name, the read flag and the local
 * path. Both write a voice element when type is "amr" and an hdvoice element otherwise, and only
 * hdvoice carries the mode and text attributes. fromXml trims a string and hands the parser to
 * parseXml, which reads either element back. Serializing can change mode and audioText, because
 * buildModeAttrs normalizes them.
 */
package com.baidu.hi.audio;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StreamUtil;
import com.baidu.hi.utils.StringUtil3;

import java.io.IOException;
import java.io.StringReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AudioObject {

    public String name = "";
    public String localPath = "";
    public String md5 = "";

    public long fileSize = 0L;
    /**
     * Until parsed or set, the type is "unkown"; any type other than "amr" serializes as hdvoice.
     */
    public String type = "unkown";

    public long duration = 0L;
    public long fid = 0L;

    /**
     * 是否已读
     */
    public boolean isRead = false;

    /**
     * Audio to text result
     */
    public String audioText = "";

    public long lastUpdate;

    /** Extra data handed on to the download task with the audio. */
    public String extraInfo;

    /**
     * AudioMode has source retention and lists no values, so nothing checks this field. Any value
     * above 0 marks mixed audio, and only the value 1 together with text satisfies hasAudioText.
     */
    @AudioMode
    public int mode;

    /**
     * Returns "" when mode is 0 or below. When mode is positive but the text is empty or null,
     * mode is forced to 2 and the text to "", so text-less audio is never written as mode 1. For
     * example, mode 1 with null text yields "mode='2' c='' ". The text is escaped with
     * escapeHtmlKeepLines before it goes inside the single-quoted attribute, and the trailing
     * space lets the caller append "/>".
     */
    private String buildModeAttrs() {
        String attrs = "";
        if (mode > 0) {
            if (TextUtils.isEmpty(audioText)) {
                mode = 2;
                audioText = "";
            }
            attrs = "mode='" + mode + "' " + "c='" + StringUtil3.escapeHtmlKeepLines(audioText) + "' ";
        }
        return attrs;
    }

    public int progress;

    public int audioWidth;

    /**
     * True once the audio carries its text (a hybrid or text voice message).
     */
    public boolean hasText() {
        // Ignores mode, unlike hasAudioText, which also requires mode 1.
        return !TextUtils.isEmpty(audioText);
    }

    public String getLabel() {
        return HiApplication.context.getResources().getString(R.string.audio_label);
    }

    /**
     * 发送语音
     *
     * @return xml
     */
    public String toSendXml() {
        // The amr form drops mode and text entirely, even when they are set.
        if ("amr".equals(type)) {
            return "<voice  t='" + type + "' md5='" + md5 + "' fid='" + fid + "' d='"
                    + duration + "' l='" + fileSize + "' />";
        }
        String content = "<hdvoice  t='" + type + "' md5='" + md5 + "' fid='" + fid +
                "' d='" + duration + "' l='" + fileSize + "' ";
        content += buildModeAttrs();
        content += "/>";

        return content;
    }

    /**
     * 客户端接收语音
     *
     * @return xml
     */
    public String toXml() {
        // isread is written as 1 or 0, which parseXml maps back to the boolean.
        if ("amr".equals(type)) {
            return "<voice n='" + name + "' isread='" + (isRead ? 1 : 0) + "' t='" + type + "' md5='"
                    + md5 + "' fid='" + fid + "' d='" + duration + "' localPath='"
                    + localPath + "' l='" + fileSize + "' />";
        }
        String content = "<hdvoice n='" + name + "' isread='" + (isRead ? 1 : 0) + "' t='" + type + "' md5='"
                + md5 + "' fid='" + fid + "' d='" + duration + "' localPath='"
                + localPath + "' l='" + fileSize + "' ";
        content += buildModeAttrs();
        content += "/>";
        return content;
    }

    /**
     * 由<voice/>这样的完整xml格式转化成一个audio对象
     *
     * @param xml xml串，可以是完整的xml串
     * @return audio对象
     */
    @Nullable
    public static AudioObject fromXml(@Nullable String xml) {
        // Null or empty input returns null without parsing. Parser errors also return null, and
        // the reader is closed either way.
        if (xml == null || xml.length() == 0) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = null;
        try {
            reader = new StringReader(xml.trim());
            parser.setInput(reader);
            return parseXml(parser);
        } catch (XmlPullParserException e) {
            LogUtil.e("AudioObject", "GetInstanceFromXml error", e);
            return null;
        } finally {
            StreamUtil.closeQuietly(reader);
        }
    }

    @Nullable
    public static AudioObject parseXml(XmlPullParser parser) {
        AudioObject audioObj = new AudioObject();
        String tagStr;
        int eventType;
        try {
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tagStr = parser.getName();
                        if ("voice".equals(tagStr) || "hdvoice".equals(tagStr)) {
                            // name, md5 and localPath take the raw attribute values, so a missing
                            // attribute stores null in place of the "" default.
                            audioObj.name = parser.getAttributeValue(null, "n");
                            tagStr = parser.getAttributeValue(null, "t");
                            if (tagStr == null) {
                                tagStr = "";
                            }
                            // 去掉类型中的 "."
                            tagStr = tagStr.replace(".", "");
                            // For example, t=".amr" is stored as "amr", which the serializers then
                            // write as a voice element.
                            audioObj.type = tagStr;
                            audioObj.md5 = parser.getAttributeValue(null, "md5");
                            audioObj.fid = Long.parseLong(parser.getAttributeValue(null, "fid"));
                            tagStr = parser.getAttributeValue(null, "d");
                            if (tagStr != null && tagStr.length() > 0) {
                                audioObj.duration = Long.parseLong(tagStr);
                            }
                            tagStr = parser.getAttributeValue(null, "l");
                            if (tagStr != null && tagStr.length() > 0) {
                                audioObj.fileSize = Long.parseLong(tagStr);
                            }
                            audioObj.localPath = parser.getAttributeValue(null, "localPath");
                            tagStr = parser.getAttributeValue(null, "isread");
                            // A missing isread counts as read; otherwise only the value 1 counts
                            // as read.
                            if (tagStr == null) {
                                audioObj.isRead = true;
                            } else {
                                // 字符串改成int型
                                audioObj.isRead = Integer.parseInt(tagStr) == 1;
                            }
                            tagStr = parser.getAttributeValue(null, "mode");
                            if (!TextUtils.isEmpty(tagStr)) {
                                audioObj.mode = Integer.parseInt(tagStr);
                            }
                            tagStr = parser.getAttributeValue(null, "c");
                            if (tagStr != null) {
                                audioObj.audioText = tagStr;
                            }
                            // Mode 1 with non-empty text marks the clip read, whatever isread
                            // said.
                            if (audioObj.hasAudioText()) {
                                audioObj.isRead = true;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("AudioObject", "parseXml error", e);
            return null;
        }

        return audioObj;
    }

    /** Audio sent with its text (mode set), as opposed to plain audio. */
    public boolean isMixAudio() {
        return mode > 0;
    }

    /** Raw sampled audio (wav or pcm), kept as it was recorded rather than voice-coded. */
    public boolean isSample() {
        return "wav".equals(type) || "pcm".equals(type);
    }

    public boolean hasAudioText() {
        // Mode 2 with text still returns false here, although hasText would return true.
        return mode == 1 && !TextUtils.isEmpty(audioText);
    }

    @Override
    public String toString() {
        // Leaves out fid, name, localPath and the read flag.
        return "AudioObject{" +
                "md5='" + md5 + '\'' +
                ", type='" + type + '\'' +
                ", d=" + duration +
                ", audioText='" + audioText + '\'' +
                ", mode=" + mode +
                ", progress=" + progress +
                ", audioWidth=" + audioWidth +
                '}';
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioMode {
    }
}
