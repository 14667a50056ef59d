/*
 * fastjson-bound bean whose short field names match the keys of a file hit's "extends" object,
 * bound by name. Every field stays null, 0 or false when its key is absent, so a false flag may
 * also mean the value was never sent.
 */
package com.baidu.hi.search.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * The "extends" part of a file search hit: file name (fn), file id (fid), md5 (fm), uploader
 * (up), file type (ft) and upload time (dt), and what the user may do with the file.
 */
public class Extends extends BaseEntity {

    private String fn;
    private String fid;
    private String fm;
    private String up;
    /**
     * A numeric file type code, not a name or an extension.
     */
    private int ft;
    /**
     * A long, wide enough for a millisecond timestamp; it is 0 when absent.
     */
    private long dt;
    private boolean canDelete;
    private boolean alreadyDownload;

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    public int getFt() {
        return ft;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isAlreadyDownload() {
        return alreadyDownload;
    }

    public void setAlreadyDownload(boolean alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }
}
