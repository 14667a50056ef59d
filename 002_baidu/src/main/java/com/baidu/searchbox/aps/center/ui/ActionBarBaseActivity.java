/*
 * The center's screens extend this to set their title from a resource id.
 */
package com.baidu.searchbox.aps.center.ui;

import android.app.Activity;

/**
 * Base of the plugin center's screens: a plain activity whose title bar shows the screen's title.
 */
public class ActionBarBaseActivity extends Activity {

    /**
     * Shows the title in the screen's title bar.
     */
    public void setCenterTitle(int titleResId) {
        // Goes through Activity.setTitle, so the id must name a string resource.
        setTitle(titleResId);
    }
}
