/*
 * Plain holder for one cloud-stored record, with a getter and setter for each field.
 * CloudStorageDBUtil copies uniqueId, cid, data, seq, listType and status to and from table
 * columns. position and code are not part of that mapping.
 */
package com.baidu.hi.cloud.entity;

/**
 * 说明：存储在云存储的data对象
 */
public class CloudEntity {

    private int position;

    /**
     * Defaults are empty strings for uniqueId and data, 0 for cid and seq, and -1 for listType and
     * status.
     */
    private String uniqueId = "";
    
    private long cid = 0;
    
    /** 数据内容 */
    private String data = "";
    
    private int seq = 0;

    /**
     * A new entity carries -1 here until a list type is set, which keeps it apart from type 0.
     */
    private int listType = -1;
    private int status = -1;

    private int code;

    public CloudEntity() {
        super();
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public long getCid() {
        return cid;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getSeq() {
        return seq;
    }

    public int getListType() {
        return listType;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public String toString() {
        // Includes code but omits position, and prints data in full.
        return "CloudEntity [_id=" + uniqueId + ", cid=" + cid + ", data=" + data + ", seq=" + seq + ", listType="
                + listType + ", status=" + status + ", code=" + code + "]";
    }

}
