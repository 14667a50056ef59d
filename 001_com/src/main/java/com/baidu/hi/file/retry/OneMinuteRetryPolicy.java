/*
 * Two retries with a one-minute timeout (60000 ms).
 */
package com.baidu.hi.file.retry;

/**
 * 默认请求超时时间为1分钟
 */
public class OneMinuteRetryPolicy extends DefaultRetryPolicy {

	public OneMinuteRetryPolicy() {
		super();
		setMaxRetries(2);
		setTimeout(1000 * 60 * 1);
	}

}
