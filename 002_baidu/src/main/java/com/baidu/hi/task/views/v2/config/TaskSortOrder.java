/*
 * Builds task sort settings as ordered lists of SortItem and joins them into an SQL ORDER BY
 * clause. createDefault returns an enabled setting that sorts by start time, newest first. The
 * static presets each return a new list, which can be passed to setSortItems. setSortItems copies
 * its argument into the existing list, so it needs the list that createDefault creates.
 */
package com.baidu.hi.task.views.v2.config;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务排序配置
 * 默认按起始时间倒序排列
 *
 * sortItems字段可用参数：
 * 起始时间：start_time
 * 截止时间：end_time
 * 提醒时间：remind_time
 *
 */
public class TaskSortOrder {

    // 启用此配置
    private boolean enabled;
    // 排序项
    private List<SortItem> sortItems;


    public static TaskSortOrder createDefault() {
        TaskSortOrder taskSortOrder = new TaskSortOrder();
        taskSortOrder.sortItems = new ArrayList<>();
        taskSortOrder.sortItems.addAll(TaskSortOrder.startTimeSorting());
        taskSortOrder.enabled = true;

        return taskSortOrder;
    }

    /**
     * 起始时间排序
     * @return list
     */
    public static List<SortItem> startTimeSorting() {
        List<SortItem> sortItemList = new ArrayList<>();
        sortItemList.add(new SortItem("start_time", false));
        return sortItemList;
    }

    /**
     * 提醒时间排序
     * @return list
     */
    public static List<SortItem> remindTimeSorting() {
        // start_time comes second, so tasks with equal remind times are ordered by start time.
        List<SortItem> sortItemList = new ArrayList<>();
        sortItemList.add(new SortItem("remind_time", false));
        sortItemList.add(new SortItem("start_time", false));
        return sortItemList;
    }

    /**
     * 截止时间排序
     * @return list
     */
    public static List<SortItem> endTimeSorting() {
        List<SortItem> sortItemList = new ArrayList<>();
        sortItemList.add(new SortItem("end_time", false));
        sortItemList.add(new SortItem("start_time", false));
        return sortItemList;
    }

    /**
     * 使用排序组件，将顺序排列为SQL的ORDER BY 子句
     * @return "remind_time desc, start_time desc"
     */
    public String getSortDescription() {
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty list yields an empty string.
        if (sortItems != null && sortItems.size() > 0) {
            for (int i = 0; i < sortItems.size(); i++) {
                stringBuilder.append(sortItems.get(i).toOrderClause());
                // The separator goes only between items; remindTimeSorting yields "remind_time
                // desc , start_time desc ".
                if (i < sortItems.size() - 1) {
                    stringBuilder.append(", ");
                }
            }
        }
        return stringBuilder.toString();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This returns the live list, so setSortItems changes what earlier callers hold.
     */
    public List<SortItem> getSortItems() {
        return sortItems;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSortItems(@NonNull List<SortItem> sortItems) {
        // The list is cleared before copying, so passing the list from getSortItems leaves it
        // empty.
        this.sortItems.clear();
        this.sortItems.addAll(sortItems);
    }

}
