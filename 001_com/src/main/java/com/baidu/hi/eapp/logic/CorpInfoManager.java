/*
 * Serves corp details through CorpManagerResultCallback. getCorpInfo first checks the corp table
 * through CorpLogic. On a miss it posts corp_id to CorpLogic.corpInfoUrl and hands the text answer
 * to parseCorp. A parsed corp is written with CorpDatabase.replaceEntity before the caller hears
 * of it, so a later call for the same id is answered from the table without a request. Each path
 * ends in one callback method.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.eapp.database.CorpDatabase;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up a corp's details by id: the corp table first, else the server's corp answer, which is
 * then stored in the corp table.
 */
public class CorpInfoManager {
    private static final String TAG = "CorpInfoManager";

    /**
     * volatile, so the double-checked locking in getInstance cannot hand another thread a
     * half-built object.
     */
    private static volatile CorpInfoManager instance;

    public static CorpInfoManager getInstance() {
        if (instance == null) {
            synchronized (CorpInfoManager.class) {
                if (instance == null) {
                    instance = new CorpInfoManager();
                }
            }
        }
        return instance;
    }

    private CorpInfoManager() {
    }

    /**
     * A stored corp answers at once with onReceiveCorpAllInfo. Otherwise the server is asked:
     * no answer, a code other than 200 or no corp in it is onNetFail; a corp that cannot be
     * stored is onNetSuccessCacheFail.
     */
    public void getCorpInfo(final long corpId, final CorpManagerResultCallback callback) {
        CorpEntity stored = CorpLogic.getInstance().getCorpById(corpId);
        if (stored != null) {
            // A stored corp is answered on the caller's own thread, before getCorpInfo returns; a
            // miss is answered from the HTTP listener instead, so callers must cope with both.
            callback.onReceiveCorpAllInfo(stored);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("corp_id", String.valueOf(corpId));
        HttpClientMgr.getInstance().request(CorpLogic.corpInfoUrl, params, new MessageListener() {
            @Override
            public void fail(final int code, final String msg) {
                LogUtil.d(TAG, "getCorpInfo fail " + code);
                // The code and message are only logged, so the caller cannot tell a network error
                // from a server error.
                callback.onNetFail();
            }

            @Override
            public void receive(final String msg) {
                // A malformed answer, a code other than 200, a missing corp object and a different
                // corp id all come back as null, and are treated like a failed request.
                CorpEntity corp = parseCorp(msg, corpId);
                if (corp == null) {
                    callback.onNetFail();
                    return;
                }
                CorpDatabase database = CorpDatabase.getInstance();
                // A missing database counts as a failed store: the caller gets
                // onNetSuccessCacheFail and no corp, even though the server sent one.
                if (database == null || !database.replaceEntity(corp)) {
                    callback.onNetSuccessCacheFail();
                    return;
                }
                callback.onReceiveCorpAllInfo(corp);
            }
        });
    }

    /** The asked corp of a code 200 answer, read as CorpLogic reads the current corp's; else null. */
    static CorpEntity parseCorp(String msg, long corpId) {
        // optInt and optLong give 0 when a key is missing. An answer without code fails the 200
        // check, and one without id fails the id check unless 0 was asked for.
        try {
            JSONObject response = new JSONObject(msg);
            JSONObject corpObj = response.optJSONObject("corp");
            // An answer about another corp than the one asked for is no answer.
            if (response.optInt("code") != 200 || corpObj == null || corpObj.optLong("id") != corpId) {
                return null;
            }
            CorpEntity corp = new CorpEntity();
            corp.setCorpId(corpId);
            // The short name wins when it has non-blank text, and optString yields an empty string
            // for a missing key. For example, with shortName missing and name "Corp A", the corp
            // name is "Corp A".
            String shortName = corpObj.optString("shortName");
            String name = corpObj.optString("name");
            corp.setCorpName(StringUtils2.isNotBlank(shortName) ? shortName : name);
            // The entire name always holds the full name, whichever name became the corp name.
            corp.setEntireName(name);
            corp.setLogo(corpObj.optString("logo"));
            corp.setQrcode(corpObj.optString("qrcodeUrl"));
            return corp;
        } catch (JSONException e) {
            LogUtil.d(TAG, "Failed to parse corp info !");
            return null;
        }
    }
}
