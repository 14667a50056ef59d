/*
 * Builds the group:transfer request for a group. The constructor stores every argument and then
 * adds the header parameters, each only when it has a value. buildContent writes an empty transfer
 * element that carries an acceptor attribute only for a positive acceptor id.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * group:transfer 命令
 */
public class GroupTransferCommand extends GroupCommand {

    private final long gid;// 群ID

    private final long acceptorId;// acceptor属性, 大于0时才写入

    private final String videoUrl;
    private final String videoTime;
    private final String videoPeriod;
    private final String videoCode;

    public GroupTransferCommand(long gid, long acceptorId, String videoUrl, String videoTime, String videoPeriod, String videoCode) {
        super("transfer", "1.0");
        this.gid = gid;
        this.acceptorId = acceptorId;
        this.videoUrl = videoUrl;
        this.videoTime = videoTime;
        this.videoPeriod = videoPeriod;
        this.videoCode = videoCode;
        addParams();
    }

    public static String getCommandKey() {
        return "group:transfer";
    }

    public static String getNotifyCommandKey() {
        return getCommandKey() + "_notify";
    }

    /**
     * Reads the fields, so it must run after they are assigned. Example: gid 0 and an empty
     * videoUrl produce no gid or v_url header, while gid 42 and videoCode "x" produce gid=42 and
     * v_code=x.
     */
    private void addParams() {
        if (gid > 0) {
            addParam("gid", Long.toString(gid));
        }
        if (StringUtils2.isNotEmpty(videoUrl)) {
            addParam("v_url", videoUrl);
        }
        if (StringUtils2.isNotEmpty(videoTime)) {
            addParam("v_time", videoTime);
        }
        if (StringUtils2.isNotEmpty(videoPeriod)) {
            addParam("v_period", videoPeriod);
        }
        if (StringUtils2.isNotEmpty(videoCode)) {
            addParam("v_code", videoCode);
        }
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "transfer");

            // With an acceptorId of 0 or less, the body is just the opening and closing transfer
            // tags.
            if (acceptorId > 0) {
                serializer.attribute(null, "acceptor", Long.toString(acceptorId));
            }

            serializer.endTag(null, "transfer");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }
}
