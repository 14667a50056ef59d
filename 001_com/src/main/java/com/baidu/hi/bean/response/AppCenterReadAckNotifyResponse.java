/*
 * Turns a generic response into a list of app read acknowledgements. The constructor copies the
 * header fields, status code and log id from the given response. Only when that response carries
 * an XML body does it run a pull parser over it. Each ack start tag, at any depth, becomes one
 * AppCenterApp appended to readAcks in document order, and every other element is ignored.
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

public class AppCenterReadAckNotifyResponse extends BaseResponse {

    /**
     * app 已读回执消息列表
     */
    public final List<AppCenterApp> readAcks = new ArrayList<AppCenterApp>();

    public AppCenterReadAckNotifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.setLogId(response.getLogId());
        this.xml = response.xml;

        if (null != xml) {
            create();
        }
    }

    /**
     * Reads every attribute with the inherited getAttrLong and getAttrInt helpers, without first
     * checking that it is present. A parse or read error is logged and ends the loop, so acks
     * parsed before the bad spot stay in the list. The reader is closed in finally on every path.
     */
    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (XmlPullParser.END_DOCUMENT != eventType) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("ack".equals(parser.getName())) {
                            final AppCenterApp app = new AppCenterApp();
                            app.fromUid = getAttrLong(parser, "from");
                            app.lastRead = getAttrLong(parser, "last_read");
                            app.gid = getAttrLong(parser, "gid");
                            app.unreadCount = getAttrInt(parser, "unread_count");
                            app.groupContactLastRead = getAttrLong(parser, "groupcontact_last_read");
                            app.groupContactUnreadCount = getAttrInt(parser, "groupcontact_unread_count");
                            readAcks.add(app);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("AppCenterReadAckNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("AppCenterReadAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }
}
