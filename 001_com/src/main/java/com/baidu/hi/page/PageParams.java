/*
 * Mutable holder for paging input: start and end page, a user id, a count and a page size. Each
 * value is set independently, with no checks between them. uid can be set but is never read back
 * in this class.
 */
package com.baidu.hi.page;

public class PageParams {
    private int startPage;
    private int endPage;
    private long uid;
    private int count;
    private int pageSize;

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getCount() {
        return count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getEndPage() {
        return endPage;
    }
}
