/*
 * Builds the user:login_ready request, which sends the current user's presence and client details.
 * The uid header is taken from the account at construction. The body is read from the account, the
 * app version and the device hash each time buildContent runs, and is logged before it is
 * returned.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountCenter;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * user:login_ready 命令的封装
 */
public class LoginReadyCommand extends UserCommand {
    private final boolean loggedIn;

    public LoginReadyCommand(boolean loggedIn) {
        super("login_ready", "3.2");
        this.loggedIn = loggedIn;
        addParam("uid", String.valueOf(AccountCenter.getInstance().getUid()));
    }

    public static String getCommandKey() {
        return "user:login_ready";
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "login");
            serializer.startTag(null, "user");
            if ("com.baidu.hi".contains("duenergy")) {
                serializer.attribute(null, "appid", "1");
            }

            // Status 5 is not sent as is: it becomes 4 when the current user is hidden and 1
            // otherwise. Every other status passes through unchanged.
            int status = AccountCenter.getInstance().getCurrentUser().userStatus;
            if (status == 5) {
                boolean stealth = AccountCenter.getInstance().getCurrentUser().isHide;
                if (stealth) {
                    status = 4;
                } else {
                    status = 1;
                }
            }

            serializer.attribute(null, "status", status + "");
            serializer.attribute(null, "imversion", UserAccount.getImVersion());
            serializer.attribute(null, "localeid", "2052");
            serializer.attribute(null, "pc_hash", FileMd5Util.getDeviceHash(HiApplication.context));

            // Bits 1, 2, 3 and 8 are always set, and bit 0 only when loggedIn. Example: loggedIn
            // true gives 1+2+4+8+256 = 271, and false gives 270.
            int ability = 0;
            if (loggedIn) {
                ability = ability | 0x01;
            }
            ability = ability | (1 << 1) | (1 << 2);
            ability = ability | (1 << 3) | (1 << 8);
            serializer.attribute(null, "ability", Integer.toString(ability));

            serializer.endTag(null, "user");
            serializer.endTag(null, "login");
            serializer.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("LoginReadyCommand", "", e);
        }

        LogUtil.d("LoginReadyCommand", writer.toString());

        return writer.toString();
    }
}
