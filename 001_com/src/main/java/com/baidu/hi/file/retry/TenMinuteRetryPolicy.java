/*
 * Two retries with a ten-minute timeout (600000 ms).
 */
package com.baidu.hi.file.retry;

/**
 * 默认请求超时时间为10分钟
 */
public class TenMinuteRetryPolicy extends DefaultRetryPolicy {

	public TenMinuteRetryPolicy() {
		super();
		setMaxRetries(2);
		setTimeout(1000 * 60 * 10);
	}

}
