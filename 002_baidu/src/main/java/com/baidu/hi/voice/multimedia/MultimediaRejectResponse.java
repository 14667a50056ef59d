/*
 * Wraps a reject reply by copying the base response and reading the reason and type headers into
 * private fields; the XML body is not parsed.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.bean.response.BaseResponse;

public class MultimediaRejectResponse extends BaseResponse {

	private final int confType;
	private final int reason;
	
	public MultimediaRejectResponse(BaseResponse resp){
		this.superCommand = resp.superCommand;
		this.command = resp.command;
		this.type = resp.type;
		this.version = resp.version;
		this.seq = resp.seq;
		this.contentLength = resp.contentLength;
		this.contentType = resp.contentType;
		this.statusCode = resp.statusCode;
		this.xml = resp.xml;
		this.setLogId(resp.getLogId());
		this.reason = resp.getIntHeader("reason");
		this.confType = resp.getIntHeader("type");
	}
	
}
