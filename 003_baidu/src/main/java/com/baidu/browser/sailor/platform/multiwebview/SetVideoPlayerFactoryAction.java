/*
 * Hands one video player factory to every page view the control holds, packaged as a task that can
 * be queued and run later.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import com.baidu.webkit.sdk.VideoPlayerFactory;

/**
 * Gives every live view the video player factory.
 */
final class SetVideoPlayerFactoryAction implements Runnable {

    private final MultiWebViewControl control;
    private final VideoPlayerFactory factory;

    SetVideoPlayerFactoryAction(MultiWebViewControl control, VideoPlayerFactory factory) {
        this.control = control;
        this.factory = factory;
    }

    @Override
    public void run() {
        // The entries are walked at run time, so views created after the action was built but
        // before it runs also get the factory.
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                // Entries without a view are skipped.
                if (entry.webView != null) {
                    entry.webView.setVideoPlayerFactory(factory);
                }
            }
        });
    }
}
