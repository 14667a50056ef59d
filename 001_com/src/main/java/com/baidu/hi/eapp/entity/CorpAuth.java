/*
 * Turns the attributes of a corp-auth XML element into an immutable value and answers which known
 * failure message it carries. Callers build it only through parseFromXml, which reads the parser's
 * current element, and then test the result with the is... checks and getPlatform.
 */
package com.baidu.hi.eapp.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能说明：corp-auth实体
 */
public class CorpAuth {

    private final String msg;
    private final int platform;

    private CorpAuth(String msg, int platform) {
        this.msg = msg;
        this.platform = platform;
    }

    /**
     * Reads attributes only, so the parser must already sit on the start tag; it does not advance
     * the parser.
     */
    @NonNull
    public static CorpAuth parseFromXml(@NonNull XmlPullParser xpp) {
        String msg = xpp.getAttributeValue(null, "msg");
        // The platform stays 0 when "plat" is missing, empty or not all digits, so "7" gives 7
        // while "-1" or "7a" give 0.
        int platform = 0;
        String rawParam = xpp.getAttributeValue(null, "plat");
        if (!TextUtils.isEmpty(rawParam) && TextUtils.isDigitsOnly(rawParam)) {
            // A digit-only string too large for an int, such as "99999999999", makes parseInt
            // throw NumberFormatException.
            platform = Integer.parseInt(rawParam);
        }
        return new CorpAuth(msg, platform);
    }

    @Override
    public String toString() {
        return "CorpAuthEntity{" +
                "msg='" + msg + '\'' +
                ", plat=" + platform +
                '}';
    }

    public int getPlatform() {
        return platform;
    }

    /**
     * Each check compares the exact message text, case-sensitively; a null msg makes all three
     * false.
     */
    public boolean isInvalidAesKey() {
        return "invalid_aeskey".equals(msg);
    }

    public boolean isHisignExpired() {
        return "hisign_expired".equals(msg);
    }

    public boolean isDeviceBindExpired() {
        return "device_bind_expired".equals(msg);
    }

}
