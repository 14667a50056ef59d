/*
 * Finds, adds and removes the marker entry in the caller's task list, changing that list in place.
 * The returned index is where the entry was or now is, and -1 means the list was left unchanged.
 */
package com.baidu.hi.task.views.v2;

import com.baidu.hi.task.models.OATask;

import java.util.List;

/**
 * Adds and removes the show/hide-finished button of the task list. The button is held in the
 * list as a task whose startTime is 0, always the last one.
 */
class TaskMoreHelper {

    /**
     * @return where the button was added, or -1 when the list already ends with it
     */
    int addMoreItem(List<OATask> tasks) {
        // Any entry with startTime 0 counts, wherever it is, so a second one is never added.
        if (indexOfMoreItem(tasks) != -1) {
            return -1;
        }
        OATask more = new OATask();
        more.startTime = 0;
        tasks.add(more);
        return tasks.size() - 1;
    }

    /**
     * @return where the button was, or -1 when the list holds none
     */
    int removeMoreItem(List<OATask> tasks) {
        int index = indexOfMoreItem(tasks);
        if (index != -1) {
            tasks.remove(index);
        }
        return index;
    }

    private int indexOfMoreItem(List<OATask> tasks) {
        // Searching from the end finds the marker first, as it is kept last.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).startTime == 0) {
                return i;
            }
        }
        return -1;
    }
}
