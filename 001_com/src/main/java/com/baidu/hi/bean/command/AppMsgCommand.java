/*
 * Builds the XML body of an app message-routing request: an app_msg element with the app id, an
 * optional container/provider block, the payload text inside a data element, and an optional
 * ext_req element. Which optional block appears depends on the constructor used. Only the
 * four-argument form sets a provider id, and only the six-argument form sets the ext fields, so
 * one command never carries both.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class AppMsgCommand extends AppCommand {
    private final long appId;

    private final String mData;
    /**
     * Set only by the four-argument constructor. When it is null or empty, no container element is
     * written.
     */
    private String providerAppId;
    private String extId;
    /**
     * extPoint, extId and extMethod are set together by the six-argument constructor. They are
     * written only when all three are non-empty.
     */
    private String extPoint;
    private String extMethod;

    /**
     * AppMsgCommand
     *
     * @param appId  appId
     * @param data   data
     * @param userId userId
     */
    public AppMsgCommand(final long appId, final String data, final String userId) {
        // Every constructor passes the same command name, version and user id, so the request type
        // is always the same and only the body differs.
        super("msg_route", "1.0", userId);
        this.appId = appId;
        mData = data;
    }

    /**
     * 使用带 containterId 参数的构造方法。
     *
     * @param appId
     * @param data
     * @param containerAppId
     * @param userId
     */
    public AppMsgCommand(final long appId, final String data, final String containerAppId, final String userId) {
        super("msg_route", "1.0", userId);
        this.appId = appId;
        mData = data;
        providerAppId = containerAppId;
    }

    /**
     * @param appId
     * @param data
     * @param userId
     * @param extPoint
     * @param extId
     * @param extMethod
     */
    public AppMsgCommand(final long appId, final String data, final String userId,final String extPoint,
                         String extId,String extMethod) {
        super("msg_route", "1.0", userId);
        this.appId = appId;
        mData = data;
        this.extPoint = extPoint;
        this.extId = extId;
        this.extMethod = extMethod;
    }

    /**
     * Elements are written in a fixed order: the app_id attribute, then container, then data, then
     * ext_req. For appId 7, provider "9" and data "hi", the data element holding "hi" follows a
     * container whose provider has app_id "9".
     */
    @Override
    protected String buildContent() {
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
            s.startTag(null, "app_msg");
            s.attribute(null, "app_id", String.valueOf(appId));
            if (!TextUtils.isEmpty(providerAppId)) {
                s.startTag(null, "container");
                s.startTag(null, "provider");
                s.attribute(null, "app_id", providerAppId);
                s.endTag(null, "provider");
                s.endTag(null, "container");
            }
            s.startTag(null, "data");
            s.text(mData);
            s.endTag(null, "data");

            // If any one of the three ext fields is empty (for example, extId is null), the whole
            // ext_req element is dropped rather than written partly.
            if(!TextUtils.isEmpty(extPoint)&&!TextUtils.isEmpty(extId)&&!TextUtils.isEmpty(extMethod)){
                s.startTag(null, "ext_req");
                s.attribute(null, "ext_point", extPoint);
                s.attribute(null, "ext_id", extId);
                s.attribute(null, "method", extMethod);
                s.endTag(null, "ext_req");
            }

            s.endTag(null, "app_msg");
            s.endDocument();
        } catch (final IOException e) {
            // On an IOException the trace is printed and whatever was already written is still
            // returned, so the result can be an incomplete document.
            e.printStackTrace();
        }
        return w.toString();
    }

    /**
     * Static name used to match this request type. Its suffix is the same msg_route command passed
     * to the superclass constructor.
     */
    public static String getCommandName() {
        return "app:msg_route";
    }
}
