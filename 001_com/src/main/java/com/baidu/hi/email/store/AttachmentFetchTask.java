/*
 * Adapts FetchAttachmentTask's ResultListener into FetchCallback events. run reports onStart, the
 * inherited run does the work, and the listener turns progress into onProgressUpdate and a result
 * or error into a final onStop with error set. State is kept in volatile fields because the
 * callback may be swapped from another thread while the task runs. Each event reads the callback
 * once into a local, so a swap to null between the check and the call cannot make the call fail.
 */
package com.baidu.hi.email.store;

import com.baidu.hi.common.CommonConstant;

/**
 * An attachment download that reports to a FetchCallback: it starts, moves its progress, and
 * stops with one of CommonConstant's error codes (ERROR_NONE when the file is in place).
 */
public abstract class AttachmentFetchTask extends FetchAttachmentTask {

    public interface FetchCallback {
        void onStart(AttachmentFetchTask request);

        void onStop(AttachmentFetchTask request);

        void onProgressUpdate(AttachmentFetchTask request);

        void onNetError(AttachmentFetchTask request, int error);
    }

    private final HiEmailAttachment attachment;
    private volatile FetchCallback callback;
    private volatile int progress;
    /**
     * Stays ERROR_UNKNOWN until stop sets it, so reading it before the task ends gives that value.
     */
    private volatile int error = CommonConstant.ERROR_UNKNOWN;
    private volatile boolean stopped;

    AttachmentFetchTask(String messageId, HiEmailAttachment attachment, FetchCallback callback, boolean isDraft) {
        // The listener is installed just below with setListener, after the fields it writes have
        // been set.
        super(messageId, attachment, null, isDraft);
        this.attachment = attachment;
        this.callback = callback;
        setListener(new ResultListener() {
            @Override
            public void onResult(EmailItem emailItem) {
                // Progress is set to 100 before stop, so onStop sees a finished download.
                progress = 100;
                stop(CommonConstant.ERROR_NONE);
            }

            /**
             * The task's codes: 1 no connection, 2 bad user name or password, 3 and 4 a failed
             * request or a missing attachment.
             */
            @Override
            public void onError(int errorCode, String message) {
                switch (errorCode) {
                    case 1:
                        stop(CommonConstant.ERROR_EWSLINK_ERROR);
                        break;
                    case 2:
                        stop(CommonConstant.ERROR_USERPWD_MISS);
                        break;
                    case 3:
                    case 4:
                        stop(CommonConstant.ERROR_FUNC_ERROR);
                        break;
                    default:
                        stop(CommonConstant.ERROR_UNKNOWN);
                        break;
                }
            }

            @Override
            public void onProgress(int percentage) {
                progress = percentage;
                FetchCallback current = AttachmentFetchTask.this.callback;
                if (current != null) {
                    current.onProgressUpdate(AttachmentFetchTask.this);
                }
            }
        });
    }

    /**
     * A run that ends with neither a result nor an error, as when the task throws, stops with
     * ERROR_UNKNOWN; a canceled run stops silently.
     */
    @Override
    public void run() {
        FetchCallback current = callback;
        if (current != null) {
            current.onStart(this);
        }
        super.run();
        // stopped is set only by stop, so this catches a run that ended with neither a result nor
        // an error. A canceled task gets no onStop at all.
        if (!stopped && !isCanceled()) {
            stop(CommonConstant.ERROR_UNKNOWN);
        }
    }

    private void stop(int errorCode) {
        // The flag is set before the callback is told, so the check in run after super.run also
        // sees a stop that happened inside it.
        stopped = true;
        error = errorCode;
        FetchCallback current = callback;
        if (current != null) {
            current.onStop(this);
        }
    }

    /**
     * A screen opened again hands its own callback to the running task.
     */
    void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    public int getError() {
        return error;
    }

    public int getProgress() {
        return progress;
    }

    public int getFileSize() {
        return attachment.getSize();
    }

    public String getFilePath() {
        return attachment.getLocalFilePath();
    }
}
