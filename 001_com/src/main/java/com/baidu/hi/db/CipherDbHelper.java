/*
 * Each helper is built with a user database name, registers itself in a static list and opens
 * lazily: getDatabase passes the user key from CipherDbKeyLogic to SQLCipher, whose hook sets the
 * key-derivation iteration count before keying and switches to WAL after it. On first creation
 * onCreate runs every CREATE TABLE statement, seeds the settings row and adds two member indexes.
 * closeInstance and deleteDatabase act on every registered helper at once, and the static column
 * helpers let code check for and add columns in an existing file, while the schema version given
 * to the base class stays at 1.
 */
package com.baidu.hi.db;

import android.content.Context;
import android.database.Cursor;

import com.baidu.hi.HiApplication;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Helper for the encrypted per-user database ("&lt;user id&gt;_new"), which BaseDao opens for every
 * DAO built with a user name. It holds the contact, group, topic, setting and application tables;
 * messages, notes, tools and group-app caches live in their own databases (MsgSQLHelper,
 * NoteSQLHelper, ToolsSQLHelper, GroupAppCacheSqlHelper). Each table's columns are the ones its
 * DAO lists in getColumns() and writes in toContentValues().
 */
public class CipherDbHelper extends DatabaseHelper {

    private static final String TAG = "CipherDbHelper";

    /**
     * The one cached connection; close() leaves the reference set, and getDatabase reopens
     * whenever it is null or no longer open.
     */
    private SQLiteDatabase writableDb;

    /**
     * Every helper constructed since the last closeInstance, which is the only place the list is
     * emptied; building two helpers for one name adds both.
     */
    private static final List<SQLiteOpenHelper> openHelpers = new ArrayList<SQLiteOpenHelper>();

