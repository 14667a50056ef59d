/*
 * Queues image downloads and uploads and hands them to ImageTunnel. Request and upload methods
 * build an ImageTask; submitDownload and submitUpload answer from disk, park a duplicate in
 * loadingList, or add the task to the priority queue. startLoop runs ImageLoopTask on one executor
 * thread, which takes queue heads while slots are free, gets a server address from
 * ImageServerCache or asks for one with ImageSrvCommand, and opens the tunnel. Finish and error
 * handlers update the cache and stats, answer each loadingList entry with the same md5 and type,
 * report, and call doNext to restart the loop.
 */
package com.baidu.hi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.baidu.hi.activities.SelfAvatarChange.AvatarChangeListener;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.ImageSrvCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.ImageSrvResponse;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.callback.ImageUploadListener;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageFileInfo;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.ImageStatUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.LoginOpt;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as the CommandListener for the ImageSrvCommand sent in fetchServerAddress. getCommandNames
 * lists only that command's key, and onResponse and onCommandTimeout are its two outcomes.
 */
public class ImageLoader implements CommandListener {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ImageLoader instance;

    /**
     * Counts transfers started by the loop and not yet released. ImageLoopTask increments it per
     * opened task and releaseThread decrements it, never below 0; being static, it is shared by
     * every use.
     */
    static final AtomicInteger threadNumber = new AtomicInteger(0);
    /**
     * Limit on concurrent transfers, starting at 3 and kept between 1 and 3 by changeThreadNumber;
     * hasFreeThread compares threadNumber against it.
     */
    private static final AtomicInteger maxThreadNumber = new AtomicInteger(3);
    static int defaultThreadNum = 1;

    private final boolean isEnabled = true;

    /**
     * Tasks waiting for a slot. PriorityBlockingQueue orders them by ImageTask's natural order, so
     * peek in the loop returns the highest-priority task, not the oldest.
     */
    static PriorityBlockingQueue<ImageTask> imageQueue = new PriorityBlockingQueue<>();

    /**
     * Holds tasks whose transfer has started and duplicates parked by isInQueue. Finish and error
     * handlers answer and remove every entry matching the finished task's md5 and type;
     * copy-on-write lets them remove while iterating.
     */
    static final CopyOnWriteArrayList<ImageTask> loadingList = new CopyOnWriteArrayList<>();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final ImageLoopTask loopTask = new ImageLoopTask();

    /**
     * One cache with two entries. The normal entry serves every type except 2, and the orig entry
     * serves type 2, the full images; each handler picks with task.type != 2.
     */
    private final ImageServerCache serverCache = new ImageServerCache();

    /**
     * Maps an ImageSrvCommand seq to the task that caused it. fetchServerAddress adds entries,
     * onResponse removes them, onCommandTimeout removes one and fails its task, and the cancel
     * methods clear the map.
     */
    private final SparseArray<ImageTask> pendingRequests = new SparseArray<>();

    /**
     * Set by compareAndSet in fetchServerAddress, so at most one address request is out at a time.
     * It is cleared on a response, on a timeout, and when isServerInfoTimeout finds the wait too
     * long.
     */
    private static final AtomicBoolean isRequestingServer = new AtomicBoolean(false);

    // 上次请求的时间, 如果停留在非空状态, 表示还在请求
    private AtomicLong serverRequestTime;

