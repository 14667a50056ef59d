/*
 * Operations a push backend such as OppoPushClient provides: prepare, start, stop and set the
 * badge count.
 */
package com.baidu.hi.net2;

import android.content.Context;

interface PushChannel {
    void prepare(Context context);

    void init(Context context);

    void deinit(Context context, String token);

    void setBadgeCount(Context context, int count);
}
