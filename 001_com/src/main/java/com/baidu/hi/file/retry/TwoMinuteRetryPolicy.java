/*
 * Two retries with a two-minute timeout (120000 ms).
 */
package com.baidu.hi.file.retry;

/**
 * 默认请求超时时间为2分钟
 */
public class TwoMinuteRetryPolicy extends DefaultRetryPolicy {

	public TwoMinuteRetryPolicy() {
		super();
		setMaxRetries(2);
		setTimeout(1000 * 60 * 2);
	}

}
