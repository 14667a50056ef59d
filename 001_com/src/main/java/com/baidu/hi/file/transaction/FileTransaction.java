/*
 * Base class for file transfer transactions: the constructor registers each instance with
 * TransactionManager under its hashCode, and run() removes it again in its finally block. run()
 * names the thread after getTag(), calls the subclass's doTransaction(), and passes the resulting
 * TRANSACTION_CODE to every listener, or EXCEPTION_ERROR if anything is thrown. The report helpers
 * let subclasses record each step into an FShareFileReport. Each step becomes either a timed
 * ProcessStep measured from markStart() or a FailureDetail with HTTP and proxy details. The
 * volatile paused and cancelled flags are set through public setters and read through isPaused()
 * and isCancelled().
 */
package com.baidu.hi.file.transaction;

import android.net.Uri;

import com.baidu.hi.file.HttpFileTask;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.file.bos.processor.BosCancelable;
import com.baidu.hi.file.bos.loader.BaseLoader;
import com.baidu.hi.file.fileshare.FSHARE_RESP_CODE;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.fileshare.callback.FShareProgressListener;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.fileshare.processor.BaseProcessor;
import com.baidu.hi.file.fileshare.report.FShareFileReport;
import com.baidu.hi.file.fileshare.report.FailureDetail;
import com.baidu.hi.file.fileshare.report.ProcessStep;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.utils.FileTypeUtil;
import com.baidu.hi.utils.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件传输的事务，通过该事务的接口来执行。
 * 用于组合各种文件传输的类的接口来进行真正的传输动作。
 */
public abstract class FileTransaction implements Transaction {
    /**
     * 当前运行的完成的进度。
     */
    int progress;
    /**
     * 文件传输事务是否已被启动，并开始运行。
     * 该属性以便在运行时间检查此事务的状态。
     */
    private volatile boolean running = false;
    /**
     * Volatile so that a setPaused or setCancelled call from another thread is seen by the thread
     * running the transaction.
     */
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;
    /** 文件分享的处理器 */
    protected final List<BaseProcessor<?>> fileShareSteps = new ArrayList<>();
    protected final List<BosCancelable<?>> bosSteps = new ArrayList<>();
    /**
     * Copy-on-write because listeners may be added from other threads while run() is notifying
     * them; each notification iterates over a snapshot.
     */
    private final List<FShareProgressListener> listeners = new CopyOnWriteArrayList<FShareProgressListener>();
    /**
     * Start time for every ProcessStep written by the report methods; it stays 0 until markStart()
     * is called.
     */
    private long startTime;

    public FileTransaction() {
        // The key is this object's hashCode, the same value run() unregisters in its finally block
        // and TransactionKeyFactory hands back to callers.
        TransactionManager.getInstance().register(hashCode(), FileTransaction.this);
    }

    /**
     * Call this before a step begins so that the ProcessStep recorded on success covers that
     * step's duration.
     */
    void markStart() {
        startTime = System.currentTimeMillis();
    }

    protected List<FShareProgressListener> getListeners() {
        return listeners;
    }

