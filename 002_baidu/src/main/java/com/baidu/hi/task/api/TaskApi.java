/*
 * Builds an OATask from plain arguments and passes it to TaskLogic.createTask, which sends it to
 * the server and stores the server's copy. The creator is the current account, and the recipients
 * default to the signed-in user alone.
 */
package com.baidu.hi.task.api;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.task.TaskCallback;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.task.presenter.CurrentUserContactFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates to-dos from other parts of the program, such as a chat message.
 */
public final class TaskApi {

    private TaskApi() {
    }

    /**
     * Sends a new to-do to the server; the saved task or the error comes back to the callback.
     *
     * @param endTime    the deadline, 0 for none
     * @param remindTime the reminder, 0 for none
     * @param members    who the to-do is for; null for the current user alone
     * @param source     where it was created (3: from a chat message)
     */
    public static void createTask(String title, long endTime, long remindTime, List<ContactsSelectSort> members,
            int source, TaskCallback callback) {
        OATask task = new OATask();
        task.title = title;
        // An empty string instead of null: org.json drops a key that is put with null, so this
        // keeps "content" in the request.
        task.description = "";
        task.endTime = endTime;
        task.remindTime = remindTime;
        task.src = source;
        // The current account is read without a null check, so a user must be signed in.
        task.creatorAccount = AccountManager2.getInstance().getCurrentAccount().account;
        // A new list, so the caller's members list is copied and not kept.
        task.recipients = new ArrayList<>();
        if (members != null) {
            task.recipients.addAll(members);
        } else {
            // With members null, the to-do has exactly one recipient, the signed-in user.
            task.recipients.add(CurrentUserContactFactory.createSelfContact());
        }
        TaskLogic.getInstance().createTask(task, callback);
    }
}
