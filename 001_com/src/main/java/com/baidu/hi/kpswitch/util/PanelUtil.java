/*
 * Wires trigger views to a panel with several sub-panels, so that one tap switches between a
 * sub-panel and the keyboard. attach puts a click listener on each binding's trigger. A click
 * either reopens the keyboard for focusView and hides the panel, or shows only the tapped
 * binding's sub-panel, shows the panel and closes the keyboard; either way the listener is then
 * told. showPanel and hidePanel use the KPSwitchLayoutContract calls when the panel has them, and
 * plain visibility otherwise.
 */
package com.baidu.hi.kpswitch.util;

import android.view.View;

import com.baidu.hi.kpswitch.KPSwitchLayoutContract;

/**
 * Switches between the soft keyboard and a panel that takes its place. Each trigger (a faces
 * button, a more button) opens its own part of the panel; tapping the trigger of the part already
 * open goes back to the keyboard.
 */
public class PanelUtil {

    public interface PanelStateListener {
        /**
         * @param onVisible whether the panel opened (false: the keyboard came back)
         * @param panelId   the part of the panel the trigger belongs to
         */
        void onPanelSwitch(boolean onVisible, int panelId);
    }

    /** One part of the panel, the view that opens it, and its id. */
    public static class SwitchBinding {
        final View subPanel;
        final View trigger;
        final int id;

        public SwitchBinding(View subPanel, View trigger, int id) {
            this.subPanel = subPanel;
            this.trigger = trigger;
            this.id = id;
        }
    }

    private PanelUtil() {
    }

    public static void attach(final View panel, final View focusView, final PanelStateListener listener,
                              final SwitchBinding... bindings) {
        for (final SwitchBinding binding : bindings) {
            binding.trigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Counts as open only when the panel and this binding's own sub-panel are both
                    // visible. A visible panel showing a different sub-panel counts as closed, so
                    // that tap switches sub-panels instead of returning to the keyboard.
                    boolean open = panel.getVisibility() == View.VISIBLE
                            && binding.subPanel.getVisibility() == View.VISIBLE;
                    if (open) {
                        KeyboardUtil.showKeyboard(focusView);
                        hidePanel(panel);
                    } else {
                        // Every other sub-panel is set to GONE, so after this tap exactly the
                        // tapped one is visible.
                        for (SwitchBinding other : bindings) {
                            other.subPanel.setVisibility(other == binding ? View.VISIBLE : View.GONE);
                        }
                        showPanel(panel);
                        KeyboardUtil.hideKeyboard(focusView);
                    }
                    if (listener != null) {
                        // !open is true when this tap opened a sub-panel and false when it went
                        // back to the keyboard.
                        listener.onPanelSwitch(!open, binding.id);
                    }
                }
            });
        }
    }

    /**
     * Panels that implement KPSwitchLayoutContract are opened through show(); any other view is
     * just made visible.
     */
    public static void showPanel(View panel) {
        if (panel instanceof KPSwitchLayoutContract) {
            ((KPSwitchLayoutContract) panel).show();
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /** Closes the panel and the keyboard. */
    public static void hidePanelAndKeyboard(View panel) {
        // Prefers whichever view has focus in the panel's window. With none, the panel itself
        // supplies the window token, which reaches the same window's keyboard.
        View focused = panel.getRootView().findFocus();
        KeyboardUtil.hideKeyboard(focused != null ? focused : panel);
        hidePanel(panel);
    }

    private static void hidePanel(View panel) {
        if (panel instanceof KPSwitchLayoutContract) {
            ((KPSwitchLayoutContract) panel).hidePanel();
        } else {
            panel.setVisibility(View.GONE);
        }
    }
}
