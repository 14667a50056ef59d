/*
 * Mutable record for one file in a file list, combining descriptive attributes (name, size,
 * digests, URLs, uploader, times), local transfer state (local path, status, progress, download
 * state, error code, transaction id) and message ids for sender, receiver and message. Every
 * accessor simply stores or returns its field, and no method checks ranges or keeps related fields
 * in step. Consistency between pairs such as path and localPath, name and suffix, or md5 and bmd5
 * therefore rests with whoever fills the bean.
 */
package com.baidu.hi.file.data.bean;

/**
 * Desc: 文件列表文件类.
 */
public class FileDataBean {

    /** 文件名. */
    private String name;
    /** 大小. */
    private long size;
    /** 上传者. */
    private String uploadUserName;
    /** 修改时间. */
    private long modifyTime;
    /** 创建时间.*/
    private long createTime;
    /** md5. */
    private String bmd5;
    /**
     * md5 is a separate field from bmd5 above; the two are never synced, so code reading one
     * cannot assume the other is set.
     */
    private String md5;
    /**
     * A long that stays 0 until setGid is called.
     */
    private long gid;
    private String fid;
    private String download_url;
    private String thumbnail_url;
    private String path;
    /**
     * suffix is stored on its own and is not derived from name; renaming through setName leaves
     * the old suffix in place.
     */
    private String suffix;
    /**
     * localPath is independent of path; filling one never fills the other.
     */
    private String localPath;
    /**
     * time is a fourth timestamp beside createTime and modifyTime; no setter ties it to them.
     */
    private long time;
    private int status;
    /**
     * progress accepts any int; nothing clamps it to a range such as 0 to 100.
     */
    private int progress;

    /**
     * downloadState, errorCode and status are plain ints that start at 0; the class never derives
     * one from another.
     */
    private int downloadState;
    private int errorCode;
    private int transactionId;
    /** 发送方imid. */
    private long fromImid;
    /** 接收方imid（群、话题或联系人）. */
    private long toImid;
    /** 对应的消息id. */
    private String msgId;
    /** 传输方向：1 上传，2 下载. */
    private int opType;
    /** 目标类型. */
    private int targetType;
    /**
     * The fields below have no file_list column, so they live only as long as this object.
     */
    private String extraInfo;
    private int sourceType;
    private long ownerUid;
    private int isShare;
    private String shareKey;

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUploadUserName() {
        return uploadUserName;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * Stored as given; a fresh bean reports 0 here.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getBmd5() {
        return bmd5;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getFid() {
        return fid;
    }

    public long getGid() {
        return gid;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getProgress() {
        return progress;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public long getTime() {
        return time;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setUploadUserName(String uploadUserName) {
        this.uploadUserName = uploadUserName;
    }

    public void setBmd5(String bmd5) {
        this.bmd5 = bmd5;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getFromImid() {
        return fromImid;
    }

    public void setFromImid(long fromImid) {
        this.fromImid = fromImid;
    }

    public long getToImid() {
        return toImid;
    }

    public void setToImid(long toImid) {
        this.toImid = toImid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getOpType() {
        return opType;
    }

    /**
     * Accepts any int; nothing checks it against 1 or 2, and a bean that was never set reads 0,
     * which matches neither direction.
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    public int getTargetType() {
        return targetType;
    }

    /**
     * Stored unchanged, with no check of the value.
     */
    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setOwnerUid(long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setShareKey(String shareKey) {
        this.shareKey = shareKey;
    }
}
