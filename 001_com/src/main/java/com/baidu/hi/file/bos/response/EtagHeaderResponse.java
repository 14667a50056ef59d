/*
 * Maps the status through BOS_RESP_CODE.parse and pulls the ETag from the headers, matching its
 * name case-insensitively. The value loses its first and last characters, so "\"abc\"" becomes
 * abc. A later ETag header overwrites an earlier one, and the body is ignored.
 */
package com.baidu.hi.file.bos.response;

import com.baidu.hi.file.bos.BOS_HEADER_TYPE;
import com.baidu.hi.file.bos.BOS_RESP_CODE;
import com.baidu.hi.http.HttpHeader;

public class EtagHeaderResponse extends BaseResponse{
	public String etag;

	public EtagHeaderResponse(int code, HttpHeader headers[] , String body) {
		super();

		responseCode = BOS_RESP_CODE.parse(code);
		if (headers != null) {
			for (HttpHeader header : headers) {
				if (BOS_HEADER_TYPE.ETAG.getName().equalsIgnoreCase(header.getName())) {
					if (header.getValue() != null) {
						// strip the surrounding quotes
						etag = header.getValue().substring(1, header.getValue().length() - 1);
					}
				}
			}
		}
	}
}