    /**
     * Run in order by onCreate; IF NOT EXISTS makes each statement a no-op for a table that is
     * already there, so a column added to one of these strings reaches only newly created files,
     * and existing databases need it through addColumnSql. Plain INTEGER PRIMARY KEY tables take
     * the id given on insert or the next rowid, AUTOINCREMENT tables never reuse an id, and the
     * UNIQUE constraints on group_app (agent_id, group_id), pinevent uuid and the text primary
     * keys make a second insert of the same value fail unless a conflict rule is chosen.
     */
    private static final String[] TABLES = {
            // contacts
            "CREATE TABLE IF NOT EXISTS friends (_id INTEGER PRIMARY KEY, team_id INTEGER, timestamp INTEGER, validated INTEGER,"
                    + " baiduid TEXT, nickname TEXT, monickername TEXT, name TEXT, personal_comment TEXT, head_md5 TEXT,"
                    + " bad_head INTEGER, birthday TEXT, personal_description TEXT, gender INTEGER, status INTEGER,"
                    + " terminal_type INTEGER, display_name TEXT, email TEXT, get_latest INTEGER, chat_opt INTEGER, phone TEXT,"
                    + " msg_obtain_all INTEGER, msg_obtain_now INTEGER, msg_first_merge INTEGER, msg_read_id INTEGER,"
                    + " msg_read_sbmi INTEGER, staff_timestamp INTEGER, is_baiduer INTEGER, staff_detail TEXT,"
                    + " first_uflag INTEGER, second_uflag INTEGER, third_uflag INTEGER, q_type INTEGER, timestamp_old INTEGER,"
                    + " staff_dept TEXT, staff_email TEXT, staff_mobile TEXT, staff_name TEXT, staff_seat TEXT,"
                    + " identity INTEGER, local_staff_timestamp INTEGER, last_update_staff_timestamp INTEGER,"
                    + " friendee_relation INTEGER, corp_relation INTEGER)",
            "CREATE TABLE IF NOT EXISTS team (_id INTEGER PRIMARY KEY, team_name TEXT, total_count INTEGER, online_count INTEGER,"
                    + " display_name TEXT, alpha_numeric INTEGER)",
            "CREATE TABLE IF NOT EXISTS block_friends (im_id INTEGER PRIMARY KEY)",
            "CREATE TABLE IF NOT EXISTS system_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, ver_type INTEGER, req_type INTEGER,"
                    + " from_account TEXT, to_account TEXT, finisher TEXT, seq_id INTEGER, auto_validate INTEGER,"
                    + " is_bifriends INTEGER, status INTEGER, create_time INTEGER, finish_time INTEGER, basemsgid INTEGER,"
                    + " message TEXT, from_uid INTEGER, from_name TEXT, to_uid INTEGER, to_name TEXT, finisher_uid INTEGER,"
                    + " finisher_name TEXT, pic_type INTEGER, picture TEXT, msg_time TEXT, display_type INTEGER, display_msg TEXT)",
            // recent chats (ConversationDBUtil)
            "CREATE TABLE IF NOT EXISTS conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, msg_type INTEGER DEFAULT 0,"
                    + " opposite_uid INTEGER, gid INTEGER, opposite_display_name TEXT, groupName TEXT, head_md5 TEXT,"
                    + " status INTEGER, msg_body TEXT, unread_count INTEGER DEFAULT 0, user_unread_count INTEGER DEFAULT 0,"
                    + " sent_status INTEGER, msg_key_one INTEGER, s_msg_id_2 INTEGER, display_msg_type INTEGER,"
                    + " effective INTEGER DEFAULT 1, group_assistant_status INTEGER DEFAULT 0,"
                    + " msg_groupat_unread INTEGER DEFAULT 0, msg_groupat_unread_ids TEXT, msg_receipt_unread INTEGER DEFAULT 0,"
                    + " msg_receipt_unread_ids TEXT, is_top INTEGER DEFAULT 0, top_timestamp INTEGER DEFAULT 0,"
                    + " is_follow_me INTEGER DEFAULT 0, follow_msg_ids TEXT, draft_content TEXT, draft_is_receipt INTEGER DEFAULT 0,"
                    + " draft_edit_time INTEGER DEFAULT 0, scheme INTEGER)",
            // groups and topics
            "CREATE TABLE IF NOT EXISTS hi_group (_id INTEGER PRIMARY KEY, group_name TEXT, owner INTEGER, remark TEXT,"
                    + " bulletin TEXT, desc TEXT, friendly_level INTEGER, ban INTEGER, tag TEXT, timestamp INTEGER, head TEXT,"
                    + " order_name TEXT, scheme INTEGER, chat_opt INTEGER, msg_obtain_all INTEGER, msg_obtain_now INTEGER,"
                    + " msg_read_id INTEGER, msg_read_sbmi INTEGER, member_timestamp INTEGER, contacts_timestamp INTEGER,"
                    + " card_timestamp INTEGER, corp_id INTEGER, quiet_quit INTEGER, quiet_join INTEGER, watermark INTEGER,"
                    + " validated INTEGER)",
            "CREATE TABLE IF NOT EXISTS group_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, friend_id INTEGER,"
                    + " moniker TEXT, identity_type INTEGER, card_name TEXT, card_phone TEXT, card_email TEXT, card_remark TEXT,"
                    + " group_at_freq INTEGER)",
            "CREATE TABLE IF NOT EXISTS topics (_id INTEGER PRIMARY KEY, head TEXT, name TEXT, auto_name TEXT, order_name TEXT,"
                    + " owner_id INTEGER, is_marked INTEGER, now_num INTEGER, max_num INTEGER, remark TEXT, scheme INTEGER,"
                    + " sticky_on_top INTEGER, show_nicknames INTEGER, my_nickname TEXT, my_background TEXT, chat_opt INTEGER,"
                    + " read_sid2 INTEGER, read_sbid INTEGER, timestamp INTEGER, member_timestamp INTEGER,"
                    + " mem_status_timestamp INTEGER, validated INTEGER, last_active_time INTEGER, need_refresh_members INTEGER,"
                    + " corp_id INTEGER, watermark INTEGER, member_num_timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS topic_member (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id INTEGER, friend_id INTEGER,"
                    + " moniker TEXT, friend_lid TEXT, topic_ability INTEGER, order_num INTEGER, group_at_freq INTEGER)",
            // settings and small stores
            "CREATE TABLE IF NOT EXISTS setting (_id INTEGER PRIMARY KEY, sound INTEGER, shock INTEGER, push_message INTEGER,"
                    + " sync_conversation INTEGER, sync_message INTEGER, multipeer_online INTEGER, show_detail INTEGER,"
                    + " use_group_assistant INTEGER)",
            // SettingDBUtil.clearAllCloudFile empties it together with cloud_file; nothing else uses it.
            "CREATE TABLE IF NOT EXISTS movie_play (_id INTEGER PRIMARY KEY AUTOINCREMENT)",
            "CREATE TABLE IF NOT EXISTS keyvalue (key TEXT PRIMARY KEY, type TEXT, content TEXT)",
            "CREATE TABLE IF NOT EXISTS globalsearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, match_type TEXT, map TEXT,"
                    + " search_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS sendmessage_failretry (_id INTEGER PRIMARY KEY AUTOINCREMENT, send_seq_id INTEGER,"
                    + " send_protocol_type TEXT, send_data_body TEXT, send_is_xp_type INTEGER, send_timestamp INTEGER,"
                    + " send_count INTEGER, send_ext1 TEXT, send_ext2 TEXT, send_ext3 TEXT)",
            "CREATE TABLE IF NOT EXISTS Emotions (_id INTEGER PRIMARY KEY, package_id INTEGER, name TEXT, type TEXT, md5 TEXT,"
                    + " official INTEGER, cid INTEGER, order_num INTEGER, size INTEGER, seq INTEGER, status INTEGER, fid TEXT)",
            "CREATE TABLE IF NOT EXISTS EmotionPackage (_id INTEGER PRIMARY KEY, name TEXT, amount INTEGER, size INTEGER,"
                    + " description TEXT, isRecommendation INTEGER, status INTEGER, type INTEGER, download_url TEXT,"
                    + " thumbnail_md5 TEXT, price TEXT, rank INTEGER, order_num INTEGER)",
            "CREATE TABLE IF NOT EXISTS appcenter_app (app_id INTEGER PRIMARY KEY, last_read INTEGER, last_update INTEGER)",
            "CREATE TABLE IF NOT EXISTS share_app_info (app_id INTEGER PRIMARY KEY AUTOINCREMENT, app_key TEXT, app_info TEXT,"
                    + " app_last_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS webview_cache (app_agent_id INTEGER PRIMARY KEY, domain TEXT, last_modifield INTEGER,"
                    + " access_frequency INTEGER, main_path TEXT, type INTEGER, status INTEGER, exclude TEXT)",
            "CREATE TABLE IF NOT EXISTS meeting_info (_id INTEGER PRIMARY KEY, name TEXT, capacity INTEGER, video INTEGER,"
                    + " meeting_tel TEXT, meetring_email TEXT, model TEXT, serial_number TEXT, location TEXT, device_info TEXT,"
                    + " hibox_imid INTEGER, timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS calendar_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner_type INTEGER, owner_key TEXT,"
                    + " gen_id TEXT, calendar_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS cloud_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_id TEXT, file_path TEXT,"
                    + " file_name TEXT, file_type TEXT, file_size TEXT, file_cpath TEXT, thumb_data TEXT, file_desc TEXT,"
                    + " file_local TEXT)",
            // tasks
            "CREATE TABLE IF NOT EXISTS oatask (id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER, ctype INTEGER, ctarget INTEGER,"
                    + " src INTEGER, target INTEGER, cbdtarget TEXT, title TEXT, description TEXT, location TEXT,"
                    + " start_time INTEGER, end_time INTEGER, remind_time INTEGER, finish_time INTEGER, delete_time INTEGER,"
                    + " archive_time INTEGER, start_timezone TEXT, local_event_id INTEGER, local_reminder_id INTEGER,"
                    + " organizer_imid INTEGER, organizer_bdid TEXT, organizer_name TEXT, organizer_email TEXT,"
                    + " organizer_avatar TEXT, has_alarm INTEGER, status INTEGER, level INTEGER, guests_can_modify INTEGER,"
                    + " guests_can_invite_others INTEGER, guests_can_see_guests INTEGER, duration TEXT, all_day INTEGER,"
                    + " rrule TEXT, rdate TEXT, isrecipient INTEGER)",
            "CREATE TABLE IF NOT EXISTS oaattendee (attendee_id INTEGER PRIMARY KEY AUTOINCREMENT, task_id INTEGER, imid INTEGER,"
                    + " name TEXT, email TEXT, avatar TEXT, relationship INTEGER, type INTEGER, status INTEGER)",
            // files, cloud, calls, enterprise apps and pins (DAOs of other packages in this database)
            "CREATE TABLE IF NOT EXISTS voiprecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, conf_class INTEGER, conf_id TEXT,"
                    + " conf_type INTEGER, creator TEXT, imid_members TEXT, begin INTEGER, end INTEGER, records TEXT,"
                    + " phone_members TEXT)",
            "CREATE TABLE IF NOT EXISTS transaction_cluster (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                    + " msg_type INTEGER, next_element INTEGER, element_amount INTEGER, video TEXT, type INTEGER, state INTEGER)",
            "CREATE TABLE IF NOT EXISTS file_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, path TEXT, name TEXT,"
                    + " suffix TEXT, from_imid INTEGER, to_imid INTEGER, gid INTEGER, status INTEGER, md5 TEXT, bmd5 TEXT,"
                    + " msg_id TEXT, op_type INTEGER, target_type INTEGER, time INTEGER, size INTEGER, upload_user_name TEXT,"
                    + " transaction_id INTEGER, download_url TEXT, thumbnail_url TEXT, progress INTEGER)",
            "CREATE TABLE IF NOT EXISTS file_part (file_id TEXT, upload_id TEXT, type INTEGER, pn INTEGER, md5 TEXT, sign TEXT,"
                    + " etag TEXT, start INTEGER, size INTEGER)",
            "CREATE TABLE IF NOT EXISTS file (md5 TEXT PRIMARY KEY, bmd5 TEXT, file_id TEXT, upload_id TEXT, url TEXT, msg_id TEXT)",
            "CREATE TABLE IF NOT EXISTS cloud_storage (_id TEXT PRIMARY KEY, cid INTEGER, data TEXT, seq INTEGER,"
                    + " list_type INTEGER, status INTEGER)",
            "CREATE TABLE IF NOT EXISTS eapp (_id INTEGER PRIMARY KEY, ea_app_agentid INTEGER, ea_puid INTEGER, ea_corp_id INTEGER,"
                    + " ea_type INTEGER, ea_name TEXT, ea_md5 TEXT, ea_description TEXT, ea_logo TEXT, ea_js_permission INTEGER,"
                    + " ea_alerts INTEGER, ea_order INTEGER, ea_m_install_type INTEGER, ea_m_install_ver INTEGER,"
                    + " ea_mobile_url TEXT, ea_web_url TEXT, ea_func INTEGER, ea_lm INTEGER, ea_position INTEGER,"
                    + " ea_state INTEGER, ea_path TEXT, ea_temp_validate INTEGER, ea_msg_unread_count INTEGER, ea_lu INTEGER,"
                    + " auth_confirm_status INTEGER, extension TEXT, class_id INTEGER, spec_class_id INTEGER, is_new INTEGER,"
                    + " need_beep_gesture INTEGER, domain TEXT)",
            "CREATE TABLE IF NOT EXISTS eapp_category (_id INTEGER PRIMARY KEY, name TEXT, _order INTEGER, agent_ids TEXT)",
            "CREATE TABLE IF NOT EXISTS corp (_id INTEGER PRIMARY KEY, corp_name TEXT, corp_entire_name TEXT, corp_logo TEXT,"
                    + " corp_is_manager INTEGER, corp_application_url TEXT, corp_manager_info TEXT, corp_qrcode TEXT)",
            "CREATE TABLE IF NOT EXISTS employee (_id INTEGER PRIMARY KEY, e_corp_id INTEGER, e_user_id TEXT, e_lm INTEGER,"
                    + " e_name TEXT, e_position TEXT, e_department TEXT, e_mobile TEXT, e_email TEXT, e_card_avatar TEXT,"
                    + " e_attr TEXT, e_local_update_time INTEGER, e_data_code INTEGER, e_status INTEGER, e_order INTEGER,"
                    + " e_contact_tree_flag INTEGER, e_medals TEXT)",
            "CREATE TABLE IF NOT EXISTS department_eapp (_id INTEGER PRIMARY KEY, dept_name TEXT, corp_id INTEGER,"
                    + " dept_displayname TEXT, dept_pid INTEGER, dept_path TEXT, dept_count_emp INTEGER, dept_order INTEGER,"
                    + " dept_lm INTEGER, dept_version TEXT)",
            "CREATE TABLE IF NOT EXISTS employee_department (_id INTEGER PRIMARY KEY AUTOINCREMENT, dept_id INTEGER,"
                    + " employee_id INTEGER, corp_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS pubaccounts (_id INTEGER PRIMARY KEY, name TEXT, timestamp INTEGER, head_url TEXT,"
                    + " verify_info TEXT, block INTEGER, sequnce INTEGER, func INTEGER, menu TEXT, profile TEXT,"
                    + " description TEXT, msg_read_sbmi INTEGER, last_update INTEGER, lm INTEGER, agent_id INTEGER,"
                    + " corp_id INTEGER, sort_pinyin TEXT, temp_validate INTEGER, block_scheme INTEGER, followed INTEGER)",
            "CREATE TABLE IF NOT EXISTS group_app (agent_id INTEGER, ea_app_agentid INTEGER, group_id INTEGER, name TEXT,"
                    + " logo TEXT, app_order INTEGER, ops INTEGER, extension TEXT, status INTEGER, descriptions TEXT,"
                    + " group_app_lm INTEGER, group_frame_url TEXT, group_frame_url_param TEXT, robot_imid INTEGER,"
                    + " mgr_url TEXT, mgr_url_param TEXT, last_update INTEGER, default_entry INTEGER, last_read INTEGER,"
                    + " unread_count INTEGER, group_contact_unread_count INTEGER, group_contact_last_read INTEGER,"
                    + " domain TEXT, UNIQUE (agent_id, group_id))",
            "CREATE TABLE IF NOT EXISTS pinevent (_id INTEGER PRIMARY KEY AUTOINCREMENT, corp_id INTEGER, agent_id INTEGER,"
                    + " chat_id INTEGER, chat_type INTEGER, msg_data_id TEXT, msg_data TEXT, msg_data_template TEXT,"
                    + " msg_data_type INTEGER, msg_data_tag TEXT, status INTEGER, createtime INTEGER, timestamp INTEGER,"
                    + " uuid TEXT UNIQUE, agent_name TEXT, updatetime INTEGER)",
    };

    /**
     * The base class gets the application context, no cursor factory, schema version 1 and the
     * static hook; no file is opened here, which waits for the first getDatabase.
     */
    public CipherDbHelper(String dbName) {
        super(HiApplication.context, dbName, null, 1, hook);
        // Every instance is registered, so closeInstance reaches helpers that callers no longer
        // hold.
        openHelpers.add(this);
        LogUtil.i(TAG, "CipherDB::CipherDbHelper()");
    }

    /**
     * 关闭所有用户数据库连接
     */
    public static void closeInstance() {
        LogUtil.d(TAG, "CipherDB::closeAllDBHelper ");
        // Each close() shuts only that helper's cached connection; the list is then cleared, so a
        // helper closed here and later reopened through getDatabase is no longer tracked.
        for (SQLiteOpenHelper openHelper : openHelpers) {
            openHelper.close();
        }
        openHelpers.clear();
        // Asks SQLite to give back the memory it can spare once the connections above are closed.
        SQLiteDatabase.releaseMemory();
    }

    /**
     * 关闭所有数据库连接并删除数据库文件
     */
    public static void deleteDatabase(Context context, String dbName) {
        LogUtil.e(TAG, "CipherDB::deleteDatabase. user start " + dbName);
        // Closes every registered helper, not only the one for dbName, so no open connection still
        // uses the file when Context.deleteDatabase removes it along with its journal, -wal and
        // -shm files.
        closeInstance();
        context.deleteDatabase(dbName);
        LogUtil.e(TAG, "CipherDB::deleteDatabase end.");
    }

    /**
     * Whether table has a column named column; any error counts as no.
     */
    public static boolean columnExists(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but the cursor still carries the column names, so only the
            // schema is read; getColumnIndex answers -1 for a missing name. table goes into the
            // SQL as it is, so it must be a plain table name; a missing table makes rawQuery
            // throw, which the catch turns into false, and the finally closes the cursor on every
            // path. With onCreate's schema, ("conversation", "scheme") gives true.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            return cursor.getColumnIndex(column) != -1;
        } catch (Exception e) {
            LogUtil.e(TAG, "columnExists " + table + "." + column + ": " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * "alter table note add [format] INTEGER" for ("note", "format", "INTEGER").
     */
    public static String addColumnSql(String table, String column, String type) {
        // Only builds the text and executes nothing; after running it, call onColumnAdded. The
        // square brackets quote the column, so keyword names such as desc or key, both used in the
        // tables above, still work, and existing rows get NULL in the new column unless type
        // carries a DEFAULT clause.
        return "alter table " + table + " add [" + column + "] " + type;
    }

    /**
     * Called after a column was added to table: statements compiled against the old schema are
     * dropped so they are compiled again.
     */
    public static void onColumnAdded(SQLiteDatabase db, String table) {
        LogUtil.i(TAG, "CipherDB::column added to " + table);
        // closeAllStatements takes no table argument, so table affects only the log line above.
        CipherDBUtil.closeAllStatements();
    }

    @Override
    public void close() throws SQLException {
        // Only the connection this helper opened through getDatabase is closed, and only while it
        // is open.
        if (writableDb != null && writableDb.isOpen()) {
            try {
                writableDb.close();
            } catch (Exception e) {
                // Failures are printed rather than thrown, so closeInstance goes on through the
                // rest of the list and the reference stays set.
                e.printStackTrace();
            }
        }
    }

    @Override
    public SQLiteDatabase getDatabase() throws SQLException {
        // Reopened with the current user's key whenever it is missing or was closed.
        if (writableDb == null || !writableDb.isOpen()) {
            // Creating the file here runs onCreate, with the hook's preKey before and postKey
            // after the key is applied; the key is fetched on every reopen, so a reopen after
            // closeInstance uses whichever user key CipherDbKeyLogic gives at that moment.
            writableDb = getWritableDatabase(CipherDbKeyLogic.getUserDbKey());
            LogUtil.e(TAG, "CipherDB::USER::getWritableDatabase");
        }
        return writableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.i(TAG, "CipherDB::onCreate() ");
        // Tables are created before the settings insert and the indexes, which both need them to
        // exist.
        for (String sql : TABLES) {
            // Each TABLES entry has to stay a single statement, since execSQL is given one entry
            // at a time.
            db.execSQL(sql);
        }
        // SettingDBUtil reads and updates the single row _id 1; it starts with every switch on but
        // the group assistant.
        db.execSQL("INSERT INTO setting (_id, sound, shock, push_message, sync_conversation, sync_message,"
                + " multipeer_online, show_detail, use_group_assistant) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 1, 1, 1, 1, 1, 1, 1, 0});
        // A composite index serves queries filtering on group_id, or on group_id with friend_id,
        // and likewise for topic_id; a query on friend_id alone cannot use it.
        db.execSQL("create index if not exists idxGroupMember1 on group_member(group_id,friend_id)");
        db.execSQL("create index if not exists idxTopicMember1 on topic_member(topic_id,friend_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs and changes no schema; with the version fixed at 1 the base class has no
        // higher version to upgrade to.
        LogUtil.i(TAG, "CipherDB::onUpgrade() oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

    /**
     * Static so the constructor can pass it to super; static fields are set when the class loads,
     * before any constructor runs, even though this one is declared last.
     */
    private static final SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
        public void preKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::preKey");
            // preKey runs before the key is applied, which is when the derivation iteration count
            // must be set; a file opens only with the count it was keyed with, so changing 4000
            // leaves existing user databases unreadable with the same key.
            database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000;");
        }

        public void postKey(SQLiteDatabase database) {
            LogUtil.d(TAG, "CipherDB::postKey");
            // postKey runs once the key is applied and the encrypted file can be read; WAL lets
            // readers go on while a write is in progress and keeps -wal and -shm files beside the
            // database.
            database.rawExecSQL("PRAGMA journal_mode = WAL;");
        }
    };
}
