/*
 * A process-wide singleton holds the pending tutorial points and the hook map; show and the list
 * changers are synchronized on the instance. show walks the list for the given activity. It
 * removes each due tips point and adds a TipView wrapping a TipsDrawer to the screen's content
 * frame. The view draws through its drawer; a release tap, once the drawer has found its target,
 * removes the view, raises the point's count and reports the point to the callback. A removed
 * point comes back only if addPoint is called for it again.
 */
package com.baidu.hi.widget.showcase.target;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.widget.showcase.drawer.ShowcaseDrawer;
import com.baidu.hi.widget.showcase.drawer.TipsDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the tutorial points to show and the map from server point ids to the places in the app
 * they hook into, and shows a screen's tips points when it comes to the front. The callback hears
 * when a point has been shown and finds the local copy of a point's image.
 */
public class ShowcaseManager {

    public interface Callback {
        void onPointShown(TutorialPoint tutorialPoint);

        String getLocalImagePath(String url);
    }

    private static final ShowcaseManager INSTANCE = new ShowcaseManager();

    private final List<TutorialPoint> points = new ArrayList<>();
    /**
     * setHookMap replaces the map wholesale, and getHookMap hands back the stored map itself, so
     * callers share it rather than a copy.
     */
    private Map<String, HookTarget> hookMap = new HashMap<>();
    /**
     * Not synchronized. TipView calls it directly on a tap, so it must be set before any tip can
     * be closed.
     */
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

    /**
     * Shows each tips point of this screen that is due (within its time window, shown fewer times
     * than its frequency) as a TipsDrawer over the screen, once per start: a tap closes it.
     */
    public synchronized void show(Activity activity) {
        long now = System.currentTimeMillis();
        // An explicit iterator lets due points be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<TutorialPoint> it = points.iterator();
        while (it.hasNext()) {
            TutorialPoint point = it.next();
            // The class match is exact, so a subclass of the point's activity doesn't match. Both
            // ends of the window count, e.g. a now equal to endTime still shows.
            if (point instanceof TipsPoint && point.activityClass == activity.getClass()
                    && point.startTime <= now && now <= point.endTime && point.shownTimes < point.frequency) {
                // The point is removed before it is shown, so calling show again for the same
                // screen never adds a second tip for it.
                it.remove();
                TargetResult result = new TargetResult();
                // The drawer gets a single target: the point's view, marked not touchable, with
                // the point's offset as the extra gap.
                result.getTargets().add(new TargetItem(point.viewId, ((TipsPoint) point).text, false, ((TipsPoint) point).offset));
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                float dp = activity.getResources().getDisplayMetrics().density;
                // Sizes are dp values times the screen density, e.g. 240 dp at density 2 gives 480
                // px; the other arguments pass as given.
                content.addView(new TipView(activity, point, new TipsDrawer(result, content, 3, 240 * dp, 80 * dp,
                        8 * dp, 4 * dp, 14 * dp, Color.WHITE, 10 * dp)));
            }
        }
    }

    /**
     * A tip over its screen. Once its drawer has found the point's view, a tap closes it and the
     * callback hears the point shown once more.
     */
    public class TipView extends View {
        private final TutorialPoint point;
        private final ShowcaseDrawer drawer;

        TipView(Activity activity, TutorialPoint point, ShowcaseDrawer drawer) {
            super(activity);
            this.point = point;
            this.drawer = drawer;
        }

        public ShowcaseDrawer getDrawer() {
            return drawer;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The drawer is re-attached on every draw with the current size and parent, so it
            // follows layout changes.
            drawer.attach(getWidth(), getHeight(), (View) getParent());
            drawer.draw(canvas, true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Until the drawer has a target the touch isn't consumed, so it goes on to the views
            // below.
            if (drawer.getTarget() == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ViewGroup) getParent()).removeView(this);
                // The count rises before the callback runs, so the callback sees the updated
                // value.
                point.shownTimes++;
                callback.onPointShown(point);
            }
            return true;
        }
    }
}
