/*
 * Event bean filled through setters by the staff search and posted when it ends. Receivers check
 * code first, reading result when it is 0 and toastMsgId otherwise.
 */
package com.baidu.hi.search.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.search.entity.StaffSearchItem;

import java.util.List;

/**
 * 员工搜索结束: the staff search for a query ended, with code 0 and the people found, or with the
 * search's error code and the text to tell the user.
 */
public class SearchEmployeeFinishEvent extends BaseEvent {

    /**
     * Compare with the current query to ignore a late answer to an older search.
     */
    private String query;

    private int code;

    private int page;

    private int total;

    /**
     * An int id for the message, not its text.
     */
    private int toastMsgId;

    private List<StaffSearchItem> result;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getToastMsgId() {
        return toastMsgId;
    }

    public void setToastMsgId(int toastMsgId) {
        this.toastMsgId = toastMsgId;
    }

    public List<StaffSearchItem> getResult() {
        return result;
    }

    public void setResult(List<StaffSearchItem> result) {
        this.result = result;
    }
}
