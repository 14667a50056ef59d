/*
 * Base of the point types. Its fields are package-private, so ShowcaseManager can read them and
 * raise shownTimes directly.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * One tutorial point to show on a screen: which screen and view it belongs to, how many times it
 * has been shown of how many it may be, and the time window it may be shown in.
 */
public abstract class TutorialPoint {
    final Class<?> activityClass;
    final String pointId;
    final int viewId;
    /**
     * The only mutable field; a tap that closes the tip raises it. A point is due while it is
     * below frequency, e.g. 1 of 2 is due but 2 of 2 is not.
     */
    int shownTimes;
    final int frequency;
    final long startTime;
    /**
     * ShowcaseManager.show treats both startTime and endTime as inclusive.
     */
    final long endTime;

    TutorialPoint(Class<?> activityClass, String pointId, int viewId, int shownTimes, int frequency,
                  long startTime, long endTime) {
        this.activityClass = activityClass;
        this.pointId = pointId;
        this.viewId = viewId;
        this.shownTimes = shownTimes;
        this.frequency = frequency;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getPointId() {
        return pointId;
    }

    public int getShownTimes() {
        return shownTimes;
    }
}
