/*
 * Collects a topic's member ids from a member query response. The body is parsed, and the
 * timestamp header stored as memberVersion, only when the body is non-null and the status is
 * SUCCESS. Otherwise memberIds stays empty and memberVersion stays 0.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Topic成员ID获取
 */
public class TopicGetMemberResponse extends BaseResponse {

    public final List<Long> memberIds = new ArrayList<Long>();
    public int memberVersion;

    public TopicGetMemberResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;
        if (xml != null && statusCode == StausCode.SUCCESS) {
            create();
            // This is read after parsing but does not depend on it, so memberVersion is set even
            // if the body fails to parse.
            memberVersion = response.getIntHeader("timestamp");
        }
    }

    private void create() {
        XmlPullParser xpp = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("member".equals(xpp.getName())) {
                            long imid = getAttrLong(xpp, "imid");
                            // Each member element adds its imid in document order, autoboxed to
                            // Long; duplicates are kept.
                            memberIds.add(imid);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.e("TopicGetMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }
}
