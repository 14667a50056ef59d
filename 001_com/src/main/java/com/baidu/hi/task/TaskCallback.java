/*
 * Callback pair for one to-do write; on success it carries the server's record of the task.
 */
package com.baidu.hi.task;

import com.baidu.hi.task.models.OATask;

/**
 * Result of creating or setting one to-do: the task as the server stored it, or the error text to
 * show.
 */
public interface TaskCallback {
    void onSuccess(OATask task);

    void onFailure(String error);
}