    /**
     * Lazily creates the singleton under the class lock; once it exists, the outer null check
     * skips locking.
     */
    public static ImageLoader getInstance() {

        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {

    }

    //清除所有队列
    private void clearQueues() {

        // This is the same lock releaseThread takes. The submit paths and the loop don't take it,
        // so it only keeps these two from interleaving.
        synchronized (ImageLoader.this) {
            if (imageQueue != null) {
                imageQueue.clear();
            }
            if (null != loadingList) {
                loadingList.clear();
            }
        }
    }

    /**
     * The server-address request counts as stuck after 20000 ms; clearing isRequestingServer here
     * lets fetchServerAddress send a new ImageSrvCommand.
     */
    private boolean isServerInfoTimeout() {
        // Example: the timer is set at t=1000 ms. At t=21000 the gap is 20000, not over, so false
        // is returned; at t=21001 the flag is cleared and true is returned. A null timer means no
        // wait was recorded, and the result is always false.
        if (serverRequestTime != null
                && System.currentTimeMillis() - serverRequestTime.get() > 20000L) {
            isRequestingServer.compareAndSet(true, false);
            LogUtil.w("ImageEventHandler", "getImageServerInfo :: check timeout & reset");
            return true;
        }

        return false;
    }

    /**
     * Called by submitDownload and submitUpload for new tasks and forced retries alike, so a
     * retried chat-image download can also trigger the thinning.
     */
    private void addToQueue(ImageTask image) {
        // Thinning only starts when more than 2 tasks are queued and the new task is a large or
        // full chat-image download (type 1 or 2, action 0); anything else is put straight into the
        // queue.
        if (imageQueue.size() > 2 && (image.type == 1 || image.type == 2) && image.direction == 0) {
            // 聊天图片下载超过2个时进行筛选, 只保留2个
            // 重新加入队列, 之前的有效任务
            PriorityBlockingQueue<ImageTask> tempTasks = new PriorityBlockingQueue<>();
            // The new task goes into the temp queue first and is never counted, so it survives
            // whatever its priority; only older chat-image downloads can be dropped.
            tempTasks.add(image);
            int size = imageQueue.size();
            // size is taken before polling so the loop drains exactly the tasks present at the
            // start; a null poll means another thread emptied the queue first.
            for (int i = 0, count = 0; i < size; i++) {
                ImageTask queued = imageQueue.poll();
                if (queued == null) {
                    break;
                }
                // Only the first 2 chat-image tasks polled are kept beside the new one; each
                // further one is dropped and its listener gets result code -1. With 5 queued chat
                // images, the queue ends with the new task plus 2 old ones, and 3 listeners get
                // -1.
                if ((queued.type != 1 && queued.type != 2) || queued.direction != 0) {
                    // 非聊天图片，直接加入队列
                    tempTasks.add(queued);
                } else if (count < 2) {
                    // 聊天图片，最多保留2个
                    tempTasks.add(queued);
                    count++;
                } else {
                    // 超出的全部删除
                    if (null != queued.response) {
                        ImageResult notifyModel = new ImageResult();
                        notifyModel.setResultCode(-1);
                        notifyModel.setImageRequest(queued.request);
                        queued.response.onImageResponse(notifyModel);
                    }
                }
            }
            // The kept tasks are put back into the same queue, so tasks added by other threads
            // meanwhile stay queued.
            imageQueue.addAll(tempTasks);
        } else {
            // put on this unbounded queue never blocks.
            imageQueue.put(image);
        }

    }

    /**
     * 清空任务队列，并将正在传输的任务标记为取消后关闭隧道
     */
    public void cancelAllDownloads() {

        // 重置所有队列
        clearQueues();

        // 清空pending的请求
        pendingRequests.clear();

        // 根据正在传输的任务,设置不同的取消原因
        Collection<IoSession> sessions = ImageTunnel.getInstance().getSessions();
        // Each session is expected to carry a SessionAttachment under the "image" attribute. Its
        // task is marked unfinished and given a cancel result keyed by targetType: 2 group, 6
        // topic, 7 public, anything else double.
        if (sessions != null) {
            for (IoSession session : sessions) {
                SessionAttachment attachment = (SessionAttachment) session.getAttribute("image");
                ImageTask img = attachment.image;
                if (img != null) {
                    img.succeeded = 0;
                    switch (img.targetType) {
                        case 2:
                            img.result = "group_download_local_cancelled";
                            break;
                        case 6:
                            img.result = "topic_download_local_cancelled";
                            break;
                        case 7:
                            img.result = "public_download_local_cancelled";
                            break;
                        default:
                            img.result = "double_download_local_cancelled";
                            break;
                    }
                    // Only downloads get ret code 7; an upload keeps the code it had.
                    if (img.direction == 0) {
                        img.report.setRetCode(7);
                    }
                }
            }
            // The tunnel is closed only when getSessions returned a collection; cancelAll closes
            // it unconditionally.
            ImageTunnel.getInstance().closeTunnel();
        }
    }

    /**
     * 取消所有的图片请求，并关闭图片隧道
     */
    public void cancelAll() {
        // 重置所有队列
        clearQueues();

        // 清空pending的请求
        pendingRequests.clear();

        // 关闭隧道
        ImageTunnel.getInstance().closeTunnel();
    }

    /**
     * Drops only queued chat-image downloads (type 1 or 2, direction 0). Uploads, thumbnails,
     * stickers and avatars stay queued, and tasks already in loadingList keep running. Clearing
     * pendingRequests also means a later address timeout no longer fails its task.
     */
    public void clearPreviewImage() {
        // 清空pending的请求
        pendingRequests.clear();
        if (imageQueue != null && imageQueue.size() > 0) {
            // Iterator.remove on a PriorityBlockingQueue removes from the live queue even though
            // iteration walks a snapshot; tasks added meanwhile are not seen here.
            Iterator<ImageTask> iterator = imageQueue.iterator();
            while (iterator.hasNext()) {
                ImageTask task = iterator.next();

                // 清除聊天中的图片请求
                if ((task.type == 1 || task.type == 2) && task.direction == 0) {
                    iterator.remove();
                    LogUtil.i("ThumbManager:Image", "clearPreviewImage :: clear download chat image: " + task.toString());
                }

            }
        }
    }

    //启动图片消息队列
    void startLoop() {

        // 正在请求图片服务器地址时需检查超时, 否则会一直阻塞
        if (isRequestingServer.get() && !isServerInfoTimeout()) {
            // Example: the flag is set, and the first blocked call at t=0 stores 0. Calls up to
            // t=20000 return here. The next later call clears the flag through
            // isServerInfoTimeout, skips this branch, and the timer is reset below.
            LogUtil.w("ImageEventHandler", "getImageServerInfo :: waiting for resp");
            // The wait timer starts at the first blocked call only; later calls keep that time so
            // the 20 s window is measured from the first wait.
            if (serverRequestTime == null) {
                serverRequestTime = new AtomicLong(System.currentTimeMillis());
            }
            return;
        } else if (serverRequestTime != null) {
            // Clearing the timer once not waiting means the next wait starts a fresh 20 s window.
            serverRequestTime = null;
        }

        // The loop runs on a single-thread executor, so two loop passes never run at once;
        // transfers run in ImageTunnel, not here.
        executor.execute(loopTask);
    }

    //当前是否有空余线程
    boolean hasFreeThread() {

        // Example: with limit 3 and 3 transfers counted this is false and the loop stops; one
        // releaseThread makes it 2 < 3 again. After changeThreadNumber lowers the limit to 1,
        // running transfers continue, but none starts until the count is below 1.
        return threadNumber.get() < maxThreadNumber.intValue();
    }

    //线程使用个数减一
    void releaseThread() {

        // Synchronized so the zero check and the decrement act together; an extra release at 0
        // leaves the count at 0.
        synchronized (ImageLoader.this) {
            if (threadNumber.get() > 0) {
                threadNumber.decrementAndGet();
            }
            LogUtil.d("ImageEventHandler",
                    "release thread from " + (threadNumber.get() + 1) + "to" + threadNumber.get());
        }
    }

    /**
     * 任务连接失败：标记为未完成，结果由会话关闭时的回调上报
     */
    void onTaskFailed(@Nullable ImageTask task) {
        // Only the flag changes: the task stays in loadingList and no thread slot is released
        // here.
        if (task != null) {
            task.succeeded = 0;
        }
    }

    @Override
    public void onCommandTimeout(BaseCommand command) {

        // 获取图片服务器IP超时
        if (command instanceof ImageSrvCommand) {
            LogUtil.w("ThumbManager:Image", "onCommandTimeout::ImageSrvCommand");
            // Cleared before the seq lookup, so the next startLoop can send a fresh address
            // request even when no task is recorded.
            isRequestingServer.compareAndSet(true, false);
            // Only a task recorded by fetchServerAddress under this seq is failed; a timeout for
            // an unknown seq only clears the request flag.
            if (pendingRequests.indexOfKey(command.seq) >= 0) {
                // The task is still at the queue head here, because the loop peeks it and leaves
                // it queued when no address comes back.
                ImageTask task = pendingRequests.get(command.seq);
                pendingRequests.remove(command.seq);
                if (task != null) {
                    // Modify image report stage
                    switch (task.targetType) {
                        case 2:
                            task.result = "group_download_get_saddr_timeout";
                            break;
                        case 6:
                            task.result = "topic_download_get_saddr_timeout";
                            break;
                        case 7:
                            task.result = "public_download_get_saddr_timeout";
                            break;
                        default:
                            task.result = "double_download_get_saddr_timeout";
                            break;
                    }

                    // Downloads report ret code 5 and uploads 4 for a server-address timeout.
                    if (task.direction == 0) {
                        task.report.setRetCode(5);
                    } else {
                        task.report.setRetCode(4);
                    }

                    // 说明是图片发送
                    if (task.direction == 1) {
                        LogUtil.E("ImageEventHandler", task.type + " Timeout upload " + task.md5);
                        switch (task.type) {
                            case 4:
                                // 头像
                                getInstance().onAvatarUploadError(task, 0L);
                                // Avatar uploads return after their own error handler so the
                                // generic upload error path is not also run.
                                return;
                            default:
                                getInstance().onUploadError(task, 0L);
                                break;
                        }
                    } else if (task.direction == 0) {  // 说明是图片请求获取
                        LogUtil.E("ImageEventHandler", task.type + " Timeout download " + task.md5);
                        // endTime is 0 because no transfer ran. The download error handler may
                        // requeue the task for a retry, and it calls doNext on both of its paths.
                        getInstance().onDownloadError(task, 0L);
                    }
                }
            }
        }
    }

    // 图片服务器信息返回
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        // Responses of any other type are ignored.
        if (response instanceof ImageSrvResponse) {
            // The response is only used with the command that caused it, because isNormal is read
            // from that command.
            if (null == command) return;

            // Re-reads the base response as an ImageSrvResponse to get its ip, port, ports value
            // and times.
            ImageSrvResponse isr = new ImageSrvResponse(response);

            LogUtil.D("ThumbManager:Image", "HiLoginOpt:ImageSrvResponse:" + isr.toString());
            LogUtil.D("ThumbManager:Image", "HiLoginOpt:ImageSrvResponse:" + isr.xml);

            if (isr.isValid()) {
                LogUtil.d("ThumbManager:Image", "ImageSrvResponse:[ImageServer IP:Port:token]"
                        + response.toString());

                // The cast assumes command is the ImageSrvCommand from fetchServerAddress, the
                // only command this listener sends.
                ImageSrvCommand cmd = (ImageSrvCommand) command;
                boolean isNormal = cmd.isNormal;
                // The cache is filled only when it has no ready address for this kind, so a late
                // reply does not overwrite one already in use.
                if (Boolean.FALSE.equals(serverCache.getServerAddress(isNormal).first)) {
                    // Passing ready=true is not enough on its own: getServerAddress also needs a
                    // non-null ip and a port above 0. ports and times become the last-address data
                    // sent with the next request.
                    serverCache.setServerInfo(isNormal, isr.getIp(), isr.getPort(),
                            isr.getPortsValue(), isr.getTimes(), true);

                    LogUtil.I("ImageEventHandler", "2. getImageServerInfo: set ImageServer to Cache. " + isNormal);
                }

                // Removed by the response seq, the same key fetchServerAddress used, so a later
                // timeout for it finds nothing.
                pendingRequests.remove(response.seq);

                isRequestingServer.compareAndSet(true, false);

                // Restart the loop because the task that asked for the address is still at the
                // head of the queue.
                startLoop();
            } else {
                // An invalid reply leaves its pendingRequests entry in place.
                LogUtil.e("ThumbManager:Image", "ImageSrvResponse:[INVALID imgServerInfo!] " + response.toString());
                // An invalid reply clears the flag without restarting; the queue waits until the
                // next startLoop call.
                isRequestingServer.compareAndSet(true, false);
            }
        }
    }

    /**
     * 下载请求-获取大图
     */
    public void requestImage(ImageRequest request, ImageResponseListener listener) {

        // A null request or an empty fileFullName returns with no callback, so the caller's
        // listener is never called.
        if (request == null || StringUtils2.isNull(request.fileFullName)) {
            return;
        }

        // fileFullName must hold exactly one dot; "a.jpg" gives md5 "a" and extension "jpg", while
        // "a.b.jpg" or "a" is dropped with no callback.
        String[] tempString = request.fileFullName.split("\\.");
        if (tempString.length != 2) {
            return;
        }

        // Large-image task (type 1) that carries size, message id, size type and cut count from
        // the request, and keeps both the request and the listener for the callbacks.
        ImageTask task = new ImageTask(tempString[0], tempString[1], request.fileFullName,
                request.targetId, request.msgType, false, request.totalSize, request.msgId,
                request.sizeType, request.cutCount);
        task.request = request;
        task.response = listener;
        task.addTime = System.currentTimeMillis();
        task.succeeded = 0;
        task.direction = 0;
        task.type = 1;
        // Only large and full images call initFragments when created; thumbnails, stickers and
        // avatars start with no fragment set-up.
        task.initFragments();

        LogUtil.v("ThumbManager:Image", "0. need to get image!" + task.toString());

        // true表示已放入队列，即使在已下载队列中重复请求
        if (submitDownload(task, false)) {
            // submitDownload returns false only when the file was already on disk and the listener
            // was answered. The loop is therefore started only when something was queued or
            // parked.
            startLoop();
        }
    }

