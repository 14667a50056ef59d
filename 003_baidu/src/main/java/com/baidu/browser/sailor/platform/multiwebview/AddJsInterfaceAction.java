/*
 * Adds any object to the page view of every entry under the given name. Unlike AddJsBridgeAction,
 * the object need not be a bridge.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Makes the object reachable by its name in the pages of every live view.
 */
final class AddJsInterfaceAction implements Runnable {

    private final MultiWebViewControl control;
    private final Object object;
    private final String name;

    AddJsInterfaceAction(MultiWebViewControl control, Object object, String name) {
        this.control = control;
        this.object = object;
        this.name = name;
    }

    @Override
    public void run() {
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                // Entries whose view has been freed are skipped.
                if (entry.webView != null) {
                    entry.webView.addJavascriptInterface(object, name);
                }
            }
        });
    }
}
