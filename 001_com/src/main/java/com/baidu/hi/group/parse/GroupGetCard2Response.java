/*
 * Decodes a binary response that lists the cards of many members of one group. The body is read as
 * count records, each made of a member id, an XML length and that many bytes of UTF-8 XML. Every
 * card element in each record's XML becomes a GroupCard tagged with that member id and the header
 * gid, and is appended to list. The group id, record count and timestamp come from response
 * headers.
 */
package com.baidu.hi.group.parse;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.group.applogic.ByteStreamReader;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用于获取群所有群成员Card的response
 */
public class GroupGetCard2Response extends BaseResponse {

    // 群号
    private final long gid;
    // card的条数
    private final int count;
    // 时间戳
    public final long timestamp;
    // available members' cards
    public final List<GroupCard> list = new ArrayList<>();

    /**
     * @param response BaseResponse 基类
     */
    public GroupGetCard2Response(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;

        body = response.body;
        gid = response.getLongHeader("gid");
        // Drives the read loop in create. A count of zero or below reads nothing, even if the body
        // holds data.
        count = response.getIntHeader("count");
        timestamp = response.getLongHeader("timestamp");
        // A null or empty body leaves list empty.
        if (body != null && body.length > 0) {
            create();
        }
    }

    private void create() {
        DataInputStream dateInputStream = new DataInputStream(new ByteArrayInputStream(body));
        try {
            // Records are read strictly in sequence. For example, with count 3, if reading the
            // second record throws IOException, the loop ends: list keeps the first record's cards
            // and the third record is never read.
            for (int i = 0; i < count; i++) {
                long uid = ByteStreamReader.readLong(dateInputStream);
                int xmlLength = ByteStreamReader.readInt(dateInputStream);
                byte[] xmlContent = ByteStreamReader.readBytes(dateInputStream, xmlLength);
                // Decoded explicitly as UTF-8, so the result does not depend on the platform's
                // default charset.
                String xml = new String(xmlContent, Charset.forName("UTF-8"));
                parseCardXml(uid, xml);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dateInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.E("GroupCard", "Close dateInputStream error.", e);
            }
        }
    }

    /**
     * Adds one card for each card start tag. A record whose XML has no card element adds nothing,
     * and one with two card elements adds two cards that share the same uid.
     */
    private void parseCardXml(long uid, String xml) {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("card".equals(parser.getName())) {
                            String name = getAttrValid(parser, "name");
                            String phone = getAttrNonBlank(parser, "phone");
                            String email = getAttrNonBlank(parser, "email");
                            String remark = getAttrNonBlank(parser, "remark");
                            GroupCard card = new GroupCard();
                            card.uid = uid;
                            card.name = name;
                            card.phone = phone;
                            card.email = email;
                            card.remark = remark;
                            card.gid = gid;
                            list.add(card);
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
        return "GroupGetCard2Response [gid=" + gid + ", count=" + count + ", timestamp=" + timestamp + ", list="
                + list + "]";
    }
}
