/*
 * Builds the group join request. The constructor stores the group id, request note and voice
 * verification fields, then adds gid and the four v_ parameters. buildContent writes a join_group
 * element with the current time in seconds and the request note. Replies use group:join and
 * notifications use group:join_notify.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * join_group
 */
public class GroupJoinCommand extends GroupCommand {

    private final String voiceUrl;
    private final String voiceTime;
    private final String voicePeriod;
    private final String voiceCode;
    private final long gid;
    private final String requestNote; // 请求信息

    public GroupJoinCommand(long gid, String requestNote, String voiceUrl,
                            String voiceTime, String voicePeriod, String voiceCode) {
        super("join", "1.0");
        this.voiceUrl = voiceUrl;
        this.voiceTime = voiceTime;
        this.voicePeriod = voicePeriod;
        this.voiceCode = voiceCode;
        this.gid = gid;
        this.requestNote = requestNote;

        // Called after every field is assigned, because addVerifyParams reads gid and the voice
        // fields.
        addVerifyParams();
    }

    public static String getCommandKey() {
        return "group:join";
    }

    public static String getNotifyKey() {
        return getCommandKey() + "_notify";
    }

    private void addVerifyParams() {
        addParam("gid", String.valueOf(gid));

        // Unlike group creation, these four parameters are added even when their values are null
        // or empty.
        addParam("v_url", voiceUrl);
        addParam("v_time", voiceTime);
        addParam("v_period", voicePeriod);
        addParam("v_code", voiceCode);
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "join_group");
            // Keeps the first 10 digits of the millisecond clock, which is the time in seconds;
            // 1234567890123 ms gives "1234567890".
            String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
            serializer.attribute(null, "time", time);
            // The request_note attribute is always written, with an empty value when the note has
            // no text.
            if (StringUtils2.hasText(requestNote)) {
                serializer.attribute(null, "request_note", requestNote);
            } else {
                serializer.attribute(null, "request_note", "");
            }
            serializer.endTag(null, "join_group");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("FriendAddCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("FriendAddCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("FriendAddCommand", "", e);
        }

        // Serializer errors are logged, and the partly written text is returned.
        return writer.toString();
    }
}
