/*
 * Turns stored agent records (AgentInfo) into PublicAccount objects for the screens and back.
 * Reads go through the cache or straight to the database and are mapped by toAccount; writes start
 * from the cached record, so toAgentInfo only overwrites the fields an account carries.
 * sortAndIndexAccounts gives a list its section keys for an indexed view, and putSetting sends one
 * profile switch to the server, reporting back only when it doesn't take. The class holds no state
 * besides its singleton.
 */
package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.cache.PublicAccountCache;
import com.baidu.hi.common.Constant;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.kx.util.UtilPinyin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Public accounts as the screens show them (PublicAccount), kept in the same store as the chats'
 * agents: PublicAccountCache over the pubaccounts table (PublicAccountDBUtil), read and parsed
 * through AgentInfoLogic.
 */
public class PublicAccountLogic {

    private static final String TAG = "PublicAccountLogic";

    private static volatile PublicAccountLogic instance;

    /**
     * Called when a setting could not be stored on the server, so the screen can undo it.
     */
    public interface PublicAccountCallback extends Callback {
    }

    public static PublicAccountLogic getInstance() {
        if (instance == null) {
            synchronized (PublicAccountLogic.class) {
                if (instance == null) {
                    instance = new PublicAccountLogic();
                }
            }
        }
        return instance;
    }

    private PublicAccountLogic() {
    }

    /**
     * @return the account with this id from the cache, which reads the database on a miss; null
     * when neither has it
     */
    public PublicAccount getAccountFromCache(long accountId) {
        // toAccount builds a new PublicAccount on each call, so changes to the result reach the
        // store only through saveAccount.
        return toAccount(PublicAccountCache.getInstance().get(accountId));
    }

    /**
     * Same as getAccountFromCache.
     */
    public PublicAccount getPublicAccount(long accountId) {
        return getAccountFromCache(accountId);
    }

    /**
     * @return the account only while the user follows it, else null
     */
    public PublicAccount getFollowedAccountFromCache(long accountId) {
        PublicAccount account = getAccountFromCache(accountId);
        return account != null && account.isFollowed() ? account : null;
    }

    /**
     * Reads the account from the database, past the cache.
     */
    public PublicAccount findAccount(long accountId) {
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        // Null without a database helper, and null whenever findById gives no record.
        return db == null ? null : toAccount(db.findById(accountId));
    }

    /**
     * @return every followed account, empty when none is stored or nobody is signed in
     */
    public List<PublicAccount> getFollowedAccounts() {
        return findAccounts("followed=?", new String[]{"1"});
    }

    /**
     * @return the followed accounts that belong to a company (corp id set)
     */
    public List<PublicAccount> getFollowedCorpAccounts() {
        return findAccounts("followed=? AND corp_id>?", new String[]{"1", "0"});
    }

