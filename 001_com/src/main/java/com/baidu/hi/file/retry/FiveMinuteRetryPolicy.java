/*
 * Keeps the default two retries and raises the timeout to five minutes.
 */
package com.baidu.hi.file.retry;

/**
 * 默认请求超时时间为5分钟
 */
public class FiveMinuteRetryPolicy extends DefaultRetryPolicy {

	public FiveMinuteRetryPolicy() {
		super();
		setMaxRetries(2);
		setTimeout(1000 * 60 * 5);
	}

}
