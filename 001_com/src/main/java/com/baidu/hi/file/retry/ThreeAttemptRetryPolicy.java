/*
 * Keeps the fifteen-second timeout but allows three retries instead of two.
 */
package com.baidu.hi.file.retry;

public class ThreeAttemptRetryPolicy extends DefaultRetryPolicy {
	
	/***
	 * 超时时间为15秒，重试次数为3
	 */
	public ThreeAttemptRetryPolicy() {
		super();
		setTimeout(15000L);
		setMaxRetries(3);
	}

}
