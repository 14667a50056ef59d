/*
 * Undoes a BdSailorWebView's custom view state when run: it shows the current web view again,
 * leaves fullscreen, removes the fullscreen container from the activity's decor view, clears the
 * stored custom view, notifies the stored callback and restores the saved orientation. It reads
 * and resets the web view's fields directly.
 */
package com.baidu.browser.sailor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.baidu.browser.core.util.BdLog;

class HideCustomViewRunnable implements Runnable {
    final BdSailorWebView webView;
    HideCustomViewRunnable(BdSailorWebView view ) {
        webView = view;
    }
    @Override
    public void run() {
        // Hide the custom view.
        try {
            Context context = webView.getContext();
            // Only an Activity context has a window and an orientation to restore; with any other
            // context nothing is changed.
            Activity activity = (context instanceof Activity)?(Activity)context:null;
            if(activity != null) {
                if (webView.getCurrentWebView() != null)
                    webView.getCurrentWebView().setVisibility(View.VISIBLE);

                // leave fullscreen mode.
                webView.setFullscreen(activity, false);

                final Window window = activity.getWindow();
                if (window != null) {
                    // If the decor view is not a FrameLayout, the cast throws and the catch below
                    // logs it, skipping the remaining steps.
                    final FrameLayout decor = (FrameLayout) window.getDecorView();
                    if (decor != null) {
                        if (webView.mFullscreenContainer != null) {
                            decor.removeView(webView.mFullscreenContainer);
                            // Clearing the reference after removal makes a second run skip the
                            // removal.
                            webView.mFullscreenContainer = null;
                        }
                        webView.mCustomView = null;

                        if (webView.mCustomViewCallback != null) {
                            webView.mCustomViewCallback.onCustomViewHidden();
                        }

                        // revert to original screen orientation.
                        activity.setRequestedOrientation(webView.mOriginalOrientation);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the steps already done stay applied.
            BdLog.e(BdSailorWebView.LOG_TAG, "Exception happened when hide custom view");
            e.printStackTrace();
        }
    }
}
