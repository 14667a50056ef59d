/*
 * Holds a panel's state: a shown flag, the last positive keyboard height, and whether to ignore
 * that height. processOnMeasure rewrites the height spec from the view's visibility and the stored
 * height. filterSetVisibility must be asked before a visibility is applied, because it compares
 * against the current one.
 */
package com.baidu.hi.kpswitch.helper;

import android.util.AttributeSet;
import android.view.View;

/**
 * The rules of a panel that takes the soft keyboard's place: it opens as tall as the keyboard
 * was (unless told to ignore that height), measures zero high while gone, and drops visibility
 * changes that change nothing.
 */
public class KPSwitchPanelHelper {

    private final View panelLayout;
    /**
     * Changed by updatePanelShown, handleHide and filterSetVisibility; updatePanelShown does not
     * touch the view, so the flag can differ from the view's visibility.
     */
    private boolean panelShown;
    private boolean ignoreRecommendHeight;
    /**
     * Stays 0 until a positive height arrives, and while it is 0, measuring leaves the height spec
     * as given.
     */
    private int keyboardHeight;

    public KPSwitchPanelHelper(View panelLayout, AttributeSet attrs) {
        this.panelLayout = panelLayout;
    }

    public void updatePanelShown(boolean isShown) {
        panelShown = isShown;
    }

    public boolean isPanelShowing() {
        return panelShown;
    }

    public void handleHide() {
        panelShown = false;
        panelLayout.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panelLayout.getVisibility() == View.VISIBLE;
    }

    /** Remembers the keyboard's height; 0 or less (no keyboard seen yet) keeps the last one. */
    public void applyKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight > 0) {
            this.keyboardHeight = keyboardHeight;
        }
    }

    public void setIgnoreRecommendHeight(boolean ignoreRecommendHeight) {
        this.ignoreRecommendHeight = ignoreRecommendHeight;
    }

    /** Width and height specs for the panel. */
    public int[] processOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only GONE collapses the panel to 0; INVISIBLE still takes the keyboard height. Example:
        // a visible panel with keyboardHeight 800 measures exactly 800, and with
        // ignoreRecommendHeight set or no height yet the given specs pass through. The width spec
        // is never changed.
        if (panelLayout.getVisibility() == View.GONE) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        } else if (!ignoreRecommendHeight && keyboardHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(keyboardHeight, View.MeasureSpec.EXACTLY);
        }
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    /** True when the change is to be dropped (it is the visibility the panel has). */
    public boolean filterSetVisibility(int visibility) {
        if (visibility == panelLayout.getVisibility()) {
            return true;
        }
        // Example: asking for VISIBLE while GONE sets the flag true and returns false; asking for
        // INVISIBLE or GONE sets it false.
        panelShown = visibility == View.VISIBLE;
        return false;
    }
}
