/*
 * Event filled through setters with the keyword, the page number, the result list and the
 * last-page flag. Subscribers read these back. A null result, which is also the default before
 * setResult is called, is what marks a failed search.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.eapp.entity.EappEntity;

import java.util.List;

/**
 * 应用搜索结果: one page of the apps found for a keyword; a null result when the search failed.
 */
public class SearchEappEvent extends BaseEvent {
    private String keyWord;
    private int page;
    private List<EappEntity> result;
    /** No page follows this one. */
    private boolean last;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(final String keyWord) {
        this.keyWord = keyWord;
    }

    public int getPage() {
        return page;
    }

    public void setPage(final int page) {
        this.page = page;
    }

    public List<EappEntity> getResult() {
        return result;
    }

    public void setResult(final List<EappEntity> result) {
        this.result = result;
    }

    public boolean isLast() {
        return last;
    }

    /**
     * last defaults to false, so a poster that never calls this leaves the page marked as having
     * more pages after it.
     */
    public void setLast(final boolean last) {
        this.last = last;
    }
}
