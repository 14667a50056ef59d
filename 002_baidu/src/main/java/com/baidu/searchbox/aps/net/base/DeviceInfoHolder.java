/*
 * Static helpers that gather device facts for the plugin server: url checks, the path of an
 * installed plugin apk, the CUID from CommonParam, and CPU details. The CPU methods read
 * /proc/cpuinfo again on every call through readCpuInfo, which returns the value of the first line
 * whose label matches.
 */
package com.baidu.searchbox.aps.net.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.baidu.android.common.util.CommonParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * What the plugin server is told about this device and its plugins.
 */
public final class DeviceInfoHolder {

    private DeviceInfoHolder() {
    }

    /**
     * @return whether the url is an http or https address
     */
    public static boolean isValidUrl(String url) {
        // Null or empty is rejected before URLUtil.isNetworkUrl checks the scheme.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
    }

    /**
     * @return where the plugin engine keeps the installed apk of the package
     */
    public static String getPluginPath(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        // getDir creates the directory if it is absent, and Android names it app_megapp. For
        // package com.a.b this gives .../app_megapp/com.a.b.apk, whether or not that file exists.
        return new File(context.getDir("megapp", Context.MODE_PRIVATE), packageName + ".apk").getAbsolutePath();
    }

    /**
     * @return the device's user id for the server
     */
    public static String getCuid(Context context) {
        return CommonParam.getCUID(context);
    }

    /**
     * The processor the plugins must run on.
     */
    public static final class CpuInfo {

        private CpuInfo() {
        }

        /**
         * @return the device's preferred ABI (for example arm64-v8a)
         */
        public static String getArch() {
            String[] abis = Build.SUPPORTED_ABIS;
            // Falls back to the JVM's os.arch property, or to "" if that is unset.
            return abis != null && abis.length > 0 ? abis[0] : System.getProperty("os.arch", "");
        }

        /**
         * @return the processor's features as /proc/cpuinfo lists them, or "" when it cannot be read
         */
        public static String getFeature() {
            return readCpuInfo("Features");
        }

        /**
         * @return the processor's model name as /proc/cpuinfo gives it ("model name", or
         *     "Processor" on older ARM kernels), or "" when it cannot be read
         */
        public static String getCpuModel() {
            String model = readCpuInfo("model name");
            // An empty model name falls back to the Processor line.
            return TextUtils.isEmpty(model) ? readCpuInfo("Processor") : model;
        }

        /**
         * @return the board's "Hardware" line of /proc/cpuinfo, or "" when it cannot be read
         */
        public static String getCpuHardware() {
            return readCpuInfo("Hardware");
        }

        private static String readCpuInfo(String field) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // The label is the text before the first colon, trimmed and compared ignoring
                    // case, so the line "features\t: fp asimd" matches "Features" and gives "fp
                    // asimd". Lines that start with a colon are skipped.
                    if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(field)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } catch (IOException e) {
                return "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                        // nothing to do
                    }
                }
            }
            return "";
        }
    }
}