    /**
     * 下载请求-获取原图
     */
    public void requestFullImage(ImageRequest request, ImageResponseListener listener) {

        if (request == null || StringUtils2.isNull(request.fileFullName)) {
            return;
        }

        String[] tempString = request.fileFullName.split("\\.");
        if (tempString.length != 2) {
            return;
        }

        // The five-argument constructor takes no size, message id, size type or cut count from the
        // request, unlike the large-image task.
        ImageTask task = new ImageTask(tempString[0], tempString[1], request.fileFullName,
                request.targetId, request.msgType);
        task.request = request;
        task.response = listener;
        task.addTime = System.currentTimeMillis();
        task.succeeded = 0;
        task.direction = 0;
        task.type = 2;
        task.initFragments();

        LogUtil.v("ThumbManager:Image", "0. need to get image!" + task.toString());

        // true表示已放入队列，即使在已下载队列中重复请求
        if (submitDownload(task, false)) {
            startLoop();
        }
    }

    /**
     * 下载请求-获取聊天缩略图
     */
    public void requestThumbnail(ImageRequest request, ImageResponseListener listener) {

        if (request == null || StringUtils2.isNull(request.fileFullName)) {
            return;
        }

        String[] tempString = request.fileFullName.split("\\.");
        if (tempString.length != 2) {
            return;
        }

        ImageTask task = new ImageTask(tempString[0], tempString[1], request.fileFullName,
                request.targetId, request.msgType, true, request.totalSize, request.msgId,
                request.sizeType, request.cutCount);
        task.request = request;
        task.response = listener;
        task.addTime = System.currentTimeMillis();
        task.succeeded = 0;
        task.direction = 0;
        // Thumbnails stay on plain transfers: onDownloadError retries any type other than 1 and 2
        // without fragments.
        task.type = 0;

        LogUtil.v("ThumbManager:Image", "0. need to get chat Thumbnail!" + task.toString());

        // true表示已放入队列，即使在已下载队列中重复请求
        if (submitDownload(task, false)) {
            startLoop();
        }
    }

    /**
     * 请求头像
     */
    public void requestAvatarHead(ImageRequest request, ImageResponseListener listener) {

        if (request == null || StringUtils2.isNull(request.fileFullName)) {
            return;
        }

        String[] tempString = request.fileFullName.split("\\.");
        if (tempString.length != 2) {
            return;
        }

        // The avatar task uses the current account uid as target and no file name, and is never
        // retried.
        ImageTask task = new ImageTask(tempString[0], tempString[1], "", AccountManager.getInstance().getUid(), 1);
        task.request = request;
        task.response = listener;
        task.addTime = System.currentTimeMillis();
        task.succeeded = 0;
        task.direction = 0;
        task.type = 4;
        task.needRetry = false;

        LogUtil.I("ImageEventHandler", "0. need to get head!" + task.toString());

        // true表示已放入队列，即使在已下载队列中重复请求
        if (submitDownload(task, false)) {
            startLoop();
        }
    }

