/*
 * Builds the request that changes the user's online status. The current account's uid becomes a
 * parameter at construction, and buildContent writes a user/account element carrying the status,
 * an optional message and a mobile mode flag. Building the body also stores the chosen mobile mode
 * in MobileModeUtil's shared static field, so each buildContent call updates that state.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MobileModeUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 切换状态
 */
public class UserSetStatusCommand extends BaseCommand {

    public final int status;

    private final String msg;

    /**
     * 构造函数
     * @param status 状态
     * @param msg 消息
     */
    public UserSetStatusCommand(final int status, final String msg) {
        super("user", "set", "2.0");
        this.status = status;
        this.msg = msg;
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
    }

    @Override
    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "user");
            s.startTag(null, "account");
            // Status and message are joined with a semicolon: status 2 with msg "away" gives
            // "2;away", a null msg gives "2", and an empty msg gives "2;".
            s.attribute(null, "status", status + ((msg == null) ? "" : (";" + msg)));
            // Mode is 1 when MobileModeUtil reports visible and 2 otherwise. The same value goes
            // into the body and into MobileModeUtil.mobileMode.
            if (MobileModeUtil.isVisible()) {
                s.attribute(null, "mobile_mode", String.valueOf(1));
                MobileModeUtil.mobileMode = 1;
            } else {
                s.attribute(null, "mobile_mode", String.valueOf(2));
                MobileModeUtil.mobileMode = 2;
            }
            s.endTag(null, "account");
            s.endTag(null, "user");
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("UserSetStatus", "", e);
        }
        final String content = w.toString();
        IoUtils.closeQuietly(w);
        // The final body, or the partial text after an error, is logged at debug level before it
        // is returned.
        LogUtil.d("UserSetStatus", "WWW" + content);
        return content;
    }
}
