/*
 * Plain data holder for one file's identifiers, name, size, digests, MIME type, base64 thumbnail
 * and uploading user, built on BaseEntity. Each of the 14 private fields has a getter and a setter
 * that return and store the value as given. No accessor validates input or derives one field from
 * another, so callers must fill related fields, such as the several digests, themselves.
 */
package com.baidu.hi.file.data.bean;

import com.baidu.hi.BaseEntity;

public class FileAppChooseItem extends BaseEntity {
    /**
     * sessionID, fileID and fid are three independent strings; setting one never fills another.
     */
    private String sessionID;
    private String fileID;
    private String fid;
    /**
     * 文件名(非路径)
     */
    private String fileName;
    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 文件的sha256
     */
    private String sha256;
    /**
     * 文件的thumb. base64编码后的数据
     */
    private String thumbBase64;
    /**
     * 文件的fmd5值
     */
    private String fmd5;
    /**
     * md5 is kept separately from fmd5 and sha256; none of the three is computed here, so each
     * holds only what a caller stored.
     */
    private String md5;
    /**
     * 文件的mime类型
     */
    private String mime;

    /**
     * 上行用户id
     */
    private long ownerID;
    /**
     * 上行用户名字
     */
    private String ownerName;

    public String getFid() {
        return fid;
    }

    public String getFileID() {
        return fileID;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns 0 until setFileSize is called, which reads the same as an empty file.
     */
    public long getFileSize() {
        return fileSize;
    }

    public String getFmd5() {
        return fmd5;
    }

    public String getMd5() {
        return md5;
    }

    public String getMime() {
        return mime;
    }

    /**
     * Defaults to 0 when no owner has been set; ownerName stays null in that case.
     */
    public long getOwnerID() {
        return ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSha256() {
        return sha256;
    }

    /**
     * The thumbnail stays as encoded text; any decoding to image bytes happens in callers.
     */
    public String getThumbBase64() {
        return thumbBase64;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFmd5(String fmd5) {
        this.fmd5 = fmd5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setOwnerID(long ownerID) {
        this.ownerID = ownerID;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setThumbBase64(String thumbBase64) {
        this.thumbBase64 = thumbBase64;
    }
}
