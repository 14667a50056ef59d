/*
 * Copies a base response's header fields and, when an XML body is present, reads it once with an
 * XmlPullParser, turning each notify element into an AppCenterApp added to appNotifies. Parsing
 * runs inside the constructor, so the list is complete, and possibly empty, by the time
 * construction returns. Parser and I/O errors are logged and stop parsing early. Any entries
 * collected before the error stay in the list.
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

public class AppCenterNotifyResponse extends BaseResponse {

    private final boolean enabled = true;

    /**
     * Filled in document order with one entry per notify tag, so a repeated appid gives separate
     * entries.
     */
    public final List<AppCenterApp> appNotifies = new ArrayList<AppCenterApp>();

    public AppCenterNotifyResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        // The log id is copied through the getter and setter, not by a field assignment like the
        // other header values.
        super.setLogId(response.getLogId());
        super.xml = response.xml;

        // With no body, appNotifies stays empty.
        if (super.xml != null) {
            create();
        }
    }

    /**
     * Walks every parser event until END_DOCUMENT and acts only on START_TAG events named notify.
     * Elements with any other name, at any depth, are skipped.
     */
    private void create() {
        StringReader reader = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            reader = new StringReader(super.xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("notify".equals(parser.getName())) {
                            AppCenterApp app = new AppCenterApp();
                            // The three values come from the inherited attribute helpers, read
                            // from the current notify tag before the parser moves on.
                            app.appId = getAttrLong(parser, "appid");
                            app.lastUpdate = getAttrLong(parser, "last_update");
                            app.extendInfo = getAttrNonBlank(parser, "extend_info");
                            appNotifies.add(app);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("AppCenterNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("AppCenterNotifyResponse", "", e);
        } finally {
            // Runs on success and after a caught error alike, so the reader is closed on every
            // path.
            IoUtils.closeQuietly(reader);
        }
    }

}
