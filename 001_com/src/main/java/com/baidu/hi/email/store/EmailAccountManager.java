/*
 * Keeps a process-wide store of e-mail accounts, mailboxes, messages, calendar events and their
 * attachments in two encrypted SQLite databases opened through SQLCipher: EMessage.db holds the
 * row tables and EBody.db holds message and calendar bodies. A context is supplied through init or
 * prepare, and init also supplies the password; the methods that query or write rows first call
 * getWritableDb, which opens both databases under LOCK on first use and hands back the cached
 * handle afterwards. Saving runs in a fixed order: insert the header row, read it back to learn
 * its generated _id, then write the body and attachments keyed by that id. Loading mirrors this by
 * reading a header row and then pulling its attachments and body with the row's _id.
 * deleteDatabases and resetAll remove or rebuild the stored data and empty the on-disk mail
 * folders.
 */
package com.baidu.hi.email.store;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * One shared instance, reached through getInstance; rows in bodyDatabase point to rows in
 * mDatabase through their messageKey column, so the two handles are opened together.
 */
public class EmailAccountManager {
    private static final String TAG = EmailAccountManager.class.getSimpleName();
    /**
     * Handle to EMessage.db with the Account, Mailbox, Message, Attachment, Calendar and
     * CalendarAttachment tables; it stays null until getWritableDb first runs, and that null is
     * the signal getWritableDb uses to open both databases.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Handle to EBody.db with the Body and CalendarBody tables; it is only assigned inside
     * getWritableDb, so each method that uses it calls getWritableDb just before reading it.
     */
    private SQLiteDatabase bodyDatabase;
    /**
     * Static monitor guarding the opening and resetting of both handles and the resetAll sequence.
     */
    private static final Object LOCK = new Object();
    /**
     * Set by the first init or prepare call that finds it null; the path helpers return null while
     * it is unset.
     */
    private Context mContext = null;
    /**
     * Key passed to SQLCipher for both files; it is read only while the handles are being opened,
     * so a new value set through init has no effect on databases that are already open.
     */
    private String password;

    /**
     * Package-private, so code outside the package gets the object through getInstance.
     */
    EmailAccountManager() {
    }

    /**
     * Holder idiom: the JVM initialises this class, and so builds INSTANCE, once and only when
     * getInstance first touches it, without explicit locking.
     */
    private static class InstanceHolder {
        static final EmailAccountManager INSTANCE = new EmailAccountManager();
    }

