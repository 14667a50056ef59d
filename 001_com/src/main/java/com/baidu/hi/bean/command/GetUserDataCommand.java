/*
 * Builds the user:get_data request for the current account: initParams sends the uid from
 * AccountManager with fixed subid and platform values, and buildContent asks for two fields in one
 * data element.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取多端在线开关的命令
 */
public class GetUserDataCommand extends UserCommand{

    public GetUserDataCommand(){
        super("get_data", "2.1");
        initParams();
    }


    public static String getCommandName(){
        return "user:get_data";
    }
    
    
    private void initParams(){
        // The uid is read once, at construction, so a command built before an account change keeps
        // the old uid.
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
        addParam("subid", "0");
        addParam("platform", "8");
    }
    
    @Override
    protected String buildContent() {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(null, "data");
            // Both field names go in one attribute, separated by a semicolon.
            s.attribute(null, "field", "multi.online.switcher;group.assistant.switcher");
            s.endTag(null, "data");

            s.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("UserGetDataCommand", "", e);
        }
        
        return writer.toString();
    }
}
