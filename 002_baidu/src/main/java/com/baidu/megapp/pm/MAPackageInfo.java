/*
 * Plain record of an installed plugin's package, version, process mode and source apk path.
 */
package com.baidu.megapp.pm;

/**
 * An installed plugin apk as the plugin engine records it.
 */
public class MAPackageInfo {
    public String packageName;
    public int versionCode;
    public String versionName;
    public int processMode;
    public String srcApkPath;
}
