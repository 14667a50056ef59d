/*
 * Tracks whether the current mobile data connection is in a free-data state by asking a remote
 * service and caching its answer in preferences. scheduleQuery runs queryRunnable on TaskExecutor,
 * which stamps lastQueryTime and sends the request. QueryCallback passes the reply body to
 * handleQueryResponse only if no later query has started since. Results go through setFreeState,
 * which updates the atomic flag, tells VoiceManager and posts a UI event, and through
 * saveFreeStatus, which stores the client IP, user key and flag together. On construction, init
 * restores the saved flag only when the stored client IP still matches the current one.
 */
package com.baidu.hi.logic;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.LocalLog;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.CuidProvider;
import com.baidu.hi.utils.ImsiProvider;
import com.baidu.hi.utils.IpFormatter;
import com.baidu.hi.utils.LocalIpProvider;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.presenter.VoiceManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HolyCardLogic {

    /**
     * Built lazily by getInstance with double-checked locking; volatile so other threads see the
     * fully constructed object.
     */
    private static volatile HolyCardLogic instance;

    private HolyCardLogic() {
        init();
    }

    public static HolyCardLogic getInstance() {
        if (instance == null) {
            synchronized (HolyCardLogic.class) {
                if (instance == null) {
                    instance = new HolyCardLogic();
                }
            }
        }
        return instance;
    }


    /**
     * Carrier guessed from the SIM's IMSI; toString gives the name sent as the network request
     * parameter.
     */
    private enum Operator {
        CMNET("CMNET"), UNICOM("UNICOM"), TELECOM("TELECOM"), UNKNOWN("UNKNOWN");
        private final String operatorName;

        Operator(String operatorName) {
            this.operatorName = operatorName;
        }

        @Override
        public String toString() {
            return operatorName;
        }
    }

    /**
     * Request parameter names, picked by index in queryFreeStatus.
     */
    private static final String[] paramKeys = {"localip", "appid", "cuid", "network", "signature", "clientip"};

    private static final String TAG = "HolyCardLogic";

    /**
     * Current free-data answer, read by isFree from any thread; seeded by init and changed only
     * through setFreeState.
     */
    private final AtomicBoolean freeState = new AtomicBoolean(false);
    /**
     * Start time in milliseconds of the newest query, or -1 before the first; each QueryCallback
     * keeps its own copy to detect stale replies.
     */
    long lastQueryTime = -1;
    /**
     * Last toast choice computed in handleQueryResponse and passed on to setFreeState.
     */
    public boolean freeFlag = false;

    // saved status format: clientIp_userKey_free
    private String[] getSavedStatusParts() {
        // Reads the preference twice; with nothing stored it returns an array of three nulls, so
        // index 1 yields null instead of throwing.
        if (PreferenceUtil.getHolyCardStatus() != null) {
            return PreferenceUtil.getHolyCardStatus().split("_");
        }
        return new String[3];
    }

    private void saveFreeStatus(boolean free, String clientIp, String userKey) {
        PreferenceUtil.setHolyCardStatus(String.format(Locale.getDefault(), "%s_%s_%s",
                clientIp, userKey, Boolean.toString(free)));
        LogUtil.d(TAG, "set free status to " + free);
    }

    private void onFreeDataError(int statusCode, String message, String response) {
        // Only status 4 triggers a retry, 30 000 ms later through scheduleQuery; every other code,
        // including the 101 used for JSON errors, is only logged.
        switch (statusCode) {
            case 4:// query again after 30 seconds
                scheduleQuery(30 * 1000);
                break;
            default:
                break;
        }
        LogUtil.w(TAG, "Free Data Response Error :: "
                + "message = " + message + ", "
                + "response = " + response);
    }

    private String getClientIp() {
        byte[] clientIpBytes = ByteUtil.intToBytes((int) LocalLog.getVisibleIp());
        String clientIp = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                clientIpBytes[3] & 0xFF,
                clientIpBytes[2] & 0xFF,
                clientIpBytes[1] & 0xFF,
                clientIpBytes[0] & 0xFF);
        LogUtil.d(TAG, "setClientIp :: clientIp = " + clientIp);
        return clientIp;
    }

    private void setFreeState(boolean free, boolean showtoast) {
        // Notifies VoiceManager with the toast choice and the current connectivity, then posts the
        // new value as a boolean UI event.
        freeState.set(free);
        VoiceManager.getInstance().onFreeDataStatusChanged(showtoast, free, NetworkUtil2.isConnected());
        UIEvent.getInstance().postBooleanEvent(131128, free);
    }

    private void init() {
        // Runs once, from the constructor. The saved flag is used only for the same client IP;
        // otherwise freeState keeps its false default. split always yields at least one part, and
        // the length check covers entries with fewer than three.
        String saveStatus = PreferenceUtil.getHolyCardStatus();
        if (saveStatus != null) {
            String[] status = saveStatus.split("_");
            if (status[0].equals(getClientIp())) {
                freeState.set(status.length > 2 && Boolean.parseBoolean(status[2]));
            }
        }
        LogUtil.d(TAG, "init() :: Status in Preference is " + freeState.get());
    }

    Operator getOperator() {
        // IMSI prefixes are the mobile country code plus network code; an empty IMSI or an
        // unlisted prefix yields UNKNOWN, which handleQueryResponse ignores.
        String imsi = ImsiProvider.getImsi(HiApplication.context, true);
        if (StringUtils2.isNotEmpty(imsi)) {

            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                return Operator.CMNET;
            } else if (imsi.startsWith("46001")) {
                return Operator.UNICOM;
            } else if (imsi.startsWith("46003")) {
                return Operator.TELECOM;
            }
        }

        return Operator.UNKNOWN;
    }

    public boolean isFree() {
        return freeState.get();
    }

    void queryFreeStatus(Operator operator) {
        // Builds the query from local IP, a fixed app id, device id, carrier name and client IP,
        // and hands the lastQueryTime just set by queryRunnable to the callback so outdated
        // replies can be recognised.
        Map<String, String> params = new HashMap<>();

        String localip = IpFormatter.format(LocalIpProvider.getLocalIp
                (HiApplication.context), true);
        String cuid = CuidProvider.getCUID(HiApplication.context);
        String clientIp = getClientIp();

        params.put(paramKeys[0], localip);
        params.put(paramKeys[1], "0011");
        params.put(paramKeys[2], cuid);
        params.put(paramKeys[3], operator.toString());
        params.put(paramKeys[5], clientIp);

        LogUtil.d(TAG, "start query :: params are " + params.toString());
        HttpClientMgr.getInstance().request("https://userident.baidu.com/userident/find", params, null,
                new QueryCallback(operator, lastQueryTime, clientIp));

    }

    /**
     * Only UNICOM and TELECOM replies are parsed; every other carrier returns without touching any
     * state.
     */
    void handleQueryResponse(String response, Operator operator, String clientIp) {
        int statusCode;
        String userKey;
        String product;
        LogUtil.d(TAG, "Query Success :: "
                + "response = " + response);
        switch (operator) {
            case UNICOM:
            case TELECOM:
                try {
                    JSONObject json = new JSONObject(response);
                    statusCode = json.getInt("status");
                    // A nonzero status sets the state to not free, with a toast unless the stored
                    // user key is a single space (a null stored key also toasts); nothing is
                    // saved, and onFreeDataError may schedule a retry.
                    if (statusCode != 0) {
                        String free_flag = getSavedStatusParts()[1];
                        if (" ".equals(free_flag)) {
                            freeFlag = false;
                        } else {
                            freeFlag = true;
                        }
                        setFreeState(false, freeFlag);
                        onFreeDataError(statusCode, json.getString("message"), response);
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    product = data.getString("product");
                    userKey = data.getString("userkey");
                    // A nonzero product means free data, saved with the user key and shown without
                    // a toast. Product 0 saves not free and toasts only when the user key differs
                    // from the stored one, e.g. stored abc and received xyz shows a toast.
                    if (Integer.parseInt(product) != 0) {
                        setFreeState(true,false);
                        saveFreeStatus(true, clientIp, userKey);
                    } else {
                        if (userKey.equals(getSavedStatusParts()[1])) {
                            freeFlag = false;
                        } else {
                            freeFlag = true;
                        }
                        setFreeState(false, freeFlag);
                        saveFreeStatus(false, clientIp, userKey);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFreeDataError(101, "Json Parse Exception！", response);
                }
                break;
            case CMNET:
            case UNKNOWN:
            default:
                // 其它运营商均不处理！
                return;
        }
    }

    public void scheduleQuery(long delay) {
        // Synchronized so overlapping calls post the runnable one at a time. Queries run only when
        // getNetType returns "1"; any other network type clears the free state at once, without a
        // toast.
        synchronized (this) {
            String netType = NetworkUtil2.getNetType(HiApplication.context);
            if (netType.equals("1")) {
                if (delay == 0) {
                    TaskExecutor.getInstance().execute(queryRunnable);
                } else {
                    TaskExecutor.getInstance().executeDelayed(queryRunnable, delay);
                }
            } else {
                setFreeState(false, false);
            }
        }
    }

    private final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // Stamping the time here makes every earlier QueryCallback's requestTime outdated.
            lastQueryTime = System.currentTimeMillis();
            queryFreeStatus(getOperator());
        }
    };

    private class QueryCallback implements MessageListener {
        final Operator operator;
        final long requestTime;
        final String clientIp;

        QueryCallback(Operator operator, long requestTime, String clientIp) {
            this.operator = operator;
            this.requestTime = requestTime;
            this.clientIp = clientIp;
        }

        @Override
        public void fail(int http, String url) {
            // Failures are only logged: no retry is scheduled and the free state stays as it was.
            LogUtil.w(TAG, "Query Failed :: "
                    + "http code = " + http + ", "
                    + "http url = " + url);
        }

        @Override
        public void receive(String s) {
            // ignore responses of outdated queries
            if (requestTime == lastQueryTime) {
                handleQueryResponse(s, operator, clientIp);
            }
        }
    }
}
