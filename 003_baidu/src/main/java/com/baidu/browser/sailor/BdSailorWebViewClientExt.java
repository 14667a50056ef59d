/*
 * Optional host hooks for a BdSailorWebView beyond the basic client: the start and end of the
 * back/forward swipe animation, and page requests for comment and verification panels. Every
 * method is empty, so a subclass overrides only what it handles. The enum names the native pages
 * that can cover a web page.
 */
package com.baidu.browser.sailor;

/**
 * Further page events of a {@link BdSailorWebView} for the host: the browser's own pages shown
 * over a page, the swipe between pages and the panels a page asks for. Subclasses override the
 * ones they handle.
 */
public class BdSailorWebViewClientExt {

    /** The browser's own pages that can cover a web page. */
    public enum ENativeViewType {
        ERROR_PAGE_VEIEW,
        SAFE_PAGE_VIEW
    }

    public void onGoBackOrForwardAnimationStart(BdSailorWebView view, int direction) {
    }

    public void onGoBackOrForwardAnimationFinish(BdSailorWebView view, int direction) {
    }

    /** The page asks for the comment panel; the answer goes to the callback in the page. */
    public void onShowCommentPanel(BdSailorWebView view, String params, String callback) {
    }

    /** The page asks for the verification panel; the answer goes to the callback in the page. */
    public void onShowValidateComponent(BdSailorWebView view, String params, String callback) {
    }
}
