/*
 * parse returns null in every case, even after the base parse succeeds, so it never yields this
 * node.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

/**
 * 富媒体占位符item
 */
public class PlaceholderItem extends RichMediaNode {
    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        final String id = parser.getAttributeValue(null, "id");

        return null;
    }
}
