/*
 * Fetches a corporate permission record over HTTP and keeps its sdurl, ccurl and wm values both in
 * fields of a lazily created singleton and in preferences. scheduleRefresh hands a RefreshListener
 * to CacheRefreshManager under key 23, and that listener's refresh() calls fetchCorpPermission.
 * fetchCorpPermission posts the saved "ims" value. A code 200 reply with data overwrites fields
 * and preferences, a 304 reloads the fields from preferences, and anything else clears both. Apart
 * from that, an EappEntity list set by callers backs the name lookup and the agent_id check in
 * checkAgentPermission.
 */
package com.baidu.hi.logic;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.entity.json.CorpPermission;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.mail.eas.lib.base.Strings;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdUrlManager {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile SdUrlManager instance;

    private static final String CORP_PERMISSION_URL = Constant.API_BASE_URL + "corppermission/get";

    /**
     * Package-private and written from the HTTP callback; after clearCorpPermission these are
     * null, null and 0.
     */
    String sdurl;
    String ccurl;
    int wmFlag;

    /**
     * 适用应用列表
     */
    private List<EappEntity> eappEntities;

    private SdUrlManager() {

    }

    public static SdUrlManager getInstance() {
        // The outer check skips locking once created, and the inner check stops two threads that
        // both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdUrlManager.class) {
                if (instance == null) {
                    instance = new SdUrlManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when no "ims" was saved, for example right after clearCorpPermission, so the
     * next post goes out with a null body object.
     */
    private JSONObject buildImsRequest() {
        String lastImsTime = PreferenceUtil.getString("ims");//保存的更新时间
        if (lastImsTime != null) {
            try {
                JSONObject jObjImSend = new JSONObject();
                jObjImSend.put("ims", lastImsTime);
                return jObjImSend;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public List<EappEntity> getEappEntities() {
        return eappEntities;
    }

    /**
     * Key 23 identifies this cache in CacheRefreshManager. The same key and listener are passed to
     * updateCacheTimestamp after each reply.
     */
    public void scheduleRefresh() {
        CacheRefreshManager.getInstance().shouldRefresh(23, getRefreshListener(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * Built once and reused so the same listener object is passed to both shouldRefresh and
     * updateCacheTimestamp.
     */
    private RefreshListener refreshListener;

    RefreshListener getRefreshListener() {
        if (refreshListener == null) {
            refreshListener = new RefreshListener();
        }
        return refreshListener;
    }

    class RefreshListener implements Refreshable {

        @Override
        public void refresh() {
            getInstance().fetchCorpPermission();
        }
    }

    void fetchCorpPermission() {
        // When offline the method returns without a request and without touching the cache
        // timestamp.
        if (!NetworkUtil2.isConnected()) {
            return;
        }
        JSONObject jObjImSend = buildImsRequest();

        HttpClientMgr.getInstance().postJson(CORP_PERMISSION_URL, jObjImSend,
                null, new MessageListener() {
                    @Override
                    public void fail(int code, String header) {
                        // A transport failure clears all stored values but, unlike the receive
                        // path, does not record a refresh timestamp.
                        clearCorpPermission();
                        LogUtil.e("ShareToOtherPlatformLogic", "getCorpPermission::network request fail code:" + code);
                    }

                    @Override
                    public void receive(String content) {

                        try {
                            LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermission::receive: " + content);
                            // If parsing yields null, the getCode call below throws and the catch
                            // clears state.
                            CorpPermission sharePermissonInfo = com.alibaba.fastjson.JSONObject.parseObject(content, CorpPermission.class);
                            LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermission::解析成功");
                            if (sharePermissonInfo.getCode() == 200 && sharePermissonInfo.getData() != null) {
                                //获取到url
                                LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermission::获取到url");
                                sdurl = sharePermissonInfo.getData().getSdurl();
                                ccurl = sharePermissonInfo.getData().getCcurl();
                                wmFlag = sharePermissonInfo.getData().getWm();
                                String[] dn = sharePermissonInfo.getData().getShareDn();
                                // A missing white list removes the saved copy but leaves
                                // ShareManager.shareWhiteList holding its previous array.
                                if (dn != null) {
                                    com.baidu.hi.share.ShareManager.shareWhiteList = dn;
                                    PreferenceUtil.putString("KEY_SHARE_WHITE_LIST", JSON.toJSONString(dn));
                                } else {
                                    PreferenceUtil.removeString("KEY_SHARE_WHITE_LIST");
                                }
                                //将取的的新时间 放进去！！！同时存入到sp文件夹
                                PreferenceUtil.putString("ims", sharePermissonInfo.getLm() + "");
                                PreferenceUtil.putString("sdurl", sdurl);
                                PreferenceUtil.putString("ccurl", ccurl);
                                PreferenceUtil.saveInt("wm", wmFlag);
                                LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermission::sdurl:" + sdurl + " |ccurl:" + ccurl + " |wm:" + wmFlag);
                            } else if (sharePermissonInfo.getCode() == 304) {
                                //从本地取url
                                sdurl = PreferenceUtil.getString("sdurl");
                                ccurl = PreferenceUtil.getString("ccurl");
                                wmFlag = PreferenceUtil.getIntValue("wm");
                                LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermissionFromLocal::sdurl:" + sdurl + "|ccurl:" + ccurl);
                            } else {
                                LogUtil.d("ShareToOtherPlatformLogic", "getCorpPermission::code:" + sharePermissonInfo.getCode());
                                clearCorpPermission();
                            }
                        } catch (Exception e) {
                            LogUtil.e("ShareToOtherPlatformLogic", "getCorpPermission::解析失败:" + e);
                            clearCorpPermission();
                        }
                        // Runs after each of the three code branches and after a parse exception,
                        // so every received reply records the time.
                        CacheRefreshManager.getInstance().updateCacheTimestamp(23, getRefreshListener(), ServerTimeManager.getInstance().getServerTime());
                    }
                });
    }

    /**
     * Clears both layers, so isWatermarkEnabled and hasShareUrl return false until a new 200 reply
     * arrives.
     */
    public void clearCorpPermission() {
        PreferenceUtil.removeString("ims");
        PreferenceUtil.removeString("sdurl");
        PreferenceUtil.removeString("ccurl");
        PreferenceUtil.removeInt("wm");
        PreferenceUtil.removeString("KEY_SHARE_WHITE_LIST");
        sdurl = null;
        ccurl = null;
        wmFlag = 0;
    }

    public boolean isWatermarkEnabled() {
        // True if either the field or the saved "wm" equals 1. For example, a new process with
        // field 0 and saved 1 returns true before any fetch.
        if (wmFlag == 1 || PreferenceUtil.getIntValue("wm") == 1) {
            return true;
        }
        return false;
    }

    public boolean hasShareUrl() {
        // False only when both the field and the saved sdurl are null or empty.
        if (Strings.isNullOrEmpty(sdurl) && Strings.isNullOrEmpty(PreferenceUtil.getString("sdurl"))) {
            return false;
        }
        return true;
    }

    public void clearEappEntities() {
        // Empties the list in place; setEappEntities keeps the caller's reference, so a caller
        // holding that list sees it emptied.
        if (eappEntities != null) {
            eappEntities.clear();
        }
    }

    public void setEappEntities(List<EappEntity> ret) {
        // Stores the reference as given, and null is accepted.
        eappEntities = ret;
        LogUtil.D("ShareToOtherPlatformLogic", "---eappEntitySize--" + (eappEntities == null ? "entity is null" : ret.size() + ""));
    }

    /**
     * Linear scan where the first entity with a matching agentId wins. Returns null when the list
     * is null or nothing matches.
     */
    public String getEappNameById(long agentId) {
        if (eappEntities != null) {
            for (EappEntity entity : eappEntities) {
                if (entity.getAgentId() == agentId) {
                    return entity.getName();
                }
            }
        }
        return null;
    }

    public String getCcurl() {
        return ccurl;
    }

    public String getSdurl() {
        return sdurl;
    }


    /**
     * Needs a non-null url and an authed current corp. Any exception, for example from parsing, is
     * logged and gives false.
     */
    public boolean checkAgentPermission(String url) {
        try {
            if (url != null &&
                    CorpLogic.getInstance().isCurrentCorpAuthed()) {
                String agentId = Uri.parse(url).getQueryParameter("agent_id");
                // A URL without an agent_id parameter is allowed once the corp check passes.
                if (agentId == null) {
                    return true;
                } else {
                    if (eappEntities != null) {
                        for (EappEntity eappEntity : eappEntities) {
                            // Compares as decimal text, so "agent_id=42" matches agentId 42 but
                            // "042" does not.
                            if (agentId.equals(eappEntity.getAgentId() + "")) {
                                return true;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            }
            return false;
        } catch (Exception e){
            LogUtil.e("ShareToOtherPlatformLogic","判断权限异常:"+e);
            return false;
        }
    }
}
