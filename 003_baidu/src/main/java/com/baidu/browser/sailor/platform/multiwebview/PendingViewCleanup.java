/*
 * After a view switch, drops the old view from the view manager and releases the snapshot shown in
 * its place.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.View;

/**
 * After a switch, takes the view left behind out of the container and drops the picture shown of
 * it while it slid away.
 */
final class PendingViewCleanup implements Runnable {

    private final MultiWebViewControl control;
    private final View oldView;
    private final View snapView;

    PendingViewCleanup(MultiWebViewControl control, View oldView, View snapView) {
        this.control = control;
        this.oldView = oldView;
        this.snapView = snapView;
    }

    @Override
    public void run() {
        // The old view is discarded first, whether or not there is a snapshot.
        control.getViewManager().discardView(oldView);
        // When no snapshot view was given, the stored snapshot is left alone.
        if (snapView != null) {
            control.releaseSnapshot();
        }
    }
}
