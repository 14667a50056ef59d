/*
 * Records login timing under the "login log" category and tracks completion through seven public
 * static flags, which this class only ever resets. logStep and logStepDetail append to one
 * LogTrack per step name. Once every flag is true, endLogin appends an end marker, finishes the
 * "login" timing, hands the whole table to LoginReport and resets the flags, so later calls do
 * nothing until the flags are set again. clear wipes the table, the flags and the report flag.
 */
package com.baidu.hi.debug;

import com.baidu.hi.utils.LoginReport;
import com.baidu.hi.utils.TimingReporter;

import java.util.Hashtable;

/**
 * 登录的时序日志
 *
 */
public class LoginLogger extends LoggerBase {

    /**
     * 步骤枚举类
     */
    public enum LogTypeEnum {
        login, // 开始登录
        step0, // 步骤0完成
        step1, // 步骤1完成
        step2, // 步骤2完成
        getTeam, // 获取讨论组完成
        getFriend, // 获取好友完成
        getGroup, // 获取所有群完成
        getTopic, // 获取话题完成
        loginReady, // IM页面加载完成

        getOffLineMessage, // 获取离线消息
        getLatestContacts, // 获取最近联系人列表
        queryUnknownList, // 获取未知联系人
        queryOnlineStatus, // 获取好友在线状态

        getRecallList, // 撤消消息列表
        getLuckyMoneyList, // 抢红包消息列表
        getMsgDeletedList, // 消息删除列表
        getMsgReceiptList, // 消息回执列表

        /**
         * 打开热聊请求拆成三部分：
         */
        getFirstPageNetwork, // 访问接口拉取热聊数据
        getFirstPageLocalProcess, // 本地数据解析
        getFirstPageUI // 数据绑定UI
    }

    /**
     * 步骤0完成
     */
    public static boolean step0Done = false;

    /**
     * 步骤1完成
     */
    public static boolean step1Done = false;

    /**
     * 步骤2完成
     */
    public static boolean step2Done = false;

    /**
     * 获取讨论组完成
     */
    public static boolean teamLoaded = false;

    /**
     * 获取好友完成
     */
    public static boolean friendLoaded = false;

    /**
     * 获取所有群完成
     */
    public static boolean groupLoaded = false;

    /**
     * 获取话题完成
     */
    public static boolean topicLoaded = false;

    /**
     * 日志
     */
    private static final Hashtable<String, Hashtable<String, LogTrack>> logs = new Hashtable<>();

    /**
     * 标记某步骤的开始或者结束时间
     *
     * @param type 步骤
     */
    public static void logStep(LogTypeEnum type) {
        // A null message leaves an entry that holds only the time at which the step happened.
        log("login log", type.name(), null, logs);
    }

    /**
     * 标记某步骤的细节，比如步骤三的某个子功能
     *
     * @param type 步骤
     * @param message 细节信息
     */
    public static void logStepDetail(LogTypeEnum type, String message) {
        log("login log", type.name(), message, logs);
    }

    /**
     * 记录结束登录的时间
     *
     * @param endTime 结束时间
     */
    public static void endLogin(long endTime) {
        // The class lock covers both the check and the reset, so when two endLogin calls race,
        // only the first one sees every flag set and reports.
        synchronized (LoginLogger.class) {
            if (isLoginComplete()) {
                logStepDetail(LogTypeEnum.login, "[END]login completed. " + endTime);
                TimingReporter.finishTiming("login");
                // The logged entries stay in the table after reporting; only the flags are reset.
                LoginReport.getInstance().reportLogin(logs, endTime);
                resetFlags();
            }
        }
    }

    public static void clear() {
        clearTable(logs);
        resetFlags();
        LoginReport.getInstance().resetReportFlag();
    }

    private static void resetFlags() {
        step0Done = false;
        step1Done = false;
        step2Done = false;
        teamLoaded = false;
        friendLoaded = false;
        groupLoaded = false;
        topicLoaded = false;
    }

    /**
     * 数据是否加载完成
     */
    public static boolean isLoginComplete() {
        synchronized (LoginLogger.class) {
            // All seven flags must be true. A single false flag, such as topicLoaded, keeps
            // endLogin from reporting.
            return step0Done && step1Done && step2Done && teamLoaded && friendLoaded && groupLoaded && topicLoaded;
        }
    }

    public static Hashtable<String, LogTrack> getLoginLogs() {
        // Returns null before any step has been logged and again after clear.
        return logs.get("login log");
    }

}
