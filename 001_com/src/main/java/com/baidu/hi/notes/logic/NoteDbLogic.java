/*
 * Reads and writes local note records through NoteDao, and rebuilds a chat message from its table
 * by chat type. Notes are marked deleted with isDelete and carry an isSynced flag, and the queries
 * split them into pages of live notes, deleted notes, notes without a server noteId and unsynced
 * notes for a sync pass. Rows are addressed by the local _ID, apart from getNoteByNoteId, which
 * matches the server noteId column.
 */
package com.baidu.hi.notes.logic;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.db.GroupMessageDBUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.db.TopicMessageDBUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.notes.db.NoteDao;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

public class NoteDbLogic {
    private static volatile NoteDbLogic instance;

    private NoteDbLogic() {
    }

    /**
     * Lazy singleton using double-checked locking on the volatile instance field.
     */
    public static NoteDbLogic getInstance() {
        if (instance == null) {
            synchronized (NoteDbLogic.class) {
                if (instance == null) {
                    instance = new NoteDbLogic();
                }
            }
        }
        return instance;
    }

    /**
     * 分页获取未删除的笔记，按置顶和更新时间排序
     *
     * @param page 页码
     * @param num  每页条数
     */
    public List<NoteDetailsEntity> getItemsByPage(int page, int num) {
        String whereSql = "isDelete<>1";
        // The page is zero-based and becomes a SQL offset: page 2 with num 20 gives limit 40,20,
        // skipping the first 40 rows. Pinned notes come first, then the most recently updated.
        List<NoteDetailsEntity> notes = NoteDao.getInstance().findList(whereSql, null, "isSticked desc,updateTime desc limit " + page * num + "," + num);
        LogUtil.D("NoteDBLogic", "getItemsByUpdateTime:" + notes.size());
        return notes;
    }

    /**
     * 获取本地没有noteId的笔记
     */
    public List<NoteDetailsEntity> getItemsWithoutNoteId() {
        // A noteId of 0 marks a note that exists only locally and has not been given a server id.
        String whereSql = "noteId=0";
        List<NoteDetailsEntity> notes = NoteDao.getInstance().findList(whereSql, null, null);
        LogUtil.D("NoteDBLogic", "getItemsByUpdateTime:" + notes);
        return notes;
    }

    /**
     * 获取已经删除的笔记
     */
    public List<NoteDetailsEntity> getDeletedItems() {
        String whereSql = "isDelete=1";
        List<NoteDetailsEntity> notes = NoteDao.getInstance().findList(whereSql, null, null);
        LogUtil.D("NoteDBLogic", "getItemsByUpdateTime:" + notes);
        return notes;
    }

    /**
     * 获取未同步的笔记
     */
    public List<NoteDetailsEntity> getUnsyncedItems() {
        // Unsynced means a content hash is present, isSynced is 0 and the note is not deleted;
        // deleted notes come from getDeletedItems instead.
        String whereSql = "content_md5 not Null AND isSynced=0 AND isDelete=0";
        List<NoteDetailsEntity> notes = NoteDao.getInstance().findList(whereSql, null, null);
        LogUtil.D("NoteDBLogic", "getItemsByUpdateTime:" + notes);
        return notes;
    }

    /**
     * 根据传过来的chatMessageId和聊天类型获取对应的chatMessage对象
     *
     * @param chatMessageId 聊天数据库中的Id
     * @param chatType      聊天数据库中的Type
     */
    public ChatMessage2 getMessageById(long chatMessageId, int chatType) {
        // Type 2 reads the group message table and type 3 the topic table; every other value,
        // including unknown ones, is read as a single chat.
        switch (chatType) {
            case 2://群
                MessageChat groupMessageChat = (MessageChat) GroupMessageDBUtil.getInstance().get(chatMessageId);
                if (groupMessageChat != null) {
                    return MessageManager.buildGroupMessage(groupMessageChat.getOppositeUid(), groupMessageChat.getMsgId(), groupMessageChat);
                }
                break;
            case 3://话题
                MessageChat topicMessageChat = (MessageChat) TopicMessageDBUtil.getInstance().get(chatMessageId);
                // A missing row returns null in each branch, either directly or by falling out of
                // the switch.
                return topicMessageChat == null ? null : MessageManager.buildTopicMessage(topicMessageChat.getOppositeUid(), topicMessageChat.getMsgId(), topicMessageChat);
            default://单聊
                MessageChat chat = (MessageChat) MessageDao.getInstance().get(chatMessageId);
                if (chat != null) {
                    return MessageManager.buildChatMessage(chat.getOppositeUid(), chat.getMsgId(), chat);
                }
                break;
        }
        return null;
    }

