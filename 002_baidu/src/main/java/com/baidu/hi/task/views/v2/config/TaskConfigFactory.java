/*
 * Holds the single task list configuration, a TaskSortOrder read from the preference key
 * "task_config_json" when the instance is first made. Every change is written back under the same
 * key at once. getSortDescription gives the order string that the task presenter passes to its
 * store read.
 */
package com.baidu.hi.task.views.v2.config;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

public class TaskConfigFactory {

    private static volatile TaskConfigFactory instance = null;
    /**
     * Never null once the constructor returns, so the getters and setters need no check.
     */
    private TaskSortOrder config;
    private TaskConfigFactory() {
        try {
            // Any read or parse failure is only logged and falls through to the default below.
            config = PreferenceUtil.getObject("task_config_json", TaskSortOrder.class);
        } catch (Exception e) {
            LogUtil.e("TaskConfigFactory", "TaskConfigFactory", e);
        }

        // The default is saved at once, so later loads find a stored config.
        if (config == null || config.getSortItems() == null) {
            // set default config
            config = TaskSortOrder.createDefault();
            saveConfig();
        }
    }

    /**
     * Double-checked locking; the volatile field keeps a half-built instance from being seen.
     */
    public static TaskConfigFactory getInstance() {
        if (instance == null) {
            synchronized (EappManager2.class) {
                if (instance == null) {
                    instance = new TaskConfigFactory();
                }
            }
        }
        return instance;
    }

    private void saveConfig() {
        PreferenceUtil.putObject("task_config_json", config);
    }

    public String getSortDescription() {
        return config.getSortDescription();
    }

    /**
     * The new state is saved before the event is reported.
     */
    public void toggleEnabled() {
        // The flag is flipped and saved in one step, so two quick calls leave it as it was.
        boolean enable = !config.isEnabled();
        config.setEnabled(enable);
        saveConfig();

        int behaviorType = enable ? 6/*任务提醒开启*/ : 7/*任务提醒关闭*/;
        TaskLogic.reportTodoEvent(behaviorType, -1);
    }

    public boolean isEnabled() {
        return config.isEnabled();
    }

    /**
     * The new items are written to preferences at once.
     */
    public void setSortItems(List<SortItem> sortItems) {
        config.setSortItems(sortItems);
        saveConfig();
    }



}
