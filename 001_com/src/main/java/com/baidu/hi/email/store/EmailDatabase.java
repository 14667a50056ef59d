/*
 * Defines the schema of two SQLCipher databases and the helpers that open them. MessageDbHelper
 * builds the metadata tables (Message, Attachment, Mailbox, Account, Calendar, CalendarAttachment)
 * and EmailDbHelper builds the body tables (Body, CalendarBody); both helpers are at schema
 * version 2, and upgrading from version 1 adds only calendar tables. The create methods issue
 * plain "create table" and "create index" statements, so each must run only where its table is
 * absent: from onCreate, from an upgrade older than the table, or after a recreate method has
 * dropped it. createAllTables and recreateBodyTables wipe and rebuild each group.
 */
package com.baidu.hi.email.store;

import android.content.Context;

import com.baidu.hi.utils.LogUtil;

import java.util.Locale;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

final class EmailDatabase {
    static final String TAG = EmailDatabase.class.getSimpleName();

    /**
     * Helper for the metadata database: onCreate builds all six metadata tables, while onUpgrade
     * from version 1 adds just the two calendar tables and leaves existing tables untouched.
     */
    static class MessageDbHelper extends SQLiteOpenHelper {

        final Context mContext;

        MessageDbHelper(Context context, String name) {
            // No cursor factory; version 2 is compared with the version stored in the file to
            // choose between onCreate and onUpgrade.
            super(context, name, null, 2);
            mContext = context;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.d(TAG, "Message db created");
            createMessageTable(db);
            createAttachmentTable(db);
            createMailboxTable(db);
            createAccountTable(db);
            createCalendarTable(db);
            createCalendarAttachmentTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // With the version at 2 the only upgrade is from 1; the condition also keeps these
            // tables from being created a second time if a later version bump calls this from 2.
            if (oldVersion < 2) {
                createCalendarTable(db);
                createCalendarAttachmentTable(db);
            }
        }
    }

    /**
     * Helper for the body database; its upgrade steps live in the static upgradeDatabase.
     */
    static class EmailDbHelper extends SQLiteOpenHelper {

        EmailDbHelper(Context context, String name) {
            super(context, name, null, 2);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createBodyTable(db);
            createCalendarBodyTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgradeDatabase(db, oldVersion, newVersion);
        }
    }


