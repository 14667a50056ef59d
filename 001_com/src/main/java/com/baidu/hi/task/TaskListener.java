/*
 * Result callbacks for to-do operations. The four id-based methods share one shape: the affected
 * ids, a success flag and the server message. onRefreshTasks instead carries full task objects and
 * an isReplace flag for how they apply to the list.
 */
package com.baidu.hi.task;

import com.baidu.hi.task.models.OATask;

import java.util.List;

/**
 * Results of the to-do operations sent to the server: a refreshed list, and the ids that were
 * finished, deleted, removed or resumed, each with whether it worked and the server's message.
 */
public interface TaskListener {
    void onRefreshTasks(List<OATask> listInfo, boolean isReplace, String msg);

    void onFinishTasks(List<Long> listInfo, boolean success, String msg);

    void onDeleteTasks(List<Long> listInfo, boolean success, String msg);

    void onRemoveTasks(List<Long> listInfo, boolean success, String msg);

    void onResumeTasks(List<Long> listInfo, boolean success, String msg);
}
