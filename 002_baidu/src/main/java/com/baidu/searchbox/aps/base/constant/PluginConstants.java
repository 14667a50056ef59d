/*
 * Holds the int and String codes used by the plugin code for invoke navigation, install states,
 * install, uninstall, download and APK-check results, and flow logging; it defines values only and
 * keeps no state. Values repeat across groups (1 is success for install, uninstall and download
 * results), so a code reads correctly only within its own prefix group. Each install-phase state
 * has an update-phase twin ten higher, e.g. INSTALL_DOWNLOADING 10 and UPDATE_DOWNLOADING 20. The
 * FLAG_ENABLE_* values each set one separate bit (1<<20 = 1048576, 1<<24, 1<<28), so they can be
 * ORed into one int and tested with &.
 */
package com.baidu.searchbox.aps.base.constant;

public final class PluginConstants {

    /**
     * 访问插件的导航方式
     */
    public static final int INVOKE_CODE_OPEN_INSTALL = 20;

    /**
     * The navigation codes run 20 to 23 in sequence; 23 is also the value of
     * INSTALL_STATE_CODE_UPDATE_NET_DATA, so these must not be mixed with install states.
     */
    public static final int INVOKE_CODE_OPEN_INSTALL_DIALOG = 21;

    public static final int INVOKE_CODE_OPEN_DISABLE_DIALOG = 22;

    public static final int INVOKE_CODE_OPEN_FORCE_DIALOG = 23;

    //用于控制是否开启安装
    public static final int FLAG_ENABLE_INSTALL = 0x1 << 20;
    //用于控制是否开启禁用插件时的拦截弹框
    public static final int FLAG_ENABLE_DIABLE_DIALOG = 0x1 << 24;
    //用于控制是否开启强制执行插件时的拦截弹框
    public static final int FLAG_ENABLE_FORCE_DIALOG = 0x1 << 28;


    /**
     * 插件安装状态
     */
    public static final int INSTALL_STATE_CODE_NO_DATA = 0;
    /** 插件未安装*/
    public static final int INSTALL_STATE_CODE_NOT_INSTALL = 1;
    /** 插件已安装*/
    public static final int INSTALL_STATE_CODE_INSTALLED = 2;
    /** 插件需更新*/
    public static final int INSTALL_STATE_CODE_HAS_UPDATE = 3;
    /** 插件正在下载*/
    public static final int INSTALL_STATE_CODE_INSTALL_DOWNLOADING = 10;
    /** 插件正在安装*/
    public static final int INSTALL_STATE_CODE_INSTALL_INSTALLING = 11;
    /** 插件暂停下载*/
    public static final int INSTALL_STATE_CODE_INSTALL_PAUSE = 12;
    /** 插件下载-移动网络数据*/
    public static final int INSTALL_STATE_CODE_INSTALL_NET_DATA = 13;
    /** 插件异常*/
    public static final int INSTALL_STATE_CODE_INSTALL_ERROR = 14;
    /** 插件升级正在下载*/
    public static final int INSTALL_STATE_CODE_UPDATE_DOWNLOADING = 20;
    /** 插件升级正在安装*/
    public static final int INSTALL_STATE_CODE_UPDATE_INSTALLING = 21;
    /** 插件升级暂停下载*/
    public static final int INSTALL_STATE_CODE_UPDATE_PAUSE = 22;
    /** 插件升级下载-移动网络数据*/
    public static final int INSTALL_STATE_CODE_UPDATE_NET_DATA = 23;
    /** 插件升级异常*/
    public static final int INSTALL_STATE_CODE_UPDATE_ERROR = 24;


    /**
     * 插件安装结果
     */
    /** 下载失败-网络异常*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_NET_EXCEPTION = 101;
    /** 下载失败-没有数据*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_NO_DATA = 102;
    /** 下载失败-插件被禁用*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_DISABLE = 103;
    /** 下载失败-版本号错误*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_VERSION_ERROR = 104;
    /** 下载失败-超过最大重试次数*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_RETRY_MAX = 105;

    /** 已经安装这个插件了*/
    public static final int INSTALL_RESULT_EXTRA_STATUS_CODE_HAS_INSTALLED = 201;

    /**
     * Install outcomes 1 to 4; the same numbers are reused by the uninstall and download result
     * codes below.
     */
    public static final int INSTALL_RESULT_CODE_SUCCESS = 1;
    public static final int INSTALL_RESULT_CODE_FAIL = 2;
    public static final int INSTALL_RESULT_CODE_NEED_RESTART = 3;
    public static final int INSTALL_RESULT_CODE_CANCEL = 4;

