/*
 * Static entry points for the file detail page that check their input and then pass the work to
 * the FShareLogic singleton, giving null where a chat message would go. openFileUrl chooses
 * between opening the local file, restarting an upload and downloading. pauseFile and resumeFile
 * first check that a transaction or a network exists. resumeFile and cancelFile then report to an
 * optional FileResultNotify. Apart from the open branch, which returns openFile's own result, a
 * true return only means the work was handed on.
 */
package com.baidu.hi.file.fileshare;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.file.transaction.TransactionManager;

import java.io.File;

/**
 * 文件详情页的文件操作：打开、暂停、继续、取消。 Each call hands the work to FShareLogic without a chat
 * message.
 */
public final class FileOpt {

    /**
     * A notify that ignores errors; callers override onSuccess.
     */
    public static class SimpleFileResultNotify implements FileResultNotify {
    }

    private FileOpt() {
    }

    /**
     * A finished file still on the device is opened. Otherwise an upload is started again and a
     * download is started from the file's url.
     */
    public static boolean openFileUrl(Context context, String url, FShareFile file) {
        if (file == null) {
            return false;
        }
        // All three conditions are needed: FINISHED status, a path, and the file still on disk. A
        // finished file that was deleted from the device falls through and is transferred again.
        if (file.fileStatus == FILE_STATUS.FINISHED && file.filePath != null && new File(file.filePath).exists()) {
            return FShareLogic.getInstance().openFile(context, file, null);
        }
        if (file.loadType == FILE_LOAD_TYPE.UPLOAD) {
            FShareLogic.getInstance().resumeFile(context, file, null);
        } else {
            // A null or empty url keeps the url the file already carries.
            if (url != null && url.length() > 0) {
                file.url = url;
            }
            FShareLogic.getInstance().downloadFileWithChat(context, file, null);
        }
        return true;
    }

    /**
     * @return false when the file has no running transaction to pause
     */
    public static boolean pauseFile(FShareFile file) {
        // The registry is queried only for a nonzero transaction id; an id whose transaction is no
        // longer registered also gives false.
        if (file == null || file.transactionId == 0 || TransactionManager.getInstance().get(file.transactionId) == null) {
            return false;
        }
        FShareLogic.getInstance().pauseFile(file, null);
        return true;
    }

    /**
     * @return false, after notify.onError, when there is no network to resume on
     */
    public static boolean resumeFile(FShareFile file, FileResultNotify notify) {
        if (file == null) {
            return false;
        }
        // The application context is also the one handed to resumeFile, so a missing context is
        // treated the same as having no network.
        if (HiApplication.context == null || !BOSNetworkTypeUtil.isNetworkConnected(HiApplication.context)) {
            if (notify != null) {
                notify.onError("network not connected");
            }
            return false;
        }
        FShareLogic.getInstance().resumeFile(HiApplication.context, file, null);
        // onSuccess only means the resume was handed on; later failures do not come back through
        // this notify.
        if (notify != null) {
            notify.onSuccess();
        }
        return true;
    }

    public static void cancelFile(FShareFile file, FileResultNotify notify) {
        if (file == null) {
            return;
        }
        FShareLogic.getInstance().cancelFile(file, null);
        // Any non-null file is reported as a success once cancelFile has been called; a null file
        // returns without calling notify.
        if (notify != null) {
            notify.onSuccess();
        }
    }
}
