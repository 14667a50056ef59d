/*
 * Keeps the user's custom stickers in the local emotion database in step with a cloud sticker
 * list, through a process-wide singleton that listens to both the cloud list channel and the file
 * transfer service. A list sync merges cloud items into the database, then downloads stickers at
 * status 1 and uploads those at status 0. When the batch upload set drains, stickers at status 2
 * are appended to the cloud list in batches of 50, and a new list sync runs when the last append
 * batch answers. Single add, delete and reorder requests go out through the same channels; their
 * callbacks wait in maps keyed by md5 or client request id until the matching response arrives
 * through onResult or onListResponse.
 */
package com.baidu.hi.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.command.response.ListAppendResponse;
import com.baidu.hi.cloud.command.response.ListChangeNotifyResponse;
import com.baidu.hi.cloud.command.response.ListItemDeleteResponse;
import com.baidu.hi.cloud.command.response.ListItemModifyResponse;
import com.baidu.hi.cloud.command.response.ListResponseBase;
import com.baidu.hi.cloud.command.response.ListSeqModifyResponse;
import com.baidu.hi.cloud.command.response.ListSyncResponse;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.cloud.entity.CloudFileTask;
import com.baidu.hi.cloud.list.CloudListChannel;
import com.baidu.hi.cloud.list.CloudListListener;
import com.baidu.hi.cloud.list.CloudListOperations;
import com.baidu.hi.cloud.transfer.CloudTransferListener;
import com.baidu.hi.cloud.transfer.CloudTransferService;
import com.baidu.hi.cloud.transfer.CommonCloudFileLogic;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.UIEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

/**
 * Implements both listener interfaces so that file transfer results and list responses for the
 * sticker list arrive at one object, which holds all in-flight bookkeeping (md5 sets, request-id
 * maps, callback maps) between a request and its response.
 */
public class CustomStickerSyncLogic implements CloudTransferListener, CloudListListener {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CustomStickerSyncLogic instance = null;

    /**
     * Channel for list operations (sync, append, delete, reorder); each send returns a client
     * request id that the response later carries in its seq field.
     */
    private final CloudListOperations cloudSender;
    /**
     * File transfer service used for batch uploads and downloads; results come back through
     * onResult because every task sets this object as its listener.
     */
    private final CloudTransferService transferManager;

    /* 下载表情回调集合，key为md5, sync down + apply custom + batch down. */
    private final Map<String, ImageResponseListener> downloadCallbacks = Collections.synchronizedMap(
            new HashMap<String, ImageResponseListener>());

    /* 上传表情的md5值列表，sync up. */
    private final List<String> uploadingMd5s = Collections.synchronizedList(new ArrayList<String>());

    /* 批量追加表情请求ID列表，sync up. */
    private final List<Integer> appendRequestIds = Collections.synchronizedList(new ArrayList<Integer>());

    /* 上传自定义表情回调函数，交由外部处理结果，key为md5. */
    private final Map<String, ExpressionLogic.CustomFaceCallback> pendingCallbacks =
            new HashMap<String, ExpressionLogic.CustomFaceCallback>();

    /* 追加表情，key为请求ID. */
    private final SparseArray<CustomEmotion> appendingStickers = new SparseArray<>();

    /* 调整表情顺序回调函数，key为请求ID. */
    private final SparseArray<ExpressionLogic.CustomFaceCallback> sequenceCallbacks = new SparseArray<>();

    /* 删除表情回调函数集合，key为请求ID. */
    private final SparseArray<ExpressionLogic.CustomFaceCallback> deleteCallbacks = new SparseArray<>();