    /**
     * Only version-1 files are changed: they gain CalendarBody, and the existing Body table is
     * left as it is.
     */
    static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            createCalendarBodyTable(db);
        }
    }

    /**
     * Drops and rebuilds every metadata table, so all their rows are lost; body tables are handled
     * separately by recreateBodyTables.
     */
    static void createAllTables(SQLiteDatabase db) {
        recreateAccountTable(db);
        recreateMailboxTable(db);
        recreateMessageTable(db);
        recreateAttachmentTable(db);
        recreateCalendarTable(db);
        recreateCalendarAttachmentTable(db);
    }

    /**
     * Same wipe-and-rebuild, for the Body and CalendarBody tables.
     */
    static void recreateBodyTables(SQLiteDatabase db) {
        recreateBodyTable(db);
        recreateCalendarBodyTable(db);
    }

    /**
     * Creates Message plus four single-column indexes; it throws if the table or any index name
     * already exists, since no statement uses "if not exists".
     */
    static void createMessageTable(SQLiteDatabase db) {
        String messageColumns =
                " (_id integer primary key autoincrement, "
                        + "displayName text, timeStamp integer, subject text,"
                        + " flagRead integer, flagLoaded integer, flagFavorite integer,"
                        + " flagAttachment integer, flags integer, clientId integer,"
                        + " messageId text, serverId text, mailboxKey integer,"
                        + " accountKey integer, fromList text, toList text, ccList text,"
                        + " bccList text, replyToList text, meetingInfo text, snippet text,"
                        + " protocolSearchInfo text, threadTopic text, syncData text,"
                        + " flagSeen integer, mainMailboxKey integer);";
        db.execSQL("create table Message" + messageColumns);
        // Index names come from createIndexSql, here message_timeStamp.
        db.execSQL(createIndexSql("Message", "timeStamp"));

        db.execSQL(createIndexSql("Message", "flagRead"));
        db.execSQL(createIndexSql("Message", "flagLoaded"));
        db.execSQL(createIndexSql("Message", "mailboxKey"));
    }

    /**
     * Calendar reuses many Message columns but lacks ones such as flagRead, mailboxKey and
     * messageId, and adds start, end, lastModifiedTime, location and calendarUid; it is indexed on
     * timeStamp and calendarUid.
     */
    static void createCalendarTable(SQLiteDatabase db) {
        String messageColumns =
                " (_id integer primary key autoincrement, "
                        + "displayName text, timeStamp integer, subject text,"
                        + " flagLoaded integer,"
                        + " flagAttachment integer, serverId text, flags integer,"
                        + " accountKey integer, fromList text, toList text, ccList text,"
                        + " bccList text, replyToList text, meetingInfo text, start integer,"
                        + " end integer,lastModifiedTime integer,location text, calendarUid text);";
        db.execSQL("create table Calendar" + messageColumns);
        db.execSQL(createIndexSql("Calendar", "timeStamp"));
        db.execSQL(createIndexSql("Calendar", "calendarUid"));
    }

    private static void recreateMessageTable(SQLiteDatabase db) {
        // The drop is wrapped so that a missing table only prints a stack trace and the create
        // below still runs; every recreate method follows this pattern.
        try {
            db.execSQL("drop table Message");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createMessageTable(db);
    }

    private static void recreateCalendarTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table Calendar");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createCalendarTable(db);
    }

    /**
     * Account gets no indexes, unlike the other tables.
     */
    static void createAccountTable(SQLiteDatabase db) {
        final String accountColumns =
                " (_id integer primary key autoincrement, displayName text, " +
                        "emailAddress text, syncKey text, syncLookback integer, syncInterval text, " +
                        "hostAuthKeyRecv integer, hostAuthKeySend integer, flags integer, " +
                        "isDefault integer, compatibilityUuid text, senderName text, ringtoneUri text, " +
                        "protocolVersion text, newMessageCount integer, securityFlags integer, " +
                        "securitySyncKey text, signature text, policyKey integer, " +
                        "maxAttachmentSize integer, pingDuration integer);";
        db.execSQL("create table Account" + accountColumns);

    }


    private static void recreateAccountTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table Account");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createAccountTable(db);
    }

    /**
     * Counters such as messageCount and lastNotifiedMessageKey default to 0, so inserts may omit
     * them; the two indexes are named by hand in the same table_column form createIndexSql
     * produces.
     */
    static void createMailboxTable(SQLiteDatabase db) {
        final String mailboxColumns = " (_id integer primary key autoincrement, "
                + "displayName text, serverId text, parentServerId text, parentKey integer,"
                + " accountKey integer, type integer, delimiter integer,"
                + " syncKey text, syncLookback integer, "
                + "syncInterval integer, syncTime integer,"
                + " unreadCount integer, flagVisible integer, flags integer,"
                + " visibleLimit integer, syncStatus text,"
                + " messageCount integer not null default 0, lastTouchedTime integer default 0,"
                + " uiSyncStatus integer default 0, uiLastSyncResult integer default 0,"
                + " lastNotifiedMessageKey integer not null default 0,"
                + " lastNotifiedMessageCount integer not null default 0,"
                + " totalCount integer, hierarchicalName text, lastFullSyncTime integer);";
        db.execSQL("create table Mailbox" + mailboxColumns);
        db.execSQL("create index mailbox_serverId on Mailbox (serverId)");
        db.execSQL("create index mailbox_accountKey on Mailbox (accountKey)");
    }

    private static void recreateMailboxTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table Mailbox");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createMailboxTable(db);
    }

    /**
     * Same columns as CalendarAttachment; the two tables differ only in table and index name.
     */
    static void createAttachmentTable(SQLiteDatabase db) {
        String attachmentColumns =
                " (_id integer primary key autoincrement, "
                        + "fileName text, mimeType text, size integer, contentId text, "
                        + "contentUri text, messageKey integer, location text, "
                        + "encoding text, content text, flags integer, content_bytes blob, "
                        + "accountKey integer, uiState integer, uiDestination integer, "
                        + "uiDownloadedSize integer, cachedFile text, "
                        + "attachmentServerId text, inline integer);";
        db.execSQL("create table Attachment" + attachmentColumns);
        db.execSQL(createIndexSql("Attachment", "messageKey"));
    }


    /**
     * Column list kept identical to Attachment's; editing one list without the other makes the two
     * tables diverge.
     */
    static void createCalendarAttachmentTable(SQLiteDatabase db) {
        String attachmentColumns =
                " (_id integer primary key autoincrement, "
                        + "fileName text, mimeType text, size integer, contentId text, "
                        + "contentUri text, messageKey integer, location text, "
                        + "encoding text, content text, flags integer, content_bytes blob, "
                        + "accountKey integer, uiState integer, uiDestination integer, "
                        + "uiDownloadedSize integer, cachedFile text, "
                        + "attachmentServerId text, inline integer);";
        db.execSQL("create table CalendarAttachment" + attachmentColumns);
        db.execSQL(createIndexSql("CalendarAttachment", "messageKey"));
    }

    private static void recreateAttachmentTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table Attachment");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createAttachmentTable(db);
    }

    private static void recreateCalendarAttachmentTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table CalendarAttachment");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createCalendarAttachmentTable(db);
    }

    private static void recreateBodyTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table Body");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createBodyTable(db);
    }

    /**
     * Body and CalendarBody share this column list, and each is indexed on messageKey.
     */
    static void createBodyTable(SQLiteDatabase db) {
        String bodyColumns =
                " (_id integer primary key autoincrement, "
                        + "messageKey integer, accountKey integer, "
                        + "htmlContent text, textContent text, htmlReply text, "
                        + "textReply text, sourceMessageKey text, "
                        + "introText text, quotedTextStartPos integer);";
        db.execSQL("create table Body" + bodyColumns);
        db.execSQL(createIndexSql("Body", "messageKey"));
    }

    static void createCalendarBodyTable(SQLiteDatabase db) {
        String bodyColumns =
                " (_id integer primary key autoincrement, "
                        + "messageKey integer, accountKey integer, "
                        + "htmlContent text, textContent text, htmlReply text, "
                        + "textReply text, sourceMessageKey text, "
                        + "introText text, quotedTextStartPos integer);";
        db.execSQL("create table CalendarBody" + bodyColumns);
        db.execSQL(createIndexSql("CalendarBody", "messageKey"));
    }

    private static void recreateCalendarBodyTable(SQLiteDatabase db) {
        try {
            db.execSQL("drop table CalendarBody");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        createCalendarBodyTable(db);
    }

    /**
     * Produces "create index <table lowercased>_<column> on <table> (<column>);", e.g. Message and
     * flagRead give "create index message_flagRead on Message (flagRead);". Index names must be
     * unique within a database, so the table prefix keeps the messageKey indexes of Attachment and
     * CalendarAttachment apart.
     */
    private static String createIndexSql(String tableName, String columnName) {
        StringBuilder sb = new StringBuilder("create index ")
                .append(tableName.toLowerCase(Locale.getDefault()))
                .append('_').append(columnName).append(" on ")
                .append(tableName).append(" (").append(columnName).append(");");
        return sb.toString();
    }
}
