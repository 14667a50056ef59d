/*
 * Runnable that asks NotesLogic to sync the note with the given local id, passing true as the
 * second argument.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.notes.logic.NotesLogic;

class ServiceNoteDeleteTask implements Runnable {
    private final int localNoteId;

    ServiceNoteDeleteTask(ServiceNoteModule module, int localNoteId) {
        this.localNoteId = localNoteId;
    }

    @Override
    public void run() {
        NotesLogic.getInstance().syncNoteById(localNoteId, true);
    }
}
