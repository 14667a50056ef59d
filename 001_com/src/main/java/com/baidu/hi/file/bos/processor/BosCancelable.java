/*
 * Base for BOS transfer tasks. sendWithRetry drives one loader through repeated attempts until a
 * reply arrives or the retry budget runs out, and cancelRequest cancels the loader's request by
 * its full URL. Subclasses install a LoaderListener that records the reply into the task before
 * calling sendWithRetry, then classify the stored HTTP code afterwards.
 */
package com.baidu.hi.file.bos.processor;

import com.baidu.hi.HiApplication;
import com.baidu.hi.file.HttpFileTask;
import com.baidu.hi.file.bos.util.BOSNetworkTypeUtil;
import com.baidu.hi.file.bos.loader.BaseLoader;
import com.baidu.hi.file.retry.FiveMinuteRetryPolicy;
import com.baidu.hi.file.retry.FiveMinuteRetryPolicyAlt;
import com.baidu.hi.file.retry.OneMinuteRetryPolicy;
import com.baidu.hi.file.retry.TenMinuteRetryPolicy;
import com.baidu.hi.file.retry.TwoMinuteRetryPolicy;
import com.baidu.hi.utils.LogUtil;

/**
 * BOS 请求任务基类：带重试的发送与取消
 */
public abstract class BosCancelable<T> extends HttpFileTask<T> {
    BosCancelable() {
    }

    /**
     * 按当前网络类型选择重试策略，发送请求直到收到响应或重试超时
     */
    boolean sendWithRetry(BaseLoader loader) {
        // The policy is chosen once per call from the current network type. WIFI, 4G, 3G and 2G
        // each get their own policy; any other type, or a missing application context, gets
        // FiveMinuteRetryPolicyAlt.
        if (HiApplication.context != null) {
            final BOSNetworkTypeUtil.NETWORK_TYPE networkType = BOSNetworkTypeUtil.getNetworkType(HiApplication.context);
            switch (networkType) {
                case TYPE_WIFI:
                    setTransferConfig(new OneMinuteRetryPolicy());
                    break;
                case TYPE_4G:
                    setTransferConfig(new TwoMinuteRetryPolicy());
                    break;
                case TYPE_3G:
                    setTransferConfig(new FiveMinuteRetryPolicy());
                    break;
                case TYPE_2G:
                    setTransferConfig(new TenMinuteRetryPolicy());
                    break;
                default:
                    setTransferConfig(new FiveMinuteRetryPolicyAlt());
                    break;
            }
        } else {
            setTransferConfig(new FiveMinuteRetryPolicyAlt());
        }

        // Each pass sends once, or sends nothing if there is no context. Any pass that ends still
        // pending consumes one retry, and the loop stops when getRetriesLeft reaches zero.
        while (getTransferConfig().getRetriesLeft() > 0) {
            if (HiApplication.context != null) {
                initLatch();
                loader.load(HiApplication.context);
                try {
                    await();
                } catch (InterruptedException e) {
                    LogUtil.e(getFileKey(), "sendHttpRequest exception.", e);
                }

                // not timeout.
                if (!isPending()) {
                    LogUtil.i(getFileKey(), "sendHttpRequest loader: " + loader.getLoaderName() + " receive code: " + getHttpCode() + " response: " + getResponseText());
                    return true;
                }
            }

            getTransferConfig().consumeRetry();
            LogUtil.i(getFileKey(), "sendHttpRequest network timeout, loader: " + loader.getLoaderName());
        }

        LogUtil.i(getFileKey(), "sendHttpRequest retry timeout, loader: " + loader.getLoaderName());
        return false;
    }

    void cancelRequest(BaseLoader loader) {
        // A null relativeUrl counts as empty, so the URL cancelled is then just baseUrl.
        loader.cancel(loader.baseUrl + (loader.relativeUrl != null ? loader.relativeUrl : ""));
    }
}
