/*
 * Singleton over PublicAccountCache, PublicAccountDBUtil and the public account server. Lookups go
 * through the cache, which calls loadAgentInfo on a miss; writes go to the database. Server calls
 * post JSON through HttpClientMgr and pass replies to ContactsMessageListener or
 * ContactMessageListener along with the callback. Pruning needs three calls in order:
 * markAllInvalid, setInvalidate with 0 for each listed puid, then deleteInvalid.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;

import com.baidu.hi.cache.PublicAccountCache;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Public accounts (agents) of chats: kept in PublicAccountCache over the pubaccounts table
 * (PublicAccountDBUtil), fetched from the public account server (Constant.PUBLIC_ACCOUNT_BASE_URL)
 * when missing, and marked invalid / deleted when the server's list no longer names them.
 */
public class AgentInfoLogic {

    private static final String TAG = "PublicAccountLogic";

    /**
     * Volatile, so that getInstance's double-checked creation never hands out a half-built
     * instance.
     */
    private static volatile AgentInfoLogic instance;

    /**
     * Completion hook of the fetches; the failure paths pass null.
     */
    public interface Callback extends com.baidu.hi.logic.Callback {
    }

    public static AgentInfoLogic getInstance() {
        if (instance == null) {
            synchronized (AgentInfoLogic.class) {
                if (instance == null) {
                    instance = new AgentInfoLogic();
                }
            }
        }
        return instance;
    }

    private AgentInfoLogic() {
    }

    // ------------------------------------------------------------------ local

    /**
     * @return the account with this id (puid, the same as its imid), from the cache or the
     * database; null when neither has it
     */
    public AgentInfo getAgentInfo(long id) {
        // The lookup aliases below all end here, so they share the cache's hit and miss behaviour.
        return PublicAccountCache.getInstance().get(id);
    }

    public AgentInfo getAgent(long id) {
        return getAgentInfo(id);
    }

    public AgentInfo getPublicAccount(long id) {
        return getAgentInfo(id);
    }

    public AgentInfo findAgentInfo(long imid) {
        return getAgentInfo(imid);
    }

    public AgentInfo findContact(long imid) {
        return getAgentInfo(imid);
    }

    /**
     * Reads one account from the database (PublicAccountCache calls this on a miss).
     */
    public AgentInfo loadAgentInfo(long id) {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        // PublicAccountDBUtil.getInstance may return null; that case is answered with null, just
        // as a missing row is.
        return db == null ? null : db.findById(id);
    }

    /**
     * Writes an account to the database and the cache.
     */
    public void saveAgentInfo(AgentInfo info) {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        // A null account or a missing database writes nothing.
        if (info != null && db != null) {
            db.updateEntity(info);
        }
    }

    public void savePublicAccounts(List<AgentInfo> accounts) {
        // A null list is ignored; otherwise each account is written on its own, with one update
        // per entry.
        if (accounts == null) {
            return;
        }
        for (AgentInfo info : accounts) {
            saveAgentInfo(info);
        }
    }

    /**
     * Marks every stored account invalid, before the server's list marks the valid ones again
     * with setInvalidate(puid, 0); deleteInvalid then drops the rest.
     */
    public void markAllInvalid() {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        if (db != null) {
            ContentValues values = new ContentValues();
            // temp_validate 1 marks a row invalid and 0 marks it valid; deleteInvalid removes the
            // rows still at 1.
            values.put("temp_validate", 1);
            db.updateAll(values);
        }
    }

