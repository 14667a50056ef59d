/*
 * Runs one attachment transfer manager per type string, sending upload slices and download
 * requests through a tunnel that AttachmentsClientManager provides. Uploads are stored in
 * attachmentMap by md5 and grouped by recipient in personMap. startUpload repeatedly sends the
 * next slice of the head transfer, and once every slice is sent it schedules a status query.
 * onUploadResponse handles the query answer: it completes the transfer, re-queues missing ranges
 * or resets it, and then calls start again. Download requests wait in pendingTasks and are sent by
 * startDownloadTasks, each guarded by a 30000 retry future. UploadTimer re-drives uploads
 * periodically, fails transfers that time out and disconnects once nothing is left.
 */
package com.baidu.hi.attachment.tunnel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.hi.HiApplication;
import com.baidu.hi.attachment.model.AttachmentDownloadRequest;
import com.baidu.hi.attachment.model.AttachmentSlice;
import com.baidu.hi.attachment.model.AttachmentTransfer;
import com.baidu.hi.attachment.AttachmentsSliceDownloadRequestCommand;
import com.baidu.hi.attachment.AttachmentsSliceUploadCommand;
import com.baidu.hi.attachment.AttachmentsUploadCancelCommand;
import com.baidu.hi.attachment.AttachmentsUploadStatusQueryCommand;
import com.baidu.hi.attachment.logic.AttachmentsLogic;
import com.baidu.hi.attachment.request.AttachmentsAuthenticationRequest;
import com.baidu.hi.attachment.response.AttachmentsResponse;
import com.baidu.hi.attachment.response.AttachmentsSliceDowloadResponse;
import com.baidu.hi.attachment.response.AttachmentsUploadStatusQueryResponse;
import com.baidu.hi.bean.command.AttachmentInfoCommand;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.Response;
import com.baidu.hi.logic.AudioMessageLogic;
import com.baidu.hi.net.CommandListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens for tunnel commands only to forward responses to tunnelManager; the connect callback set
 * in the constructor is what resumes work after reconnects.
 */
public class AttachmentUploadManager implements CommandListener {
    /**
     * Holds one manager per key passed to getInstance; restartAllTunnels walks every entry.
     */
    private static final HashMap<String, AttachmentUploadManager> instances = new HashMap<>();
    /**
     * Listeners told about finished uploads; when the list is empty, AudioMessageLogic receives
     * the success instead.
     */
    private final List<UploadCallback> callbacks = new ArrayList<>();
    /**
     * Pending uploads keyed by md5; entries are added and removed through operateAttachments, and
     * cleared by clearAndStop.
     */
    final HashMap<String, AttachmentTransfer> attachmentMap = new HashMap();
    /**
     * Maps a recipient id, turned into a String by concatenating it with an empty string, to its
     * ordered md5 keys; the first key of a list is the transfer that gets sent next.
     */
    private final HashMap<String, List<String>> personMap = new HashMap<>();
    /**
     * 优先处理的用户
     */
    private String currentPerson = "";

    /**
     * Gives each transfer its seq; it is set back to 0 whenever resetSession renumbers the queue
     * for a new session.
     */
    private final AtomicInteger seqCounter;

    /**
     * 状态查询延时任务
     */
    private final HashMap<String, Future> timeoutFutures;

    /**
     * Download retry futures keyed by the md5 upper-cased with Locale.US; cancelRetry upper-cases
     * the same way so its lookups hit.
     */
    private final HashMap<String, Future> sliceFutures;

    /**
     * "audio" enables uploads in start and restartTunnel, and "audio_download" enables downloads
     * in start; any other value does neither.
     */
    private final String type;
    /**
     * 附件管道管理
     */
    final AttachmentsClientManager tunnelManager;

    /**
     * 状态查询的延迟
     */
    long retryInterval;
    /**
     * Limit passed to isUploadTimeout; UploadTimer sets it to 300 while the network is connected
     * and to 120 otherwise.
     */
    static int uploadTimeout = 300;
    /**
     * Download requests keyed by md5; poll and peek take whichever key the HashMap iterator yields
     * first, which need not be the oldest request.
     */
    private final HashMap<String, AttachmentDownloadRequest> pendingTasks;

    /**
     * 周期任务
     */
    private final UploadTimer uploadTimer;

    /**
     * 当前会话ID
     */
    private long sessionId = 0;

