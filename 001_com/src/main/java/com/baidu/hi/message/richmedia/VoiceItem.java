/*
 * Voice node read from one XML tag. Once the base node parse succeeds, it copies the fid, t, md5,
 * d and l attributes into its fields.
 */
package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

/**
 * 语音item
 */
public class VoiceItem extends RichMediaNode {
    //fid：file id
    private String fileId;
    private String time;
    /** md5 */
    private String md5;
    /** d: default url */
    private String url;
    private String location;

    @Override
    public RichMediaNode parse(XmlPullParser xmlPullParser) {
        // A null from the base parse ends the method here, so no attribute is read. An absent
        // attribute leaves its field null.
        if (super.parse(xmlPullParser) == null) {
            return null;
        }
        fileId = xmlPullParser.getAttributeValue(null, "fid");
        time = xmlPullParser.getAttributeValue(null, "t");
        md5 = xmlPullParser.getAttributeValue(null, "md5");
        url = xmlPullParser.getAttributeValue(null, "d");
        location = xmlPullParser.getAttributeValue(null, "l");
        return this;
    }
}
