/*
 * Immutable value describing where a point hooks in. The description has no getter and appears
 * only in toString.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * Where a tutorial point is hooked in the app: a screen, and a view on it (0 for the screen
 * itself), whether that view sits in a tab of the main screen, and the offset a tip keeps from
 * the view.
 */
public class HookTarget {
    private final Class<?> activityClass;
    private final int viewId;
    private final String description;
    private final boolean inTab;
    private final int offset;

    public HookTarget(Class<?> activityClass, int viewId, String description, boolean inTab, int offset) {
        this.activityClass = activityClass;
        this.viewId = viewId;
        this.description = description;
        this.inTab = inTab;
        this.offset = offset;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean isInTab() {
        return inTab;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        // Calls getSimpleName on the stored class, so it needs a HookTarget built with a non-null
        // class.
        return "HookTarget{" + activityClass.getSimpleName() + ", viewId=" + viewId + ", " + description + '}';
    }
}
