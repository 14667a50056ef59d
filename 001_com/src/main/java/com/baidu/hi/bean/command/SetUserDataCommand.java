/*
 * Builds the user:set_data request that turns one switch on or off for the current account:
 * initParams sends the uid and a fixed platform value, and buildContent writes a data element with
 * one field child holding the switch name and value.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 设置多端在线开关的命令
 */
public class SetUserDataCommand extends UserCommand{

    private final boolean switchOn;
    private final int type;

    public SetUserDataCommand(final boolean switchOn) {
        // Defaults type to 1, which selects the multi.online.switcher field.
        this(switchOn, 1);
    }

    public SetUserDataCommand(final boolean switchOn, final int type) {
        super("set_data", "2.1");
        this.type = type;
        this.switchOn = switchOn;
        initParams();
    }

    public static String getCommandName(){
        return "user:set_data";
    }

    private void initParams(){
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
        addParam("platform", "8");
    }
    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(null, "data");

                s.startTag(null, "field");
                // Type 1 or 2 picks the field name; any other type writes a field with only a
                // value attribute.
                switch (type) {
                    case 1:
                        s.attribute(null, "name", "multi.online.switcher");
                        break;
                    case 2:
                        s.attribute(null, "name", "group.assistant.switcher");
                        break;
                }
            // true is written as "1" and false as "0".
            if (switchOn) {
                s.attribute(null, "value", "1");
            } else {
                s.attribute(null, "value", "0");
            }
            s.endTag(null, "field");

            s.endTag(null, "data");
            s.endDocument();
        } catch (Exception e) {
            LogUtil.e("UserSetDataCommand", "", e);
        }

        return writer.toString();
    }
}
