/*
 * Holds one file's url from a picture list, filled from JSON; null when absent.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * 图片列表中的一个文件
 */
public class PicsFilesFastJson extends BaseEntity {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
