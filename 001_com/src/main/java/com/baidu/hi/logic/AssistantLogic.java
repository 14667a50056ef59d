/*
 * Singleton whose methods each make one or two direct calls on the settings and conversation
 * tables. It applies the stored group-assistant setting, zeroes the assistant row's unread counts,
 * reads a chat's unread count off the main thread, and lists the chats filed under the assistant.
 * findAssistantSessions reads ids with a raw query and loads each chat through findSessions.
 */
package com.baidu.hi.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.baidu.hi.dao.ConversationDao;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.db.SettingDBUtil;
import com.baidu.hi.entity.AppSetting;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The group assistant: the row of the recent chats (msg_type 1001) that gathers the groups whose
 * messages the user reads later, and the unread counts of the chats.
 */
public class AssistantLogic {

    private static final String TAG = "AssistantLogic";

    /** msg_type of the group assistant's row in the conversation table. */
    static final int ASSISTANT_MSG_TYPE = 1001;

    /** What queryUnreadCount sends, the count in arg1. */
    static final int MSG_UNREAD_COUNT = 10003;

    private static volatile AssistantLogic instance;

    private AssistantLogic() {
    }

    public static AssistantLogic getInstance() {
        if (instance == null) {
            synchronized (AssistantLogic.class) {
                if (instance == null) {
                    instance = new AssistantLogic();
                }
            }
        }
        return instance;
    }

    /**
     * After sign-in: the assistant's row is shown or hidden as the user's setting says.
     */
    public void prepare() {
        // With no setting row nothing changes; otherwise the stored value is written back through
        // setUseGroupAssistant.
        AppSetting setting = SettingDBUtil.getInstance().getSetting();
        if (setting != null) {
            SettingDBUtil.getInstance().setUseGroupAssistant(setting.useGroupAssistant);
        }
    }

    /**
     * Everything in the group assistant has been seen: its row loses its unread count.
     */
    public void setAllHasRead() {
        ContentValues values = new ContentValues();
        // Both count columns are reset, matched by msg_type rather than by id, so every row of
        // that type is covered.
        values.put("unread_count", 0);
        values.put("user_unread_count", 0);
        boolean updated = ConversationDBUtil.getInstance().updateWhere(values, "msg_type=?",
                new String[]{String.valueOf(ASSISTANT_MSG_TYPE)});
        // The update result is only logged; the caller is not told.
        LogUtil.d(TAG, "setAllHasRead " + updated);
    }

    /**
     * Reads the unread count of a chat off the main thread and sends it to handler (what 10003,
     * the count in arg1; 0 for a chat not in the recent list).
     */
    public void queryUnreadCount(final long chatId, final int chatType, final Handler handler) {
        // Runs on TaskExecutor; the handler's looper decides which thread receives the result.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = ConversationDBUtil.getInstance().findConversation(chatId, chatType);
                int count = conversation == null ? 0 : conversation.getUnreadCount();
                // arg2 is always 0. For example, a chat with 7 unread messages sends what 10003
                // with arg1 7.
                handler.obtainMessage(MSG_UNREAD_COUNT, count, 0).sendToTarget();
            }
        });
    }

    /**
     * The recent chat with this group, topic or person, as a list (empty when there is none).
     */
    public List<ChatSession> findSessions(long targetId, int type) {
        List<ChatSession> sessions = new ArrayList<>();
        // The list holds at most one element; findAssistantSessions relies on that form for
        // addAll.
        ChatSession session = ConversationDao.getInstance().getConversation(targetId, type);
        if (session != null) {
            sessions.add(session);
        }
        return sessions;
    }

    /**
     * The groups and topics gathered in the assistant (scheme 5), in the recent list's order.
     */
    public List<ChatSession> findAssistantSessions() {
        List<ChatSession> sessions = new ArrayList<>();
        // Selects types 2 and 6 with the group-assistant scheme and effective 1. Pinned rows come
        // first, then rows by top_timestamp, then by msg_key_one, each in descending order.
        Cursor cursor = ConversationDBUtil.getInstance().rawQuery("select gid, type from conversation"
                        + " where (type=? or type=?) and scheme=? and effective=?"
                        + " order by is_top desc, top_timestamp desc, msg_key_one desc",
                new String[]{"2", "6", String.valueOf(ConversationLogic.SCHEME_GROUP_ASSISTANT), "1"});
        try {
            // Each row costs one more lookup through ConversationDao; a null cursor gives an empty
            // list.
            while (cursor != null && cursor.moveToNext()) {
                sessions.addAll(findSessions(cursor.getLong(0), cursor.getInt(1)));
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            BaseDao.closeCursor(cursor);
        }
        return sessions;
    }
}
