/*
 * Base for file work that runs synchronously through execute, which calls the subclass's
 * doInBackground and then cleanup. Subclasses that wait for an outside answer call initLatch and
 * then await. await blocks until resume counts the latch down or the retry policy's timeout, in
 * milliseconds, passes.
 */
package com.baidu.hi.file;

import com.baidu.hi.file.retry.DefaultRetryPolicy;
import com.baidu.hi.file.retry.RetryPolicy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class FileTask<T> implements FileKeyProvider {
    private CountDownLatch latch;
    private DefaultRetryPolicy transferConfig = new DefaultRetryPolicy();

    protected FileTask() {

    }

    public RetryPolicy getTransferConfig() {
        return transferConfig;
    }

    /**
     * @return File Task Result
     */
    public T execute() {
        try {
            return doInBackground();
        } finally {
            cleanup();
        }
    }

    private void cleanup() {
    }

    protected void initLatch() {
        this.latch = new CountDownLatch(1);
    }

    /**
     * Requires initLatch to have run first; with no latch the getCount call fails. Stays true
     * until resume is called, including after await gave up on a timeout.
     */
    protected boolean isPending() {
        if (latch.getCount() > 0) {
            return true;
        }
        return false;
    }

    public void setTransferConfig(DefaultRetryPolicy transferConfig) {
        this.transferConfig = transferConfig;
    }

    protected void await() throws InterruptedException {
        if (latch != null) {
            // The boolean from the timed await is discarded, so a timeout returns just like a
            // resume; isPending tells the two apart.
            latch.await(transferConfig.getTimeout(), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * onCancel runs first, and cleanup still runs if onCancel throws.
     */
    public void cancel() {
        try {
            onCancel();
        } finally {
            cleanup();
        }
    }

    protected void onCancel() {
    }

    protected abstract T doInBackground();

    /**
     * Does nothing if initLatch was never called. Calls after the first have no further effect on
     * a count-one latch.
     */
    protected void resume() {
        if (latch != null) {
            latch.countDown();
        }
    }
}
