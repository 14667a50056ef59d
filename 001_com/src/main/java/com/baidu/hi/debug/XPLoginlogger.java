/*
 * Records XP login events under the "xplogin log" category and tracks four public completion
 * flags, which this class only resets. clear drops both the logged table and the flags.
 * resetIfComplete resets only the flags, and only once all four are true, so the logged entries
 * stay in place.
 */
package com.baidu.hi.debug;

import java.util.Hashtable;

public class XPLoginlogger extends LoggerBase{
    /**
     * 步骤枚举类
     */
    public enum LogTypeEnum {
        XPLogin, // 开始登录
        selfStaffInfo, // 自身xp员工信息加载完成
        buddyStaffInfo, // 好友xp员工信息加载完成
        getTopicCorp, // 获取话题的角标
        getGroupCorp, // 获取群器的角标
        getOfflineMsg, // 获取离线消息
        getEappList, // 获取EAPPList
        getPublicList, // 获取公众号List
        getPublicInfo, // 获取公众号Info
    }

    /**
     * 选人自身信息加载完
     */
    public static boolean selfStaffLoaded = false;
    /**
     * 选人好友信息加载完
     */
    public static boolean buddyStaffLoaded = false;
    /**
     * 企业信息加载完
     */
    public static boolean corpInfoLoaded = false;
    /**
     * XPLogin完成
     */
    public static boolean xpLoginDone = false;

    /**
     * 日志
     */
    private static final Hashtable<String, Hashtable<String, LogTrack>> logs = new Hashtable<>();

    /**
     * 标记某步骤的开始或者结束时间
     *
     * @param type 步骤
     */
    public static void logEvent(LogTypeEnum type, String message) {
        log("xplogin log", type.name(), message, logs);
    }

    public static void clear() {
        clearTable(logs);
        resetFlags();
    }

    public static void resetIfComplete(String reason) {
        // The class lock spans the check and the reset; isXpLoginComplete takes the same lock
        // again, which Java allows because monitors are reentrant.
        synchronized (XPLoginlogger.class) {
            if (isXpLoginComplete()) {
                resetFlags();
            }
        }
    }

    private static void resetFlags() {
        xpLoginDone = false;
        selfStaffLoaded = false;
        buddyStaffLoaded = false;
        corpInfoLoaded = false;
    }
    /**
     * 数据是否加载完成
     */
    private static boolean isXpLoginComplete() {
        synchronized (XPLoginlogger.class) {
            // All four must be true; with any one of them false, resetIfComplete leaves the flags
            // unchanged.
            return xpLoginDone && selfStaffLoaded && buddyStaffLoaded && corpInfoLoaded;
        }
    }

}
