/*
 * Keeps the "me_menu" entries of the user's apps, which drive the Me tab's activity-centre items,
 * in a lazily created singleton. setEappEntities picks the first app that declares a me_menu
 * extension point, wraps it as a chat contact and caches its me_menu extensions. Incoming app
 * messages then update those extensions in memory and in the database, then post a UI event.
 * Status queries go out over NetManager. The red-dot Lottie effect is loaded first from a per-URL
 * cache file, then from the network, and after a network failure from a bundled asset. The class
 * also starts the AR and image-recognition plugin methods and falls back to the plugin install
 * flow when the plugin is not ready.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.AppMsgCommand;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappContact;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.json.ApsPluginEntity;
import com.baidu.hi.group.app.model.AppMessage;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.plugin.ApsPluginCallback;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.ui.RedDotView;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MeTab 活动中心逻辑
 */
public class PersonalActiveCenterLogic {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile PersonalActiveCenterLogic instance;

    /**
     * Lazy and thread-safe: the lock is taken only while instance is still null, and the second
     * check stops two racing threads from each building one.
     */
    public static PersonalActiveCenterLogic getInstance() {
        if (instance == null) {
            synchronized (PersonalActiveCenterLogic.class) {
                if (instance == null) {
                    instance = new PersonalActiveCenterLogic();
                }
            }
        }
        return instance;
    }

    /**
     * The first app in eappEntities with a me_menu extension; it is replaced on every non-empty
     * setEappEntities call.
     */
    private EappEntity eappEntity;
    /** eappEntity as a chat contact: its unread count and the last me_menu message it sent. */
    private EappContact activeCenterContact;
    /**
     * The me_menu extensions of eappEntity, in declaration order; updateExtensionEntity edits
     * these objects in place.
     */
    private List<EappExtensionEntity> extensionList;
    /**
     * Last non-empty list passed to setEappEntities; an empty or null list never clears it.
     */
    private List<EappEntity> eappEntities;

    /**
     * 查询包含ME_MENU 字段的EappEntity
     *
     * @return
     */
    private EappEntity findMeMenuEappEntity() {
        // Returns null before any apps are set, and also when none declares me_menu.
        if (eappEntities == null) {
            return null;
        }

        for (EappEntity entity : eappEntities) {
            // Skips apps whose raw extension string is empty or exactly "[]" without calling
            // getExtensions on them.
            if (!TextUtils.isEmpty(entity.getExtension()) && !entity.getExtension().equals("[]")) {
                List<EappExtensionEntity> entities = entity.getExtensions();
                for (EappExtensionEntity ext : entities) {
                    // Stops at the first match, so if several apps declare me_menu only the
                    // earliest in the list is used.
                    if ("me_menu".equals(ext.getExtPoint())) {
                        return entity;
                    }
                }
            }
        }

        // No app declares me_menu, so eappEntity and the contact both become null.
        return null;
    }

    /**
     * 将EappEntity 中的ME_Menu 字段取出
     *
     * @return
     */
    private List<EappExtensionEntity> findMeMenuExtensions() {

        // null only when there is no me_menu app; a me_menu app with no matching extensions gives
        // an empty list.
        if (eappEntity == null) {
            return null;
        }

        // Collects every me_menu extension of the chosen app, not just the first, so one app can
        // supply several menu items.
        List<EappExtensionEntity> meExtensions = new ArrayList<EappExtensionEntity>();
        if (!TextUtils.isEmpty(eappEntity.getExtension()) && !eappEntity.getExtension().equals("[]")) {
            List<EappExtensionEntity> entities = eappEntity.getExtensions();
            for (EappExtensionEntity ext : entities) {
                if ("me_menu".equals(ext.getExtPoint())) {
                    meExtensions.add(ext);
                }
            }
        }
        return meExtensions;
    }

    /**
     * Sends an app-message command to the given app, scoped to the me_menu extension point and
     * this device's id, asking it to run method for extension extId.
     */
    private void sendMeMenuStatusQuery(final long apgentId, final String extId, final String method) {
        LogUtil.D("PersonalActiveCenterLogic", "queryMEExtStatus appId:" + apgentId + " ext_id:" + extId + " method" + method);
        AppMsgCommand command = new AppMsgCommand(apgentId, "", PreferenceUtil.getDeviceId(),
                "me_menu", extId, method);
        NetManager.getInstance().sendCommand(command);
    }

