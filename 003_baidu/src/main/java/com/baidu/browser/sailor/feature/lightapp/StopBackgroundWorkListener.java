/*
 * Single-method callback with no arguments and no result.
 */
package com.baidu.browser.sailor.feature.lightapp;

/**
 * Told when a page view pauses, so a light app in it can stop its work in the background.
 */
public interface StopBackgroundWorkListener {

    void onStopBackgroundWork();
}
