/*
 * Builds one login-cost report from the step timings recorded during a fresh login. reportLogin
 * stores the "login log" sub-table and, only when canReportLogin passes, records the trace id and
 * hands the singleton to ReportManager. getContent later runs analyzeLogTable and then
 * buildReportJson on that stored table. analyzeLogTable maps internal step names to report keys
 * and keeps only steps that have both a [START] and an [END] entry. buildReportJson turns each
 * kept step into start and end times plus a summed [SIZE] count. The reported flag lets a report
 * go out at most once until resetReportFlag clears it.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.debug.LogTrack;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.logic.TimestampLogic;
import com.baidu.hi.net2.NetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginReport extends LocalLog {
    /**
     * Chooses login_type 3 instead of 2 in the report head.
     */
    boolean reLogin;
    /**
     * Overwritten on every reportLogin call with logs, even when that call does not report, so
     * getContent always works on the last table passed in.
     */
    private Hashtable<String, LogTrack> logTable = null;
    /**
     * Written to the "trace" field, but only updated when a report is actually triggered.
     */
    private long logId;
    private static volatile LoginReport instance = null;

    /**
     * An entry containing this marker carries a number before it, e.g. "25[SIZE]" adds 25 to the
     * step's count.
     */
    private final String sizeMarker = "[SIZE]";
    /**
     * Parallel to STEP_NAMES by index: STEP_NAMES[i] is looked up in the log table and reported
     * under REPORT_KEYS[i], e.g. "getFriend" becomes "query_friend_list". The loop runs over this
     * array's length, so STEP_NAMES must be at least as long and in the same order.
     */
    private static final String[] REPORT_KEYS = {
            "conn_svr",
            "get_lastmsglist",
            "get_oplist_withdraw",
            "get_oplist_redpacket",
            "get_oplist_msgdel",
            "query_friend_list",
            "query_group_list",
            "query_topic_list",
            "get_offline_msg",
            "login_ready",
            "first_page_net",
            "first_page_local_process",
            "first_page_ui"
    };

    private static final String[] STEP_NAMES = {
            "step0",
            "getLatestContacts",
            "getRecallList",
            "getLuckyMoneyList",
            "getMsgDeletedList",
            "getFriend",
            "getGroup",
            "getTopic",
            "getOffLineMessage",
            "loginReady",
            "getFirstPageNetwork",
            "getFirstPageLocalProcess",
            "getFirstPageUI"
    };

    LoginReport() {
        setLogType(1);
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static LoginReport getInstance() {
        if (null == instance) {
            synchronized (LoginReport.class) {
                if (null == instance) {
                    instance = new LoginReport();
                }
            }
        }

        return instance;
    }

    /**
     * Latch set by canReportLogin and cleared only by resetReportFlag.
     */
    private boolean reported;

    /**
     * 可否上报登陆
     *
     * <th>1、是否是全新登陆</th>
     * <th>2、是否在前台</th>
     *
     * @return true 只在首次满足条件时返回
     */
    private boolean canReportLogin() {
        // 非全新登陆
        if (!TimestampLogic.isRealLogin) {
            LogUtil.d("LoginReport", "It is not real login.");
            return false;
        }

        /**
         * 登陆上报必须在前台且登录就绪
         */
        if (null == BaseActivity.getTopActivity()
                || HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY) {
            LogUtil.d("LoginReport", "It is not login ready or foreground.");
            return false;
        }

        // The check and the set happen together without their own lock; this only holds because
        // reportLogin calls this inside synchronized(this).
        if (reported == false) {
            reported = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null or empty table, when none of the step names is present, or when no
     * step has both markers; otherwise each report key maps to a trimmed copy of its track.
     */
    private HashMap<String, LogTrack> analyzeLogTable(Hashtable<String, LogTrack> ht) {
        if (null == ht || 0 == ht.size()) {
            LogUtil.w("LoginReport", "sub log table unavailable.");
            return null;
        }
        HashMap<String, LogTrack> map = new HashMap<String, LogTrack>();

        for (int i = 0; i < REPORT_KEYS.length; i++) {
            LogTrack log = ht.get(STEP_NAMES[i]);
            if (null != log) {
                map.put(REPORT_KEYS[i], log);
            }
        }

        // Put the previous K-V pairs into a collection
        List<Map.Entry<String, LogTrack>> listEntry = new ArrayList<Map.Entry<String, LogTrack>>(map.entrySet());

        // Orders entries by begin time, with a later begin time sorting after an earlier one; null
        // entries sort first.
        Collections.sort(listEntry, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEntries((Map.Entry<String, LogTrack>) lhs, (Map.Entry<String, LogTrack>) rhs);
            }

            public int compareEntries(Map.Entry<String, LogTrack> e1, Map.Entry<String, LogTrack> e2) {
                if (null == e1 || null == e2) {
                    return -1;
                }
                if (e1.getValue().getBeginTime() > e2.getValue().getBeginTime()) {
                    return 1;
                }
                return -1;
            }
        });
        map.clear();

        for (Map.Entry<String, LogTrack> entry : listEntry) {
            map.put(entry.getKey(), entry.getValue());
        }

        int subSize = map.size();
        LogUtil.d("LoginReport", "analysis size: " + subSize);
        if (subSize <= 0) {
            return null;
        }

        // Each kept step gets a new LogTrack holding only the first [START], the [SIZE] entries
        // between it and the first [END], and that [END]. An [END] seen before any [START] still
        // sets hasEnd, so no [SIZE] entry after it is kept.
        HashMap<String, LogTrack> fixedMap = new HashMap<String, LogTrack>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            LogTrack log = map.get(key);
            if (null != log) {
                LogUtil.d("LoginReport", "======> analysis target: " + key);

                List<LogTrack.LogEntry> events = log.entries;
                int eventSize = events.size();

                boolean hasStart = false;
                boolean hasEnd = false;
                LogTrack fixedLog = new LogTrack(key);
                for (int i = 0; i < eventSize; i++) {
                    LogTrack.LogEntry event = events.get(i);
                    if (null == event) {
                        continue;
                    }
                    long timestamp = event.time;
                    String desc = event.message;

                    if (TextUtils.isEmpty(desc)) {
                        continue;
                    }
                    if (!hasStart && desc.startsWith("[START]")) {
                        hasStart = true;
                        fixedLog.addEntryAt(timestamp, desc);
                        LogUtil.d("LoginReport", "START: " + timestamp + " : " + desc);
                    } else if (hasStart && !hasEnd && desc.contains(sizeMarker)) {
                        fixedLog.addEntryAt(timestamp, desc);
                        LogUtil.d("LoginReport", "SIZE: " + timestamp + " : " + desc);
                    } else if (!hasEnd && desc.startsWith("[END]")) {
                        hasEnd = true;
                        fixedLog.addEntryAt(timestamp, desc);
                        LogUtil.d("LoginReport", "END: " + timestamp + " : " + desc);
                    }
                }

                // A step missing either marker is dropped and logged as a bad case.
                if (hasStart && hasEnd) {
                    fixedMap.put(key, fixedLog);
                } else {
                    LogUtil.e("LoginReport", "analysis bad case. " + key);
                }
            }
        }
        map.clear();

        int fixedSize = fixedMap.size();
        LogUtil.d("LoginReport", "fixed size: " + fixedSize);
        if (fixedSize <= 0) {
            return null;
        }
        return fixedMap;
    }

    /**
     * Returns null for an empty map or when no application context exists; otherwise a JSON string
     * with head, body, trace and, when available, login_info.
     */
    private String buildReportJson(HashMap<String, LogTrack> map) {
        if (null == map || 0 == map.size()) {
            LogUtil.w("LoginReport", "target log table unavailable.");
            return null;
        }

        Context ctx = HiApplication.context;
        if (null == ctx) {
            return null;
        }

        JSONObject bodyJson = new JSONObject();
        JSONObject headJson = new JSONObject();
        headJson.put("action", "login_cost");
        headJson.put("client_version", ver);
        headJson.put("client_platform_id", platform);
        headJson.put("action_time", System.currentTimeMillis());

        headJson.put("user_id", AccountManager2.getInstance().getUserInfo().imid);
        headJson.put("apn", apn);
        headJson.put("corp_id", corpId);
        headJson.put("network_type", networkType);
        // The network name is only included when networkType is 2.
        if (2 == networkType) {
            headJson.put("network_name", networkName);
        }
        headJson.put("app_status", appStatus);
        headJson.put("visible_ip", getVisibleIp());
        headJson.put("device", device);
        headJson.put("inner", getInner());
        headJson.put("device_imei", getImei());

        // login_type is 2 for a fresh login and 3 when reLogin is set.
        int loginType = 2;
        if (reLogin) {
            loginType = 3;
        }
        headJson.put("login_type", loginType);

        bodyJson.put("head", headJson);


        JSONObject targetJson = new JSONObject();
        Set<String> keys = map.keySet();
        for (String key : keys) {

            LogTrack log = map.get(key);
            if (null != log) {

                LogUtil.d("LoginReport", "======> split target: " + key);

                List<LogTrack.LogEntry> events = log.entries;
                int eventSize = events.size();

                boolean hasStart = false;
                boolean hasEnd = false;
                JSONObject eventJson = new JSONObject();
                JSONObject param = new JSONObject();
                for (int i = 0; i < eventSize; i++) {
                    LogTrack.LogEntry event = events.get(i);
                    if (null == event) {
                        continue;
                    }
                    long timestamp = event.time;
                    String desc = event.message;

                    if (TextUtils.isEmpty(desc)) {
                        continue;
                    }

                    if (!hasStart && desc.startsWith("[START]")) {
                        hasStart = true;
                        eventJson.put("start", timestamp);
                        LogUtil.d("LoginReport", "START: " + timestamp + " : " + desc);
                    } else if (hasStart && !hasEnd && desc.contains(sizeMarker)) {
                        LogUtil.d("LoginReport", "SIZE: " + timestamp + " : " + desc);
                        int count = 0;
                        if (param.size() > 0) {
                            count = param.getIntValue("count");
                        }

                        int size = 0;
                        try {
                            size = Integer.valueOf(desc.substring(0, desc.indexOf(sizeMarker)));
                        } catch (Exception e) {
                            LogUtil.e("", "Exception", e);
                        }

                        count += size;
                        // The count is stored only when positive, so param stays empty for steps
                        // whose sizes sum to 0.
                        if (count > 0) {
                            param.put("count", count);
                        }
                    } else if (!hasEnd && desc.startsWith("[END]")) {
                        hasEnd = true;
                        eventJson.put("end", timestamp);
                        LogUtil.d("LoginReport", "END: " + timestamp + " : " + desc);
                    }
                }

                // Only steps with both markers reach the body; param is attached only when it
                // holds a count.
                if (hasStart && hasEnd) {
                    if (param.size() > 0) {
                        eventJson.put("param", param);
                    }
                    targetJson.put(key, eventJson);
                } else {
                    LogUtil.e("LoginReport", "split bad case. " + key);
                }
            }
        }

        bodyJson.put("body", targetJson);
        bodyJson.put("trace", logId);

        // When the connection statistics parse as JSON, a non-empty alarm_info array is copied as
        // login_info; a parse error is logged and the report is still returned without it.
        String connStat = NetManager.getInstance().getConnectionStat();
        LogUtil.d("LoginReport", "getConnectionStat: " + connStat);
        if (!TextUtils.isEmpty(connStat)) {
            try {
                JSONObject jsonConnStat = JSONObject.parseObject(connStat);
                if (null != jsonConnStat) {
                    JSONArray loginInfo = jsonConnStat.getJSONArray("alarm_info");
                    if (null!= loginInfo && loginInfo.size() > 0 ) {
                        bodyJson.put("login_info", loginInfo);
                    }
                }
            } catch (JSONException jsonEx) {
                LogUtil.e("LoginReport", "Json parse error ", jsonEx);
            }
        }

        return bodyJson.toJSONString();
    }

    /**
     * Only the "login log" sub-table is used. The whole call holds this object's lock, so
     * concurrent calls cannot both pass canReportLogin.
     */
    public void reportLogin(
            Hashtable<String, Hashtable<String, LogTrack>> logs, long traceId) {
        synchronized (this) {
            LogUtil.d("LoginReport", "====== reportLoginCastSync ======");
            if (null == logs || 0 == logs.size()) {
                LogUtil.w("LoginReport", "log table unavailable.");
                return;
            }

            logTable = logs.get("login log");

            if (canReportLogin()) {
                logId = traceId;
                // Passes the singleton itself, so content built from it reflects the logTable and
                // logId stored here.
                ReportManager.getInstance().report(getInstance());
            }

        }
    }

    public boolean getReLogin() {
        return reLogin;
    }

    public void setReLogin(boolean reLogin) {
        this.reLogin = reLogin;
    }

    /**
     * Description: 重置登录上报标记
     */
    public void resetReportFlag() {
        reported = false;
    }

    /**
     * Returns null when analysis keeps no step or no application context exists.
     */
    public String getContent() {
        HashMap<String, LogTrack> fixedLogTable = analyzeLogTable(logTable);
        String content = buildReportJson(fixedLogTable);
        LogUtil.d("LoginReport", "getContent: " + content);
        return content;
    }
}
