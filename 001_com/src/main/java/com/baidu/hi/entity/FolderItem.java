/*
 * Plain record for one folder media entry: path, width, size, video flag and time span.
 */
package com.baidu.hi.entity;

public class FolderItem {
    public String path;
    public int width = 0;
    public boolean isVideo;
    public long size;
    public long duration;//视频时长
    public long startTime;//开始时间戳
    public long endTime;//结束时间戳
}
