/*
 * Shared helpers and static settings for the app switch. They hold the preferences name that
 * AppSwitchManager.init rewrites and other classes read, plus the download location for the
 * browser APK. The helpers also parse dotted versions, resolve intents to activities and check the
 * network.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.browser.sailor.util.ResourceUtils;

import java.util.List;

public final class AppSwitchUtils {
    
    /**
     * The adapter and manager read this on each use, so its value depends on whether init has
     * already run. Until then it holds the "web" name.
     */
    public static String prefsName = "com.baidu.android.appswitchsdk:web";
    /**
     * Computed once at class load from the external storage directory at that moment.
     */
    public static final String APP_SWITCH_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath()+"/baidu/appswitch/";
    public static String APK_PATH = APP_SWITCH_DIR + "BaiduBrowser.apk";

    public static long parseVersion(final String str) {
        final long[] code = new long[4];
        final String[] tmp = str.split("\\.", 4);
        code[0] = Long.parseLong(tmp[0]);
        code[1] = Long.parseLong(tmp[1]);
        code[2] = Long.parseLong(tmp[2]);
        code[3] = Long.parseLong(tmp[3]);
        return ((code[0] << 24) | (code[1] << 16) | (code[2] << 8) | code[3]);
    }

    /**
     * 查询具有指定Intent的Activity列表。
     * 
     * @param context 调用方的运行环境。
     * @param intent 带有需要的action和category的intent。
     * @return 符合Intent的所有Activity。
     */
    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * 检查网络，网络不可用时提示用户。
     * 
     * @param context 应用的运行环境。
     * @return 当前是否连接了WiFi。
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net == null || !net.isAvailable()) {
            int noNetwork = ResourceUtils.getStringId(context, "sailor_appswitch_no_network");
            Toast.makeText(context, context.getResources().getString(noNetwork),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Returns false both for no network, with a toast, and for a non-WiFi connection, without
        // one. A false result therefore does not always mean offline.
        return net.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