    /**
     * Set when a slice send fails and cleared by the 1000 retry, by the next successful send or by
     * a connect success; while it is set, every startUpload pass first restarts the tunnel.
     */
    boolean isError = false;

    /**
     * The connect callback ties tunnel state to transfer flow: a success clears the error flag,
     * resumes work through start and adopts the tunnel's retry delay, and a failure simply
     * reconnects.
     */
    private AttachmentUploadManager(String type) {
        pendingTasks = new HashMap<>();
        uploadTimer = new UploadTimer();
        timeoutFutures = new HashMap<>();
        sliceFutures = new HashMap<>();
        seqCounter = new AtomicInteger(0);
        this.type = type;
        tunnelManager = AttachmentsClientManager.getInstance(type);
        tunnelManager.setCallback(new AttachmentsClientManager.ConnectCallback() {
            @Override
            public void onSuccess() {
                isError = false;
                start();
                // start runs before this assignment, so a status query scheduled during that pass
                // still uses the previous interval, which becomes 2000 while it is 0.
                retryInterval = tunnelManager.retryDelay;
            }

            @Override
            public void onFail() {
                tunnelManager.disconnect();
                tunnelManager.startConnect();
            }
        });
    }

    /**
     * Single locked access point for pendingTasks: operate 0 adds the task unless its md5 is
     * already queued, 1 removes and returns one entry, and 2 returns one entry without removing
     * it. An empty queue, or any other operate value, returns null.
     */
    private AttachmentDownloadRequest operateTaskQueue(final AttachmentDownloadRequest task, int operate) {
        AttachmentDownloadRequest result = null;

        synchronized (this) {
            if (operate == 0) {// check and add to queue
                if (!pendingTasks.containsKey(task.attachment.md5)) {
                    pendingTasks.put(task.attachment.md5, task);
                }
            } else if (operate == 1) {// poll
                if (!pendingTasks.isEmpty()) {
                    result = pendingTasks.remove(pendingTasks.keySet().iterator().next());
                }
            } else if (operate == 2) {// peek
                if (!pendingTasks.isEmpty()) {
                    result = pendingTasks.get(pendingTasks.keySet().iterator().next());
                }
            }
        }
        return result;
    }

    /**
     * Finishes an upload. The cached transfer is taken out of both maps and given the server's md5
     * (upper-cased when it differs ignoring case), the fid and the sync time, plus retCode 3 and
     * errorCode 0. Its pending status query is cancelled before listeners run.
     */
    private void onAttachmentSent(@NonNull AttachmentTransfer attachments, long lastSyncTime) {
        final AttachmentTransfer cache = takeAttachment(attachments);
        // Reached when the transfer has already left the maps, for example after a timeout took
        // it, so only the current keys are logged.
        if (cache == null) {
            LogUtil.e("AttachmentsClientManager", "sendAttachmentsSuccess" + " found attachments null. " + dumpState());
        } else {
            if (attachments.md5 != null && !attachments.md5.equalsIgnoreCase(cache.md5)) {
                cache.md5 = attachments.md5.toUpperCase();
            }
            cache.fid = attachments.fid;
            cache.lastSyncTime = lastSyncTime;
            cache.audioReport.setRetCode(3);
            cache.audioReport.setErrorCode(0);
            cancelTimeout(cache);

            LogUtil.w("AttachmentsClientManager", "sendAttachmentsSuccess::收到" + "  attachments:" + cache.md5 + ", callbackListSize=" + callbacks.size());
            if (callbacks.isEmpty()) {
                AudioMessageLogic.getInstance().onUploadSuccess(cache);
            } else {
                for (final UploadCallback callback : callbacks) {
                    callback.onUploaded(cache);
                }
            }
        }
    }

    /**
     * Sends on the ready tunnel; a missing tunnel or a failed send both restart the connection,
     * and this method does not keep the request for later.
     */
    private void sendRequest(AttachmentsAuthenticationRequest request) {
        final AttachmentTunnel ready = tunnelManager.getReadyTunnel();
        if (ready != null) {
            if (!ready.send(request)) {
                tunnelManager.disconnect();
                tunnelManager.startConnect();
            }
        } else {
            tunnelManager.disconnect();
            tunnelManager.startConnect();
        }
    }

