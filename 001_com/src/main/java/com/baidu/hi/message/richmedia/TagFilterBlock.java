package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 标签未识别的block元素的过滤器
 */
public class TagFilterBlock extends ChatMessage {
    public TagFilterBlock(String tag, String version) {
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
