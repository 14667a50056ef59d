/*
 * Reads the external storage root once, at class load, and keeps it empty when storage is not
 * mounted.
 */
package com.baidu.hi.file.config;

import android.os.Environment;

public class StoragePaths {

	// 扩展存储根目录
	public static String externalRootPath = "";

	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			externalRootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			externalRootPath = "";
		}
	}

}
