/*
 * Holds one sort column name and a direction, and renders them as a fragment of an SQL ORDER BY
 * clause.
 */
package com.baidu.hi.task.views.v2.config;

/**
 * 排序字段对象
 */

class SortItem {

    private String key;
    private boolean ascending;

    public SortItem() {}

    public SortItem(String key, boolean ascending) {
        this.key = key;
        this.ascending = ascending;
    }

    /**
     * The key goes in as written, followed by a space and the direction; for example
     * ("start_time", false) yields "start_time desc ".
     */
    public String toOrderClause() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key).append(" ");
        stringBuilder.append(ascending? "asc" : "desc ");
        return stringBuilder.toString();
    }

}
