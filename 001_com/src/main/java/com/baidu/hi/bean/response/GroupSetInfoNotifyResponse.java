/*
 * Copies a base response's header fields and, when there is an XML body, flattens every attribute
 * of every start tag into the attributes map, keyed by attribute name. Any attribute named gid
 * also sets the gid field. Tag names and nesting are ignored. So when different elements share an
 * attribute name, they overwrite each other, and the last one in document order wins.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupSetInfoNotifyResponse extends BaseResponse {

    public long gid;

    /**
     * Null when xml was null. Otherwise it is created before parsing starts, so it exists,
     * possibly only partly filled, even if parsing fails.
     */
    public HashMap<String, String> attributes = null;

    public GroupSetInfoNotifyResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;

        if (super.xml != null) {
            create();
        }
    }

    private void create() {
        StringReader reader = null;
        try {
            attributes = new HashMap<String, String>();

            XmlPullParser parser = Xml.newPullParser();
            reader = new StringReader(super.xml);
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            String key = parser.getAttributeName(i);
                            // gid is parsed into the field and is still stored in the map below,
                            // like any other attribute.
                            if ("gid".equals(key)) {
                                gid = getAttrLong(parser, key);
                            }
                            attributes.put(key, getAttrNonBlank(parser, key));
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Attributes read before the error stay in the map.
            LogUtil.e("GroupSetInfoNotifyReponse", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupSetInfoNotifyReponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

}
