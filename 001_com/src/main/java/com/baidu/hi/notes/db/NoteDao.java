/*
 * Maps notes between NoteDetailsEntity and rows of the "note" table for the signed-in account.
 * getInstance caches one DAO per user id, and the constructor registers one NoteSQLHelper per
 * database name in the shared dbHelperMap. cursorToNote and entityToValues convert in both
 * directions and store the file list and the chat source as JSON text. The BaseDao hooks
 * fromCursor, toContentValues, getTableName and getColumns route through these converters.
 */
package com.baidu.hi.notes.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.NoteSQLHelper;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesChatSourceEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;

/**
 * 笔记本地数据访问
 */

public class NoteDao extends BaseDao {
    /**
     * Set once in the constructor; the table name handed to BaseDao comes from getTableName
     * instead.
     */
    private String tableName;

    /**
     * cursorToNote reads every name here by name, so adding or renaming a column means changing it
     * here, there and in entityToValues; entityToValues leaves out only _id.
     */
    private static final String[] COLUMNS = new String[] {
            "_id",
            "noteId",
            "title",
            "abstract",
            "content",
            "content_md5",
            "file",
            "fromType",
            "format",
            "chatSource",
            "tags",
            "directorId",
            "createTime",
            "updateTime",
            "lastupdateTime",
            "modifyTime",
            "isSticked",
            "isShared",
            "isDelete",
            "isSynced",
            "shareId",
            "extraInfo"
    };

    /**
     * Returns one DAO per account, cached in dbUtilMap under "<user id>_NoteListDBUtil". When no
     * account is set the result is null, so callers must check it.
     */
    public static NoteDao getInstance() {
        String account = AccountManager.getInstance().getCurrentUserId();
        NoteDao instance = null;
        // With an empty or null user id, nothing is looked up or created and instance stays null.
        if (!TextUtils.isEmpty(account)) {
            String dbKey = account + "_" + "NoteListDBUtil";
            instance = (NoteDao) dbUtilMap.get(dbKey);
            if (instance == null) {
                // The map is checked again under the class lock, so two threads that both missed
                // it create only one DAO for the key.
                synchronized (NoteDao.class) {
                    instance = (NoteDao) dbUtilMap.get(dbKey);
                    if (instance == null) {
                        instance = new NoteDao(account);
                        dbUtilMap.put(dbKey, instance);
                    }
                }
            }
        }
        // Runs even when instance is null and receives the account and key suffix that were used
        // for the lookup.
        noOp(instance, account, "NoteListDBUtil");
        return instance;
    }

    private NoteDao(String account) {
        // The database name comes from the account, so each account gets its own name and its own
        // helper entry.
        databaseName = CipherDbKeyLogic.getNoteDbName(account);
        // Uses the same lock as getInstance, so only one helper is created per database name even
        // when DAOs are built at the same time.
        synchronized (NoteDao.class) {
            NoteSQLHelper noteSQLHelper = (NoteSQLHelper) dbHelperMap.get(databaseName);
            if (noteSQLHelper == null) {
                noteSQLHelper = new NoteSQLHelper(databaseName);
                dbHelperMap.put(databaseName, noteSQLHelper);
            }
        }

        // tableName is always null when the constructor reaches this check, so it is set to
        // "NoteDao".
        if (tableName == null) {
            tableName = this.getClass().getSimpleName();
        }
    }

