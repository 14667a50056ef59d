/*
 * Reads a file node's fid, name, type, size and url attributes once the base parse succeeds, then
 * returns itself. size must be present and numeric, or parseLong throws NumberFormatException.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文件item
 */
public class FileItem extends RichMediaNode {
    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        fileId = parser.getAttributeValue(null, "fid");
        mName = parser.getAttributeValue(null, "name");
        mType = parser.getAttributeValue(null, "type");
        size = Long.parseLong(parser.getAttributeValue(null, "size"));
        mUrl = parser.getAttributeValue(null, "url");
        return this;
    }

    private String fileId;
    private String mName;
    private String mType;
    private String mUrl;
    private long size;
}
