/*
 * Maps the HTTP status through BOS_RESP_CODE.parse and keeps the raw body bytes; the headers are
 * accepted but not read.
 */
package com.baidu.hi.file.bos.response;

import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.http.HttpHeader;

public class ByteResponse extends BaseResponse {
	private final byte[] body;

	public ByteResponse(int code, HttpHeader headers[] , byte[] body) {
		super();

		responseCode = BOS_RESP_CODE.parse(code);
		this.body = body;
	}
}
