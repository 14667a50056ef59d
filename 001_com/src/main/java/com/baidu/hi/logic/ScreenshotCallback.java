/*
 * Receives the ScreenshotView that ScreenshotTask produces once it is ready.
 */
package com.baidu.hi.logic;

import com.baidu.hi.ui.ScreenshotView;

/**
 * 发送调用方回调
 */

public interface ScreenshotCallback {
    void onScreenshot(ScreenshotView content);
}
