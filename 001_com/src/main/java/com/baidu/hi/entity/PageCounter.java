/*
 * Stores a total count and a page size for paging; both are plain accessors and start at 0.
 */
package com.baidu.hi.entity;

public class PageCounter {
    private int totalCount;
    private int pageSize;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