    /**
     * 更新笔记的置顶状态和同步状态
     *
     * @param id        数据库中的笔记的Id
     * @param isSticked 是否置顶
     * @param isSynced  是否同步到服务器
     */
    public void updateNoteFlags(long id, boolean isSticked, boolean isSynced) {
        ContentValues values = new ContentValues();
        // Booleans are stored as 1 and 0, matching the integer comparisons in the queries above.
        values.put("isSticked", isSticked ? 1 : 0);
        values.put("isSynced", isSynced ? 1 : 0);

        NoteDao.getInstance().updateById(values, BaseColumns._ID, id);
    }

    /**
     * 更新传入的笔记数据
     *
     * @param entity 需要更新的笔记数据
     */
    public boolean updateNote(NoteDetailsEntity entity) {
        LogUtil.D("NoteDBLogic", "Note::updateNote:" + entity);
        // Rewrites every column produced by toContentValues for the row whose _ID equals
        // entity.getId(); the return value is whatever updateById reports.
        return NoteDao.getInstance().updateById(NoteDao.getInstance().toContentValues(entity), BaseColumns._ID, entity.getId());
    }

    /**
     * 插入一个新的笔记数据
     *
     * @param entity 需要插入的数据
     * @return 返回插入数据的id
     */
    public long insertNote(NoteDetailsEntity entity) {
        LogUtil.D("NoteDBLogic", "Note::insertNote:" + entity);
        return NoteDao.getInstance().insertEntity(entity);
    }

    /**
     * 标记笔记为删除，并置为未同步
     *
     * @param id 需要标记为删除数据的id
     */
    public void markNoteDeleted(int id) {
        // An id of 0 is ignored and touches no row; otherwise the note stays in the table as a
        // soft delete and is flagged unsynced.
        if (id != 0) {
            ContentValues values = new ContentValues();
            values.put("isDelete", true);
            values.put("isSynced", false);
            NoteDao.getInstance().updateById(values, BaseColumns._ID, id);
        }
    }

    /**
     * 根据数据库的id从本地数据库移除笔记
     *
     * @param id 数据库中该条数据的id
     */
    public boolean removeNote(int id) {
        // Hard delete of the local row, unlike markNoteDeleted, which keeps the row.
        return NoteDao.getInstance().deleteById(id);
    }

    /**
     * 根据本地数据库id查找笔记
     */
    public NoteDetailsEntity getNoteById(int id) {
        return (NoteDetailsEntity) NoteDao.getInstance().get(id);
    }

    /**
     * 根据笔记id查找笔记
     *
     * @param noteId 笔记id
     */
    public NoteDetailsEntity getNoteByNoteId(long noteId) {
        LogUtil.d("NoteDBLogic", "Note::getItemsByNoteId:" + noteId);
        String where = "noteId=?";
        // Looks up by the server noteId column, not the local _ID used by getNoteById.
        return (NoteDetailsEntity) NoteDao.getInstance().findOneWhere(where, new String[]{String.valueOf(noteId)});
    }

    /**
     * 更新笔记的files字段
     *
     * @param noteId 笔记的id
     * @param files  传入需要更新的files字段
     */
    public void updateFiles(int noteId, List<NotesFilesEntity> files) {
        // The list is serialized to a JSON string in the file column; the noteId argument is
        // matched against _ID.
        ContentValues values = new ContentValues();
        values.put("file", JSONObject.toJSONString(files));
        NoteDao.getInstance().updateById(values, BaseColumns._ID, noteId);
    }
}
