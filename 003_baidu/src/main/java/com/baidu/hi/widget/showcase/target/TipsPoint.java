/*
 * Adds text, a tab flag and an offset. ShowcaseManager.show reads the text and offset to build the
 * tip's target, and the fields are visible only within this package.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * A tutorial point shown as a text bubble pointing at a view, kept the given offset from it.
 */
public class TipsPoint extends TutorialPoint {
    final String text;
    /**
     * ShowcaseManager.show doesn't read this field.
     */
    final boolean inTab;
    final int offset;

    public TipsPoint(Class<?> activityClass, int viewId, String pointId, String text, boolean inTab,
                     int shownTimes, int frequency, int offset, long startTime, long endTime) {
        super(activityClass, pointId, viewId, shownTimes, frequency, startTime, endTime);
        this.text = text;
        this.inTab = inTab;
        this.offset = offset;
    }
}
