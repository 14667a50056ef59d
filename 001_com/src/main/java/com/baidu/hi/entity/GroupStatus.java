/*
 * Plain bean with two counts; nothing here keeps onlineCount at or below totalCount, so callers
 * set both.
 */
package com.baidu.hi.entity;

/**
 * How many members of a group or team are online, of how many.
 */
public class GroupStatus {

    private int onlineCount;

    private int totalCount;

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
