/*
 * Adds a title and lines of text to the common point data. The fields are package-private, so only
 * the showcase code in this package reads them.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * A tutorial point shown as a dialog with a title and lines of text.
 */
public class DialogPoint extends TutorialPoint {
    final String title;
    /**
     * The array is stored as given, not copied.
     */
    final String[] texts;

    public DialogPoint(Class<?> activityClass, String pointId, int viewId, String title, String[] texts,
                       int shownTimes, int frequency, long startTime, long endTime) {
        super(activityClass, pointId, viewId, shownTimes, frequency, startTime, endTime);
        this.title = title;
        this.texts = texts;
    }
}
