/*
 * Manages chat expressions as one process-wide instance: downloadable emotion packages, user-added
 * custom faces, built-in face drawables and avatar icons. Package downloads enter through
 * addDownload into a shared DownloadQueue. The common downloadListener then unzips each finished
 * archive, parses its cface.xml into CustomEmotion rows, records status and order in the package
 * table, rebuilds the name lookup and posts UI events. Custom faces come from chat messages,
 * picked photos or files; each is reduced to an MD5-named original of at most 1 MiB plus a
 * thumbnail, checked for duplicates, and handed to CustomStickerSyncLogic with the caller's
 * CustomFaceCallback. Static caches are shared by all callers, and clear() empties all of them
 * except the drawable cache.
 */
package com.baidu.hi.logic;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.common.Constant;
import com.baidu.hi.db.EmotionDBUtil;
import com.baidu.hi.db.EmotionPackageDBUtil;
import com.baidu.hi.expression.DownloadManager;
import com.baidu.hi.expression.DownloadListener;
import com.baidu.hi.expression.DownloadQueue;
import com.baidu.hi.expression.DownloadTask;
import com.baidu.hi.expression.EmotionListCallback;
import com.baidu.hi.expression.EmotionListFetcher;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.EmotionPackage;
import com.baidu.hi.entity.ExpressionGroup;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.face.FaceResources;
import com.baidu.hi.image.ImageLoader;
import com.baidu.hi.parser.ExpressionXmlHandler;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.ExpressionHelper;
import com.baidu.hi.utils.FileMd5Util;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MediaPathUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.TaskExecutorQueue;
import com.baidu.hi.utils.UIEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds four static caches: packageEmotionCache maps package id to that package's emotions;
 * customEmotions is the custom-face list with a blank placeholder at index 0; drawableCache maps
 * resource id to built-in face drawables; emotionByName maps lower-cased names to
 * downloaded-package emotions. Many methods run on TaskExecutor, AsyncTask or download workers, so
 * these caches are reached from several threads, and only some of those accesses hold the instance
 * lock.
 */
public class ExpressionLogic {
    private static final String TAG = "ExpressionLogic";

    //表情包内容缓存
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, List<CustomEmotion>> packageEmotionCache =
                                                new HashMap<Integer, List<CustomEmotion>>();

    //自定义表情缓存
    @SuppressLint("UseSparseArrays")
    public static final List<CustomEmotion> customEmotions = new ArrayList<CustomEmotion>();

    //本地表情包附带缓存
    @SuppressLint("UseSparseArrays")
    public static final HashMap<Integer, Drawable> drawableCache = new HashMap<Integer, Drawable>();

    //下载表情包内容缓存
    private static final Map<String, CustomEmotion> emotionByName = new HashMap<String, CustomEmotion>();

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ExpressionLogic sInstance;

    /**
     * Replaced by a new fetcher on every fetchEmotionList call.
     */
    private EmotionListFetcher emotionListFetcher;

    /**
     * Owns the executor that every download task is started on; failure and cancel paths also
     * remove tasks and delete partial files through it.
     */
    final DownloadManager downloadDao;

    /**
     * The manager's own task map, keyed by URL because getDownloadTask looks tasks up by their
     * URL; addDownload starts nothing when addTask rejects a task.
     */
    final DownloadQueue downloadQueue;

    /**
     * Replaced wholesale by setExpressionGroups and clear rather than edited in place, so a list
     * handed out by getExpressionGroups stays stable.
     */
    private List<ExpressionGroup> expressionGroups = new ArrayList<ExpressionGroup>();

    /**
     * Must be set through setProgressListener before a package download reports progress, because
     * onProgress calls it with no null check.
     */
    ProgressListener progressListener;

    /**
     * Number of attempts onBdussFail has allowed since the last resetBdussFailCount; attempts stop
     * once it reaches 5.
     */
    private int bdussFailCount = 0;

    /**
     * Set while an attempt is in progress, so repeated failures don't start another one; only
     * resetBdussFailCount clears it.
     */
    private final AtomicBoolean bdussFailing = new AtomicBoolean(false);

    private int pendingIndex = -1;

    /**
     * Shared by every task that addDownload starts. Type 15 tasks (avatar icons saved to
     * HEAD_ICON_DIR) only trigger a refresh event. All other tasks are package archives: their row
     * in the package table gets status updates, and they are installed on completion.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart(DownloadTask task) {
            LogUtil.i(TAG, "Express::开始下载");
            if (task == null) {
                return;
            }
            // Avatar downloads write no status; only package rows are updated.
            if (task.getType() == 15) {
                return;
            }
            // Writes status 1 and the task's current total size to the package row whose _id is
            // the task id.
            updateDownloadStatus(task, 1);
            UIEvent.getInstance().sendEvent(458753);
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            // Locks the listener object, so progress and completion callbacks from different tasks
            // run one at a time.
            synchronized (this) {
                if (task == null) {
                    return;
                }
                LogUtil.i(TAG, task.getUrl() + " Express::已接收数据: "
                                          + progress);
                if (task.getType() != 15) {
                    // The task id is the package id passed to addDownload, which lets the listener
                    // match the progress to its package.
                    progressListener.onProgress(task.getId(), progress);
                }
            }
        }

        @Override
        public void onComplete(DownloadTask task) {
            synchronized (this) {
                if (task == null) {
                    return;
                }
                // Leaves the queue before any install step, so a failed install also ends with the
                // task out of the queue.
                downloadQueue.removeTask(task);

                if (task.getType() == 15) {
                    LogUtil.i(TAG, task.getUrl() + " Express::头像下载完成");
                    UIEvent.getInstance().sendEvent(458753);
                } else {
                    // Status 2 marks the archive as downloaded but not yet installed; status 3 is
                    // written only after the config parses.
                    updateDownloadStatus(task, 2);

                    // The archive is looked for in the package's own path (the directory
                    // addDownload gave the task), under the file name taken from the URL.
                    String fileName = ExpressionHelper.getFileNameFromUrl(task.getUrl());
                    String packageZipPath = ExpressionHelper.getPackagePath(task.getId());

                    try {
                        File zipFile = new File(packageZipPath, fileName);
                        if (!zipFile.exists()) {
                            LogUtil.e(TAG, task.getUrl() + " Express::表情包不存在！");
                            task.setProgress(0);
                            onFail(task);
                            return;
                        }

                        // Extracted into the common emotion directory, where the entries decide
                        // their own subfolders. unzip reports no errors, so the archive is deleted
                        // afterwards even when some entries were not written.
                        File buddyDir = new File(ExpressionHelper.EMOTION_DIR);
                        unzip(zipFile, buddyDir);

                        if (zipFile.exists()) {
                            zipFile.delete();
                        }

                        // The cover is optional and its move result is ignored. A config file that
                        // can't be moved fails the whole install.
                        ExpressionHelper.moveFile(ExpressionHelper.PACKAGE_COVER, packageZipPath);

                        if (!ExpressionHelper.moveFile(ExpressionHelper.PACKAGE_CONFIG, packageZipPath)) {
                            LogUtil.e(TAG, task.getUrl() + " Express::表情包中无法找到配置文件！");
                            task.setProgress(0);
                            onFail(task);
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, task.getUrl() + " Express::表情包安装失败！");
                        task.setProgress(0);
                        onFail(task);
                        return;
                    }

                    // Parses cface.xml from EMOTION_DIR plus the package id. A null list (missing
                    // file or parse error) fails the install, while an empty list still counts as
                    // installed.
                    boolean parsed = installEmotionPackage(task.getId(), "cface.xml");
                    if (!parsed) {
                        LogUtil.e(TAG, task.getUrl() + " Express::表情包中配置文件解析失败！");
                        task.setProgress(0);
                        onFail(task);
                        return;
                    }

                    // Appends the new package after all others: if existing orders run 1 to 4,
                    // getMaxPackageOrder returns 4 and this row gets order 5 and status 3.
                    int maxOrder = getMaxPackageOrder();
                    updateDownloadRecord(task, 3, maxOrder + 1);

                    LogUtil.i(TAG, task.getUrl() + " Express::表情包下载完成");

                    // Rebuilt before the UI events go out, so listeners that react to them already
                    // find the new emotions through getEmotionByName.
                    buildDownloadEmotionCache();
                    UIEvent.getInstance().sendEvent(458753);
                    UIEvent.getInstance().sendEvent(458754);
                }
            }
        }

        @Override
        public void onFail(DownloadTask task) {
            if (task == null) {
                return;
            }
            // Also reached from onComplete when installation fails, by which point the task has
            // already left the queue.
            downloadDao.removeTask(task);
            switch (task.getType()) {
                case 1:
                    LogUtil.e(TAG, task.getUrl() + " Express::表情包下载失败！");
                    // Package failures reset the row's status to 0 and attach the task's name to
                    // the event.
                    updateDownloadStatus(task, 0);
                    UIEvent.getInstance().sendString(458753, task.getName());
                    break;
                case 15:
                    // Avatar failures are only logged; showHeadImage keeps showing the default
                    // icon and queues the download again on its next call while the file is
                    // absent.
                    LogUtil.e(TAG, task.getUrl() + " Express::表情头像下载失败！");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one DownloadManager on a TaskExecutorQueue. downloadQueue is that manager's own task
     * manager, so both fields see the same tasks.
     */
    private ExpressionLogic() {
        this.downloadDao = new DownloadManager(new TaskExecutorQueue());
        downloadQueue = downloadDao.getTaskManager();
    }

