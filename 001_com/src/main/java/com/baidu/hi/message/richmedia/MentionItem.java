/*
 * Parses a mention node. uid must be numeric, or parseLong throws, and the at attribute becomes
 * the name.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

public class MentionItem extends RichMediaNode {
    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        uid = Long.parseLong(parser.getAttributeValue(null, "uid"));
        mName = parser.getAttributeValue(null, "at");

        return this;
    }

    private long uid;
    private String mName;
}
