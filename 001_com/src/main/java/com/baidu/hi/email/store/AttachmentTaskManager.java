/*
 * Sends attachment download tasks through the shared MailExecutor singleton. findTask looks up a
 * running task by its attachment and points it at a new callback. addTask and cancelTask pass
 * straight through to the executor, so this class keeps no state of its own.
 */
package com.baidu.hi.email.store;

/**
 * The attachment downloads, run by MailExecutor: a download of an attachment is found again by
 * the attachment, and a screen opened again gets its callbacks.
 */
public class AttachmentTaskManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final AttachmentTaskManager INSTANCE = new AttachmentTaskManager();

    public static AttachmentTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * The running download of this attachment, now reporting to callback; null if there is none.
     */
    public AttachmentFetchTask findTask(HiEmailAttachment attachment, AttachmentFetchTask.FetchCallback callback) {
        MailExecutor executor = MailExecutor.getInstance();
        // Holding the executor's monitor makes the lookup and the callback swap one step for any
        // code that locks the same executor object.
        synchronized (executor) {
            ExchangeSyncTask task = executor.findTask(attachment);
            if (task instanceof AttachmentFetchTask) {
                ((AttachmentFetchTask) task).setCallback(callback);
                return (AttachmentFetchTask) task;
            }
            return null;
        }
    }

    public void addTask(AttachmentFetchTask task) {
        MailExecutor.getInstance().addTask(task);
    }

    public boolean cancelTask(HiEmailAttachment attachment) {
        return MailExecutor.getInstance().cancelTask(attachment);
    }
}
