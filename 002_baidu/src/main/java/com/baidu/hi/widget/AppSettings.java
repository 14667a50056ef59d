/*
 * Caches the screen density, width and height in static fields, read from an Activity's default
 * display by loadDisplayMetrics.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * App设置
 */
public class AppSettings {

	private static int screenHeight = 0;
	private static int screenWidth = 0;
	private static float density = 0.0f;
	public static int defaultMargin = 0;

	public static void loadDisplayMetrics(Activity activity) {
		// The metrics are read again whenever any cached value is still zero, so a call that got a
		// zero value is retried on the next call.
		if (density == 0 || screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			AppSettings.density = metrics.density;
			AppSettings.screenHeight = metrics.heightPixels;
			AppSettings.screenWidth = metrics.widthPixels;
		}
	}
}
