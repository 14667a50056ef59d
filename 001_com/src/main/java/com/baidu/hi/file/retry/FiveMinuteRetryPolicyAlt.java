/*
 * Same settings as FiveMinuteRetryPolicy: two retries, five-minute timeout.
 */
package com.baidu.hi.file.retry;

/**
 * 默认请求超时时间为5分钟
 */
public class FiveMinuteRetryPolicyAlt extends DefaultRetryPolicy {
	public FiveMinuteRetryPolicyAlt() {
		super();
		setMaxRetries(2);
		setTimeout(1000 * 60 * 5);
	}
}
