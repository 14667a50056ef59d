package com.baidu.hi.widget.showcase.target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the tutorial points to show and the map from server point ids to the places in the app
 * they hook into. The callback hears when a point has been shown and finds the local copy of a
 * point's image.
 */
public class ShowcaseManager {

    public interface Callback {
        void onPointShown(TutorialPoint tutorialPoint);

        String getLocalImagePath(String url);
    }

    private static final ShowcaseManager INSTANCE = new ShowcaseManager();

    private final List<TutorialPoint> points = new ArrayList<>();
    private Map<String, HookTarget> hookMap = new HashMap<>();
    private Callback callback;

    private ShowcaseManager() {
    }

    public static ShowcaseManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public synchronized void setHookMap(Map<String, HookTarget> hookMap) {
        this.hookMap = hookMap;
    }

    public synchronized Map<String, HookTarget> getHookMap() {
        return hookMap;
    }

    /**
     * Drops every point; the hook map stays.
     */
    public synchronized void clear() {
        points.clear();
    }

    public synchronized void addPoint(TutorialPoint point) {
        points.add(point);
    }
}
