/*
 * Touch hooks for a BdWebView: down and up events return booleans, one query reports whether touch
 * is consumed, and further callbacks cover overlay drawing and velocity tracking.
 */
package com.baidu.browser.sailor.feature.touch;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.baidu.browser.sailor.webkit.BdWebView;

public interface TouchListener {
    
    boolean isTouchConsumed();
    
    void onDrawOverlay(Canvas canvas, BdWebView webView);
    
    void onVelocityTracked(VelocityTracker vt);
    
    boolean onTouchDown(MotionEvent event, BdWebView webView);
    
    boolean onTouchUp(MotionEvent event, BdWebView webView);
}
