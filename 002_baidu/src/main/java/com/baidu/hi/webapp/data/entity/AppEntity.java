/*
 * Plain holder for one row of the local app table. Every field has a getter and a setter that
 * store and return it with no checks, copies or defaults. Until set, numbers are 0, booleans false
 * and strings null, so readers must treat null text as absent. The object is mutable and
 * unsynchronized, and toString is its only behaviour.
 */
package com.baidu.hi.webapp.data.entity;

/**
 * A web app installed or known on the device, as the local app table keeps it.
 */
public class AppEntity {
    /**
     * Numeric row id, kept apart from appKey; its accessors are spelled getID and setID.
     */
    private int id;
    private String appKey;
    private String upgradeUrl;
    private String downloadUrl;
    private String downloadFrom;
    private String thumbnailUrl;
    private String detailScreenshotUrl;
    private String packageName;
    private String displayName;
    private String description;
    /**
     * Held as a long, so sizes past Integer.MAX_VALUE bytes still fit.
     */
    private long totalSize;
    private int mimeType;
    private boolean baiduer;
    /**
     * Version text kept beside the int versionCode; nothing here keeps the two consistent, so they
     * must be set together.
     */
    private String version;
    private int versionCode;
    private String gotoUrl;
    /**
     * Raw int with no range check; toString prints it.
     */
    private int status;
    private int nextVersion;
    /**
     * Kept as text and never parsed, so any format is stored exactly as given.
     */
    private String lastUpdateTime;
    private int pointCount;
    private String downloadPath;
    private int rank;
    private String shortcutFilePath;
    private boolean visibleDownloadUi;
    /**
     * Plain int; nothing here compares it with the running device.
     */
    private int minApiLevel;
    /**
     * The rating and its count are stored separately, and no average is worked out here.
     */
    private float rating;
    private long ratingCount;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFrom() {
        return downloadFrom;
    }

    public void setDownloadFrom(String downloadFrom) {
        this.downloadFrom = downloadFrom;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDetailScreenshotUrl() {
        return detailScreenshotUrl;
    }

    public void setDetailScreenshotUrl(String detailScreenshotUrl) {
        this.detailScreenshotUrl = detailScreenshotUrl;
    }

    /**
     * The accessors are named getPackage and setPackage rather than after the field packageName.
     */
    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isBaiduer() {
        return baiduer;
    }

    public void setBaiduer(boolean baiduer) {
        this.baiduer = baiduer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNextVersion() {
        return nextVersion;
    }

    public void setNextVersion(int nextVersion) {
        this.nextVersion = nextVersion;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getShortcutFilePath() {
        return shortcutFilePath;
    }

    public void setShortcutFilePath(String shortcutFilePath) {
        this.shortcutFilePath = shortcutFilePath;
    }

    public boolean isVisibleDownloadUi() {
        return visibleDownloadUi;
    }

    public void setVisibleDownloadUi(boolean visibleDownloadUi) {
        this.visibleDownloadUi = visibleDownloadUi;
    }

    public int getMinApiLevel() {
        return minApiLevel;
    }

    public void setMinApiLevel(int minApiLevel) {
        this.minApiLevel = minApiLevel;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public long getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    /**
     * Prints only appKey, packageName, version and status; a null string prints as null.
     */
    @Override
    public String toString() {
        return "AppEntity{appKey=" + appKey + ", packageName=" + packageName + ", version=" + version + ", status=" + status + "}";
    }
}
