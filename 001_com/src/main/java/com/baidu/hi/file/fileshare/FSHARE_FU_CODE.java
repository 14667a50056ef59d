/*
 * Enum for the integer fu field of upload replies, with a parse that turns a raw value into a
 * constant.
 */
package com.baidu.hi.file.fileshare;

/**
 * 
 *
 *         fshare的上传下载接口的fu字段的值定义
 */
public enum FSHARE_FU_CODE {
	FALSE(0), TRUE(1);

	final int code;

	FSHARE_FU_CODE(int code) {
		this.code = code;
	}

	private int getCode() {
		return this.code;
	}

	/**
	 * Scans both constants for an equal code; any unmatched value falls back to FALSE, so parse(1)
	 * gives TRUE and parse(7) gives FALSE.
	 */
	public static FSHARE_FU_CODE parse(int chatPort) {
		FSHARE_FU_CODE fuCode = FALSE;
		for (FSHARE_FU_CODE respCode : FSHARE_FU_CODE.values()) {
			if (respCode.getCode() == chatPort) {
				fuCode = respCode;
				break;
			}
		}
		return fuCode;
	}
}
