/*
 * Parses an app info node once the base parse succeeds, reading app_id and app_name every time and
 * robot_uid when present. If the base parse returns null, this parse returns null too.
 */
package com.baidu.hi.message.richmedia;

import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 消息应用信息item
 */
public class AppInfoItem extends NamedItem {

    public AppInfoItem() {

    }

    public AppInfoItem(String id) {
        super(id);
    }

    @Override
    public RichMediaNode parse(XmlPullParser parser) {
        if (super.parse(parser) == null) {
            return null;
        }

        // app_id must be present and numeric, or parseLong throws. robot_uid is optional and stays
        // 0 when it is absent or empty.
        appId = Long.parseLong(parser.getAttributeValue(null, "app_id"));
        setName(parser.getAttributeValue(null, "app_name"));

        final String robotUidStr = parser.getAttributeValue(null, "robot_uid");
        if (!TextUtils.isEmpty(robotUidStr)) {
            robotUid = Long.parseLong(robotUidStr);
        }

        // Returns itself after a successful parse, like the image, mention and file items,
        // which return themselves.
        return this;
    }

    public long getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        return "AppInfoItem{mAppId=" + appId + ", mAppName='" + getName() + '\'' + ", mRobotUid=" + robotUid + '}';
    }

    private long appId;
    private long robotUid;
}
