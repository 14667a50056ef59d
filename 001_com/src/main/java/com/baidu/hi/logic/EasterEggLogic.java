/*
 * Maps chat keywords to celebration images and plays them through a registered UI when matching
 * text is sent, received, forwarded or sent as a like. reloadEggs fills one shared cache. It first
 * adds bundled drawables for the built-in keywords, then adds images for the list entries synced
 * into local storage, and downloads any of those images not yet on disk. Matching lowercases the
 * text and searches it for every cached key. A hit either plays at once or is parked in a pending
 * field or per-chat map until showPendingDrawable or showPendingChatDrawable is called. A sync
 * response for the egg list rebuilds the cache.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.parser.JsonHelper;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.callback.Refreshable;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.command.response.ListResponseBase;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.db.CloudStorageDBUtil;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.cloud.list.CloudListListener;
import com.baidu.hi.cloud.list.CloudListOperations;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.KeywordTracker;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.util.CopyOnWriteMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. At construction it registers as a list listener, so egg list responses
 * arrive through onListResponse.
 */
public class EasterEggLogic implements CloudListListener {

    private static volatile EasterEggLogic instance;
    private final boolean isSync;
    /**
     * Lowercased keyword to image. It is a copy-on-write map, so matchKeyword can iterate it while
     * image-loader callbacks add entries.
     */
    private final Map<String, Drawable> keywordCache;
    /**
     * Built-in keywords. reloadEggs picks them by index, so reordering or resizing this array
     * changes which bundled image each keyword gets.
     */
    private final String[] localKeywords;
    /**
     * Images parked until showPendingDrawable is called for BACKGROUND, UNREAD or FORWARD. Each
     * one is cleared once played and again by registerUi.
     */
    private Drawable backgroundDrawable;
    private Drawable unreadDrawable;
    private Drawable forwardDrawable;
    /**
     * Images waiting for a particular chat, keyed by ChatKey.toString(). Values may be null when a
     * matched keyword has no cached image.
     */
    private final Map<String, Drawable> pendingChatDrawables;
    private EggRefresher refresher;
    /**
     * Cleared when an unread match is parked, which is what lets showPendingDrawable(UNREAD) play
     * it. registerUi sets it back to true.
     */
    public boolean uiReady;
    private CloudListOperations syncManager;
    private EggUi ui;

    /**
     * JSON field names read from each synced egg entry's data.
     */
    private enum EggItemData {
        URL("url"), KEY_WORD("key"), TYPE("type");

        private final String key;

        EggItemData(String key) {
            this.key = key;
        }

        String getType() {
            return key;
        }
    }

    public enum EggMatchType {
        SEND(0),
        RECEIVE(1),
        UNREAD(2),
        BACKGROUND(3),
        SYSTEM_MSG(4),
        OTHER(5),
        FORWARD(6);

        private final int key;

        EggMatchType(int key) {
            this.key = key;
        }

        public int getType() {
            return key;
        }
    }

    /**
     * One synced egg entry. path is set only when the image file is missing and must be downloaded
     * to that location.
     */
    private class EggItem {

        final String keyword;
        String path;
        final String type;
        final String uniqueId;
        final String url;

        EggItem(String id, String url, String type, String keyword) {
            this.uniqueId = id;
            this.url = url;
            this.type = type;
            this.keyword = keyword;
        }

        @Override
        public String toString() {
            return "keyword = [" + keyword + "] uniqueId = [" + uniqueId + "] url = [" + url + "] type = [" + type
                    + "] path = [" + path + "]";
        }
    }

    /**
     * Periodic refresh: requests a fresh egg list sync, then records the current server time as
     * the last refresh for this cache.
     */
    class EggRefresher implements Refreshable {

        @Override
        public void refresh() {
            requestEggSync();
            CacheRefreshManager.getInstance().updateCacheTimestamp(16, getRefresher(), ServerTimeManager.getInstance().getServerTime());
        }
    }

    /**
     * Identifies a chat for pendingChatDrawables. Its string form is the map key, e.g. chatType 1
     * and chatId 42 give "1 42".
     */
    class ChatKey {

        final int chatType;
        final long chatId;

