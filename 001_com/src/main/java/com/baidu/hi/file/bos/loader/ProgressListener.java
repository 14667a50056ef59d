package com.baidu.hi.file.bos.loader;

/**
 * done and total are in bytes, as the HTTP layer reports them.
 */
public interface ProgressListener {
	/**
	 * 进度回调
	 *
	 * @param done 已完成大小
	 * @param total 整体大小
	 */
	public void onProgress(long done, long total);
}
