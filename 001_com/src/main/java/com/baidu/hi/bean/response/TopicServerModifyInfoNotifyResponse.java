/*
 * Reads a server-side change to group info. After copying the header fields from the wrapped
 * response, create() takes the group id, new name and head value from the topic tag of the XML
 * body. If several topic tags appear, the last one wins. Parser and I/O errors are logged and end
 * parsing early.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicServerModifyInfoNotifyResponse extends BaseResponse {

    /*群聊服务器修改群信息通知*/
    // <cmd type="topic_svr_modify_info">
    // <data>
    // <topic topic_id='32969050' name='string' head='head'/>
    // </data>

    public String topicName;   //*群聊新名称
    public String extraInfo;   //群head名称
    public long topicId;

    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public TopicServerModifyInfoNotifyResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;

        // With no body, the three parsed fields stay null, null and 0.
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
                        if ("topic".equals(parser.getName())) {
                            // These are raw attribute reads, so an absent name or head yields null
                            // here, while topic_id goes through getAttrLong.
                            extraInfo = parser.getAttributeValue(null, "head");
                            topicName = parser.getAttributeValue(null, "name");
                            topicId = getAttrLong(parser, "topic_id");
                        }
                        break;
                    default:
                        break;
                }

                // Advancing after every event is what lets the loop reach END_DOCUMENT and stop.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("TopicServerModifyInfoNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("TopicServerModifyInfoNotifyResponse", "", e);
        } finally {
            // Closes the reader whether parsing succeeded or failed.
            IoUtils.closeQuietly(buffer);
        }
    }
}
