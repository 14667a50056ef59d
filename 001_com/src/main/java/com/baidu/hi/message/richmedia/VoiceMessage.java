/*
 * Engine for the "voice" type that MsgEngine.fromXml builds. It ignores a null parser or an empty
 * tag and otherwise hands the tag to the base parsing.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

public class VoiceMessage extends MsgEngine {
    public VoiceMessage(String type, String version) {
        super(type, version);
    }

    @Override
    public void parseTag(XmlPullParser xmlPullParser, String endTag) {
        if (xmlPullParser == null || TextUtils.isEmpty(endTag)) {
            return;
        }
        super.parseTag(xmlPullParser, endTag);
    }
}
