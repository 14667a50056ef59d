/*
 * Plain holder that pairs an image file's md5 with its byte size.
 */
package com.baidu.hi.utils;

/**
 * An image file's md5 (upper-case hex) and size in bytes.
 */
public class ImageFileInfo {
    public String md5;
    public long size;
}
