/*
 * Retry policy with two retries and a fifteen-second timeout.
 */
package com.baidu.hi.file.retry;

public class DefaultRetryPolicy extends RetryPolicyBase{
	
	public DefaultRetryPolicy() {
		setMaxRetries(2);
		setTimeout(1000 * 15);
	}

}
