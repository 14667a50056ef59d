/*
 * Adds two things to a ViewPager. One is a chosen page transition, applied through a page
 * transformer that scales and fades each page by its offset. The other is a map from position to
 * the page view the adapter hands in, so the view at a position can be looked up later.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A view pager that animates the pages as they slide, by the transition effect chosen. It keeps
 * the page view of each position (the adapter registers them), so the adapter can find the view
 * to remove.
 */
public class JazzyViewPager extends ViewPager {

    /** How the pages move while sliding. */
    public enum TransitionEffect {
        /** Plain sliding. */
        Standard,
        /** The page leaving shrinks and fades, the one coming grows in. */
        ZoomIn
    }

    private static final float ZOOM_MIN_SCALE = 0.85f;
    private static final float ZOOM_MIN_ALPHA = 0.5f;

    /**
     * Keyed by page position; a new view for the same position replaces the old one, and an
     * unknown position reads null.
     */
    private final SparseArray<View> pageViews = new SparseArray<>();
    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        // Null falls back to Standard, and Standard removes the transformer, so pages slide
        // without scaling.
        this.effect = effect == null ? TransitionEffect.Standard : effect;
        if (this.effect == TransitionEffect.ZoomIn) {
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    zoom(page, position);
                }
            });
        } else {
            setPageTransformer(false, null);
        }
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    /**
     * Scale and alpha of a page at this position (0 centred, -1 and 1 one page away): full at the
     * centre, down to 85% and half opaque one page away, and no further.
     */
    static void zoom(View page, float position) {
        // Worked: position 0.5 gives scale 0.925 and alpha 0.75; position -2 is capped at one page
        // away, giving 0.85 and 0.5.
        float away = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - ZOOM_MIN_SCALE) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - ZOOM_MIN_ALPHA) * away);
    }

    public void setViewForPosition(View view, int position) {
        pageViews.put(position, view);
    }

    public View getViewAtPosition(int position) {
        return pageViews.get(position);
    }
}
