/*
 * Singleton facade called by the directory page. loadDirs and create only send requests through
 * NotesFolderLogic and return at once; their results come back later as Otto events. update writes
 * through NotesDirLogic and posts the event itself.
 */
package com.baidu.hi.notes.logic;

import android.content.Context;

import com.baidu.hi.HiApplication;
import com.baidu.hi.notes.bean.NotesDirEntity;
import com.baidu.hi.notes.otto.NotesDirUpdateOtto;

/**
 * Entry point of the notes directory page: loads and creates directories through
 * NotesFolderLogic, stores changes through NotesDirLogic and keeps the directory last picked.
 */
public class NotesDirManager {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile NotesDirManager instance;

    /**
     * The directory the user picked last.
     */
    private NotesDirEntity currentEntity;

    private NotesDirManager() {
    }

    public static NotesDirManager getInstance() {
        if (instance == null) {
            synchronized (NotesDirManager.class) {
                if (instance == null) {
                    instance = new NotesDirManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for the directory list; the answer arrives as a NotesDirListOtto.
     */
    public void loadDirs(Context context) {
        NotesFolderLogic.getInstance().fetchDirList(context);
    }

    /**
     * Creates the directory on the server; the stored result arrives as a NotesDirUpdateOtto.
     */
    public void create(Context context, NotesDirEntity dir) {
        // Only the directory's name is passed on; no other field set on dir is used here.
        NotesFolderLogic.getInstance().createFolder(context, dir.getDirName());
    }

    /**
     * Stores the changed directory and tells the pages showing it.
     */
    public void update(Context context, NotesDirEntity dir) {
        // Stored before the event is posted, so a page that reads the store again on
        // NotesDirUpdateOtto sees the change.
        NotesDirLogic.getInstance().updateDir(dir);
        HiApplication.getInstance().postEvent(new NotesDirUpdateOtto(dir));
    }

    public void putEntity(NotesDirEntity entity) {
        currentEntity = entity;
    }
}
