/*
 * A singleton that sits between page bridge calls and picture uploads. It holds one
 * PicUploadListener, which each setUploadListener replaces, and a list of per-picture
 * UpLoadListeners. The notify methods turn FileTasks into PicUploadRsult items for the listener.
 * The status and upload methods pass lids straight to PicUploadLogic, which keeps the watched lids
 * and does the uploads. The mode field is only stored and read back here.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.FileTask;
import com.baidu.hi.webapp.core.webview.module.appnative.UpLoadListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The picture uploads of a page as its bridge calls see them: who hears of the pictures picked or
 * taken (one listener, the last page to ask), which pictures' upload states the page follows, and
 * the uploads themselves, done by PicUploadLogic.
 */
public class PicUploadManager {

    private static volatile PicUploadManager instance;

    private PicUploadListener uploadListener;

    /**
     * A copy-on-write list, so adding a listener never disturbs a reader going through the list on
     * another thread.
     */
    private final List<UpLoadListener> upLoadListeners = new CopyOnWriteArrayList<UpLoadListener>();

    /** How the album picks pictures for the page. */
    private int mode;

    private PicUploadManager() {
    }

    public static PicUploadManager getInstance() {
        if (instance == null) {
            synchronized (PicUploadManager.class) {
                if (instance == null) {
                    instance = new PicUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the listener of picked or taken pictures.
     */
    public void setUploadListener(PicUploadListener listener) {
        uploadListener = listener;
    }

    /**
     * Adds a listener of a picture's upload (to the page's face detection, for one).
     */
    public void addListener(UpLoadListener listener) {
        // Null and already-present listeners are ignored, so each listener is held at most once.
        if (listener != null && !upLoadListeners.contains(listener)) {
            upLoadListeners.add(listener);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The pictures picked or taken are being prepared.
     */
    public void notifyUploadStart() {
        // The field is read once into a local, so a concurrent setUploadListener(null) between the
        // check and the call cannot cause a NullPointerException.
        PicUploadListener listener = uploadListener;
        if (listener != null) {
            listener.onUploadStart();
        }
    }

    /**
     * The pictures picked or taken are ready: the listener gets each one's lid and thumbnail.
     */
    public void notifyUploadSuccess(List<FileTask> tasks) {
        PicUploadListener listener = uploadListener;
        // With no listener or a null list nothing is sent, but an empty list still sends an empty
        // result.
        if (listener == null || tasks == null) {
            return;
        }
        ArrayList<PicUploadRsult> list = new ArrayList<PicUploadRsult>();
        for (FileTask task : tasks) {
            if (task != null) {
                // The lid is the task key and the thumbnail is the task's directory. For example,
                // three tasks with one null give a list of two.
                list.add(new PicUploadRsult(task.getTaskKey(), task.getDir()));
            }
        }
        listener.onUploadSuccess(list);
    }

    /**
     * The page follows the upload states of these pictures.
     */
    public void listenUploadStatus(List<String> lids) {
        // The watched lids are held by PicUploadLogic, not here.
        PicUploadLogic.getInstance().setWatchedLids(lids);
    }

    public void removeUploadStatusListener() {
        PicUploadLogic.getInstance().clearWatchedLids();
    }

    public void startUpload(List<String> lids) {
        PicUploadLogic.getInstance().startUpload(lids);
    }

    /**
     * @return the upload state of each picture, in order
     */
    public JSONArray getUploadStatus(List<String> lids) throws JSONException {
        // The states come from PicUploadLogic, which builds them from its entities for these lids.
        return PicUploadLogic.getInstance().getEntitiesJson(lids);
    }
}
