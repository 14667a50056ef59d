/*
 * Base for parsed responses; the code stays UNKNOWN_ERROR until a subclass sets it from the HTTP
 * status.
 */
package com.baidu.hi.file.bos.response;

import com.baidu.hi.file.bos.BOS_RESP_CODE;

public abstract class BaseResponse {

	public BOS_RESP_CODE responseCode;

	BaseResponse() {
		responseCode = BOS_RESP_CODE.UNKNOWN_ERROR;
	}
}
