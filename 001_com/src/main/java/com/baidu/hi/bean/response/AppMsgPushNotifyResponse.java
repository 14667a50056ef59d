/*
 * Turns a pushed application-message notification into an AppMessage. The constructor copies the
 * header fields from an already-framed BaseResponse and, when an XML body is present, create()
 * walks that body once with a pull parser. Each start tag is matched by name and fills one part of
 * appMsgPush, so ids, provider, remind text, selector, data payload and extension notifies can
 * arrive in any order. Parse errors are logged, and whatever was filled before the error stays in
 * place.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.group.app.model.AppMessage;
import com.baidu.hi.group.app.model.AppMessage.AppExtNotify;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应用消息推送通知
 */
public class AppMsgPushNotifyResponse extends BaseResponse {

    private static final String TAG = AppMsgPushNotifyResponse.class.getSimpleName();

    /**
     * Final and created up front, so callers get an empty AppMessage rather than null when the
     * body is missing or fails to parse.
     */
    public final AppMessage appMsgPush = new AppMessage();

    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public AppMsgPushNotifyResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;

        // Without an XML body no parsing is done, and appMsgPush keeps its defaults.
        if (xml != null) {
            create();
        }
    }

    /**
     * 构造结果
     */
    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader buffer = new StringReader(xml);
        try {
            parser.setInput(buffer);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        // The tag checks are separate ifs rather than else-ifs, but since the
                        // names differ, at most one matches per start tag.
                        if ("app_msg".equals(parser.getName())) {
                            appMsgPush.msgId = getAttrLong(parser, "msg_id");
                            appMsgPush.appId = getAttrLong(parser, "app_id");
                            appMsgPush.gid = getAttrLong(parser, "gid");
                            appMsgPush.readCtrl = getAttrInt(parser, "app_read_ctrl");
                            appMsgPush.lastUpdate = getAttrLong(parser, "last_update");
                        }

                        // provider is created on first use, and a repeated provider tag overwrites
                        // appId on that same object.
                        if ("provider".equals(parser.getName())) {
                            if (appMsgPush.provider == null) {
                                appMsgPush.provider = new AppMessage.AppProvider();
                            }
                            appMsgPush.provider.appId = getAttrNonBlank(parser, "app_id");
                        }

                        // remind may already exist if a selector tag came first, so the title and
                        // content go onto that shared instance.
                        if ("remind".equals(parser.getName())) {
                            if (appMsgPush.remind == null) {
                                appMsgPush.remind = new AppMessage.AppRemind();
                            }
                            appMsgPush.remind.mTitle = getAttrNonBlank(parser, "title");
                            appMsgPush.remind.mContent = getAttrNonBlank(parser, "content");
                        }
                        if ("data".equals(parser.getName())) {
                            // nextText returns the element's text and leaves the parser on the
                            // closing data tag, so the next() at the bottom of the loop moves past
                            // it.
                            appMsgPush.mData = parser.nextText();
                        }

                        // A selector that arrives before remind creates the remind holder itself,
                        // and a later selector replaces an earlier one.
                        if ("selector".equals(parser.getName())) {
                            if (appMsgPush.remind == null) {
                                appMsgPush.remind = new AppMessage.AppRemind();
                            }
                            ActionItem selector = new ActionItem();
                            // The parser is handed over positioned on the selector start tag, and
                            // the loop resumes from wherever parse leaves it.
                            selector.parse(parser);
                            appMsgPush.remind.selector = selector;
                        }


                        // Every ext_notify adds a new entry in document order, so a body with
                        // three ext_notify tags yields a list of three.
                        if ("ext_notify".equals(parser.getName())) {
                            if (appMsgPush.extNotifies == null) {
                                appMsgPush.extNotifies = new ArrayList<AppExtNotify>();
                            }
                            AppExtNotify extNotify = new AppExtNotify();
                            extNotify.extPoint = getAttrNonBlank(parser, "ext_point");
                            extNotify.extId = getAttrNonBlank(parser, "ext_id");
                            extNotify.method = getAttrNonBlank(parser, "method");
                            appMsgPush.extNotifies.add(extNotify);
                        }

                        // menu_status属于最近一个ext_notify
                        if ("menu_status".equals(parser.getName())
                                && appMsgPush.extNotifies != null
                                && !appMsgPush.extNotifies.isEmpty()) {
                            // For <ext_notify A/><ext_notify B/><menu_status/>, the status goes to
                            // B. A menu_status before any ext_notify is ignored, and a second one
                            // replaces the first.
                            AppExtNotify extNotify = appMsgPush.extNotifies.get(appMsgPush.extNotifies.size() - 1);
                            extNotify.menuStatus = new AppMessage.AppExtNotify.AppMenuStatus();
                            extNotify.menuStatus.enabled = getAttrBoolean(parser, "enabled");
                            extNotify.menuStatus.menuEffect = getAttrNonBlank(parser, "menu_effect");
                            extNotify.menuStatus.menuDesc = getAttrNonBlank(parser, "menu_desc");
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parsing stops at the first error, and fields filled before it are kept.
            LogUtil.e(TAG, "", e);
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            // Runs on both success and failure, so the reader is released either way.
            IoUtils.closeQuietly(buffer);
        }
    }

    @Override
    public String toString() {
        return "AppMsgPushNotifyResponse{" +
                "mAppPushMsg=" + appMsgPush +
                '}';
    }
}
