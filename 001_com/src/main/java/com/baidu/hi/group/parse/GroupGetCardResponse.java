/*
 * Parses the XML of a single-card response into card, after copying the header fields from the
 * base response, status code included. Unlike the notify and bulk responses, no gid or uid is
 * read. The resulting card holds only name, phone, email and remark, and the caller must set its
 * ids.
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
 * 获取群成员个人信息Card的response
 *
 */
public class GroupGetCardResponse extends BaseResponse {
    /**
     * Stays null when the XML is null or empty, when it has no card element, or when parsing fails
     * before a card element is reached.
     */
    public GroupCard card;

    /**
     * @param response BaseResponse 基类
     */
    public GroupGetCardResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;

        xml = response.xml;
        if (xml != null && xml.length() > 0) {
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
                        // If several card elements appear, each one replaces the previous card and
                        // only the last is kept.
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
        return "GroupGetCardResponse [card=" + card + "]";
    }
}
