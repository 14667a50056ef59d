/*
 * Parses the xml of a contact:query reply into one FriendInfo per contact element, in document
 * order. The constructor copies the header fields and xml from the generic response and parses
 * only when xml is non-null; otherwise contacts stays empty. The log id is not copied into this
 * response.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * contact:query 的返回，按 CallContactQueryCommand 要的基础数据读出每个联系人：
 * &lt;contact imid="" baiduid="" status="" nickname="" head="" name=""/&gt;...
 */
public class CallContactQueryResponse extends BaseResponse {

    public final List<FriendInfo> contacts = new ArrayList<FriendInfo>();

    public CallContactQueryResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        if (xml != null) {
            create();
        }
    }

    private void create() {
        final XmlPullParser parser = Xml.newPullParser();
        final StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only start tags named contact are read, and every other element is walked past;
                // an attribute that is absent comes back null from getAttributeValue.
                if (eventType == XmlPullParser.START_TAG && "contact".equals(parser.getName())) {
                    final FriendInfo friend = new FriendInfo();
                    friend.imId = getAttrLong(parser, "imid");
                    friend.baiduId = parser.getAttributeValue(null, "baiduid");
                    friend.status = getAttrInt(parser, "status");
                    friend.nickName = parser.getAttributeValue(null, "nickname");
                    friend.avatar = parser.getAttributeValue(null, "head");
                    friend.name = parser.getAttributeValue(null, "name");
                    contacts.add(friend);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e("TaskContactsResponse", "", e);
        } finally {
            // The reader is closed in finally, whether parsing ends normally or by an exception.
            IoUtils.closeQuietly(reader);
        }
    }
}
