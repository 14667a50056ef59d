/*
 * Mutable holder for one file upload or download task. It keeps the task id, file name, size and
 * md5, the remote url and two local paths, progress, offset, offchunk, reference count, status, a
 * direction flag and a TransferState. It enforces no relation between these values: each setter
 * stores its argument as given, and the only other behaviour is a text dump in toString.
 */
package com.baidu.hi.group.bean;

import com.baidu.hi.http.TransferState;

public class GroupAppFileEntity {

    private String taskId; // task id
    private String name; // 文件名字
    private long size; // 文件大小
    private String md5; // 文件md5值
    private String url;
    private String fileStaticPath;
    /**
     * Stored as given with no range check, so nothing here limits it to a fraction or a
     * percentage.
     */
    private float process; // 上传或者下载进度
    private long offset;
    /**
     * Only a plain setter changes it, and this class has no increment or decrement helpers, so any
     * counting is done by whoever calls setReferenceCount.
     */
    private int referenceCount; // 引用次数
    private int status;
    private int offchunk;
    /**
     * Kept as a plain int; this class defines no named values for it.
     */
    private int uploadOrDownload;
    private String filePath; // 上传或者下载的文件路径
    private boolean enabled = true;

    /**
     * Null until setTaskState is called, and unlike the other transfer fields it is not part of
     * toString.
     */
    private TransferState taskState;

    public String getTaskId() {
        return taskId;
    }

    public String getFileStaticPath() {
        return fileStaticPath;
    }

    public float getProcess() {
        return process;
    }

    public long getOffset() {
        return offset;
    }

    public int getReferenceCount() {
        return referenceCount;
    }

    public int getOffchunk() {
        return offchunk;
    }

    public int getUploadOrDownload() {
        return uploadOrDownload;
    }

    public String getFilePath() {
        return filePath;
    }

    public TransferState getTaskState() {
        return taskState;
    }

    public void setTaskState(TransferState taskState) {
        this.taskState = taskState;
    }


    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setReferenceCount(int referenceCount) {
        this.referenceCount = referenceCount;
    }

    public void setOffchunk(int offchunk) {
        this.offchunk = offchunk;
    }

    public void setUploadOrDownload(int uploadOrDownload) {
        this.uploadOrDownload = uploadOrDownload;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setFileStaticPath(String fileStaticPath) {
        this.fileStaticPath = fileStaticPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a single-line dump with fields separated by " | "; filePath, the enabled flag and
     * taskState are not printed.
     */
    @Override
    public String toString() {
        return "GroupAppFileEntity: " +
                "taskID:" + taskId +
                " | " +
                "name:" + name +
                " | " +
                "size:" + size +
                " | " +
                "md5: " + md5 +
                " | " +
                "url:" + url +
                " | " +
                "fileStaticPath:" + fileStaticPath +
                " | " +
                "process:" + process +
                " | " +
                "offset:" + offset +
                " | " +
                "referenceCount:" + referenceCount +
                " | " +
                "status:" + status +
                " | " +
                "Offchunk:" + offchunk +
                " | " +
                "uploadOrDownload: " + uploadOrDownload;

    }

    public void setProcess(float process) {
        this.process = process;
    }
}
