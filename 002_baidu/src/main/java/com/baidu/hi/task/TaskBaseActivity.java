package com.baidu.hi.task;

import com.baidu.hi.BaseActivity;

/**
 * Base of the to-do screens (the task list and a task's detail).
 */
public abstract class TaskBaseActivity extends BaseActivity {
}
