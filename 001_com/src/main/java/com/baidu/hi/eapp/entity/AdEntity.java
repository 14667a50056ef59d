/*
 * Holds one launch-page entry: the server's fields, plus local download details and first-display
 * state, with time checks against a clock value the caller passes in. isInTimeRange uses a
 * half-open window, while isExpired turns true only after endtime. So when now equals endtime, the
 * entry is neither in range nor expired. isShowable asks TimeWindowUtil about showAt only when the
 * category's mode is 1.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.widget.showcase.TimeWindowUtil;

/**
 * 启动页POJO：包括广告、点位信息
 */
public class AdEntity {

    public long starttime;
    public long endtime;
    public long updateTime;
    public String desc;
    public String pageUrl;
    public int type;
    public String resourceUrl;
    public int preview;
    public SplashCategory category;
    public String linkUrl;

    public String filePath; // 图片下载本地后的存储路径
    public String suffix;   // 图片类型
    public String md5;      // 图片md5
    public long downloadTime; // 图片下载到本地的时间

    public long showAt;     // 广告首次展示的时间
    public boolean containsAudio; // 广告真实内容里是否包含声音

    /**
     * Public factory for SplashCategory, since its type and mode fields are package-private and
     * code outside this package cannot set them directly.
     */
    public static SplashCategory newCategory(int type, int duration, int mode) {
        SplashCategory category = new SplashCategory();
        category.type = type;
        category.duration = duration;
        category.mode = mode;
        return category;
    }

    /**
     * Returns false only when category is set, its mode is 1 and TimeWindowUtil puts showAt and
     * now in its window. A null category, or any mode other than 1, always gives true.
     */
    public boolean isShowable(long now) {
        return !(this.category != null
                && this.category.mode == 1
                && TimeWindowUtil.isWithinWindow(showAt, now));
    }

    /**
     * Example: with starttime 100 and endtime 200, now 100 and now 199 are in range, but now 200
     * is not.
     */
    public boolean isInTimeRange(long now) {
        return now >= starttime && now < endtime;
    }

    public boolean isExpired(long now) {
        return now > endtime;
    }

    /**
     * The literal is the receiver, so a null suffix gives false rather than throwing, and case is
     * ignored; a gif suffix counts as video too.
     */
    public boolean isVideo() {
        return "mp4".equalsIgnoreCase(suffix) || "gif".equalsIgnoreCase(suffix);
    }

    public boolean isPreview() {
        return preview == 1;
    }

    /**
     * Needs a non-null category of type 1 with a positive duration; a duration of 0 or below gives
     * false.
     */
    public boolean hasDuration() {
        return category != null
                && category.type == 1
                && category.duration > 0;
    }

    public String getSuffix() {
        return suffix;
    }

    public static class SplashCategory {
        public int duration;
        int type;
        int mode;
    }

    @Override
    public String toString() {
        return "SplashConfEntity{" +
                "starttime=" + starttime +
                ", endtime=" + endtime +
                ", updatetime=" + updateTime +
                ", desc='" + desc + '\'' +
                ", pageurl='" + pageUrl + '\'' +
                ", type=" + type +
                ", resourceurl='" + resourceUrl + '\'' +
                ", preview=" + preview +
                ", category=" + category +
                ", linkurl='" + linkUrl + '\'' +
                ", filepath='" + filePath + '\'' +
                ", suffix='" + suffix + '\'' +
                ", md5='" + md5 + '\'' +
                ", downloadTime=" + downloadTime +
                ", showAt=" + showAt +
                ", containsAudio=" + containsAudio +
                '}';
    }
}
