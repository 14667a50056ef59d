/*
 * Turns a successful id_alloc response into a map from phone number to allocated user details. The
 * constructor copies the base response's header fields and body, then parses the XML payload only
 * when a body is present. Each phone element adds one entry keyed by its value attribute, holding
 * the id, name and flag attributes.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.IdAllocResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdAllocResponse extends BaseResponse {

    /**
     * Stays null when the body is absent or the status is not success; otherwise it holds one
     * entry per distinct phone value, and a later duplicate replaces an earlier one.
     */
    public Map<String, IdAllocResult> phoneEntries;

    public IdAllocResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.body = response.body;
        setLogId(response.getLogId());

        // The body decides whether parsing happens, but create reads the copied xml string.
        if (super.body != null) {
            create();
        }
    }

    private void create() {
        if (statusCode != StausCode.SUCCESS) {
            return;
        }
        phoneEntries = new HashMap<>();
        final XmlPullParser parser = Xml.newPullParser();
        final StringReader reader = new StringReader(super.xml);
        try {
            parser.setInput(reader);
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if ("phone".equals(parser.getName())) {
                            final IdAllocResult result = new IdAllocResult();
                            final String phone = parser.getAttributeValue(null, "value");

                            // The id attribute goes through Long.parseLong, so it must be a
                            // decimal number.
                            result.setUid(Long.parseLong(parser.getAttributeValue(null, "id")));
                            result.setName(parser.getAttributeValue(null, "name"));
                            result.setFlag(getAttrInt(parser, "flag"));

                            phoneEntries.put(phone, result);
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("MultimediaIdAllocResponse", "", e);
        }
    }
}
