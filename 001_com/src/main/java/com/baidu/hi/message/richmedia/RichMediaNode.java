/*
 * Base node of a rich media message. It holds an optional id and reads it from the id attribute in
 * parse; a null parser returns null, so subclasses can stop early.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

public class RichMediaNode {

    private String mId;

    RichMediaNode() {
    }

    public RichMediaNode(String mId) {
        this.mId = mId;
    }

    public String getId() {
        return mId;
    }

    public RichMediaNode parse(XmlPullParser parser) {
        if (parser == null) {
            return null;
        }

        mId = parser.getAttributeValue(null, "id");

        return this;
    }
}