    /**
     * The cursor must already sit on a row, and a null cursor yields null. Values are read by
     * column name, so the query's projection must include every name in COLUMNS.
     */
    protected NoteDetailsEntity cursorToNote(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        NoteDetailsEntity noteDetailsEntity = new NoteDetailsEntity();
        noteDetailsEntity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        noteDetailsEntity.setNoteId(cursor.getLong(cursor.getColumnIndex("noteId")));
        noteDetailsEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        noteDetailsEntity.setRemark(cursor.getString(cursor.getColumnIndex("abstract")));
        noteDetailsEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
        noteDetailsEntity.setContentMD5(cursor.getString(cursor.getColumnIndex("content_md5")));
        // file holds a JSON array written by entityToValues, and it is parsed here into a list of
        // NotesFilesEntity.
        noteDetailsEntity.setFiles(JSONArray.parseArray(cursor.getString(cursor.getColumnIndex("file")), NotesFilesEntity.class));
        noteDetailsEntity.setFromType(cursor.getInt(cursor.getColumnIndex("fromType")));
        noteDetailsEntity.setFormat(cursor.getInt(cursor.getColumnIndex("format")));
        noteDetailsEntity.setChatSource(JSONObject.parseObject(cursor.getString(cursor.getColumnIndex("chatSource")),
                NotesChatSourceEntity.class));
        noteDetailsEntity.setTags(cursor.getString(cursor.getColumnIndex("tags")));
        noteDetailsEntity.setDirectoryId(cursor.getString(cursor.getColumnIndex("directorId")));
        noteDetailsEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        noteDetailsEntity.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        noteDetailsEntity.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("lastupdateTime")));
        noteDetailsEntity.setModifyTime(cursor.getLong(cursor.getColumnIndex("modifyTime")));
        noteDetailsEntity.setIsSticked(cursor.getInt(cursor.getColumnIndex("isSticked")));
        noteDetailsEntity.setIsShared(cursor.getInt(cursor.getColumnIndex("isShared")));
        // A boolean column counts as true only when it holds exactly 1; any other value, such as
        // 0, reads as false.
        noteDetailsEntity.setSynced(cursor.getInt(cursor.getColumnIndex("isSynced")) == 1);
        noteDetailsEntity.setDelete(cursor.getInt(cursor.getColumnIndex("isDelete")) == 1);
        noteDetailsEntity.setSharedId(cursor.getString(cursor.getColumnIndex("shareId")));
        noteDetailsEntity.setExtraInfo(cursor.getString(cursor.getColumnIndex("extraInfo")));
        return noteDetailsEntity;
    }

    /**
     * Leaves out _id so that an insert lets the database assign the row id; entityToValuesWithId
     * carries it instead.
     */
    protected ContentValues entityToValues(NoteDetailsEntity noteDetailsEntity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("noteId", noteDetailsEntity.getNoteId());
        contentValues.put("title", noteDetailsEntity.getTitle());
        contentValues.put("abstract", noteDetailsEntity.getRemark());
        contentValues.put("content", noteDetailsEntity.getContent());
        contentValues.put("content_md5", noteDetailsEntity.getContentMD5());
        contentValues.put("file", JSONObject.toJSONString(noteDetailsEntity.getFiles()));
        contentValues.put("fromType", noteDetailsEntity.getFromType());
        contentValues.put("format", noteDetailsEntity.getFormat());
        contentValues.put("chatSource", JSONObject.toJSONString(noteDetailsEntity.getChatSource()));
        contentValues.put("tags", noteDetailsEntity.getTags());
        contentValues.put("directorId", noteDetailsEntity.getDirectoryId());
        contentValues.put("createTime", noteDetailsEntity.getCreateTime());
        contentValues.put("updateTime", noteDetailsEntity.getUpdateTime());
        contentValues.put("lastupdateTime", noteDetailsEntity.getLastUpdateTime());
        contentValues.put("modifyTime", noteDetailsEntity.getModifyTime());
        contentValues.put("isSticked", noteDetailsEntity.getIsSticked());
        contentValues.put("isShared", noteDetailsEntity.getIsShared());
        // These are put as Boolean values, which SQLite stores as 1 or 0, matching the == 1 checks
        // in cursorToNote.
        contentValues.put("isSynced", noteDetailsEntity.isSynced());
        contentValues.put("isDelete", noteDetailsEntity.isDelete());
        contentValues.put("shareId", noteDetailsEntity.getSharedId());
        contentValues.put("extraInfo", noteDetailsEntity.getExtraInfo());
        return contentValues;
    }

    /**
     * Holds the same values as entityToValues plus the entity's own _id, so a row written from
     * them keeps that id.
     */
    public ContentValues entityToValuesWithId(NoteDetailsEntity noteDetailsEntity) {
        ContentValues contentValues = entityToValues(noteDetailsEntity);
        contentValues.put("_id", noteDetailsEntity.getId());
        return contentValues;
    }

    @Override
    protected String getTableName() {
        return "note";
    }

    @Override
    protected Object fromCursor(final Cursor cursor) {
        return cursorToNote(cursor);
    }

    /**
     * Casts without a check, so any object other than a NoteDetailsEntity throws
     * ClassCastException; the values never include _id.
     */
    @Override
    public ContentValues toContentValues(final Object obj) {
        return entityToValues((NoteDetailsEntity) obj);
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }
}
