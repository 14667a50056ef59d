/*
 * Bean for the payload of a chat history search answer. page and pageSize place this page inside
 * the result, total counts the whole result, and code and message give the payload's own status
 * beside the outer answer's.
 */
package com.baidu.hi.search.entity.json;

import java.util.List;

/**
 * One page of chat history hits: its status, where the page lies in the whole result and the
 * hits themselves.
 */
public class SearchPayload {

    private int code;

    private String message;

    /**
     * Together with pageSize and total this gives the paging: with pageSize 20 and total 45 there
     * are three pages, the last holding 5 hits.
     */
    private int page;

    private int pageSize;

    /** Server time of the query and how long it took, in milliseconds. */
    private long qTime;

    private long elapsedTime;

    /** Hits of the whole result, on every page. */
    private int total;

    private List<SearchItem> items;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQTime(long qTime) {
        this.qTime = qTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The hits; null when the page had none. */
    public List<SearchItem> getItems() {
        return items;
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
    }
}