    /**
     * Handles a download slice answer after cancelling its retry future. Status 0 stores the
     * slice, 1 and 2 restart the whole download when AttachmentsLogic allows a retry, and any
     * other status records errorCode 2.
     */
    private void onSliceDownloadResponse(AttachmentsSliceDowloadResponse response) {
        cancelRetry(response.md5);
        LogUtil.d("AttachmentsClientManager", "downloadAttachmentsSlice status=" + response.status);
        if (response.status == 0) {// slice data
            // False means a task exists and finishDownload did not report completion, so retCode
            // is set to 0 and a new 30000 retry is armed while the next slice is awaited.
            if (!saveSliceData(response)) {
                final AttachmentTransfer attachments = AttachmentsLogic.getInstance().getDownloadTask(response.md5);
                if (attachments != null) {
                    attachments.audioReport.setRetCode(0);
                    scheduleSliceDownload(attachments);
                }
            }
        } else if (response.status == 1 || response.status == 2) {// file not found, encode fail
            if (AttachmentsLogic.getInstance().retryDownload(response.md5)) {
                final AttachmentTransfer attachments = AttachmentsLogic.getInstance().getDownloadTask(response.md5);
                if (attachments != null) {
                    attachments.audioReport.setRetCode(response.status);
                    // Status 2 adds errorCode 1 on top of the retCode, which status 1 does not.
                    if (response.status == 2) {
                        attachments.audioReport.setErrorCode(1);
                    }
                    AttachmentsLogic.getInstance().sendDownloadRequestByKey(response.md5);
                }
            }
        } else {
            final AttachmentTransfer attachments = AttachmentsLogic.getInstance().getDownloadTask(response.md5);
            if (attachments != null) {
                attachments.audioReport.setErrorCode(2);
            }
        }
    }

