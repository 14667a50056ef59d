/*
 * Keeps one shared web-app launch log record and turns its per-stage timing traces into a JSON
 * report of type 4. Callers first fill the fields through the setters, then pass a table of traces
 * to reportLogTable, which stores the "WebApp log" sub-table and hands the singleton to
 * ReportManager on a background executor before clearing the inherited content. getContent sends
 * the stored table through analyzeTargets, which keeps only the known stage tracks that hold both
 * a start and an end event, and then through buildContent, which writes a head of client, device
 * and user data and a body of app data plus one JSON object for each complete stage.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.debug.LogTrack;
import com.baidu.hi.debug.LogTrack.LogEntry;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.entity.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebAppLogReport extends LocalLog {
    private static final String TAG = "WebAppLogReport";
    private int mType = 0;
    private String agentId;
    private String appAgentId;
    private long publicAccountId;
    private String name;
    private long duration;
    private String url;
    private int httpCode;
    private long startTime;
    /**
     * Maps trace names such as "loadURL" to their LogTrack. reportLogTable sets it and getContent
     * reads it, so a report reflects the most recently passed table.
     */
    private Hashtable<String, LogTrack> logTable = null;
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a partly constructed object.
     */
    private static volatile WebAppLogReport instance = null;

    /**
     * 日志上报阶段表示
     */
    private static final String[] stageKeys = {
                "decrypt_url",
                "start_webapp",
                "click_app",
                "init_webcore",
                "url_load",
                "load_js"};
    /**
     * These names line up with stageKeys by index: a trace stored under stageNames[i] is reported
     * under stageKeys[i], so "loadURL" becomes "url_load". Both arrays must keep the same length
     * and order.
     */
    private static final String[] stageNames = {
                "decryptURL",
                "startWebApp",
                "clickApp",
                "initWebCore",
                "loadURL",
                "loadJS"};

    /**
     * 构造函数
     */
    private WebAppLogReport() {
        // The value 4 is stored through the LocalLog base class as this record's log type.
        setLogType(4);
    }

    /**
     * 获取直流表识
     */
    private String getAgentId() {
        return agentId;
    }

    private boolean isEnabled() {
        return true;
    }

    /**
     * 单例
     */
    public static WebAppLogReport getInstance() {
        // The first null check skips the lock once the instance exists. The second check, made
        // under the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WebAppLogReport.class) {
                if (instance == null) {
                    instance = new WebAppLogReport();
                }
            }
        }

        return instance;
    }

    /**
     * 获取httpcode
     */
    private int getHttpCode() {
        return httpCode;
    }

    /**
     * 分析日志，过滤异常case
     */
    private HashMap<String, LogTrack> analyzeTargets(Hashtable<String, LogTrack> logTable) {
        // A null result here makes buildContent return null as well, so the report has no content.
        if (null == logTable || logTable.size() == 0) {
            LogUtil.w(TAG, "sub log table unavailable.");
            return null;
        }

        HashMap<String, LogTrack> mapS = new HashMap<>();
        // find targets
        for (int index = 0; index < stageKeys.length; ++index) {
            // Stages with no trace in the table are left out. They do not cause a failure.
            LogTrack itemS = logTable.get(stageNames[index]);
            if (null != itemS) {
                mapS.put(stageKeys[index], itemS);
            }
        }

        // sort target
        List<Map.Entry<String, LogTrack>> list1s = new ArrayList<Map.Entry<String, LogTrack>>(mapS.entrySet());
        // Orders the entries by the begin time of their tracks, earliest first.
        Collections.sort(list1s,
            new Comparator<Map.Entry<String, LogTrack>>() {
                public int compare(Map.Entry<String, LogTrack> o1, Map.Entry<String, LogTrack> o2) {
                    if (null != o1 && null != o2) {
                        return o1.getValue().getBeginTime() > o2.getValue().getBeginTime() ? 1 : -1;
                    }
                    return -1;
                }
            });
        mapS.clear();
        Iterator<Map.Entry<String, LogTrack>> iterators = list1s.iterator();
        while (iterators.hasNext()) {
            Map.Entry<String, LogTrack> entry = iterators.next();
            mapS.put(entry.getKey(), entry.getValue());
        }

        int targets = mapS.size();
        LogUtil.d(TAG, "analysis size: " + targets);
        if (targets <= 0) {
            return null;
        }

        final String stageTarget = "START";
        final String stageSize = "SIZE";
        final String stageFinish = "END";

        HashMap<String, LogTrack> mapR = new HashMap<>();
        // find all targets
        Iterator<String> keyIterator = mapS.keySet().iterator();
        while (keyIterator.hasNext()) {
            String target = keyIterator.next();

            LogTrack track = mapS.get(target);
            if (null != track) {
                LogUtil.d(TAG, "======> analysis target: " + target);
                List<LogEntry> entries = track.entries;
                int count = entries.size();
                // Collects only the START, SIZE and END events of the stage. Any other message is
                // dropped.
                LogTrack itemR = new LogTrack(target);
                boolean findStart = false;
                boolean findFinish = false;
                for (int index = 0; index < count; ++index) {
                    LogEntry itemD = entries.get(index);
                    if (null == itemD) {
                        continue;
                    }

                    long eventTime = itemD.time;
                    String eventDesp = itemD.message;
                    if (TextUtils.isEmpty(eventDesp)) {
                        continue;
                    }

                    // analysis event
                    if (!findStart && eventDesp.startsWith("[" + stageTarget + "]")) {
                        // stage start
                        itemR.addEntryAt(eventTime, eventDesp);
                        // Only the first "[START]" message counts. A "[SIZE]" message is kept only
                        // between that start and the first "[END]". An "[END]" is taken whether or
                        // not a start came before it. For example, "[START] a", "12[SIZE]", "[END]
                        // b" gives a track of three entries.
                        findStart = true;
                        LogUtil.d(TAG, "START: " + eventTime + " : " + eventDesp);
                    } else if (findStart && !findFinish && eventDesp.contains("[" + stageSize + "]")) {
                        itemR.addEntryAt(eventTime, eventDesp);
                        LogUtil.d(TAG, "SIZE: " + eventTime + " : " + eventDesp);
                    } else if (!findFinish && eventDesp.startsWith("[" + stageFinish + "]")) {
                        // stage finish
                        findFinish = true;
                        itemR.addEntryAt(eventTime, eventDesp);
                        LogUtil.d(TAG, "END: " + eventTime + " : " + eventDesp);
                    } else {
                        // may be useless event
                    }
                }

                // A stage that lacks either a start or an end event is logged as a bad case and
                // left out of the result.
                if (findStart && findFinish) {
                    mapR.put(target, itemR);
                } else {
                    LogUtil.e(TAG, "analysis bad case. " + target);
                }
            }
        }

        mapS.clear();

        // final result
        int fixed = mapR.size();
        LogUtil.d(TAG, "fixed size: " + fixed);
        // Returns null when no stage is complete, so nothing is built.
        if (fixed <= 0) {
            return null;
        }

        return mapR;
    }

    /**
     * 组装JSON格式的日志内容
     */
    private String buildContent(HashMap<String, LogTrack> map) {
        // A null or empty map gives null. This is also the path taken when analyzeTargets found
        // nothing.
        if (map == null || map.size() == 0) {
            LogUtil.w(TAG, "target log table unavailable.");
            return null;
        }

        // Without an application context the method builds no report and returns null.
        if (null == HiApplication.context) {
            return null;
        }

        final String stageTarget = "START";
        final String stageSize = "SIZE";
        final String stageFinish = "END";

        // final log content in json format
        JSONObject logItem = new JSONObject();
        JSONObject headItem = new JSONObject();
        headItem.put("action", "webapp_cost");
        // The version, platform, apn, corp and network values are fields inherited from LocalLog.
        headItem.put("client_version", ver);
        headItem.put("client_platform_id", platform);
        headItem.put("action_time", System.currentTimeMillis());
        UserAccount user = AccountManager2.getInstance().getCurrentUser();
        // When no user is signed in, user_id is sent as an empty string and not left out.
        headItem.put("user_id", user != null ? user.imid : "");
        headItem.put("apn", apn);
        headItem.put("corp_id", corpId);
        headItem.put("network_type", networkType);
        if (2 == networkType) {
            headItem.put("network_name", networkName);
        }
        headItem.put("app_status", appStatus);
        headItem.put("visible_ip", getVisibleIp());
        headItem.put("device", device);
        headItem.put("inner", getInner());
        headItem.put("device_imei", getImei());

        logItem.put("head", headItem);

        JSONObject bodyItem = new JSONObject();
        bodyItem.put("agent_id", getAgentId());
        bodyItem.put("app_agent_id", appAgentId);
        bodyItem.put("name", name);
        bodyItem.put("url", url);
        // public_account_id is written only when the id is positive. An id of zero leaves the key
        // out.
        if (publicAccountId > 0) {
            bodyItem.put("public_account_id", publicAccountId);
        }

        JSONArray array = new JSONArray();

        // first deal all stage
        Iterator<String> keyIterator = map.keySet().iterator();
        while (keyIterator.hasNext()) {
            String target = keyIterator.next();

            LogTrack itemR = map.get(target);
            if (null == itemR) {
                continue;
            }

            LogUtil.d(TAG, "======> split target: " + target);
            List<LogEntry> rets = itemR.entries;
            int size = rets.size();

            JSONObject obj = new JSONObject();
            JSONObject param = new JSONObject();

            boolean findStart = false;
            boolean findFinish = false;
            for (int index0 = 0; index0 < size; ++index0) {
                // obtain event
                LogEntry itemD = rets.get(index0);
                if (null == itemD) {
                    continue;
                }

                long eventTime = itemD.time;
                String eventDesp = itemD.message;
                if (TextUtils.isEmpty(eventDesp)) {
                    continue;
                }

                // analysis event, no need analysis target any more
                if (!findStart && eventDesp.startsWith("[" + stageTarget + "]")) {
                    // stage start
                    obj.put("start", eventTime);
                    findStart = true;
                    LogUtil.d(TAG, "START: " + eventTime + " : " + eventDesp);
                } else if (findStart && !findFinish && eventDesp.contains("[" + stageSize + "]")) {
                    // The sizes of a stage add up into param.count. For example, "12[SIZE]"
                    // followed by "30[SIZE]" gives a count of 42.
                    int count = 0;
                    LogUtil.d(TAG, "SIZE: " + eventTime + " : " + eventDesp);

                    // add stage params
                    if (param.size() > 0) {
                        count = param.getIntValue("count");
                    }
                    int len = 0;
                    try {
                        // 数值format
                        String strValue = eventDesp.substring(0, eventDesp.indexOf("[" + stageSize + "]"));
                        // The text before "[SIZE]" is parsed as the size. If it is not a number,
                        // len stays 0 and only a debug line is logged.
                        len = Integer.valueOf(strValue);
                    } catch (Exception e) {
                        LogUtil.d(TAG, "number convert exception");
                    }

                    // The count is written only when the running total is positive, so a stage
                    // whose sizes are all zero or unparsable has no param.
                    if (len + count > 0) {
                        param.put("count", len + count);
                    }
                } else if (!findFinish && eventDesp.startsWith("[" + stageFinish + "]")) {
                    // stage finish
                    findFinish = true;
                    obj.put("end", eventTime);
                    LogUtil.d(TAG, "END: " + eventTime + " : " + eventDesp);
                } else {
                    // may be useless event
                    continue;
                }
            }

            // tag target name
            obj.put("stage_name", target);

            // Only stages whose start and end were both seen are added to app_load_stage.
            if (findStart && findFinish) {
                if (param.size() > 0) {
                    obj.put("param", param);
                }

                // judge if add url
                if (target.equals("url_load")) {
                    // For url_load, param becomes the URL string in place of any count object. An
                    // httpCode that was never set (0) is stored as 200 and reported that way.
                    obj.put("param", url);
                    if (0 == httpCode) {
                        httpCode = 200;
                    }

                    obj.put("http_code", getHttpCode());
                }
                array.add(obj);
            } else {
                LogUtil.e(TAG, "split bad case. " + target);
            }
        }

        bodyItem.put("app_load_stage", array);

        logItem.put("body", bodyItem);
        return logItem.toJSONString();
    }

    /**
     * clear log info
     */
    void clearContent() {
        // The report task calls this once ReportManager.report has returned.
        content = null;
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 日志上传
     */
    public void reportLogTable(Hashtable<String, Hashtable<String, LogTrack>> logs) {
        // Locks on the singleton so that concurrent callers set logTable one at a time.
        synchronized (this) {
            LogUtil.d(TAG, "====== reportWebAppCastSync ======");
            if (null == logs || logs.isEmpty()) {
                LogUtil.w(TAG, "log table unavailable.");
                return;
            }

            // Only the "WebApp log" sub-table is used. If it is missing, logTable becomes null and
            // getContent then returns null.
            logTable = logs.get("WebApp log");
            if (isEnabled()) {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the shared instance and not a copy, so the report reads whatever
                        // field values the singleton holds when the task runs.
                        ReportManager.getInstance().report(getInstance());
                        clearContent();
                    }
                });
            }
        }
    }

    /**
     * 设置持续时间
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 获取日志内容
     */
    public String getContent() {
        // 组织日志内容格式
        String info = buildContent(analyzeTargets(logTable));
        // The content is rebuilt on every call from the current logTable and field values. Nothing
        // from an earlier call is cached.
        LogUtil.d(TAG, "getContent: " + info);
        return info;
    }

    /**
     * 设置请求状态码
     */
    public void setHttpCode(int code) {
        // A code of 0 is turned into 200 when a url_load stage is reported.
        httpCode = code;
    }

    /**
     * 设置App直流表识
     */
    public void setAgentId(String id) {
        agentId = id;
    }

    /**
     * The app's agent id across corps (its app agent id).
     */
    public void setAppAgentId(String id) {
        appAgentId = id;
    }

    /**
     * The corp of the app being opened; reported in the head instead of the user's corp.
     */
    public void setCorpId(long corpId) {
        // Writes the inherited corpId field, which buildContent reports as corp_id in the head.
        this.corpId = corpId;
    }

    /**
     * 设置应用URL
     */
    public void setUrl(String appUrl) {
        // The URL goes into the body's url field and also into the param of the url_load stage.
        url = appUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * The public account whose menu opened the app (type 4).
     */
    public void setPublicAccountId(long publicAccountId) {
        this.publicAccountId = publicAccountId;
    }
}