    /**
     * Registers with the list channel under a fixed name before any request can be sent, so no
     * response to a request made through this object is missed.
     */
    private CustomStickerSyncLogic() {
        cloudSender = CloudListChannel.getInstance();
        cloudSender.addListener("CustomStickerSyncLogic", this);

        transferManager = CommonCloudFileLogic.getInstance();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from each building one.
     */
    public static CustomStickerSyncLogic getInstance() {
        if (instance == null) {
            synchronized (CustomStickerSyncLogic.class) {
                if (instance == null) {
                    instance = new CustomStickerSyncLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 下载没有缓存的云端自定义表情.
     */
    private void downloadCloudStickers() {
        // One-time pass guarded by a preference flag: while online and before the flag is set,
        // every sticker at status 3 is reset to status 1. They are then picked up by the query
        // below and downloaded again. The flag is written only after the reset, so an offline
        // start retries on a later call.
        if ((NetworkUtil2.isNetworkAvailable())
                && (!PreferenceUtil.getPreference("clearDirtySticker_6_2_0_0", false))) {
            EmotionDBUtil.getInstance().updateStatusByPackage(3, 1);
            PreferenceUtil.putPreference("clearDirtySticker_6_2_0_0", true);
        }
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::batchDownloadCloudSticker");
        // Status 1 marks stickers known from the cloud list but not yet present as local files;
        // fromCloudItem creates merged items with this status.
        List<CustomEmotion> stickers = EmotionDBUtil.getInstance().getEmotionsByStatus(1);
        if ((stickers != null) && (stickers.size() > 0)) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::have some sticker need download: " + stickers.size());
            List<CloudFileTask> downloadList = new ArrayList<>();
            for (CustomEmotion sticker : stickers) {
                if (sticker == null) {
                    continue;
                }
                String md5 = sticker.getMd5();
                if (TextUtils.isEmpty(md5)) {
                    LogUtil.w("CustomStickerSyncLogic", "StickerSync::2. download md5 is null.");
                    continue;
                }
                // The id used as the callback key is the md5 with any extension removed; for
                // example "abc123.gif" becomes "abc123", and a value without a dot is used
                // unchanged.
                int index = md5.indexOf(".");
                String uniqueId = md5;
                if (index != -1) {
                    uniqueId = md5.substring(0, index);
                }
                // Skips a sticker only when downloadSticker has already registered a non-null
                // listener under this id; entries added by this batch loop hold null.
                if (downloadCallbacks.get(uniqueId) != null) { /* 不用加锁已经是原子操作. */
                    LogUtil.d("CustomStickerSyncLogic", "StickerSync::2. duplicate downloading....");
                    continue;
                }
                // A sticker without a file id cannot be located in cloud storage, so it is left at
                // status 1 and retried on the next pass.
                if (TextUtils.isEmpty(sticker.getFid())) {
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::2. download fid is null.");
                    continue;
                }
                // Transaction 0 builds a download task that points at the sticker directory and
                // carries the file name, type, size, md5 and fid.
                CloudFileTask task = createTask(sticker, 0);
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::2. download: " + uniqueId);
                downloadList.add(task);
                // A null value marks a batch download: onTaskSuccess later removes the key without
                // calling any listener, and onTaskFailure removes it too.
                downloadCallbacks.put(uniqueId, null);
            }
            // Network state is checked again because it may have changed while the list was built;
            // if offline, the keys put above stay in downloadCallbacks.
            if (((NetworkUtil2.isNetworkAvailable())) && (downloadList.size() > 0)) {
                this.downloadBatch(downloadList);
            }
            return;
        }
        LogUtil.i("CustomStickerSyncLogic", "StickerSync::all sticker downloaded.");
    }

    /**
     * 上传没有缓存到云端的本地自定义表情.
     */
    private void uploadLocalStickers() {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::batchUploadLocalSticker");
        // Status 0 marks stickers that exist only locally; on a successful upload onTaskSuccess
        // moves them to status 2.
        List<CustomEmotion> stickers = EmotionDBUtil.getInstance().getEmotionsByStatus(0);
        if ((stickers != null) && (stickers.size() > 0)) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::have some sticker need upload: " + stickers.size());
            // The set is rebuilt on every call. The append step fires when the last md5 in it is
            // removed by a success or failure callback, so it must hold only the md5s queued in
            // this pass.
            uploadingMd5s.clear();
            List<CloudFileTask> uploadList = new ArrayList<>();
            for (CustomEmotion sticker : stickers) {
                if (sticker == null) {
                    continue;
                }
                // Batch uploads use sync mode 0, and addCustomStickerToCloud uses -1; the mode
                // travels with the sticker object attached to the task.
                sticker.setSyncMode(0);
                String md5 = sticker.getMd5();
                String type = sticker.getType();
                String fileName = md5 + "." + type;
                // createTask returns null when the source file is missing from the sticker
                // directory. Such stickers are not added to uploadingMd5s, so they cannot hold
                // back the append step.
                CloudFileTask task = createTask(sticker, 1);
                if (task == null) {
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::upload file missing. " + fileName);
                    continue;
                }
                uploadList.add(task);
                // Added only after the task is queued, so every md5 in the set has a transfer
                // whose result will remove it.
                uploadingMd5s.add(md5);
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::join upload queue: " + fileName);
            }
            // If the list is empty or the device is offline, nothing is sent and uploadingMd5s
            // keeps its entries until the next call clears it.
            if (((NetworkUtil2.isNetworkAvailable())) && (uploadList.size() > 0)) {
                this.uploadBatch(uploadList);
            }
        } else {
            LogUtil.i("CustomStickerSyncLogic", "StickerSync::all sticker synchronized.");
        }
    }

    /**
     * 追加没有同步到云端的本地自定义表情.
     */
    private void appendLocalStickers() {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::batchAppendLocalSticker");
        // Status 2 marks stickers whose file is uploaded and has a fid but which are not yet
        // entries in the cloud list.
        List<CustomEmotion> stickers = EmotionDBUtil.getInstance().getEmotionsByStatus(2);
        if ((stickers != null) && (stickers.size() > 0)) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::have some sticker need append: " + stickers.size());
            List<CloudEntity> appendList = new ArrayList<>();
            for (CustomEmotion sticker : stickers) {
                if (sticker == null) {
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::1.check code please.");
                    continue;
                }
                if (TextUtils.isEmpty(sticker.getFid())) {
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::2.check code please.");
                    continue;
                }
                // Only the md5, sequence and cloud data go into the list item; the fid is not
                // copied here.
                CloudEntity item = toCloudItem(sticker);
                appendList.add(item);
            }
            // Splits the items into requests of at most 50. For 120 items the ranges are [0,50),
            // [50,100) and [100,120), giving three request ids; onReceivedListAppend starts a new
            // sync once all three have answered.
            if (appendList.size() > 0) { /* 分批次追加. */
                int number = 50;
                int start = 0;
                int end = 0;
                while (start < appendList.size()) {
                    end = start + number;
                    if (end > appendList.size()) {
                        end = appendList.size();
                    }
                    // subList is a view over appendList; it is passed straight to the sender, and
                    // appendList is not changed afterwards.
                    List<CloudEntity> appendSubList = appendList.subList(start, end);
                    if (appendSubList.size() > 0) {
                        int clientSequenceId = this.appendToCloud(appendSubList);
                        // Each id is recorded so onReceivedListAppend can tell batch responses
                        // apart from single-sticker appends tracked in appendingStickers.
                        appendRequestIds.add(clientSequenceId);
                    }
                    start = end;
                }
            }
        } else {
            LogUtil.e("CustomStickerSyncLogic", "StickerSync::3.check code please.");
        }
    }

    /* transaction: 1 上传, 0 下载. */
    private CloudFileTask createTask(final CustomEmotion sticker, final int transaction) {
        // Transaction 1 needs the file to exist locally and returns null when it does not;
        // transaction 0 always returns a task; any other value returns null.
        CloudFileTask task = new CloudFileTask();
        String fileDir = ExpressionHelper.CUSTOM_STICKER_DIR;
        CloudFileTask returnTask = null;
        if (transaction == 1) {
            String md5 = sticker.getMd5();
            String type = sticker.getType();
            String fileName = md5 + "." + type;
            // The upload path is the sticker directory plus md5 and type, for example md5 "abc"
            // with type "gif" gives "<dir>abc.gif".
            String filePath = fileDir + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                returnTask = null;
            } else {
                task.setTransaction(1);
                task.setObject(sticker);
                // For uploads only the local path is set; onTaskSuccess reads the fid and file
                // size back from the finished task.
                task.setTransferMode(8);
                task.setFilePath(filePath);
                task.setTransferListener(this);
                returnTask = task;
            }
        } else if (transaction == 0) {
            task.setTransaction(0);
            task.setObject(sticker);
            task.setFileName(sticker.getMd5());
            task.setFileType(sticker.getType());
            task.setFileSize(sticker.getSize());
            task.setFileMd5(sticker.getMd5());
            task.setFid(sticker.getFid());
            // For downloads the path is the directory only; onTaskSuccess appends file name and
            // type to find the saved file.
            task.setFilePath(fileDir);
            task.setTransferListener(this);
            returnTask = task;
        }
        return returnTask;
    }

    ////////////////////////////////////////////
    /*             StickerSyncUtils           */
    ////////////////////////////////////////////
    private CustomEmotion fromCloudItem(final CloudEntity item, final int status) {
        // The cloud unique id is stored as the md5, which is how merged items are matched against
        // local ones in onListSync.
        String md5Id = item.getUniqueId();
        String data = item.getData();
        int order = item.getSeq();
        long cid = item.getCid();
        CustomEmotion localSticker = new CustomEmotion();
        // Package id 0 is the package that onListSync deletes removed items from.
        localSticker.setPackageId(0);
        localSticker.setStatus(status);
        localSticker.setMd5(md5Id);
        localSticker.setSequence(order);
        localSticker.setCid(cid);
        localSticker.setCloudData(data);
        return localSticker;
    }

    ////////////////////////////////////////////
    /*           Cloud List Callback          */
    ////////////////////////////////////////////
    private void checkListFlagValidity(ListResponseBase par) {
        // Any list response that reports an invalid flag triggers a full list sync; other codes
        // are only logged here.
        if (par != null) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::checkListFlagValidity code: "
                    + par.listStatusCode);
            if (Command.StatusCode.USER_LIST_RESULT_INVALID_FLAG == par.listStatusCode) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::flag error.");
                this.startListSync();
            }
        }
    }

    /**
     * Handles both kinds of append: batch requests recorded in appendRequestIds and single-sticker
     * requests recorded in appendingStickers, told apart by the response seq.
     */
    private void onReceivedListAppend(ListAppendResponse par) {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListAppend");
        Integer seqId = par.seq;
        List<CloudEntity> adds = par.items;
        // An empty item list with a non-success list status means the whole request failed; only a
        // single-sticker append has a callback to notify, with code 704.
        if (adds.size() == 0) { /* 追加错误. */
            if (par.listStatusCode != Command.StatusCode.USER_LIST_RESULT_SUCCESS) {
                // The seq is checked with indexOfKey first, because a seq from a batch request has
                // no entry here.
                if (appendingStickers.indexOfKey(par.seq) >= 0) {
                    CustomEmotion sticker = appendingStickers.get(seqId);
                    String md5 = sticker.getMd5();
                    ExpressionLogic.CustomFaceCallback cb = pendingCallbacks.get(md5);
                    if (cb != null) {
                        LogUtil.e("CustomStickerSyncLogic", "StickerSync::list append fail. response header code: "
                                + par.statusCode);
                        cb.onFailure(704);
                    }
                    pendingCallbacks.remove(md5);
                    appendingStickers.remove(seqId);
                }
                // Runs for both batch and single failures, so an invalid flag restarts the sync
                // either way.
                this.checkListFlagValidity(par);
            }
        } else {
            // Removing the id here is what lets the size check below detect the last outstanding
            // batch.
            if (appendRequestIds.contains(seqId)) { /* 批量追加. */
                appendRequestIds.remove(seqId);
                List<CustomEmotion> updates = new ArrayList<>();
                for (CloudEntity temp : adds) {
                    if (temp == null) {
                        LogUtil.w("CustomStickerSyncLogic", "StickerSync::1. the obj of list append response is null.");
                        continue;
                    }
                    String md5 = temp.getUniqueId();
                    int code = temp.getCode();
                    // Codes 200 and 401 both count as appended; the item is then stored at status
                    // 3 with the cid assigned by the cloud.
                    if ((code == 200) || (code == 401)) {
                        CustomEmotion meta = fromCloudItem(temp, 3);
                        updates.add(meta);
                    } else { /* 追加失败. */
                        LogUtil.e("CustomStickerSyncLogic", "StickerSync::1. list append fail. " + md5 + " | " + code);
                        continue;
                    }
                }
                if (updates.size() > 0) {
                    LogUtil.d("CustomStickerSyncLogic", "StickerSync::received append batch update size: " + updates.size());
                    // Writes status and cid for the accepted items only; rejected items stay at
                    // status 2 and are picked up by the next append pass.
                    EmotionDBUtil.getInstance().updateStatusAndCid(updates);
                    ExpressionLogic.getInstance().buildCustomEmotionsDataInfo();
                    UIEvent.getInstance().notifyEvent(458756);
                }
                // Waits until every batch id from appendLocalStickers has been answered, so one
                // sync pulls the state after all appends.
                if (appendRequestIds.size() == 0) { /* 全部追加结束后再进行同步下拉. */
                    this.startListSync(); /* 下拉最新. */
                }
            } else if (appendingStickers.indexOfKey(par.seq) >= 0) {
                CustomEmotion sticker = appendingStickers.get(seqId);
                for (CloudEntity temp : adds) {
                    if (temp == null) {
                        LogUtil.w("CustomStickerSyncLogic", "StickerSync::2. the obj of list append response is null.");
                        continue;
                    }
                    String md5 = temp.getUniqueId();
                    long cid = temp.getCid();
                    ExpressionLogic.CustomFaceCallback cb = pendingCallbacks.get(md5);
                    int code = temp.getCode();
                    // On acceptance the local row is replaced with status 3 and the new cid; if
                    // replaceEntity fails, the callback gets 706 instead of success.
                    if ((code == 200) || (code == 401)) {
                        sticker.setStatus(3); /* 追加成功. */
                        sticker.setCid(cid);
                        // Starts at a non-zero value so that only a true result from replaceEntity
                        // leads to the success branch.
                        int err = 1000;
                        if (EmotionDBUtil.getInstance().replaceEntity(sticker)) {
                            err = 0;
                        }
                        if (err == 0) { /* 更新缓存. */
                            ExpressionLogic.getInstance().buildCustomEmotionsDataInfo();
                            if (cb != null) {
                                cb.onSuccess();
                            }
                            // The UI event is sent only after the cache is rebuilt, so listeners
                            // see the new sticker.
                            UIEvent.getInstance().notifyEvent(458756); /* 追加成功刷新表情. */
                        } else {
                            if (cb != null) {
                                cb.onFailure(706);
                            }
                        }
                    } else {
                        LogUtil.e("CustomStickerSyncLogic", "StickerSync::2. list append fail. " + md5 + " | " + code);
                        // A rejected item gets code 704. The continue skips the common removal
                        // below, so the callback is removed here instead.
                        if (cb != null) {
                            cb.onFailure(704);
                            pendingCallbacks.remove(md5);
                        }
                        continue;
                    }
                    // Each callback is called at most once and then dropped, whether the result
                    // was success or a storage failure.
                    pendingCallbacks.remove(md5);
                }
                // Removed once all items are processed, so a later response with the same seq is
                // ignored.
                appendingStickers.remove(seqId);
            }
        }
    }

    /**
     * 通知列表变化.
     */
    private void onListChangedNotify(ListChangeNotifyResponse par) {
        // par may be null here, so the flag used for logging falls back to an empty string; a sync
        // is requested either way.
        String localFlag = (par != null ? par.localFlag : "");
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListChangedNotify " + localFlag);
        this.startListSync();
    }

    /**
     * Looks up the callback by the request id returned from deleteFromCloud; responses whose seq
     * was not registered are ignored.
     */
    private void onListItemDeleted(ListItemDeleteResponse par) {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListItemDeleted");
        if (deleteCallbacks.indexOfKey(par.seq) >= 0) {
            ExpressionLogic.CustomFaceCallback callback = deleteCallbacks.get(par.seq);
            if (callback != null) {
                // INVALID_ITEM_ID counts as success, so deleting an item the cloud no longer has
                // still reports success to the caller.
                if ((par.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS)
                        || (par.listStatusCode == Command.StatusCode.USER_LIST_RESULT_INVALID_ITEM_ID)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(par.listStatusCode.getValue());
                    this.checkListFlagValidity(par);
                }
                // The entry is removed only when a non-null callback was found.
                deleteCallbacks.remove(par.seq);
            }
        }
    }

    /**
     * Item modifications are only logged; no state changes.
     */
    private void onListItemModified(ListItemModifyResponse par) {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListItemModified");
    }

    /**
     * Same pattern as deletion: the callback stored by sortCustomStickerToCloud under its request
     * id gets the list status, and the entry is then dropped.
     */
    private void onListSeqModified(ListSeqModifyResponse par) {
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSeqModified");
        if (sequenceCallbacks.indexOfKey(par.seq) >= 0) {
            ExpressionLogic.CustomFaceCallback callback = sequenceCallbacks.get(par.seq);
            if (callback != null) {
                // Only SUCCESS counts here; any other status is passed to the callback as its
                // numeric value and also checked for an invalid flag.
                if (par.listStatusCode == Command.StatusCode.USER_LIST_RESULT_SUCCESS) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(par.listStatusCode.getValue());
                    this.checkListFlagValidity(par);
                }
                sequenceCallbacks.remove(par.seq);
            }
        }
    }

    /**
     * 同步列表.
     */
    private void onListSync(ListSyncResponse par) {
        // sequence is a comma-separated list of cids giving the cloud order, items are added or
        // changed entries, and pendingItems are entries to delete.
        String sequence = par.sequence;
        List<CloudEntity> adds = par.items;
        List<CloudEntity> deletes = par.pendingItems;
        // With no order and no changes, the local data is already current, so only the file
        // transfers are started.
        if (TextUtils.isEmpty(sequence) && (adds.size() == 0) && (deletes.size() == 0)) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSync no items changed.");
            if (NetworkUtil2.isNetworkAvailable()) {
                this.downloadCloudStickers();
                this.uploadLocalStickers();
            }
        } else {
            // The map is keyed by md5, so cloud items, which carry the md5 as their unique id,
            // replace the local row for the same sticker.
            Map<String, CustomEmotion> localMap = EmotionDBUtil.getInstance().getEntityMapByMd5();
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSync local size: " + localMap.size());
            if (adds.size() > 0) {
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSync new size: " + adds.size());
                for (CloudEntity item : adds) {
                    // Items without cloud data are skipped and leave the local row as it is.
                    if ((item == null) || TextUtils.isEmpty(item.getData())) {
                        continue;
                    }
                    // Merged items start at status 1 so the following download pass fetches their
                    // files.
                    CustomEmotion newMeta = this.fromCloudItem(item, 1);
                    CustomEmotion oldMeta = localMap.get(newMeta.getMd5());
                    // The local row id, name and order carry over, so saving updates the existing
                    // row instead of adding a second one.
                    if (oldMeta != null) {
                        newMeta.setId(oldMeta.getId());
                        newMeta.setName(oldMeta.getName());
                        newMeta.setOrder(oldMeta.getOrder());
                        // A sticker already at status 3 keeps it and is not downloaded again; any
                        // other local status is replaced by 1.
                        if (oldMeta.getStatus() == 3) {
                            newMeta.setStatus(3);
                        }
                    }
                    localMap.put(newMeta.getMd5(), newMeta);
                }
            }
            if (deletes.size() > 0) {
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSync delete size: " + deletes.size());
                List<CustomEmotion> deleteList = new ArrayList<>();
                for (CloudEntity item : deletes) {
                    // Removing from the map also keeps the deleted sticker out of the save below.
                    CustomEmotion metaToDelete = localMap.remove(item.getUniqueId());
                    if (metaToDelete != null) {
                        deleteList.add(metaToDelete);
                    }
                }
                if (deleteList.size() > 0) {
                    // Deletion is limited to package 0, the package that fromCloudItem assigns to
                    // cloud stickers.
                    EmotionDBUtil.getInstance().deleteByMd5sInPackage(deleteList, 0);
                }
            }
            // itemList holds every local row plus the merged cloud items, minus the deleted ones,
            // and is what gets saved.
            List<CustomEmotion> itemList = new ArrayList<>();
            if (localMap.size() > 0) {
                for (Map.Entry<String, CustomEmotion> entry : localMap.entrySet()) {
                    itemList.add(entry.getValue());
                }
            }
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedListSync merge size: " + itemList.size());
            // The cloud order is applied only when a sequence string was sent; otherwise the
            // sequence from fromCloudItem or the local row stays.
            if (!TextUtils.isEmpty(sequence)) {
                String[] splits = null;
                try {
                    splits = sequence.split(",");
                } catch (PatternSyntaxException ex) {
                    ex.printStackTrace();
                }
                if ((splits != null) && (itemList.size() > 0)) {
                    // For each cid in the order string, every item with that cid gets a sequence
                    // of length minus its index. For "30,10,20" the item with cid 30 gets 3, cid
                    // 10 gets 2 and cid 20 gets 1, so the first listed item has the highest
                    // sequence.
                    for (int k = 0, length = splits.length; k < splits.length; k++) {
                        long id = Long.valueOf(splits[k]);
                        for (CustomEmotion meta : itemList) {
                            if ((meta != null) && (meta.getCid() != 0)) {
                                if (meta.getCid() == id) {
                                    // Items with cid 0 never reach this line, so stickers not yet
                                    // in the cloud list keep their previous sequence.
                                    int ordered = length - k;
                                    meta.setSequence(ordered);
                                }
                            }
                        }
                    }
                }
            }
            // Saves the whole merged list, not only the changed items, so every local row is
            // written with its new sequence.
            if (itemList.size() > 0) {
                EmotionDBUtil.getInstance().assignIdsAndSave(itemList);
            }
            ExpressionLogic.getInstance().buildCustomEmotionsDataInfo();
            // The cache is rebuilt first, so the refresh event sees merged data; argument 1 marks
            // this event as coming from a sync.
            UIEvent.getInstance().notifyEventWithArg(458756, 1); /* 同步完成通知分组表情刷新. */
            // Transfers start only after the database is written, so the status 1 items just saved
            // are found by downloadCloudStickers.
            if (NetworkUtil2.isNetworkAvailable()) {
                this.downloadCloudStickers();
                this.uploadLocalStickers();
            }
        }
    }

    /**
     * 追加表情（同步接口)到云端.
     * @param items 表情元数据列表
     * @return 请求ID
     */
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    private int appendToCloud(final List<CloudEntity> items) {
        // Returns the client request id without waiting; the outcome arrives later as a
        // ListAppendResponse carrying this id as seq.
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::append: " + items.size());
        return this.cloudSender.sendListAppendNoCallback(Command.ListType.STICKER.getType(), items);
        
    }

    /**
     * 删除表情.
     * @param deleteMeta 待删除的表情元数据列表
     * @return 请求ID
     */
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    private int deleteFromCloud(final List<CloudEntity> deleteMeta) {
        // Returns the request id that deleteCustomStickerToCloud keys its callback on; the result
        // arrives as a ListItemDeleteResponse.
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::delete: " + deleteMeta.size());
        return this.cloudSender.sendListItemDeleteNoCallback(Command.ListType.STICKER.getType(), deleteMeta);
        
    }

    /**
     * 批量下载表情.
     * @param cloudTasks 待下载的云端任务列表
     */
    private void downloadBatch(final List<CloudFileTask> cloudTasks) {
        // A null or empty list only logs a warning; nothing is sent.
        if ((cloudTasks == null) || (cloudTasks.size() == 0)) {
            LogUtil.w("CustomStickerSyncLogic", "StickerSync::download list is null.");
        } else {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::download " + cloudTasks.size());
            this.transferManager.download(cloudTasks);
        }
    }

    /**
     * 批量上传表情.
     * @param cloudTasks 待上传的云端任务列表
     */
    private void uploadBatch(final List<CloudFileTask> cloudTasks) {
        // Same guard as downloadBatch; the results arrive per task through onResult.
        if ((cloudTasks == null) || (cloudTasks.size() == 0)) {
            LogUtil.w("CustomStickerSyncLogic", "StickerSync::upload list is null.");
        } else {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::upload " + cloudTasks.size());
            this.transferManager.upload(cloudTasks);
        }
    }

    ///////////////////////////////////
    /*    Cloud batch transfer task  */
    ///////////////////////////////////
    @Override
    public void onProgress(final int progress, final CloudFileTask ctask) {
    }

    /**
     * Splits by transaction: uploads continue either a single add (callback in pendingCallbacks)
     * or the batch upload (md5 in uploadingMd5s); downloads make a thumbnail and mark the sticker
     * synced.
     */
    private void onTaskSuccess(final CloudFileTask ctask) {
        int transaction = ctask.getTransaction();
        CustomEmotion sticker = (CustomEmotion) ctask.getObject();
        String md5 = sticker.getMd5();
        // A single add is checked first, so an md5 that is also in uploadingMd5s is handled as a
        // single add.
        if (transaction == 1) {
            String fid = ctask.getFid();
            // For a single add, the upload is followed at once by a one-item append; its callback
            // stays in pendingCallbacks until onReceivedListAppend answers.
            if (this.pendingCallbacks.containsKey(md5)) {
                if (TextUtils.isEmpty(fid)) {
                    this.pendingCallbacks.get(md5).onFailure(702);
                    this.pendingCallbacks.remove(md5);
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::1.upload success but fid is null.");
                    return;
                }
                sticker.setFid(fid);
                sticker.setSize(ctask.getFileSize());
                List<CloudEntity> single = new ArrayList<>();
                CloudEntity item = this.toCloudItem(sticker);
                single.add(item);
                // The returned id links the append response back to this sticker object.
                int clientSequenceId = this.appendToCloud(single);
                appendingStickers.put(clientSequenceId, sticker);
            } else {
                // A batch upload stores fid and size and moves the sticker to status 2; an empty
                // fid leaves it at status 0 so a later pass uploads it again.
                if (uploadingMd5s.contains(md5)) {
                    if (!TextUtils.isEmpty(fid)) { /* 上传成功更新本地数据库fid字段. */
                        sticker.setStatus(2);
                        sticker.setFid(fid);
                        sticker.setSize(ctask.getFileSize());
                        EmotionDBUtil.getInstance().updateFileInfo(sticker);
                    } else {
                        LogUtil.e("CustomStickerSyncLogic", "StickerSync::2.upload success but fid is null.");
                    }
                    uploadingMd5s.remove(md5);
                    // The append step starts only when the last pending upload of this pass has
                    // reported, whether it succeeded or not.
                    if (uploadingMd5s.size() == 0) { /* 全部上传结束后再进行追加. */
                        this.appendLocalStickers();
                    }
                }
            }
        } else if (transaction == 0) {
            // Rebuilds the download path as task directory plus name and type, matching the fields
            // set in createTask for transaction 0.
            String fileName = ctask.getFileName();
            String fileType = ctask.getFileType();
            String fileFullName = fileName + "." + fileType;
            String filePath = ctask.getFilePath() + fileFullName;
            File outFile = new File(filePath);
            if (!outFile.exists()) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::the file of downloaded is missing.");
                return;
            }
            // A thumbnail is made from the downloaded file; a result other than 1 or a missing PNG
            // file leaves the sticker at its current status.
            CompressResult cr = ExpressionLogic.getInstance().createThumbnail(filePath, fileName);
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::compress result: "
                    + cr.result + " path:" + cr.path + " md5: " + cr.md5 + " size: " + cr.size);
            if (cr.result != 1) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::1. compress fail.");
                return;
            }
            // The thumbnail is expected as "<thumb dir><md5>.png"; for md5 "abc" that is "<thumb
            // dir>abc.png".
            String dirPath = ExpressionHelper.CUSTOM_STICKER_THUMB_DIR;
            String destFileName = fileName + "." + "png";
            String destFilePath = dirPath + destFileName;
            File destFile = new File(destFilePath);
            if (!destFile.exists()) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::2. compress fail.");
                return;
            }
            // Status 3 is written only after both the file and its thumbnail exist, so a failed
            // step leaves the sticker queued for the next download pass.
            sticker.setStatus(3);
            EmotionDBUtil.getInstance().updateFileInfo(sticker);
            // A key with a non-null value came from downloadSticker and gets the decoded
            // thumbnail; a null value came from the batch pass and is only removed.
            if (this.downloadCallbacks.containsKey(md5)) {
                ImageResponseListener l = this.downloadCallbacks.get(md5);
                if (l != null) {
                    ImageResult result = new ImageResult();
                    Bitmap decodeBitmap = BitmapFactory.decodeFile(destFilePath);
                    result.setBitmap(decodeBitmap);
                    // Wraps the decoded PNG in a successful result keyed by the thumbnail file
                    // name before handing it to the listener.
                    result.setImageRequest(new ImageRequest(fileName + "." + "png",
                            true, 10, 123456L));
                    result.markSuccess();
                    l.onImageResponse(result);
                    this.downloadCallbacks.remove(md5);
                } else {
                    LogUtil.d("CustomStickerSyncLogic", "StickerSync::batch download refresh cache & UI...");
                    this.downloadCallbacks.remove(md5);
                }
            }
        }
    }

    /**
     * Failures release the same bookkeeping as successes: single adds report 703 and drop their
     * callback, and batch uploads drop their md5 and may start the append step.
     */
    private void onTaskFailure(final CloudFileTask ctask) {
        int transaction = ctask.getTransaction();
        CustomEmotion sticker = (CustomEmotion) ctask.getObject();
        String md5 = sticker.getMd5();
        // The status is not changed, so the sticker stays in the state that queues it for the next
        // pass.
        if (transaction == 1) {
            if (this.pendingCallbacks.containsKey(md5)) {
                this.pendingCallbacks.get(md5).onFailure(703);
                this.pendingCallbacks.remove(md5);
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::append sticker upload fail.");
            } else {
                // Without this removal a failed upload would keep uploadingMd5s non-empty and stop
                // the append step from ever starting.
                if (uploadingMd5s.contains(md5)) {
                    uploadingMd5s.remove(md5);
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::upload sticker fail.");
                    if (uploadingMd5s.size() == 0) { /* 全部上传结束后再进行追加. */
                        this.appendLocalStickers();
                    }
                }
            }
        } else if (transaction == 0) {
            // The download key is removed without notifying any listener, so a later
            // downloadSticker call for the same md5 can start again.
            if (this.downloadCallbacks.containsKey(md5)) {
                this.downloadCallbacks.remove(md5);
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::download sticker fail.");
            }
        }
    }

    /**
     * Tasks whose object is not a CustomEmotion are only logged; ALREADY_EXIST is handled like
     * SUCCESS, so a file already on the server still continues to the append or thumbnail step.
     */
    @Override
    public void onResult(final TRANSACTION_CODE code, final CloudFileTask ctask) {
        int transaction = ctask.getTransaction();
        if (transaction == 1) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::CloudUpload::onStatusChange: "
                    + code + " | " + ctask.toString());
        } else if (transaction == 0) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::CloudDownload::onStatusChange: "
                    + code + " | " + ctask.toString());
        }
        if (ctask.getObject() instanceof CustomEmotion) {
            if ((code == TRANSACTION_CODE.SUCCESS) || (code == TRANSACTION_CODE.ALREADY_EXIST)) {
                this.onTaskSuccess(ctask);
            } else {
                this.onTaskFailure(ctask);
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    /*                 不直接继承数据结构的方法                   */
    ////////////////////////////////////////////////////////////////
    private CloudEntity toCloudItem(final CustomEmotion meta) {
        // Only md5, sequence and cloud data are sent; the cid is assigned by the cloud and read
        // back from the append response.
        CloudEntity item = new CloudEntity();
        item.setUniqueId(meta.getMd5());
        item.setPosition(meta.getSequence());
        item.setData(meta.getCloudData());
        return item;
    }

    ////////////////////////////////////////////////////////////////
    /*                           外部调用                         */
    ////////////////////////////////////////////////////////////////
    /**
     * 同步自定义表情从A端上传到云.
     * @param sticker 自定义表情数据
     * @param cb 回调函数
     */
    void addCustomStickerToCloud(final CustomEmotion sticker, final ExpressionLogic.CustomFaceCallback cb) {
        // Upload is the first step of a single add; the callback receives 700 for a null sticker,
        // 701 for a missing file, and later 702, 703, 704 or 706 from the transfer and append
        // callbacks.
        synchronized (this) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::addCustomSickerToCloud");
            if (sticker == null) {
                cb.onFailure(700);
            } else {
                // Sync mode -1 tells this upload apart from batch uploads, which set 0.
                sticker.setSyncMode(-1);
                String md5 = sticker.getMd5();
                String type = sticker.getType();
                String fileName = md5 + "." + type;
                CloudFileTask task = createTask(sticker, 1);
                if (task == null) {
                    LogUtil.e("CustomStickerSyncLogic", "StickerSync::append custom sticker fail because src file missing. " + fileName);
                    cb.onFailure(701);
                } else {
                    List<CloudFileTask> uploadList = new ArrayList<>();
                    uploadList.add(task);
                    // Put before the upload starts, so the transfer callback finds it and routes
                    // the result to the single-add path instead of the batch path.
                    this.pendingCallbacks.put(md5, cb); /* 回调上传过程中状态改变. */
                    LogUtil.d("CustomStickerSyncLogic", "StickerSync::append custom sticker to upload queue: " + fileName);
                    if (uploadList.size() > 0) {
                        this.uploadBatch(uploadList);
                    }
                }
            }
        }
    }

    /**
     * 根据MD5下载表情.
     * @param md5 表情的MD5值
     * @param listener 图片加载监听器
     */
    public void downloadSticker(final String md5, final ImageResponseListener listener) {
        // Fetches one sticker on demand for an image listener; it returns without calling the
        // listener when the md5 is empty, the device is offline, or a listener is already waiting.
        synchronized (this) {
            if (TextUtils.isEmpty(md5)) {
                LogUtil.w("CustomStickerSyncLogic", "StickerSync::download md5 is null.");
                return;
            }
            if (!NetworkUtil2.isNetworkAvailable()) {
                return;
            }
            // Same extension stripping as in downloadCloudStickers: "abc.gif" is looked up and
            // keyed as "abc".
            int index = md5.indexOf(".");
            String uniqueId = md5;
            if (index != -1) {
                uniqueId = md5.substring(0, index);
            }
            if (this.downloadCallbacks.get(uniqueId) != null) { /* 不用加锁已经是原子操作. */
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::duplicate downloading....");
                return;
            }
            // Returns without calling the listener when the sticker has no row or no fid.
            CustomEmotion sticker = EmotionDBUtil.getInstance().getCustomByMd5(uniqueId);
            if (sticker == null) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::download query not found.");
            } else if (TextUtils.isEmpty(sticker.getFid())) {
                LogUtil.e("CustomStickerSyncLogic", "StickerSync::download fid is null.");
            } else {
                CloudFileTask task = this.createTask(sticker, 0);
                LogUtil.d("CustomStickerSyncLogic", "StickerSync::download: " + uniqueId);
                List<CloudFileTask> downloadList = new ArrayList<>();
                downloadList.add(task);
                this.downloadBatch(downloadList);
                // Registered after the batch is handed over, but the whole method holds the object
                // lock, so another downloadSticker call cannot slip in between.
                this.downloadCallbacks.put(uniqueId, listener);
            }
        }
    }

    /**
     * 删除云端自定义表情.
     * @param param 表情数据列表
     * @param cb 回调函数
     */
    void deleteCustomStickerToCloud(final List<CustomEmotion> param, final ExpressionLogic.CustomFaceCallback cb) {
        // Builds a list delete from cids and parks the callback under the request id until
        // onListItemDeleted answers.
        synchronized (this) {
            int size = param.size();
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::deleteCustomSickerToCloud: " + size);
            List<CloudEntity> deletes = new ArrayList<>();
            for (CustomEmotion meta : param) {
                // Stickers at status 0 or 2 are not entries in the cloud list, so they have no cid
                // to delete and are skipped.
                if ((meta.getStatus() == 0) || (meta.getStatus() == 2)) {
                    continue;
                }
                CloudEntity temp = new CloudEntity();
                temp.setCid(meta.getCid());
                deletes.add(temp);
            }
            // The request is sent even when every sticker was skipped.
            int clientSequenceId = this.deleteFromCloud(deletes);
            deleteCallbacks.put(clientSequenceId, cb);
        }
    }

    /**
     * 排序云端自定义表情.
     * @param newList 自定义表情元数据新的顺序
     * @param cb 回调函数
     */
    void sortCustomStickerToCloud(final List<CustomEmotion> newList, final ExpressionLogic.CustomFaceCallback cb) {
        // Builds the comma-separated cid order sent to the cloud; stickers at status 0 or 2 have
        // no cid and are left out.
        synchronized (this) {
            List<CustomEmotion> oldList = EmotionDBUtil.getInstance().getCustomEmotions();
            int oldSize = (oldList != null ? oldList.size() : 0);
            int newSize = (newList != null ? newList.size() : 0);
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::sortCustomSickerToCloud: " + newSize + "|" + oldSize);
            StringBuilder sequenceBuilder = new StringBuilder();

            // With equal sizes the new list is taken as a full reorder and its cids are written in
            // order.
            if (oldSize == newSize) {
                for (int i = 0; i < newSize; i++) {
                    CustomEmotion now = newList.get(i);
                    if ((now == null) || (now.getStatus() == 0) || (now.getStatus() == 2)) {
                        continue;
                    }
                    sequenceBuilder.append(now.getCid());
                    if (i < newSize - 1) {
                        sequenceBuilder.append(',');
                    }
                }
            } else {
                // With different sizes the new list's cids come first, followed by any cloud cids
                // from the database that it does not contain. For old {10, 20, 30} and new [30,
                // 10], the result is "30,10,20"; when several are left over, their order follows
                // HashSet iteration.
                List<Long> result = new ArrayList<>();
                Set<Long> all = new HashSet<>();
                for (int i = 0; i < oldSize; i++) { /* 添加原有. */
                    CustomEmotion old = oldList.get(i);
                    if ((old == null) || (old.getStatus() == 0) || (old.getStatus() == 2)) {
                        continue;
                    }
                    all.add(old.getCid());
                }
                for (int i = 0; i < newSize; i++) {
                    CustomEmotion now = newList.get(i);
                    if ((now == null) || (now.getStatus() == 0) || (now.getStatus() == 2)) {
                        continue;
                    }
                    // Removing each new cid from the old set leaves only the ones that must be
                    // appended after the new order.
                    all.remove(now.getCid());
                    result.add(now.getCid());
                }
                if (all.size() > 0) {
                    result.addAll(all);
                }
                for (int i = 0; i < result.size(); i++) {
                    sequenceBuilder.append(result.get(i));
                    if (i < result.size() - 1) {
                        sequenceBuilder.append(',');
                    }
                }
            }
            String sequence = sequenceBuilder.toString();
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::sequence: " + sequence);
            // An empty string sends nothing and never calls the callback.
            if (!TextUtils.isEmpty(sequence)) {
                int seqId = this.sortToCloud(sequenceBuilder.toString());
                sequenceCallbacks.put(seqId, cb);
            }
        }
    }

    /**
     * Entry point for all list responses from the channel; responses for other list types are
     * ignored, and each sticker response is routed by its concrete class.
     */
    @Override
    public void onListResponse(BaseResponse bResponse) {
        ListResponseBase par = (ListResponseBase) bResponse;
        // The cast happens before the type check, so every response the channel delivers here must
        // be a ListResponseBase.
        if ((par != null) && Command.ListType.STICKER.getType().equals(par.listType)) {
            LogUtil.d("CustomStickerSyncLogic", "StickerSync::receivedMessage: " + par.command);
            if (par instanceof ListSyncResponse) {
                this.onListSync((ListSyncResponse) par);
            } else if (par instanceof ListAppendResponse) {
                this.onReceivedListAppend((ListAppendResponse) bResponse);
            } else if (par instanceof ListItemModifyResponse) {
                this.onListItemModified((ListItemModifyResponse) bResponse);
            } else if (par instanceof ListItemDeleteResponse) {
                this.onListItemDeleted((ListItemDeleteResponse) bResponse);
            } else if (par instanceof ListSeqModifyResponse) {
                this.onListSeqModified((ListSeqModifyResponse) bResponse);
            } else if (par instanceof ListChangeNotifyResponse) {
                this.onListChangedNotify((ListChangeNotifyResponse) bResponse);
            }
        }
    }

    /**
     * 同步列表.
     * @return 请求ID
     */
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    public int startListSync() {
        // The response returns through onListResponse as a ListSyncResponse and is merged in
        // onListSync, which then starts the file transfers.
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::startListSync");
        return this.cloudSender.sendListSync(Command.ListType.STICKER.getType());
        
    }

    /**
     * 排序列表(同步接口).
     * @param sequence 排序字符串
     * @return 请求ID
     */
    private int sortToCloud(final String sequence) {
        // The response arrives as a ListSeqModifyResponse whose seq matches the returned id used
        // as the key in sequenceCallbacks.
        LogUtil.d("CustomStickerSyncLogic", "StickerSync::sort: " + sequence);
        return this.cloudSender.sendListSeqModify(Command.ListType.STICKER.getType(), sequence);
        
    }
}
