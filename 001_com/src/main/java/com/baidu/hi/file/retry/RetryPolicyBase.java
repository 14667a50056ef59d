package com.baidu.hi.file.retry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.hi.HiApplication;

public abstract class RetryPolicyBase implements RetryPolicy {
	/**
	 * 当前超时
	 */
	private long timeout;
	
	/**
	 * 总共重试次数
	 */
	private int maxRetries;
	
	/**
	 * 剩余重试次数
	 */
	private int retriesLeft;
	
	/**
	 * 每次执行的超时时间
	 */
	private long[] timeouts;
	
	RetryPolicyBase() {
	}
	
	/**
	 * 总共设置的重试次数
	 */
	private int getMaxRetries() {
		return maxRetries;
	}
	
	/**
	 * 设置剩余次数
	 */
	private void setRetriesLeft(int count) {
		retriesLeft = count;
	}
	
	@Override
	public long getTimeout() {
		// Without a per-attempt array the single timeout applies to every attempt.
		if (timeouts == null) {
			return timeout;
		} else {
			// The index grows as retries are used: with 2 retries and a 3-element array, attempts
			// read [0], [1] then [2]; an array shorter than the attempt count
			// throws.
			return timeouts[getAttemptCount() - 1];
		}
		
	}
	
	@Override
	public int getRetriesLeft() {
		return retriesLeft;
	}
	
	@Override
	public void consumeRetry() {
		// Not bounded at zero; callers must check getRetriesLeft first.
		retriesLeft--;
	}
	
	@Override
	public int getAttemptCount() {
		// First attempt counts as 1: with maxRetries 2 and none consumed, this gives 1.
		return maxRetries - retriesLeft + 1;
	}
	
	/**
	 * 设置超时
	 */
	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * 设置重试次数
	 */
	@Override
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
		// Resets the remaining count, so calling this mid-run restarts the retries.
		setRetriesLeft(getMaxRetries());
	}
	
	/**
	 * 设置多次执行的超时时间
	 */
	@Override
	public void setTimeouts(long[] timeouts) {
		this.timeouts = timeouts;
	}

	@Override
	public int getOnlineStatus() {
		// Without a context the status cannot be read, so the transfer is taken as online.
		if (HiApplication.context == null) {
			return 1;
		}
		ConnectivityManager cm = (ConnectivityManager) HiApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() ? 1 : 0;
	}
}
