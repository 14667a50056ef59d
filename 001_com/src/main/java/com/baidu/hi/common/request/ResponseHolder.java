/*
 * Holds a BaseResponse and an int response code that are set and read independently; until set,
 * the code is 0 and the response is null.
 */
package com.baidu.hi.common.request;

import com.baidu.hi.bean.response.BaseResponse;

public abstract class ResponseHolder {

	private BaseResponse response;
	private int responseCode;
	
	public void setResponse(final BaseResponse response) {
		this.response = response;
	}
	
	public int getResponseCode() {
		return responseCode;
	}
	
	public BaseResponse getResponse() {
		return response;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	
}
