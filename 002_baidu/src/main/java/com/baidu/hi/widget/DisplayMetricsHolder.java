/*
 * Holds static display-related fields for this package, each starting at zero.
 */
package com.baidu.hi.widget;

class DisplayMetricsHolder {
    private static float  density      = 0;
    public static  int    statusBarHeight = 0;

    private static int screenHeight = 0;
    private static int screenWidth  = 0;
}