    /**
     * The unlocked null test skips synchronization once the instance exists; the test repeated
     * under the class lock stops two threads from both constructing it.
     */
    public static ExpressionLogic getInstance() {
        if (sInstance == null) {
            synchronized (ExpressionLogic.class) {
                if (sInstance == null) {
                    sInstance = new ExpressionLogic();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null when the file is missing or parsing throws. Otherwise it returns the handler's
     * list, which may be empty.
     */
    private List<CustomEmotion> parseEmotionXml(String path, String fileName) {
        List<CustomEmotion> list = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            ExpressionXmlHandler handler = new ExpressionXmlHandler();
            reader.setContentHandler(handler);
            File xmlFile = new File(path, fileName);
            if (!xmlFile.exists()) {
                return null;
            }
            InputStream is = new FileInputStream(xmlFile);
            reader.parse(new InputSource(is));
            list = handler.getEmotions();
            is.close();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Swaps the reference under the instance lock, the same lock getExpressionGroups reads it
     * under.
     */
    private void setExpressionGroups(List<ExpressionGroup> expressionGroup) {
        synchronized (this) {
            this.expressionGroups = expressionGroup;
        }
    }

    /**
     * Re-encodes an image as JPEG of at most 1 MiB into path + fileName and reports the path, byte
     * size and MD5, with 227 marking failure. path and fileName are joined with no separator, so
     * path must end with one.
     */
    public static CompressResult compressImageToFile(String sPath,
                                                        String path,
                                                        String fileName) {
        CompressResult result = new CompressResult();
        result.path = path + fileName;

        // A failed or recycled decode ends with 227 before any file is written.
        Bitmap bitmap = BitmapUtil.decodeFile(sPath, 1136, Bitmap.Config.RGB_565);
        if (bitmap == null || bitmap.isRecycled()) {
            result.result = 227;
            recycleBitmap(bitmap);
            return result;
        }

        if (bitmap == null) {
            result.result = 227;
            recycleBitmap(bitmap);
            recycleBitmap(bitmap);
            return result;
        }

        bitmap = BitmapUtil.rotate(bitmap, 0);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 80 and drops by 10 while the output exceeds 1048576 bytes. An image
        // that encodes to 1.5 MB at 80 is redone at 70, then at 60, and so on until it fits.
        int quality = 80;
        bitmap.compress(format, quality, baos);

        while (baos.toByteArray().length > 1048576L) {
            baos.reset();
            quality -= 10;
            bitmap.compress(format, quality, baos);
        }
        // The bitmap is freed once the bytes are in memory; every later step works on the byte
        // buffer.
        recycleBitmap(bitmap);

        // The final encoded length, which createCustomFace checks against the same 1048576-byte
        // limit.
        result.size = baos.toByteArray().length;

        File f = new File(path + fileName);
        OutputStream out = null;

        try {
            out = new FileOutputStream(f);
            out.write(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmap(result.bitmap);
            result.result = 227;
            return result;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                recycleBitmap(result.bitmap);
                result.result = 227;
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    recycleBitmap(result.bitmap);
                    result.result = 227;
                }
            }
        }

        // The MD5 is read back from the written file. An empty MD5 turns the result into 227 even
        // though the file exists.
        result.md5 = FileUtil3.getFileMd5(path + fileName);

        if (TextUtils.isEmpty(result.md5)) {
            result.result = 227;
        }
        return result;
    }

    /**
     * Accepts null, and calling it again on an already recycled bitmap does nothing.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Re-arms onBdussFail by zeroing the attempt counter and clearing the in-progress flag.
     */
    public void resetBdussFailCount() {
        bdussFailCount = 0;
        bdussFailing.set(false);
    }

    /**
     * Proceeds only when no attempt is in progress and fewer than 5 have been made. After a reset,
     * the first call sets the flag and counts 1; later calls do nothing until resetBdussFailCount
     * runs again.
     */
    public void onBdussFail() {
        LogUtil.i(TAG, "Express::bdussFail");
        if (!bdussFailing.get() && bdussFailCount < 5) {
            LogUtil.i(TAG, "Express: Start to get bduss");
            bdussFailing.set(true);
            bdussFailCount++;
            LogUtil.w(TAG, "loginPassportLogic has been removed");
        }
    }

    public List<EmotionPackage> getEmotionPackages() {
        return EmotionPackageDBUtil.getInstance().getAllPackages();
    }

    public SparseArray<EmotionPackage> getEmotionPackageSparseArray() {
        return EmotionPackageDBUtil.getInstance().getPackagesById();
    }

    /**
     * Runs on TaskExecutor and only clears recommendations in the package table; it doesn't fill
     * any cache.
     */
    public void loadEmotionPackagesAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EmotionPackageDBUtil.getInstance().clearRecommendation();
            }
        });
    }

    /**
     * Builds four leading groups with default fields, then one group per stored package carrying
     * that package's id and name. With three packages the list holds seven groups and the method
     * returns 3, the package count rather than the group count.
     */
    public int buildExpressionGroups()  {
        synchronized (this) {
            List<ExpressionGroup> groups = new ArrayList<ExpressionGroup>();
            ExpressionGroup group = new ExpressionGroup();
            groups.add(group);
            groups.add(new ExpressionGroup());
            groups.add(new ExpressionGroup());
            groups.add(new ExpressionGroup());

            //添加第二部分表情包
            List<EmotionPackage> packages = EmotionPackageDBUtil.getInstance().getAllPackages();
            for (EmotionPackage emotionPackage : packages) {
                ExpressionGroup expressionGroup = new ExpressionGroup();
                expressionGroup.isHead = false;
                expressionGroup.isExpression = true;
                expressionGroup.isFooterItem = false;
                expressionGroup.id = emotionPackage.emotionId;
                expressionGroup.name = emotionPackage.name;
                groups.add(expressionGroup);
            }
            setExpressionGroups(groups);
            return packages.size();
        }
    }