    /**
     * where and args go to the table query, the ? placeholders filled in order; records that map
     * to null are left out, so the list never holds null.
     */
    private List<PublicAccount> findAccounts(String where, String[] args) {
        List<PublicAccount> accounts = new ArrayList<>();
        PublicAccountDBUtil db = PublicAccountDBUtil.getInstance();
        if (db == null) {
            return accounts;
        }
        // The records come back untyped and are cast one by one to AgentInfo.
        List list = db.findList(where, args, null);
        if (list != null) {
            for (Object info : list) {
                PublicAccount account = toAccount((AgentInfo) info);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    /**
     * Gives each account its section key, the upper-case first letter of its name's pinyin ("#"
     * for any other first character), and sorts the list by key and name. Accounts whose ids are
     * in newIds get a key starting with a space, so they come first under the "new" title.
     */
    public List<PublicAccount> sortAndIndexAccounts(List<PublicAccount> accounts, Set<Long> newIds) {
        if (accounts == null) {
            return null;
        }
        // The copy leaves the caller's list order as it was, but the sort keys are written onto
        // the caller's own account objects.
        List<PublicAccount> sorted = new ArrayList<>(accounts);
        for (PublicAccount account : sorted) {
            String key = sectionKey(account.getName());
            if (newIds != null && newIds.contains(account.getAccountId())) {
                // A space sorts before '#' and every letter, so e.g. " B" lands ahead of "A"; new
                // accounts still order among themselves by their letter.
                key = " " + key;
            }
            account.setSortKey(key);
        }
        Collections.sort(sorted, new Comparator<PublicAccount>() {
            @Override
            public int compare(PublicAccount lhs, PublicAccount rhs) {
                // Keys compare as plain strings: " A" < " B" < "#" < "A" < "Z", so the "#" section
                // comes before the letters.
                int byKey = lhs.getSortKey().compareTo(rhs.getSortKey());
                if (byKey != 0) {
                    return byKey;
                }
                // Within a section, names order by lower-cased pinyin, worked out again on every
                // comparison.
                return pinyin(lhs.getName()).compareTo(pinyin(rhs.getName()));
            }
        });
        return sorted;
    }

    /**
     * A name whose pinyin starts with "b" gives "B"; an empty name, or pinyin starting with a
     * digit or other sign, gives "#".
     */
    static String sectionKey(String name) {
        String pinyin = pinyin(name);
        if (pinyin.length() > 0) {
            char first = Character.toUpperCase(pinyin.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    private static String pinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String pinyin = UtilPinyin.toPinyin(name);
        // Locale.ENGLISH keeps the lower-casing the same whatever the device locale; surrounding
        // spaces are trimmed so they can't decide the order.
        return pinyin == null ? "" : pinyin.trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Stores the account in the database and the cache; what it doesn't carry (the form) keeps
     * its stored value.
     */
    public void saveAccount(PublicAccount account) {
        if (account == null) {
            return;
        }
        // The cached record is the base so fields PublicAccount doesn't set survive the save;
        // toAgentInfo writes onto that same object.
        AgentInfo stored = PublicAccountCache.getInstance().get(account.getAccountId());
        AgentInfoLogic.getInstance().saveAgentInfo(toAgentInfo(account, stored));
    }

    /**
     * Stores an account the server sent anew (the chat's account event); null is ignored.
     */
    public void updateAccount(PublicAccount account) {
        saveAccount(account);
    }

    /**
     * Reads an account from the server's JSON ("contact" entry).
     */
    public PublicAccount parseAccount(JSONObject json) {
        // Yields null whenever parseAgentInfo returns null.
        return toAccount(AgentInfoLogic.getInstance().parseAgentInfo(json));
    }

    /**
     * Sends one switch of the account's profile (key = the item's value) to the server. The
     * callback is called only when the server refuses it or can't be reached.
     */
    public void putSetting(long accountId, String key, boolean on, final PublicAccountCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("puid", accountId);
            params.put("key", key);
            // The switch goes as 1 or 0, with the account id as puid.
            params.put("value", on ? 1 : 0);
        } catch (JSONException e) {
            LogUtil.e(TAG, "putSetting", e);
        }
        HttpClientMgr.getInstance().post(Constant.PUBLIC_ACCOUNT_BASE_URL + "set_public_account_setting",
                params, null, new MessageListener() {
                    @Override
                    public void receive(String result) {
                        // A reply that arrives but isn't success passes its text to the callback;
                        // a success calls nothing.
                        if (!isSuccess(result) && callback != null) {
                            callback.doInEnd(result);
                        }
                    }

                    @Override
                    public void fail(int code, String response) {
                        LogUtil.e(TAG, "putSetting failed: " + code + " " + response);
                        if (callback != null) {
                            // Null here, unlike the refused case, tells the caller the server gave
                            // no usable reply.
                            callback.doInEnd(null);
                        }
                    }
                });
    }

    /**
     * A reply counts as success when it is JSON whose "code" is 0 (or absent).
     */
    static boolean isSuccess(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            // e.g. {"code":0} and {} are success; {"code":5} and a non-JSON "ok" are not.
            return new JSONObject(result).optInt("code", 0) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    static PublicAccount toAccount(AgentInfo info) {
        if (info == null) {
            return null;
        }
        PublicAccount account = new PublicAccount();
        account.setAccountId(info.getId());
        // The same id fills both accountId and puid.
        account.setPuid(info.getId());
        account.setAgentId(info.getAgentId());
        account.setCorpId(info.getCorpId());
        account.setName(info.getName());
        account.setPicUrl(info.getAvatar());
        account.setDescription(info.getDescription());
        account.setVerifyInfo(info.getVerifyInfo());
        account.setMenu(info.getMenuJson());
        account.setProfile(info.getFormJson());
        account.setAbility(info.getAbility());
        account.setLm(info.getLm());
        account.setUpdateTime(info.getUpdateTime());
        account.setFollowed(info.isFollowed());
        account.setBlock(info.getBlock());
        account.setScheme(info.getPermission());
        return account;
    }

    static AgentInfo toAgentInfo(PublicAccount account, AgentInfo stored) {
        // With no stored record a fresh AgentInfo is filled, so its form stays unset.
        AgentInfo info = stored != null ? stored : new AgentInfo();
        info.setId(account.getAccountId());
        info.setAgentId(account.getAgentId());
        info.setCorpId(account.getCorpId());
        info.setName(account.getName());
        info.setAvatar(account.getAvatar());
        info.setDescription(account.getDescription());
        info.setVerifyInfo(account.getVerifyInfo());
        info.setMenuJson(account.getMenu());
        info.setAbility(account.getAbility());
        info.setLm(account.getLm());
        info.setUpdateTime(account.getUpdateTime());
        info.setFollowed(account.isFollowed());
        info.setBlock(account.getBlock());
        info.setPermission(account.getScheme());
        return info;
    }
}
