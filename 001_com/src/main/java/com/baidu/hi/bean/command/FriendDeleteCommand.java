/*
 * Builds a friend delete request. The constructor stores the target imid and four verification
 * values, then adds them as v_url, v_time, v_period and v_code parameters after the parent's uid.
 * buildContent writes a delete_friend element that carries the imid and the verification code.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class FriendDeleteCommand extends FriendCommand {
    public final long imid;
    private final String vUrl;
    private final String vTime;
    private final String vPeriod;
    private final String vCode;

    public FriendDeleteCommand(long imid, String vUrl, String vTime, String vPeriod, String vCode) {
        super("delete", "1.0");
        this.vUrl = vUrl;
        this.vTime = vTime;
        this.vPeriod = vPeriod;
        this.vCode = vCode;
        this.imid = imid;
        // Called last so that every verification field is already set when it is read.
        this.addParams();
    }

    public static String getCommandKey() {
        return "friend:delete";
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
            xml.startTag(null, "delete_friend");
            xml.attribute(null, "imid", imid + "");
            // The code goes out twice: as the v_code parameter and as this verify_code attribute.
            // vUrl, vTime and vPeriod appear only as parameters.
            xml.attribute(null, "verify_code", vCode);
            xml.endTag(null, "delete_friend");
            xml.endDocument();
        } catch (IllegalArgumentException e) {
            LogUtil.e("FriendDeleteCommand", "", e);
        } catch (IllegalStateException e) {
            LogUtil.e("FriendDeleteCommand", "", e);
        } catch (IOException e) {
            LogUtil.e("FriendDeleteCommand", "", e);
        }
        return writer.toString();
    }
}
