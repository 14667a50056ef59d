package com.baidu.hi.message.richmedia;

import org.xmlpull.v1.XmlPullParser;

/**
 * 消息功能信息item
 */
public class FuncInfoItem extends NamedItem {

    public FuncInfoItem() {

    }

    /**
     * @param id 富媒体元素id
     */
    public FuncInfoItem(String id) {
        super(id);
    }

    public long getFuncId() {
        return mFuncId;
    }

    /**
     * func_id must be present and numeric, or parseLong throws. Returns this node when parsing
     * succeeds.
     */
    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        mFuncId = Long.parseLong(parser.getAttributeValue(null, "func_id"));
        setName(parser.getAttributeValue(null, "name"));
        return this;
    }

    @Override
    public String toString() {

        return "FuncInfoItem{" +
                "mFuncId=" + mFuncId +
                ", FuncName='" + getName() + '}';
    }

    private long mFuncId;

}
