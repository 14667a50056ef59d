/*
 * Copies a base response's header fields, reads gid and imid from its headers, and parses the XML
 * body, if any, inside the constructor. Attributes of the group element set monicker, scheme and
 * newVersionScheme. A members element creates the members map, and each member element adds an
 * imid-to-monicker entry to it. Any exception, including a non-numeric scheme, is logged and ends
 * parsing, keeping the fields set so far.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GroupInfoResponse2 extends BaseResponse {

    private static final String TAG = null;

    public final long gid; // 群号
    private final long imid;
    /**
     * Stays -1 when no group element carried a scheme attribute, or when parsing stopped before
     * reaching one.
     */
    public int scheme = -1; // 权限方案
    public int newVersionScheme = -1;
    /**
     * Stays null unless a members element was seen. If an imid repeats, the later monicker
     * replaces the earlier one.
     */
    public HashMap<String, String> members; // imid,monicker
    public String monicker; // 群名称

    public GroupInfoResponse2(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        // 获取gid,imid
        gid = response.getLongHeader("gid");
        // Both ids come from headers, so they are set even when xml is null and no parsing
        // happens.
        imid = response.getLongHeader("imid");

        if (super.xml != null) {
            create();
        }
    }

    private void create() {
        StringReader reader = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            reader = new StringReader(super.xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each group attribute is tested on its own, so a missing one leaves only
                        // its own field at its default.
                        if ("group".equals(parser.getName())
                                && null != parser.getAttributeValue(null, "monicker")) {
                            monicker = parser.getAttributeValue(null, "monicker");
                        }
                        if ("group".equals(parser.getName())
                                && null != parser.getAttributeValue(null, "scheme")) {
                            // For example, scheme="3" gives 3, while "abc" throws
                            // NumberFormatException, which the catch below logs before parsing
                            // ends.
                            scheme = Integer.valueOf(parser.getAttributeValue(null, "scheme"));
                        }
                        if ("group".equals(parser.getName())
                                && null != parser.getAttributeValue(null, "new_version_scheme")) {
                            newVersionScheme = Integer.valueOf(parser.getAttributeValue(null, "new_version_scheme"));
                        }
                        // A second members element replaces the map and drops the entries already
                        // read.
                        if ("members".equals(parser.getName())) {
                            members = new HashMap<String, String>();
                        }

                        // Expects an earlier members element to have created the map. Without one,
                        // the put throws and the catch ends parsing.
                        if ("member".equals(parser.getName())) {
                            String imid = parser.getAttributeValue(null, "imid");
                            String monicker = parser.getAttributeValue(null, "monicker");
                            members.put(imid, monicker);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

}
