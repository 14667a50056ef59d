/*
 * Builds one user-agent string from the app version, screen size and Android build fields, caches
 * it in a static field and returns that same string on every later call, whatever context is
 * passed then.
 */
package com.baidu.hi.luckymoney.channel.params;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.PackageInfoUtil;

class UserAgentBuilder {
    private static String userAgent;

    static String buildUserAgent(Context context) {
        // Double-checked locking: the outer check skips the lock once the value exists, and the
        // inner one stops two threads that both saw null from building it twice.
        if (userAgent == null) {
            synchronized (UserAgentBuilder.class) {
                if (userAgent == null) {
                    String versionName = null;
                    if (context != null) {
                        versionName = PackageInfoUtil.getVersionName(context);
                    }
                    String version = versionName;
                    if (TextUtils.isEmpty(version)) {
                        version = "5.0.0.0";
                    }

                    // 去掉版本号的最后一段
                    String shortVersion;
                    int index = version.lastIndexOf('.');
                    if (index >= 0) {
                        shortVersion = version.substring(0, index);
                    } else {
                        shortVersion = version;
                    }

                    userAgent = "Baidu Hi-5.0.3.0-Android-hi_"
                            + ImageLoader2.getInstance().getScreenWidth() + "_"
                            + ImageLoader2.getInstance().getScreenHeight() + "_"
                            + Build.MODEL + "_"
                            + Build.VERSION.SDK_INT + "_"
                            + Build.VERSION.RELEASE + "_"
                            + shortVersion + "_"
                            + version;

                }
            }
        }

        return userAgent;
    }
}
