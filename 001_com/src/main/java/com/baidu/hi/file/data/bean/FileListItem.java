/*
 * Mutable file-list entry for business logic, holding short-named attributes as callers set them,
 * plus two flags, canDelete and alreadyDownload, that start false. Accessors return fields
 * unchanged except getUploadTime, which turns the seconds value ut into milliseconds. toString
 * prints most fields as name=value pairs for debugging output.
 */
package com.baidu.hi.file.data.bean;

import com.baidu.hi.file.bos.FILE_TYPE;

/**
 * Description： 业务逻辑的文件列表类型
 */
public class FileListItem {
    private int dt;
    /**
     * 文件的唯一标识
     */
    private String fid;

    /**
     * 文件类型
     */
    private FILE_TYPE fileType;
    /**
     * 文件md5值
     */
    private String fm;
    /**
     * 文件名称
     */
    private String fn;
    /**
     * 文件大小 B
     */
    private long fs;

    /**
     * 文件的类型
     */
    private int ft;

    /**
     * 资源类型
     */
    private int rt;
    /**
     * 文件属主名
     */
    private String up;

    /**
     * 文件属主id
     */
    private long upuid;

    /**
     * 文件最后保存时间，10位计时(秒)
     */
    private long ut;
    /**
     * 文件归属的用户的id
     */
    private long uu;

    /**
     * canDelete starts false and is never computed from upuid or uu here; callers decide it and
     * set it explicitly.
     */
    private boolean canDelete;

    /**
     * 是否已下载
     */
    private boolean alreadyDownload;

    public int getDt() {
        return dt;
    }

    public String getFid() {
        return fid;
    }

    /**
     * Returns null until setFileType is called; the int ft is stored separately and is not
     * converted into this enum.
     */
    public FILE_TYPE getFileType() {
        return fileType;
    }

    public String getFm() {
        return fm;
    }

    public String getFn() {
        return fn;
    }

    public long getFs() {
        return fs;
    }

    public int getFt() {
        return ft;
    }

    public int getRt() {
        return rt;
    }

    public String getUp() {
        return up;
    }

    /**
     * Multiplying by 1000L keeps the arithmetic in long: ut = 1500000000 gives 1500000000000.
     * Callers that need the raw seconds use getUt instead.
     */
    public long getUploadTime() {
        return ut * 1000L;
    }

    public long getUpuid() {
        return upuid;
    }

    /**
     * The raw seconds value as set; getUploadTime gives the same instant in milliseconds.
     */
    public long getUt() {
        return ut;
    }

    public long getUu() {
        return uu;
    }

    public boolean isAlreadyDownload() {
        return alreadyDownload;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setAlreadyDownload(boolean alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileType(FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public void setFs(long fs) {
        this.fs = fs;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public void setUpuid(long upuid) {
        this.upuid = upuid;
    }

    public void setUt(long ut) {
        this.ut = ut;
    }

    public void setUu(long uu) {
        this.uu = uu;
    }

    @Override
    public String toString() {
        // Prints most fields but leaves out fileType and upuid, so two items differing only in
        // those print identically.
        return "FileListItem{" +
                "fn='" + fn + '\'' +
                ", fid='" + fid + '\'' +
                ", fs=" + fs +
                ", fm='" + fm + '\'' +
                ", uu=" + uu +
                ", up='" + up + '\'' +
                ", ut=" + ut +
                ", ft=" + ft +
                ", dt=" + dt +
                ", rt=" + rt +
                ", canDelete=" + canDelete +
                ", alreadyDownload=" + alreadyDownload +
                '}';
    }
}
