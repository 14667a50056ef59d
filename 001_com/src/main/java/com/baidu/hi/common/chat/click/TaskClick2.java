/*
 * Opens the task detail screen for a chat message that carries a task, building the intent with
 * TaskDetailActivity.buildIntent.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;

class TaskClick2 extends ChatClickListener {
    TaskClick2(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View v) {
        OATask task = chatInformation.getTask();
        // A message without a task ignores the tap.
        if (task != null) {
            //跳转带详情页面
            Intent intent = TaskDetailActivity.buildIntent(context, task);
            context.startActivity(intent);
        }
    }
}
