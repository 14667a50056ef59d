/*
 * Takes a list of the entries when constructed and, when run, destroys each one except the entry
 * whose view is current at that moment.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees the views of the entries there were when it was made (the restored ones replace them), but the one shown.
 */
final class ClearEntriesAction implements Runnable {

    private final MultiWebViewControl control;
    /**
     * Snapshot made at construction, so entries created later are not destroyed.
     */
    private final List<MultiWebViewControl.HistoryEntry> old = new ArrayList<>();

    ClearEntriesAction(MultiWebViewControl control) {
        this.control = control;
        control.forEachEntry(new MultiWebViewControl.EntryVisitor() {
            @Override
            public void visit(MultiWebViewControl.HistoryEntry entry) {
                old.add(entry);
            }
        });
    }

    @Override
    public void run() {
        for (MultiWebViewControl.HistoryEntry entry : old) {
            // The current view is read again for each entry at run time, not at construction.
            if (entry.webView != control.getCurrentView()) {
                control.destroyEntry(entry);
            }
        }
    }
}
