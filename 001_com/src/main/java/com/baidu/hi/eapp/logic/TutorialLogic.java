/*
 * Drives in-app tutorial hints, such as overlays, tips and dialogs, that are attached to fixed
 * screens and views and described by a config kept in preferences and refreshed from a server.
 * startTutorial loads the stored config through loadConfig, which registers the fixed hook map and
 * then turns each eligible config point into a showcase point. It then calls syncConfigFromServer,
 * which merges a fresh server config into the stored one, saves it and reloads. The shared config
 * field is also updated through the ShowcaseManager callback whenever a point is shown, and is
 * saved again on a background task.
 */
package com.baidu.hi.eapp.logic;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.GlobalSearchActivity;
import com.baidu.hi.activities.Setting;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.common.Constant;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.net.lowreq.HttpManager;
import com.baidu.hi.net.lowreq.HttpRequest;
import com.baidu.hi.tutorial.TutorialConfig;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.PackageInfoUtil;
import com.baidu.hi.utils.PreferenceUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.widget.showcase.target.DialogPoint;
import com.baidu.hi.widget.showcase.target.HookTarget;
import com.baidu.hi.widget.showcase.target.OverlayPoint;
import com.baidu.hi.widget.showcase.target.ShowcaseManager;
import com.baidu.hi.widget.showcase.target.TipsPoint;
import com.baidu.hi.widget.showcase.target.TutorialPoint;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialLogic implements ShowcaseManager.Callback {
    /**
     * The same string is registered as a request config in getInstance and used as the request
     * target in syncConfigFromServer, so both places rely on this one constant.
     */
    private static final String URL = Constant.Xt + "/api/burypoint/list?";

    /**
     * Lets showPoints ask for an overlay image to be cached without depending on how caching is
     * done; loadConfig supplies the only implementation here.
     */
    interface ImageCallback {
        void ensureImageCached(String url);
    }

     /**
      * Used by filterArray, where a match means the element is removed, not kept.
      */
     public interface Predicate<T> {
        boolean matches(T t);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile TutorialLogic instance = null;

    /**
     * Stays null until loadConfig has run; it is read by syncConfigFromServer for the timestamp
     * and updated by onPointShown.
     */
    @Nullable
    TutorialConfig config;

    /**
     * Returns a copy of arr without the elements the predicate matches. For example, points [a,
     * b(deleted), c] with an isDeleted predicate give [a, c]. A null or empty array or a null
     * predicate gives null, not an empty array.
     */
    public static <T> T[] filterArray(T[] arr, Predicate<? super T> pred) {
        if (arr == null || arr.length == 0 || pred == null) {
            return null;
        }

        List<T> list = new ArrayList<>(Arrays.asList(arr));
        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            if (pred.matches(it.next())) {
                it.remove();
            }
        }
        // The result array's element type is taken from the runtime class of the first element, so
        // a fully filtered input still gives a zero-length array of that class.
        return list.toArray((T[]) Array.newInstance(arr[0].getClass(), list.size()));
    }

    /**
     * Lazily creates the singleton. Creation also registers it as the ShowcaseManager callback and
     * registers the request config, so these side effects happen once per process.
     */
    public static TutorialLogic getInstance(){
        if(instance == null) {
            synchronized (TutorialLogic.class) {
                if (instance == null) {
                    instance = new TutorialLogic();
                    ShowcaseManager.getInstance().setCallback(instance);
                    HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder(3, URL);
                    // Both 200 and 304 are registered as allowed codes. The listener in
                    // syncConfigFromServer handles both.
                    builder.addAllowedCode(HttpURLConnection.HTTP_OK);
                    builder.addAllowedCode(HttpURLConnection.HTTP_NOT_MODIFIED);
                    HttpRequest request = builder.build();
                    HttpManager.getInstance().addConfig(request);
                }
            }
        }
        return instance;
    }

    /**
     * Sends platform, client version and, when a config is already loaded, its timestamp. This
     * lets the server reply with code 304 in the body when nothing has changed; with no local
     * config, no timestamp is sent.
     */
    private void syncConfigFromServer() {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("client_ver", String.valueOf(PackageInfoUtil.getVersionName(HiApplication.context)));
        if (null != config) {
            params.put("timestamp", String.valueOf(config.getTimestamp()));
        }
        HttpManager.getInstance().request(false, URL, params, null, new MessageListener() {

            @Override
            public void receive(String jsonString) {
                LogUtil.d("TutorialLogic", "response:" + jsonString);
                // The do/while(false) only exists so that break can leave the block early on an
                // empty response.
                do {
                    if (null == jsonString || 0 >= jsonString.length()) {
                        break;
                    }
                    try {
                        JSONObject jo = new JSONObject(jsonString);
                        // The status is read from the JSON body, not the HTTP status; a missing
                        // code falls back to 0 and ends up in the default branch.
                        int code = jo.optInt("code", 0);
                        switch (code) {
                            case HttpURLConnection.HTTP_OK: {
                                TutorialConfig tutorialConfig = TutorialConfig.parse(jsonString);
                                if (null == tutorialConfig) {
                                    // This break leaves the switch, not the loop, so an unparsable
                                    // config body is dropped quietly and nothing is saved.
                                    break;
                                }
                                // Compare local data with remote data, merge them.
                                TutorialConfig oldTutorialConfig = PreferenceUtil.loadTutorialConfig();
                                TutorialConfig newTutorialConfig = mergeConfig(tutorialConfig, oldTutorialConfig);

                                // The merged result is saved before the reload, because loadConfig
                                // reads from preferences rather than from the merged object.
                                PreferenceUtil.saveTutorialConfig(newTutorialConfig);
                                // Reloading also clears and rebuilds the showcase points, so the
                                // new config takes effect at once.
                                config = loadConfig();
                            }
                            break;

                            // Code 304 keeps the current config and points unchanged.
                            case HttpURLConnection.HTTP_NOT_MODIFIED:
                                break;

                            default:
                                LogUtil.w("TutorialLogic", "Not as expected:" + jsonString);
                                return;
                        }
                    } catch (JSONException e) {
                        LogUtil.e("TutorialLogic", "syncConfigListFromServer", e);
                        return;
                    }

                } while (false);
            }

            @Override
            public void fail(int code, String errorMsg) {
                LogUtil.e("TutorialLogic", "error code:" + code + ", url:" + errorMsg);
            }
        });
    }

    /**
     * Builds the fixed map from bury id to screen target that server points are looked up in. Keys
     * are comma-separated paths, and a view id of 0 stands for a whole page. Such entries can
     * never carry a type-2 tip, because showPoints requires a positive view id for that type.
     */
    private void registerHookPoints() {
        HashMap<String, HookTarget> hookpoints = new HashMap<>();

        hookpoints.put("A1", new HookTarget(MainActivity.class, R.id.message_btn_textview, "会话 (TAB)", false, 0));
        hookpoints.put("A2", new HookTarget(MainActivity.class, R.id.corp_btn_textview, "通信录 (TAB)", false, 0));
        hookpoints.put("A3", new HookTarget(MainActivity.class, R.id.find_btn_textview, "应用 (TAB)", false, 0));
        hookpoints.put("A4", new HookTarget(MainActivity.class, R.id.profile_btn_textview, "我 (TAB)", false, 0));

        hookpoints.put("A1,1,1", new HookTarget(GlobalSearchActivity.class, R.id.searchbar_voice_img, "搜索页面又上语音图标", false, -14));

        hookpoints.put("A1,2,1", new HookTarget(FriendData.class, 0, "页面", false, 0));
        hookpoints.put("A1,2,2", new HookTarget(FriendData.class, R.id.perfol_ll, "特别关注", false, -8));
        hookpoints.put("A1,2,3", new HookTarget(FriendData.class, 2131234588, "网络电话", false, -8));

        hookpoints.put("A1,3,1", new HookTarget(TopicData.class, 2131232576, "特别关注", false, -4));
        hookpoints.put("A1,3,2", new HookTarget(TopicData.class, 2131235189, "水印开关", false, -4));

        hookpoints.put("A1,4,1", new HookTarget(com.baidu.hi.activities.GroupInfo.class, 0, "页面", false, 0));
        hookpoints.put("A1,4,2", new HookTarget(com.baidu.hi.activities.GroupInfo.class, 2131234590, "群文件", false, -18));
        hookpoints.put("A1,4,3", new HookTarget(com.baidu.hi.activities.GroupInfo.class, 2131235189, "水印群组开关", false, -8));
        hookpoints.put("A1,4,4", new HookTarget(com.baidu.hi.activities.GroupInfo.class, 2131232576, "特别关注", false, -4));

        hookpoints.put("A1,5,1", new HookTarget(Chat.class, 0, "聊天页面", false, 0));
        hookpoints.put("A1,5,2", new HookTarget(Chat.class, R.id.chat_listen_mark_button, "语音输入", false, -16));
        hookpoints.put("A1,5,3", new HookTarget(Chat.class, R.id.chat_phone_call, "电话", false, -16));
        hookpoints.put("A1,5,4", new HookTarget(Chat.class, R.id.receipt_message_button, "回执消息", false, -16));


        hookpoints.put("A2,1", new HookTarget(MainActivity.class, R.id.personal_typeface_layout, "通讯录，企业通讯录标签", true, -10));
        hookpoints.put("A2,2", new HookTarget(MainActivity.class, R.id.searchbar_search_image, "通讯录查找图标", true, -14));

        hookpoints.put("A3,1", new HookTarget(MainActivity.class, R.id.left_top_search, "左上角搜索图标", true, -14));

        hookpoints.put("A4,1", new HookTarget(MainActivity.class, R.id.right_top_more, "我页面，右上角更多 个人资料", true, -14));
        hookpoints.put("A4,2", new HookTarget(MainActivity.class, R.id.rl_my_companycard, "我页面，名片", true, -14));
        hookpoints.put("A4,3", new HookTarget(MainActivity.class, R.id.associationview, "发现item", true, -8));
        hookpoints.put("A4,5", new HookTarget(MainActivity.class, R.id.my_collect, "我的收藏", true, -8));

        hookpoints.put("A4,4,2", new HookTarget(Setting.class, 0, "设置页面", false, 0));
        hookpoints.put("A4,4,3", new HookTarget(Setting.class, R.id.menu_privacy, "安全设置item", false, -8));
        hookpoints.put("A4,4,4", new HookTarget(Setting.class, R.id.msg_notif_view, "消息通知item", false, -8));
        hookpoints.put("A4,4,5", new HookTarget(Setting.class, R.id.chat_history_rl, "聊天纪录item", false, -8));
        hookpoints.put("A4,4,6", new HookTarget(Setting.class, R.id.text_msg_rl, "字体和语言item", false, -8));
        hookpoints.put("A4,4,3,1", new HookTarget(com.baidu.hi.activities.SecurityAndPrivacy.class, 0, "安全设置 页面", false, 0));
        hookpoints.put("A4,4,4,1", new HookTarget(com.baidu.hi.activities.MsgNotificationSettings.class, 0, "消息通知 页面", false, 0));
        hookpoints.put("A4,4,5,1", new HookTarget(com.baidu.hi.activities.HistoryMessageSettings.class, 0, "聊天纪录 页面", false, 0));
        hookpoints.put("A4,4,6,1", new HookTarget(com.baidu.hi.activities.FontAndLanguageSettings.class, 0, "字体与语言 页面", false, 0));

        // This replaces the whole hook map that showPoints reads; loadConfig calls this first so
        // the map is never empty when the points are built.
        ShowcaseManager.getInstance().setHookMap(hookpoints);
    }

    /**
     * Compare local data with remote data, merge them.
     * @param remote new tutorial config
     * @param local old tutorial config
     * @return merge tutorial config
     */
    public TutorialConfig mergeConfig(@NonNull TutorialConfig remote,
                                               @Nullable TutorialConfig local) {
        // Keyed by bury id. Remote points are removed from the map as they are matched, so
        // whatever remains afterwards is new and gets appended.
        Map<String, TutorialConfig.TutorialPoint> hookPoints = new HashMap<>();
        // With no usable local state, the remote config is returned as is, including its own
        // frequency counters.
        if (null == local || null == local.getPoints()) {
            return remote;
        }

        if (null != remote.getPoints()) {
            for (int i = 0; i < remote.getPoints().length; i++) {
                TutorialConfig.TutorialPoint remoteHook = remote.getPoints()[i];
                // If the remote config repeats a bury id, the later point overwrites the earlier
                // one.
                hookPoints.put(remoteHook.getBuryId(), remoteHook);
            }
        }

        // Example: local [X(b1,u1,t5), Y(b2)] and remote [X2(b1,u1,t9), Z(b3)]. X is replaced by
        // X2 carrying X's shown count, Y is marked deleted, Z is left in the map and appended, and
        // the filter then yields [X2, Z].
        for (int i = 0; i < local.getPoints().length; i++) {
            TutorialConfig.TutorialPoint localHook = local.getPoints()[i];
            TutorialConfig.TutorialPoint remoteHook = hookPoints.get(localHook.getBuryId());
            // A local point the server no longer lists, or a second local point with an already
            // matched bury id, is marked deleted and dropped by the filter below.
            if (null == remoteHook) {
                local.getPoints()[i].setDeleted(true);
            } else {
                hookPoints.remove(remoteHook.getBuryId());

                // With the same unique id, the local point is kept unless the remote one has a
                // newer timestamp. In that case the remote point takes its place but inherits the
                // local shown count, so the frequency limits still hold.
                if (local.getPoints()[i].getUniqueId().equals(remoteHook.getUniqueId())) {
                    if (local.getPoints()[i].getTimestamp() < remoteHook.getTimestamp()) {
                        remoteHook.setDeleted(false);
                        remoteHook.setFrequencyCurrent(local.getPoints()[i].getFrequencyCurrent());
                        local.getPoints()[i] = remoteHook;
                    }
                } else {
                    // A different unique id under the same bury id counts as a new point, so the
                    // remote point replaces the local one with the remote frequency counter.
                    local.getPoints()[i] = remoteHook;
                }
            }
        }

        if (0 < hookPoints.size()) {
            // Leftover remote points are appended in HashMap iteration order, not in the server's
            // order.
            TutorialConfig.TutorialPoint[] newHooks = new TutorialConfig.TutorialPoint[local.getPoints().length + hookPoints.size()];
            int index = local.getPoints().length;
            System.arraycopy(local.getPoints(), 0, newHooks, 0, local.getPoints().length);
            for (Map.Entry<String, TutorialConfig.TutorialPoint> entry : hookPoints.entrySet()) {
                if (index < newHooks.length) {
                    newHooks[index] = entry.getValue();
                    index++;
                }
            }

            local.setPoints(newHooks);
        }

        // If local ends with no points at all, filterArray returns null and the config is stored
        // with null points.
        local.setPoints(filterArray(local.getPoints(), new TutorialLogic.Predicate<TutorialConfig.TutorialPoint>() {
            @Override
            public boolean matches(TutorialConfig.TutorialPoint p) {
                return p.isDeleted();
            }
        }));

        // Metadata always comes from the remote config, so the next sync sends the server's
        // timestamp.
        local.setTimestamp(remote.getTimestamp());
        local.setMd5(remote.getMd5());
        local.setCode(remote.getCode());

        // The local object is changed in place and returned.
        return local;
    }

    /**
     * Rebuilds the ShowcaseManager's points from a config. The clear happens first, so even a null
     * or empty config removes points from an earlier load.
     */
    private void showPoints(@Nullable TutorialConfig tutorialConfig, ImageCallback callback) {
        ShowcaseManager.getInstance().clear();
        if (null == tutorialConfig || null == tutorialConfig.getPoints()) {
            return;
        }

        TutorialConfig.TutorialPoint[] hookpoints = tutorialConfig.getPoints();
        if (0 >= hookpoints.length) {
            return;
        }

        Map<String, HookTarget> hookMap = ShowcaseManager.getInstance().getHookMap();
        // Points are only valid against the registered hook map, so without it nothing can be
        // placed.
        if (null == hookMap || hookMap.isEmpty()) {
            LogUtil.w("ShowLayout", "The Local hookMap is empty");
            return;
        }

        // A point is skipped if it is null, disabled, ended, flagged as not needing resources,
        // already shown its allowed number of times, or unknown to the hook map. For example,
        // frequencyCurrent 3 with frequency 3 is skipped.
        for (TutorialConfig.TutorialPoint hookpoint : hookpoints) {
            if (null == hookpoint) {
                LogUtil.w("ShowLayout", "The point null");
                continue;
            }

            if (hookpoint.isDisable()) {
                LogUtil.w("ShowLayout", "The point disable:" + hookpoint.toString());
                continue;
            }

            if (hookpoint.isEnded()) {
                LogUtil.w("ShowLayout", "The point timeout:" + hookpoint.toString());
                continue;
            }

            if (hookpoint.getNeedResource() == 0) {
                LogUtil.w("ShowLayout", "The point not support :"+hookpoint.toString());
                continue;
            }

            if (hookpoint.getFrequencyCurrent() >= hookpoint.getFrequency()) {
                LogUtil.w("ShowLayout", "The point frequency is max times :" + hookpoint.toString());
                continue;
            }

            HookTarget hookPoint = hookMap.get(hookpoint.getBuryId());
            if (null == hookPoint) {
                LogUtil.w("ShowLayout", "The Local hookmap is not exists: id:" + hookpoint.toString());
                continue;
            }

            // Type 1 is an overlay image, type 2 a tip anchored to a view, and type 3 a dialog;
            // any other type is ignored.
            switch (hookpoint.getType()) {
                case 1:
                    if (null != hookpoint.getResource()
                            && null != hookpoint.getResource().getPicUrls()
                            && 0 < hookpoint.getResource().getPicUrls().length) {
                        // Only the first picture URL is used. Caching is started here so that
                        // getLocalImagePath can later find the file on disk.
                        String url = hookpoint.getResource().getPicUrls()[0];
                        callback.ensureImageCached(url);
                        ShowcaseManager.getInstance().addPoint(
                                new OverlayPoint(hookPoint.getActivityClass(),
                                        hookpoint.getBuryId(),
                                        url,
                                        hookpoint.getFrequencyCurrent(),
                                        hookpoint.getFrequency(),
                                        hookPoint.getViewId(),
                                        hookpoint.getStartTime(),
                                        hookpoint.getEndTime()));
                    } else {
                        LogUtil.w("ShowLayout", "The Local decode overlay error" + hookpoint.toString());
                    }

                    break;

                case 2:
                    if (null != hookpoint.getResource()
                            && null != hookpoint.getResource().getTexts()
                            && 0 < hookpoint.getResource().getTexts().length
                            && 0 < hookpoint.getResource().getTexts()[0].length()
                            && 0 < hookPoint.getViewId()) {
                        ShowcaseManager.getInstance().addPoint(
                                new TipsPoint(hookPoint.getActivityClass(),
                                        hookPoint.getViewId(),
                                        hookpoint.getBuryId(),
                                        hookpoint.getResource().getTexts()[0],
                                        hookPoint.isInTab(),
                                        hookpoint.getFrequencyCurrent(),
                                        hookpoint.getFrequency(),
                                        hookPoint.getOffset(),
                                        hookpoint.getStartTime(),
                                        hookpoint.getEndTime()));
                    } else {
                        LogUtil.w("ShowLayout", "The Local decode tips error" + hookpoint.toString());
                    }

                    break;

                case 3:
                    if (null != hookpoint.getResource()
                            && null != hookpoint.getResource().getTexts()
                            && 0 < hookpoint.getResource().getTexts().length
                            && 0 < hookpoint.getResource().getTexts()[0].length()
                            && null != hookpoint.getResource().getTitle()
                            && 0 < hookpoint.getResource().getTitle().length()) {
                        ShowcaseManager.getInstance().addPoint(
                                new DialogPoint(hookPoint.getActivityClass(),
                                        hookpoint.getBuryId(),
                                        hookPoint.getViewId(),
                                        hookpoint.getResource().getTitle(),
                                        hookpoint.getResource().getTexts(),
                                        hookpoint.getFrequencyCurrent(),
                                        hookpoint.getFrequency(),
                                        hookpoint.getStartTime(),
                                        hookpoint.getEndTime()));
                    } else {
                        LogUtil.w("ShowLayout", "The Local decode dialog error" + hookpoint.toString());
                    }

                    break;

                default:
                    continue;
            }
        }
    }

    @Override
    public void onPointShown(TutorialPoint tutorialPoint) {
        if (null != config) {
            config.updateFrequency(tutorialPoint.getPointId(), tutorialPoint.getShownTimes());

            TaskExecutor.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            PreferenceUtil.saveTutorialConfig(config);
                        }
                    }
            );
        }
    }

    @Override
    public String getLocalImagePath(String url) {
        File sdf = ImageLoader.getInstance().getDiskCacheFile(url);
        if (null != sdf && sdf.exists()) {
            return sdf.getAbsolutePath();
        }
        return null;
    }

    /**
     * Loads an image asynchronously
     *
     * @param icon Image file url
     */
    void preloadImage(String icon) {
        ImageLoader.getInstance().loadImage(icon, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                LogUtil.e("TutorialLogic", "onLoadingFailed:" + String.valueOf(failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (null != bitmap) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, null);
    }

    /**
     * Local data is loaded first so that stored points can be shown without waiting for the
     * network; the sync may then replace them. Users without a current corp get no tutorial at
     * all.
     */
    public void startTutorial() {
        if (!CorpLogic.getInstance().hasCurrentCorp()) {
            LogUtil.w("TutorialLogic", "Tutorial only support the corp member.");
            return;
        }

        // Loads the final data from local.
        if (null == config) {
            config = loadConfig();
        }

        syncConfigFromServer();
    }

    /**
     * Loads the config from local storage, registers the hook points and creates the showcase points from it.
     */
    @Nullable
    TutorialConfig loadConfig() {
        TutorialConfig newTutorialConfig = PreferenceUtil.loadTutorialConfig();

        // Registers the hardcode hookpoints
        registerHookPoints();

        showPoints(newTutorialConfig, new TutorialLogic.ImageCallback() {
            @Override
            public void ensureImageCached(String url) {
                // Downloads only images that are not already cached on disk, so repeated loads do
                // not fetch them again.
                File sdf = ImageLoader.getInstance().getDiskCacheFile(url);
                if (null == sdf || !sdf.exists()) {
                    preloadImage(url);
                }
            }
        });

        return newTutorialConfig;
    }
}
