/*
 * Singleton that downloads an installable apk into AppSwitchUtils.APP_SWITCH_DIR, passes each
 * download event on to registered DownloadListener objects, and opens the finished file with a
 * VIEW intent of the package-archive type once its size matches the reported length. startDownload
 * first offers the task to the BdSailorClient. If the client does not take it, a DownloadObserver
 * does the work and calls back into this object through the IDownloadTaskListener methods. A
 * download id in the AppSwitchUtils.prefsName preferences marks a download as begun: it is set on
 * start and cleared on failure or success, and storing a new id empties the download directory.
 * mStatus records the last callback, so isDownloading and isPaused can answer without asking the
 * downloader.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.platform.DownloadObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class BdDownloadHelper implements BdSailorClient.IDownloadTaskListener {
    /**
     * Keys of the Bundle handed to DownloadListener.onStatusChanged; the callbacks below put the
     * same literal strings rather than these constants, so renaming a key means changing both.
     */
    public static final String DOWNLOAD_ERRINFO = "download_errinfo";
    public static final String DOWNLOAD_FILELENGTH = "download_filelength";
    public static final String DOWNLOAD_FILENAME = "download_filename";
    public static final String DOWNLOAD_FILEPATH = "download_filepath";
    public static final String DOWNLOAD_KEY = "download_key";
    public static final String DOWNLOAD_SPEED = "download_speed";
    public static final String DOWNLOAD_TRANSFERREDLENGTH = "download_transferredlength";
    private static final String INTENT_DATA_AND_TYPE = "application/vnd.android.package-archive";
    public static final String LOG_TAG = BdDownloadHelper.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built helper to
     * another thread.
     */
    private static volatile BdDownloadHelper gInstance = null;
    private Context mContext;
    /**
     * Running sum of every transferred length reported to onDownloading; it is never reset in this
     * class.
     */
    protected long mCurFilePos;
    private String mDownloadUrl = "";
    private ArrayList<DownloadListener> mListeners = new ArrayList();
    private DownloadObserver mMiniDownload;
    /**
     * Last size written by saveDownloadBroweserSize in this instance, kept to skip writing the
     * same value twice.
     */
    protected long mSavePreTotalSize;
    /**
     * Starts as READY; the callbacks set RUNNING, PAUSED, FAIL, SUCCESS or CANCEL, and AUTOPAUSE
     * is never assigned in this class.
     */
    private DownloadState mStatus;
    /**
     * Only read in onDownloadSuccess; when it is non-empty its URI text goes into the extra file
     * written there.
     */
    private String mTargetUrl = "";
    protected long mTotalSize;

    /**
     * Every listener receives the same Bundle instance for one event, so a listener that changes
     * it affects the listeners after it.
     */
    public interface DownloadListener {
        void onStatusChanged(DownloadState downloadState, Bundle bundle);
    }

    public enum DownloadState {
        RUNNING,
        PAUSED,
        READY,
        SUCCESS,
        FAIL,
        CANCEL,
        AUTOPAUSE
    }

    private BdDownloadHelper(Context aContext) {
        this.mContext = aContext;
        this.mStatus = DownloadState.READY;
    }

    /**
     * Only the context from the first call is kept; later calls return the existing helper and
     * ignore their argument until quit clears the instance.
     */
    public static BdDownloadHelper getInstance(Context aContext) {
        if (gInstance == null) {
            synchronized (BdDownloadHelper.class) {
                if (gInstance == null) {
                    gInstance = new BdDownloadHelper(aContext);
                }
            }
        }
        return gInstance;
    }

    /**
     * After quit, the next getInstance builds a fresh helper with the context it is given.
     */
    public static void quit() {
        if (gInstance != null) {
            gInstance.doQuit();
            gInstance = null;
        }
    }

    /**
     * Pauses only the fallback downloader; a task taken by the sailor client is not touched here.
     */
    private void doQuit() {
        try {
            if (this.mMiniDownload != null) {
                this.mMiniDownload.pauseCurrent();
                this.mMiniDownload = null;
            }
            if (this.mListeners != null) {
                this.mListeners.clear();
                this.mListeners = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates are rejected through equals, so adding the same listener twice still notifies it
     * once per event.
     */
    public void addListener(DownloadListener l) {
        if (!this.mListeners.contains(l)) {
            this.mListeners.add(l);
        }
    }

    /**
     * Requires both a stored download id and a fallback downloader; with no id, or when the client
     * owns the task, this does nothing.
     */
    public void pauseDownload() {
        if (!TextUtils.isEmpty(getDownloadId()) && this.mMiniDownload != null) {
            this.mMiniDownload.pauseCurrent();
        }
    }

    /**
     * The URL is kept so onDownloadSuccess can restart when the file is missing or the wrong size.
     */
    public void startDownload(String aUrl) {
        this.mDownloadUrl = aUrl;
        // A new id is made only when none is stored, so a resumed download keeps its id and its
        // partial files. For a first start, saveDownloadId("1700000000000") also empties the
        // download directory before anything is written.
        if (TextUtils.isEmpty(getDownloadId())) {
            saveDownloadId("" + System.currentTimeMillis());
        }
        BdSailorClient sailorApi = BdSailor.getInstance().getSailorClient();
        // Fall back to the built-in downloader when the client does not take the task
        if (sailorApi == null || !sailorApi.onDownloadTask(aUrl, "", AppSwitchUtils.APP_SWITCH_DIR, "BaiduBrowser.apk", BdSailorClient.DownloadTaskType.BROWSER, this)) {
            try {
                // The observer is created lazily and reused by later starts, and it reports back
                // to this helper.
                if (this.mMiniDownload == null) {
                    this.mMiniDownload = new DownloadObserver(this);
                }
                this.mMiniDownload.startDownload(aUrl, AppSwitchUtils.APP_SWITCH_DIR, "BaiduBrowser.apk");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    @Keep
    public void onDownloadStart(String aKey, long aFilelength, String aFilepath) {
        // Status changes before listeners run, so isDownloading is already true inside their
        // callbacks.
        this.mStatus = DownloadState.RUNNING;
        BdLog.d("aKey:" + aKey + ", aFilelength:" + aFilelength + ", aFilepath:" + aFilepath);
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("download_key", aKey);
        downloadBundle.putLong("download_filelength", aFilelength);
        downloadBundle.putString("download_filepath", aFilepath);
        try {
            // The try wraps the whole loop: an exception from one listener stops it, and the
            // listeners after it miss this event.
            Iterator it = this.mListeners.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onStatusChanged(DownloadState.RUNNING, downloadBundle);
            }
        } catch (Exception e) {
            BdLog.i(LOG_TAG, " onDownloadStart notify listener exception ");
        }
    }

    @Override
    @Keep
    public void onDownloading(String aKey, long aTransferredlength, long aFilelength) {
        // Example: reports of 100 and then 250 bytes leave mCurFilePos at 350, while mTotalSize
        // holds only the latest file length.
        this.mCurFilePos += aTransferredlength;
        this.mTotalSize = aFilelength;
        this.mStatus = DownloadState.RUNNING;
        BdLog.d("aKey:" + aKey + ", aFilelength:" + aFilelength + ", aTransferredlength:" + aTransferredlength);
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("download_key", aKey);
        downloadBundle.putLong("download_filelength", aFilelength);
        downloadBundle.putLong("download_transferredlength", aTransferredlength);
        try {
            Iterator it = this.mListeners.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onStatusChanged(DownloadState.RUNNING, downloadBundle);
            }
        } catch (Exception e) {
            BdLog.i(LOG_TAG, " onDownloading notify listener exception ");
        }
    }

    @Override
    @Keep
    public void onDownloadFail(String aKey, long aTransferredlength, String aFilepath, String aErrinfo) {
        this.mStatus = DownloadState.FAIL;
        BdLog.d("aKey:" + aKey + ", aTransferredlength:" + aTransferredlength + ", aFilepath:" + aFilepath + ", aFilename:" + "BaiduBrowser.apk" + ", aErrinfo:" + aErrinfo);
        // Clearing with "" skips the directory cleanup in saveDownloadId, so a partial file stays
        // until the next new id.
        saveDownloadId("");
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("download_key", aKey);
        downloadBundle.putLong("download_transferredlength", aTransferredlength);
        downloadBundle.putString("download_filepath", aFilepath);
        downloadBundle.putString("download_filename", "BaiduBrowser.apk");
        downloadBundle.putString("download_errinfo", aErrinfo);
        try {
            Iterator it = this.mListeners.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onStatusChanged(DownloadState.FAIL, downloadBundle);
            }
        } catch (Exception e) {
            BdLog.i(LOG_TAG, " onDownloadFail notify listener exception ");
        }
    }

    @Override
    @Keep
    public void onDownloadSuccess(String aKey, String aFilepath, long aFilelength) {
        this.mStatus = DownloadState.SUCCESS;
        BdLog.d("aKey:" + aKey + ", aFilelength:" + aFilelength);
        // The id is cleared before the file check, so a retry below calls startDownload with no
        // id, which makes a new id and empties the directory.
        saveDownloadId("");
        // The check uses AppSwitchUtils.APK_PATH, not the path reported in aFilepath.
        File file = new File(AppSwitchUtils.APK_PATH);
        // Download again when the apk is missing or its size does not match
        if (!file.exists()) {
            BdLog.e("Apk file is not exist.");
            if (!TextUtils.isEmpty(this.mDownloadUrl)) {
                startDownload(this.mDownloadUrl);
                return;
            }
            return;
        } else if (file.length() == aFilelength) {
            Bundle downloadBundle = new Bundle();
            downloadBundle.putString("download_key", aKey);
            downloadBundle.putLong("download_filelength", aFilelength);
            downloadBundle.putLong("download_transferredlength", aFilelength);
            downloadBundle.putString("download_filepath", AppSwitchUtils.APP_SWITCH_DIR);
            downloadBundle.putString("download_filename", "BaiduBrowser.apk");
            try {
                Iterator it = this.mListeners.iterator();
                while (it.hasNext()) {
                    ((DownloadListener) it.next()).onStatusChanged(DownloadState.SUCCESS, downloadBundle);
                }
            } catch (Exception e) {
                BdLog.i(LOG_TAG, " onDownloadSuccess notify listener exception ");
            }
            // The extra file is written before the install screen is started.
            if (!TextUtils.isEmpty(this.mTargetUrl)) {
                generateMD5File("android.intent.action.VIEW", Uri.parse(this.mTargetUrl).toString(), "");
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(AppSwitchUtils.APK_PATH)), INTENT_DATA_AND_TYPE);
            intent.setFlags(268435456);
            this.mContext.startActivity(intent);
            return;
        } else {
            BdLog.e("Apk file download failed: wrong size");
            file.delete();
            if (!TextUtils.isEmpty(this.mDownloadUrl)) {
                startDownload(this.mDownloadUrl);
                return;
            }
            return;
        }
    }

    @Override
    @Keep
    public void onDownloadPause(String aKey, long aTransferredlength, long aFilelength, String aFilepath) {
        // Unlike the other callbacks, this loop skips null entries in the listener list.
        this.mStatus = DownloadState.PAUSED;
        BdLog.d("aKey:" + aKey + ", aFilelength:" + aFilelength + ", aTransferredlength:" + aTransferredlength + ", aFilepath:" + aFilepath);
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("download_key", aKey);
        downloadBundle.putLong("download_filelength", aFilelength);
        downloadBundle.putLong("download_transferredlength", aTransferredlength);
        downloadBundle.putString("download_filepath", aFilepath);
        try {
            for (DownloadListener l : this.mListeners) {
                if (l != null) {
                    l.onStatusChanged(DownloadState.PAUSED, downloadBundle);
                }
            }
        } catch (Exception e) {
            BdLog.i(LOG_TAG, " onDownloadPause notify listener exception ");
        }
    }

    @Override
    @Keep
    public void onDownloadCancel(String aKey, long aTransferredlength, long aFilelength, String aFilename) {
        // The aFilename value is also stored under the download_filepath key.
        this.mStatus = DownloadState.CANCEL;
        BdLog.d("aKey:" + aKey + ", aFilelength:" + aFilelength + ", aTransferredlength:" + aTransferredlength + ", aFilepath:" + aFilename + ", aFilename:" + aFilename);
        Bundle downloadBundle = new Bundle();
        downloadBundle.putString("download_key", aKey);
        downloadBundle.putLong("download_filelength", aFilelength);
        downloadBundle.putLong("download_transferredlength", aTransferredlength);
        downloadBundle.putString("download_filepath", aFilename);
        try {
            Iterator it = this.mListeners.iterator();
            while (it.hasNext()) {
                ((DownloadListener) it.next()).onStatusChanged(DownloadState.CANCEL, downloadBundle);
            }
        } catch (Exception e) {
            BdLog.i(LOG_TAG, " onDownloadSuccess notify listener exception ");
        }
    }

    /**
     * commit writes synchronously, so getDownloadId reflects the change as soon as this returns.
     */
    public void saveDownloadId(String aId) {
        int i = 0;
        SharedPreferences.Editor edit = this.mContext.getSharedPreferences(AppSwitchUtils.prefsName, 0).edit();
        edit.putString("download_id", aId);
        edit.commit();
        // A new download id clears the files left in the download directory
        if (!TextUtils.isEmpty(aId)) {
            // Only the top-level entries of the directory are deleted; if listFiles returns null
            // the resulting exception is caught and logged.
            try {
                File downloadPath = new File(AppSwitchUtils.APP_SWITCH_DIR);
                if (downloadPath.exists()) {
                    File[] files = downloadPath.listFiles();
                    int length = files.length;
                    while (i < length) {
                        files[i].delete();
                        i++;
                    }
                }
            } catch (Exception e) {
                BdLog.e(e.toString());
            }
        }
    }

    /**
     * Returns "" when no id has been saved or after success or failure has cleared it.
     */
    public String getDownloadId() {
        return this.mContext.getSharedPreferences(AppSwitchUtils.prefsName, 0).getString("download_id", "");
    }

    public int getListenerNum() {
        return this.mListeners.size();
    }

    public void removeListener(DownloadListener l) {
        this.mListeners.remove(l);
    }

    public boolean isDownloading() {
        if (this.mStatus == DownloadState.RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when no download is running, a size greater than 0 was saved, and the apk
     * on disk has exactly that length. Example: a stored size of 0 gives false even if the file
     * exists.
     */
    public boolean isDownloadSuccess() {
        if (!isDownloading()) {
            long filesize = getDownloadBroweserSize();
            if (filesize > 0) {
                File file = new File(AppSwitchUtils.APK_PATH);
                if (file.exists() && file.length() == filesize) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPaused() {
        if (this.mStatus == DownloadState.PAUSED) {
            return true;
        }
        return false;
    }

    protected long getDownloadBroweserSize() {
        return this.mContext.getSharedPreferences(AppSwitchUtils.prefsName, 0).getLong("download_browser_size", 0);
    }

    /**
     * The parameter holds a byte count despite its name. Because mSavePreTotalSize starts at 0,
     * saving 0 first in a new instance writes nothing.
     */
    protected void saveDownloadBroweserSize(long aFilepath) {
        if (this.mSavePreTotalSize != aFilepath) {
            SharedPreferences.Editor edit = this.mContext.getSharedPreferences(AppSwitchUtils.prefsName, 0).edit();
            edit.putLong("download_browser_size", aFilepath);
            edit.commit();
            this.mSavePreTotalSize = aFilepath;
        }
    }

    // Writes the intent action, data and type into an extra file in the download directory
    private void generateMD5File(String aAction, String aUrl, String aType) {
        // Builds "version:1;action:<action>;data:<url>;type:<type>" and leaves any empty part
        // blank. Example: action VIEW, a URL and type "" end in ";type:".
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("version:").append("1").append(";").append("action:");
        if (!TextUtils.isEmpty(aAction)) {
            strBuf.append(aAction);
        }
        strBuf.append(";").append("data:");
        if (!TextUtils.isEmpty(aUrl)) {
            strBuf.append(aUrl);
        }
        strBuf.append(";").append("type:");
        if (!TextUtils.isEmpty(aType)) {
            strBuf.append(aType);
        }
        FileOutputStream outStream = null;
        try {
            // The name is appended straight to APP_SWITCH_DIR, so that path must end with a
            // separator. The millisecond stamp gives each call a new file.
            File md5File = new File(AppSwitchUtils.APP_SWITCH_DIR + "baidubrowser_extra_" + System.currentTimeMillis() + ".md5");
            if (!md5File.exists()) {
                md5File.createNewFile();
            }
            outStream = new FileOutputStream(md5File);
            // getBytes uses the platform default charset. Write failures are only logged and never
            // reach the caller.
            outStream.write(strBuf.toString().getBytes());
        } catch (FileNotFoundException e) {
            BdLog.e(e.toString());
        } catch (IOException ex) {
            BdLog.e(ex.toString());
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e2) {
                    BdLog.e(e2.toString());
                }
            }
        }
    }
}
