/*
 * Callbacks a loader forwards from HttpClientMgr, each with the response code, headers and body.
 */
package com.baidu.hi.file.bos.loader;

import com.baidu.hi.http.HttpHeader;

public interface LoaderListener {
	/**
	 * 请求成功
	 */
	public void onSuccess(int code, HttpHeader[] headers, String body);

	/**
	 * 出错
	 */
	public void onFailure(int errCode, HttpHeader[] headers, String errMsg);
}
