/*
 * Plain bean that fastjson fills from a note-search reply through its setters. The outer object
 * holds the result code and the Data page; Data holds the paging counts and the list of
 * NoteDetailsEntity items. Nothing is validated, so a missing JSON key leaves an int at 0 and an
 * object or list at null.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

import java.util.List;

/**
 * The server's reply to a note search, parsed by fastjson: a code (0 = success) and one page of
 * matching notes with its paging numbers.
 */
public class NotesSearchResponseEntity extends BaseEntity {
    private int code;

    /**
     * May be null when the reply has no data object, so check it before reading the page.
     */
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * One page of results: page is the page number, rows and pageSize the page length, total the
     * number of matching notes on the server.
     */
    public static class Data {
        /**
         * Whether page counts from 0 or 1 is up to the server; nothing here adjusts it.
         */
        private int page;

        private int rows;

        private int pageSize;

        private int total;

        /**
         * null when the reply has no items key; a page with no hits gives an empty list.
         */
        private List<NoteDetailsEntity> items;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getRows() {
            return rows;
        }

        public void setRows(int rows) {
            this.rows = rows;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<NoteDetailsEntity> getItems() {
            return items;
        }

        public void setItems(List<NoteDetailsEntity> items) {
            this.items = items;
        }
    }
}