    /**
     * Uninstall uses only 1 and 2, the same values as install success and fail.
     */
    public static final int UNINSTALL_RESULT_CODE_SUCCESS = 1;
    public static final int UNINSTALL_RESULT_CODE_FAIL = 2;


    /** 插件卸载方式：1：手动卸载*/
    public static final int UNINSTALL_STATUS_CODE_MANUAL = 1;
    /** 插件卸载方式：2：自动卸载*/
    public static final int UNINSTALL_STATUS_CODE_AUTO = 2;
    /** 插件卸载方式：3：清理*/
    public static final int UNINSTALL_STATUS_CODE_CLEANUP = 3;


    /**
     * Open-check outcome: 0 denies, 1 allows, and 2 is the force-install case.
     */
    public static final int CHECK_OPEN_CODE_DENY = 0;
    public static final int CHECK_OPEN_CODE_ACCESS = 1;
    public static final int CHECK_OPEN_CODE_FORCE_INSTALL = 2;

    /**
     * Zero means the downloaded APK passed; each nonzero value from 1 to 4 names the check that
     * failed.
     */
    public static final int CHECK_DOWNLOAD_STATUS_CODE_APK_LEGAL = 0;
    /** Apk解析错误*/
    public static final int CHECK_DOWNLOAD_STATUS_CODE_APK_ILLEGAL = 1;
    /** 包名校验失败*/
    public static final int CHECK_DOWNLOAD_STATUS_CODE_PACKAGE_NAME_ILLEGAL = 2;
    /** MD5校验失败*/
    public static final int CHECK_DOWNLOAD_STATUS_CODE_MD5_ILLEGAL = 3;
    /** 增量合成校验失败*/
    public static final int CHECK_DOWNLOAD_STATUS_CODE_INCREMENT_ILLEGAL = 4;

    /**
     * A download is started from the front (1) or silently (2); the failure codes 21 and 22 below
     * reuse these as their ones digit.
     */
    public static final int DOWNLOAD_START_CODE_FRONT = 1;
    public static final int DOWNLOAD_START_CODE_SILENT = 2;

    /**
     * Download results leave 2 unused, and 5 is the INIT code rather than an outcome.
     */
    public static final int DOWNLOAD_RESULT_CODE_SUCCESS = 1;
    /** 下载失败-重试失败*/
    public static final int DOWNLOAD_RESULT_CODE_RETRY_FAILED = 3;
    public static final int DOWNLOAD_RESULT_CODE_CANCEL = 4;
    public static final int DOWNLOAD_RESULT_CODE_INIT = 5;
    /** 前台入口下载失败*/
    public static final int DOWNLOAD_RESULT_CODE_FRONT_FAILED = 21;
    /** 静默后台入口下载失败*/
    public static final int DOWNLOAD_RESULT_CODE_SILENT_FAILED = 22;

    /**
     * String keys for the download and install flows, used alongside the UBC_* flow and part
     * markers below.
     */
    public static final String PLUGIN_DOWNLOAD = "plugin_download";

    public static final String PLUGIN_INSTALL = "plugin_install";


    /**
     * 开始做某件事
     * 比如插件下载，插件安装等等
     */
    public static final String UBC_START_FLOW = "start_flow";

    /**
     * 外部取消
     */
    public static final String UBC_CANCEL_FLOW = "cancel_flow";

    /**
     * 结束做某件事
     */
    public static final String UBC_END_FLOW = "end_flow";


    /**
     * 开始做某件事的某个状态
     */
    public static final String UBC_START_PART = "start_part";

    /**
     * 结束做某件事的某个状态
     */
    public static final String UBC_END_PART = "end_part";


    public static final int INVOKE_CODE_SUCCESS = 0;

    /** 插件拦截调用*/
    public static final int INVOKE_CODE_PLUGIN_INTERCEPT = 30;

    public static final int INVOKE_CODE_DO_HOST_EXECUTE = 10;

    public static final int INVOKE_CODE_DO_HOST_EXECUTE_AFTER_FAILED = 11;

    /**
     * Set far below every other invoke code, so it cannot collide with 0, 10, 11, 20 to 23 or 30.
     */
    public static final int INVOKE_CODE_FAILED = -1000000;

    /**
     * The private constructor and the final class together mean this holder is never instantiated.
     */
    private PluginConstants() {

    }
}
