/*
 * Further callbacks with empty defaults; BdSailorWebView calls performLongClickExt on every long
 * press of its engine view.
 */
package com.baidu.browser.sailor;

/**
 * Further browser-side events of a {@link BdSailorWebView}: long presses and the text-selection
 * action dialog. The engine here (Android's own WebView) reports long presses; it shows its own
 * selection actions, so the selection calls come only from subclasses.
 */
public class BdSailorWebChromeClientExt {

    /**
     * From BdSailorWebView, type and title are the hit-test type and extra, alt is null, and x and
     * y are 0.
     */
    public void performLongClickExt(BdSailorWebView view, int type, String title, String alt, int x, int y) {
    }

    public void showSelectionActionDialogExt(BdSailorWebView view, int left, int top, int right, int bottom,
            String selectedText) {
    }

    public void hideSelectionActionDialogExt(BdSailorWebView view) {
    }
}