        ChatKey(long chatId, int chatType) {
            this.chatId = chatId;
            this.chatType = chatType;
        }

        @Override
        public String toString() {
            return chatType + " " + chatId;
        }
    }

    /**
     * Only reachable through getInstance. Registering with the list channel here means responses
     * can arrive as soon as the instance exists.
     */
    private EasterEggLogic() {
        isSync = true;
        keywordCache = new CopyOnWriteMap<>();
        localKeywords = new String[]{
                "鸡年大吉",
                "鸡年快乐",
                "金鸡报喜",
                "鸡年纳福",
                "鸡鸣喜报",
                "生日快乐",
                "birthday",
                "赞一个",
                "点个赞",
                "给你点赞",
                "百度一下",
                "谢谢老板",
                "么么哒",
                "错过几个亿",
                "likeLM",
                "android奥义，天降志远之术",
                "发鸡翅",
                "发个鸡翅",
                "发个红包",
                "红包雨"
        };
        backgroundDrawable = null;
        unreadDrawable = null;
        forwardDrawable = null;
        pendingChatDrawables = new HashMap<>();
        uiReady = false;
        syncManager = CloudListChannel.getInstance();
        syncManager.addListener("EasterEggLogic", this);
    }

    /**
     * Double-checked locking. The volatile field makes sure other threads never see a partly built
     * instance.
     */
    public static EasterEggLogic getInstance() {
        if (instance == null) {
            synchronized (EasterEggLogic.class) {
                if (instance == null) {
                    instance = new EasterEggLogic();
                }
            }
        }
        return instance;
    }

    // message types whose text may carry an egg keyword
    public boolean isEggMessageType(int type) {
        // Any type not listed returns false, so that message's text is never searched for
        // keywords.
        if (type == 0 || type == 2 ||
                type == 4 ||
                type == 36 ||
                type == 54 ||
                type == 55 ||
                type == 56) {
            return true;
        }
        return false;
    }

    /**
     * Debug logging only, with one line per field and one per returned entity.
     */
    private void logSyncEvent(ListResponseBase response) {
        LogUtil.d("EasterEggLogic", "EasterEggSync::" + "type " + response.listType);
        LogUtil.d("EasterEggLogic", "EasterEggSync::" + "timestamp " + response.timestamp);
        LogUtil.d("EasterEggLogic", "EasterEggSync::" + "flag " + response.localFlag);
        for (CloudEntity entity : response.items) {
            LogUtil.d("EasterEggLogic", "EasterEggSync::" + "entity " + entity.toString());
        }
    }

    /**
     * Asks the list channel for an egg list sync. The answer comes back later through
     * onListResponse.
     */
    void requestEggSync() {
        syncManager.sendListSync(Command.ListType.EGG.getType());
    }

    /**
     * Starts one asynchronous load per item. Each completed image is written as PNG to the item's
     * path, decoded again at egg size and cached under every comma-separated keyword. Failures are
     * only logged, so the file stays missing and loadCachedEggs queues it again next time.
     */
    private void downloadEggImages(List<EggItem> list) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final EggItem item = list.get(i);
            ImageLoader.getInstance().loadImage(item.url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // do nothing.
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.e("EasterEggLogic", "onLoadingFailed: " + failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        FileOutputStream out = new FileOutputStream(item.path);
                        loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // An item lacking keyword, type or id is still saved to disk but never
                        // added to the cache.
                        if (StringUtils2.isNotEmpty(item.keyword) && StringUtils2.isNotEmpty(item.type)
                                && StringUtils2.isNotEmpty(item.uniqueId)) {
                            Drawable drawable = loadScaledBitmap(item.path);
                            // A single entry can carry several keywords, e.g. "a,b" caches one
                            // drawable under both "a" and "b".
                            String[] keywordList = item.keyword.split(",");
                            if (drawable == null) {
                                return;
                            }
                            for (int i = 0, length = keywordList.length; i < length; i++) {
                                String keyword = keywordList[i];
                                if (keyword != null) {
                                    cacheKeyword(keyword, drawable);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("EasterEggLogic", "onLoadingComplete", e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    // do nothing.
                }
            });
        }
    }

    /**
     * A null or empty keyword gives null rather than a map lookup. The lookup is exact, so callers
     * pass keys that are already lowercase.
     */
    private Drawable getCachedDrawable(String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            return null;
        }
        return keywordCache.get(keyword);
    }