    public static EmailAccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Absolute path of the app's internal files directory, or null before a context is set.
     */
    private String getFilesDirPath() {
        if (null == mContext) {
            return null;
        }
        return mContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Root of the per-message folders, e.g. <filesDir>/mail/; with no context the null from
     * getFilesDirPath is concatenated as the text "null", giving "null/mail/".
     */
    static String getMailRootPath() {
        return getInstance().getFilesDirPath() + "/" + "mail" + "/";
    }

    /**
     * Called from getWritableDb while mDatabase is null; it clears both references and then makes
     * sure the two database files exist or are absent as a pair.
     */
    private void resetDatabases() {
        // getWritableDb already holds LOCK when it calls this; Java monitors are reentrant, so the
        // nested block does not wait.
        synchronized (LOCK) {
            if (null != mDatabase) {
                mDatabase = null;
            }

            if (null != bodyDatabase) {
                bodyDatabase = null;
            }

            // drop a database whose companion file is missing
            File passwordDbFile = getContext().getDatabasePath("EMessage.db");
            File bodyDbFile = getContext().getDatabasePath("EBody.db");
            // Covers only the case of exactly one file present, e.g. EMessage.db on disk with
            // EBody.db absent deletes EMessage.db; when both or neither exist, nothing is removed
            // and the open goes ahead on what is there.
            if (passwordDbFile.exists() && !bodyDbFile.exists()) {
                getContext().deleteDatabase("EMessage.db");
            } else if (bodyDbFile.exists() && !passwordDbFile.exists()) {
                getContext().deleteDatabase("EBody.db");
            }
            return;
        }
    }

    /**
     * Empties the external-storage mail folder from getMailDirectory while leaving the folder
     * itself; it returns true whatever deleteContents manages to delete.
     */
    private boolean deleteBaseContents() {
        File root = new File(getMailDirectory() + "/");
        deleteContents(root);
        return true;
    }

    /**
     * Same for the internal root from getMailRootPath, which holds the per-message folders created
     * by getMessageDirectory.
     */
    private boolean deleteMailContents() {
        File root = new File(getMailRootPath());
        deleteContents(root);
        return true;
    }


    /**
     * Compares type against each mailbox's getId() and returns the first match, or null when none
     * matches.
     */
    private Mailbox findMailboxById(ArrayList<Mailbox> mailboxList, int type) {
        for (Mailbox mailbox : mailboxList) {
            if (type == mailbox.getId()) {
                return mailbox;
            }
        }
        return null;
    }
    /**
     * Writes one Body row in bodyDatabase and returns false when insert throws SQLiteException.
     */
    private boolean insertBody(EmailBody email) {
        // Called for its side effect of opening bodyDatabase together with mDatabase when neither
        // is open yet.
        getWritableDb(mContext);
        SQLiteDatabase bodyDbWrite = bodyDatabase;
        ContentValues values = new ContentValues();

        values.put("messageKey", email.getMessageKey());
        values.put("accountKey", email.getAccountKey());
        // Only one content column is filled: HTML when present, otherwise plain text, e.g. a body
        // with both stores only the HTML, and loadBody later reads null from the other column.
        if (null != email.getHtmlContent()) {
            values.put("htmlContent", email.getHtmlContent());
        } else {
            values.put("textContent", email.getTextContent());
        }
        try {
            bodyDbWrite.insert("Body", null, values);
            return true;
        } catch (SQLiteException ex) {
            return false;
        }
    }

    /**
     * Flattens the event's header fields into one Calendar row in mDatabase; the generated _id is
     * not returned, which is why saveCalendarEvent looks the row up again by account and
     * calendarUid.
     */
    private boolean insertCalendarEvent(EmailCalendarEvent email) {
        SQLiteDatabase database = getWritableDb(mContext);
        SQLiteDatabase db = database;

        ContentValues values = new ContentValues();

        values.put("calendarUid", email.getCalendarUid());
        values.put("start", email.getStartTime());
        values.put("end", email.getEndTime());
        values.put("lastModifiedTime", email.getTotalSize());
        values.put("location", email.getLocation());
        values.put("accountKey", email.getAccountId());
        values.put("subject", email.getSubject());
        values.put("fromList", email.getSender());
        values.put("toList", email.getTo());
        values.put("ccList", email.getCc());
        values.put("bccList", email.getBcc());
        values.put("replyToList", email.getReplyTo());
        values.put("timeStamp", email.getTimeStamp());
        // flagAttachment holds the attachment count, and the loaders read it back through
        // setAttachmentCount.
        values.put("flagAttachment", email.getAttachmentCount());
        values.put("serverId", email.getServerId());
        try {
            db.insert("Calendar", null, values);
            return true;
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * External-storage path such as <external>/chatclient/mail; mContext is only tested for null
     * and plays no part in the path itself.
     */
    public String getMailDirectory() {
        if (mContext == null) {
            return null;
        }
        return Environment.getExternalStorageDirectory() + "/"
                + "chatclient" + "/" + "mail";
    }

    /**
     * Nested inside the mail folder above, so emptying that folder in deleteBaseContents also
     * removes this one.
     */
    public String getCalendarDirectory() {
        if (mContext == null) {
            return null;
        }
        return Environment.getExternalStorageDirectory() + "/"
                + "chatclient" + "/" + "mail/calendar";
    }

    /**
     * True when a Mailbox row already has this account and serverId; the mailbox's own _id plays
     * no part in the check.
     */
    private boolean mailboxExists(Mailbox mbox) {
        if (findMailbox(mbox.getAccountId(), mbox.getServerId()) != null) {
            return true;
        }
        return false;
    }

    /**
     * One Message row; messageId, together with account and folder, is the key saveMessage later
     * uses to read the row back and learn its _id.
     */
    private boolean insertMessage(Message2 msg) {
        SQLiteDatabase database = getWritableDb(mContext);
        SQLiteDatabase db = database;

        ContentValues values = new ContentValues();
        values.put("accountKey", msg.getAccountId());
        values.put("mailboxKey", msg.getFolderId());
        values.put("messageId", msg.getMessageId());
        values.put("serverId", msg.getServerId());
        values.put("subject", msg.getSubject());
        values.put("flags", msg.getFlags());
        values.put("fromList", msg.getSender());
        values.put("toList", msg.getTo());
        values.put("ccList", msg.getCc());
        values.put("bccList", msg.getBcc());
        values.put("replyToList", msg.getReplyTo());
        values.put("timeStamp", msg.getTimeStamp());
        values.put("flagAttachment", msg.getAttachmentCount());

        try {
            db.insert("Message", null, values);
            return true;
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Opens both databases on the first call and returns the message handle; later calls return
     * the cached handle and ignore context, which only matters on that first open. bodyDatabase is
     * set only as a side effect of this method.
     */
    private SQLiteDatabase getWritableDb(Context context) {
        synchronized (LOCK) {
            if (null == mDatabase) {
                // Runs before the open so that a lone leftover file is deleted first and the two
                // databases start out as a pair.
                resetDatabases();
                String passwordDatabaseName = "EMessage.db";
                String bodyDatabaseName = "EBody.db";

                //  DBsqlite数据库助手类
                mDatabase = new EmailDatabase.MessageDbHelper(context, passwordDatabaseName)
                        .getWritableDatabase(password);

                // The same password opens the body database, so both files share one key.
                bodyDatabase = new EmailDatabase.EmailDbHelper(context,
                        bodyDatabaseName).getWritableDatabase(password);
                return mDatabase;
            }

            return mDatabase;
        }
    }

    /**
     * Same as insertBody but writes to CalendarBody, where messageKey refers to a Calendar row's
     * _id rather than a Message row's.
     */
    private boolean insertCalendarBody(EmailBody email) {
        getWritableDb(mContext);
        SQLiteDatabase bodyDbWrite = bodyDatabase;
        ContentValues values = new ContentValues();

        values.put("messageKey", email.getMessageKey());
        values.put("accountKey", email.getAccountKey());
        if (null != email.getHtmlContent()) {
            values.put("htmlContent", email.getHtmlContent());
        } else {
            values.put("textContent", email.getTextContent());
        }
        try {
            bodyDbWrite.insert("CalendarBody", null, values);
            return true;
        } catch (SQLiteException ex) {
            return false;
        }
    }

    /**
     * Finds a message by account, folder row id and messageId and uses only the first matching
     * row; it returns null on no match, on a null handle or on SQLiteException. The folder id
     * comes from the argument, not from the row.
     */
    private Message2 findMessageInMailbox(int accountKey, int mailboxKey, String uid) {
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        Message2 msg = null;
        try {
            if (db != null) {
                cur = db.query("Message", new String[]{"_id", "fromList", "toList", "ccList", "bccList",
                                "replyToList", "subject", "timeStamp", "mailboxKey", "flagAttachment", "serverId", "flags"},
                        "accountKey=? and mailboxKey=? and messageId=?", new String[]{String.valueOf(accountKey),
                                String.valueOf(mailboxKey), uid
                        }, null, null, null);
                if (cur == null) {
                    return null;
                }

                // On an empty result moveToFirst leaves the cursor after the last row, so the
                // isAfterLast test below also serves as the emptiness check.
                cur.moveToFirst();

                if (!cur.isAfterLast()) {

                    msg = new Message2();
                    msg.setAccountId(accountKey);
                    msg.setFolderId(mailboxKey);
                    msg.setServerId(cur.getString(cur.getColumnIndex("serverId")));
                    msg.setId(cur.getInt(cur.getColumnIndex("_id")));
                    msg.setSender(cur.getString(cur.getColumnIndex("fromList")));
                    msg.setTo(cur.getString(cur.getColumnIndex("toList")));
                    msg.setCc(cur.getString(cur.getColumnIndex("ccList")));
                    msg.setBcc(cur.getString(cur.getColumnIndex("bccList")));
                    msg.setReplyTo(cur.getString(cur.getColumnIndex("replyToList")));
                    msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    msg.setTimeStamp(cur.getLong(cur.getColumnIndex("timeStamp")));
                    msg.setAttachmentCount(cur.getInt(cur.getColumnIndex("flagAttachment")));
                    msg.setFlags(cur.getInt(cur.getColumnIndex("flags")));
                    // Closed and nulled before the nested queries run, so the cursor is released
                    // early and the finally block does not close it a second time.
                    cur.close();
                    cur = null;
                    // Attachments are matched by the account and the _id just read, so setId must
                    // come before this call.
                    msg.setAttachments(loadAttachments(msg));
                    msg.setBody(loadBody(msg.getId()), false);
                    return msg;
                }
            }

        } catch (SQLiteException e) {
            // the message is reported as not found
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Reads the first Body row whose messageKey equals res, a Message _id; it returns null when
     * there is none, when bodyDatabase is null, or after printing a SQLiteException.
     */
    private EmailBody loadBody(int res) {
        EmailBody body = null;
        getWritableDb(mContext);
        SQLiteDatabase bodyDbRead = bodyDatabase;
        Cursor cur = null;
        try {
            if (bodyDbRead != null) {
                cur = bodyDbRead.query("Body", new String[]{"_id", "messageKey", "accountKey", "htmlContent",
                                "textContent"},
                        "messageKey=?", new String[]{String.valueOf(res)}, null, null, null);
                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();

                if (!cur.isAfterLast()) {

                    body = new EmailBody();
                    body.setId(cur.getInt(cur.getColumnIndex("_id")));
                    body.setMessageKey(res);
                    body.setAccountKey(cur.getInt(cur.getColumnIndex("accountKey")));
                    body.setHtmlContent(cur.getString(cur.getColumnIndex("htmlContent")));
                    body.setTextContent(cur.getString(cur.getColumnIndex("textContent")));
                    cur.close();
                    cur = null;
                    return body;
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Same lookup against CalendarBody, where res is a Calendar row's _id.
     */
    private EmailBody loadCalendarBody(int res) {
        EmailBody body = null;
        getWritableDb(mContext);
        SQLiteDatabase bodyDbRead = bodyDatabase;
        Cursor cur = null;
        try {
            if (bodyDbRead != null) {
                cur = bodyDbRead.query("CalendarBody", new String[]{"_id", "messageKey", "accountKey", "htmlContent",
                                "textContent"},
                        "messageKey=?", new String[]{String.valueOf(res)}, null, null, null);
                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();

                if (!cur.isAfterLast()) {

                    body = new EmailBody();
                    body.setId(cur.getInt(cur.getColumnIndex("_id")));
                    body.setMessageKey(res);
                    body.setAccountKey(cur.getInt(cur.getColumnIndex("accountKey")));
                    body.setHtmlContent(cur.getString(cur.getColumnIndex("htmlContent")));
                    body.setTextContent(cur.getString(cur.getColumnIndex("textContent")));
                    cur.close();
                    cur = null;
                    return body;
                }
            }
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }


    /**
     * Collects every Attachment row for the message's account and _id into a new list, in cursor
     * order since no ORDER BY is given. No rows give an empty list; a null handle or a
     * SQLiteException gives null.
     */
    private ArrayList<HiEmailAttachment> loadAttachments(Message2 message) {
        ArrayList<HiEmailAttachment> list = null;
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        try {
            if (db != null) {

                cur = db.query("Attachment", new String[]{"_id", "attachmentServerId", "contentId", "mimeType", "fileName",
                                "size", "uiDownloadedSize", "location", "attachmentServerId", "inline"},
                        "accountKey=? and messageKey=?", new String[]{String.valueOf(message.getAccountId()),
                                String.valueOf(message.getId())
                        }, null, null, null);

                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();
                list = new ArrayList<HiEmailAttachment>();
                while (!cur.isAfterLast()) {

                    HiEmailAttachment attachment = new HiEmailAttachment();
                    attachment.setAccountKey(message.getAccountId());
                    attachment.setMessageKey(message.getId());
                    attachment.setId(cur.getInt(cur.getColumnIndex("_id")));
                    // The attachmentServerId column backs the cached-file value; insertAttachments
                    // writes getCachedFile into that same column.
                    attachment.setCachedFile(cur.getString(cur.getColumnIndex("attachmentServerId")));
                    attachment.setContentId(cur.getString(cur.getColumnIndex("contentId")));
                    attachment.setMimeType(cur.getString(cur.getColumnIndex("mimeType")));
                    attachment.setFileName(cur.getString(cur.getColumnIndex("fileName")));
                    attachment.setSize(cur.getInt(cur.getColumnIndex("size")));
                    // uiDownloadedSize carries the UI state, and updateAttachment rewrites only
                    // this column.
                    attachment.setUiState(cur.getInt(cur.getColumnIndex("uiDownloadedSize")));
                    attachment.setLocation(cur.getString(cur.getColumnIndex("location")));
                    // insertAttachments stores 1 or 0, so only a stored 1 reads back as inline.
                    attachment.setInline(cur.getInt(cur.getColumnIndex("inline")) ==
                            1);
                    list.add(attachment);
                    cur.moveToNext();
                }
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
                return list;
            }

        } catch (SQLiteException e) {
            list = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Recursively deletes everything inside dir but not dir itself, and returns false if any
     * single delete failed while still going through the rest. A missing or unreadable dir lists
     * as null and counts as success.
     */
    private boolean deleteContents(File dir) {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory is emptied before its own delete because File.delete fails on
                    // a non-empty directory; the recursive call is written first so it still runs
                    // after an earlier failure, where "success && ..." would short-circuit and
                    // skip it.
                    success = deleteContents(file) && success;
                }
                if (!file.delete()) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Mirrors loadAttachments over CalendarAttachment, and also marks each result as not on
     * internal storage.
     */
    private ArrayList<HiEmailAttachment> loadCalendarAttachments(Message2 message) {
        ArrayList<HiEmailAttachment> list = null;
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        try {
            if (db != null) {

                cur = db.query("CalendarAttachment", new String[]{"_id", "attachmentServerId", "contentId", "mimeType", "fileName",
                                "size", "uiDownloadedSize", "location", "attachmentServerId", "inline"},
                        "accountKey=? and messageKey=?", new String[]{String.valueOf(message.getAccountId()),
                                String.valueOf(message.getId())
                        }, null, null, null);

                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();
                list = new ArrayList<HiEmailAttachment>();
                while (!cur.isAfterLast()) {

                    HiEmailAttachment attachment = new HiEmailAttachment();
                    attachment.setAccountKey(message.getAccountId());
                    attachment.setMessageKey(message.getId());
                    attachment.setId(cur.getInt(cur.getColumnIndex("_id")));
                    attachment.setCachedFile(cur.getString(cur.getColumnIndex("attachmentServerId")));
                    attachment.setContentId(cur.getString(cur.getColumnIndex("contentId")));
                    attachment.setMimeType(cur.getString(cur.getColumnIndex("mimeType")));
                    attachment.setFileName(cur.getString(cur.getColumnIndex("fileName")));
                    attachment.setSize(cur.getInt(cur.getColumnIndex("size")));
                    attachment.setUiState(cur.getInt(cur.getColumnIndex("uiDownloadedSize")));
                    attachment.setLocation(cur.getString(cur.getColumnIndex("location")));
                    attachment.setInline(cur.getInt(cur.getColumnIndex("inline")) ==
                            1);
                    attachment.setInternalStorage(false);
                    list.add(attachment);
                    cur.moveToNext();
                }
                if (cur != null) {
                    cur.close();
                    cur = null;
                }
                return list;
            }

        } catch (SQLiteException e) {
            list = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }


    /**
     * Inserts a bare Account row holding only the address, then reads it back through findAccount
     * to get its _id; null when the insert throws or the read-back finds nothing.
     */
    private EmailRecord createAccount(String account) {
        SQLiteDatabase db = getWritableDb(mContext);
        EmailRecord record = null;
        ContentValues cv = new ContentValues();
        cv.put("emailAddress", account);
        try {
            db.insert("Account", null, cv);

            record = findAccount(account);
        } catch (SQLiteException e) {
            record = null;
        }
        return record;
    }

    /**
     * Exact match on emailAddress using the first matching row; the address becomes the record's
     * title, and null comes back on no match or on SQLiteException.
     */
    private EmailRecord findAccount(String account) {
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        EmailRecord record = null;

        try {
            if (db != null) {
                cur = db.query("Account", new String[]{"_id", "emailAddress"}, "emailAddress=?",
                        new String[]{account}, null, null, null);

                if (cur == null) {
                    return null;
                }
                cur.moveToFirst();
                if (!cur.isAfterLast()) {

                    record = new EmailRecord();
                    record.setId(cur.getInt(cur.getColumnIndex("_id")));
                    record.setTitle(cur.getString(cur.getColumnIndex("emailAddress")));
                    cur.close();
                    cur = null;
                    return record;

                }
            }

        } catch (SQLiteException e) {
            record = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Wraps a single mailbox with an empty display name and folder path and sends it through
     * insertMailboxes, so a mailbox that already exists is filtered out, and true is still
     * returned after committing an empty transaction.
     */
    private boolean createMailbox(int accountKey, String serverId) {
        ArrayList<Mailbox> list = new ArrayList<Mailbox>(1);
        Mailbox mail = new Mailbox();
        mail.setAccountId(accountKey);
        mail.setServerId(serverId);
        mail.setFolderPath("");
        mail.setDisplayName("");
        list.add(mail);
        return insertMailboxes(list);
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * First Mailbox row with this account and serverId; parentServerId is read into the folder
     * path, matching insertMailboxes, which writes the folder path into that column.
     */
    private Mailbox findMailbox(int accountKey, String serverId) {
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        Mailbox mailbox = null;
        try {
            if (db != null) {

                cur = db.query("Mailbox", new String[]{"accountKey", "_id", "serverId", "displayName", "parentServerId"},
                        "accountKey=? and serverId=?", new String[]{String.valueOf(accountKey), serverId}, null, null,
                        null);

                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();
                if (!cur.isAfterLast()) {

                    mailbox = new Mailbox();
                    mailbox.setAccountId(accountKey);
                    mailbox.setId(cur.getInt(cur.getColumnIndex("_id")));
                    mailbox.setServerId(cur.getString(cur.getColumnIndex("serverId")));
                    mailbox.setDisplayName(cur.getString(cur.getColumnIndex("displayName")));
                    mailbox.setFolderPath(cur.getString(cur.getColumnIndex("parentServerId")));
                    cur.close();
                    cur = null;
                    return mailbox;
                }
            }
        } catch (SQLiteException e) {
            mailbox = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return null;
    }

    /**
     * Builds <root>/<accountId>/<mailboxId>/<messageId> and creates any missing folders, e.g. ids
     * 3, 7 and 42 give <filesDir>/mail/3/7/42. The path is returned whether or not mkdirs created
     * anything; mkdirs returns false when the folder already exists.
     */
    public static String getMessageDirectory(int accountId, int mailboxId, int messageId) {
        String path = getMailRootPath() + accountId + "/" + mailboxId
                + "/" + messageId;
        File file = new File(path);
        file.mkdirs();
        return path;
    }

    /**
     * Drops mailboxes that already exist, then inserts the rest with one compiled statement inside
     * a single transaction, so either every new row is committed or none is. Returns false if
     * compiling or any insert throws SQLiteException, and closes the statement on every path.
     */
    private boolean insertMailboxes(ArrayList<Mailbox> mailboxList) {
        SQLiteStatement insertStmt = null;
        // Existence is checked before the transaction opens, with one findMailbox query per
        // mailbox; entries in the list are only compared with the database, not with each other.
        ArrayList<Mailbox> mailboxes = filterNewMailboxes(mailboxList);
        try {
            String insertMailbox = "insert into Mailbox (accountKey,serverId,displayName,parentServerId)"
                    + "values(?, ?,?,?)";
            SQLiteDatabase database = getWritableDb(mContext);
            insertStmt = database.compileStatement(insertMailbox);
            // Without setTransactionSuccessful, endTransaction rolls the inserts back, which is
            // what happens when one of them throws.
            database.beginTransaction();
            try {

                for (Mailbox mail : mailboxes) {
                    insertStmt.bindLong(1, mail.getAccountId());
                    insertStmt.bindString(2, mail.getServerId());
                    insertStmt.bindString(3, mail.getDisplayName());
                    insertStmt.bindString(4, mail.getFolderPath());
                    insertStmt.executeInsert();
                }

                database.setTransactionSuccessful();

            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (insertStmt != null) {
                insertStmt.close();
            }

        }
    }

    /**
     * Keeps input order and builds a new list, leaving the caller's list unchanged.
     */
    private ArrayList<Mailbox> filterNewMailboxes(ArrayList<Mailbox> mailboxList) {
        ArrayList<Mailbox> mailbox = new ArrayList<Mailbox>();
        for (Mailbox mail : mailboxList) {
            if (!mailboxExists(mail)) {
                mailbox.add(mail);
            }

        }
        return mailbox;
    }


    /**
     * Batch insert of Attachment rows in one transaction, the same pattern as insertMailboxes;
     * each row takes its account and message ids from the attachment, so callers set messageKey
     * before this runs.
     */
    private boolean insertAttachments(ArrayList<HiEmailAttachment> attaches) {
        SQLiteStatement insertStmt = null;
        try {
            String insertAttach = "insert into Attachment (accountKey,"
                    + "messageKey," + "attachmentServerId," + "mimeType,"
                    + "fileName," + "size," + "location," + "contentId," + "inline"
                    + ")values" + "(?,?,?,?,?,?,?,?,?)";

            SQLiteDatabase database = getWritableDb(mContext);
            insertStmt = database.compileStatement(insertAttach);
            database.beginTransaction();
            try {

                for (HiEmailAttachment attach : attaches) {
                    insertStmt.bindLong(1, attach.getAccountKey());
                    insertStmt.bindLong(2, attach.getMessageKey());
                    insertStmt.bindString(3, attach.getCachedFile());
                    insertStmt.bindString(4, attach.getMimeType());
                    insertStmt.bindString(5, attach.getFileName());
                    insertStmt.bindLong(6, attach.getSize());
                    insertStmt.bindString(7, attach.getLocation());
                    // A null contentId is stored as an empty string.
                    String contentId = attach.getContentId() == null ? "" : attach
                            .getContentId();
                    insertStmt.bindString(8, contentId);
                    // Stored as 1 or 0, which is the encoding loadAttachments reads back.
                    insertStmt.bindLong(9, attach.isInline() ? 1 : 0);
                    insertStmt.executeInsert();
                }

                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (insertStmt != null) {
                insertStmt.close();
            }
        }

    }

    /**
     * Same batch insert into CalendarAttachment, where messageKey points to a Calendar row.
     */
    private boolean insertCalendarAttachments(ArrayList<HiEmailAttachment> attaches) {
        SQLiteStatement insertStmt = null;
        try {
            String insertAttach = "insert into CalendarAttachment (accountKey,"
                    + "messageKey," + "attachmentServerId," + "mimeType,"
                    + "fileName," + "size," + "location," + "contentId," + "inline"
                    + ")values" + "(?,?,?,?,?,?,?,?,?)";

            SQLiteDatabase database = getWritableDb(mContext);
            insertStmt = database.compileStatement(insertAttach);
            database.beginTransaction();
            try {

                for (HiEmailAttachment attach : attaches) {
                    insertStmt.bindLong(1, attach.getAccountKey());
                    insertStmt.bindLong(2, attach.getMessageKey());
                    insertStmt.bindString(3, attach.getCachedFile());
                    insertStmt.bindString(4, attach.getMimeType());
                    insertStmt.bindString(5, attach.getFileName());
                    insertStmt.bindLong(6, attach.getSize());
                    insertStmt.bindString(7, attach.getLocation());
                    String contentId = attach.getContentId() == null ? "" : attach
                            .getContentId();
                    insertStmt.bindString(8, contentId);
                    insertStmt.bindLong(9, attach.isInline() ? 1 : 0);
                    insertStmt.executeInsert();
                }

                database.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
                return false;
            } finally {
                database.endTransaction();
            }
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (insertStmt != null) {
                insertStmt.close();
            }
        }

    }

    /**
     * Searches several folders at once by building a WHERE clause with one placeholder per mailbox
     * id, e.g. two mailboxes give "accountKey=? and messageId=? and (mailboxKey=? or
     * mailboxKey=?)" with args {account, uid, id1, id2}. The first matching row wins; null comes
     * back on no match, on a null handle or on SQLiteException.
     */
    public Message2 findMessageInMailboxes(int accountKey, ArrayList<Mailbox> mailboxList, String uid) {
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        Message2 msg = null;
        try {
            if (db != null) {
                StringBuilder sb = new StringBuilder("accountKey=?"
                        + " and messageId=? and (");
                // Two fixed arguments followed by one per mailbox, filled in the same order as the
                // placeholders are appended.
                String[] args = new String[mailboxList.size() + 2];
                args[0] = String.valueOf(accountKey);
                args[1] = uid;
                for (int i = 0; i < mailboxList.size(); i++) {
                    sb.append("mailboxKey=?");
                    // The separator goes only between terms, so the last id is not followed by "
                    // or ".
                    if (i < mailboxList.size() - 1) {
                        sb.append(" or ");
                    }
                    args[i + 2] = String.valueOf(mailboxList.get(i).getId());
                }

                sb.append(")");

                cur = db.query("Message", new String[]{"_id", "fromList", "toList", "ccList", "bccList",
                                "replyToList", "subject", "timeStamp", "mailboxKey", "flagAttachment", "serverId", "flags"},
                        sb.toString(), args, null, null, null);
                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();

                if (!cur.isAfterLast()) {

                    msg = new Message2();
                    msg.setAccountId(accountKey);
                    msg.setFolderId(cur.getInt(cur.getColumnIndex("mailboxKey")));
                    msg.setServerId(cur.getString(cur.getColumnIndex("serverId")));
                    msg.setId(cur.getInt(cur.getColumnIndex("_id")));
                    msg.setSender(cur.getString(cur.getColumnIndex("fromList")));
                    msg.setTo(cur.getString(cur.getColumnIndex("toList")));
                    msg.setCc(cur.getString(cur.getColumnIndex("ccList")));
                    msg.setBcc(cur.getString(cur.getColumnIndex("bccList")));
                    msg.setReplyTo(cur.getString(cur.getColumnIndex("replyToList")));
                    msg.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    msg.setTimeStamp(cur.getLong(cur.getColumnIndex("timeStamp")));
                    msg.setAttachmentCount(cur.getInt(cur.getColumnIndex("flagAttachment")));
                    msg.setFlags(cur.getInt(cur.getColumnIndex("flags")));
                    // The row's mailboxKey was restricted to the list's ids by the query, so it
                    // matches one of these mailboxes and supplies the folder's serverId.
                    Mailbox mail = findMailboxById(mailboxList, msg.getFolderId());
                    msg.setFolderServerId(mail.getServerId());
                    cur.close();
                    cur = null;
                    msg.setAttachments(loadAttachments(msg));
                    msg.setBody(loadBody(msg.getId()), false);
                    return msg;

                }
            }

        } catch (SQLiteException e) {
            // the message is reported as not found
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;

    }


    /**
     * Resolves each serverId to a Mailbox, creating any that are missing, in the order of the
     * input array. A serverId whose creation fails is left out, so the result can be shorter than
     * the input; null input gives an empty list.
     */
    public ArrayList<Mailbox> loadMailboxes(int accountId, String[] mailboxServerIds) {
        Mailbox mailbox = null;
        ArrayList<Mailbox> result = new ArrayList<Mailbox>();
        if (mailboxServerIds != null) {
            for (String mailboxServerId : mailboxServerIds) {
                mailbox = findMailbox(accountId, mailboxServerId);
                if (mailbox != null) {
                    result.add(mailbox);
                } else if (createMailbox(accountId, mailboxServerId)) {
                    // Read back through getOrCreateMailbox because createMailbox reports only
                    // success, not the new row's _id.
                    mailbox = getOrCreateMailbox(accountId, mailboxServerId);
                    result.add(mailbox);
                }
            }
        }

        return result;
    }

    /**
     * Closes and forgets both handles, then deletes both database files and their journals; the
     * next data call goes through getWritableDb and opens the files again.
     */
    public void deleteDatabases(Context context) {
        LogUtil.e(TAG, "CipherDB::deleteDatabase. email start");
        if (this.mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }

        if (this.bodyDatabase != null) {
            bodyDatabase.close();
            bodyDatabase = null;
        }
        context.deleteDatabase("EMessage.db");
        context.deleteDatabase("EMessage.db-journal");
        context.deleteDatabase("EBody.db");
        context.deleteDatabase("EBody.db-journal");
        LogUtil.e(TAG, "CipherDB::deleteDatabase. email end");
    }


    /**
     * Under LOCK, opens the databases if needed, has EmailDatabase rebuild the tables in both,
     * then empties the external and internal mail folders. Any exception is printed and swallowed,
     * so a failure part-way leaves the later steps undone.
     */
    public void resetAll(Context context) {
        synchronized (LOCK) {
            try {
                // context is used only if the databases are not yet open; the call also sets
                // bodyDatabase, which the next two lines rely on.
                mDatabase = getWritableDb(context);
                EmailDatabase.createAllTables(mDatabase);
                EmailDatabase.recreateBodyTables(bodyDatabase);
                deleteBaseContents();
                deleteMailContents();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Updates only the UI state of one Attachment row matched by account, message and attachment
     * ids; true whenever update does not throw, including when no row matched.
     */
    public boolean updateAttachment(HiEmailAttachment attachment) {
        SQLiteDatabase db = getWritableDb(mContext);
        ContentValues cv = new ContentValues();
        cv.put("uiDownloadedSize", attachment.getUiState());
        try {
            db.update("Attachment", cv, "accountKey=? and messageKey=? and _id=?",
                    new String[]{String.valueOf(attachment.getAccountKey()), String.valueOf(attachment.getMessageKey()),
                            String.valueOf(attachment.getId())
                    });

            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Stores an event, then its body, then its attachments, because body and attachments need the
     * Calendar row's _id, which is learned by reading the row back. Returns false only when the
     * Calendar insert fails; the results of the body and attachment inserts are not checked.
     */
    public boolean saveCalendarEvent(EmailCalendarEvent message) {
        // Bodies over 512000 as reported by getContentLength are shrunk before the header row is
        // written.
        if (message.getBody() != null && message.getBody().getContentLength() > 512000) {
            message.shrinkBody();
        }
        boolean isInsertInfoOK = insertCalendarEvent(message);
        if (!isInsertInfoOK) {
            return false;
        }

        // Read back because insertCalendarEvent does not return the new row id; when several rows
        // share the account and uid, the first one returned supplies the id.
        message.setId(findCalendarEvent(message.getAccountId(), message.getCalendarUid()).getId());
        EmailBody body = null;
        // Store the new message's body
        body = message.getBody();
        if (body != null) {
            body.setMessageKey(message.getId());
            body.setAccountKey(message.getAccountId());
            // Checked again after shrinking: e.g. a body still at 600000 is stored with empty HTML
            // and text, so its row exists with its keys but carries no content.
            if (body.getContentLength() > 512000) {
                message.clearLargeFields();
                body.setHtmlContent("");
                body.setTextContent("");

            }
            // getInstance() returns this same object.
            getInstance().insertCalendarBody(body);
        }
        // Store the new message's attachments
        if (!message.getAttachments().isEmpty()) {
            // Each attachment takes the new row id and the event's location before the batch
            // insert.
            for (HiEmailAttachment attach : message.getAttachments()) {
                attach.setMessageKey(message.getId());
                attach.setLocation(message.getLocation());
            }
            insertCalendarAttachments(message.getAttachments());
            // Reloaded so the event ends up holding attachments that carry their database _id
            // values.
            ArrayList<HiEmailAttachment> attachList = loadCalendarAttachments(message);
            message.setAttachments(attachList);
        }
        return true;
    }

    /**
     * CalendarAttachment counterpart of updateAttachment, with the same matching and return rule.
     */
    public boolean updateCalendarAttachment(HiEmailAttachment attachment) {

        SQLiteDatabase db = getWritableDb(mContext);
        ContentValues cv = new ContentValues();
        cv.put("uiDownloadedSize", attachment.getUiState());
        try {
            db.update("CalendarAttachment", cv, "accountKey=? and messageKey=? and _id=?",
                    new String[]{String.valueOf(attachment.getAccountKey()), String.valueOf(attachment.getMessageKey()),
                            String.valueOf(attachment.getId())
                    });

            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Deletes the Calendar row and its attachments together in one transaction on mDatabase, then
     * the CalendarBody row in bodyDatabase as a separate step. An exception from the first two
     * statements rolls back and reaches the caller before the body delete runs, while one from the
     * body delete is only logged.
     */
    public void deleteCalendarEvent(EmailCalendarEvent message) {
        SQLiteDatabase database = getWritableDb(mContext);
        database.beginTransaction();
        try {
            database.execSQL("delete from Calendar where _id = '"
                    + message.getId() + "'");
            database.execSQL("delete from CalendarAttachment where messageKey = " + message.getId());
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        SQLiteDatabase bodyDb = bodyDatabase;

        try {
            bodyDb.execSQL("delete from CalendarBody where messageKey =" + message.getId());
        } catch (Exception e) {
            LogUtil.e("", "Exception", e);

        }
    }

    /**
     * Rewrites only the flags column of the message matched by account and _id; true whenever
     * update does not throw, even if no row matched.
     */
    public boolean updateMessageFlags(Message2 message2) {

        SQLiteDatabase db = getWritableDb(mContext);
        ContentValues cv = new ContentValues();
        cv.put("flags", message2.getFlags());
        try {
            db.update("Message", cv, "accountKey=? and _id=? ",
                    new String[]{String.valueOf(message2.getAccountId()),
                            String.valueOf(message2.getId())
                    });

            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Message counterpart of saveCalendarEvent: insert the header row, read it back by account,
     * folder and messageId for its _id, then store body and attachments keyed by that id, with the
     * same 512000 limits.
     */
    public boolean saveMessage(Message2 message) {

        if (message.getBody() != null && message.getBody().getContentLength() > 512000) {
            message.shrinkBody();
        }
        boolean isInsertInfoOK = insertMessage(message);
        if (!isInsertInfoOK) {
            return false;
        }

        // The lookup also runs the attachment and body queries for the fresh row; only getId is
        // kept from its result.
        message.setId(findMessageInMailbox(message.getAccountId(), message.getFolderId(), message.getMessageId()).getId());
        EmailBody body = null;
        // Store the new message's body
        body = message.getBody();
        if (body != null) {
            body.setMessageKey(message.getId());
            body.setAccountKey(message.getAccountId());
            // A body still over the limit after shrinkBody keeps its row but is stored with empty
            // HTML and text.
            if (body.getContentLength() > 512000) {
                message.clearLargeFields();
                body.setHtmlContent("");
                body.setTextContent("");
            }
            getInstance().insertBody(body);
        }
        // Store the new message's attachments
        if (!message.getAttachments().isEmpty()) {
            for (HiEmailAttachment attach : message.getAttachments()) {
                attach.setMessageKey(message.getId());
                attach.setLocation(message.getLocation());
            }
            insertAttachments(message.getAttachments());
            // Replaces the in-memory list with the stored rows so each attachment carries its _id.
            ArrayList<HiEmailAttachment> attachList = loadAttachments(message);
            message.setAttachments(attachList);
        }
        return true;
    }


    /**
     * Find-then-create under the instance monitor, so two threads running this method cannot both
     * insert the same address; a null address returns null without touching the database.
     */
    public EmailRecord getOrCreateAccount(String account) {
        synchronized (this) {
            if (account == null) {
                return null;
            }

            EmailRecord acc = findAccount(account);
            if (acc == null) {
                acc = createAccount(account);
            }
            return acc;
        }
    }


    /**
     * After a successful create it calls itself to read the new row back with its _id; it returns
     * null when createMailbox reports failure.
     */
    public Mailbox getOrCreateMailbox(int accountId, String mailboxServerId) {
        Mailbox mailbox = findMailbox(accountId, mailboxServerId);
        if (mailbox != null) {
            return mailbox;
        } else {
            if (createMailbox(accountId, mailboxServerId)) {
                return getOrCreateMailbox(accountId, mailboxServerId);
            }
            return null;
        }
    }


    /**
     * Reads the first Calendar row for the account and uid, then loads its attachments and body
     * using the row's _id; null on no match, a null handle or SQLiteException.
     */
    public EmailCalendarEvent findCalendarEvent(int accountId, String uid) {
        SQLiteDatabase db = getWritableDb(mContext);
        Cursor cur = null;
        EmailCalendarEvent calendarEvent = null;
        try {
            if (db != null) {
                // uid passes through String.valueOf, so a null uid is sent as the text "null"
                // rather than as a null argument.
                cur = db.query("Calendar", new String[]{"_id", "fromList", "toList", "ccList", "bccList",
                                "replyToList", "subject", "timeStamp", "flagAttachment", "serverId",
                                "start", "end", "lastModifiedTime", "location"},

                        "accountKey=? and calendarUid=?", new String[]{String.valueOf(accountId), String.valueOf(uid)
                        }, null, null, null);

                if (cur == null) {
                    return null;
                }

                cur.moveToFirst();
                if (!cur.isAfterLast()) {

                    calendarEvent = new EmailCalendarEvent();
                    calendarEvent.setAccountId(accountId);
                    calendarEvent.setId(cur.getInt(cur.getColumnIndex("_id")));
                    calendarEvent.setSender(cur.getString(cur.getColumnIndex("fromList")));
                    calendarEvent.setTo(cur.getString(cur.getColumnIndex("toList")));
                    calendarEvent.setCc(cur.getString(cur.getColumnIndex("ccList")));
                    calendarEvent.setBcc(cur.getString(cur.getColumnIndex("bccList")));
                    calendarEvent.setReplyTo(cur.getString(cur.getColumnIndex("replyToList")));
                    calendarEvent.setSubject(cur.getString(cur.getColumnIndex("subject")));
                    calendarEvent.setTimeStamp(cur.getLong(cur.getColumnIndex("timeStamp")));
                    calendarEvent.setAttachmentCount(cur.getInt(cur.getColumnIndex("flagAttachment")));
                    calendarEvent.setStartTime(cur.getLong(cur.getColumnIndex("start")));
                    calendarEvent.setEndTime(cur.getLong(cur.getColumnIndex("end")));
                    calendarEvent.setTotalSize(cur.getLong(cur.getColumnIndex("lastModifiedTime")));
                    calendarEvent.setCalendarUid(uid);
                    calendarEvent.setOrganizer(uid);
                    calendarEvent.setServerId(cur.getString(cur.getColumnIndex("serverId")));
                    cur.close();
                    cur = null;
                    // The cursor is already closed at this point because both loaders run queries
                    // of their own.
                    ArrayList<HiEmailAttachment> attachments = loadCalendarAttachments(calendarEvent);
                    calendarEvent.setAttachments(attachments);
                    EmailBody body = loadCalendarBody(calendarEvent.getId());
                    calendarEvent.setBody(body, false);
                    return calendarEvent;

                }
            }

        } catch (SQLiteException e) {
            calendarEvent = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }


    /**
     * Gives the manager its context without touching the password; the first context wins, as in
     * init.
     */
    public void prepare(Context context) {
        if (this.mContext == null) {
            this.mContext = context;
        }
    }

    /**
     * The context is kept from the first call, as prepare does, but the password is replaced on
     * every call and is only used the next time getWritableDb opens the files, e.g. after
     * deleteDatabases. Always returns true.
     */
    public boolean init(Context mContext, String password) {
        if (this.mContext == null) {
            this.mContext = mContext;
        }
        this.password = password;
        return true;
    }
}
