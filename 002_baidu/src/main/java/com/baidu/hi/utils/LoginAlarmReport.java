/*
 * Builds the JSON content of a login alarm report: a shared head of client, account, network and
 * device fields plus a body chosen by reportType. Type 0 uses the network layer's connection
 * statistics and appends the login error code unless it is 200. Type 1 reduces the login logger's
 * per-stage logs to stages lacking a START or END marker and lists them. Type 2 sends one
 * login_passport entry with the stored message and code. getContent returns null when there is
 * nothing to send, when parsing fails, and for any other type.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.debug.LogTrack;
import com.baidu.hi.debug.LogTrack.LogEntry;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.net2.NetManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * 登录时报警数据汇报类。
 */
public class LoginAlarmReport extends LoginReport {

    /**
     * 0, 1 or 2 selects the body built by getContent; any other value makes it return null.
     */
    private final int reportType;
    private int errorCode;
    private String errorMessage;

    public LoginAlarmReport(int reportType) {
        super();
        setLogType(5);
        this.reportType = reportType;
    }

    /**
     * 构建各登录阶段报文，没有可汇报的阶段时返回null。
     */
    private JSONObject buildAlarmJson(final HashMap<String, LogTrack> table) {
        JSONObject bodyJson = new JSONObject();
        JSONArray alarmArray = new JSONArray();
        Set<String> stages = table.keySet(); // 获得所有阶段名称
        for (String stage : stages) { // 遍历
            // The login stage itself is never listed here.
            if ("login".equalsIgnoreCase(stage)) { // login阶段不用判断
                continue;
            }

            LogTrack stageLog = table.get(stage);
            if (stageLog != null) { // 该阶段有日志
                JSONObject stageJson = new JSONObject();
                stageJson.put("stage", stage);
                List<LogEntry> eventLogList = stageLog.entries;
                int len = eventLogList.size();
                for (int i = 0; i < len; i++) { // 遍历阶段的所有事件
                    LogEntry eventLog = eventLogList.get(i);
                    if (eventLog == null) {
                        continue;
                    }

                    long time = eventLog.time;

                    // put overwrites the same key on each pass, so detail ends as the time of the
                    // last non-null entry (times 10 then 25 give 25); a stage with no such entry
                    // is listed without detail.
                    stageJson.put("detail", time);
                }
                alarmArray.add(stageJson);
            }
        }

        // Null when the only stage was login, so the caller can tell nothing is left to send.
        if (alarmArray.size() == 0) {
            return null;
        }

        bodyJson.put("alarm_info", alarmArray);
        return bodyJson;
    }

    /**
     * 过滤阶段登录日志，挑出缺少START或END标记的阶段（只保留其START事件）作为汇报量。
     *
     * @param table 本次登录过程日志
     * @return 缩减后的日志
     */
    private HashMap<String, LogTrack> filterStages(final HashMap<String, LogTrack> table) {
        HashMap<String, LogTrack> result = new HashMap<String, LogTrack>();
        Set<String> stages = table.keySet();

        for (String stage : stages) {
            LogTrack stageLog = table.get(stage);
            if (stageLog == null) {
                continue;
            }

            List<LogEntry> eventLogList = stageLog.entries;
            int len = eventLogList.size();
            LogEntry eventLog;
            String msg;
            boolean hasEnd = false;
            boolean hasStart = false;
            LogTrack filteredStageLog = new LogTrack(stage); // 过滤后的日志
            // Only the first START is copied; END is noted but never copied, so a kept stage holds
            // at most one entry.
            for (int i = 0; i < len; i++) { // 遍历阶段的所有事件
                eventLog = eventLogList.get(i);
                if (eventLog == null) {
                    continue;
                }

                long time = eventLog.time;
                msg = eventLog.message;
                // Null or empty messages count as neither marker.
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }

                if (!hasStart && msg.startsWith("[START]")) { // 阶段开始
                    hasStart = true;
                    filteredStageLog.addEntryAt(time, msg); // 记录START
                } else if (!hasEnd && msg.startsWith("[END]")) { // 阶段结束
                    hasEnd = true;
                }
            }

            // A stage with START but no END is kept with its START, one with only END is kept
            // empty, and one with both is dropped.
            if (!hasStart || !hasEnd) { // 缺少开始或结束标记
                LogUtil.e("LoginAlarmReport", "analysis bad case. " + stage);
                result.put(stage, filteredStageLog);
            }
        }

