/*
 * Builds the user:kickout request: the uid passed in becomes the uid parameter, and buildContent
 * writes a kickout element whose single user child carries only the target client's platform.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class KickoutUserCommand extends UserCommand {
    private final ClientInfo target;
    private final long uid;

    /**
     * clientInfo must be non-null: buildContent reads its platform, and a NullPointerException is
     * not among the caught types.
     */
    public KickoutUserCommand(final long uid, final ClientInfo clientInfo) {
        super("kickout", "1.0");
        target = clientInfo;
        this.uid = uid;
        initParams();
    }

    public static String getCommandName() {
        return "user:kickout";
    }

    private void initParams(){
        addParam("uid", String.valueOf(uid));
    }

    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            
            s.startTag(null, "kickout");
            s.startTag(null, "user");
            // String concatenation turns the platform value into text.
            s.attribute(null, "platform", "" + target.platform);

            s.endTag(null, "user");
            s.endTag(null, "kickout");
            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("UserKickoutCommand", "", e);
        }

        return writer.toString();
    }
}
