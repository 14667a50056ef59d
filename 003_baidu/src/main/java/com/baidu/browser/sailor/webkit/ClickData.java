/*
 * Mutable holder for a click's URL and text; JsChromeClient.onSetLoadURL overwrites its URL
 * whenever the bound view reports a URL to load.
 */
package com.baidu.browser.sailor.webkit;

public class ClickData {
    
    private String url;
    
    private boolean userTriggered;
    
    private String text;

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUserTriggered() {
        return userTriggered;
    }

    public String getUrl() {
        return url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
