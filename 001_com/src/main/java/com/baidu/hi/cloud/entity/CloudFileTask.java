/*
 * Carries one cloud storage transfer, an upload or a download, from the code that starts it to the
 * code that runs it, together with the listener that hears the result. It is a plain holder:
 * fields are set through setters before the task is handed on and read back through getters, with
 * no checks. The meaning of filePath and transferMode depends on the transaction value.
 */
package com.baidu.hi.cloud.entity;

import com.baidu.hi.cloud.transfer.CloudTransferListener;

/**
 * 说明：一次云存储上传或下载的任务，结果通过 transferListener 回调
 */
public class CloudFileTask {

    /** 1 上传, 0 下载 */
    private int transaction;

    /** 调用方附带的对象，回调时原样带回 */
    private Object object;

    /** 上传时作为文件分类 (category) 传给服务器 */
    private int transferMode;

    /** 上传时为文件完整路径；下载时为存放目录 */
    private String filePath;

    private String fileName;

    private String fileType;

    /**
     * Kept as a long, so sizes above Integer.MAX_VALUE bytes fit.
     */
    private long fileSize;

    private String fileMd5;

    private String fid;

    /**
     * Stored as given, null included; the task itself never calls it.
     */
    private CloudTransferListener transferListener;

    public int getTransaction() {
        return transaction;
    }

    public void setTransaction(int transaction) {
        this.transaction = transaction;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public CloudTransferListener getTransferListener() {
        return transferListener;
    }

    public void setTransferListener(CloudTransferListener transferListener) {
        this.transferListener = transferListener;
    }

    /**
     * Lists every field except object and transferListener, so logging a task never calls toString
     * on the caller's attachment or on the listener.
     */
    @Override
    public String toString() {
        return "CloudFileTask [transaction=" + transaction + ", fid=" + fid + ", fileName=" + fileName
                + ", fileType=" + fileType + ", fileSize=" + fileSize + ", fileMd5=" + fileMd5
                + ", filePath=" + filePath + ", transferMode=" + transferMode + "]";
    }
}
