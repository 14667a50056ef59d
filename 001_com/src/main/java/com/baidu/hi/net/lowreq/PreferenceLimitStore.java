/*
 * Saves a time per key in preferences; isBlocked is true while that saved time is within
 * TimeWindowUtil's period of now.
 */
package com.baidu.hi.net.lowreq;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.widget.showcase.TimeWindowUtil;

public class PreferenceLimitStore implements LimitStore {
    @Override
    public boolean isBlocked(final String key, final long now) {
        return TimeWindowUtil.isWithinPeriod(PreferenceUtil.getLong(key), now);
    }

    @Override
    public void saveTime(final String key, final long value) {
        PreferenceUtil.putLong(key, value);
    }
}
