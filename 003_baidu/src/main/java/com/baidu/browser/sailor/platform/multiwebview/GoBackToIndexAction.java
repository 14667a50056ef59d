/*
 * Moves back through the combined history only when the target index lies behind the current one.
 */
package com.baidu.browser.sailor.platform.multiwebview;

/**
 * Goes back to the entry at that index of the history of all the views; an index ahead does nothing.
 */
final class GoBackToIndexAction implements Runnable {

    private final MultiWebViewControl control;
    private final int index;

    GoBackToIndexAction(MultiWebViewControl control, int index) {
        this.control = control;
        this.index = index;
    }

    @Override
    public void run() {
        int steps = index - control.buildState().getCurrentIndex();
        if (steps < 0) {
            // With current 5 and index 2, steps is -3, so it goes back three entries.
            control.goBackOrForwardSteps(steps);
        }
    }
}
