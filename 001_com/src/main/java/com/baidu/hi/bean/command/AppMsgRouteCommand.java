/*
 * Builds an app:msg_route request: the bind device id goes out as a header param, and the body
 * wraps the route data in a data element inside app_msg, tagged with the app id. buildBody builds
 * that body from the stored fields whenever it is called.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * app:msg_route sent on the web app's route channel: the data is routed to the app, as in
 * AppMsgCommand: &lt;app_msg app_id=""&gt;&lt;data&gt;...&lt;/data&gt;&lt;/app_msg&gt;.
 */
public class AppMsgRouteCommand extends NetCommand {
    private final long appId;
    private final String data;

    public AppMsgRouteCommand(final long appId, final String data, final String bindDeviceId) {
        super("app", "msg_route", "1.0");
        this.appId = appId;
        this.data = data;
        addParam("bind_device_id", bindDeviceId);
    }

    @Override
    protected String buildBody() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "app_msg");
            s.attribute(null, "app_id", String.valueOf(appId));
            s.startTag(null, "data");
            // Null data becomes empty text, giving an empty data element; the serializer escapes
            // markup characters, so "a<b" is sent as "a&lt;b".
            s.text(data == null ? "" : data);
            s.endTag(null, "data");
            s.endTag(null, "app_msg");
            s.endDocument();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            LogUtil.e("AppMsgRouteCommand", "", e);
        }
        return w.toString();
    }
}