    private EappExtensionEntity getExtensionEntity(final String extId) {
        LogUtil.D("PersonalActiveCenterLogic", "getExtensionEntity extId->" + (extId == null ? "entity is null" : extId));
        // An empty extId or a missing list returns null, which makes updateExtensionEntity stop
        // without touching the database.
        if (extensionList == null || TextUtils.isEmpty(extId)) {
            return null;
        }
        // Linear search; the first extension with an equal id wins, so duplicate ids after the
        // first are never updated.
        for (EappExtensionEntity entity : extensionList) {
            if (extId.equals(entity.getExtId())) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 根据arKey 唤起arMoney秒跳的接口
     *
     * @param context
     * @param arKey
     */
    public void showArMoney(final Context context, final String arKey) {
        LogUtil.I("PersonalActiveCenterLogic", "showARMoney::" + " arKey->" + arKey);
        // An empty key ends the call at once, so the plugin is never started.
        if (TextUtils.isEmpty(arKey)) {
            LogUtil.I("PersonalActiveCenterLogic", "showARMoney:: arKey is empty!");
            return;
        }

        // Asks the plugin to run its "showAR" method with arKey; what happens next depends only on
        // the result code in the callback.
        HiPluginImpl.getInstance().armoneyPlugin(context, "showAR", arKey, new InvokeCallback() {
            @Override
            public void onResult(final int i, final String s) {
                // Code 500 means the plugin returned a URL in s, which is opened in the in-app web
                // page as a root page titled with the activity-centre string.
                if (i == 500) {
                    // 打开HiAppActivity
                    LogUtil.I("PersonalActiveCenterLogic", "showARMoney:: url is->" + s);

                    Intent intent = new Intent(context, HiAppActivity_.class);
                    intent.putExtra("hi_app_url", s);
                    intent.putExtra("is_root", true);
                    intent.putExtra("title", context.getResources().getString(R.string.my_active_center));
                    intent.putExtra("type", 0);
                    //我的活动中心不需要显示滑动返回
                    intent.putExtra("no_swipeback", true);
                    context.startActivity(intent);
                } else if (i == -2) {
                    //插件没有准备好
                    ApsPluginEntity qrAps = new ApsPluginEntity();
                    // Describes the call to retry (method "showAR", same key, plugin package) so
                    // ApsPluginCallback can handle the not-ready plugin with it.
                    qrAps.setMethodName("showAR");
                    qrAps.setPluginParam(arKey);
                    qrAps.setInstalledFinish(false);
                    qrAps.setCancelFinish(false);
                    qrAps.setPackageName("com.baidu.hi.qr");
                    // Passes the same code and message on, so the install flow sees the -2 result
                    // as it came from the plugin.
                    new ApsPluginCallback(context, qrAps, null).onResult(i, s);
                }
            }
        }, null);
    }

    /**
     * 获取包含ME_MENU扩展的EappEntity
     *
     * @return
     */
    /**
     * The app behind the me_menu entry as a chat contact, or null before the apps are known.
     */
    public @Nullable
    EappContact getActiveCenterContact() {
        return activeCenterContact;
    }

    public @Nullable
    EappEntity getEappEntity() {
        return eappEntity;
    }

    public List<EappExtensionEntity> getExtensionList() {
        return extensionList;
    }

    //用于返回第一个extension
    public @Nullable
    EappExtensionEntity getFirstExtensionEntity() {
        // Returns null for a missing or empty list, so callers cannot tell the two apart.
        if (extensionList != null && !extensionList.isEmpty()) {
            return extensionList.get(0);
        }

        return null;
    }

    public @Nullable
    long[] getAgentIds() {
        if (extensionList != null && !extensionList.isEmpty()) {

            // One slot per extension, in list order; a null entry leaves its slot at 0.
            long[] agentIds = new long[extensionList.size()];
            for (int i = 0; i < agentIds.length; i++) {
                EappExtensionEntity entity = extensionList.get(i);
                if (entity != null) {
                    agentIds[i] = entity.getAgentId();
                }
            }

            return agentIds;
        }

        return null;
    }

    /**
     * 更新Me Tab 下的显示状态
     */
    public void updateTabMEStatus() {
        LogUtil.D("PersonalActiveCenterLogic", "updateTabMEStatus");
        // 发送MsgApp查询命令, 获取ME_MENU在当前设备上的状态

        if (extensionList != null && !extensionList.isEmpty()) {
            // Queries are sent only for extensions flagged with extQuery == 1; others keep
            // whatever state they already have.
            Iterator<EappExtensionEntity> iterator = extensionList.iterator();
            while (iterator.hasNext()) {
                EappExtensionEntity item = iterator.next();
                // Each matching extension gets its own "get_menu_status" command, so n flagged
                // items send n commands.
                if (item.getExtQuery() == 1) {
                    sendMeMenuStatusQuery(item.getAgentId(), item.getExtId(), "get_menu_status");
                }
            }
        } else {
            LogUtil.D("PersonalActiveCenterLogic", "updateTabMEStatus personalExtList ==NULL");
        }
    }

    /**
     * Callback when the red dot effect is ready.
     */
    public interface EffectCallback {

        /**
         * Called at most once per playShowNewEffect call, with background colours as ARGB ints,
         * the Lottie animation JSON, its loop count and the view passed in.
         */
        void onEffectReady(int[] colors, JSONObject reddotAnimation, int loops, final RedDotView redDotView);
    }

    @WorkerThread
    public long getCachedAgentId() {
        // Reads the app id and user id held by HttpFileDownloadLogic and maps them to an agent id
        // through EappDao.
        String appId = HttpFileDownloadLogic.getInstance().getAppId();
        String agentId = HttpFileDownloadLogic.getInstance().getUserId();
        // Both ids must be present and numeric before parsing, so Long.parseLong does not throw on
        // bad text.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(agentId)
                && StringUtils2.isNumeric(appId) && StringUtils2.isNumeric(agentId)) {
            return EappDao.getInstance().getAgentIdByAppAgentId(Long.parseLong(appId), Long.parseLong(agentId));
        }
        // 0 stands for "not found", including the case where either id is missing or not numeric.
        return 0L;
    }

    /**
     * 播放小红点或绿点动画
     *
     * @param menuEffect 小红点或绿点效果的路径
     */
    public void playShowNewEffect(final String menuEffect, final RedDotView redDotView,
                                 @NonNull final EffectCallback callback) {

        LogUtil.D("PersonalActiveCenterLogic", "play processShowNewEffect--menuEffect---" + menuEffect);

        // An empty URL plays nothing, and the callback is never called.
        if (TextUtils.isEmpty(menuEffect)) {

            LogUtil.D("PersonalActiveCenterLogic", "menu_effect is null");

            return;
        }

        // Cache first: a file saved earlier under this URL's last path segment is used without any
        // network call.
        LottieEffect localEffect = loadLottieEffect(menuEffect);
        if (localEffect != null) {
            LogUtil.D("PersonalActiveCenterLogic", "readpt using local file first");
            callback.onEffectReady(localEffect.colors,
                    localEffect.animation, localEffect.loops, redDotView);
            return;
        }

        // Nothing usable is cached, so the effect JSON is fetched from menuEffect.
        HttpClientMgr.getInstance().get(menuEffect, (Map) null, (HttpHeader[]) null, (BaseCallback) new MessageListener() {
            @Override
            public void fail(final int resultCode, final String responseString) {
                LogUtil.e("PersonalActiveCenterLogic", "lottie js request onFailure " + resultCode);

                // A network failure falls back to the bundled default effect; if even that fails
                // to load, the callback is not called.
                LottieEffect localFileEffect = loadLottieEffect(null);
                if (localFileEffect != null) {
                    LogUtil.D("PersonalActiveCenterLogic", "readpt using default json");
                    callback.onEffectReady(localFileEffect.colors,
                            localFileEffect.animation, localFileEffect.loops, redDotView);
                }
            }

            @Override
            public void receive(final String responseString) {
                LogUtil.D("PersonalActiveCenterLogic", "-------processShowNewEffect:onSuccess" + responseString);
                // A null body or a parse error only logs, and in those cases the callback is not
                // called and nothing is cached.
                if (responseString != null) {
                    try {
                        JSONObject aniJson = new JSONObject(responseString);
                        String type = aniJson.getString("type");
                        // Non-Lottie effects return before both the callback and the cache write,
                        // so they are fetched again on every call.
                        if (!"lottie".equals(type)) {
                            //暂时仅支持lottie动画，其他动画效果忽略
                            return;
                        }
                        // All three keys must be present; a missing one throws and is caught
                        // below.
                        JSONObject animation = aniJson.getJSONObject("reddot_animation");
                        JSONArray bgColors = aniJson.getJSONArray("bg_colors");
                        int loops = aniJson.getInt("reddot_loops");
                        int cn = bgColors.length();
                        int[] colors = new int[cn];
                        for (int i = 0; i < cn; i++) {
                            // Each entry is turned from #RRGGBBAA into Android's #AARRGGBB before
                            // parsing, so "#FF000080" gives half-transparent red.
                            colors[i] = Color.parseColor(rgbaToArgb(bgColors.getString(i)));
                        }

                        LottieEffect lottie = new LottieEffect();
                        lottie.animation = animation;
                        lottie.loops = loops;
                        lottie.colors = colors;

                        // The callback runs before the cache write, so a failed write never holds
                        // back or cancels the effect.
                        callback.onEffectReady(colors, animation, loops, redDotView);

                        // The raw response is saved only after it parsed as a Lottie effect, so
                        // loadLottieEffect finds this file on the next call for the same URL.
                        String localFilePath = getLocalFilePath(menuEffect);
                        if (!TextUtils.isEmpty(localFilePath) && !TextUtils.isEmpty(responseString)) {
                            File localEffectFile = new File(localFilePath);
                            FileUtils.writeStringToFile(localEffectFile, responseString);
                        }
                    } catch (Exception e) {
                        LogUtil.e("PersonalActiveCenterLogic", "lottie parse exception!", e);
                    }
                } else {
                    LogUtil.w("PersonalActiveCenterLogic", "processShowNewEffect => response NULL");
                }
            }
        });
    }

    /**
     * 更新ME_MENU扩展的菜单状态并写入数据库
     *
     * @param extId
     * @param menuDesc
     * @param menuEffect
     * @param menuEnable
     */
    public void updateExtensionEntity(final String extId, final String menuDesc, final String menuEffect, final boolean menuEnable) {
        // Uses the current me_menu app; before setEappEntities has found one, nothing is changed
        // or saved.
        EappEntity extEntity = getEappEntity();
        if (extEntity == null) {
            LogUtil.w("PersonalActiveCenterLogic", "updateObjectAndDB:: eappEntity==NULL");
            return;
        }
        String beforeModify = extEntity.getExtension();
        LogUtil.D("PersonalActiveCenterLogic", "extEntity:id->" + extEntity.getAgentId() + "before modify:" + beforeModify);

        // The extension is looked up in extensionList, so the edits below change the cached
        // objects that getExtensionList returns.
        EappExtensionEntity extensionEntity = getInstance().getExtensionEntity(extId);
        if (extensionEntity == null) {
            LogUtil.w("PersonalActiveCenterLogic", "updateObjectAndDB:: extensionEntity==NULL");
            return;
        }
        // All three status fields are overwritten together, even when some are null.
        extensionEntity.setMenuDesc(menuDesc);
        extensionEntity.setMenuEffect(menuEffect);
        extensionEntity.setMenuEnable(menuEnable);

        // The app's extensions are serialized to JSON with fastjson and become its stored
        // extension string.
        String afterModify = JSON.toJSONString(extEntity.getExtensions());
        extEntity.setExtension(afterModify);

        LogUtil.D("PersonalActiveCenterLogic", "after extEntity:id->" + extEntity.getAgentId() + "after modify:" + afterModify);
        // Saving the app row persists the extension string built just above.
        EappDao.getInstance().saveEapp(extEntity);
    }

    /**
     * 启动识物功能。
     *
     * @param context
     */
    public void startLocalImgRec(final Context context) {
        // Calls the plugin's "localImgRec" method with no parameter; only the not-ready code -2 is
        // handled, and every other code is ignored.
        HiPluginImpl.getInstance().armoneyPlugin(context, "localImgRec", null, new InvokeCallback() {
            @Override
            public void onResult(int i, String s) {
                // Same install fallback as in showArMoney, but with no plugin parameter to replay.
                if (i == -2) {
                    //插件没有准备好
                    ApsPluginEntity imgRec = new ApsPluginEntity();
                    imgRec.setMethodName("localImgRec");
                    imgRec.setInstalledFinish(false);
                    imgRec.setCancelFinish(false);
                    imgRec.setPackageName("com.baidu.hi.qr");
                    new ApsPluginCallback(context, imgRec, null).onResult(i, s);
                }
            }
        }, null);
    }

    /**
     * 刷新个人中心的{@link EappEntity}数据
     *
     * @param eappEntities
     */
    public void setEappEntities(List<EappEntity> eappEntities) {
        LogUtil.D("PersonalActiveCenterLogic", "---eappEntitySize--" + (eappEntities == null ? "entity is null" : (eappEntities.size() + "")));
        // Null or empty input keeps all cached state, so a transient empty list never clears the
        // Me tab.
        if (eappEntities == null || eappEntities.isEmpty()) {
            return;
        }
        this.eappEntities = eappEntities;

        // Order matters: findMeMenuExtensions reads eappEntity, so it has to run after this
        // assignment.
        eappEntity = findMeMenuEappEntity();
        // The contact copies the unread count at this moment; later changes to the entity do not
        // reach it.
        activeCenterContact = eappEntity == null ? null
                : new EappContact(eappEntity.getAgentId(), eappEntity.getCorpId(), eappEntity.getMsgUnreadCount());
        extensionList = findMeMenuExtensions();
    }

    /**
     * 从AppMsg中更新我的活动中心的数据
     *
     * @param appMsg
     */
    public void sendActiveCenterMessage(AppMessage appMsg) {
        if (appMsg == null) {
            LogUtil.D("PersonalActiveCenterLogic", "appMsg is null");
            return;
        }
        LogUtil.D("PersonalActiveCenterLogic", "sendMessageActiveCenter appMsg->" + appMsg);
        // One message may carry several extension notifications; only those for "me_menu" are
        // handled.
        for (AppMessage.AppExtNotify notify : appMsg.extNotifies) {
            if ("me_menu".equals(notify.extPoint)) {
                LogUtil.d("PersonalActiveCenterLogic", "sendMessageActiveCenter::have->me_menu");
                // Records this message as the contact's latest; skipped while there is no me_menu
                // app.
                if (activeCenterContact != null) {
                    activeCenterContact.setLastMsgId(appMsg.msgId);
                }
                // The bundle mirrors the new menu status for UI listeners, along with the app id,
                // extension id and update time.
                Bundle bundle = new Bundle();
                bundle.putLong("appagentid", appMsg.appId);
                bundle.putString("ext_id", notify.extId);
                bundle.putLong("lastUpdate", appMsg.lastUpdate);
                bundle.putBoolean("menu_status_enabled", notify.menuStatus.enabled);
                bundle.putString("menu_status_menu_effect", notify.menuStatus.menuEffect);
                bundle.putString("menu_status_menu_desc", notify.menuStatus.menuDesc);

                // Runs before the event is sent, so listeners that read getExtensionList already
                // see the new status.
                updateExtensionEntity(notify.extId, notify.menuStatus.menuDesc, notify.menuStatus.menuEffect, notify.menuStatus.enabled);

                // Each me_menu notification posts its own event, so two in one message give two
                // events.
                UIEvent.getInstance().sendBundle(131125, bundle);
            }
        }
    }

    /*
     * lottie 支持 色值 AARRGGBB，rgba2argb 将前端的rgba转换
     * */
    String rgbaToArgb(@Nullable String colorRgba) {
        // An empty input gives "", which Color.parseColor rejects; callers catch that exception.
        if (TextUtils.isEmpty(colorRgba)) {
            return "";
        }
        LogUtil.D("PersonalActiveCenterLogic", "ccolorRgbaToArgb colorRgba->" + colorRgba);
        // Only nine-character "#RRGGBBAA" strings are reordered; any other length is returned
        // unchanged.
        if (colorRgba.length() == 9) {
            StringBuilder colorBuilder = new StringBuilder();
            // The alpha pair moves to the front: "#11223344" becomes "#44112233".
            colorBuilder.append("#").append(colorRgba.substring(7, 9)).append(colorRgba.substring(1, 3)).append(colorRgba.substring(3, 7));
            return colorBuilder.toString();
        }
        return colorRgba;
    }

    /**
     * Parsed red-dot effect as returned by loadLottieEffect and passed on to EffectCallback.
     */
    class LottieEffect {
        /**
         * 动画效果
         */
        JSONObject animation;
        /**
         * 循环次数
         */
        int loops;
        /**
         * 背景色值
         */
        int[] colors;
    }

    /**
     * read RedPt Js from Cache first
     * 如果发生错误，返回NULL
     */
    @Nullable
    LottieEffect loadLottieEffect(@Nullable String menuEffect) {
        // Reads the effect JSON and parses it; any failure returns null and never throws.
        String strResponse = null;
        // An empty argument selects the bundled default effect asset instead of a cache file.
        if (TextUtils.isEmpty(menuEffect)) {
            try {
                InputStream inputStream = HiApplication.context.getAssets().open("json/defaultlottie.json");
                strResponse = FileUtil3.streamToString(inputStream);
            } catch (IOException e) {
                LogUtil.e("PersonalActiveCenterLogic", "getRedPtDataFromLocalFile from assert Error", e);
            }
        } else {
            // A non-empty URL is mapped to its cache file; a URL with no file name, or no cached
            // file, gives null.
            String localFilePath = getLocalFilePath(menuEffect);
            if (TextUtils.isEmpty(localFilePath)) {
                return null;
            }
            File localEffectFile = new File(localFilePath);
            if (!localEffectFile.exists()) {
                return null;
            }
            try {
                strResponse = FileUtils.readFileToString(localEffectFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An asset or file read error leaves strResponse null, so the method falls through to
        // return null.
        if (!TextUtils.isEmpty(strResponse)) {
            try {
                JSONObject aniJson = new JSONObject(strResponse);
                String type = aniJson.getString("type");
                // Uses the same format rules as the network path in playShowNewEffect: type
                // "lottie" plus reddot_animation, bg_colors and reddot_loops.
                if (!"lottie".equals(type)) {
                    //暂时只支持lottie动画，其他忽略
                    return null;
                }
                JSONObject animation = aniJson.getJSONObject("reddot_animation");
                JSONArray bgColors = aniJson.getJSONArray("bg_colors");
                int loops = aniJson.getInt("reddot_loops");
                int cn = bgColors.length();
                int[] colors = new int[cn];
                for (int i = 0; i < cn; i++) {
                    colors[i] = Color.parseColor(rgbaToArgb(bgColors.getString(i)));
                }

                LottieEffect lottie = new LottieEffect();
                lottie.animation = animation;
                lottie.loops = loops;
                lottie.colors = colors;

                return lottie;
            } catch (Exception e) {
                // Any missing key or bad colour string makes the whole effect unusable rather than
                // partly built.
                LogUtil.I("PersonalActiveCenterLogic", "local file lottie parse exception!");
            }
        }
        return null;
    }

    @Nullable
    String getLocalFilePath(String url) {
        // Maps a URL to a file in the Lottie cache folder named after the URL's last path segment.
        if (!TextUtils.isEmpty(url)) {
            int lastPathIndex = url.lastIndexOf('/');
            if (lastPathIndex >= 0 || url.length() > lastPathIndex) {
                // Takes the text after the last '/', or the whole string when there is none:
                // "a/b/red.json" becomes "red.json".
                String fileName = url.substring(lastPathIndex + 1, url.length());

                // A URL ending in '/' has an empty file name and gives null.
                if (!TextUtils.isEmpty(fileName)) {
                    // Different URLs with the same last segment map to the same cache file.
                    String filePath = Constant.LOTTIE_CACHE_PATH + fileName;
                    LogUtil.D("PersonalActiveCenterLogic", "urlToLocalFile filePath->" + filePath);

                    return filePath;
                }
            }
        }
        return null;
    }

}
