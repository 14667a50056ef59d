/*
 * Describes a picture list as a bean extending BaseEntity: file entries, parallel thumbnail and
 * URL arrays, and a selected position. The accessors store and return the same list and array
 * references, so changes made by a caller stay visible through this object.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

import java.util.List;

/**
 * 图片列表实体
 */
public class PicsFastJson extends BaseEntity {
    private List<PicsFilesFastJson> files;
    /**
     * The position index is stored as given and is never checked against the lengths of urls,
     * thumbs or files, so readers must bound it themselves.
     */
    private int position;
    private String[] thumbs;
    private String[] urls;

    public List<PicsFilesFastJson> getFiles() {
        return files;
    }

    public int getPosition() {
        return position;
    }

    public String[] getThumbs() {
        return thumbs;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setFiles(List<PicsFilesFastJson> files) {
        this.files = files;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setThumbs(String[] thumbs) {
        this.thumbs = thumbs;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }
}
