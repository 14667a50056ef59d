/*
 * Builds a TopChat from the vip_info element of a pin-state notification. The constructor copies
 * the base fields and calls create only when the body is not null. On each vip_info start tag,
 * create builds a new TopChat from chat_id, chat_type, is_set and set_time. Only parser and IO
 * errors are caught and logged.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.TopChat;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * user:set_vip_notify2：会话置顶状态在另一端变更的通知，内容与 SetVipCommand 发送的相同：
 * &lt;vip_info chat_id="" chat_type="" is_set="" set_time=""/&gt;。
 */
public class VipInfoResponse extends BaseResponse {

    /**
     * 置顶信息；没有 vip_info 元素时为 null
     */
    public TopChat vipInfo;

    public VipInfoResponse(BaseResponse response) {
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
                if (eventType == XmlPullParser.START_TAG && "vip_info".equals(parser.getName())) {
                    // Each vip_info element replaces the previous object, so when there are
                    // several, the last one wins.
                    vipInfo = new TopChat(getAttrLong(parser, "chat_id"), getAttrInt(parser, "chat_type"),
                            getAttrInt(parser, "is_set"), getAttrLong(parser, "set_time"));
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("VipInfoResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }
}
