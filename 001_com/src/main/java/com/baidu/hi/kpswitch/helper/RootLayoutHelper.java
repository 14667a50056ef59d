/*
 * Turns each height offered to the root into a keyboard-up flag and keeps one switch panel in step
 * with it. The tallest height seen becomes the baseline. Only a flip of the flag reaches the
 * panel: the root's tree is then searched for it, and it gets the keyboard height, is closed, and
 * learns whether it counts as shown.
 */
package com.baidu.hi.kpswitch.helper;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.kpswitch.KPSwitchLayoutContract;
import com.baidu.hi.kpswitch.KPSwitchPanelContract;

/**
 * Watches the root layout's height to tell when the soft keyboard comes up (the root shrinks by
 * more than a fifth of its full height) or goes down (it grows back). When it comes up, the
 * keyboard-switch panel under the root learns the keyboard's height and is closed, as the keyboard
 * now takes its place.
 */
public class RootLayoutHelper {

    private final View root;
    /**
     * The tallest height offered so far. It never decreases, so it stands for the root with no
     * keyboard over it.
     */
    private int fullHeight;
    private boolean keyboardShowing;

    public RootLayoutHelper(View root) {
        this.root = root;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Called with the size offered to the root, before its children are measured. */
    public void handleBeforeMeasure(int width, int height) {
        // Zero or negative heights are skipped, so they can neither raise the baseline nor count
        // as a keyboard.
        if (height <= 0) {
            return;
        }
        if (height > fullHeight) {
            fullHeight = height;
        }
        int shrink = fullHeight - height;
        // Example: with fullHeight 2000, a height of 1400 gives shrink 600, which is above 2000 /
        // 5 = 400, so the keyboard is up with height 600. A height of 1700 gives 300, so it counts
        // as down.
        boolean showing = shrink > fullHeight / 5;
        // Repeated measure passes in the same state stop here, so the panel is touched once per
        // change.
        if (showing == keyboardShowing) {
            return;
        }
        keyboardShowing = showing;
        View panel = findPanel(root);
        if (panel == null) {
            return;
        }
        // findPanel returns only views that implement KPSwitchPanelContract, so this cast holds.
        KPSwitchPanelContract contract = (KPSwitchPanelContract) panel;
        if (showing) {
            contract.setKeyboardHeight(shrink);
            if (panel instanceof KPSwitchLayoutContract && ((KPSwitchLayoutContract) panel).isVisible()) {
                ((KPSwitchLayoutContract) panel).hidePanel();
            }
        }
        // The panel counts as shown only while the keyboard is down and the panel view is visible.
        contract.setPanelShown(!showing && panel.getVisibility() == View.VISIBLE);
    }

    /**
     * Searches depth-first in child order, starting with the view itself; the first match wins,
     * and null means no panel.
     */
    private static View findPanel(View view) {
        if (view instanceof KPSwitchPanelContract) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findPanel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
