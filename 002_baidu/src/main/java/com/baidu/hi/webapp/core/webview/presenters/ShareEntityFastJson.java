/*
 * Carries the four strings of a share request, filled through its setters by JSON parsing. No
 * field is checked or given a default, so title, desc, picUrl or url may each be null, and readers
 * must allow for that.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * 分享实体：the page a web page asks to share - its title, description, picture and address.
 */
public class ShareEntityFastJson extends BaseEntity {
    private String title;
    private String desc;
    private String picUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
