/*
 * Runnable that builds a new note from the JSON object sent by the page and saves it through
 * NotesLogic. The note's content, abstract, title and files come from that object.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.notes.logic.NotesLogic;

import java.util.List;

class ServiceNoteSaveTask implements Runnable {
    private final JSONObject notes;

    ServiceNoteSaveTask(ServiceNoteModule module, JSONObject notes) {
        this.notes = notes;
    }

    @Override
    public void run() {
        NoteDetailsEntity notesEntity = NotesLogic.getInstance().createNoteDetails();
        notesEntity.setContent(notes.getString("content"));
        notesEntity.setRemark(notes.getString("abstract"));
        notesEntity.setTitle(notes.getString("title"));
        // The content hash is stored as an empty string instead of being computed from the content
        // here.
        notesEntity.setContentMD5("");
        // The update time comes from the server clock kept by ServerTimeManager, not from the
        // device clock.
        notesEntity.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
        // The files value is read as text and parsed again by fastjson into a list of
        // NotesFilesEntity objects.
        List<NotesFilesEntity> files = JSONArray.parseArray(notes.getString("files"), NotesFilesEntity.class);
        notesEntity.setFiles(files);
        NotesLogic.getInstance().saveNote(notesEntity);
    }
}
