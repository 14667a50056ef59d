/*
 * Builds a friend:add request that sends four verification values as header params and an
 * add_friend element as its body. The constructor stores the target imid, the account and the
 * verification values, then registers the params at once. buildContent runs later and writes one
 * self-closing element from the server time, the imid, a fixed team of 0 and the account.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * friend:add 以对方账号加好友：与 FriendAddCommand 相同，但命令体带上对方的账号（baiduid）而不是附言。
 */
public class AddFriendByAccountCommand extends FriendCommand {
    public final long imid;
    private final String account;
    private final String vUrl;
    private final String vTime;
    private final String vPeriod;
    private final String vCode;

    public AddFriendByAccountCommand(long imid, String account, String vUrl, String vTime, String vPeriod,
                                     String vCode) {
        super("add", "1.2");
        this.imid = imid;
        this.account = account;
        this.vUrl = vUrl;
        this.vTime = vTime;
        this.vPeriod = vPeriod;
        this.vCode = vCode;
        // Must come after the assignments above because it reads those fields; called earlier, all
        // four params would be null.
        addParams();
    }

    public static String getCommandKey() {
        return "friend:add";
    }

    private void addParams() {
        addParam("v_url", vUrl);
        addParam("v_time", vTime);
        addParam("v_period", vPeriod);
        addParam("v_code", vCode);
    }

    @Override
    protected String buildContent() {
        XmlSerializer xml = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xml.setOutput(writer);
            xml.startTag(null, "add_friend");
            // server time truncated to its first 10 digits (seconds)
            xml.attribute(null, "time", Long.toString(ServerTimeManager.getInstance().getServerTime()).substring(0, 10));
            xml.attribute(null, "imid", imid + "");
            xml.attribute(null, "team", "0");
            // A null account becomes an empty baiduid attribute, so the serializer is never handed
            // null here.
            xml.attribute(null, "baiduid", account == null ? "" : account);
            xml.endTag(null, "add_friend");
            xml.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("AddFriendByAccountCommand", "", e);
        }
        return writer.toString();
    }
}
