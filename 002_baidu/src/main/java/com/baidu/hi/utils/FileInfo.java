/*
 * Plain holder for a file's MD5 string and its size, defaulting to null and 0.
 */
package com.baidu.hi.utils;

/**
 * 文件信息
 */
public class FileInfo {
    /**
     * 存储的为文件的md5值
     */
    public String md5 = null;

    public long size = 0;
}
