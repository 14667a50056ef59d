/*
 * Runs the controller's swipe-navigation state machine on the looper given at construction, which
 * the controller sets to the main looper. Each message reads and changes controller fields
 * directly. After release, every message is dropped. The usual order is MSG_CAPTURE into
 * MSG_BITMAP_READY, an optional MSG_PRELOAD_S1, then MSG_NAVI and MSG_CHECK_MOVE.
 * MSG_CHECK_CAPTURE, MSG_ANIMATION_GOBACK and MSG_LOADCURRENT end the gesture early.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailorWebViewClientExt;
import com.baidu.browser.sailor.webkit.BdWebView;

class WebViewPagerHandler extends Handler {
    static final int MSG_ANIMATION_GOBACK = 261;
    static final int MSG_BITMAP_READY = 257;
    static final int MSG_CHECK_MOVE = 259;
    static final int MSG_CAPTURE = 260;
    static final int MSG_CHECK_CAPTURE = 262;
    static final int MSG_LOADCURRENT = 263;
    static final int MSG_PRELOAD_S1 = 258;
    static final int MSG_START_ANIMATION = 264;
    static final int MSG_FINISH_ANIMATION = 265;
    static final int MSG_NAVI = 272;

    final WebViewPagerController controller;

    WebViewPagerHandler(WebViewPagerController controller, Looper looper) {
        super(looper);
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        // release nulls these fields, so messages still queued after it do nothing.
        if (null == controller.snapshotStore
                || null == controller.webViewPager
                || null == controller.webView) {
            return;
        }
        int currentItem = -1;
        switch (msg.what) {
            case MSG_ANIMATION_GOBACK: {
                controller.goBackOrForward(false);
            }
            break;
            case MSG_BITMAP_READY: {
                // Ignored unless snapshots are still pending, since a reset or timeout may already
                // have ended the gesture.
                if (controller.getMode() != WebViewPagerController.MODE_NONE_NAVIGATION) {
                    return;
                }
                if (controller.multiTouch) {
                    controller.resetController();
                    return;
                }
                if (controller.webViewPager != null) {
                    controller.webViewPager.setAdapter(controller.getSnapshotAdapter());
                    controller.webViewPager.getAdapter().notifyDataSetChanged();
                }
                // A value of -1 means no slot was chosen as current, so the handler navigates
                // directly instead of showing the pager.
                if (controller.activeItemIndex == -1) {
                    controller.goBackOrForward(false);
                    return;
                }
                if (controller.webViewPager != null) {
                    controller.webViewPager.setCurrentItem(controller.activeItemIndex);
                }
                BdLog.d(WebViewPagerLog.TAG, " mActiveItemIndex = " + controller.activeItemIndex);
                controller.setPagerVisibility(View.VISIBLE);
                controller.setMode(WebViewPagerController.MODE_SCMOOTH_NAVIGATION);
                if (controller.pendingSteps != 0) {
                    BdLog.d(WebViewPagerLog.TAG, " visible  Step1 = " + controller.pendingSteps);
                    // The 80 ms delay lets the pager show at activeItemIndex before the automatic
                    // scroll starts.
                    controller.handler.sendMessageDelayed(controller.handler.obtainMessage(MSG_PRELOAD_S1), 80);
                }
                return;
            }
            // For example, activeItemIndex 1 with pendingSteps -1 targets item 0. With
            // pendingSteps 1 it targets item 2, which is outside the two slots and is skipped.
            case MSG_PRELOAD_S1: {
                int count = 0;
                if (controller.pendingSteps < 0) {
                    currentItem = controller.activeItemIndex - 1;
                } else if (controller.pendingSteps > 0) {
                    currentItem = controller.activeItemIndex + 1;
                }
                count = controller.snapshotStore.getCount();
                BdLog.d(WebViewPagerLog.TAG, " count = " + count + " targetIndex = " + currentItem);
                if (currentItem >= 0 && currentItem < count
                        && controller.webViewPager != null) {
                    controller.webViewPager.setCurrentItem(currentItem, true);
                }
                return;
            }
            case MSG_CHECK_MOVE: {
                // Mode 1 is MODE_SCMOOTH_NAVIGATION. The message reposts itself with no delay,
                // polling on each looper pass until the page paints or another web view is shown.
                if (1 == controller.getMode()) {
                    if (controller.firstPaintDone
                            || controller.usingOtherWebView) {
                        BdLog.d(WebViewPagerLog.TAG, " after first paint");
                        controller.resetController();
                        return;
                    }
                    controller.handler.sendMessage(controller.handler.obtainMessage(MSG_CHECK_MOVE));
                }
                return;
            }
            case MSG_CAPTURE: {
                BdWebView targetWebView = (BdWebView) msg.obj;
                Bitmap image = controller.captureWebView(targetWebView);

                // arg1 is the slot index set by postCaptureMessage. A null image fails the slot.
                controller.onSnapshotReady(image, msg.arg1);
                return;
            }
            case MSG_CHECK_CAPTURE: {
                // The one-second timeout from startAnimation: if the snapshots never all arrived,
                // the handler skips the pager and navigates directly.
                if (controller.getMode() == WebViewPagerController.MODE_NONE_NAVIGATION) {
                    BdLog.d(WebViewPagerLog.TAG, " capture timeout");
                    controller.goBackOrForward(false);
                }
                return;
            }
            case MSG_LOADCURRENT: {
                // After two idle seconds in smooth mode, the pager is dismissed even if no first
                // paint was seen.
                if (1 == controller.getMode()) {
                    controller.resetController();
                }
                return;
            }
            case MSG_NAVI: {
                BdLog.d(WebViewPagerLog.TAG, " visible  Step = " + controller.scrollDirection);
                controller.goBackOrForward(true);
                return;
            }
            case MSG_START_ANIMATION: {
                if (null == controller.webView) {
                    return;
                }
                BdSailorWebViewClientExt ext = controller.webView.getWebViewExt().getWebViewClientExt();
                if (null != ext) {
                    BdWebView currentWebView = controller.webView.getCurrentWebView();
                    // arg1 carries the direction. The start and finish callbacks fire only for a
                    // live current web view whose scrollY is not negative.
                    if (null != currentWebView && !currentWebView.isDestroyed() && currentWebView.getWebView().getScrollY() >= 0) {
                        ext.onGoBackOrForwardAnimationStart(controller.webView, msg.arg1);
                    }
                }
                return;
            }
            case MSG_FINISH_ANIMATION: {
                if (null == controller.webView) {
                    return;
                }
                BdSailorWebViewClientExt ext = controller.webView.getWebViewExt().getWebViewClientExt();
                if (null != ext) {
                    BdWebView currentWebView = controller.webView.getCurrentWebView();
                    if (null != currentWebView && !currentWebView.isDestroyed() && currentWebView.getWebView().getScrollY() >= 0) {
                        ext.onGoBackOrForwardAnimationFinish(controller.webView, msg.arg1);
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