    public void setInvalidate(long puid, int invalid) {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("temp_validate", invalid);
            // Matches the _id column against the puid.
            db.updateById(values, "_id", puid);
        }
    }

    public void deleteInvalid() {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        if (db == null) {
            return;
        }
        // The invalid rows are read before the delete so their ids can still be dropped from the
        // cache afterwards; with the steps swapped there would be nothing left to read.
        List<AgentInfo> invalid = db.findList("temp_validate=?", new String[]{"1"}, null);
        db.deleteWhere("temp_validate=?", new String[]{"1"});
        if (invalid != null) {
            for (AgentInfo info : invalid) {
                // Dropping the ids from the cache keeps getAgentInfo from returning accounts whose
                // rows are gone.
                PublicAccountCache.getInstance().remove(info.getId());
            }
        }
    }

    // ------------------------------------------------------------------ server

    /**
     * Reads one account from the server's JSON ("contact" entry).
     */
    public AgentInfo parseAgentInfo(JSONObject json) {
        // Missing fields take org.json defaults: 0 for numbers, the empty string for texts, and 1
        // for ability. menu and profile are kept as JSON text only when they are present as
        // objects; otherwise they are left unset.
        AgentInfo info = new AgentInfo();
        info.setId(json.optLong("puid"));
        info.setCorpId(json.optLong("corp_id"));
        info.setAgentId(json.optLong("agent_id"));
        info.setName(json.optString("name", ""));
        info.setAvatar(json.optString("pic_url", ""));
        info.setDescription(json.optString("description", ""));
        info.setVerifyInfo(json.optString("verify_info", ""));
        info.setUpdateTime(json.optLong("last_update_time"));
        info.setAbility(json.optInt("ability", 1));
        info.setLm(json.optLong("lm"));
        JSONObject menu = json.optJSONObject("menu");
        if (menu != null) {
            info.setMenuJson(menu.toString());
        }
        JSONObject profile = json.optJSONObject("profile");
        if (profile != null) {
            info.setFormJson(profile.toString());
        }
        return info;
    }

    /**
     * Fetches accounts by puid; callback gets the List of AgentInfo, or null on failure. Nothing
     * is saved here.
     */
    public void fetchAgentInfos(Long[] puids, Callback callback) {
        // Builds a body of the form {"puids":[...]}. A JSONException is only logged, and the
        // request is still sent with whatever params holds by then.
        JSONObject params = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // A null puids array throws here, before any request is made.
            for (Long puid : puids) {
                ids.put(puid);
            }
            params.put("puids", ids);
        } catch (JSONException e) {
            LogUtil.e(TAG, "fetchAgentInfos", e);
        }
        // Same endpoint as getAgentInfoByImid, but with a puids array instead of a single puid,
        // and with a different listener class.
        HttpClientMgr.getInstance().post(Constant.PUBLIC_ACCOUNT_BASE_URL + "get_public_account_info",
                params, null, new ContactsMessageListener(this, callback));
    }

    /**
     * Fetches one account by imid; callback gets the AgentInfo, or null on failure.
     */
    public void getAgentInfoByImid(long imid, com.baidu.hi.logic.Callback callback) {
        JSONObject params = new JSONObject();
        try {
            // A single puid key; the server answer goes to ContactMessageListener along with the
            // callback.
            params.put("puid", imid);
        } catch (JSONException e) {
            LogUtil.e(TAG, "getAgentInfoByImid", e);
        }
        HttpClientMgr.getInstance().post(Constant.PUBLIC_ACCOUNT_BASE_URL + "get_public_account_info",
                params, null, new ContactMessageListener(this, callback));
    }

    /**
     * Sends a link the user tapped in an account's message back to that account.
     */
    public void sendUrlMessage(final String url, long fromImid, long toImid) {
        // Sends sender, receiver and link as from, to and url. The outcome is only logged; the
        // caller gets no callback.
        JSONObject params = new JSONObject();
        try {
            params.put("from", fromImid);
            params.put("to", toImid);
            params.put("url", url);
        } catch (JSONException e) {
            LogUtil.e(TAG, "sendUrlMessage", e);
        }
        HttpClientMgr.getInstance().post(Constant.PUBLIC_ACCOUNT_BASE_URL + "send_url_message", params, null,
                new MessageListener() {
                    @Override
                    public void receive(String json) {
                        LogUtil.d(TAG, "sendUrlMessage done: " + url);
                    }

                    @Override
                    public void fail(int code, String response) {
                        LogUtil.e(TAG, "sendUrlMessage failed: " + code + " " + response);
                    }
                });
    }
}
