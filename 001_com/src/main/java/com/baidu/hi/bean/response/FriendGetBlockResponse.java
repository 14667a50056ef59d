/*
 * Parses the response XML of a block-list fetch into the imids of blocked friends. The constructor
 * copies the header fields of a generic BaseResponse. When XML is present, it starts an empty list
 * and runs create, which reads the imid attribute of each block start tag in document order.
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
 * 返回拉取黑名单结果.
 */
public class FriendGetBlockResponse extends BaseResponse {

    public List<Long> blockedImIds;

    public FriendGetBlockResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        setLogId(response.getLogId());
        // With no XML, blockedImIds stays null rather than empty.
        if (this.xml != null) {
            blockedImIds = new ArrayList<>();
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
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("block".equals(parser.getName())) {
                            final long imid = getAttrLong(parser, "imid");
                            // Duplicates are kept, so the list matches the block elements one for
                            // one.
                            blockedImIds.add(imid);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("FriendGetBlockResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }
}
