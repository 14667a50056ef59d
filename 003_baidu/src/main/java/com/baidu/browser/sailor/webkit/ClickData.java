package com.baidu.browser.sailor.webkit;

public class ClickData {
    
    private String url;
    
    private boolean flag;
    
    private String text;

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFlag() {
        return flag;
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
