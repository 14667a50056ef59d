/*
 * Sends a TCP request and waits for its result, sending again while the transfer config reports
 * retries left.
 */
package com.baidu.hi.common.request;

import com.baidu.hi.utils.LogUtil;

public abstract class RetryRequest<T> extends AwaitResult<T> {

	protected boolean sendWithRetry(TcpRequest request) {
		// With zero retries left on entry, nothing is sent and false is returned.
		while (getTransferConfig().getRetriesLeft() > 0) {
			LogUtil.i(getFileKey(), "start sendTCPRequest. getAwaitValue: " + getTransferConfig().getTimeout());
			initLatch();
			request.send();
			try {
				await();
			} catch (InterruptedException e) {
				LogUtil.w(getFileKey(), "sendTCPRequest await exception.", e);
			}
			// If the task is no longer pending after the wait, the response counts as received;
			// otherwise one retry is consumed and the loop sends again.
			if (!isPending()) {
				LogUtil.i(getFileKey(), "sendTCPRequest receive response: " + getResult().toString());
				return true;
			} else {
				getTransferConfig().consumeRetry();
				LogUtil.w(getFileKey(), "sendTCPRequest timeout. getLeftRetryTimes:" + getTransferConfig().getRetriesLeft());
			}
		}
		LogUtil.w(getFileKey(), "sendTCPRequest retry timeout.");
		return false;
	}
	
}
