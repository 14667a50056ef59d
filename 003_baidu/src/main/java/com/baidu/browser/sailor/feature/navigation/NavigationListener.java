package com.baidu.browser.sailor.feature.navigation;

import com.baidu.browser.sailor.webkit.BdWebView;

/**
 * Lets the host veto back, forward and reload navigation; a false return stops that action.
 */
public interface NavigationListener {
    
    /**
     * Notify the host application that this webview has about to navigate back.
     * 
     * @param webview
     *            The webview that initiated the callback
     * @return Whether the webview should navigate back
     */
    boolean shouldNavigateBack(BdWebView webview);
    
    /**
     * Notify the host application that this webview has about to navigate forward.
     * 
     * @param webview
     *            The webview that initiated the callback
     * @return Whether the webview should navigate forward
     */
    boolean shouldNavigateForward(BdWebView webview);
    
    /**
     * Notify the host application that this webview has about to reload.
     * 
     * @param webview
     *            The webview that initiated the callback
     * @return Whether the webview should reload
     */
    boolean shouldReload(BdWebView webview);
    
    /**
     * Reset the NavigationListener to default state.
     */
    void onReset();
}
