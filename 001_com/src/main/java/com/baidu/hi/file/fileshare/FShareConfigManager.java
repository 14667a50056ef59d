/*
 * Keeps the storage host held by BosConfig in step with a server setting. synchronizeConfig first
 * reapplies a host cached in preferences, once per instance. Then, if at least a day has passed
 * since the last stored sync, it posts a query for the bospub setting. A successful reply goes to
 * saveConfig, which caches the host with the server time and applies it. The preference keys
 * "bospub" and "BoshostTimestamp" are shared by saveConfig, restoreConfig and isSyncDue, so
 * renaming one breaks the others.
 */
package com.baidu.hi.file.fileshare;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.file.bos.BosConfig;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.mail.utils.LogUtils;

public class FShareConfigManager {
    private static final String apiBaseUrl = Constant.FSHARE_BASE_URL;

    /**
     * Set while the cached host has not yet been restored; synchronizeConfig clears it after the
     * first restore, so later calls skip straight to the due check.
     */
    private boolean configRestored = true;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static final FShareConfigManager instance = new FShareConfigManager();
    }

    FShareConfigManager() {
    }

    public static FShareConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private void restoreConfig() {
        // An empty cached value means no earlier sync saved a host, so BosConfig keeps whatever
        // host it already has.
        String restoreBosHost = PreferenceUtil.getString("bospub", "");
        if (!TextUtils.isEmpty(restoreBosHost)) {
            applyBosHost(restoreBosHost);
        } else {
            LogUtil.e("FShareConfigManager", "restoreConfig empty bosHost, using defaulst " + BosConfig.getHost());
        }
    }

    // 距上次同步不足一天则无需同步
    private boolean isSyncDue() {
        // Zero means no sync time has ever been stored, which forces a sync.
        long timeLastSynced = PreferenceUtil.getLong("BoshostTimestamp", 0);
        if (timeLastSynced == 0) {
            return true;
        }
        long timeDiff = ServerTimeManager.getInstance().getServerTime() - timeLastSynced;
        // One day is 86,400,000 ms. For example, a sync stored at server time T and checked at T +
        // 3,600,000 returns false. A negative difference, where server time is behind the stored
        // stamp, also counts as not due.
        if (timeDiff < 1000 * 60 * 60 * 24) {
            return false;
        }
        return true;
    }

    private void applyBosHost(String bosHost) {
        // 切换BosHost
        if (!bosHost.equalsIgnoreCase(BosConfig.getHost())) {
            BosConfig.setEndpoint("https://" + bosHost);
            BosConfig.setHost(bosHost);
        } else {
            LogUtil.e("FShareConfigManager", "bosHost host not changed:" + bosHost);
        }
    }

    public void synchronizeConfig() {
        // 恢复之前缓存过的服务端配置信息
        if (configRestored) {
            restoreConfig();
            configRestored = false;
        }

        // 检查是否需要同步最新的服务端配置
        if (!isSyncDue()) {
            LogUtils.e("FShareConfigManager", "No need to sync");
            return;
        }

        // The request body asks the query endpoint for the single setting named bospub.
        final JSONObject usr_params = new JSONObject();
        try {
            usr_params.put("what", "bospub");
        } catch (JSONException e) {
            LogUtils.e("FShareConfigManager", "synchronizeConfig creating param fail", e);
            return;
        }

        HttpClientMgr.getInstance().post(apiBaseUrl + "/user/get/query",
                usr_params, null, new MessageListener() {
                    @Override
                    public void receive(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LogUtil.d("FShareConfigManager", "FShareConfigManager::onSuccess response:" + response);
                            try {
                                JSONObject json = JSON.parseObject(response);
                                int code = json.getInteger("code");
                                // Only code 0 carries a usable setting. Other codes are logged and
                                // leave the stored timestamp untouched, so the next call retries.
                                if (code == 0) {
                                    saveConfig(json.getString("bospub"));
                                } else {
                                    LogUtil.e("FShareConfigManager", "post::onSuccess code:" + code);
                                }
                            } catch (JSONException e) {
                                LogUtil.e("FShareConfigManager", "post::onSuccess parse reponse exception:", e);
                            }
                        } else {
                            LogUtil.e("FShareConfigManager", "post::onSuccess empty response");

                        }
                    }

                    @Override
                    public void fail(int status, String msg) {
                        // Network failures are only logged. No timestamp is stored, so the sync
                        // stays due.
                        LogUtil.e("FShareConfigManager", "post::onFailure:" + status);
                    }
                });
    }

    void saveConfig(String bosHost) {
        // An empty host is rejected before anything is stored, so the timestamp is not advanced
        // and a later call syncs again.
        if (TextUtils.isEmpty(bosHost)) {
            LogUtil.e("FShareConfigManager", "saveConfig empty bosHost");
            return;
        }

        // 保存
        PreferenceUtil.putString("bospub", bosHost);
        // Stamped with server time, the same clock isSyncDue subtracts from.
        PreferenceUtil.putLong("BoshostTimestamp", ServerTimeManager.getInstance().getServerTime());

        applyBosHost(bosHost);
    }

}