    /**
     * Decodes a bundled image and caps its width at screenWidth / times, keeping the aspect ratio.
     * A resource id of 0 gives null, which cacheKeyword then ignores.
     */
    private Drawable createScaledDrawable(int imageRes, int times) {
        if (imageRes == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(HiApplication.context.getResources(), imageRes);
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();
        // The cap uses integer division. With a 1080 px screen and times 10 the limit is 108 px,
        // so a 216 px wide image is scaled by 0.5, and one 100 px wide is kept as it is.
        if (oriWidth <= 0 || oriWidth > ImageLoader2.getInstance().getScreenWidth() / times) {
            float scaleWidth = (float) ImageLoader2.getInstance().getScreenWidth() / times / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0, oriWidth, oriHeight, matrix, true);
            // The unscaled source is released once the scaled copy exists.
            BitmapUtil.recycleBitmap(bitmap);
            return new BitmapDrawable(HiApplication.context.getResources(), tempbitmap);
        }
        return new BitmapDrawable(HiApplication.context.getResources(), bitmap);
    }

    /**
     * Plays and clears the image parked for the given trigger. UNREAD plays only while uiReady is
     * false, which matchText sets when it parks an unread match.
     */
    public void showPendingDrawable(EggMatchType type) {
        if (ui != null) {
            switch (type) {
                case UNREAD:
                    if (!uiReady && unreadDrawable != null) {
                        ui.playEgg(unreadDrawable);
                        unreadDrawable = null;
                    }
                    break;
                case BACKGROUND:
                    if (backgroundDrawable != null) {
                        ui.playEgg(backgroundDrawable);
                        backgroundDrawable = null;
                    }
                    break;
                case FORWARD:
                    if (forwardDrawable != null) {
                        ui.playEgg(forwardDrawable);
                        forwardDrawable = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new UI drops every parked image, so eggs matched before registration are never shown on
     * it.
     */
    public void registerUi(EggUi ui) {
        this.ui = ui;
        this.uiReady = true;
        backgroundDrawable = null;
        unreadDrawable = null;
        forwardDrawable = null;
        LogUtil.d("EasterEggLogic", "register EasterEggUi");
    }

    /**
     * Lets the cache refresh manager decide from server time whether the egg list is due, using
     * the same refresher that EggRefresher passes when it updates the timestamp.
     */
    void registerRefresher() {
        CacheRefreshManager.getInstance().shouldRefresh(16, getRefresher(), ServerTimeManager.getInstance().getServerTime());
    }

    /**
     * Created once and reused, so the refresh manager always receives the same object.
     */
    EggRefresher getRefresher() {
        if (refresher == null) {
            refresher = new EggRefresher();
        }
        return refresher;
    }

    /**
     * Only the UI currently registered can unregister itself, so an old screen that detaches late
     * cannot remove a newer one.
     */
    public void unregisterUi(EggUi ui) {
        if (this.ui == ui) {
            this.ui = null;
            LogUtil.d("EasterEggLogic", "unRegister EasterEggUi");
        }
    }

    @Override
    public void onListResponse(BaseResponse response) {
        ListResponseBase listResponse = (ListResponseBase) response;
        // Responses for other list types are ignored. Any egg response is logged, but only a full
        // sync response triggers a rebuild.
        if (listResponse != null && Command.ListType.EGG.getType().equals(listResponse.listType)) {
            LogUtil.d("EasterEggLogic", "EasterEggSync::" + "receivedMessage: " + listResponse.command);
            logSyncEvent(listResponse);
            if (listResponse instanceof ListSyncResponse) {
                // Remote reload clears and rebuilds the whole cache, even when it is already
                // filled.
                reloadEggs(true);
            }
        }
    }

    /**
     * Returns true only for SEND, and does so whether or not a keyword matched. For UNREAD it
     * parks any hit and always returns false. Nothing happens without text or a registered UI.
     */
    public boolean matchText(String text, EggMatchType type) {
        if (StringUtils2.isNotEmpty(text) && ui != null) {
            switch (type) {
                case SEND:
                    LogUtil.d("EasterEggLogic", "match egg words-->send msg");
                    String keyword = matchKeyword(text);
                    if (StringUtils2.isNotEmpty(keyword)) {
                        Drawable drawable = getCachedDrawable(keyword);
                        if (drawable != null) {
                            ui.playEgg(drawable);
                        }
                    } else {
                        // No keyword matched, so the UI may show its tip instead.
                        if (ui.canShowTip()) {
                            ui.showTip();
                        }
                    }
                    return true;
                case UNREAD:
                    LogUtil.d("EasterEggLogic", "match egg words-->unread msg");
                    // Replaces any image parked earlier, including with null when nothing matches.
                    unreadDrawable = getCachedDrawable(matchKeyword(text));
                    if (unreadDrawable != null) {
                        uiReady = false;
                        return false;
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
        return false;
    }

    /**
     * Scans messages for the given trigger. Only message types accepted by isEggMessageType are
     * searched, and the result is true only when RECEIVE, OTHER or SYSTEM_MSG found a hit. It
     * requires a registered UI with a context.
     */
    public boolean matchMessages(List<ChatMessage2> msgList, EggMatchType type) {
        if (msgList != null && !msgList.isEmpty() && ui != null && ui.getContext() != null) {
            switch (type) {
               case RECEIVE:
                    LogUtil.d("EasterEggLogic", "match egg words-->receive msg");
                    for (int i = 0; i < msgList.size(); i++) {
                        if (isEggMessageType(msgList.get(i).getMsgType())) {
                            String keyword = matchKeyword(msgList.get(i).getDisplayMsg());
                            if (keyword != null) {
                                // The first matching message wins. If the app is in the background
                                // the image is parked for showPendingDrawable(BACKGROUND) instead
                                // of playing.
                                if (!AppStateUtil.isAppOnForeground(ui.getContext())) {
                                    backgroundDrawable = getCachedDrawable(keyword);
                                } else {
                                    ui.playEgg(getCachedDrawable(keyword));
                                }
                                return true;
                            } else if (ui.canShowTip()) {
                                ui.showTip();
                            }
                        }
                    }
                    break;
                case OTHER:
                    for (int i = 0; i < msgList.size(); i++) {
                        ChatMessage2 msg = msgList.get(i);
                        if (isEggMessageType(msg.getMsgType())) {
                            String keyword = matchKeyword(msg.getDisplayMsg());
                            if (keyword != null) {
                                // A match in a chat other than the open one is stored for that
                                // chat, to be played by showPendingChatDrawable when it is opened.
                                pendingChatDrawables
                                        .put(new ChatKey(msg.getChatId(), msg.getChatType()).toString(),
                                                getCachedDrawable(keyword));
                                return true;
                            } else if (ui.canShowTip()) {
                                ui.showTip();
                            }
                        }
                    }
                    break;
               case FORWARD:
                    LogUtil.d("EasterEggLogic", "match egg words-->forward msg in current chat");
                    // Every eligible message is checked and the last match overwrites
                    // forwardDrawable, which is then played by showPendingDrawable(FORWARD). This
                    // case always returns false.
                    for (int i = 0; i < msgList.size(); i++) {
                        ChatMessage2 msg = msgList.get(i);
                        if (isEggMessageType(msg.getMsgType())) {
                            String keyword = matchKeyword(msg.getDisplayMsg());
                            if (keyword != null) {
                                forwardDrawable = getCachedDrawable(keyword);
                            } else if (ui.canShowTip()) {
                                ui.showTip();
                            }
                        }
                    }
                    break;
                case SYSTEM_MSG:
                    for (int i = 0; i < msgList.size(); i++) {
                        ChatMessage2 msg = msgList.get(i);
                        if (msg != null && msg.isLikeMessage()) {
                            // Cache keys are lowercased on insert, so the built-in "likeLM"
                            // keyword is found here as "likelm". A like message shows it with
                            // duration 3000.
                            ui.showEgg(getCachedDrawable("likelm"), 3000);
                            return true;
                        }
                    }
                    break;
                case UNREAD:
                default:
                    break;
            }

            return false;
        }
        return false;
    }

    /**
     * Plays and removes the image stored for this chat, if there is one.
     */
    public void showPendingChatDrawable(long chatId, int chatType) {
        String key = new ChatKey(chatId, chatType).toString();
        if (pendingChatDrawables.get(key) != null) {
            ui.playEgg(pendingChatDrawables.get(key));
            pendingChatDrawables.remove(key);
        }
    }

    /**
     * A local reload is skipped when the cache already has entries. A remote one always rebuilds
     * it.
     */
    public void reloadEggs(boolean isRemote) {
        if (!isRemote) {
            if (!keywordCache.isEmpty()) {
                return;
            }
        }
        LogUtil.d("EasterEggLogic", "init cache: 1. add localEggs");
        // Clearing first means synced keywords removed on the server disappear from the cache.
        keywordCache.clear();
        // Built-in images go in before synced ones. cacheKeyword skips a keyword already cached
        // under the same spelling, so a synced entry cannot replace these.
        Drawable tempDrawable = createScaledDrawable(R.drawable.easteregg002, 10);
        cacheKeyword(localKeywords[0], tempDrawable);
        cacheKeyword(localKeywords[1], tempDrawable);
        cacheKeyword(localKeywords[2], tempDrawable);
        cacheKeyword(localKeywords[3], tempDrawable);
        cacheKeyword(localKeywords[4], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg004, 10);
        cacheKeyword(localKeywords[5], tempDrawable);
        cacheKeyword(localKeywords[6], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg005, 10);
        cacheKeyword(localKeywords[7], tempDrawable);
        cacheKeyword(localKeywords[8], tempDrawable);
        cacheKeyword(localKeywords[9], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg006, 10);
        cacheKeyword(localKeywords[10], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg007, 10);
        cacheKeyword(localKeywords[11], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg008, 10);
        cacheKeyword(localKeywords[12], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg009, 10);
        cacheKeyword(localKeywords[13], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg010, 10);
        cacheKeyword(localKeywords[14], tempDrawable);
        // This image is capped at a fifth of the screen width, where the others get a tenth.
        tempDrawable = createScaledDrawable(R.drawable.easteregg100, 5);
        cacheKeyword(localKeywords[15], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg011, 10);
        cacheKeyword(localKeywords[16], tempDrawable);
        cacheKeyword(localKeywords[17], tempDrawable);
        tempDrawable = createScaledDrawable(R.drawable.easteregg012, 10);
        cacheKeyword(localKeywords[18], tempDrawable);
        cacheKeyword(localKeywords[19], tempDrawable);
        // Synced images already on disk are cached now. Missing ones are downloaded and added when
        // each load completes.
        loadCachedEggs();
    }

    /**
     * Returns the items queued for download, or an empty list when storage returns null. Entries
     * with invalid JSON or an empty url, keyword or type are logged and skipped.
     */
    List<EggItem> loadCachedEggs() {
        LogUtil.d("EasterEggLogic", "init cache: 2.1 add syncEggs that already exist");
        List<EggItem> unDownloadEggItems = new ArrayList<>();
        List<CloudEntity> cloudEntityList = CloudStorageDBUtil.getInstance()
                .queryByListType(Command.ListType.EGG.getType());
        if (cloudEntityList == null) {
            return Collections.emptyList();
        }
        for (CloudEntity entity : cloudEntityList) {
            String url;
            String uniqueId = entity.getUniqueId();
            String type;
            String keyword;
            try {
                JSONObject eggJson = new JSONObject(entity.getData());
                LogUtil.d("EasterEggLogic",entity.getData());
                url = JsonHelper.getString(eggJson, EggItemData.URL.getType());
                keyword = JsonHelper.getString(eggJson, EggItemData.KEY_WORD.getType());
                type = JsonHelper.getString(eggJson, EggItemData.TYPE.getType());
            } catch (JSONException exception) {
                LogUtil.e("EasterEggLogic", "init cache: json error:" + exception);
                continue;
            }

            if (StringUtils2.isNotEmpty(url) && StringUtils2.isNotEmpty(keyword) && StringUtils2.isNotEmpty(type)) {
                EggItem item = new EggItem(uniqueId, url, type, keyword);
                // The local file name is uniqueId plus "." plus the entry's type. For an entry
                // with id "7" and type "png" the file is "7.png" under the egg path.
                if (new File(Constant.EASTER_EGG_PATH + uniqueId + "." + type).exists()) {
                    Drawable drawable = loadScaledBitmap(Constant.EASTER_EGG_PATH + uniqueId + "." + type);
                    String[] keywordList = keyword.split(",");
                    if (drawable == null) {
                        continue;
                    }
                    for (String word : keywordList) {
                        if (word != null) {
                            cacheKeyword(word, drawable);
                        }
                    }
                } else {
                    // Its path tells the download callback where to save the image.
                    item.path = Constant.EASTER_EGG_PATH + uniqueId + "." + type;
                    unDownloadEggItems.add(item);
                }
            } else {
                LogUtil.e("EasterEggLogic", "init cache: null string in egg item --> uniqueId = " + entity.getUniqueId());
                continue;
            }
        }
        if (!unDownloadEggItems.isEmpty()) {
            downloadEggImages(unDownloadEggItems);
            LogUtil.d("EasterEggLogic", "init cache: 2.2 download syncEggs that do not exist:" + unDownloadEggItems.size());
        }
        return unDownloadEggItems;
    }

    /**
     * Null keywords and null images are ignored. A keyword already cached under the same spelling
     * is not replaced, so the first image added for it wins.
     */
    void cacheKeyword(String keyword, Drawable drawable) {
        if (keyword != null && drawable != null && getCachedDrawable(keyword) == null) {
            // Keys are stored lowercase to match the lowercased text in matchKeyword.
            keywordCache.put(keyword.toLowerCase(), drawable);
            LogUtil.d("EasterEggLogic", "init cache: "
                    + "  --add to cache，keyword = " + keyword);
        }
    }

    /**
     * Decodes the file with a target size of a sixth of the screen width, using RGB_565, which has
     * no alpha channel. A missing file gives null.
     */
    Drawable loadScaledBitmap(String path) {
        File file = new File(path);
        if (file.exists()) {
            int required = ImageLoader2.getInstance().getScreenWidth() / 6;
            return new BitmapDrawable(HiApplication.context.getResources(),
                    BitmapUtil.decodeScaledBitmap(path, required, Bitmap.Config.RGB_565));
        }
        return null;
    }

    /**
     * Returns the cached keyword whose first occurrence starts furthest into the text, or null if
     * none occurs. For "abc" with keys "a" and "bc", "bc" wins because it starts at index 1. When
     * two keys start at the same index, the one iterated first is kept.
     */
    String matchKeyword(String text) {
        if (!StringUtils2.isNotEmpty(text)) {
            return null;
        }
        // The text is lowercased so it compares with the lowercase cache keys.
        text = text.toLowerCase();
        int index;
        int maxIndex = -1;
        String keyword = "";
        for (String temp : keywordCache.keySet()) {
            index = text.indexOf(temp);
            // indexOf gives -1 for a key that does not occur, so with maxIndex starting at -1 only
            // keys actually found are chosen.
            if (index > maxIndex) {
                maxIndex = index;
                keyword = temp;
            }
        }

        if (StringUtils2.isNotEmpty(keyword)) {
            LogUtil.d("EasterEggLogic", "match success, keyword = " + keyword);
            // Each successful match is reported to the keyword tracker before it is returned.
            KeywordTracker.onKeywordMatched(keyword);
            return keyword;
        }

        return null;
    }

    /**
     * Implemented by the screen that shows eggs. showEgg takes an explicit duration, while playEgg
     * leaves the length to the UI.
     */
    public interface EggUi {
        void showEgg(Drawable eggImage, long duration);

        void playEgg(Drawable eggImage);

        void showTip();

        boolean canShowTip();

        Context getContext();
    }

}
