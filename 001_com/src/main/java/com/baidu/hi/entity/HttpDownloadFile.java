/*
 * Carries the details and progress of one file download: its server id, name, checksum, size and
 * URLs, where it is saved, its percent and status, and the listeners to notify. Every member is a
 * plain field with a getter and setter, and none of them checks its input. Any consistency between
 * status, percent and isGoing has to be kept by the callers that set them.
 */
package com.baidu.hi.entity;

import com.baidu.hi.BaseEntity;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.logic.DownloadManager.DownloadListener;

import java.io.Serializable;
import java.util.List;

public class HttpDownloadFile extends BaseEntity implements Serializable {
    /**
     * Named status codes. setStatus stores any int unchecked, the field starts at STATUS_NOT_EXIST
     * (0), and no codes between 0 and 6 are defined here.
     */
    public static final int STATUS_NOT_EXIST = 0;
    public static final int STATUS_DELETE = 6;
    public static final int STATUS_START = 7;
    public static final int STATUS_RESUME = 8;
    public static final int STATUS_PENDING = 9;
    private String fid;
    private String name;
    private String md5;
    private long file_size;
    private String download_url;
    private String thumbnail_url;
    private String extension;
    //最终保存路径
    private String fileLocalPath;
    //文件下载完成时间
    private long finishTime;
    //下载进度
    private int percent;
    //是否正在下载
    private boolean isGoing;
    //下载通知的时间间隔
    private int progressStep = 1;
    //状态
    private int status = STATUS_NOT_EXIST;
    //同一个消息保存多个状态，DownloadFile跟message相对应 key
    private String primaryKey;
    //此文件所有的下载与上传的成功失败回调接口
    private List<DownloadListener> listeners;

    //文件类型
    private FILE_TYPE fileType;

    public FILE_TYPE getFileType() {
        return fileType;
    }

    public void setFileType(FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public boolean isGoing() {
        return isGoing;
    }

    public void setGoing(boolean isGoing) {
        this.isGoing = isGoing;
    }

    /**
     * Returns the held list itself, not a copy, so callers that add or remove listeners change
     * what this download notifies. It is null until setCallbacks is called.
     */
    public List<DownloadListener> getCallbacks() {
        return listeners;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * through getCallbacks.
     */
    public void setCallbacks(List<DownloadListener> callbacks) {
        this.listeners = callbacks;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getProgressStep() {
        return progressStep;
    }

    /**
     * progressStep starts at 1 and is stored unchecked, so zero or negative steps are kept as
     * given.
     */
    public void setProgressStep(int progressStep) {
        this.progressStep = progressStep;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public long getFinishTime() {
        return finishTime;
    }

    /**
     * finishTime is a plain long with no unit or range enforced here; it stays 0 until set.
     */
    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }
}