    /**
     * Locked dispatcher over attachmentMap and personMap: 0 adds, 1 removes, 2 returns the head
     * only when its status is ok, 3 renumbers the whole queue, 4 returns the head without a status
     * check, and 5 looks a transfer up by md5. Every branch runs under this object's monitor, so
     * callers never see the two maps out of step.
     */
    private AttachmentTransfer operateAttachments(@Nullable AttachmentTransfer attachment, int operate) {
        AttachmentTransfer result = null;
        synchronized (this) {
            LogUtil.i("AttachmentsClientManager", "handle Attachments: " + operate + ", key=" + (attachment == null ? "null" : attachment.md5));
            if (operate == 0) {// add Attachments & pending personMap
                if (attachment != null) {
                    final String cacheKey = attachment.md5;

                    // Stamps the current session and the next seq before storing, so slices carry
                    // numbers from the session they will be sent in.
                    attachment.sessionId = sessionId;
                    attachment.seq = nextSeq();
                    attachmentMap.put(cacheKey, attachment);

                    List<String> personList = personMap.get("" + attachment.toId);
                    if (personList == null) {
                        personList = new ArrayList<>();
                    }
                    personList.add(cacheKey);
                    personMap.put("" + attachment.toId, personList);
                    LogUtil.w("AttachmentsClientManager", "addAttachments key=" + cacheKey);
                    result = attachment;
                }
            } else if (operate == 1) {// remove Attachments & pending personMap
                if (attachment != null) {
                    final String cacheKey = attachment.md5;
                    // Removal is keyed by the given md5, but the recipient list is found through
                    // the removed entry's toId. A list left empty is dropped, so the peek branches
                    // fall back to other recipients.
                    result = attachmentMap.remove(cacheKey);
                    if (result != null) {
                        List<String> cacheList = personMap.get("" + result.toId);
                        if (cacheList != null && cacheList.size() > 0) {
                            cacheList.remove(cacheKey);
                            int size = cacheList.size();
                            for (int i = 0; i < size; i++) {
                                if (cacheKey.equals(cacheList.get(i))) {
                                    cacheList.remove(i);
                                    break;
                                }
                            }
                            if (cacheList.size() == 0) {
                                personMap.remove("" + result.toId);
                            }
                        }
                    }
                }
            } else if (operate == 2) {// peek an cacheAttachments & cacheList
                List<String> cacheList = null;
                // Prefers currentPerson's list, otherwise the first key in HashMap order; for
                // example, with lists for "7" and "9" and currentPerson "7", the head of "7" is
                // returned.
                if (personMap.containsKey(currentPerson)) {
                    cacheList = personMap.get(currentPerson);
                } else {
                    if (personMap.size() > 0) {
                        cacheList = personMap.get(personMap.keySet().toArray()[0]);
                    }
                }

                if (cacheList != null && cacheList.size() != 0) {
                    final AttachmentTransfer attachmentsPeek = attachmentMap.get(cacheList.get(0));
                    // A head whose status is not ok yields null, which ends the startUpload loop.
                    if (attachmentsPeek != null && attachmentsPeek.isStatusOk()) {
                        result = attachmentsPeek;
                    } else {
                        LogUtil.w("AttachmentsClientManager",
                            "handle Attachments 2, attachmentsPeek=" + (attachmentsPeek == null ? "null" :
                                " status:" + attachmentsPeek.status + ", sliceList:" + attachmentsPeek.slices.size()
                                    + ", uploadSliceIndex:" + attachmentsPeek.pendingSlices.size() + ", finish:" + attachmentsPeek.isAllSlicesDone()));
                        // A head with no loaded slices that is not done gets its slices read and
                        // the queue renumbered; the nested lock is re-entrant, so resetSession can
                        // run here.
                        if (attachmentsPeek != null
                                && (!attachmentsPeek.isAllSlicesDone() && attachmentsPeek.slices.isEmpty())) {
                            attachmentsPeek.loadFileSlices();
                            resetSession();
                        }
                    }
                } else {
                    LogUtil.w("AttachmentsClientManager", "handle Attachments 2, personMap size:"
                        + personMap.keySet().size() + ", list size= " + (cacheList == null ? -1 : cacheList.size()));
                }
            } else if (operate == 4) {// peek without status check
                List<String> cacheList = null;
                if (personMap.containsKey(currentPerson)) {
                    cacheList = personMap.get(currentPerson);
                } else {
                    if (personMap.size() > 0) {
                        cacheList = personMap.get(personMap.keySet().toArray()[0]);
                    }
                }
                if (cacheList != null && !cacheList.isEmpty()) {
                    result = attachmentMap.get(cacheList.get(0));
                }
            } else if (operate == 3) {// reset seq from 0
                // Each queued transfer is reset for upload and restamped with the session and a
                // seq counting from 0 in personMap order. It is then re-stored under the md5 read
                // after resetUpload, and the list entry is rewritten to match.
                resetSeq();
                for (final String toId : personMap.keySet()) {
                    final List<String> cacheKeyList = personMap.get(toId);
                    if (cacheKeyList != null) {
                        for (int i = 0, size = cacheKeyList.size(); i < size; i++) {
                            final String cacheKey = cacheKeyList.get(i);
                            result = attachmentMap.remove(cacheKey);
                            if (result != null) {
                                result.resetUpload();
                                result.sessionId = sessionId;
                                result.seq = nextSeq();
                                final String key = result.md5;
                                attachmentMap.put(key, result);
                                cacheKeyList.set(i, key);
                            }
                        }
                    }
                }
                // Operate 3 reports nothing back to callers.
                result = null;
            } else if (operate == 5) {
                if (attachment != null) {
                    result = attachmentMap.get(attachment.md5);
                }
            }
        }
        return result;
    }

