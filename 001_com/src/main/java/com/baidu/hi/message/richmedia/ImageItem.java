/*
 * Parses an image node's md5, type, name, size, width, height and URL attributes, each in a plain
 * form and an "o_"-prefixed form. Every value is kept as a string except the o_ size. parse
 * returns itself once the base parse succeeds.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 富媒体图片item
 */
public class ImageItem extends RichMediaNode {
    public ImageItem() {

    }

    public ImageItem(String id) {
        super(id);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns the label read from the "n" attribute, or null before parse runs.
     */
    public String getName() {
        return label;
    }

    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        md5 = parser.getAttributeValue(null, "md5");
        type = parser.getAttributeValue(null, "t");
        label = parser.getAttributeValue(null, "n");
        originalMd5 = parser.getAttributeValue(null, "o_md5");
        String oSizeStr = parser.getAttributeValue(null, "o_size");
        // o_size is parsed only when it is non-empty and all digits, so a missing or malformed
        // value leaves originalSize at 0 instead of throwing. A digit string too long for a long
        // still makes parseLong throw.
        if (!TextUtils.isEmpty(oSizeStr) && TextUtils.isDigitsOnly(oSizeStr)) {
            originalSize = Long.parseLong(oSizeStr);
        }
        originalType = parser.getAttributeValue(null, "o_t");
        // Width and height are stored as raw attribute strings and are not parsed.
        width = parser.getAttributeValue(null, "w");
        height = parser.getAttributeValue(null, "h");
        originalWidth = parser.getAttributeValue(null, "o_w");
        originalHeight = parser.getAttributeValue(null, "o_h");
        mUrl = parser.getAttributeValue(null, "url");
        originalUrl = parser.getAttributeValue(null, "o_url");

        return this;
    }

    /**
     * Prints the field values under short labels such as mT and mOw; ArticleBlockV2 writes this
     * text to its debug log.
     */
    @Override
    public String toString() {
        return "ImageItem{" +
                "mMd5='" + md5 + '\'' +
                ", mT='" + type + '\'' +
                ", mN='" + label + '\'' +
                ", mOMd5='" + originalMd5 + '\'' +
                ", mOSize=" + originalSize +
                ", mOt='" + originalType + '\'' +
                ", mW='" + width + '\'' +
                ", mH='" + height + '\'' +
                ", mOw='" + originalWidth + '\'' +
                ", mOh='" + originalHeight + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mOUrl='" + originalUrl + '\'' +
                '}';
    }

    private String md5;
    private String type;
    private String label;

    private String originalMd5;
    private long originalSize;
    private String originalType;

    private String width;
    private String height;
    private String originalWidth;
    private String originalHeight;

    private String mUrl;
    private String originalUrl;
}
