/*
 * Wraps a generic BaseResponse and turns its XML body into a list of AppCenterApp records. The
 * constructor copies the header fields from the source response. Only when the body is non-null
 * does it run create(), which walks the document with a pull parser and appends one entry per
 * appcenter start tag. A parse error is logged and ends the walk, so the list keeps the entries
 * read before it.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.AppCenterApp;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppCenterLatestResponse extends BaseResponse {

    /**
     * Filled only during construction, in document order. It stays empty when the body is null or
     * has no appcenter tags.
     */
    public final List<AppCenterApp> appCenterApps = new ArrayList<>();

    /**
     * The xml field must be copied before create() runs, because create() parses the inherited xml
     * field rather than the argument.
     */
    public AppCenterLatestResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.setLogId(response.getLogId());
        super.xml = response.xml;

        if (super.xml != null) {
            create();
        }
    }

    private void create() {
        // Each attribute is read through the inherited getAttr helpers, so those helpers decide
        // what a missing or malformed attribute yields.
        XmlPullParser m_crtPullParser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            m_crtPullParser.setInput(sr);
            int event = m_crtPullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if ("appcenter".equals(m_crtPullParser.getName())) {
                            final AppCenterApp appCenterApp = new AppCenterApp();
                            appCenterApp.appId = getAttrLong(m_crtPullParser, "appid");
                            appCenterApp.lastRead = getAttrLong(m_crtPullParser, "last_read");
                            appCenterApp.lastUpdate = getAttrLong(m_crtPullParser, "last_update");
                            appCenterApp.unreadCount = getAttrInt(m_crtPullParser, "unread_count");
                            appCenterApp.extendInfo = getAttrNonBlank(m_crtPullParser, "extend_info");
                            appCenterApps.add(appCenterApp);
                        }
                        break;
                    // End tags carry no data here; only start tags are examined.
                    case XmlPullParser.END_TAG:
                        //pullParser.getName()为结束标签的名字
                        break;

                    default:
                        break;
                }
                //将pullParser指到下一个事件
                event = m_crtPullParser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            // An exception leaves the loop early, and entries already added remain in
            // appCenterApps.
            LogUtil.e("AppCenterGetLatestResponse", "", ex);
        } finally {
            // The reader is closed on both the normal path and the error path.
            IoUtils.closeQuietly(sr);
        }
    }
}
