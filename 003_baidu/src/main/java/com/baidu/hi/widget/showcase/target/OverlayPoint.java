/*
 * Adds an image address to the common point data; its constructor takes viewId after frequency,
 * unlike the other point types.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * A tutorial point shown as a full-screen image over its screen.
 */
public class OverlayPoint extends TutorialPoint {
    final String imageUrl;

    public OverlayPoint(Class<?> activityClass, String pointId, String imageUrl, int shownTimes, int frequency,
                        int viewId, long startTime, long endTime) {
        super(activityClass, pointId, viewId, shownTimes, frequency, startTime, endTime);
        this.imageUrl = imageUrl;
    }
}
