/*
 * Holds the outcome of compressing one image as public fields set and read directly: the
 * compressed image's size, dimensions, MD5, bitmap and paths, plus the full image's MD5 and size.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;

/**
 * 图片压缩之后的结果信息
 */
public class CompressResult {
	public int result = 1;  // 压缩结果
	public int image_width = 0; // 压缩后图片的宽
	public int image_height = 0;    // 压缩后图片的高
	public Bitmap bitmap = null;    // 压缩后图片

	public String md5 = null;   // 压缩后图片的MD5
	public long size = 0;   // 压缩后图片的大小
	public String originalPath; // 原始图片的路径
	public String path; // 图片路径
	public boolean isFullImage = false; // 是否是原图.
	public String xlargeMd5 = null;   // 原图的MD5
	public long xlargeSize = 0;   // 原图的大小

	@Override
	public String toString() {
		return "ImageCompressedResult{" +
				"result=" + result +
				", image_width=" + image_width +
				", image_height=" + image_height +
				", bitmap=" + bitmap +
				", md5='" + md5 + '\'' +
				", size=" + size +
				", originalPath='" + originalPath + '\'' +
				", path='" + path + '\'' +
				", isFullImage=" + isFullImage +
				", xlargeMd5='" + xlargeMd5 + '\'' +
				", xlargeSize=" + xlargeSize +
				'}';
	}
}
