/*
 * File categories with integer codes. parse scans the constants and returns UNKNOWN when no code
 * matches, e.g. 23.
 */
package com.baidu.hi.file.bos;

/**
 * 文件类型
 */
public enum FILE_TYPE {

	UNKNOWN(0), DOCUMENT(1), IMAGE(2), MUSIC(3), VIDEO(4), ZIP(5), APK(6), OTHERS(7),
	/**
	 * FileTypeHelper.getFileType never returns DOCUMENT, FOLDER, NOT_FOLDER or ALL.
	 */
	FOLDER(8), NOT_FOLDER(9), ALL(10),
	TXT(11), WORD(12), EXCEL(13), PPT(14), PDF(15), PS(16), AI(17), AE(18), PAGES(19), NUMBER(20), KEY(21), AXURE(22);

	final int code;

	FILE_TYPE(int code) {
		this.code = code;
	}

	public final static FILE_TYPE parse(int code) {
		for (FILE_TYPE type : FILE_TYPE.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public int getCode() {
		return this.code;
	}

}
