package com.baidu.hi.eapp.entity;

/**
 *
 * chat log upload param.
 */
public class ParamsEntity extends IssueContentEntity {

    /** begintime **/
    private long beginTimestamp;

    /** endtime **/
    private long endTimestamp;

    /** destUrl **/
    private String destUrl;

    /** force **/
    private boolean force;

    /** The kind of upload: "1" for one the client asks for itself; unset for a server command. **/
    private String uploadType;

    /**
     *  the beginTime to set
     * @param beginTimestamp
     */
    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    /**
     *  the endTime to set
     * @param endTimestamp
     */
    public void setEndTimestamp(long endTimestamp) {
        // Stored as given; nothing here checks it against beginTimestamp.
        this.endTimestamp = endTimestamp;
    }

    /**
     *  the destUrl to set
     * @param destUrl
     */
    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    /**
     *  the force to set
     * @param force
     */
    public void setForce(String force) {
        // Only the exact string "1" enables force; null, "true" or " 1" all leave it false.
        this.force = "1".equals(force);
    }

    /**
     * Printed as UploadLogEntity; IssueCommandEntity's toString includes this text.
     */
    @Override
    public String toString() {
        return "UploadLogEntity [beginTimestamp=" + beginTimestamp + ", endTimestamp=" + endTimestamp + ", destUrl=" + destUrl + ", force=" + force + "]";
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    /**
     *
     * @return beginTimestamp
     */
    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    /**
     *
     * @return endTimestamp
     */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     *
     * @return destUrl
     */
    public String getDestUrl() {
        return destUrl;
    }

    /** 
     * @return force
     */
    public boolean isForce() {
        return force;
    }
}
