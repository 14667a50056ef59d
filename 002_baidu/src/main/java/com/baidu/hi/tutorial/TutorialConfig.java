/*
 * Holds a tutorial configuration parsed from a JSON string: a result code, an md5, a timestamp and
 * an array of points. Each point carries an id, a bury id, a time window, a frequency and a
 * current frequency, flags, and an optional resource of title, texts and picture URLs. parse fills
 * the object with fastjson, updateFrequency changes one point's current frequency by bury id, and
 * value equality across all three classes lets two configurations be compared field by field.
 */
package com.baidu.hi.tutorial;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.baidu.hi.utils.HashUtils;

import java.util.Arrays;

public class TutorialConfig {

    private int code;
    private String md5;
    private long timestamp;
    private TutorialPoint[] points;

    @Nullable
    public static TutorialConfig parse(String result) {
        // SupportNonPublicField lets fastjson set private fields directly, and many fields here
        // and in the nested classes have no setter. The result is marked nullable, so callers must
        // check for null.
        return JSON.parseObject(result, TutorialConfig.class, Feature.SupportNonPublicField);
    }

    /**
     * 更新埋点频率
     *
     * @param buryId           埋点的bury_id
     * @param frequencyCurrent 当前的频率
     */
    public void updateFrequency(String buryId, int frequencyCurrent) {
        // A null or empty points array leaves nothing to update.
        if (points == null || points.length <= 0) {
            return;
        }

        // Stops at the first point whose buryId matches, so with duplicate bury ids only the
        // earliest one in the array changes.
        for (TutorialPoint point : points) {
            if (point.buryId.equals(buryId)) {
                point.setFrequencyCurrent(frequencyCurrent);
                return;
            }
        }
    }

    public void setPoints(TutorialPoint[] points) {
        this.points = points;
    }

    public TutorialPoint[] getPoints() {
        return points;
    }

    public int getCode() {
        return code;
    }

    public String getMd5() {
        return md5;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares classes with getClass rather than instanceof, so a subclass instance never
        // equals a TutorialConfig.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TutorialConfig that = (TutorialConfig) o;

        if (code != that.code) {
            return false;
        }
        if (timestamp != that.timestamp) {
            return false;
        }
        if (!HashUtils.equals(md5, that.md5)) {
            return false;
        }

        // Arrays.equals compares the points pairwise with TutorialPoint.equals and depends on
        // order. The same points in a different order make two configurations unequal.
        return Arrays.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal configurations get equal hash
        // codes.
        int result = HashUtils.hash(code, md5, timestamp);
        result = 31 * result + Arrays.hashCode(points);
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static class TutorialPoint {

        private String uniqueId;
        private long timestamp;
        /**
         * Package-private, and read directly by updateFrequency in the enclosing class.
         */
        String buryId;

        private long startTime;
        private long endTime;
        private int frequency;
        int frequencyCurrent;
        private int type;
        private int needResource;
        private boolean disable; // 是否禁用
        /**
         * Set while merging a fresh list from the server: the server no longer lists this point.
         */
        private boolean deleted;

        private TutorialResource resource;


        public String getBuryId() {
            return buryId;
        }

        public int getFrequencyCurrent() {
            return frequencyCurrent;
        }

        public int getNeedResource() {
            return needResource;
        }

        public TutorialResource getResource() {
            return resource;
        }

        public void setFrequencyCurrent(int frequencyCurrent) {
            this.frequencyCurrent = frequencyCurrent;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getFrequency() {
            return frequency;
        }

        public int getType() {
            return type;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        /**
         * 判断是否到期,是否已过期
         */
        public boolean isEnded() {
            long currentTime = System.currentTimeMillis();
            // True only once the current time is strictly past endTime; a point that has not
            // started yet is not ended.
            return endTime < currentTime;
        }

        /**
         * 判断是否超过指定时间窗口
         */
        public boolean isOutsideTimeWindow() {
            long currentTime = System.currentTimeMillis();
            // Both bounds are inclusive. With startTime 100 and endTime 200, times 100 and 200 are
            // inside, while 99 and 201 are outside; at 99 isEnded is still false.
            return !(startTime <= currentTime && endTime >= currentTime);
        }

        public boolean isDisable() {
            return disable;
        }

        public void setDisable(boolean disable) {
            this.disable = disable;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TutorialPoint point = (TutorialPoint) o;

            // Compares every field except deleted, so marking a point deleted changes neither
            // equality nor hashCode.
            if (timestamp != point.timestamp) {
                return false;
            }
            if (startTime != point.startTime) {
                return false;
            }
            if (endTime != point.endTime) {
                return false;
            }
            if (frequency != point.frequency) {
                return false;
            }
            if (frequencyCurrent != point.frequencyCurrent) {
                return false;
            }
            if (type != point.type) {
                return false;
            }
            if (needResource != point.needResource) {
                return false;
            }
            if (disable != point.disable) {
                return false;
            }
            if (!HashUtils.equals(uniqueId, point.uniqueId)) {
                return false;
            }
            if (!HashUtils.equals(buryId, point.buryId)) {
                return false;
            }
            return HashUtils.equals(resource, point.resource);

        }

        @Override
        public int hashCode() {
            // Hashes the same eleven fields that equals compares and leaves out deleted.
            return HashUtils.hash(uniqueId,
                    timestamp, buryId, startTime, endTime,
                    frequency, frequencyCurrent, type,
                    needResource, resource, disable);
        }

        @Override
        public String toString() {
            // Labels use snake_case names rather than the Java field names.
            return "Point{" +
                    "bury_id='" + buryId + '\'' +
                    ", start_time=" + startTime +
                    ", end_time=" + endTime +
                    ", frequency=" + frequency +
                    ", frequency_current=" + frequencyCurrent +
                    ", type=" + type +
                    ", need_resource=" + needResource +
                    ", resource=" + resource +
                    ", unique_id=" + uniqueId +
                    ", timestamp=" + timestamp +
                    ", disable=" + disable +
                    '}';
        }

    }


    public static class TutorialResource {

        private String title;
        private String[] texts;
        private String[] picUrls;

        public String[] getTexts() {
            return texts;
        }

        public String[] getPicUrls() {
            return picUrls;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TutorialResource res = (TutorialResource) o;
            // The title is compared with HashUtils.equals, and texts and picUrls by their contents
            // and order.
            if (!HashUtils.equals(title, res.title)) {
                return false;
            }
            if (!Arrays.equals(texts, res.texts)) {
                return false;
            }
            return Arrays.equals(picUrls, res.picUrls);
        }

        public String getTitle() {
            return title;
        }

        @Override
        public int hashCode() {
            // Combines the title hash with the content hashes of both arrays, using multiplier 31,
            // in line with equals.
            int result = HashUtils.hash(title);
            result = 31 * result + Arrays.hashCode(texts);
            result = 31 * result + Arrays.hashCode(picUrls);
            return result;
        }

        @Override
        public String toString() {
            return "TutorialRes{" +
                    "title='" + title + '\'' +
                    ", texts=" + Arrays.toString(texts) +
                    ", pic_urls=" + Arrays.toString(picUrls) +
                    '}';
        }
    }

}
