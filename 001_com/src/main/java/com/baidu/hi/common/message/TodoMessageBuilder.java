/*
 * Sends a task as a chat message. buildMessage first stores the task locally and records its
 * attendees, then builds a task MessageChat addressed to the task's cTarget instead of the base
 * receiver. getChatInformation later reloads the task by its local id and copies the stored id and
 * times into the message body. Only chat types 6 and 1 are handled: any other type logs an error
 * and both builders return null, so callers must handle null results.
 */
package com.baidu.hi.common.message;

import com.baidu.hi.db.OATaskAttendeeDb;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.task.models.OATask;
import com.baidu.hi.utils.LogUtil;

public class TodoMessageBuilder extends BaseMessage {

    /**
     * 待办
     */
    private OATask task;

    @Override
    public ChatMessage2 buildChatInformation(MessageChat message, long localId) {
        long senderId = getSenderId();
        // Type 6 uses the group factory and 1 the contact factory; no other value is accepted.
        switch (getChatType()) {
            case 6:
                return MessageManager.createGroupChatInformation(senderId, localId, message);
            case 1:
                return MessageManager.createContactChatInformation(senderId, localId, message);
            default:
                LogUtil.e("TodoMessage", "create TODO ChatInformation with error chat type. ");
                return null;
        }
    }

    public void setTask(OATask task) {
        this.task = task;
    }

    @Override
    public ChatMessage2 getChatInformation() {
        // The message must already carry a task; without one, this method logs and returns null.
        ChatMessage2 messageObj = super.getChatInformation();
        OATask messageTask = messageObj.getTask();
        if (messageTask == null) {
            LogUtil.e("TodoMessage", "fail message todo task not found. ");
            return null;
        }
        // A negative taskDbId, or no stored row for it, ends in the same null result. With a row,
        // its taskId, startTime and updateTime overwrite the message task's values, and the body
        // is regenerated from the updated task. The builder's own task is also replaced, so
        // getTask then reflects the stored ids.
        if (messageTask.taskDbId >= 0) {
            OATask taskDB = TaskLogic.getInstance().getTaskByLocalId(messageTask.taskDbId);
            if (taskDB != null) {
                messageTask.taskId = taskDB.taskId;
                messageTask.startTime = taskDB.startTime;
                messageTask.updateTime = taskDB.updateTime;

                messageObj.setMsgBody(messageTask.toXmlMessageWithBd());
                messageObj.setTask(messageTask);
                setTask(messageTask);
                return messageObj;
            }
        }
        LogUtil.e("TodoMessage", "fail message todo task not found in DB. ");
        return null;
    }

    public OATask getTask() {
        return task;
    }

    @Override
    public MessageChat buildMessage() {
        // Insertion must succeed before anything else: a negative id aborts with null and nothing
        // is sent. The returned id becomes taskDbId, which getChatInformation uses to find the row
        // again.
        long taskId = TaskLogic.getInstance().insertTask(task);
        if (taskId < 0) {
            LogUtil.I("TodoMessage", "Can not insert task into db");
            return null;
        }
        LogUtil.I("TodoMessage", "start upload task to server " + taskId);
        task.taskDbId = taskId;
        // Runs after taskDbId is set and adds only the attendees that are not already stored.
        OATaskAttendeeDb.getInstance().insertAttendeesIfAbsent(task, "baiduid");
        int chatType = getChatType();
        long senderId = getSenderId();
        MessageChat messageObj;
        // The receiver comes from task.cTarget, not from getReceiverId, and both accepted types
        // pass the same fixed arguments.
        switch (chatType) {
            case 6:
                messageObj = MessageChat.createTaskMessageAlt(senderId, task.cTarget, task,
                        5, chatType, 0,
                        34);
                break;
            case 1:
                messageObj = MessageChat.createTaskMessage(senderId, task.cTarget, task,
                        5, chatType, 0,
                        34);
                break;
            default:
                LogUtil.e("TodoMessage", "create TODO MessageChat with error chat type. ");
                return null;
        }
        return messageObj;
    }

    @Override
    public boolean isNeedWaitingFileTransfer() {
        // A task whose taskId is already non-zero, for example after getChatInformation copied it
        // from the stored row, never waits, whatever the base class says.
        return super.isNeedWaitingFileTransfer() && 0 == task.taskId;
    }
}