    /**
     * 预先压缩并上传选中的图片
     */
    public void preUploadImage(@Nullable final Photo photo, final boolean isFullImage) {
        // Full images are only pre-uploaded on Wi-Fi; unchecked photos and null are ignored.
        if (null != photo && photo.isChecked && (!isFullImage || NetworkUtil2.isWifi())) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    String filePath = photo.photoPath;
                    ImageFileInfo fileInfo = FileUtil3.getImageFileInfo(filePath);
                    // A file with no info, an empty md5 or size 0 ends the pre-upload with only a
                    // log line.
                    if (fileInfo == null || TextUtils.isEmpty(fileInfo.md5) || fileInfo.size == 0) {
                        LogUtil.w("ThumbManager:Image", "preUploadImage result Empty");
                        return;
                    }

                    String fileExt = FileUtil3.getExtension(filePath);
                    // Only result 1 counts as a compressed file; anything else ends the pre-upload
                    // with no task.
                    CompressResult compressedResult = FileUtil2.compressImage(filePath, fileInfo.md5 + "." + fileExt, isFullImage, fileInfo.size);
                    if (compressedResult == null || compressedResult.result != 1) {
                        LogUtil.w("ThumbManager:Image", "preUploadImage compressedResult Empty");
                        return;
                    }
                    String compressFileName;
                    if (isFullImage) {
                        //压缩处理过，使用新的文件名
                        compressFileName = compressedResult.xlargeMd5;
                    } else {
                        // 压缩处理过，使用新的文件名
                        compressFileName = compressedResult.md5;
                    }

                    // The md5 used as the task key is the compressed file name without extension,
                    // not the source file hash.
                    String md5 = FileUtil3.getNameWithoutExtension(compressFileName);
                    // The extension is re-read from the compressed name and can differ from the
                    // source file's. Example: compressed name abc.png gives md5 abc, extension png
                    // and, for a large image, IMAGE_LARGE_DIR + abc.png.
                    fileExt = FileUtil3.getExtension(compressFileName);
                    String fileName;

                    if (isFullImage) {
                        fileName = Constant.IMAGE_FULL_DIR + compressFileName;
                    } else {
                        fileName = Constant.IMAGE_LARGE_DIR + compressFileName;
                    }

                    LogUtil.w("ThumbManager:Image",
                            "preUploadImage md5=" + md5 + ",full=" + isFullImage
                                    + ",xlarge=" + compressedResult.xlargeMd5
                                    + ",md5=" + compressedResult.md5
                                    + ",file=" + fileName);
                    // Pre-upload tasks have target 0 and no message or callback, so finishing one
                    // calls back no one by itself. Only a later upload parked as its duplicate
                    // gets a callback.
                    ImageTask imageTask = new ImageTask(md5, fileExt, fileName, 0L, 0, false, 0L, 0L, 0, 0);

                    imageTask.succeeded = 0;
                    imageTask.direction = 1;
                    imageTask.addTime = System.currentTimeMillis();
                    imageTask.photo = photo;
                    if (isFullImage) {
                        imageTask.type = 2;
                    } else {
                        imageTask.type = 1;
                    }

                    // true表示已放入队列，即使在队列中重复请求
                    if (submitUpload(imageTask, false)) {
                        // Reached for new and parked tasks alike, because isChecked false makes
                        // submitUpload park a repeat in loadingList instead of queueing it again.
                        startLoop();
                    }
                }
            };

            // Hashing and compressing the file is moved off the main thread; on any other thread
            // it runs in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskExecutor.getInstance().execute(runnable);
            } else {
                runnable.run();
            }
        }
    }

    //文件下载成功，更新界面
    public void onDownloadFinish(ImageTask task, long endTime) {

        // A null task returns before doNext, so the loop is not restarted from here.
        if (task == null) {
            return;
        }
        LogUtil.v("ThumbManager:Image", "onDownloadFinish" + task.toString());

        // 下载完成缓存图片服务器
        boolean isNormal = task.type != 2;
        // Type 2 uses the orig cache entry and every other type the normal one. Unless task.result
        // is a local-timeout string, this records a good last result and zeroes the connect count
        // for that entry.
        serverCache.updateLastResult(isNormal, task.result);
        // Passing true keeps the cached server after a success; only failures drop it.
        serverCache.clearServer(isNormal, true);

        // Set before the result is built, so the matching loadingList entries are marked the same
        // below.
        task.succeeded = 1;

        // 构造 loadding successful  消息
        ImageResult notifyModel = new ImageResult();

        Bitmap bitmap = null;
        GifDrawable gifDrawable = null;

        // Each type decodes from its own directory. Large and full images are scaled to
        // getMaxImageSize and stickers to getBaseSize; avatars and thumbnails are decoded at full
        // size with BitmapFactory.
        if (task.type == 1) {
            ImageStatUtil.downloadImageSuccess(task.result);
            LogUtil.I("ImageEventHandler",
                    "下载成功大图：" + task.md5 + "." + task.imageType);
            String fileName = Constant.IMAGE_LARGE_DIR + task.md5 + "." + task.imageType;
            File file = new File(fileName);
            if (file.exists()) {
                String type = FileTypeUtil.getFileType(file);
                if ("gif".equals(type)) {
                    // A gif that fails to open leaves gifDrawable null; unless the task is a gif
                    // sticker, that becomes a failure result below.
                    try {
                        gifDrawable = new GifDrawable(file);
                    } catch (IOException e) {
                    }
                } else {
                    bitmap = BitmapUtil.decodeScaledBitmap(fileName,
                            ImageLoader2.getInstance().getMaxImageSize(), true);
                }
            }
        } else if (task.type == 4) {
            ImageStatUtil.downloadHeadSuccess(task.result);
            bitmap = BitmapFactory.decodeFile(Constant.IMAGE_HEAD_DIR + task.md5 + "." + task.imageType);
        } else if (task.type == 0) {
            ImageStatUtil.downloadThumbSuccess(task.result);
            LogUtil.I("ImageEventHandler",
                    "下载成功缩略图片：" + task.md5 + "." + task.imageType);
            bitmap = BitmapFactory.decodeFile(Constant.IMAGE_THUMB_DIR + task.md5 + "." + task.imageType);

        } else if (task.type == 3 || task.type == 5) {
            ImageStatUtil.downloadStickerSuccess(task.result);
            String fileName = Constant.IMAGE_STICKER_DIR + task.md5 + "." + task.imageType;
            File file = new File(fileName);
            if (file.exists()) {
                String type = FileTypeUtil.getFileType(file);
                if ("gif".equals(type)) {
                    try {
                        gifDrawable = new GifDrawable(file);
                    } catch (IOException e) {
                    }
                } else {
                    bitmap = BitmapUtil.decodeScaledBitmap(fileName,
                            ImageLoader2.getInstance().getBaseSize(), true);
                }
            }
            LogUtil.I("ImageEventHandler",
                    "下载成功表情：" + task.md5 + "." + task.imageType);
        } else if (task.type == 2) {
            ImageStatUtil.downloadFullImageSuccess(task.result);
            LogUtil.I("ImageEventHandler",
                    "下载成功原图：" + task.md5 + "." + task.imageType);
            String fileName = Constant.IMAGE_FULL_DIR + task.md5 + "." + task.imageType;
            File file = new File(fileName);
            if (file.exists()) {
                String type = FileTypeUtil.getFileType(file);
                if ("gif".equals(type)) {
                    try {
                        gifDrawable = new GifDrawable(file);
                    } catch (IOException e) {
                    }
                } else {
                    bitmap = BitmapUtil.decodeScaledBitmap(fileName,
                            ImageLoader2.getInstance().getMaxImageSize(), true);
                }
            }
        } else {
            // Any other type only records stats, so it ends with no bitmap and a failure result.
            ImageStatUtil.downloadImageSuccess(task.result);
        }

        notifyModel.setBitmap(bitmap);
        notifyModel.setGifDrawable(gifDrawable);
        // Gif stickers count as success even if nothing was decoded here; every other type fails
        // when neither a bitmap nor a gif came out.
        if (((task.type == 3 || task.type == 5) && task.imageType.equals("gif"))) {
            notifyModel.markSuccess();
        } else {
            // 除gif表情外, bitmap和gif均为空视为解码失败
            if ((bitmap == null && gifDrawable == null)) {
                notifyModel.markFailure();
            } else {
                notifyModel.markSuccess();
            }
        }
        notifyModel.setProgress(100);
        // One ImageResult is reused for every listener below, with its request swapped before each
        // call. A listener that keeps the object later sees the last request set.
        notifyModel.setImageRequest(task.request);

        // All loadingList entries with the same md5 and type get the one result, each with its own
        // request set; the copy-on-write list allows removal while iterating.
        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                imgTask.succeeded = 1;
                notifyModel.setImageRequest(imgTask.request);
                if (null != imgTask.response) {
                    imgTask.response.onImageResponse(notifyModel);
                }
                loadingList.remove(imgTask);
            }
        }

        reportImageLog(task, endTime);

        LogUtil.I("ImageEventHandler", "imageList剩余：" + ImageLoader.imageQueue.size()
                + "imageLoadingArray剩余：" + ImageLoader.loadingList.size());
        doNext();
    }

    /**
     * 头像上传
     */
    public void uploadAvatar(String path, ChatMessage2 chatMessage, ImageUploadListener uploadListener) {
        LogUtil.v("ThumbManager:Image", "0. uploadAvatar--" + path + "|" + chatMessage.toString());
        // The avatar is named after the md5 of the source file, not of the compressed output.
        String md5 = FileUtil3.getFileMd5(path);
        String fileExt = FileUtil3.getFileExtension(path);
        String fileName = Constant.IMAGE_HEAD_DIR + md5 + "." + fileExt;
        int result = FileUtil2.compressAvatar(path, fileName);
        // The source file is deleted whether or not compression succeeded.
        new File(path).delete();
        if (result != 1) {
            // On failure the listener is cast to AvatarChangeListener and told 0 with null md5,
            // name and type; no task is queued.
            ToastUtil.showToast(R.string.file_operation_error);
            ((AvatarChangeListener) uploadListener).onAvatarUploaded(0, null, null, null);
        } else {
            // Five-argument constructor and no initFragments, so the avatar upload starts as a
            // plain transfer.
            ImageTask task = new ImageTask(md5, fileExt, fileName, chatMessage.targetId, chatMessage.msgType);
            task.succeeded = 0;
            task.direction = 1;
            task.addTime = System.currentTimeMillis();
            task.type = 4;
            task.msgSend = chatMessage;
            task.callback = uploadListener;
            LogUtil.v("ThumbManager:Image", "0. need to upload head!" + task.toString());
            // There is no isStart flag, unlike the chat-image uploads; the loop is always started
            // once the task is queued or parked.
            if (submitUpload(task, false)) {
                startLoop();
            }
        }
    }

    /**
     * 聊天大图上传
     */
    public void uploadImage(String path, ChatMessage2 chatMessage, ImageUploadListener uploadListener, boolean isStart) {
        LogUtil.w("ThumbManager:Image", "upload large image:" + isStart + " path=" + path);
        // Needs a non-empty path and image name. Otherwise, when both listener and message exist,
        // the message is handed back with sentStatus 0 and nothing is queued.
        if (!StringUtils2.isNull(path) && chatMessage != null && chatMessage.getImageName() != null
                && chatMessage.getImageName().length() != 0) {
            LogUtil.i("ThumbManager:Image", "0. uploadImage: " + path);
            // md5 and extension come from the message's image name while the bytes come from path,
            // so the task is keyed by that name, not by the file read.
            ImageTask task = new ImageTask(FileUtil3.getNameWithoutExtension(chatMessage.getImageName()),
                    FileUtil3.getExtension(chatMessage.getImageName()), path, chatMessage.targetId,
                    chatMessage.msgType, true, chatMessage.fileSize, chatMessage.msgId, chatMessage.sizeType, 0);
            task.succeeded = 0;
            task.direction = 1;
            task.addTime = System.currentTimeMillis();
            task.type = 1;
            task.msgSend = chatMessage;
            task.callback = uploadListener;
            task.initFragments();
            LogUtil.i("ThumbManager:Image", "0. uploadImage: " + task.toString());
            // With isStart false the task is queued but the loop is not started; a later startLoop
            // picks it up.
            if (submitUpload(task, false) && isStart) {
                startLoop();
            }
        } else {
            if (uploadListener != null && chatMessage != null) {
                chatMessage.sentStatus = 0;
                uploadListener.onUploadMessage(chatMessage);
            }
            LogUtil.e("ThumbManager:Image", "upload img fail. " + path + "|" + chatMessage);
        }
    }

    /**
     * 自定义表情上传
     */
    public void uploadCustomSticker(String path, ChatMessage2 chatMessage, ImageUploadListener uploadListener) {
        if (!StringUtils2.isNull(path) && chatMessage != null && chatMessage.getImageName() != null
                && chatMessage.getImageName().length() != 0) {
            // Sticker type 6 is reported as sent at once and never uploaded, so the type 5 branch
            // below is never reached from here.
            if (chatMessage.getStickerType() == 6) {
                if (uploadListener != null) {
                    chatMessage.sentStatus = 1;
                    uploadListener.onUploadMessage(chatMessage);
                }
            } else {
                LogUtil.v("ThumbManager:Image", "0. uploadCustomSticker:" + path);
                ImageTask task = new ImageTask(FileUtil3.getNameWithoutExtension(chatMessage.getImageName()),
                        FileUtil3.getExtension(chatMessage.getImageName()), path, chatMessage.targetId,
                        chatMessage.msgType, true, chatMessage.fileSize, chatMessage.msgId, chatMessage.sizeType, 0);
                task.succeeded = 0;
                task.direction = 1;
                task.addTime = System.currentTimeMillis();
                task.type = chatMessage.getStickerType() != 6 ? 3 : 5;
                task.msgSend = chatMessage;
                task.callback = uploadListener;
                LogUtil.v("ThumbManager:Image", "need to upload CustomSticker!" + task.toString());
                // The loop is always started once the sticker is queued or parked.
                if (submitUpload(task, false)) {
                    startLoop();
                }
            }
        } else if (uploadListener != null && chatMessage != null) {
            chatMessage.sentStatus = 0;
            uploadListener.onUploadMessage(chatMessage);
        }
    }

    /**
     * 原图上传
     */
    public void uploadFullImage(String path, ChatMessage2 chatMessage, ImageUploadListener uploadListener, boolean isStart) {
        LogUtil.w("ThumbManager:Image", "upload full image:" + isStart + " path=" + path);
        if (!StringUtils2.isNull(path) && chatMessage != null && chatMessage.getFullImageName() != null
                && chatMessage.getFullImageName().length() != 0) {
            LogUtil.i("ThumbManager:Image", "0. uploadFullImage: " + path);
            // Same as uploadImage, but named by getFullImageName and given type 2. It therefore
            // uses the orig server entry and reports send status 5 on success.
            ImageTask task = new ImageTask(FileUtil3.getNameWithoutExtension(chatMessage.getFullImageName()),
                    FileUtil3.getExtension(chatMessage.getFullImageName()), path, chatMessage.targetId,
                    chatMessage.msgType, true, chatMessage.fileSize, chatMessage.msgId, chatMessage.sizeType, 0);
            task.succeeded = 0;
            task.direction = 1;
            task.addTime = System.currentTimeMillis();
            task.type = 2;
            task.msgSend = chatMessage;
            task.callback = uploadListener;
            task.initFragments();
            LogUtil.i("ThumbManager:Image", "0. uploadFullImage: " + task.toString());
            if (submitUpload(task, false) && isStart) {
                startLoop();
            }
        } else {
            if (uploadListener != null && chatMessage != null) {
                chatMessage.sentStatus = 0;
                uploadListener.onUploadMessage(chatMessage);
            }
            LogUtil.e("ThumbManager:Image", "upload full img fail. " + path + "|" + chatMessage);
        }
    }

    /**
     * 提交下载任务
     */
    boolean submitDownload(ImageTask image, boolean isChecked) {
        String fileName;
        // Path layout matches onDownloadFinish: thumbnails (0), heads (4), stickers (3 and 5),
        // full images (2), and large for type 1 and any other type.
        if (image.type == 0) {
            fileName = Constant.IMAGE_THUMB_DIR + image.md5 + "." + image.imageType;
        } else if (image.type == 4) {
            fileName = Constant.IMAGE_HEAD_DIR + image.md5 + "." + image.imageType;
        } else if (image.type == 3 || image.type == 5) {
            fileName = Constant.IMAGE_STICKER_DIR + image.md5 + "." + image.imageType;
        } else if (image.type == 2) {
            fileName = Constant.IMAGE_FULL_DIR + image.md5 + "." + image.imageType;
        } else {  //聊天中的图片
            fileName = Constant.IMAGE_LARGE_DIR + image.md5 + "." + image.imageType;
        }

        //文件是否已存在下载
        File file = new File(fileName);
        // An empty file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            LogUtil.v("ImageEventHandler", "1. 加入待下载队列 --> [图片已存在，直接回调] " + image.toString());

            ImageResponseListener listener = image.response;

            Bitmap bmp = null;
            ImageResult notifyModel = new ImageResult();
            // Catching Error covers OutOfMemoryError while decoding; bmp stays null and the
            // listener gets a failure.
            try {
                // Only types 1, 2 and 4 are decoded from disk; thumbnails and stickers get no
                // bitmap here and so are answered as failures.
                switch (image.type) {
                    case 1:
                    case 2:
                    case 4:
                        bmp = BitmapFactory.decodeFile(fileName);
                        break;
                    default:
                        break;
                }
            } catch (Error error) {
                LogUtil.E("ImageEventHandler", "1. 解码图片失败：" + image.md5 + "." + image.imageType);
            }

            notifyModel.setBitmap(bmp);
            if (bmp == null) {
                notifyModel.markFailure();
            } else {
                notifyModel.markSuccess();
            }
            notifyModel.setProgress(100);
            notifyModel.setImageRequest(image.request);

            // The listener runs on the caller's thread before this returns false; no task is
            // queued or reported.
            if (null != listener) {
                listener.onImageResponse(notifyModel);
            }
        } else {
            // isChecked forces a requeue on retry even though the task is still in loadingList;
            // otherwise a duplicate is parked in loadingList and answered when the first one ends.
            if (isInQueue(image) && !isChecked) {
                // 已在队列中, 等待下载
                LogUtil.v("ImageEventHandler", "1. 加入待下载队列 --> [队列中已有，等待下载] " + image.md5 + " imageList.size(): " + imageQueue.size());
                // Both branches return true, so the caller starts the loop even when the task was
                // only parked.
                return true;
            } else {
                // 放入下载队列，启动下载
                addToQueue(image);
                LogUtil.v("ImageEventHandler", "1. 加入待下载队列 --> " + image.md5 + " imageList.size(): " + imageQueue.size());
                return true;
            }
        }

        return false;
    }

    /**
     * 处理下载时网络错误的回调
     */
    public void onDownloadError(ImageTask task, long endTime) {
        boolean isNormal = task.type != 2;
        // A local-timeout result records a failed last result and keeps the connect count; any
        // other result string records true and zeroes it.
        serverCache.updateLastResult(isNormal, task.result);

        // 下载失败清除缓存图片服务器
        LogUtil.I("ImageEventHandler", "ImageServerCache: clear ImageServer Cache. " + isNormal);
        serverCache.clearServer(isNormal, false);

        task.succeeded = 0;

        // 重新请求下载
        if (task.needRetry && task.retryTime++ <= 4) {
            // Post-increment: retryTime values 0 to 4 pass, so there are at most 5 retries, and
            // the sixth failure sees 5 and falls through. With needRetry false the count is not
            // touched.
            reportImageLog(task, endTime);
            task.report.setRetry(true);
            // Thumbnails, stickers and avatars always retry with a plain transfer; type 2 switches
            // to fragments once retryCount reaches the threshold unless it is already fragmented;
            // type 1 always retries fragmented.
            if (task.type != 1 && (task.type != 2
                    || task.retryTime < BitmapUtil.getFragmentRetryThreshold()
                    || task.isFragmentRetryable())) {
                // resetFragments puts the task back on a plain transfer, while the else branch
                // starts fragments afresh.
                task.resetFragments();
                task.report.setPiece(false);
                LogUtil.w("ImageEventHandler", "重试普传：" + task.md5 + "." + task.imageType);
            } else {
                task.initFragments();
                task.report.setPiece(true);
                LogUtil.w("ImageEventHandler", "重试，改用分片下载：" + task.md5);
            }

            // The retried task is requeued before leaving loadingList, so waiting duplicates stay
            // in loadingList and get the final answer.
            submitDownload(task, true);
            loadingList.remove(task);
            doNext();
            return;
        }

        // 不重试下载
        boolean isNotify = false;
        // Only the final failure is counted in stats. Avatars (4) and unknown types get no
        // listener call, only removal from loadingList.
        switch (task.type) {
            case 0:
                ImageStatUtil.downloadThumbFail(task.result);
                isNotify = true;
                break;
            case 1:
                ImageStatUtil.imageFail(task.result);
                isNotify = true;
                break;
            case 2:
                ImageStatUtil.downloadFullImageFail(task.result);
                isNotify = true;
                break;
            case 3:
            case 5:
                ImageStatUtil.downloadStickerFail(task.result);
                isNotify = true;
                break;
            case 4:
                ImageStatUtil.downloadHeadFail(task.result);
                break;
            default:
                ImageStatUtil.imageFail(task.result);
                break;
        }

        // Matching here is by md5 and type alone, so every parked entry for the same image and
        // type gets the -1 result.
        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                imgTask.succeeded = 0;
                if (isNotify && null != imgTask.response) {
                    ImageResult notifyModel = new ImageResult();
                    notifyModel.setResultCode(-1);
                    notifyModel.setImageRequest(imgTask.request);
                    imgTask.response.onImageResponse(notifyModel);
                }
                loadingList.remove(imgTask);
            }
        }
        // Reported once the matching entries are answered; each retried attempt was reported
        // earlier, before it was requeued.
        reportImageLog(task, endTime);
        doNext();
    }

    /**
     * 处理上传时网络错误的回调
     */
    public void onUploadError(ImageTask task, long endTime) {
        LogUtil.w("ImageEventHandler", "upload error ! " + (task.isFragmentRetryable() ? "(分片)" : "(普传)") + task.toString());

        boolean isNormal = task.type != 2;
        serverCache.updateLastResult(isNormal, task.result);

        // 上传失败清除缓存图片服务器
        LogUtil.I("ImageEventHandler", "ImageServerCache: clear ImageServer Cache. " + isNormal);
        serverCache.clearServer(isNormal, false);

        // Stats are recorded on every upload failure, retried or not, unlike downloads, where only
        // the final failure is counted.
        switch (task.type) {
            case 0:
                ImageStatUtil.uploadThumbFail(task.result);
                break;
            case 1:
                ImageStatUtil.imageFail(task.result);
                break;
            case 2:
                ImageStatUtil.uploadFullImageFail(task.result);
                break;
            case 3:
            case 5:
                ImageStatUtil.uploadStickerFail(task.result);
                break;
            case 4:
                ImageStatUtil.uploadHeadFail(task.result);
                break;
            default:
                ImageStatUtil.uploadFail(task.result);
                break;
        }

        // 重新上传
        if (task.needRetry && task.retryTime++ <= 4) {
            // Same post-increment bound as downloads: retryTime values 0 to 4 pass, at most 5
            // retries.
            reportImageLog(task, endTime);
            task.report.setRetry(true);
            // An upload switches to fragments once retryCount reaches the threshold; a fragmented
            // upload that fails again falls back to a plain transfer.
            if (task.retryTime >= BitmapUtil.getFragmentRetryThreshold()
                    && !task.isFragmentRetryable()) {
                task.initFragments();
                task.report.setPiece(true);
                // A fragmented upload reports the fragment hash instead of the whole-file hash set
                // in fillReportInfo.
                task.report.setFileHash(task.getFragmentHash());
                LogUtil.w("ImageEventHandler", "上传重试图片(分片)："
                        + task.md5 + "." + task.imageType);
            } else {
                task.resetFragments();
                task.report.setPiece(false);
                LogUtil.w("ImageEventHandler", "上传重试图片："
                        + task.md5 + "." + task.imageType);
            }

            LogUtil.I("ImageEventHandler", "重试 已经缓存上传图片：");

            // isChecked true queues the task again even though it is still in loadingList; it is
            // removed just after.
            submitUpload(task, true);
            loadingList.remove(task);
            doNext();
            return;
        }
        // Only final failures reach this point; the loop below hands each callback its message
        // with sentStatus 0.
        task.succeeded = 0;
        reportImageLog(task, endTime);

        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                imgTask.succeeded = 0;
                loadingList.remove(imgTask);

                if (imgTask.callback != null) {
                    // chatMessage is read with no null check; an upload task with a listener is
                    // assumed to carry its message.
                    imgTask.msgSend.sentStatus = 0;
                    imgTask.callback.onUploadMessage(imgTask.msgSend);
                }
            }
        }

        LogUtil.I("ImageEventHandler", "do not retry: " + task.md5 + "." + task.imageType);
        doNext();
    }

    //文件上传成功
    public void onUploadFinish(ImageTask task, long endTime) {
        LogUtil.I("ImageEventHandler", "upload finish !" + task.toString());

        boolean isNormal = task.type != 2;
        serverCache.updateLastResult(isNormal, task.result);
        // true keeps the cached address after a success.
        serverCache.clearServer(isNormal, true);

        task.succeeded = 1;
        switch (task.type) {
            case 0:
                ImageStatUtil.uploadThumbSuccess(task.result);
                break;
            case 1:
                ImageStatUtil.uploadImageSuccess(task.result);
                break;
            case 2:
                ImageStatUtil.uploadFullImageSuccess(task.result);
                break;
            case 3:
            case 5:
                ImageStatUtil.uploadStickerSuccess(task.result);
                break;
            case 4:
                ImageStatUtil.uploadHeadSuccess(task.result);
                break;
            default:
                ImageStatUtil.uploadImageSuccess(task.result);
                break;
        }
        // Reported before the callbacks run, whereas onDownloadFinish reports after answering its
        // listeners.
        reportImageLog(task, endTime);

        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                imgTask.succeeded = 1;
                loadingList.remove(imgTask);

                if (imgTask.callback != null) {
                    // Full images get send status 5, all others 1.
                    imgTask.msgSend.sentStatus = imgTask.type == 2 ? 5 : 1;
                    imgTask.callback.onUploadMessage(imgTask.msgSend);
                    LogUtil.d("ImageEventHandler", "一起回调 ：" + imgTask.md5);
                }
            }
        }

        LogUtil.I("ImageEventHandler", "imageList剩余：" + ImageLoader.imageQueue.size()
                + "imageLoadingArray剩余：" + ImageLoader.loadingList.size());
        doNext();
    }


    /**
     * 判断任务是否在队列中，已存在队列或者已下载队列中就不添加新的任务
     */
    boolean isInQueue(ImageTask image) {

        // ImageTask equality decides what counts as a duplicate; on a match the new task is added
        // to loadingList so the running or queued one answers it too.
        if (imageQueue.contains(image) || loadingList.contains(image)) {
            LogUtil.I("ImageEventHandler", "[队列中已有,临时保存]");
            // 已在队列中重复请求，临时保存元数据
            loadingList.add(image);
            return true;
        }

        return false;
    }

    /**
     * 下载或上传完成后，调用此方法处理下一个请求
     */
    public void doNext() {
        LogUtil.I("ImageEventHandler", "do next image!");
        // 处理下一个请求
        startLoop();
    }

    /**
     * 下载表情资源
     */
    public void requestCustomSticker(ImageRequest request, ImageResponseListener listener) {
        //校验参数
        if (request == null || StringUtils2.isNull(request.fileFullName)) {
            return;
        }

        String[] tempString = request.fileFullName.split("\\.");
        if (tempString.length != 2) {
            return;
        }

        ImageTask task = new ImageTask(tempString[0], tempString[1], request.fileFullName,
                request.targetId, request.msgType, true, request.totalSize, request.msgId, request.sizeType, request.cutCount);
        task.request = request;
        task.response = listener;
        task.addTime = System.currentTimeMillis();
        task.succeeded = 0;
        task.direction = 0;
        // displayImageType 6 gives type 5 and anything else 3; both share IMAGE_STICKER_DIR and
        // the sticker stats.
        task.type = (request.displayImageType != 6) ? 3 : 5;

        LogUtil.v("ThumbManager:Image", "0. need to get CustomSticker!" + task.toString());

        // true表示已放入队列，即使在已下载队列中重复请求
        if (submitDownload(task, false)) {
            startLoop();
        }
    }

    /**
     * Sets ret code 9 for uploads and 6 for downloads, overwriting any earlier code; a null task
     * is ignored.
     */
    public void reportUploadStart(ImageTask image) {
        if (image == null) {
            return;
        }

        if (image.direction != 0) {
            image.report.setRetCode(9);
        } else {
            image.report.setRetCode(6);
        }
    }

    //头像文件上传成功
    public void onAvatarUploadFinish(ImageTask task, long endTime) {
        LogUtil.i("ThumbManager:Image", "upload finish !" + task.toString());

        // Avatars are type 4, so this always updates the normal server entry.
        boolean isNormal = task.type != 2;
        serverCache.updateLastResult(isNormal, task.result);
        serverCache.clearServer(isNormal, true);

        task.succeeded = 1;
        ImageStatUtil.uploadHeadSuccess(task.result);
        reportImageLog(task, endTime);

        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                imgTask.succeeded = 1;
                loadingList.remove(imgTask);

                if (null != imgTask.callback) {
                    // The callback gets 1 with the finishing task's md5, file name and image type.
                    imgTask.msgSend.sentStatus = 1;
                    ((AvatarChangeListener) imgTask.callback).onAvatarUploaded(
                            1, task.md5, task.fileName, task.imageType);
                }
            }
        }

        LogUtil.I("ImageEventHandler", "imageList剩余：" + ImageLoader.imageQueue.size()
                + "imageLoadingArray剩余：" + ImageLoader.loadingList.size());
        doNext();
    }

    /**
     * 提交上传任务
     */
    boolean submitUpload(ImageTask image, boolean isChecked) {
        // 缩略图不上传
        if (image.type == 0 && image.direction == 1) {
            return false;
        }
        // Retries pass isChecked true and skip the duplicate check, while new tasks go through
        // isInQueue, which parks a duplicate. Every path but the thumbnail one returns true.
        if (isChecked) {
            LogUtil.I("ImageEventHandler", "1. 加入待上传队列 --> [强制加入]" + image.md5 + "|"
                    + image.type + "|" + imageQueue.size());
            addToQueue(image);
            return true;
        }
        if (isInQueue(image)) {
            LogUtil.I("ImageEventHandler", "1. 加入待上传队列 --> [已在队列，等待上传]"
                    + image.md5 + "|" + image.type + "|" + imageQueue.size());
            return true;
        }
        LogUtil.I("ImageEventHandler", "1. 加入待上传队列 --> [未在队列，加入上传]"
                + image.md5 + "|" + image.type + "|" + imageQueue.size());
        addToQueue(image);
        return true;
    }

    /**
     * 构造获取图片服务器地址的命令
     */
    public ImageSrvCommand buildImageSrvCommand(boolean isNormal) {
        // The request carries the user's uid, the login DNS domain and net, and the history of the
        // chosen cache entry.
        long uid = AccountManager.getInstance().getUid();
        String loginServer = LoginOpt.getLoginDNSDomain();
        String loginPorts = LoginOpt.getLoginDNSNet();
        ImageSrvCommand.LoginStatus loginInfo = ImageSrvCommand.newLoginStatusBuilder()
                .setDomain(loginServer).setNet(loginPorts).build();
        int connectTimes;
        String lastIp;
        String lastPorts;
        boolean lastResult;
        // History comes from the entry matching isNormal, so a full-image failure leaves the
        // normal entry's request unchanged.
        if (isNormal) {
            connectTimes = serverCache.getConnectTimes();
            lastIp = serverCache.getLastIp();
            lastPorts = serverCache.getLastPorts();
            lastResult = serverCache.getLastResult();
        } else {
            connectTimes = serverCache.getOrigConnectTimes();
            lastIp = serverCache.getOrigLastIp();
            lastPorts = serverCache.getOrigLastPorts();
            lastResult = serverCache.getOrigLastResult();
        }
        ImageSrvCommand.ImageServerStatusBuilder serverInfo = ImageSrvCommand.newImageServerStatusBuilder()
                .setConnectTimes(connectTimes).setLastIP(lastIp).setLastPorts(lastPorts);
        // lastResult true is sent as 0 and false as 1. Example: after a local timeout on the
        // normal entry, the next request sends result 1 with the connect count kept.
        ImageSrvCommand command = new ImageSrvCommand(uid, isNormal, loginInfo,
                serverInfo.setLastResult(lastResult ? 0 : 1).build());
        LogUtil.D("HiLoginOpt", "ImageSrvCommand:" + command.toString());
        return command;
    }

    /**
     * 调整可用线程数
     */
    public void changeThreadNumber(boolean isIncrease) {
        // The limit rises by one per call up to 3, but a decrease drops it straight to 1.
        if (isIncrease && maxThreadNumber.intValue() < 3) {
            // Example: from 3, one decrease sets 1; two increases then give 2 and 3, and a third
            // changes nothing.
            maxThreadNumber.incrementAndGet();
            LogUtil.d("ThumbManager:Image", "change thread num :: add thread number to " + maxThreadNumber.get());
        } else if (!isIncrease && maxThreadNumber.intValue() > 1) {
            maxThreadNumber.set(1);
            LogUtil.d("ThumbManager:Image", "change thread num :: minus thread number to " + maxThreadNumber.get());
        }
    }

    //头像文件上传失败
    public void onAvatarUploadError(ImageTask task, long endTime) {
        LogUtil.i("ThumbManager:Image", "upload error !" + task.toString());

        boolean isNormal = task.type != 2;
        serverCache.updateLastResult(isNormal, task.result);

        // 上传失败清除缓存图片服务器
        LogUtil.I("ImageEventHandler", "ImageServerCache: clear ImageServer Cache. " + isNormal);
        serverCache.clearServer(isNormal, false);

        task.succeeded = 0;
        ImageStatUtil.uploadHeadFail(task.result);
        reportImageLog(task, endTime);

        for (ImageTask imgTask : loadingList) {
            if (imgTask != null && imgTask.md5.equals(task.md5) && imgTask.type == task.type) {
                // A failed avatar upload still marks the duplicate finished = 1 while the task
                // itself is 0.
                imgTask.succeeded = 1;
                loadingList.remove(imgTask);

                if (imgTask.callback != null) {
                    imgTask.msgSend.sentStatus = 0;
                    ((AvatarChangeListener) imgTask.callback).onAvatarUploaded(0, null, null, null);
                }
            }
        }

        LogUtil.I("ImageEventHandler", "imageList剩余："
                + ImageLoader.imageQueue.size()
                + "imageLoadingArray剩余："
                + ImageLoader.loadingList.size());

        doNext();
    }

    public void onFragmentDownloadError(ImageTask task, long endTime) {
        LogUtil.E("ImageEventHandler", "onFragDownloadError:: " + task.md5 + ", result = " + task.result);
        task.succeeded = 0;
        // Post-increment: up to 3 fragment retries (counts 0 to 2) before the partial file is
        // deleted and the normal error path runs, which may retry again.
        if (task.fragRetryCount++ <= 2) {
            LogUtil.w("ImageEventHandler",
                    "onFragDownloadError RETRY：" + task.md5 + ", fragRetryTime=" + task.fragRetryCount);
            // initFragments resets the fragment state for a fresh fragmented attempt, and
            // isChecked true then forces the task back into the queue.
            task.initFragments();
            submitDownload(task, true);
            loadingList.remove(task);
            doNext();
            return;
        }

        // 分片重试超过2次, 则删除缓存文件并提示失败
        FileUtil3.deleteFile(new File(task.fileName), false);
        onDownloadError(task, endTime);
    }

    @Override
    public List<String> getCommandNames() {
        List<String> commands = new ArrayList<>();
        commands.add(ImageSrvCommand.getCommandKey());
        return commands;
    }

    public void reset() {
        LogUtil.I("ImageEventHandler", "ImageServerCache: Clear all ImageServer Cache.");
        // Clears the current addresses and history of both entries. The next ImageSrvCommand
        // therefore sends a null last IP and ports, connect count 0 and result 0.
        serverCache.clearAll();
    }

    /**
     * The loop body; startLoop submits this same instance on every call.
     */
    class ImageLoopTask implements Runnable {

        @Override
        public void run() {
            // The bound is re-read each pass while the body removes the head, so one run starts at
            // most about half the queued tasks; the rest wait for the next startLoop, which doNext
            // calls after every finish or error.
            for (int i = 0; i < imageQueue.size(); i++) {
                // 无空闲线程, 退出
                if (!hasFreeThread()) {
                    LogUtil.D("ImageEventHandler", "无可用线程，直接返回");
                    break;
                }

                // Peek rather than poll, so a task whose server address is still unknown is not
                // lost; it is removed below only after a thread slot is taken.
                ImageTask image = imageQueue.peek();
                if (image != null) {
                    boolean isNormal = image.type != 2;
                    String[] serverAddr = fetchServerAddress(image, isNormal);
                    // With no cached address the loop stops instead of skipping: the head task
                    // stays queued, and onResponse calls startLoop again once the address
                    // is cached.
                    if (serverAddr == null) {
                        return;
                    }

                    String ip = serverAddr[0];
                    // The port string came from String.valueOf of an int in getServerAddress, so
                    // parsing it back gives that number.
                    int port = Integer.parseInt(serverAddr[1]);

                    // A retrying task keeps its earlier report and only refreshes the per-attempt
                    // fields; a first attempt gets report.init.
                    boolean isInitedReport = image.report.isRetrying();

                    fillReportInfo(image, ip, port, isInitedReport);

                    //执行图片传输
                    threadNumber.incrementAndGet();
                    imageQueue.remove(image);

                    // 添加新的任务，loadingList加入元数据
                    // 元数据包括所有新的任务(含loadingList中的重复请求)
                    loadingList.add(image);

                    LogUtil.w("ImageEventHandler", "3. startImageLoop::poll image=" + image.md5 + ";type="
                            + image.type + ";action=" + image.direction + ";left=" + imageQueue.size() + ";ip=" + ip + ":" + port);

                    ImageTunnel.getInstance().open(image, ip, port);

                } else {
                    LogUtil.e("ImageEventHandler", "3. startImageLoop :: image is null. ");
                }
            }
        }
    }

    //获取当前图片服务器的IP端口, 没有缓存时发起请求并返回null
    String[] fetchServerAddress(ImageTask image, boolean isNormal) {
        // Without a network link and a finished NetManager handshake no address is fetched and the
        // loop stops.
        if (NetworkUtil2.isConnected() && NetManager.getInstance().isConnected()) {
            // A ready entry is used at once; any other state falls through to requesting the
            // address.
            Pair<Boolean, String[]> serverInfo = serverCache.getServerAddress(isNormal);
            if (serverInfo.first) {
                LogUtil.I("ImageEventHandler", "2. getImageServerInfo: Use ip and port from local cache. " + isNormal);
                return serverInfo.second;
            }

            // Only one address request runs at a time; its task is kept under the command seq for
            // the timeout handler.
            if (isRequestingServer.compareAndSet(false, true)) {
                LogUtil.w("ImageEventHandler", "2. getImageServerInfo: Try to get image server addr. " + isNormal);
                ImageSrvCommand cmd = buildImageSrvCommand(isNormal);
                // Stored before sendCommand, so a quick reply or timeout already finds the task
                // under this seq.
                pendingRequests.put(cmd.seq, image);
                NetManager.getInstance().sendCommand(cmd, this);
            } else {
                // Another request is already out. This task stays at the queue head, and the loop
                // stops until a later startLoop, such as the one in onResponse.
                LogUtil.w("ImageEventHandler", "2. getImageServerInfo: cancel");
            }
            return null;
        }

        LogUtil.w("ImageEventHandler", "2. getImageServerInfo: 网络未连通或握手未完成, 忽略下载!");
        return null;
    }

    /**
     * 填充上报的基本信息
     */
    void fillReportInfo(ImageTask image, String ip, int port, boolean isInitedReport) {
        if (!isInitedReport) {
            // init runs only on a first attempt; retries keep the fields set before.
            image.report.init();
        }
        image.report.setStartTime(System.currentTimeMillis());
        if (image.direction == 0) {
            image.report.setTransType("download");
        } else {
            image.report.setTransType("upload");
            // Uploads record the hash of the file at image.fileName, and this runs again on every
            // attempt.
            image.report.setFileHash(FileUtil3.getFileHash(image.fileName));
        }
        image.report.setPicId(image.md5);
        image.report.setPicType(ImageReport.toReportType(image));
        image.report.setChatType(image.targetType);
        image.report.setChatId(image.targetId);
        long targetId = 0;
        if (image.request != null) {
            targetId = image.request.targetId;
        }
        // When the request target is missing or equals the chat target, the other side comes from
        // the message: the sender, or the receiver if the sender is the chat target.
        if (targetId == 0 || targetId == image.targetId) {
            if (image.msgSend != null) {
                targetId = image.msgSend.getFromId();
                if (targetId == image.targetId) {
                    targetId = image.msgSend.getToId();
                }
            }
        }
        // Example: request target 0, chat target 100, message from 100 to 200. The sender equals
        // the chat target, so 200 is reported. A result of 0 adds no targetId.
        if (targetId != 0) {
            image.report.addParam("targetId", targetId);
        }
        image.report.setRelayServer(ip + ":" + port);
        image.report.setStage(1);
    }

    /**
     * 上报日志
     * 过程是否含有重试、取消或者超时
     *
     * @param task 任务实体类
     * @param time 交互完毕时间戳
     */
    private void reportImageLog(@Nullable ImageTask task, long time) {
        // Tasks whose report never got a pic id or type (never reached fillReportInfo) are not
        // reported.
        if (task == null || TextUtils.isEmpty(task.report.getPicId()) || task.report.getPicType() == -1) {
            return;
        }

        // Only failed uploads whose result is one of these four local-timeout strings get the
        // local timeout time set.
        if (task.direction == 1 && task.succeeded == 0 && task.result != null) {
            switch (task.result) {
                case "group_download_local_timeout":
                case "topic_download_local_timeout":
                case "public_download_local_timeout":
                case "double_download_local_timeout":
                    task.report.setLocalTimeout(time);
                    break;
                default:
                    break;
            }
        }
        // Read before the fill-in below, so the later retCode == -1 check still sees the original
        // value.
        int retCode = task.report.getRetCode();
        // A ret code still -1 is filled in: 0 for finished, 3 for an unfinished upload, 12 for an
        // unfinished download; the error message is still attached below.
        if (retCode == -1) {
            if (task.direction == 1) {
                if (task.succeeded == 1) {
                    task.report.setRetCode(0);
                } else {
                    task.report.setRetCode(3);
                }
            } else {
                if (task.succeeded == 1) {
                    task.report.setRetCode(0);
                } else {
                    task.report.setRetCode(12);
                }
            }
            LogUtil.w("ThumbManager:Image", "LocalLogReporter -> retCodeError, image=" + task);
        }

        task.report.addParam("hash", Integer.toHexString(task.hashCode()));
        // startTime is set by fillReportInfo on each attempt, so the cost covers only the latest
        // attempt.
        task.report.setTimeCost(System.currentTimeMillis() - task.report.getStartTime());

        // A child report, when present, is the one sent; the ret code and cost time above are set
        // on the parent.
        ImageReport report = task.report.getChildReport();
        if (report == null) {
            report = task.report;
        }

        if (retCode == -1) {
            report.addParam("retCodeError", task.result);
        }
        // The retry count is added only for unfinished tasks that were retried at least once.
        if (task.succeeded != 1 && task.retryTime != 0) {
            report.addParam("retry", task.retryTime);
        }

        LocalLogForwarder.getInstance().uploadReport(report);
    }

    /**
     * Two parallel entries: normal (every type but 2) and orig (type 2). Each has a current
     * address with a ready flag, plus the last IP, ports, connect count and result that
     * buildImageSrvCommand sends with the next request.
     */
    public class ImageServerCache {
        private final AtomicBoolean isReady = new AtomicBoolean(false);
        private String ip;
        private int port;
        private String lastIp;
        private String lastPorts;
        private int connectTimes;
        /**
         * Starts true and turns false only when updateLastResult sees a local-timeout result.
         */
        private boolean lastResult = true;

        private final AtomicBoolean isOrigReady = new AtomicBoolean(false);
        private String origIp;
        private int origPort;
        private String origLastIp;
        private String origLastPorts;
        private int origConnectTimes;
        private boolean origLastResult = true;

        ImageServerCache() {
        }

        public String getLastIp() {
            return lastIp;
        }

        public String getLastPorts() {
            return lastPorts;
        }

        public int getConnectTimes() {
            return connectTimes;
        }

        public boolean getLastResult() {
            return lastResult;
        }

        public String getOrigLastIp() {
            return origLastIp;
        }

        public String getOrigLastPorts() {
            return origLastPorts;
        }

        public int getOrigConnectTimes() {
            return origConnectTimes;
        }

        public boolean getOrigLastResult() {
            return origLastResult;
        }

        /**
         * The current address and the last address sent back to the server are set together under
         * the lock.
         */
        public void setServerInfo(boolean isNormal, String ip, int port, String ports, int times, boolean ready) {
            synchronized (this) {
                if (isNormal) {
                    this.ip = ip;
                    this.port = port;

                    this.lastIp = ip;
                    this.lastPorts = ports;
                    this.connectTimes = times;

                    this.isReady.set(ready);
                } else {
                    this.origIp = ip;
                    this.origPort = port;

                    this.origLastIp = ip;
                    this.origLastPorts = ports;
                    this.origConnectTimes = times;

                    this.isOrigReady.set(ready);
                }
            }
        }

        /**
         * ip and port are read into locals once, so the ready check and the returned array use the
         * same values. Example: ready with ip set but port 0 gives false together with {ip, "0"}.
         */
        public Pair<Boolean, String[]> getServerAddress(boolean isNormal) {
            if (isNormal) {
                String ip = this.ip;
                int port = this.port;
                // The address array is returned even when not ready, so callers must check first;
                // a null ip or port 0 counts as not ready.
                return new Pair<>(isReady.get() && ip != null && port > 0, new String[]{ip, String.valueOf(port)});
            } else {
                String ip = this.origIp;
                int port = this.origPort;
                return new Pair<>(isOrigReady.get() && ip != null && port > 0, new String[]{ip, String.valueOf(port)});
            }
        }

        /**
         * Not synchronized, unlike setServerInfo.
         */
        public void clearAll() {
            // Returns both entries to their initial state: not ready, no address, no history,
            // connect count 0 and result true.
            this.isReady.set(false);
            this.ip = null;
            this.port = 0;

            this.lastIp = null;
            this.lastPorts = null;
            this.connectTimes = 0;
            this.lastResult = true;

            this.isOrigReady.set(false);
            this.origIp = null;
            this.origPort = 0;
            this.origLastIp = null;
            this.origLastPorts = null;
            this.origConnectTimes = 0;
            this.origLastResult = true;
        }

        /**
         * Example: double_download_local_timeout gives false and keeps connectTimes; null or any
         * other string gives true and sets it to 0.
         */
        public void updateLastResult(boolean isNormal, String downLoadError) {
            // 本地超时记为失败并保留连接次数, 否则连接次数清零
            boolean result = !"topic_download_local_timeout".equals(downLoadError)
                    && !"group_download_local_timeout".equals(downLoadError)
                    && !"public_download_local_timeout".equals(downLoadError)
                    && !"double_download_local_timeout".equals(downLoadError);

            if (isNormal) {
                this.lastResult = result;
                this.connectTimes = result ? 0 : this.connectTimes;
            } else {
                this.origLastResult = result;
                this.origConnectTimes = result ? 0 : this.origConnectTimes;
            }
        }

        public void clearServer(boolean isNormal, boolean clearWithoutResult) {
            // true means keep the server; only a failure (false) drops the cached address for that
            // kind.
            if (clearWithoutResult) {
                return;
            }

            if (isNormal) {
                this.isReady.set(false);
                this.ip = null;
                this.port = 0;
            } else {
                this.isOrigReady.set(false);
                this.origIp = null;
                this.origPort = 0;
            }
        }

        @Override
        public String toString() {
            return "ImageServerCache{" +
                    "isImageServerReady=" + isReady +
                    ", ip='" + ip + '\'' +
                    ", port=" + port +
                    ", lastIP='" + lastIp + '\'' +
                    ", lastPorts='" + lastPorts + '\'' +
                    ", connectTimes=" + connectTimes +
                    ", lastResult=" + lastResult +
                    ", isOrigImageServerReady=" + isOrigReady +
                    ", origIP='" + origIp + '\'' +
                    ", origPort=" + origPort +
                    ", origLastIP='" + origLastIp + '\'' +
                    ", origLastPorts='" + origLastPorts + '\'' +
                    ", origConnectTimes=" + origConnectTimes +
                    ", origLastResult=" + origLastResult +
                    '}';
        }
    }
}
