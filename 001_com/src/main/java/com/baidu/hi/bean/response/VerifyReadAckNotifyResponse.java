/*
 * Reduces a verify-read-ack notification to the highest last_s_basemsgid among its ack elements.
 * The constructor copies the base fields and parses only when a body is present. create
 * pull-parses the XML and folds each ack's value into lastBaseMsgId with Math.max. Parse and IO
 * errors are logged, and the maximum reached so far is kept.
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
 * msg:verify_read_ack_notify：另一端已读了验证消息，内容与 VerifyReadAckCommand 发送的相同：
 * &lt;verify_read_ack&gt;&lt;ack from="" type="" last_vid="" last_s_basemsgid=""/&gt;...&lt;/verify_read_ack&gt;。
 */
public class VerifyReadAckNotifyResponse extends BaseResponse {

    /**
     * 所有 ack 中最大的 last_s_basemsgid；没有 ack 时为 0
     */
    public long lastBaseMsgId;

    public VerifyReadAckNotifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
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
                // Only last_s_basemsgid is read. The from, type and last_vid attributes are
                // ignored.
                if (eventType == XmlPullParser.START_TAG && "ack".equals(parser.getName())) {
                    // The field starts at 0, so a negative value never replaces it. For acks of 5,
                    // 9 and 7, the field becomes 5, then 9, and stays 9.
                    lastBaseMsgId = Math.max(lastBaseMsgId, getAttrLong(parser, "last_s_basemsgid"));
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("VerifyReadAckNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }
}