    /**
     * Highest order_num in the package table; onComplete places newly installed packages one above
     * it.
     */
    int getMaxPackageOrder() {
        return EmotionPackageDBUtil.getInstance().getMaxOrder();
    }

    /**
     * Cancels every DownloadTask in the queue, sets its package status back to 0 and deletes its
     * partial file, then empties the queue. Map values that are not tasks are skipped here but
     * still removed by removeAllDownload.
     */
    void cancelAllDownloads() {
        for (Map.Entry<String, Object> stringDownloadTaskEntry : downloadQueue.getTaskMap().entrySet()) {
            Object value = stringDownloadTaskEntry.getValue();
            if (value instanceof DownloadTask) {
                LogUtil.i(TAG, "Express::cancel download: " + ((DownloadTask) value).getName());
                DownloadTask task = (DownloadTask) value;
                task.cancel();
                updateDownloadStatus(task, 0);
                downloadDao.deleteFile(task);
            }
        }
        downloadQueue.removeAllDownload();
    }

    /**
     * Runs the same rebuild as buildDownloadEmotionCache, off the calling thread.
     */
    public void rebuildDownloadEmotionCacheAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                buildDownloadEmotionCache();
            }
        });
    }

    /**
     * Runs under the instance lock. The map is cleared first, so when a database helper is missing
     * or no package exists, the lookup ends up empty.
     */
    void buildDownloadEmotionCache() {
        synchronized (this) {
            LogUtil.d(TAG, "FaceTips::buildDownloadEmotionCache");
            emotionByName.clear();
            EmotionPackageDBUtil packageDBUtil = EmotionPackageDBUtil.getInstance();
            EmotionDBUtil emotionDBUtil = EmotionDBUtil.getInstance();
            if (packageDBUtil == null || emotionDBUtil == null) {
                LogUtil.e(TAG, "FaceTips::buildDownloadEmotionCache null dbUtil");
                return;
            }
            List<EmotionPackage> packages = packageDBUtil.getAllPackages();
            if (packages == null || packages.size() <= 0) {
                return;
            }
            // Walks packages from last to first, so when two packages share an emotion name, the
            // earlier package's entry is written last and wins. With packages [A, B] both holding
            // "smile", the map keeps A's emotion.
            for (int i = packages.size() - 1; i >= 0; i--) {
                EmotionPackage aPackage = packages.get(i);
                List<CustomEmotion> emotionList = emotionDBUtil.getEmotionsByPackage(aPackage.emotionId);
                if (emotionList == null || emotionList.size() <= 0) {
                    continue;
                }
                for (CustomEmotion emotion : emotionList) {
                    // Each emotion is tagged with its package id and marked common and downloaded,
                    // then keyed by its lower-cased name, which is the form getEmotionByName looks
                    // up.
                    emotion.setPackageId(aPackage.emotionId);
                    emotion.isCommon = true;
                    emotion.isDownloadExpression = true;
                    emotionByName.put(emotion.getName().toLowerCase(Locale.getDefault()), emotion);
                }
            }
        }
    }

    /**
     * Adds only packages not yet cached, so repeated calls cost one query per uncached package. A
     * package with no emotions is never stored, so it is queried again on every call. Runs without
     * the instance lock.
     */
    public void loadPackageEmotionCache() {
        List<EmotionPackage> packages = EmotionPackageDBUtil.getInstance().getAllPackages();
        for (EmotionPackage emotionPackage : packages) {
            if (emotionPackage != null
                    && !packageEmotionCache.containsKey(emotionPackage.emotionId)) {
                List<CustomEmotion> emotions = EmotionDBUtil.getInstance()
                        .getEmotionsByPackage(emotionPackage.emotionId);
                if (emotions != null
                        && emotions.size() > 0) {
                    packageEmotionCache.put(emotionPackage.emotionId, emotions);
                }
            }
        }
    }

    /**
     * Rebuilds under the instance lock: the blank placeholder goes first, then whatever
     * getCustomFaces returns, so an empty store still yields size 1.
     */
    public void buildCustomEmotionsDataInfo() {
        synchronized (this) {
            customEmotions.clear();
            customEmotions.add(new CustomEmotion());
            List<CustomEmotion> list = getCustomFaces();
            if (list != null && list.size() > 0) {
                customEmotions.addAll(list);
            }
            LogUtil.d(TAG, "CFACE::buildCustomEmotionsDataInfo size: " + customEmotions.size());
        }
    }

    /**
     * Forgets the signed-in user's expressions (packages, custom faces, groups), as when the user's
     * databases are dropped.
     */
    public void clear() {
        synchronized (this) {
            packageEmotionCache.clear();
            customEmotions.clear();
            emotionByName.clear();
            expressionGroups = new ArrayList<ExpressionGroup>();
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<ExpressionGroup> getExpressionGroups() {
        synchronized (this) {
            return expressionGroups;
        }
    }

    /**
     * Shows an avatar from the memory cache, then from disk, and otherwise starts a download. A
     * null view does nothing; an empty URL shows defaultHeadId, or the stock online icon when that
     * is 0.
     */
    public void showHeadImage(int fileId, String avatarUrl, ImageView imageView, int defaultHeadId) {
        if (imageView == null) {
            return;
        }
        if (avatarUrl == null || avatarUrl.length() == 0) {
            if (defaultHeadId != 0) {
                imageView.setImageResource(defaultHeadId);
            } else {
                imageView.setImageResource(R.drawable.default_headicon_online);
            }
            return;
        }
        // The memory-cache key is the URL's MD5, then '@', then 15, the same number used as the
        // avatar download type; each URL therefore maps to a single cached bitmap.
        String md5 = StringUtil.toMd5(avatarUrl);
        String mes = (new StringBuilder())
                .append(md5)
                .append('@')
                .append(15)
                .toString();
        Bitmap bitmap = ImageLoader2.getInstance().getBitmap(mes);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        } else {
            // The placeholder is set before the lookup, so the view doesn't keep a previous avatar
            // while the file is loaded or fetched.
            imageView.setImageResource(R.drawable.expression_default_head_icon);
            // The disk path is HEAD_ICON_DIR plus the file name from the URL, the directory
            // addDownload uses for type 15 tasks. A hit is decoded, stored in the memory cache and
            // shown.
            String localUrl = ExpressionHelper.HEAD_ICON_DIR + ExpressionHelper.getFileNameFromUrl(avatarUrl);
            boolean exists = (new File(localUrl)).exists();
            if (exists) {
                bitmap = BitmapUtil.loadBitmap(localUrl, 1);
                ImageLoader2.getInstance().putBitmap(mes, bitmap);
                imageView.setImageBitmap(bitmap);
            } else {
                // No file name is passed. Completion only posts a refresh event, so the icon
                // appears on a later call once the file exists.
                addDownload(fileId, avatarUrl, (String) null, 15);
            }
        }
    }

    /**
     * Makes sure the app's files directory exists, then starts a new EmotionListFetcher that
     * reports through cb; installedIdSet is passed to it unchanged.
     */
    public void fetchEmotionList(Context ctx, boolean isPulldown,
                                    EmotionListCallback cb, Set<Long> installedIdSet) {
        File file = new File("/data/data/com.baidu.hi/files/");
        if (!file.exists()) {
            file.mkdir();
        }
        emotionListFetcher = new EmotionListFetcher(
                ctx, isPulldown, cb, "https://files.example/emotions/list", true, installedIdSet);
        emotionListFetcher.start();
    }

    /**
     * Per-batch tallies written from addCustomFacesBatch callbacks; each new batch resets them to
     * zero.
     */
    int customFaceSuccessCount = 0;

    int customFaceFailCount = 0;

    /**
     * Adds several picked photos as custom faces on one worker thread. The UI receives event
     * 458755 with -1, -1 at the start, and at the end with the photo count and the success count.
     */
    public void addCustomFacesBatch(final Context context, final Photo[] photos) {
        if (!NetworkUtil2.isConnected()) {
            Toast.makeText(context, com.baidu.hi.email.R.string.alert_network_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (photos == null || photos.length <= 0) {
            LogUtil.e(TAG, "CFACE::createImageFileToCustomFaceBatch src list not found.");
            Toast.makeText(context, com.baidu.hi.email.R.string.cface_add_loading_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        UIEvent.getInstance().sendEventWithArgs(458755, -1, -1);
        customFaceSuccessCount = 0;
        customFaceFailCount = 0;

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Counts once per photo, including unchecked or missing photos, which count down
                // at once; await therefore returns only after every photo has been skipped or
                // reported back.
                final CountDownLatch latch = new CountDownLatch(photos.length);
                for (Photo photo : photos) {
                    if (!photo.isChecked) {
                        LogUtil.e(TAG, "CFACE::createImageFileToCustomFaceBatch uncheck.");
                        latch.countDown();
                        continue;
                    }
                    String sourcePath = photo.photoPath;
                    final File sourceFile = new File(sourcePath);
                    if (!sourceFile.exists()) {
                        LogUtil.e(TAG, "CFACE::createImageFileToCustomFaceBatch file not found.");
                        latch.countDown();
                        continue;
                    }
                    // createCustomFace runs on this worker thread for each photo in turn and holds
                    // the instance lock while it works.
                    getInstance().createCustomFace(sourcePath, sourceFile.length(), new CustomFaceCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.d(TAG, "CFACE::createImageFileToCustomFaceBatch success.");
                            customFaceSuccessCount++;
                            latch.countDown();
                        }

                        @Override
                        public void onFailure(int status) {
                            LogUtil.e(TAG, "CFACE::createImageFileToCustomFaceBatch failure: " + status);
                            // Status 200 is saveCustomFace's duplicate result, so a face that is
                            // already stored counts as a success.
                            if (status == 200) {
                                customFaceSuccessCount++;
                            } else {
                                customFaceFailCount++;
                            }
                            latch.countDown();
                        }
                    });
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogUtil.d(TAG, "CFACE::createImageFileToCustomFaceBatch count: " + photos.length + " success: "
                                + customFaceSuccessCount + " fail: " + customFaceFailCount);

                UIEvent.getInstance().sendEventWithArgs(458755,
                                    photos.length, customFaceSuccessCount);
            }
        });
    }

    /**
     * Adds a chat message's image as a custom face. A local file is saved at once; otherwise the
     * original is downloaded and saved when the download succeeds. Fails with 707 when offline and
     * 100 when the message is null.
     */
    public void addCustomFace(final ChatMessage2 chatInfo, final CustomFaceCallback callback) {
        if (!NetworkUtil2.isConnected()) {
            callback.onFailure(707);
            return;
        }

        if (chatInfo == null) {
            LogUtil.e(TAG, "CFACE::addCustomFace BUT chatInfo is null.");
            callback.onFailure(100);
            return;
        }

        LogUtil.d(TAG, "CFACE::addCustomFace: " + chatInfo.toString());

        final int msgType = chatInfo.getMsgType();
        // getImageUrl must return a non-null URL; its lower-cased form is what the local path is
        // derived from.
        final String msgUrl = chatInfo.getImageUrl().toLowerCase(Locale.getDefault());
        // Types 30, 31 and 32 use the emotion path and a custom-sticker request of kind 6. Types
        // 1, 3, 5 and 27 to 29 use the image path and a full-image request of kind 3. Any other
        // type, or an empty path, returns without calling the callback.
        if (msgType == 30 || msgType == 31 || msgType == 32) {
            final String filePath = MediaPathUtil.getEmotionPath(msgUrl);
            LogUtil.i(TAG, "CFACE::addCustomFace filePath:" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.length() > 0) {
                    saveCustomFace(chatInfo, filePath, null, callback);
                } else {// 文件不存在----下载原图
                    TaskExecutor.getInstance().executeImageTask(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "CFACE::addCustomFace--->准备下载原图");
                            long ids;

                            // Chat types 2 and 6 address the request by group id; all other chat
                            // types use the target id.
                            if (chatInfo.getChatType() == 2 || chatInfo.getChatType() == 6) {
                                ids = chatInfo.getGroupId();
                            } else {
                                ids = chatInfo.getTargetId();
                            }

                            ImageRequest request = new ImageRequest(chatInfo.getImageUrl(), true,
                                    6, ids,
                                    chatInfo.getImageWidth(), chatInfo.getImageHeight(),
                                    chatInfo.getImageFileSize(), chatInfo.getCutCount(), chatInfo.getChatType());

                            ImageLoader.getInstance().requestCustomSticker(request, new ImageResponseListener() {
                                @Override
                                public void onImageResponse(ImageResult image) {
                                    LogUtil.d(TAG,
                                            "CFACE::addCustomFace--->onImageResponse: " + image);
                                    // A response with result code 2 is ignored. Otherwise a
                                    // success continues through saveCustomFace, and any other
                                    // result is reported as 600.
                                    if (image.getResultCode() == 2) {
                                        return;
                                    }
                                    if (image.isSuccess()) {
                                        saveCustomFace(chatInfo, filePath, null, callback);
                                    } else {
                                        callback.onFailure(600);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else if (msgType == 3 || msgType == 1 || msgType == 5) {
            // Same flow as the branch above, but the image path is used and the original is
            // fetched with requestFullImage.
            final String filePath = MediaPathUtil.getImagePath(msgUrl);
            LogUtil.i(TAG, "CFACE::addCustomFace filePath:" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.length() > 0) {
                    saveCustomFace(chatInfo, filePath, null, callback);
                } else {// 文件不存在----下载原图
                    TaskExecutor.getInstance().executeImageTask(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "CFACE::addCustomFace--->准备下载原图");
                            long ids;

                            if (chatInfo.getChatType() == 2 || chatInfo.getChatType() == 6) {
                                ids = chatInfo.getGroupId();
                            } else {
                                ids = chatInfo.getTargetId();
                            }

                            ImageRequest request = new ImageRequest(chatInfo.getImageUrl(), true,
                                    3, ids,
                                    chatInfo.getImageWidth(), chatInfo.getImageHeight(),
                                    chatInfo.getImageFileSize(), chatInfo.getCutCount(), chatInfo.getChatType());

                            ImageLoader.getInstance().requestFullImage(request, new ImageResponseListener() {
                                @Override
                                public void onImageResponse(ImageResult image) {
                                    LogUtil.d(TAG, "CFACE::addCustomFace--->onImageResponse: " + image);
                                    if (image.getResultCode() == 2) {
                                        return;
                                    }
                                    if (image.isSuccess()) {
                                        saveCustomFace(chatInfo, filePath, null, callback);
                                    } else {
                                        callback.onFailure(600);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } else if (msgType == 28 || msgType == 27 || msgType == 29) {
            // Identical to the previous branch, for message types 27 to 29.
            final String filePath = MediaPathUtil.getImagePath(msgUrl);
            LogUtil.i(TAG, "CFACE::addCustomFace filePath:" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.length() > 0) {
                    saveCustomFace(chatInfo, filePath, null, callback);
                } else {// 文件不存在----下载原图
                    TaskExecutor.getInstance().executeImageTask(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "CFACE::addCustomFace--->准备下载原图");
                            long ids;

                            if (chatInfo.getChatType() == 2 || chatInfo.getChatType() == 6) {
                                ids = chatInfo.getGroupId();
                            } else {
                                ids = chatInfo.getTargetId();
                            }

                            ImageRequest request = new ImageRequest(chatInfo.getImageUrl(), true,
                                    3, ids,
                                    chatInfo.getImageWidth(), chatInfo.getImageHeight(),
                                    chatInfo.getImageFileSize(), chatInfo.getCutCount(), chatInfo.getChatType());

                            ImageLoader.getInstance().requestFullImage(request, new ImageResponseListener() {
                                @Override
                                public void onImageResponse(ImageResult image) {
                                    LogUtil.d(TAG,
                                            "CFACE::addCustomFace--->onImageResponse: " + image);
                                    if (image.getResultCode() == 2) {
                                        return;
                                    }
                                    if (image.isSuccess()) {
                                        saveCustomFace(chatInfo, filePath, null, callback);
                                    } else {
                                        callback.onFailure(600);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Saves a custom face on an AsyncTask in the thread-pool executor, so several saves can run at
     * once. A given customEmotion is used as is; otherwise the emotion comes from the message body
     * or is built from the file. onPostExecute delivers any nonzero status to callback.onFailure
     * on the main thread.
     */
    @SuppressLint("NewApi")
    void saveCustomFace(final ChatMessage2 chatInfo, final String filePath,
                        final CustomEmotion customEmotion, final CustomFaceCallback callback) {
        final AsyncTask<String, Integer, Integer> saveTask = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                String msgBody = chatInfo == null ? "" : chatInfo.getMsgBody();
                LogUtil.d(TAG, "CFACE::saveCustomFace msgBody:" + msgBody);

                List<CustomEmotion> localCustomFaces = queryCustomFaces(0);
                // Once 400 or more faces are stored under package 0, the save stops with 201.
                if (localCustomFaces != null && localCustomFaces.size() >= 400) {
                    LogUtil.w(TAG, "CFACE::saveCustomFace max count limit.");
                    return 201;
                }

                File file = new File(filePath);
                if (!file.exists() || file.length() <= 0) {
                    // A missing or empty source file stops the save with 300.
                    return 300;
                }

                CustomEmotion emotion = customEmotion;
                if (emotion == null) {
                    List<CustomEmotion> list = parseMsgBodyEmotions(msgBody);

                    // A single parsed emotion is taken as is. With several, the one whose MD5
                    // matches the file's MD5, ignoring case, is chosen; if none matches, none is
                    // chosen.
                    if (list != null && list.size() > 0) {
                        if (list.size() == 1) {
                            emotion = list.get(0);
                        } else {
                            String md5FromFile = FileUtil3.getFileMd5(filePath);
                            if (!TextUtils.isEmpty(md5FromFile)) {
                                for (CustomEmotion customFace : list) {
                                    if (customFace != null
                                            && !TextUtils.isEmpty(customFace.getMd5())
                                            && customFace.getMd5().equalsIgnoreCase(md5FromFile)) {
                                        emotion = customFace;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Fallback when the body gave nothing: the emotion is built from the file
                    // itself, named by its file name or else its MD5, and typed by getFileType or
                    // else "jpg". The GIF flag is 1 only for message types 30 to 32 with subtype
                    // 6.
                    if (emotion == null && chatInfo != null) {
                        LogUtil.w(TAG, "CFACE::saveCustomFace resume src to face.");

                        String md5FromFile = FileUtil3.getFileMd5(filePath);
                        if (!TextUtils.isEmpty(md5FromFile)) {
                            String nameFromFile = FileUtil3.getFileName(filePath);
                            if (TextUtils.isEmpty(nameFromFile)) {
                                nameFromFile = md5FromFile;
                                LogUtil.w(TAG, "CFACE::saveCustomFace NAME missing.");
                            }

                            String typeFromFile = getFileType(filePath);
                            if (TextUtils.isEmpty(typeFromFile)) {
                                typeFromFile = "jpg";
                                LogUtil.w(TAG, "CFACE::saveCustomFace TYPE missing.");
                            }

                            int containGif = 0;
                            int msgType = chatInfo.getMsgType();
                            int msgSubType = chatInfo.getMsgSubType();
                            if ((msgType == 30
                                    || msgType == 31
                                    || msgType == 32)
                                    && msgSubType == 6) {
                                containGif = 1;
                            }

                            CustomEmotion customFace = new CustomEmotion();
                            customFace.setPackageId(0);
                            customFace.setMd5(md5FromFile.toLowerCase(Locale.getDefault()));
                            customFace.setType(typeFromFile);
                            customFace.setName(nameFromFile);
                            customFace.setOrder(0);
                            customFace.setGifFlag(containGif);
                            emotion = customFace;
                        }
                    }
                }

                // Reached when there is no preset emotion, no match in the body and no message to
                // build one from; returns 400.
                if (emotion == null) {
                    return 400;
                }

                String md5 = emotion.getMd5();
                // Checks for the MD5 among the user's faces; a match ends with 200, which the
                // batch path counts as a success.
                if (countCustomFaceByMd5(md5, true) > 0) {
                    LogUtil.w(TAG, "CFACE::saveCustomFace Add Duplicate.");
                    return 200;
                }

                // The thumbnail is named by MD5 and reused if it already exists. Otherwise
                // createThumbnail builds it, and any result other than 1 stops the save with 103.
                String thumbFileName = emotion.getMd5()
                        + "." + "png";
                String newThumbFilePath = ExpressionHelper.CUSTOM_FACE_THUMB_DIR + thumbFileName;
                LogUtil.d(TAG, "CFACE::saveCustomFace Create New Thumb File:" + newThumbFilePath);
                if (!(new File(newThumbFilePath).exists())) {
                    CompressResult cr = createThumbnail(filePath, emotion.getMd5());
                    LogUtil.i(TAG, "CFACE::Compress Thumb Result: " + cr.result + " path:" + cr.path + " md5: " + cr.md5 + " size: " + cr.size);
                    if (cr.result != 1) {
                        LogUtil.e(TAG, "CFACE::saveCustomFace Compress Thumb fail.");
                        return 103;
                    }
                }

                // The original is stored as MD5 plus the emotion's type. A source over 1048576
                // bytes is compressed to that size as ARGB_8888 and a smaller one is copied; a
                // failed compression or a copy result of -1 gives 500. An existing file is reused
                // and leaves status 0.
                String originalFileName = emotion.getMd5() + "." + emotion.getType();
                String newOriginalFilePath = ExpressionHelper.CUSTOM_FACE_DIR + originalFileName;
                LogUtil.d(TAG, "CFACE::saveCustomFace CREATE NEW FILE:" + newOriginalFilePath);
                int status = 0;
                if (!(new File(newOriginalFilePath).exists())) {
                    if (new File(filePath).length() > 1048576L) {
                        CompressResult result = FileUtil2.compressImage(filePath, ExpressionHelper.CUSTOM_FACE_DIR, originalFileName, 1048576L,
                                Bitmap.Config.ARGB_8888, false, false, false);
                        if (result.result != 1) {
                            status = -1;
                        }
                    } else {
                        status = ExpressionHelper.copyFile(filePath, newOriginalFilePath);
                    }
                }
                if (status != -1) {
                    // On success the callback goes to the cloud sync, and onPostExecute returns
                    // without calling it, so the caller hears back only from the sync.
                    CustomStickerSyncLogic.getInstance().addCustomStickerToCloud(emotion, callback);
                    return 0;
                } else {
                    return 500;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                LogUtil.d(TAG, "CFACE::saveCustomFace result:" + result);
                if (result == 0) {
                    return;
                }
                callback.onFailure(result);
            }
        };
        if (saveTask.getStatus() != AsyncTask.Status.RUNNING) {
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Writes size, status and order_num to the package row whose _id is the task id.
     */
    void updateDownloadRecord(DownloadTask task, int status, int order) {
        final ContentValues value = new ContentValues();
        value.put("size", task.getTotalSize());
        value.put("status", status);
        value.put("order_num", order);
        EmotionPackageDBUtil.getInstance().updateById(value,
                "_id", task.getId());
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * When offline, only a toast is shown and the callback is not called; otherwise
     * createCustomFace runs on the executor.
     */
    public void addCustomFaceAsync(final String filePath, final long fileSize,
                                    final CustomFaceCallback callback) {
        if (!NetworkUtil2.isConnected()) {
            Toast.makeText(HiApplication.context, com.baidu.hi.email.R.string.alert_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                createCustomFace(filePath, fileSize, callback);
            }
        });
    }

    /**
     * Builds an emotion for package 0 from the given name, type and MD5 (lower-cased, so fileMd5
     * must not be null), with order 0 and GIF flag 0. When chatInfo carries a message body, the
     * body is parsed instead and this emotion goes unused. Fails with 707 offline and 100 for an
     * empty path; a missing or empty file returns with no callback.
     */
    public void addCustomFaceFromFile(String filePath, ChatMessage2 chatInfo,
                                       String fileName, String fileMd5, String fileType,
                                       CustomFaceCallback callback) {
        if (!NetworkUtil2.isConnected()) {
            callback.onFailure(707);
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            LogUtil.e(TAG, "CFACE::addCustomFace FROM LOCAL/WEB BUT filePath is null.");
            callback.onFailure(100);
            return;
        }

        String msgBody = chatInfo == null ? "" : chatInfo.getMsgBody();
        LogUtil.d(TAG, "CFACE::addCustomFace FROM LOCAL/WEB: " + filePath + " msgBody: " + msgBody + " fileMd5: " + fileMd5 + " fileType: " + fileType);

        CustomEmotion customFace = new CustomEmotion();
        customFace.setPackageId(0);
        customFace.setMd5(fileMd5.toLowerCase(Locale.getDefault()));
        customFace.setType(fileType);
        customFace.setName(fileName);
        customFace.setOrder(0);
        customFace.setGifFlag(0);

        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(msgBody)) {
            saveCustomFace(null, filePath, customFace, callback);
        } else {
            saveCustomFace(chatInfo, filePath, null, callback);
        }
    }

    /**
     * Builds a micro thumbnail of sPath, encodes it as JPEG at quality 80 and writes it to
     * CUSTOM_FACE_THUMB_DIR + fileName + ".png". The result's path, size and MD5 describe that
     * written file, and 227 marks failure.
     */
    public CompressResult createThumbnail(String sPath, String fileName) {
        CompressResult result = new CompressResult();
        String path = ExpressionHelper.CUSTOM_FACE_THUMB_DIR;
        String tfileName = fileName + "." + "png";
        result.path = path + tfileName;

        Bitmap bitmap = null;
        try {
            // ThumbnailUtils.createImageThumbnail(String, int) is reached by reflection. The
            // method is static, so the class object passed to invoke is ignored. Any reflection or
            // decode exception leaves bitmap null, which the next check turns into 227.
            Class<?> clazz = Class.forName("android.media.ThumbnailUtils");
            Method convertMethod = clazz.getDeclaredMethod("createImageThumbnail",
                    String.class, int.class);
            bitmap = (Bitmap) convertMethod.invoke(clazz, sPath, Images.Thumbnails.MICRO_KIND);
            if (bitmap == null || bitmap.isRecycled()) {
                result.result = 227;
                recycleBitmap(bitmap);
                return result;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "CFACE::ThumbnailUtils::createImageThumbnail fail." + e.getMessage());
        }

        if (bitmap == null) {
            result.result = 227;
            recycleBitmap(bitmap);
            return result;
        }

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, 80, baos);
        recycleBitmap(bitmap);

        result.size = baos.toByteArray().length;

        File f = new File(path + tfileName);
        OutputStream out = null;

        try {
            out = new FileOutputStream(f);
            out.write(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmap(result.bitmap);
            result.result = 227;
            return result;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                recycleBitmap(result.bitmap);
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    recycleBitmap(result.bitmap);
                }
            }
        }

        // An empty MD5 turns the result into 227; stream close errors are only logged and don't
        // change the result.
        result.md5 = FileUtil3.getFileMd5(path + tfileName);
        if (TextUtils.isEmpty(result.md5)) {
            result.result = 227;
        }
        return result;
    }

    /**
     * Loads the basic, extra and emoji face resources into drawableCache by resource id, skipping
     * ids already present, so a repeat call loads only what is missing.
     */
    public void preloadDrawables(Context context) {
        for (int i = 0; i < FaceResources.BASIC_FACES.length; i++) {
            if (!drawableCache.containsKey(FaceResources.BASIC_FACES[i])) {
                Drawable drawable = context.getResources().getDrawable(FaceResources.BASIC_FACES[i]);
                if (drawable != null) {
                    drawableCache.put(FaceResources.BASIC_FACES[i], drawable);
                }
            }
        }

        for (int i = 0; i < FaceResources.EXTRA_FACES.length; i++) {
            if (!drawableCache.containsKey(FaceResources.EXTRA_FACES[i])) {
                Drawable drawable = context.getResources().getDrawable(FaceResources.EXTRA_FACES[i]);
                if (drawable != null) {
                    drawableCache.put(FaceResources.EXTRA_FACES[i], drawable);
                }
            }
        }

        for (int i = 0; i < FaceResources.EMOJI_FACES.length; i++) {
            if (!drawableCache.containsKey(FaceResources.EMOJI_FACES[i])) {
                Drawable drawable = context.getResources().getDrawable(FaceResources.EMOJI_FACES[i]);
                if (drawable != null) {
                    drawableCache.put(FaceResources.EMOJI_FACES[i], drawable);
                }
            }
        }
    }

    /**
     * Queues a download and starts it on the manager's executor. It stops for a negative id, an
     * empty URL, a missing SD card or no network; for type 15 (avatars) these stops and a rejected
     * task are silent, while other types show a toast.
     */
    public void addDownload(int fileId, String downloadUrl, String fileName, int downloadTaskType) {
        if (fileId <= -1) {
            return;
        }
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (!FileMd5Util.isSdCardAvailable()) {
            if (downloadTaskType != 15) {
                Toast.makeText(HiApplication.context, com.baidu.hi.email.R.string.sdcard_not_available, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!NetworkUtil2.isConnected()) {
            if (downloadTaskType != 15) {
                Toast.makeText(HiApplication.context, com.baidu.hi.email.R.string.network_not_available, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        DownloadTask newTask = null;
        // Type 1 saves into the package's own path; type 15 saves into HEAD_ICON_DIR and records
        // its type. Any other type leaves newTask null and ends in the queue-failure toast.
        switch (downloadTaskType) {
            case 1:
                String expressPath = ExpressionHelper.getPackagePath(fileId);
                newTask = new DownloadTask(fileId, downloadUrl, expressPath);
                break;
            case 15:
                newTask = new DownloadTask(fileId, downloadUrl, ExpressionHelper.HEAD_ICON_DIR, downloadTaskType);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(fileName)
                && newTask != null) {
            newTask.setName(fileName);
        }
        if (newTask == null
                || !downloadQueue.addTask(newTask)) {
            if (downloadTaskType != 15) {
                Toast.makeText(HiApplication.context, com.baidu.hi.email.R.string.add_download_queue_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The shared listener is attached before the task starts.
            newTask.setListener(downloadListener);
            newTask.start(downloadDao.getExecutor());
        }
    }

    /**
     * Same update as updateDownloadRecord but leaves order_num unchanged.
     */
    void updateDownloadStatus(DownloadTask task, int downloadStatus) {
        final ContentValues value = new ContentValues();
        value.put("size", task.getTotalSize());
        value.put("status", downloadStatus);
        EmotionPackageDBUtil.getInstance().updateById(value,
                "_id", task.getId());
    }

    /**
     * Extracts every entry of zipFile under targetDir through a 4096-byte buffer. A failed entry
     * is logged and the next one is tried, while an error reading the archive itself ends
     * extraction. Nothing is thrown to the caller.
     */
    void unzip(File zipFile, File targetDir) {
        long startTime = System.currentTimeMillis();
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry ze = null;
            String zipPath = targetDir.getAbsolutePath() + "/";
            byte[] buffer = new byte[4096];
            while ((ze = zis.getNextEntry()) != null) {
                // Skips entries whose canonical path falls outside targetDir: with targetDir /e,
                // an entry named "../x.png" resolves to /x.png and is not written.
                if (!isInsideDir(targetDir, new File(zipPath, ze.getName()))) {
                    LogUtil.e(TAG, "Express::[SKIP] " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    File newDir = new File(zipPath, ze.getName());
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }
                    LogUtil.i(TAG, "Express::[DIR] " + ze.getName());
                } else {
                    File targetFile = new File(zipPath, ze.getName());
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(targetFile);
                        int count;
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        LogUtil.i(TAG, "Express::[FILE] " + ze.getName());
                        fos.flush();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Express::FAILED TO UNZIP!");
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            // Logs elapsed time in whole seconds by integer division, so 1800 ms is logged as 1.
            LogUtil.i(TAG, "Express::COMPLETED UNZIP in " + (endTime - startTime)/1000 + " seconds.");
        } catch (Exception e) {
            LogUtil.e(TAG, "Express::FAILED TO UNZIP!");
            e.printStackTrace();
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator makes the test work
     * on whole path components: a base of /e/ accepts /e/a.png but rejects /e2/a.png, which a bare
     * "/e" prefix would accept.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Turns a picked image into a custom face under the instance lock, so batch items are
     * processed one at a time. A source over 1048576 bytes is first re-encoded into
     * CUSTOM_FACE_TEMP_DIR as its MD5 plus ".jpg", and that copy is what gets stored. Fails with
     * 102 when compression fails or the copy is still too big, and with 101 when there is no MD5.
     */
    void createCustomFace(String src, long size, CustomFaceCallback callback) {
        synchronized (this) {
            if (size > 1048576L) {
                LogUtil.d(TAG, "CFACE::createImageFileToCustomFace SIZE > 1m." + src + " SIZE:" + size);

                String newName = FileUtil3.getFileMd5(src) + "." + "jpg";
                CompressResult result = compressImageToFile(src, Constant.CUSTOM_FACE_TEMP_DIR, newName);
                LogUtil.i(TAG, "CFACE::Compress result: " + result.result + " path:" + result.path + " md5: " + result.md5 + " size: " + result.size);

                if (result.size > 1048576L) {
                    LogUtil.e(TAG, "CFACE::createImageFileToCustomFace Compress Size OOM.");
                    callback.onFailure(102);
                } else {
                    if (result.result == 1) {
                        String fileName = result.path;
                        String md5 = result.md5;
                        if (TextUtils.isEmpty(md5)) {
                            callback.onFailure(101);
                            return;
                        }

                        String name = FileUtil3.getFileName(fileName);
                        // A missing file name falls back to the MD5, and a missing type to "jpg".
                        if (TextUtils.isEmpty(name)) {
                            name = md5;
                            LogUtil.w(TAG, "CFACE::createImageFileToCustomFace NAME missing.");
                        }

                        String type = getFileType(fileName);
                        if (TextUtils.isEmpty(type)) {
                            type = "jpg";
                            LogUtil.w(TAG, "CFACE::createImageFileToCustomFace TYPE missing.");
                        }

                        addCustomFaceFromFile(fileName, null, name, md5, type, callback);
                    } else {
                        callback.onFailure(102);
                    }
                }
            } else {
                LogUtil.d(TAG, "CFACE::createImageFileToCustomFace SIZE <= 1m." + src);

                String name = null;
                String md5 = FileUtil3.getFileMd5(src);
                if (TextUtils.isEmpty(md5)) {
                    callback.onFailure(101);
                    return;
                }

                name = FileUtil3.getFileName(src);
                if (TextUtils.isEmpty(name)) {
                    name = md5;
                    LogUtil.w(TAG, "CFACE::createImageFileToCustomFace NAME missing.");
                }

                String type = getFileType(src);
                if (TextUtils.isEmpty(type)) {
                    type = "jpg";
                    LogUtil.w(TAG, "CFACE::createImageFileToCustomFace TYPE missing.");
                }

                // A small source is used in place, with the same name and type fallbacks.
                addCustomFaceFromFile(src, null, name, md5, type, callback);
            }
        }
    }

    /**
     * Numbers entries by list position starting at 1, writes all rows back, rebuilds the name
     * lookup and posts 458754. Null entries keep their slot: [A, null, B] gives A order 1 and B
     * order 3.
     */
    public void sortEmotionPackages(List<EmotionPackage> packages) {
        if (packages == null || packages.size() <= 0) {
            return;
        }
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i) != null) {
                packages.get(i).setOrder(i + 1);
            }
        }
        EmotionPackageDBUtil.getInstance().replaceAll(packages);
        buildDownloadEmotionCache();
        UIEvent.getInstance().sendEvent(458754);
    }

    /**
     * Only selected packages are reset to status 0, size 0 and order 0, and lose their emotion
     * rows and packageEmotionCache entries. The whole list, unselected entries included, is then
     * written back to the table.
     */
    public void deleteEmotionPackages(List<EmotionPackage> packages) {
        if (packages == null || packages.size() <= 0) {
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i) != null && packages.get(i).isSelected()) {
                packages.get(i).setStatus(0);
                packages.get(i).setSize(0L);
                packages.get(i).setOrder(0);
                ids.add(packages.get(i).getEmotionId());
            }
        }
        if (ids.size() > 0) {
            long[] packIds = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                packIds[i] = ids.get(i);
                packageEmotionCache.remove(ids.get(i));
            }
            EmotionDBUtil.getInstance().deleteByIds(packIds);
        }
        EmotionPackageDBUtil.getInstance().replaceAll(packages);
        buildDownloadEmotionCache();
        UIEvent.getInstance().sendEvent(458753);
        UIEvent.getInstance().sendEvent(458754);
    }

    /**
     * Sends the new order to the cloud first; the local database and customEmotions change only on
     * success. Both outcomes post 458756.
     */
    public void sortCustomFaces(final List<CustomEmotion> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        CustomStickerSyncLogic.getInstance().sortCustomStickerToCloud(list, new CustomFaceCallback() {
            @Override
            public void onSuccess() {
                EmotionDBUtil.getInstance().assignIdsAndSave(list);
                buildCustomEmotionsDataInfo();
                UIEvent.getInstance().sendEvent(458756);
            }

            @Override
            public void onFailure(int status) {
                UIEvent.getInstance().sendEvent(458756);
            }
        });
    }

    /**
     * Deletes in the cloud first. On success, the package-0 rows with these MD5s are removed, and
     * the list is rebuilt only if that delete returns true.
     */
    public void deleteCustomFaces(final List<CustomEmotion> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        CustomStickerSyncLogic.getInstance().deleteCustomStickerToCloud(list, new CustomFaceCallback() {
            @Override
            public void onSuccess() {
                if (EmotionDBUtil.getInstance().deleteByMd5sInPackage(list, 0)) {
                    buildCustomEmotionsDataInfo();
                }
                UIEvent.getInstance().sendEvent(458756);
            }

            @Override
            public void onFailure(int status) {
                UIEvent.getInstance().sendEvent(458756);
            }
        });
    }

    /**
     * Faces stored under the given package id; custom faces are stored under package 0.
     */
    List<CustomEmotion> queryCustomFaces(int packageId) {
        return EmotionDBUtil.getInstance().getEmotionsByPackage(packageId);
    }

    /**
     * Updates the MD5 and size of the named face; on success it rebuilds customEmotions and posts
     * 458756. Returns the update's result.
     */
    public boolean addCustomFaceRecord(String md5sum, String name, long size) {
        boolean result = EmotionDBUtil.getInstance().updateMd5AndSize(md5sum, name, size);
        if (result) {
            buildCustomEmotionsDataInfo();
            UIEvent.getInstance().sendEvent(458756);
        }
        return result;
    }

    /**
     * Accepts null and already-closed cursors.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null
                && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Zeroes size and status of a package row by id, without needing a task; order_num is kept.
     */
    public void resetDownloadRecord(int packageId) {
        final ContentValues value = new ContentValues();
        value.put("size", 0);
        value.put("status", 0);
        EmotionPackageDBUtil.getInstance().updateById(value,
                "_id", packageId);
    }

    /**
     * Type from FileTypeUtil, or an empty string when the file is missing; callers then substitute
     * "jpg".
     */
    String getFileType(String path) {
        String ext = "";
        File file = new File(path);
        if (file.exists()) {
            ext = FileTypeUtil.getFileType(file);
        }
        return ext;
    }

    /**
     * Parses the cface and img elements of a message body into emotions. Returns null for an empty
     * body or when parsing throws. The body is trimmed and converted to bytes with the platform
     * default charset.
     */
    public List<CustomEmotion> parseMsgBodyEmotions(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            LogUtil.e(TAG, "CFACE::getEmotionFromMsgBody msgXML is null.");
            return null;
        }

        List<CustomEmotion> list = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser;
            parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            MsgBodyHandler handler = new MsgBodyHandler();
            reader.setContentHandler(handler);
            ByteArrayInputStream is = new ByteArrayInputStream(msgBody.trim().getBytes());
            reader.parse(new InputSource(is));
            list = handler.getParsedEmotions();
            is.close();
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }

        if (list != null) {
            for (CustomEmotion face : list) {
                LogUtil.d(TAG, "CFACE::getEmotionFromMsgBody content: " + (face == null ? "NULL" : face.toString()));
            }
        }

        return list;
    }

    /**
     * Returns the active task for this URL, or null when none is queued.
     */
    public DownloadTask getDownloadTask(String url) {
        HashMap<String, Object> downloads = downloadQueue.getTaskMap();
        if (downloads.containsKey(url)) {
            return (DownloadTask)downloads.get(url);
        }
        return null;
    }

    /**
     * name must not be null; it is lower-cased with the default locale to match the keys
     * buildDownloadEmotionCache stores.
     */
    public CustomEmotion getEmotionByName(String name) {
        String lowerCaseName = name.toLowerCase(Locale.getDefault());
        return emotionByName.get(lowerCaseName);
    }

    /**
     * Only package downloads (type 1) are cancelled here. The row's status goes back to 0 before
     * the task is removed and cancelled.
     */
    public void cancelDownload(DownloadTask download) {
        if (download == null
                || download.getType() != 1) {
            return;
        }
        updateDownloadStatus(download, 0);
        downloadDao.removeTask(download);
        download.cancel();
    }

    /**
     * Each parsed emotion gets the package id and GIF flag 1; the package's old rows are deleted,
     * the new ones written, and packageEmotionCache updated. An empty list succeeds without
     * touching the database or the cache.
     */
    boolean installEmotionPackage(int packageId, String fileName) {
        List<CustomEmotion> list = parseEmotionXml(ExpressionHelper.EMOTION_DIR + packageId + "/", fileName);
        if (list == null) {
            return false;
        }
        if (list.size() > 0) {
            for (CustomEmotion emotion : list) {
                emotion.setPackageId(packageId);
                emotion.setGifFlag(1);
            }
            EmotionDBUtil.getInstance().deleteByIds(new long[]{packageId});
            EmotionDBUtil.getInstance().replaceAll(list);
            packageEmotionCache.put(packageId, list);
        }
        return true;
    }

    /**
     * Row count of the MD5 query, or 0 when there is no cursor; the cursor is closed before
     * returning.
     */
    public int countCustomFaceByMd5(String md5sum, boolean filterByUser) {
        int count = 0;
        Cursor cursor = EmotionDBUtil.getInstance().queryByMd5(md5sum, filterByUser);
        if (cursor != null) {
            count = cursor.getCount();
        }
        closeCursor(cursor);
        return count;
    }

    public List<CustomEmotion> getCustomFaces() {
        return EmotionDBUtil.getInstance().getCustomNotReady();
    }

    /**
     * The caller owns the returned cursor and must close it, for example with closeCursor.
     */
    public Cursor getEmotionCursor() {
        return EmotionPackageDBUtil.getInstance().queryRecommended();
    }

    /**
     * id is the task id, which for packages is the package id; progress is passed on exactly as
     * the task reports it.
     */
    public interface ProgressListener {
        void onProgress(int id, int progress);
    }

    /**
     * Turns each cface or img element into a CustomEmotion for package 0, reading its n, t, md5
     * and o attributes; other elements and all text are ignored.
     */
    static class MsgBodyHandler extends DefaultHandler {

        private final List<CustomEmotion> emotions = new ArrayList<CustomEmotion>();

        List<CustomEmotion> getParsedEmotions() {
            return emotions;
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
            super.endElement(namespaceURI, localName, qName);
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            super.startElement(namespaceURI, localName, qName, attributes);
            if (qName.equals("cface") || qName.equals("img")) {
                CustomEmotion content = new CustomEmotion();
                content.setPackageId(0);
                content.setName(attributes.getValue("n"));
                content.setType(attributes.getValue("t"));
                content.setMd5(attributes.getValue("md5"));
                try {
                    // "o" is read as the GIF flag. A non-numeric value falls back to 0, and so
                    // does a missing one, because Integer.valueOf(null) throws
                    // NumberFormatException.
                    content.setGifFlag(Integer.valueOf(attributes.getValue("o")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    content.setGifFlag(0);
                }
                emotions.add(content);
            }
        }
    }

    /**
     * Status codes passed to onFailure in this class: 100 no message or path, 101 no MD5, 102
     * compression failed, 103 thumbnail failed, 200 duplicate, 201 limit of 400 reached, 300
     * missing file, 400 no emotion, 500 storing failed, 600 download failed, 707 no network.
     */
    public interface CustomFaceCallback {

        void onSuccess();

        void onFailure(int status);
    }
}
