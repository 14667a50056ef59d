/*
 * Base for the lucky-money HTTP processors, run as a background file task whose doInBackground
 * calls processWithRetry. Each subclass supplies createResult, which sends its request through
 * sendHttpRequest; that loop does load-and-wait on a latch and spends one retry on each attempt
 * that ends still pending. The retry count and wait value live in the transfer config, which both
 * sending and waitForRetry read.
 */
package com.baidu.hi.luckymoney.channel.processor;

import com.baidu.hi.file.HttpFileTask;
import com.baidu.hi.luckymoney.channel.request.BaseRequest;
import com.baidu.hi.luckymoney.channel.response.Response;
import com.baidu.hi.utils.LogUtil;

import java.util.Random;

/**
 * Http请求处理器
 * 使用了baidu.hi.file的重试策略
 */
public abstract class LuckyMoneyBaseProcessor extends HttpFileTask {

    /**
     * Installs the seven-retry policy before any request; sendHttpRequest and waitForRetry both
     * take their limits from it.
     */
    LuckyMoneyBaseProcessor() {
        setTransferConfig(new LuckyMoneyRetryPolicy());
    }

    protected Response processWithRetry() {
        Response response = createResult();
        // For the listed failure codes the request is not resent: the same response object is
        // returned after a random pause. Codes such as LOCAL_SEND_TIMEOUT, LOCAL_NETWORK_ERROR or
        // LOCAL_CANCELLED skip the pause.
        switch (response.getCode()) {
            case RESULT_CLIENT_PARSE_ERROR:
            case RESULT_CLIENT_AUTH_FAIL:
            case SERVER_UNKNOWN_ERROR:
            case LOCAL_UNKNOWN_ERROR:
            case LOCAL_EXCEPTION_ERROR:
            case LOCAL_PARAMETERS_ERROR:
            case LOCAL_WALLET_ERROR:
            case LOCAL_WALLET_LOGIN_ERROR:
            case RESULT_SERVER_BUSY:
                // 失败时随机等待一段时间再返回
                final Random random = new Random();
                // nextInt(5) yields 0 to 4, so the wait value is 0, 300, 600, 900 or 1200.
                int await = random.nextInt(5) * 300;

                getTransferConfig().setTimeout(await);
                // Clears the interval list and sets a single retry, so that waitForRetry's loop
                // runs with the random wait value set just above.
                getTransferConfig().setTimeouts(null);
                getTransferConfig().setMaxRetries(1);
                waitForRetry();

            default:
                break;
        }

        return response;
    }

    protected abstract Response createResult();

    boolean sendHttpRequest(BaseRequest request) {

        while (getTransferConfig().getRetriesLeft() > 0) {
            LogUtil.lm(getFileKey(),
                    "start sendHttpRequest... getAwaitValue:" + getTransferConfig().getTimeout());
            // A new latch is set up before load(), so each attempt awaits afresh.
            initLatch();
            request.load();
            try {
                await();
            } catch (InterruptedException e) {
                LogUtil.lme(getFileKey(), "sendHttpRequest exception.", e);
            }

            // No longer pending means a reply was recorded and true is returned; otherwise one
            // retry is spent and the loop tries again.
            if (!isPending()) {
                LogUtil.lm(getFileKey(), "sendHttpRequest  receive code:" + getHttpCode()
                        + " response:" + getResponseText());
                return true;
            } else {
                getTransferConfig().consumeRetry();
                LogUtil.lm(getFileKey(), "sendHttpRequest network timeout, getLeftRetryTimes:"
                        + getTransferConfig().getRetriesLeft());
            }
        }

        LogUtil.lm(getFileKey(), "sendHttpRequest retry timeout.");
        return false;
    }

    public boolean waitForRetry() {

        while (getTransferConfig().getRetriesLeft() > 0) {
            LogUtil.lm(getFileKey(), "start waiting ... getAwaitValue:"
                    + getTransferConfig().getTimeout());
            initLatch();
            try {
                await();
            } catch (InterruptedException e) {
                LogUtil.lme(getFileKey(), "waiting exception.", e);
            }

            if (!isPending()) {
                LogUtil.lm(getFileKey(), "waiting receive stop notify.");
                return true;
            } else {
                getTransferConfig().consumeRetry();
                LogUtil.lm(getFileKey(), "waiting timeout. getLeftRetryTimes:"
                        + getTransferConfig().getRetriesLeft());
            }
        }

        LogUtil.lm(getFileKey(), "waiting retrytime out.");
        return false;
    }

    @Override
    protected Object doInBackground() {
        return processWithRetry();
    }
}