    /**
     * Does nothing unless report, loader and task are all non-null. OK, FAST_UPLOAD and FILE_EXIST
     * count as success and append a ProcessStep. Any other code replaces report.failure, so only
     * the last failure is kept.
     */
    void reportFileShareResult(int transType, FSHARE_RESP_CODE code, String errMsg, FShareFileReport report, FileShareLoader loader, HttpFileTask task) {
        if (report != null && loader != null && task != null) {
            String ip = null;
            StringBuilder sb = new StringBuilder();
            int online = 1;
            try {
                // Blocking DNS lookup of the loader's host; if the name cannot be resolved, ip
                // stays null and the report is still written.
                ip = InetAddress.getByName(Uri.parse(loader.baseUrl).getHost()).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // Response headers are flattened to "name:value" lines, and null headers are skipped.
            if (task.getResponseHeaders() != null) {
                for (HttpHeader header : task.getResponseHeaders()) {
                    if (header != null)
                        sb.append(header.getName())
                                .append(":")
                                .append(header.getValue())
                                .append("\n");
                }
            }
            // online defaults to 1 when the task has no transfer config.
            if (task.getTransferConfig() != null) {
                online = task.getTransferConfig().getOnlineStatus();
            }
            if (code != FSHARE_RESP_CODE.OK &&
                    code != FSHARE_RESP_CODE.FAST_UPLOAD &&
                    code != FSHARE_RESP_CODE.FILE_EXIST) {//失败点
                String statusCode = task.getHttpCode() + "";
                String bceCode = code.getCode() + "";
                String header = sb.toString();
                // For file-share failures, hostId comes from the loader's response text and host
                // from its proxy address.
                String hostId = loader.getResponseText();
                String host = loader.getProxyAddress();
                String proxy;
                // Uses the http.proxyHost system property if set, otherwise https.proxyHost; proxy
                // is null when neither is set.
                if (System.getProperty("http.proxyHost") == null) {
                    proxy = System.getProperty("https.proxyHost");
                } else {
                    proxy = System.getProperty("http.proxyHost");
                }
                report.failure = new FailureDetail(transType, statusCode, bceCode, errMsg,
                        header, hostId, host, proxy, online, ip);

            } else {
                report.addProcess(new ProcessStep(transType, startTime, System.currentTimeMillis(), online, ip));
            }
        }
    }

    /**
     * Same flow as reportFileShareResult but for BOS codes, with the step type fixed at 6 and no
     * hostId. SUCCESS and PART_SUCCESS count as success, and the host comes from getReportProxy().
     */
    void reportBosResult(BOS_RESP_CODE code, String errMsg, FShareFileReport report, BaseLoader loader, HttpFileTask task) {
        if (report != null && loader != null && task != null) {
            String ip = null;
            StringBuilder sb = new StringBuilder();
            int online = 1;
            try {
                ip = InetAddress.getByName(Uri.parse(loader.baseUrl).getHost()).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (task.getResponseHeaders() != null) {
                for (HttpHeader header : task.getResponseHeaders()) {
                    if (header != null)
                        sb.append(header.getName())
                                .append(":")
                                .append(header.getValue())
                                .append("\n");
                }
            }
            if (task.getTransferConfig() != null) {
                online = task.getTransferConfig().getOnlineStatus();
            }
            if (code != BOS_RESP_CODE.SUCCESS &&
                    code != BOS_RESP_CODE.PART_SUCCESS) {
                String statusCode = task.getHttpCode() + "";
                String bceCode = code.getCode() + "";
                String header = sb.toString();
                String host = loader.getReportProxy();
                String proxy;
                if (System.getProperty("http.proxyHost") == null) {
                    proxy = System.getProperty("https.proxyHost");
                } else {
                    proxy = System.getProperty("http.proxyHost");
                }
                report.failure = new FailureDetail(6, statusCode, bceCode, errMsg,
                        header, null, host, proxy, online, ip);

            } else {
                report.addProcess(new ProcessStep(6, startTime, System.currentTimeMillis(), online, ip));
            }
        }
    }

    public void addListener(FShareProgressListener listener) {
        // Skips a listener already present by equals, so adding it twice does not make it receive
        // each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Same as reportBosResult except that the step type is 5 when newImage is true and 4
     * otherwise, for both the failure and the success record.
     */
    void reportBosResultWithType(boolean newImage, BOS_RESP_CODE code, String errMsg, FShareFileReport report, BaseLoader loader, HttpFileTask task) {
        if (report != null && loader != null && task != null) {
            String ip = null;
            StringBuilder sb = new StringBuilder();
            int online = 1;
            try {
                ip = InetAddress.getByName(Uri.parse(loader.baseUrl).getHost()).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            if (task.getResponseHeaders() != null) {
                for (HttpHeader header : task.getResponseHeaders()) {
                    if (header != null)
                        sb.append(header.getName())
                                .append(":")
                                .append(header.getValue())
                                .append("\n");
                }
            }
            if (task.getTransferConfig() != null) {
                online = task.getTransferConfig().getOnlineStatus();
            }
            if (code != BOS_RESP_CODE.SUCCESS &&
                    code != BOS_RESP_CODE.PART_SUCCESS) {
                int type = newImage ? 5 : 4;
                String statusCode = task.getHttpCode() + "";
                String bceCode = code.getCode() + "";
                String header = sb.toString();
                String host = loader.getReportProxy();
                String proxy;
                if (System.getProperty("http.proxyHost") == null) {
                    proxy = System.getProperty("https.proxyHost");
                } else {
                    proxy = System.getProperty("http.proxyHost");
                }
                report.failure = new FailureDetail(type, statusCode, bceCode, errMsg,
                        header, null, host, proxy, online, ip);

            } else {
                final int type = newImage ? 5 : 4;
                report.addProcess(new ProcessStep(type, startTime, System.currentTimeMillis(), online, ip));
            }
        }
    }

    /**
     * Requires info.report to be non-null. The transfer type is 2 for file share and 1 otherwise,
     * the transfer option is always 1, and the file type is the extension of info.fileName.
     */
    void fillReportBase(boolean fileShare, FShareFile info) {
        FShareFileReport report = info.report;
        report.setChatId(info.targetId);
        report.setChatType(info.targetType);
        report.setFid(info.fileId);
        report.setFileSize(info.fileSize);
        report.setFileType(FileTypeUtil.getExtension(info.fileName));
        int file = fileShare ? 2 : 1;
        report.setTransType(file);
        report.setTransOpt(1);
    }

    public void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    /**
     * Any Exception from cancelAll() is logged and swallowed, so callers do not have to handle
     * cancellation failures.
     */
    public void cancelTransaction() {
        try {
            cancelAll();
        } catch (Exception e) {
            LogUtil.e(getTag(), "Final cancelWorkFlow error", e);
            e.printStackTrace();
        }
    }

    /**
     * Meant for subclasses at the point a task starts; listeners are called in order on the
     * calling thread.
     */
    protected void notifyStarted(String taskId) {
        if (getListeners() != null) {
            for (final FShareProgressListener listener : getListeners()) {
                if (listener != null) {
                    listener.onStart(taskId);
                }
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 做真正的执行动作。
     * @return TRANSACTION_CODE 返回执行的结果。
     *
     * @throws Exception
     */
    protected abstract TRANSACTION_CODE doTransaction() throws Exception;


    /**
     * Empty hook; run() calls it in its finally block on both success and failure, so subclasses
     * can override it to free resources.
     */
    @Override
    public void release() {

    }

    /**
     * 开始进行真正的执行动作
     */
    @Override
    public void run() {
        try {
            running = true;
            // Renaming the thread to the transaction tag makes log lines and thread dumps show
            // which transaction is running.
            Thread.currentThread().setName(getTag());
            TRANSACTION_CODE result;
            final long nStart = System.currentTimeMillis();
            LogUtil.I(getTag(), "File Transaction start " + nStart);
            result = doTransaction();
            final long nEnd = System.currentTimeMillis();
            LogUtil.I(getTag(), "File Transaction cost " + (nEnd - nStart) + "(ms)");
            // running is reset only on this success path; the catch block does not change it.
            running = false;

            LogUtil.I(getTag(), "Final startWorkFlow result: " + result);

            if (getListeners() != null) {
                for (final FShareProgressListener listener : getListeners()) {
                    if (listener != null) {
                        // Listeners get the doTransaction() result with an empty message.
                        listener.onTransactionResult(result, "");
                    }
                }
            }
        } catch (final Throwable e) {
            // Because Throwable is caught, Errors as well as Exceptions reach listeners as
            // EXCEPTION_ERROR, with the throwable's message, which may be null.
            LogUtil.e(getTag(), "Final startWorkFlow error", e);

            if (getListeners() != null) {
                for (final FShareProgressListener listener : getListeners()) {
                    if (listener != null) {
                        listener.onTransactionResult(TRANSACTION_CODE.EXCEPTION_ERROR, e.getMessage());
                    }
                }
            }
        } finally {
            release();
            // After this, TransactionManager.get with this hashCode no longer finds the
            // transaction.
            TransactionManager.getInstance().unregister(FileTransaction.this.hashCode());
        }
    }
}
