/*
 * Builds an application-message route response from a parsed BaseResponse: it copies the protocol
 * fields, takes the msg_id header, then pulls values out of the app_msg, ext_resp, data and
 * menu_status elements of the XML body into public fields. Elements may appear in any order; each
 * field keeps its default when its element is missing.
 */
package com.baidu.hi.bean.response;

import android.util.Log;
import android.util.Xml;

import com.baidu.hi.utils.IoUtils;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/***
 * 解析应用消息路由响应的xml
 */
public class AppMsgRouteResponse extends BaseResponse {
    /**
     * Null when the source packet had no msg_id header.
     */
    private final String msgId;
    public long agentId;

    public String extPoint;
    public String extId;
    private String method;
    public int code;
    public String data;

    public AppMsgRouteResponse(BaseResponse response) {
        super();

        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        // getHeader removes the entry from the source response's header map, so a second read of
        // msg_id from the same source returns null.
        msgId = response.getHeader("msg_id");

        if (xml != null) {
            XmlPullParser parser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            try {
                parser.setInput(reader);
                int evtType = 0;
                Log.w("AppMsgRouteResponse", "AppMsgRouteResponse: " + parser.getInputEncoding());
                evtType = parser.getEventType();
                while (evtType != XmlPullParser.END_DOCUMENT) {
                    switch (evtType) {
                        case XmlPullParser.START_TAG:
                            String tag_start = parser.getName();
                            switch (tag_start) {
                                case "app_msg":
                                    // Defaults to 0 when app_id is absent or not a valid long.
                                    agentId = getAttrLong(parser, "app_id");
                                    break;
                                case "ext_resp":
                                    extPoint = getAttrNonBlank(parser, "ext_point");
                                    extId = getAttrNonBlank(parser, "ext_id");
                                    method = getAttrNonBlank(parser, "method");
                                    // Defaults to 0 when code is absent or not numeric; parse
                                    // errors are logged by parseInt.
                                    code = getAttrInt(parser, "code");
                                    break;
                                case "data":
                                    // nextText consumes the text and leaves the parser on the data
                                    // end tag, so the following next() moves past it without
                                    // reprocessing.
                                    data = parser.nextText();
                                    break;
                                case "menu_status":
                                    // True only for the text "true" in any case; an absent
                                    // attribute gives false after unboxing.
                                    enabled = getAttrBoolean(parser, "enabled");
                                    menuEffect = getAttrNonBlank(parser, "menu_effect");
                                    menuDesc = getAttrNonBlank(parser, "menu_desc");
                                    break;
                            }
                            break;
                    }
                    evtType = parser.next();
                }
            } catch (XmlPullParserException ex) {
                // Fields filled before the error keep their values, so a truncated body can yield
                // a partly populated response.
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * These three stay null or false unless a menu_status element is present.
     */
    public String menuDesc;

    public String menuEffect;

    public boolean enabled;
}
