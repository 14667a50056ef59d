package com.baidu.hi.email.models;

/**
 * @ClassName: EmailDetailInfo
 * @Description: EmailDetailInfo
 */
public class EmailDetailInfo {
    /** ID */
    private String mId;
    /** 发件人名称 */
    private String fromName;
    /** 开始时间 */
    private long mStartTime;
    /** 结束时间 */
    private long endTime;
    /** 最后更新时间 */
    private long mLastUpdateTime;
    /** 主题 */
    private String mSubject;
      /**日期**/
    private long dateReceived;
      /**ID**/
    private String folderId;

	/**
	 * Setter for DateReceived.
	 *
	 * @param dateReceived the dateReceived to set
	 */
	public void setDateReceived(long dateReceived) {
		this.dateReceived = dateReceived;
	}

	/**
	 * Setter for FolderId.
	 *
	 * @param folderId the folderId to set
	 */
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

    /**
     * @return the endTime
     */
    public long getEndTime() {
        return endTime;
    }
    /**
     * @return the fromName
     */
    public String getFromName() {
        return fromName;
    }
    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }
    /**
     * @return the mLastUpdateTime
     */
    public long getLastUpdateTime() {
        return mLastUpdateTime;
    }
    /**
     * @return the mStartTime
     */
    public long getStartTime() {
        return mStartTime;
    }
    /**
     * @return the mSubject
     */
    public String getSubject() {
        return mSubject;
    }
    
    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    /**
     * @param fromName the fromName to set
     */
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
    /**
     * @param mId the mId to set
     */
    public void setId(String mId) {
        this.mId = mId;
    }
    /**
     * @param mLastUpdateTime the mLastUpdateTime to set
     */
    public void setLastUpdateTime(long mLastUpdateTime) {
        this.mLastUpdateTime = mLastUpdateTime;
    }
    /**
     * @param mStartTime the mStartTime to set
     */
    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }
    /**
     * @param mSubject the mSubject to set
     */
    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

	/**
	 * Getter for DateReceived.
	 *
	 * @return the dateReceived
	 */
	public long getDateReceived() {
		return dateReceived;
	}
}
