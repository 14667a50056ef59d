/*
 * Moves to the given combined-history index, then reloads whatever view is current afterwards.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Goes to the entry at that index of the history of all the views and loads it again.
 */
final class ReloadIndexAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    ReloadIndexAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        int steps = index - control.buildState().getCurrentIndex();
        // With zero steps it reloads the current page at once. Otherwise it reloads only when
        // goBackOrForwardSteps() reports that the move succeeded.
        if (steps == 0 || control.goBackOrForwardSteps(steps)) {
            control.getCurrentView().reload();
        }
    }
}
