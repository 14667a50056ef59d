/*
 * Single static helper that replaces the given splash activity with MainActivity and does nothing
 * when it is null or already finishing.
 */
package com.baidu.hi.logic;

import android.app.Activity;
import android.content.Intent;

import com.baidu.hi.ui.MainActivity;

/**
 * Moves the user on from a screen that another screen is about to cover.
 */
public class ActivityRouter {

    private ActivityRouter() {
    }

    /**
     * The splash screen stops its own navigation when a call screen takes over; this opens the
     * main screen in its place and closes it, so the main screen is there once the call ends.
     */
    public static void redirectFromLogo(Activity logo) {
        // A repeated call after finish() sees isFinishing true and returns, so MainActivity is
        // started only once.
        if (logo == null || logo.isFinishing()) {
            return;
        }
        logo.startActivity(new Intent(logo, MainActivity.class));
        logo.finish();
    }
}
