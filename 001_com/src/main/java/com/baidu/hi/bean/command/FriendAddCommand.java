/*
 * Builds the friend-add request. The constructor stores the target imid, the request note and four
 * verification values, then adds the verification values as request parameters after the uid
 * parameter that the parent constructor adds. buildContent later writes an add_friend element with
 * time, imid, team and request_note attributes. getCommandKey and getNotifyKey give the keys
 * "friend:add" and "friend:add_notify".
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FriendAddCommand extends FriendCommand {
    public final long imid;
    private final String vUrl;
    private final String vTime;
    private final String vPeriod;
    private final String vCode;
    private final String requestNote;

    public FriendAddCommand(long imid, String requestNote, String vUrl, String vTime, String vPeriod, String vCode) {
        super("add", "1.2");
        this.vUrl = vUrl;
        this.vTime = vTime;
        this.vPeriod = vPeriod;
        this.vCode = vCode;
        this.imid = imid;
        this.requestNote = requestNote;
        // Runs after every field is assigned, because addParam reads the verification values from
        // the fields.
        this.addParams();
    }

    public static String getCommandKey() {
        return "friend:add";
    }

    public static String getNotifyKey() {
        return getCommandKey() + "_notify";
    }

    private void addParams() {
        addParam("v_url", this.vUrl);
        addParam("v_time", this.vTime);
        addParam("v_period", this.vPeriod);
        addParam("v_code", this.vCode);
    }

    @Override
    protected String buildContent() {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xml.setOutput(writer);
            xml.startTag(null, "add_friend");
            // server time truncated to its first 10 digits
            xml.attribute(null, "time", Long.toString(ServerTimeManager.getInstance().getServerTime()).substring(0, 10));
            xml.attribute(null, "imid", imid + "");
            // team is always sent as "0".
            xml.attribute(null, "team", "0");
            // A null or empty note is still written as an empty attribute, so request_note is
            // always present.
            if (StringUtils2.isNotEmpty(requestNote)) {
                xml.attribute(null, "request_note", requestNote);
            } else {
                xml.attribute(null, "request_note", "");
            }
            xml.endTag(null, "add_friend");
            xml.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("FriendAddCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("FriendAddCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("FriendAddCommand", "", e);
        }
        // After a logged serializer error, whatever text was already written is returned, which
        // may be an unclosed element.
        return writer.toString();
    }
}
