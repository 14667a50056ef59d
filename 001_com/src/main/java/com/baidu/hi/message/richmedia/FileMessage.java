/*
 * Engine for the "file" type that MsgEngine.fromXml builds. It keeps the base behaviour, including
 * supportsVersion reporting false, and only guards parseTag against empty input.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 文件消息的引擎
 */
public class FileMessage extends MsgEngine {
    public FileMessage(String tag, String version) {
        super(tag, version);
    }

    /**
     * Ignores a null parser or an empty tag name; anything else is delegated unchanged to the base
     * block.
     */
    @Override
    public void parseTag(XmlPullParser parser, String name) {
        if (null != parser && !TextUtils.isEmpty(name)) {
            super.parseTag(parser, name);
        }
    }
}
