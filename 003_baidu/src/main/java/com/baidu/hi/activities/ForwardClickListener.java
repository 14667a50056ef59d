/*
 * Base for forward-button click handlers: the icon is stored through setNotificationIcon, and
 * subclasses read it in onClick to show or clear the dot.
 */
package com.baidu.hi.activities;

import android.view.View;
import android.widget.ImageView;

/**
 * A click listener for the title bar's forward button that also gets the bar's notification dot
 * (NaviBar hands it over when the listener is set), so the action can show or clear the dot.
 */
public abstract class ForwardClickListener implements View.OnClickListener {

    /**
     * Stays null until setNotificationIcon is called, so a subclass reading it in onClick must
     * allow for that.
     */
    protected ImageView notificationIcon;

    public void setNotificationIcon(ImageView notificationIcon) {
        this.notificationIcon = notificationIcon;
    }

}