    /**
     * Arms a delayed status query for a transfer whose slices are all sent. Any earlier query is
     * cancelled first, so at most one is pending per md5. The delay is retryInterval, or 2000 when
     * that is 0.
     */
    private void scheduleStatusQuery(final AttachmentTransfer attachment) {
        synchronized (this) {
            cancelTimeout(attachment);
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    sendFinishCommand(attachment);
                }
            };
            final ScheduledFuture future =
                    TaskExecutor.getInstance().schedule(timeoutRunnable, retryInterval == 0 ? 2000 : retryInterval);
            if (future != null) {
                timeoutFutures.put(attachment.md5, future);
            }
        }
    }

    /**
     * Wraps the answer as a slice and stores it. isEnd holds when offset plus len reaches size,
     * e.g. offset 8192 + len 1808 = size 10000. The method returns finishDownload's result, or
     * true when no download task exists.
     */
    private boolean saveSliceData(AttachmentsSliceDowloadResponse response) {
        boolean result = true;
        final AttachmentTransfer attachments = AttachmentsLogic.getInstance().getDownloadTask(response.md5);
        if (attachments != null) {
            attachments.length = response.size;

            final AttachmentSlice attachmentSlice = new AttachmentSlice();
            attachmentSlice.position = response.offset;
            // The flags value becomes the slice's seg and is the index it is stored under.
            attachmentSlice.seg = (short) response.flags;
            attachmentSlice.size = response.len;
            attachmentSlice.isEnd = (response.offset + response.len == response.size);
            attachmentSlice.data = response.data;
            // store downloaded slice
            AttachmentsLogic.getInstance().insertDownloadSlice(response.md5, attachmentSlice.seg, attachmentSlice);
            result = AttachmentsLogic.getInstance().finishDownload(response.md5);
        }
        return result;
    }

    /**
     * Creates the manager for a key on first request, checking again inside the class lock so two
     * racing callers create only one.
     */
    public static AttachmentUploadManager getInstance(String key) {
        AttachmentUploadManager result = instances.get(key);
        if (result == null) {
            synchronized (AttachmentUploadManager.class) {
                result = instances.get(key);
                if (result == null) {
                    result = new AttachmentUploadManager(key);
                    instances.put(key, result);
                }
            }
        }
        return instances.get(key);
    }

    /**
     * Arms a 30000 retry for a download. When it fires and the request still exists, the download
     * is failed if isDownloadTimeout(300) holds, otherwise it is re-queued through addTask.
     */
    private void scheduleSliceDownload(final AttachmentTransfer attachments) {
        synchronized (this) {
            if (attachments != null) {
                cancelRetry(attachments.md5);
                final Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final AttachmentDownloadRequest request =
                                AttachmentsLogic.getInstance().getDownloadRequestByKey(attachments.md5.toUpperCase(Locale.US));
                        if (request == null) {
                            return;
                        }
                        if (attachments.isDownloadTimeout(300)) {
                            cancelRetry(request.attachment.md5);
                            // set download fail on timeout
                            AttachmentsLogic.getInstance().finishDownloadFail(request.attachment.md5);
                        } else {
                            addTask(request);
                        }
                    }
                };
                // re-queue the download if no slice arrives in time
                final ScheduledFuture future = TaskExecutor.getInstance().schedule(timeoutRunnable, 30000L);
                if (future != null) {
                    sliceFutures.put(attachments.md5.toUpperCase(Locale.US), future);
                }
            }
        }
    }

    /**
     * Looks up only by md5; the argument serves only as the carrier of the key.
     */
    private AttachmentTransfer findAttachment(
        final AttachmentTransfer attachments) {
        return operateAttachments(attachments, 5);
    }

    /**
     * True for any non-null transfer, since operate 0 always stores it.
     */
    private boolean addAttachment(AttachmentTransfer attachment) {
        return operateAttachments(attachment, 0) != null;
    }

    /**
     * start file download tasks
     */
    private void startDownloadTasks() {
        // Peeks first and polls only once a tunnel is ready, so without a tunnel the request stays
        // queued while a reconnect starts; the next connect success calls start, which runs this
        // again for "audio_download".
        synchronized (this) {
            AttachmentDownloadRequest request;
            while ((request = operateTaskQueue(null, 2)) != null) {// peek
                final AttachmentTunnel tunnel = tunnelManager.getReadyTunnel();
                if (tunnel != null) {// wait tunnel success
                    request = operateTaskQueue(null, 1);
                    scheduleSliceDownload(request.attachment);

                    // retryCount grows on every send, which feeds isDownloadTimeout.
                    request.attachment.retryCount++;
                    if (request.attachment.isDownloadTimeout(300)) {
                        cancelRetry(request.attachment.md5);
                        // set download fail on timeout
                        AttachmentsLogic.getInstance().finishDownloadFail(request.attachment.md5);
                    }
                    request.attachment.sessionId = sessionId;

                    tunnel.send(new AttachmentsAuthenticationRequest(new AttachmentsSliceDownloadRequestCommand(request)));
                } else {
                    tunnelManager.disconnect();
                    tunnelManager.startConnect();
                    break;
                }
            }
        }
    }

    /**
     * Builds a log line listing the keys of both maps, separated by "、".
     */
    private String dumpState() {
        StringBuilder sb = new StringBuilder();
        sb.append("cacheMap=");
        for (final String key : attachmentMap.keySet()) {
            sb.append(key).append("、");
        }
        sb.append("; ");
        sb.append("personMap=");
        for (final String key : personMap.keySet()) {
            sb.append(key).append("、");
        }
        return sb.toString();
    }

    /**
     * getAndAdd returns the value before the increment, so the first seq after a reset is 0.
     */
    private int nextSeq() {
        synchronized (this) {
            return seqCounter.getAndAdd(1);
        }
    }

    private void resetSeq() {
        synchronized (this) {
            seqCounter.set(0);
        }
    }

    /**
     * Renumbers every queued transfer; operate 3 calls resetSeq again itself.
     */
    private void resetSession() {
        resetSeq();
        operateAttachments(null, 3);
    }

    /**
     * 有待上传的语音时，断开并重新建立长连接
     */
    private void restartTunnel() {
        // Only the audio manager with pending uploads reconnects; the other managers are left
        // alone.
        if (type.equals("audio") && attachmentMap.size() > 0) {
            tunnelManager.disconnect();
            tunnelManager.startConnect();
        }
    }

    public static void restartAllTunnels() {
        for (Map.Entry<String, AttachmentUploadManager> uploadManagerEntry : instances.entrySet()) {
            uploadManagerEntry.getValue().restartTunnel();
        }
    }


    /**
     * Sends an AttachmentsUploadCancelCommand for the transfer and ignores null.
     */
    private void sendStatusCommand(final AttachmentTransfer attachments) {
        if (attachments == null) {
            return;
        }
        sendRequest(new AttachmentsAuthenticationRequest(new AttachmentsUploadCancelCommand(attachments)));
    }

    /**
     * Always queues the transfer, but only showDialog starts the timer and an immediate send;
     * otherwise it waits for the timer or for the next start call.
     */
    public void uploadAttachment(final AttachmentTransfer attachment, boolean showDialog) {
        addAttachment(attachment);
        if (showDialog) {
            uploadTimer.start();
            startUpload("tryUpload");
        }
    }


    /**
     * Queues the request unless its md5 is already pending, then tries to send every queued
     * request.
     */
    public void addTask(AttachmentDownloadRequest task) {
        operateTaskQueue(task, 0);
        startDownloadTasks();
    }


    /**
     * Ignores null and callbacks that are already registered.
     */
    public void addCallback(final UploadCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * First lets tunnelManager see the response, then dispatches on serverType. Type 44 is the
     * upload status answer: 3 finishes the transfer, 0 and 4 reset it for a full resend, 1 queues
     * missing ranges, and 2 only records retCode 2. Type -32727 carries download slices, and other
     * types stop after tunnelManager.
     */
    public void onUploadResponse(AttachmentsResponse response, String error, int code) {
        tunnelManager.handleSessionResponse(response);
        if (response.serverType == 44) {// query State
            AttachmentsUploadStatusQueryResponse queryResponse = (AttachmentsUploadStatusQueryResponse) response;
            short uploadStatus = queryResponse.status;
            LogUtil.w("AttachmentsClientManager", "audio upload status:" + uploadStatus);
            // Every answer names its transfer by session, seq and md5, upper-cased so it matches
            // keys stored by loadFileSlices and onAttachmentSent.
            AttachmentTransfer attachments = new AttachmentTransfer();
            attachments.sessionId = queryResponse.sessionId;
            attachments.seq = queryResponse.seq;
            attachments.md5 = queryResponse.md5.toUpperCase();
            if (uploadStatus == 3) {// finish
                attachments.fid = queryResponse.fid;
                // compatibleSize is what becomes the cached transfer's lastSyncTime.
                onAttachmentSent(attachments, queryResponse.compatibleSize);
                LogUtil.w("AttachmentsClientManager", "attachments uploadSuccess " + queryResponse + ", " + dumpState());
                // Sends the next head now that this transfer has left the queue.
                start();
            } else if (uploadStatus == 0 || uploadStatus == 4) {// cancel
                AttachmentTransfer cache = findAttachment(attachments);
                if (cache == null) {
                    start();
                    return;
                }
                cache.audioReport.setRetry(true);
                cache.audioReport.setRetCode(4);
                // Resetting makes the next startUpload pass resend the transfer from its first
                // slice, with the report flagged as a retry.
                cache.resetUpload();
                start();
            } else if (uploadStatus == 1) {// missing
                AttachmentTransfer cache = findAttachment(attachments);
                if (cache == null) {
                    start();
                    return;
                }
                cache.audioReport.setRetCode(1);

                // The queued ranges are what nextSlice hands back during the following start pass.
                cache.queueMissingSlices(queryResponse.ranges);
                start();
            } else if (uploadStatus == 2) {
                AttachmentTransfer cache = findAttachment(attachments);
                if (cache == null) {
                    start();
                    return;
                }
                cache.audioReport.setRetCode(2);
                start();
            } else {
                // Unknown statuses record errorCode 6 and, unlike the other branches, do not call
                // start.
                AttachmentTransfer cache = findAttachment(attachments);
                if (cache != null) {
                    cache.audioReport.setErrorCode(6);
                }
            }
        } else if (response.serverType == -32727) {
            onSliceDownloadResponse((AttachmentsSliceDowloadResponse) response);
        }
    }

    @Override
    public void handleCommand(BaseCommand command) {

    }

    @Override
    public void handleResponse(final Response response, BaseCommand command) {
        // Responses go to tunnelManager, which handles them itself.
        tunnelManager.handleResponse(response, command);
    }

    public void removeCallback(final UploadCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * Sets which recipient's list the peek operations serve first; an id with no list makes them
     * fall back to the first key in personMap.
     */
    public void setCurrentPerson(String id) {
        currentPerson = id;
    }

    public interface UploadCallback {
        void onUploaded(AttachmentTransfer attachments);
    }

    /**
     * check every 10 seconds, schedule upload task
     */
    class UploadTimer {
        /**
         * Replaced on every start and set to null on cancel.
         */
        private Timer timer;
        /**
         * Volatile so that calls from the timer thread and from startUpload see the same flag;
         * only the first start after a stop creates a new Timer.
         */
        volatile boolean isStart = false;

        void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Runs the task first after 5000 ms and then every 10 * 1000 ms on the Timer's own thread.
         */
        void start() {
            if (!isStart) {
                isStart = true;
                cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Peeks without a status check, so a head stuck in a bad state can still
                        // time out.
                        AttachmentTransfer attachment = peekCurrent();
                        if (NetworkUtil.isNetworkConnected(HiApplication.context)) {
                            uploadTimeout = 300;
                        } else {
                            uploadTimeout = 120;
                        }
                        // The limit is refreshed from network state each tick before the check, so
                        // losing the connection shortens it to 120.
                        if (attachment != null && attachment.isUploadTimeout(uploadTimeout)) {
                            LogUtil.w("AttachmentsClientManager", "UploadAllRetryTimeout & startUpload");
                            // A timed-out head entry leaves the upload maps, its status query is
                            // cancelled, and AttachmentsLogic marks its message as failed.
                            attachment = takeAttachment(attachment);
                            if (attachment != null) {
                                cancelTimeout(attachment);
                                attachment.clear();
                                AttachmentsLogic.getInstance().onSendFailed(attachment);
                            }
                            startUpload("StartUploadTimer timeout retry");
                        }
                        // An empty queue stops the timer and closes the tunnel; otherwise
                        // uploading is driven again.
                        if (attachmentMap.isEmpty()) {
                            LogUtil.w("AttachmentsClientManager", "stop StartUploadTimer");
                            stop();
                            tunnelManager.disconnect();
                        } else {
                            startUpload("startUploadTimer");
                        }
                    }
                }, 5000, 10 * 1000);
            }
        }

        /**
         * Clears the flag after cancelling so that a later start call creates a fresh Timer.
         */
        void stop() {
            cancel();
            isStart = false;
        }
    }

    /**
     * 移除附件及其在用户队列中的记录
     */
    AttachmentTransfer takeAttachment(final AttachmentTransfer attachments) {
        return operateAttachments(attachments, 1);
    }

    /**
     * cancel(false) leaves a retry that is already running to finish.
     */
    void cancelRetry(final String key) {
        synchronized (this) {
            final Future future = sliceFutures.get(key.toUpperCase(Locale.US));
            if (future != null) {
                future.cancel(false);
                sliceFutures.remove(key.toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Uses md5 as stored, without upper-casing, matching how scheduleStatusQuery keys the map.
     */
    void cancelTimeout(final AttachmentTransfer attachment) {
        synchronized (this) {
            final Future future = timeoutFutures.get(attachment.md5);
            if (future != null) {
                future.cancel(false);
                timeoutFutures.remove(attachment.md5);
            }
        }
    }

    /**
     * Sends one slice per pass under the lock. The loop ends only through its returns: when no
     * head is ready, or when no tunnel is ready and a reconnect has been started. Each pass with a
     * tunnel keeps the timer running.
     */
    void startUpload(final String... from) {
        synchronized (this) {
            LogUtil.d("AttachmentsClientManager", "startUpload from " + (from == null || from.length <= 0 ? "unKnow" : from[0]));
            while (true) {
                if (isError) {
                    LogUtil.w("AttachmentsClientManager", "startUpload error, closeTunnel and reStart");
                    uploadTimer.start();
                    tunnelManager.disconnect();
                    tunnelManager.startConnect();
                }
                final AttachmentTunnel tunnel = tunnelManager.getReadyTunnel();
                if (tunnel != null) {
                    uploadTimer.start();
                    // seq values belong to a tunnel session, so a new session renumbers the whole
                    // queue before anything is sent.
                    if (sessionId != tunnelManager.sessionId) {
                        sessionId = tunnelManager.sessionId;
                        resetSession();
                    }

                    final AttachmentTransfer firstAttachments = peekPendingAttachment();
                    if (firstAttachments != null) {
                        final AttachmentSlice nextSlice = firstAttachments.nextSlice();
                        if (nextSlice != null) {
                            // A failed send restarts the tunnel and sets isError; a retry after
                            // 1000 clears it and calls startUpload again.
                            if (!tunnel.send(new AttachmentsAuthenticationRequest(new AttachmentsSliceUploadCommand(nextSlice)))) {
                                tunnelManager.disconnect();
                                tunnelManager.startConnect();
                                isError = true;
                                final Runnable startRetryRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        isError = false;
                                        startUpload("setErrorTimer");
                                    }
                                };
                                TaskExecutor.getInstance().schedule(startRetryRunnable, 1000);
                            } else {
                                isError = false;
                            }

                            // resendCount grows on each send attempt; a transfer past the limit is
                            // taken out, marked as failed through AttachmentsLogic, and the upload
                            // restarts with the next head.
                            nextSlice.attachment.resendCount++;
                            if (nextSlice.attachment.isUploadTimeout(uploadTimeout)) {
                                final AttachmentTransfer attachment = takeAttachment(nextSlice.attachment);
                                cancelTimeout(attachment);
                                attachment.clear();
                                AttachmentsLogic.getInstance().onSendFailed(attachment);
                                startUpload("slice timeout");
                            }
                        }
                        // Once every slice is sent, a status query is armed; its answer arrives in
                        // onUploadResponse.
                        if (firstAttachments.isAllSlicesDone()) {// finish
                            LogUtil.w("AttachmentsClientManager", "isUploadFinish and sendAttachmentsUploadStatusQueryCommand");
                            scheduleStatusQuery(firstAttachments);
                        }
                    } else {
                        LogUtil.d("AttachmentsClientManager", "startUpload firstAttachments none");
                        return;
                    }
                } else {
                    LogUtil.w("AttachmentsClientManager", "AttachmentsTunnel null, closeTunnel and reStart");
                    uploadTimer.start();
                    tunnelManager.disconnect();
                    tunnelManager.startConnect();
                    return;
                }
            }
        }
    }

    /**
     * Takes the transfer out of the queue and sends a cancel command for it; a transfer not queued
     * is ignored.
     */
    public void retryAttachment(final AttachmentTransfer attachments) {
        final AttachmentTransfer cache = takeAttachment(attachments);
        if (cache != null) {
            sendStatusCommand(cache);
        }
    }

    /**
     * Empties both upload maps and stops the timer; pending futures and the download queue are
     * kept.
     */
    public void clearAndStop() {
        attachmentMap.clear();
        personMap.clear();
        uploadTimer.stop();
    }

    /**
     * Returns the head transfer regardless of its status, for the timer's timeout check.
     */
    AttachmentTransfer peekCurrent() {
        return operateAttachments(null, 4);
    }

    public void reconnect() {
        tunnelManager.disconnect();
        tunnelManager.startConnect();
    }

    /**
     * Returns the head transfer only when its status is ok, else null.
     */
    public AttachmentTransfer peekPendingAttachment() {
        return operateAttachments(null, 2);
    }

    /**
     * Invoked by the status query scheduleStatusQuery arms once all slices are sent.
     */
    void sendFinishCommand(final AttachmentTransfer attachments) {
        sendRequest(new AttachmentsAuthenticationRequest(new AttachmentsUploadStatusQueryCommand(attachments)));
    }

    @Override
    public List<String> getPendingIds() {
        List<String> result = new ArrayList<>();
        result.add(AttachmentInfoCommand.getCommandName());
        return result;
    }

    /**
     * Chooses the work from type: "audio" sends uploads, "audio_download" sends queued downloads,
     * and any other type does nothing.
     */
    void start() {
        if (type.equals("audio")) {
            startUpload("start");
        } else if (type.equals("audio_download")) {
            startDownloadTasks();
        }
    }
}
