/*
 * Holds the result of sending a file: the fid, sender, receiver, send time, and an error code and
 * message. The constructor sets errorCode to -1, so a result reads as failed until 0 is stored;
 * toString joins the fields with "|".
 */
package com.baidu.hi.file.data;

/**
 * 发送文件返回的信息
 */
public class FileSendInfo {

	public FileSendInfo() {
		this.fid = null;
		this.fromImid = 0;
		this.toImid = 0;
		this.sendTime = 0;
		this.errorCode = -1;
		this.errorMsg = null;
	}
	
	/**
	 * fid
	 */
	public String fid;
	
	/**
	 * 发送方
	 */
	long fromImid;
	
	/**
	 * 接收方
	 */
	long toImid;
	
	/**
	 * 发送时间
	 */
	long sendTime;
	
	/**
	 * 为0代表成功
	 */
	public int errorCode;
	
	/**
	 * 错误信息
	 */
	String errorMsg;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("fid:").append(fid).append("|");
		sb.append("fromImid:").append(fromImid).append("|");
		sb.append("toImid").append(toImid).append("|");
		sb.append("sTime:").append(sendTime).append("|");
		sb.append("eCode:").append(errorCode).append("|");
		sb.append("eMsg").append(":").append(errorMsg);
		return sb.toString();
	}
}
