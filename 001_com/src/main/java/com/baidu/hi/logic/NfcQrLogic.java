/*
 * Opens a company app's web page for a scanned code, finding the app by agent id among the apps of
 * the current account's company. Both public methods look the app up through EappLogic and then
 * hand off to open, which adds the code as a URL-encoded nfc_param query parameter and starts
 * HiAppActivity_ in a new task. The singleton holds no state of its own, so its methods can be
 * called in any order.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codes that a company app puts on a tag or a QR code (or that a meeting box hands out): they
 * name the app by agent id and carry data only that app can read. The app is opened on its page
 * with the data as the parameter "nfc_param" (JSON: agent_id, data), so it can check the code.
 */
public class NfcQrLogic {

    private static final String TAG = "NfcQrLogic";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile NfcQrLogic instance;

    private NfcQrLogic() {
    }

    public static NfcQrLogic getInstance() {
        if (instance == null) {
            synchronized (NfcQrLogic.class) {
                // Checked again under the lock so that two threads racing past the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new NfcQrLogic();
                }
            }
        }
        return instance;
    }

    /**
     * A scanned app code: opens the app of agentId on url (its own page when url is empty).
     * Returns 1 when the app was opened, -1 when the user's company has no such app.
     */
    public int parseNfcParam(Context context, long agentId, String data, String url) {
        // The lookup is scoped to the current company id, so an agent id from another company
        // finds nothing and yields -1.
        EappEntity eapp = EappLogic.getInstance().getEappByCorp(agentId, AccountManager.getInstance().getCorpId());
        if (eapp == null) {
            LogUtil.e(TAG, "parseNfcParam: no app " + agentId);
            return -1;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("agent_id", agentId);
            // A null data value is stored as an empty string, so the JSON always carries a "data"
            // key.
            params.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseNfcParam", e);
            // A JSON failure also returns -1, so callers cannot tell it apart from a missing app.
            return -1;
        }
        open(context, eapp, url, params);
        return 1;
    }

    /** Has the app of agentId check the code in params (agent_id, data) on its own page. */
    public void sendVerifyRequest(long agentId, String appName, JSONObject params) {
        EappEntity eapp = EappLogic.getInstance().getEappByCorp(agentId, AccountManager.getInstance().getCorpId());
        if (eapp == null) {
            LogUtil.e(TAG, "sendVerifyRequest: no app " + agentId + " " + appName);
            return;
        }
        // The application context works here only because open sets FLAG_ACTIVITY_NEW_TASK, which
        // Android requires when starting an activity from outside an activity.
        open(HiApplication.context, eapp, null, params);
    }

    private static void open(Context context, EappEntity eapp, String url, JSONObject params) {
        // A null or empty url falls back to the app's own URL, and a null app URL becomes an empty
        // string.
        String page = url == null || url.isEmpty() ? eapp.getUrl() : url;
        if (page == null) {
            page = "";
        }
        try {
            page += (page.contains("?") ? "&" : "?") + "nfc_param=" + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "open", e);
        }
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", page);
        intent.putExtra("hiAppKey", "" + eapp.getAgentId());
        intent.putExtra("title", eapp.getName());
        intent.putExtra("is_root", true);
        intent.putExtra("type", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
