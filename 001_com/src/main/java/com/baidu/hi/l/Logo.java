/*
 * A plain data holder for one row of the logo table. LogoDao copies every field here to and from
 * the columns _id, from_time, to_time, add_time, image_url, image_md5 and file_size.
 */
package com.baidu.hi.l;

/**
 * *Logo的bean*.
 */
public class Logo {
    /**
     * LogoDao writes this to the _id column, so the caller's value is stored as the row id.
     */
    private long id;
    private long fromTime;
    private long toTime;
    private long addTime;
    private long fileSize;
    /**
     * Can be null; LogoDao.toValues puts it into ContentValues as it is.
     */
    private String md5;
    /**
     * Stored as image_url, the column that findByImageUrl matches on.
     */
    private String url;


    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public long getAddTime() {
        return addTime;
    }
    public void setFromTime(long fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