        return result;
    }

    /**
     * 获得汇报内容。
     */
    @Override
    public String getContent() {
        // Head fields are the same for every type; ver, platform, apn and the other bare names are
        // inherited, not declared here.
        JSONObject mainJson = new JSONObject();
        JSONObject headJson = new JSONObject();
        headJson.put("action", "login_alarm");
        headJson.put("client_version", ver);
        headJson.put("client_platform_id", platform);
        headJson.put("action_time", System.currentTimeMillis());
        UserAccount user = AccountManager2.getInstance().getCurrentUser();
        // A missing current user is reported as "unknown".
        headJson.put("uname", user != null ? user.account : "unknown");
        headJson.put("apn", apn);
        headJson.put("corp_id", corpId);
        headJson.put("network_type", networkType);
        if (2 == networkType) {
            headJson.put("network_name", networkName);
        }
        headJson.put("app_status", appStatus);
        headJson.put("visible_ip", getVisibleIp());
        headJson.put("device", device);
        headJson.put("inner", getInner());
        headJson.put("device_imei", getImei());
        // login_type is 3 when reLogin is set, otherwise 2.
        headJson.put("login_type", reLogin ? 3 : 2);
        mainJson.put("head", headJson);

        if (reportType == 0) { // <<< 连接报警
            // A report is returned only if this string parses to an object with a non-empty
            // alarm_info array; an empty string falls through to the final return null.
            String json = NetManager.getInstance().getConnectionStat(); // 获得连接过程日志
            LogUtil.d("LoginAlarmReport", "getConnectionStat: " + json);
            if (!TextUtils.isEmpty(json)) { // 有连接报警日志
                try {
                    JSONObject bodyJson = JSONObject.parseObject(json);
                    if (bodyJson == null) {
                        return null;
                    }

                    JSONArray alarmArray = bodyJson.getJSONArray("alarm_info");
                    if (alarmArray == null || alarmArray.size() <= 0) { // 表示无有效日志
                        return null;
                    }

                    // The array is the one held inside bodyJson, so the appended login entry goes
                    // out with the body.
                    if (errorCode != 200) { // 登录不成功
                        // 添加错误码
                        JSONObject loginJson = new JSONObject();
                        loginJson.put("stage", "login");
                        loginJson.put("ecode", errorCode);
                        alarmArray.add(loginJson);
                    }

                    mainJson.put("body", bodyJson);
                    return mainJson.toJSONString();
                } catch (JSONException e) {
                    LogUtil.e("LoginAlarmReport", "Json parse error:", e);
                    return null;
                }
            }
        } else if (reportType == 1) { // <<< 登录失败报警
            Hashtable<String, LogTrack> logs = LoginLogger.getLoginLogs(); // 获得日志表
            if (logs == null || logs.size() == 0) {
                LogUtil.e("LoginAlarmReport", "log table unavailable, cannot report login fail event.");
                return null;
            }

            // The logger's Hashtable is copied into a HashMap before filtering.
            HashMap<String, LogTrack> filteredLogs = filterStages(new HashMap<String, LogTrack>(logs)); // 过滤完之后的日志
            if (filteredLogs == null || filteredLogs.size() == 0) { // 没有需要报警的日志
                LogUtil.e("LoginAlarmReport", "fail stage missing, cannot report login fail event.");
                return null;
            }

            // Null here means every stage left after filtering was the login stage.
            JSONObject bodyJson = buildAlarmJson(filteredLogs);
            if (bodyJson == null) {
                LogUtil.w("LoginAlarmReport", "JSONObject is null, cannot report login fail event.");
                return null;
            }

            mainJson.put("body", bodyJson);
            return mainJson.toJSONString();
        } else if (reportType == 2) { // <<< 无登录动作报警
            // 构建登录的基本信息
            JSONObject loginJson = new JSONObject();
            loginJson.put("stage", "login_passport");
            loginJson.put("detail", errorMessage);
            loginJson.put("ecode", errorCode);

            JSONObject bodyJson = new JSONObject();
            // Unlike types 0 and 1, alarm_info holds a single object, not an array.
            bodyJson.put("alarm_info", loginJson);
            mainJson.put("body", bodyJson);
            return mainJson.toJSONString();
        }

        return null;
    }

    /**
     * Read only by getContent, so it must be set before the content is built; the default 0 counts
     * as a failure for type 0.
     */
    public void setErrorCode(int code) {
        this.errorCode = code;
    }

}
