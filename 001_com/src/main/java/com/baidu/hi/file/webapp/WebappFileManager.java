/*
 * A lazily created singleton that reads an app's webapp root directory through
 * AsyncFileOps.readFile.
 */
package com.baidu.hi.file.webapp;

import android.content.Context;

import com.baidu.hi.file.config.StoragePaths;

/**
 * Async file operations on webapp root directories
 */
public class WebappFileManager extends AsyncFileOps {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile WebappFileManager instance;

	private WebappFileManager() {

	}

	public static WebappFileManager getInstance() {
		if (instance == null) {
			synchronized (WebappFileManager.class) {
				if (instance == null) {
					instance = new WebappFileManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the webapp root of the given app; uses external storage when context is null.
	 */
	public void readWebappRoot(Context context, final long userId,
			final String appName, FileOperationCallback callback) {
		// The path is base, then a user part, then "/", appName and "/". For userId 0 the user
		// part is "/BaiduHi/common/webapp/root/", which has no "[1]", so replace changes nothing;
		// for userId 42 it is "/BaiduHi/42/webapp/root/".
		if (context == null) {
			readFile(StoragePaths.externalRootPath
					+ (userId == 0 ? "/BaiduHi/common/webapp/root/".
							replace("[1]", userId + "") : "/BaiduHi/"
							+ "[1]/webapp/root/".replace("[1]", userId + ""))
					+ "/" + appName + "/", callback);
		} else {
			readFile(context.getFilesDir().getAbsolutePath()
					+ (userId == 0 ? "/BaiduHi/common/webapp/root/".
							replace("[1]", userId + "") : "/BaiduHi/"
							+ "[1]/webapp/root/".replace("[1]", userId + ""))
					+ "/" + appName + "/", callback);
		}
	}

}
