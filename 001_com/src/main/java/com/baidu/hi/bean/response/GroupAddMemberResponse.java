/*
 * Collects the imid of every member element in a member-add reply into failedIds. The constructor
 * copies the header fields from a generic BaseResponse and parses only when the body is non-null.
 * Unlike the notification classes, this one does not trim the body after its last '>'.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 应答 “邀请好友入群”,"管理员添加群成员“
 *
 */
public class GroupAddMemberResponse extends BaseResponse {

    /**
     * The list is final and created up front, so callers always get a list, empty when there is no
     * body or no member element.
     */
    public final List<Long> failedIds = new ArrayList<>();

    public GroupAddMemberResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        xml = baseResponse.xml;

        if (xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser xmlReader = Xml.newPullParser();
        StringReader stringReader = new StringReader(xml);
        try {
            xmlReader.setInput(stringReader);
            int eventType = xmlReader.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("member".equals(xmlReader.getName())) {
                        long uid = getAttrLong(xmlReader, "imid");
                        failedIds.add(uid);
                    }
                    break;
                }
                eventType = xmlReader.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("GroupAddMemberResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupAddMemberResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }
}
