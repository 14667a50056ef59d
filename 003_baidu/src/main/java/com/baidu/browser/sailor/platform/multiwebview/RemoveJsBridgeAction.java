/*
 * Removes a named script interface from the page of every view the control holds, packaged as a
 * task so it can be queued and run later.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Takes the object of that name out of the pages of every live view.
 */
final class RemoveJsBridgeAction implements Runnable {

    private final MultiWebViewControl control;
    private final String name;

    RemoveJsBridgeAction(MultiWebViewControl control, String name) {
        this.control = control;
        this.name = name;
    }

    @Override
    public void run() {
        // The entries are walked when run is called, not when the action is built, so only the
        // views alive at that moment are touched.
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                // Entries whose view is null are skipped.
                if (entry.webView != null) {
                    entry.webView.removeJavascriptInterface(name);
                }
            }
        });
    }
}
