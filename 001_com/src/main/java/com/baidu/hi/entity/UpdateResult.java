/*
 * Carries the outcome of an update check or download as a mutable bean: connection and response
 * codes, display texts, optional list data, download flags and the location of a package waiting
 * to be installed. Callers fill it through setters and read it through getters. No method
 * validates or derives a value, so each field holds whatever was last set.
 */
package com.baidu.hi.entity;

import java.util.List;

public class UpdateResult {

    private int taskType;

    private int connectCode;

    private int responseCode;

    /**
     * status and statusText have setters but no getters here, and toString is the only shown code
     * that reads them.
     */
    private int status;

    private String statusText;

    private String primaryText;

    private String secondaryText;

    /**
     * Because it is typed with a wildcard, the list from getListData can be read but not added to
     * without a cast. setListData stores the reference it is given rather than a copy.
     */
    private List<?> mListData;

    /**
     * Both flags start false, so a fresh result reports no download until a setter changes them.
     */
    private boolean apkDownloaded = false;
    private boolean silentDownload = false;

    /** The downloaded package (name and path) when it waits to be installed (a forced update). */
    private String fileName;
    private String filePath;
    private boolean readyToInstall;

    public int getTaskType() {
        return taskType;
    }

    public boolean isApkDownloaded() {
        return apkDownloaded;
    }

    public boolean isSilentDownload() {
        return silentDownload;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public int getConnectCode() {
        return connectCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<?> getListData() {
        return mListData;
    }

    public void setListData(List<?> mListData) {
        this.mListData = mListData;
    }

    public void setApkDownloaded(boolean isApkDownloaded) {
        this.apkDownloaded = isApkDownloaded;
    }

    public void setSilentDownload(boolean isSilentDownload) {
        this.silentDownload = isSilentDownload;
    }

    public void setConnectCode(int mConnectCode) {
        this.connectCode = mConnectCode;
    }

    public void setResponseCode(int mResposeCode) {
        this.responseCode = mResposeCode;
    }

    public void setTaskType(int mTaskType) {
        this.taskType = mTaskType;
    }

    public void setPrimaryText(String mPrimaryText) {
        this.primaryText = mPrimaryText;
    }

    public void setSecondaryText(String mSecondaryText) {
        this.secondaryText = mSecondaryText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isReadyToInstall() {
        return readyToInstall;
    }

    public void setReadyToInstall(boolean readyToInstall) {
        this.readyToInstall = readyToInstall;
    }

    @Override
    public String toString() {
        // The text is labelled BaseEntity and leaves out the primary and secondary texts, the file
        // name and path, and the readyToInstall flag.
        return "BaseEntity [mTaskType=" + taskType + ", mConnectCode=" + connectCode
                + ", mResposeCode=" + responseCode + ", mStatus=" + status + ", mStatusText="
                + statusText + ", mListData=" + mListData + ", isApkDownloaded=" + apkDownloaded
                + ", isSilentDownload=" + silentDownload + "]";
    }

}
