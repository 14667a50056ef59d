/*
 * Collects WebApp performance points under the "WebApp log" category, where LoggerBase keeps one
 * entry per distinct message for each point. uploadLogs hands the table to WebAppLogReport and
 * then empties it. The enabled flag is only stored and returned here.
 */
package com.baidu.hi.debug;

import com.baidu.hi.utils.WebAppLogReport;

import java.util.Hashtable;

/**
 * WebApp性能埋点
 *
 */
public class WebAppLogger extends LoggerBase {

    /**
     * 每个webApp打点的关键节点
     */
    public enum LogTypeEnum {
        decryptURL, // 解密参数
        startWebApp, // 启动WebApp
        clickApp, // 点击应用头像
        initWebCore, // 初始化WebCore内核
        loadURL, // 接收url地址
        loadJS // webapp的js加载完成
    }


    private static boolean enabled = true;

    /**
     * 日志
     */
    private static final Hashtable<String, Hashtable<String, LogTrack>> logs = new Hashtable<>();

    /**
     * 标记某步骤的开始或者结束时间
     *
     * @param type 节点
     */
    public static void logEvent(LogTypeEnum type, String message) {
        log("WebApp log", type.name(), message, logs);
    }

    /**
     * 设置启用状态
     *
     * @param enabled 是否启用
     */
    public static void setEnabled(boolean enabled) {
        WebAppLogger.enabled = enabled;
    }

    public static void clear() {
        clearTable(logs);
    }

    /**
     * 上传数据
     *
     * @param url 未使用
     */
    public static void uploadLogs(String url) {
        // Clearing right after the hand-off means that points logged later start a fresh table.
        WebAppLogReport.getInstance().reportLogTable(logs);
        clear();
    }

    /**
     * 是否启用
     */
    public static boolean isEnabled() {
        return enabled;
    }

}
