/*
 * Reads the last-change time of each list type from the timestamp element of a reply. The
 * constructor copies the base fields and calls create only when a body is present. create
 * pull-parses the XML and fills the six time fields from that element's attributes through
 * getAttrLong. Parse and IO errors are logged and swallowed, so times read before the error keep
 * their values and the rest stay 0.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * timestamp:user 的返回：各类列表在服务器上最后变更的时间戳，例如
 * &lt;timestamp query_user="1" get_team="2" get_block="3" get_friend="4" get_group="5" get_topic="6"/&gt;。
 * 缺少的时间戳为 0。
 */
public class TimestampResponse extends BaseResponse {

    /**
     * The times stay 0 when there is no body, or when parsing never reaches a timestamp element.
     */
    public long queryUserTime;
    public long teamTime;
    public long blockTime;
    public long friendTime;
    public long groupTime;
    public long topicTime;

    public TimestampResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        setLogId(response.getLogId());
        // A null body would make the StringReader constructor throw, so parsing is skipped and the
        // times stay 0.
        if (this.xml != null) {
            create();
        }
    }

    private void create() {
        final XmlPullParser parser = Xml.newPullParser();
        StringReader stringReader = null;
        try {
            stringReader = new StringReader(xml);
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Each timestamp element overwrites all six fields, so when the body holds
                // several, the last one wins.
                if (eventType == XmlPullParser.START_TAG && "timestamp".equals(parser.getName())) {
                    queryUserTime = getAttrLong(parser, "query_user");
                    teamTime = getAttrLong(parser, "get_team");
                    blockTime = getAttrLong(parser, "get_block");
                    friendTime = getAttrLong(parser, "get_friend");
                    groupTime = getAttrLong(parser, "get_group");
                    topicTime = getAttrLong(parser, "get_topic");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("TimestampResponse", "", e);
        } finally {
            // Runs whether or not parsing failed. The reader is declared before the try so that it
            // is in scope here.
            IoUtils.closeQuietly(stringReader);
        }
    }
}
