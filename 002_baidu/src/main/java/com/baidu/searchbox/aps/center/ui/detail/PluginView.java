/*
 * A LinearLayout that holds the PluginDetailController set through setController and hands out
 * that controller's install callback to the buttons inside it.
 */
package com.baidu.searchbox.aps.center.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;

/**
 * The root of a plugin's detail view; knows the controller that fills it, whose install callback
 * its buttons pass on.
 */
public class PluginView extends LinearLayout {

    private PluginDetailController controller;

    public PluginView(Context context) {
        super(context);
    }

    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(PluginDetailController controller) {
        this.controller = controller;
    }

    /**
     * @return the controller's install callback, or null once the view is released
     */
    public PluginInstallCallback getInstallCallback() {
        // Setting the controller to null detaches the view; callers then get null and must check
        // for it before installing.
        return controller == null ? null : controller.getInstallCallback();
    }
}
