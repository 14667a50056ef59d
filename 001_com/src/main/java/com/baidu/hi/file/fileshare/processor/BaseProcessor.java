/*
 * Base class for the file-share request tasks. Its constructor installs a retry policy on the
 * HttpFileTask. Subclasses get a loop that fires a FileShareLoader and waits for its reply, and a
 * way to cancel that loader by its full url.
 */
package com.baidu.hi.file.fileshare.processor;

import com.baidu.hi.HiApplication;
import com.baidu.hi.file.HttpFileTask;
import com.baidu.hi.file.fileshare.loader.FileShareLoader;
import com.baidu.hi.file.retry.ThreeAttemptRetryPolicy;
import com.baidu.hi.utils.LogUtil;

public abstract class BaseProcessor<T> extends HttpFileTask<T> {

    protected BaseProcessor() {
        // sendWithRetry counts down on this policy, so the number of attempts comes from
        // ThreeAttemptRetryPolicy.
        setTransferConfig(new ThreeAttemptRetryPolicy());
    }

    // Sends the request and waits for its reply, trying again until no retries are left
    protected boolean sendWithRetry(FileShareLoader loader) {
        while (getTransferConfig().getRetriesLeft() > 0) {
            // With no application context nothing is sent, but the retry below is still consumed,
            // so the loop still ends once retries run out.
            if (HiApplication.context != null) {
                initLatch();
                loader.load(HiApplication.context);
                try {
                    await();
                } catch (InterruptedException e) {
                    LogUtil.e(getResponseText(), "sendHttpRequest exception.", e);
                }
                // If the reply is still pending after the wait, for example after an interrupt,
                // this try falls through and spends one retry.
                if (!isPending()) {
                    LogUtil.i(getFileKey(), "sendHttpRequest loader: " + loader.getApiName()
                            + " receive code: " + getHttpCode() + " response: " + getResponseText());
                    return true;
                }
            }
            getTransferConfig().consumeRetry();
            LogUtil.i(getFileKey(), "sendHttpRequest network timeout, loader: " + loader.getApiName());
        }
        LogUtil.i(getFileKey(), "sendHttpRequest retry timeout, loader: " + loader.getApiName());
        return false;
    }

    // Cancels the loader's request by its url
    protected void cancelLoader(FileShareLoader loader) {
        // A null relativeUrl cancels by baseUrl alone.
        loader.cancel(loader.baseUrl + (loader.relativeUrl != null ? loader.relativeUrl : ""));
    }

}
