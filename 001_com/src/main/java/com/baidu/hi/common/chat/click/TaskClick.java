/*
 * Opens the task detail screen for a chat message that carries an OATask, using the intent from
 * TaskDetailActivity.buildIntent; messages without a task ignore the click.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.views.v2.TaskDetailActivity;

class TaskClick extends ChatClickListener {

    TaskClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View view) {
        final OATask task = chatInformation.getTask();

        if (task != null) {
            Intent intent = TaskDetailActivity.buildIntent(context, task);
            context.startActivity(intent);
        }
    }
}
