/*
 * Prepares local pictures for upload from a web page and reports their state to page JavaScript
 * through CallJsFunctionEvent. uploadPhotos runs prepareFile on a TaskExecutor thread for each
 * photo, caches the FileTask and posts a PicJsUploadResultEvent, which replyUploadResult turns
 * into a take- or pick-picture listener call. startUpload then starts FShareLogic uploads for
 * cached tasks, updateEntity records their progress, and status posts reach the page only for keys
 * set through setWatchedLids. The cache and watched list are plain fields used from executor
 * threads and other callers alike.
 */
package com.baidu.hi.logic;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.PicJsUploadEvent;
import com.baidu.hi.eapp.event.PicJsUploadResultEvent;
import com.baidu.hi.eapp.event.PicJsUploadStatusChangeEvent;
import com.baidu.hi.entity.FileTask;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.HiWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicUploadLogic {

    /**
     * Result of fetchAgentId: onSuccess gets an agent id above zero, and onFailure gets a short
     * reason. Early failures arrive on the calling thread, the rest on a TaskExecutor thread.
     */
    public interface UploadAgentCallback {

        void onSuccess(long agentId);

        void onFailure(String message);

    }

    /**
     * Tasks by their task key, filled only through cacheEntity; nothing in this class removes an
     * entry, so a task stays for the life of the singleton.
     */
    private final Map<String, FileTask> uploadCache = new HashMap<>();

    /**
     * Keys whose status changes are posted; null, the starting state, means none are. Holds the
     * caller's list itself, not a copy.
     */
    private List<String> watchedLids;

    private static PicUploadLogic instance;

    private PicUploadLogic() {
    }

    public static PicUploadLogic getInstance() {
        if (instance == null) {
            synchronized (PicUploadLogic.class) {
                if (instance == null) {
                    instance = new PicUploadLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Loads a thumbnail at ImageLoader2's thumb size with Constant.THUMBNAIL_DIR plus id as its
     * target path, and returns it as a Base64 JPEG at quality 100; a result other than 1 or a null
     * bitmap gives an empty string.
     */
    private String encodeThumbnail(String path, String id) {
        String bs64 = "";
        CompressResult result = FileUtil2.loadThumbnail(path, Constant.THUMBNAIL_DIR + id,
                ImageLoader2.getInstance().getThumbWidth(), Bitmap.Config.RGB_565,
                ImageLoader2.getInstance().getThumbHeight(), true, false, null,
                true);
        if (result.result == 1 && result.bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            result.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            bs64 = Base64Util.encode(os.toByteArray());
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                result.bitmap.recycle();
            }
        }
        return bs64;
    }

    private void notifyUploadStatus(FileTask entity) {
        // Posts only for tasks whose key is in watchedLids, so nothing is posted while the list is
        // null or the key is unwatched.
        if (watchedLids == null || entity == null || !watchedLids.contains(entity.getTaskKey())) {
            return;
        }
        List<FileTask> list = new ArrayList<>();
        list.add(entity.copy());
        HiApplication.getInstance().postEvent(new PicJsUploadStatusChangeEvent(list));
    }

    /**
     * prepareFile hashes, compresses and may encode the image, so it refuses the main looper
     * thread; uploadPhotos calls it from TaskExecutor.
     */
    private void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("forbidden run in main thread");
        }
    }

    public void updateProgress(String lid, int progress) {
        if (uploadCache.get(lid) != null) {
            // Only cached tasks with progress strictly between 0 and 100 change: 50 sets status 1
            // and progress 50, while 0 or 100 is ignored. The call also resets fid to empty and
            // taskId to 0.
            if (progress > 0 && progress < 100) {
                updateEntity(lid, "", 0, 1, progress);
            }
        }
    }

    /**
     * Stops all status posts until setWatchedLids is called again.
     */
    public void clearWatchedLids() {
        watchedLids = null;
    }

    /**
     * Saves the bitmap under Constant.TEMP_IMAGE_DIR and prepares that file, so it carries
     * prepareFile's null results and main-thread check.
     */
    public FileTask prepareBitmap(long agentId, Bitmap bitmap, boolean createThumbnail, boolean isOrigin) {
        String path = Constant.TEMP_IMAGE_DIR + BitmapUtil.getFileName();
        FileUtil2.saveBitmap(bitmap, path);
        return prepareFile(agentId, path, createThumbnail, isOrigin);
    }

    public FileTask prepareFile(long agentId, String path, boolean createThumbnail, boolean isOrigin) {
        // A missing or absent file returns null before the thread check, so this case does not
        // throw even on the main thread.
        if (TextUtils.isEmpty(path) || new File(path).exists() == false) {
            return null;
        }
        checkThread();
        String id = FileUtil3.getFileHash(path);
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (isOrigin) {
            AppStateUtil.markOriginImage();
        }
        if (createThumbnail) {
            AppStateUtil.markThumbnail();
        }

        String key = agentId + "-" + id;
        String name = id + "." + FileUtil3.getFileExtension(path);
        FileTask exists = uploadCache.get(key);
        // A cached task is reused when, for an original, its path equals the given path, or, for a
        // compressed request, its path differs from it; for example, isOrigin false with cached
        // path c.jpg and given path a.jpg reuses it.
        if (exists != null && ((isOrigin && exists.getFilePath()
                .equals(path)) || (!isOrigin && exists.getFilePath().equals(path) == false))) {
            // On reuse, a request without thumbnail clears the stored one, while a thumbnail
            // request encodes one only if none is stored yet.
            if (createThumbnail == false) {
                exists.setDir("");
                return exists;
            }
            if (TextUtils.isEmpty(exists.getDir())) {
                exists.setDir(encodeThumbnail(path, name));
            }
            return exists;
        }

        // The new task is not cached here; callers add it with cacheEntity.
        if (isOrigin) {
            FileTask entity = new FileTask(agentId, id);
            entity.setStatus(0);
            entity.setFilePath(path);
            if (createThumbnail) {
                // A thumbnail already held by a cached task with this key is copied instead of
                // being encoded again.
                if (exists != null && !TextUtils.isEmpty(exists.getDir())) {
                    entity.setDir(exists.getDir());
                } else {
                    entity.setDir(encodeThumbnail(path, name));
                }
            }
            return entity;

        } else {
            String compressedPath = Constant.COMPRESS_IMAGE_DIR + name;
            CompressResult compressed = FileUtil2.compressImage(path, Constant.COMPRESS_IMAGE_DIR, name,
                    1048576L, Bitmap.Config.ARGB_8888, false, false,
                    false);
            if (compressed.result == 1) { // 原文件压缩成功
                // The compressed file is hashed again, so the returned task's id is this new hash,
                // not the id used in the lookup key above.
                String newId = FileUtil3.getFileHash(compressedPath);
                if (TextUtils.isEmpty(newId)) {
                    return null;
                }
                FileTask entity = new FileTask(agentId, newId);
                if (createThumbnail) {
                    if (exists != null && !TextUtils.isEmpty(exists.getDir())) {
                        entity.setDir(exists.getDir());
                    } else {
                        entity.setDir(encodeThumbnail(compressedPath, name));
                    }
                }
                entity.setStatus(0);
                entity.setFilePath(compressedPath);
                return entity;
            }
        }
        // Reached only when compression does not report 1, so the caller receives null.
        return null;
    }

    public void uploadPhotos(PicJsUploadEvent event, boolean createThumbnail, final long agentId) {
        // Runs on a TaskExecutor thread, which prepareFile's checkThread requires.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                int size = event.getPhotos().length;
                for (int i = 0; i < size; i++) {
                    Photo photo = event.getPhotos()[i];
                    if (photo == null || TextUtils.isEmpty(photo.photoPath)) {
                        continue;
                    }
                    List<FileTask> list = new ArrayList<>();
                    // photo.isFullImage chooses the original file over a compressed copy; a null
                    // result is ignored by cacheEntity and posted as a one-element list holding
                    // null, which replyUploadResult skips.
                    FileTask entity = getInstance().prepareFile(agentId, photo.photoPath, createThumbnail,
                            photo.isFullImage);
                    getInstance().cacheEntity(entity);
                    list.add(entity);
                    // Each photo gets its own event of type 2 with a 1-based page and the full
                    // array length as total, skipped photos included: with three photos and the
                    // second null, pages 1 and 3 of 3 are sent.
                    HiApplication.getInstance()
                            .postEvent(new PicJsUploadResultEvent(2, i + 1, size, list));
                }
            }
        });
    }

    public void replyUploadResult(PicJsUploadResultEvent event, HiWebView callback) {
        JSONObject json = new JSONObject();
        try {
            int page = event.getPage();
            // A missing page becomes 1 if there is any data, else 0; for example, page 0 with two
            // tasks gives 1.
            if (event.getPage() <= 0) {
                page = event.getData() != null && event.getData().size() > 0 ? 1 : 0;
            }
            json.put("page", page);

            JSONArray datas = new JSONArray();
            for (FileTask fileEntity : event.getData()) {
                if (fileEntity == null) {
                    continue;
                }
                // Re-caches each task, so tasks that did not come through uploadPhotos also become
                // startable by lid.
                getInstance().cacheEntity(fileEntity);
                JSONObject data = new JSONObject();
                data.put("lid", fileEntity.getTaskKey());
                data.put("thumb", fileEntity.getDir());
                datas.put(data);
            }
            // total falls back to the number of non-null tasks written.
            int total = event.getTotal() > 0 ? event.getTotal() : datas.length();
            json.put("total", total);
            json.put("datas", datas);
            PicUploadManager.getInstance().notifyUploadSuccess(event.getData());
        } catch (JSONException e) {
            LogUtil.e("PicWebAppUploadLogic", e.getMessage());
        }
        // The switch sits outside the try, so after a JSONException the JSON built so far is still
        // sent; types other than 1 and 2 send nothing.
        switch (event.getType()) {
            case 1:
                CallJsFunctionEvent.callFunction("LISTENER_TAKE_PIC", json.toString());
                break;
            case 2:
                CallJsFunctionEvent.callFunction("LISTENER_PICK_PIC", json.toString());
                break;
        }
    }

    public void replyUploadStatus(PicJsUploadStatusChangeEvent event, HiWebView callback) {
        try {
            JSONArray json = new JSONArray();
            for (FileTask entity : event.getEntities()) {
                if (entity == null) {
                    continue;
                }
                json.put(entity.toJson());
            }
            // Nothing is sent when the list is empty or every task in it is null.
            if (json.length() <= 0) {
                return;
            }
            CallJsFunctionEvent.callFunction("LISTENER_UPLOAD_STATUS", json.toString());
        } catch (JSONException e) {
            LogUtil.e("", "Exception", e);
        }
    }

    public void cacheEntity(FileTask entity) {
        // Null tasks are ignored; a task with an existing key replaces the older one.
        if (entity != null) {
            uploadCache.put(entity.getTaskKey(), entity);
        }
    }

    /**
     * 异步查询应用对应的 agentId
     *
     * @param callback UploadAgentCallback
     */
    public void fetchAgentId(final UploadAgentCallback callback) {
        if (callback == null) {
            return;
        }
        final String appAgentId = HttpFileDownloadLogic.getInstance().getAppId();
        final String corporateId = HttpFileDownloadLogic.getInstance().getUserId();
        // Both ids come from HttpFileDownloadLogic and must be non-empty and numeric; these
        // failures reach the callback at once, on the calling thread.
        if (TextUtils.isEmpty(appAgentId) || TextUtils.isEmpty(corporateId)) {
            callback.onFailure("not register AppConfig");
            return;
        }
        if (StringUtils2.isNumeric(appAgentId) == false || StringUtils2.isNumeric(corporateId) == false) {
            callback.onFailure("AppConfig register error");
            return;
        }
        // The database lookup runs on a TaskExecutor thread, so onSuccess and the failure below
        // are delivered there.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                long id = EappDao.getInstance().getAgentIdByAppAgentId(Long.parseLong(appAgentId),
                        Long.parseLong(corporateId));
                // An id of zero or below counts as no matching agent.
                if (id <= 0) {
                    callback.onFailure("AppAgentId or corporateId is wrong");
                    return;
                }
                callback.onSuccess(id);
            }
        });
    }

    public boolean updateEntity(String uniqueKey, String fid, long taskId, int status, int progress) {
        // Returns false for an unknown key without posting; otherwise it overwrites status, fid,
        // taskId and progress together and posts the change to watchers.
        FileTask entity = uploadCache.get(uniqueKey);
        if (entity == null) {
            return false;
        }
        entity.setStatus(status);
        entity.setFid(fid);
        entity.setTaskId(taskId);
        entity.setProgress(progress);
        notifyUploadStatus(entity);
        return true;
    }

    public void startUpload(List<String> lids) {
        if (lids == null) {
            LogUtil.e("PicWebAppUploadLogic", "startUpload->lids=null");
            return;
        }
        LogUtil.d("PicWebAppUploadLogic", "startUpload->lids=" + lids.toString());
        if (lids.size() > 0) {
            for (String lid : lids) {
                FileTask entity = uploadCache.get(lid);
                if (entity != null) {
                    // Tasks with a status above 0 are not restarted, only re-posted to watchers.
                    if (entity.getStatus() > 0) {
                        notifyUploadStatus(entity);
                    } else {
                        // not started yet, start upload
                        FShareLogic.getInstance().startUploadTransaction(lid, entity.getFilePath(),
                                entity.getAgentId(), false);
                    }
                } else {
                    // An unknown lid is reported as a placeholder task with status -1, which
                    // reaches the page only if the lid is watched.
                    FileTask item = new FileTask(lid);
                    item.setStatus(-1);
                    notifyUploadStatus(item);
                }
            }
        }
    }

    public void setWatchedLids(List<String> lids) {
        watchedLids = lids;
    }

    /**
     * Builds one JSON object per lid in the given order, duplicates included; unknown lids get a
     * status -1 placeholder, and a null or empty list gives an empty array.
     */
    public JSONArray getEntitiesJson(List<String> lids) throws JSONException {
        JSONArray data = new JSONArray();
        FileTask item;
        if (lids != null && lids.size() > 0) {
            for (String lid : lids) {
                item = uploadCache.get(lid);
                if (item == null) {
                    item = new FileTask(lid);
                    item.setStatus(-1);
                }
                data.put(item.toJson());
            }
        }
        return data;
    }

    /**
     * Tells PicUploadManager an upload is starting, then posts an empty result event of type 1
     * (take) or 2 (pick); any other type only triggers the start notice.
     */
    public void notifyUploadEvent(int type) {
        PicUploadManager.getInstance().notifyUploadStart();
        switch (type) {
            case 1:
                HiApplication.getInstance().postEvent(new PicJsUploadResultEvent(1));
                break;
            case 2:
                HiApplication.getInstance().postEvent(new PicJsUploadResultEvent(2));
                break;
        }
    }

}
