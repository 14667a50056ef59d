/*
 * Enum of result codes reported by the file-share server and by the client side, each holding its
 * integer code; parse maps a raw code from a reply to its constant.
 */
package com.baidu.hi.file.fileshare;

/**
 * 
 *
 *         fshare错误码
 */
public enum FSHARE_RESP_CODE {
	OK(0),
	FAST_UPLOAD(1),
	FILE_EXIST(30005),
	EXCEED_QUOTA(30003),
	BDUSS_EXPIRE(30001),
	BDUSS_ERROR(10000),
	PARAM_ERROR(10001),
	FNAME_ERROR(10002),
	FTYPE_ERROR(10003),
	NO_PERMI(10004),
	NO_SPACE(10005),
	AUTH_FAIL(10006),
	FILE_NOEXIST(10007),
	DOUBLE_FILE_NOEXIST(30015),
	SERVER_ERROR(10008),
	THUMB_NOEXIST(10009),
	ERROR(100010),

    SHARE_EXPIRATION(30024), // 文件已过期

	// # 客户端错误
	SEND_TIMEOUT(20001), GET_NETWORK_ERROR(20002), UNKNOWN(20003);

	final int code;

	FSHARE_RESP_CODE(int code) {
		this.code = code;
	}

	/**
	 * Scans all constants for an equal code; the codes are distinct, and anything unknown falls
	 * back to ERROR, so parse(30005) gives FILE_EXIST while parse(12345) gives ERROR.
	 */
	public static FSHARE_RESP_CODE parse(int code) {
		FSHARE_RESP_CODE respCode = ERROR;
		for (FSHARE_RESP_CODE resp : FSHARE_RESP_CODE.values()) {
			if (resp.getCode() == code) {
				respCode = resp;
				break;
			}
		}
		return respCode;
	}

	public int getCode() {
		return code;
	}
}
