/*
 * Writes one notes directory entity to SQLite by replacing any existing row via
 * NotesDirDao.replaceEntity, and ignores a null entity.
 */
package com.baidu.hi.notes.logic;

import com.baidu.hi.notes.db.NotesDirDao;
import com.baidu.hi.notes.bean.NotesDirEntity;

public class NotesDirLogic {
    private static volatile NotesDirLogic instance;

    private NotesDirLogic() {
    }

    /**
     * Lazy singleton using double-checked locking on the volatile instance field.
     */
    public static NotesDirLogic getInstance() {
        if (instance == null) {
            synchronized (NotesDirLogic.class) {
                if (instance == null) {
                    instance = new NotesDirLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 更新或插入到sqlite
     */
    public void updateDir(NotesDirEntity entity) {
        if (entity != null) {
            NotesDirDao noteListDao = NotesDirDao.getInstance();
            if (noteListDao != null) {
                noteListDao.replaceEntity(entity);
            }
        }
    }
}
