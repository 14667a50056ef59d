/*
 * Builds a group member card from a change notification. Header fields are copied from the base
 * response, the group and member ids come from the gid and imid headers, and the XML is parsed
 * into card. If either id is zero or below, or the XML is null or empty, no parsing happens and
 * card stays null.
 */
package com.baidu.hi.group.parse;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 响应群成员个人信息变化
 */
public class GroupCardChangeNotifyResponse extends BaseResponse {
    /**
     * Null until a card element is parsed. Once set, it also carries the gid and uid taken from
     * the headers.
     */
    public GroupCard card;
    private final long gid;
    private final long uid;

    /**
     *
     * @param response 基类
     */
    public GroupCardChangeNotifyResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;

        xml = response.xml;
        gid = response.getLongHeader("gid");
        uid = response.getLongHeader("imid");
        if (gid > 0 && uid > 0 && xml != null && xml.length() > 0) {
            parseCardXml(xml);
        }
    }

    private void parseCardXml(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Each card start tag replaces card with a new object, so when there are
                        // several card elements only the last one is kept.
                        if ("card".equals(parser.getName())) {
                            String name = getAttrValid(parser, "name");
                            String phone = getAttrNonBlank(parser, "phone");
                            String email = getAttrNonBlank(parser, "email");
                            String remark = getAttrNonBlank(parser, "remark");
                            card = new GroupCard();
                            card.name = name;
                            card.phone = phone;
                            card.email = email;
                            card.remark = remark;
                            card.gid = gid;
                            card.uid = uid;
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("GroupCard", "Parse group card error", e);
        } catch (IOException e) {
            LogUtil.e("GroupCard", "Parse group card error, can not read next", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    public String toString() {
        return "GroupCardChangeNotifyResponse [card=" + card + "]";
    }
}
