/*
 * Rich media text node holding a content string read from the c attribute, plus an opaque extra
 * object and a type string that only the two-argument constructor sets.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

public class RichMessageTextItem extends RichMediaNode {
    private Object extra;
    private String mContent;
    private String type;

    public RichMessageTextItem() {
    }

    public RichMessageTextItem(String message) {
        super(message);
    }

    public RichMessageTextItem(String message, String type) {
        super(message);
        this.type = type;
    }

    public Object getExtra() {
        return extra;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public RichMediaNode parse(XmlPullParser xmlPullParser) {
        // When the base parse returns null, the content is left unchanged and null is passed back
        // to the caller.
        if (super.parse(xmlPullParser) == null) {
            return null;
        }
        mContent = xmlPullParser.getAttributeValue(null, "c");
        return this;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    @Override
    public String toString() {
        // Prints only the content; extra and type are left out.
        final StringBuilder sb = new StringBuilder("TextItem{");
        sb.append("mContent='").append(mContent).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
