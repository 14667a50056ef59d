package com.baidu.hi.common.chat.viewstub;

/**
 * Batch operation with messages call back.
 */
public interface BatchOperationListener {

    /**
     * delete selected messages.
     */
    void deleteMsgForSure();

    /**
     * save selected messages to notes.
     */
    void toSaveNotes();

    /**
     * forward selected messages.
     */
    void forwardMsgForSure();
}
