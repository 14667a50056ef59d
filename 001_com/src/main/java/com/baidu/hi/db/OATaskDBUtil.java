/*
 * Maps rows of the oatask table to OATask objects and back for the signed-in user, with
 * getInstance handing out one cached instance per user. readTask and toContentValues pair each
 * column with an OATask field and must stay mirror images of each other. upsertTask merges an
 * incoming task into the stored row, found by local row id or else by server task id. It inserts
 * only when there is no local id and no row carries that task id. queryByStatus and countActive
 * share one five-status filter, so the list and its count agree.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.task.models.OATask;

import java.util.List;

/**
 * Data access for the oatask table, one instance per signed-in user, cached in dbUtilMap under
 * the user id plus the class name.
 */
public class OATaskDBUtil extends BaseDao {

    private OATaskDBUtil(String userId) {
        super(userId);
    }

    /**
     * Returns null when the current user id is null or empty. Otherwise it returns the instance
     * cached under the id joined with "_OATaskDBUtil", for example "123_OATaskDBUtil". The second
     * lookup inside the class lock stops two threads that both missed the first lookup from each
     * creating and storing an instance for the same key.
     */
    public static OATaskDBUtil getInstance() {
        String userTag = AccountManager.getInstance().getCurrentUserId();
        OATaskDBUtil cache = null;
        if (userTag != null && !userTag.isEmpty()) {
            String mapKey = userTag + "_" + "OATaskDBUtil";
            cache = (OATaskDBUtil) dbUtilMap.get(mapKey);
            if (cache == null) {
                synchronized (OATaskDBUtil.class) {
                    cache = (OATaskDBUtil) dbUtilMap.get(mapKey);
                    if (cache == null) {
                        cache = new OATaskDBUtil(userTag);
                        dbUtilMap.put(mapKey, cache);
                    }
                }
            }
        }
        noOp(cache, userTag, "OATaskDBUtil");
        return cache;
    }

    @Override
    protected String getTableName() {
        return "oatask";
    }

    @Override
    protected String[] getColumns() {
        // Includes the local id column, which toContentValues leaves out; readTask reads it back
        // into taskDbId.
        return new String[]{"id", "tid", "ctype", "ctarget", "src", "target", "cbdtarget",
                "title", "description", "location", "start_time", "end_time", "remind_time",
                "finish_time", "delete_time", "archive_time", "start_timezone", "local_event_id",
                "local_reminder_id", "organizer_imid", "organizer_bdid", "organizer_name",
                "organizer_email", "organizer_avatar", "has_alarm", "status", "level",
                "guests_can_modify", "guests_can_invite_others", "guests_can_see_guests",
                "duration", "all_day", "rrule", "rdate", "isrecipient"};
    }

    @Override
    public ContentValues toContentValues(Object item) {
        // Bridges BaseDao's untyped callback to the typed overload; any argument that is not an
        // OATask throws ClassCastException.
        return toContentValues((OATask) item);
    }

    @Override
    public boolean replaceEntity(Object item) {
        return save((OATask) item);
    }

    /**
     * Builds five OR'ed status=? terms, whose placeholders statusSelectionArgs fills in order with
     * 0, 1, 2, 3 and -1, so statuses 4, 5 and 6 are left out. Adding a status means adding both a
     * term here and an argument there, because the counts must match.
     */
    private StringBuilder buildStatusSelection() {
        StringBuilder selection = new StringBuilder();
        selection.append("status");
        selection.append("=? or ");
        selection.append("status");
        selection.append("=? or ");
        selection.append("status");
        selection.append("=? or ");
        selection.append("status");
        selection.append("=? or ");
        selection.append("status");
        selection.append("=?");
        return selection;
    }

    private String[] statusSelectionArgs() {
        return new String[]{Integer.toString(0), Integer.toString(1),
                Integer.toString(2), Integer.toString(3), Integer.toString(-1)};
    }

    @Override
    public void replaceAll(final List tasks) {
        // Saves one task at a time and ignores each result, so an earlier task stays written if a
        // later one fails; a non-OATask element throws ClassCastException.
        for (Object category : tasks) {
            OATask item = (OATask) category;
            save(item);
        }
    }

    /**
     * Looks the task up by server task id first. It returns false for id 0 or an unknown task, and
     * true without writing when the stored status already equals the new one.
     */
    public boolean updateStatus(long taskId, int status, long updateTime) {
        if (0l == taskId) {
            return false;
        }

        OATask task = findByTaskId(taskId);
        if (task == null) {
            return false;
        }
        if (task.status == status) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(status));
        // The new status picks the time column: -1 and 0 go to start_time, 1 to end_time, 2 to
        // remind_time, 4 to finish_time, 5 to archive_time and 6 to delete_time, while any other
        // value such as 3 changes only status. For example, updateStatus(42, 4, t) writes status 4
        // and finish_time t to the row whose tid is 42.
        switch (status) {
            case -1:
            case 0:
                values.put("start_time", Long.valueOf(updateTime));
                break;
            case 1:
                values.put("end_time", Long.valueOf(updateTime));
                break;
            case 2:
                values.put("remind_time", Long.valueOf(updateTime));
                break;
            case 4:
                values.put("finish_time", Long.valueOf(updateTime));
                break;
            case 5:
                values.put("archive_time", Long.valueOf(updateTime));
                break;
            case 6:
                values.put("delete_time", Long.valueOf(updateTime));
                break;
            default:
                break;
        }
        // Keyed on tid, the server task id, not on the local id column.
        return updateById(values, "tid", taskId);
    }

    /**
     * Matches on tid, the server task id, with no sort order given.
     */
    public OATask findByTaskId(final long taskId) {
        String selection = "tid=?";
        String[] selectionArgs = new String[]{Long.toString(taskId)};
        String sortOrder = null;
        return (OATask) findOneBySelection(selection, selectionArgs, sortOrder);
    }

    /**
     * Matches on the local row id, the value readTask stores in taskDbId.
     */
    public OATask findById(final long id) {
        return (OATask) get(id);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readTask(cursor);
    }

    /**
     * Lists tasks with status 0, 1, 2, 3 or -1, sorted by the caller's orderBy.
     */
    public List<OATask> queryByStatus(final String orderBy) {
        return findList(buildStatusSelection().toString(), statusSelectionArgs(), orderBy);
    }

    /**
     * Writes every column in getColumns except id, so an update built from these values leaves id
     * as it was. Several fields go to differently named columns, such as removeTime to delete_time
     * and reservedLongX to local_event_id, and readTask must read each one back from the same
     * column.
     */
    public ContentValues toContentValues(final OATask item) {
        ContentValues values = new ContentValues();
        values.put("tid", Long.valueOf(item.taskId));
        values.put("ctype", Integer.valueOf(item.cType));
        values.put("ctarget", Long.valueOf(item.cTarget));
        values.put("cbdtarget", item.cbdTarget);
        values.put("src", Integer.valueOf(item.src));
        values.put("target", Integer.valueOf(item.target));
        values.put("title", item.title);
        values.put("description", item.description);
        values.put("location", item.location);
        values.put("start_time", Long.valueOf(item.startTime));
        values.put("end_time", Long.valueOf(item.endTime));
        values.put("remind_time", Long.valueOf(item.remindTime));
        values.put("finish_time", Long.valueOf(item.finishTime));
        values.put("delete_time", Long.valueOf(item.removeTime));
        values.put("archive_time", Long.valueOf(item.archiveTime));
        values.put("start_timezone", item.reservedStringW);
        values.put("local_event_id", Long.valueOf(item.reservedLongX));
        values.put("local_reminder_id", Long.valueOf(item.reservedLongY));
        values.put("organizer_imid", Long.valueOf(item.creatorUid));
        values.put("organizer_bdid", item.creatorAccount);
        values.put("organizer_name", item.creatorName);
        values.put("organizer_email", item.reservedStringC);
        values.put("organizer_avatar", item.reservedStringD);
        values.put("has_alarm", Integer.valueOf(item.reservedIntE));
        values.put("status", Integer.valueOf(item.status));
        values.put("level", Integer.valueOf(item.reservedIntG));
        values.put("guests_can_modify", Integer.valueOf(item.reservedIntH));
        values.put("guests_can_invite_others", Integer.valueOf(item.reservedIntI));
        values.put("guests_can_see_guests", Integer.valueOf(item.reservedIntJ));
        values.put("duration", item.reservedStringK);
        values.put("all_day", Integer.valueOf(item.reservedIntL));
        values.put("rrule", item.reservedStringM);
        values.put("rdate", item.reservedStringN);
        values.put("isrecipient", Integer.valueOf(item.isRecipient));
        return values;
    }

    /**
     * 保存指定的 [OATask]。
     */
    public boolean save(final OATask item) {
        // Success means upsertTask returned an id of 0 or more. A result of -1 covers null input,
        // a task with neither id set, a local id with no stored row, and a failed update.
        long id = upsertTask(item);
        return id > -1;
    }

    /**
     * A non-zero taskDbId selects the stored row by local id and never inserts. Otherwise a
     * non-zero taskId selects it by tid, and when no row has that tid the item is inserted and
     * insertEntity's result is returned.
     */
    public long upsertTask(final OATask item) {
        long resultId = -1;
        if (item == null) {
            return resultId;
        }

        if (0L != item.taskDbId) {
            OATask task = findById(item.taskDbId);
            if (task != null) {
                // The stored row is the base. taskId, isRecipient, status, remindTime, endTime and
                // finishTime always take the incoming value, while the other merged fields change
                // only when the incoming one is non-zero or non-null. For example, a stored title
                // "A" survives an incoming null title, but a stored endTime is replaced even by an
                // incoming 0. Fields not touched here, such as location and cType, keep their
                // stored values.
                task.taskId = item.taskId;
                task.isRecipient = item.isRecipient;
                if (item.src != 0) {
                    task.src = item.src;
                }
                if (item.target != 0) {
                    task.target = item.target;
                }
                if (item.creatorAccount != null) {
                    task.creatorAccount = item.creatorAccount;
                }
                if (0L != item.creatorUid) {
                    task.creatorUid = item.creatorUid;
                }
                if (item.reservedStringD != null) {
                    task.reservedStringD = item.reservedStringD;
                }
                if (item.reservedStringC != null) {
                    task.reservedStringC = item.reservedStringC;
                }
                if (item.creatorName != null) {
                    task.creatorName = item.creatorName;
                }
                if (item.title != null) {
                    task.title = item.title;
                }
                if (item.description != null) {
                    task.description = item.description;
                }
                task.status = item.status;
                if (0L != item.startTime) {
                    task.startTime = item.startTime;
                }
                task.remindTime = item.remindTime;
                task.endTime = item.endTime;
                task.finishTime = item.finishTime;
                if (0L != item.removeTime) {
                    task.removeTime = item.removeTime;
                }
                if (0L != item.archiveTime) {
                    task.archiveTime = item.archiveTime;
                }

                boolean result = updateTask(task, task.taskDbId);
                if (result) {
                    resultId = task.taskDbId;
                }
            }
        } else if (0L != item.taskId) {
            OATask task = findByTaskId(item.taskId);
            if (task == null) {
                // No row has this tid, so the item is inserted as given, with no merge.
                return super.insertEntity(item);
            }
            task.taskId = item.taskId;
            task.isRecipient = item.isRecipient;
            if (item.src != 0) {
                task.src = item.src;
            }
            if (item.target != 0) {
                task.target = item.target;
            }
            if (item.creatorAccount != null) {
                task.creatorAccount = item.creatorAccount;
            }
            if (0L != item.creatorUid) {
                task.creatorUid = item.creatorUid;
            }
            if (item.reservedStringD != null) {
                task.reservedStringD = item.reservedStringD;
            }
            if (item.reservedStringC != null) {
                task.reservedStringC = item.reservedStringC;
            }
            if (item.creatorName != null) {
                task.creatorName = item.creatorName;
            }
            if (item.title != null) {
                task.title = item.title;
            }
            if (item.description != null) {
                task.description = item.description;
            }
            task.status = item.status;
            if (0L != item.startTime) {
                task.startTime = item.startTime;
            }
            task.remindTime = item.remindTime;
            task.endTime = item.endTime;
            // In this branch finishTime follows the non-zero rule, so an incoming 0 keeps the
            // stored finish time.
            if (0L != item.finishTime) {
                task.finishTime = item.finishTime;
            }
            if (0L != item.removeTime) {
                task.removeTime = item.removeTime;
            }
            if (0L != item.archiveTime) {
                task.archiveTime = item.archiveTime;
            }

            // Updates by tid, and the id returned is the one read from the stored row.
            boolean result = updateByTid(task, task.taskId);
            if (result) {
                resultId = task.taskDbId;
            }
        }

        return resultId;
    }

    private boolean updateTask(OATask item, long id) {
        return updateEntityById(item, id);
    }

    private boolean updateByTid(OATask item, long taskId) {
        return updateWithKey("tid", item, taskId);
    }

    /**
     * 获取所有已完成的任务（取500个）。
     */
    public List<OATask> getFinishedTasks() {
        String selection = "status =?";
        String[] selectionArgs = {Integer.toString(4)};

        String limit = Integer.toString(500);
        // Status 4 is the code updateStatus pairs with finish_time. Rows come newest finish first,
        // with ties broken by start_time and then tid, capped at 500.
        String orderBy = "finish_time desc, start_time desc, tid desc";
        return findListOrdered(selection, selectionArgs, orderBy, limit);
    }

    /**
     * Uses the same filter and arguments as queryByStatus, so over the same data the count equals
     * that list's length.
     */
    public int countActive() {
        String selection = buildStatusSelection().toString();
        String[] selectionArgs = statusSelectionArgs();
        return countWhere(selection, selectionArgs);
    }

    /**
     * findTop is given no ordering, so the database decides which status-4 row comes back; returns
     * null when there is none.
     */
    public OATask getOneFinishedTask() {
        String selection = "status =?";
        String[] selectionArgs = {Integer.toString(4)};

        List<OATask> tasks = findTop(1, selection, selectionArgs);
        if (tasks.size() == 0) {
            return null;
        }
        return tasks.get(0);
    }

    public List<OATask> getPendingInvitations() {
        // The parentheses keep the two ctype tests together. Since and binds tighter than or in
        // SQL, leaving them out would match every ctype 4 row whatever its status. The arguments
        // -1, 3, 4, 1 must stay in placeholder order.
        String whereClause =
                "status=? and (ctype=? or ctype=?) and isrecipient=?";
        String[] whereArgs = new String[]{
                Integer.toString(-1),
                Integer.toString(3),
                Integer.toString(4),
                Integer.toString(1)
        };

        return findList(whereClause, whereArgs, null);
    }

    public List<OATask> getPendingRecipientTasks() {
        // Same as getPendingInvitations without the ctype test: status -1 and isrecipient 1.
        String whereClause = "status=? and isrecipient=?";
        String[] whereArgs = new String[]{
                Integer.toString(-1),
                Integer.toString(1)
        };

        return findList(whereClause, whereArgs, null);
    }

    /**
     * Reads the row at the cursor's current position without moving it, so the caller must
     * position the cursor first; every column in getColumns is read, including id into taskDbId.
     */
    public OATask readTask(final Cursor cursor) {
        OATask item = new OATask();
        item.taskDbId = cursor.getLong(cursor.getColumnIndex("id"));
        item.taskId = cursor.getLong(cursor.getColumnIndex("tid"));
        item.cType = cursor.getInt(cursor.getColumnIndex("ctype"));
        // ctarget is read as a long, matching how it is written.
        item.cTarget = cursor.getLong(cursor.getColumnIndex("ctarget"));
        item.cbdTarget = cursor.getString(cursor.getColumnIndex("cbdtarget"));
        item.src = cursor.getInt(cursor.getColumnIndex("src"));
        item.target = cursor.getInt(cursor.getColumnIndex("target"));
        item.title = cursor.getString(cursor.getColumnIndex("title"));
        item.description = cursor.getString(cursor.getColumnIndex("description"));
        item.location = cursor.getString(cursor.getColumnIndex("location"));
        item.startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        item.endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        item.remindTime = cursor.getLong(cursor.getColumnIndex("remind_time"));
        item.finishTime = cursor.getLong(cursor.getColumnIndex("finish_time"));
        item.removeTime = cursor.getLong(cursor.getColumnIndex("delete_time"));
        item.archiveTime = cursor.getLong(cursor.getColumnIndex("archive_time"));
        item.reservedStringW = cursor.getString(cursor.getColumnIndex("start_timezone"));
        item.reservedLongX = cursor.getLong(cursor.getColumnIndex("local_event_id"));
        item.reservedLongY = cursor.getLong(cursor.getColumnIndex("local_reminder_id"));
        item.creatorUid = cursor.getLong(cursor.getColumnIndex("organizer_imid"));
        item.creatorAccount = cursor.getString(cursor.getColumnIndex("organizer_bdid"));
        item.creatorName = cursor.getString(cursor.getColumnIndex("organizer_name"));
        item.reservedStringC = cursor.getString(cursor.getColumnIndex("organizer_email"));
        item.reservedStringD = cursor.getString(cursor.getColumnIndex("organizer_avatar"));
        item.reservedIntE = cursor.getInt(cursor.getColumnIndex("has_alarm"));
        item.status = cursor.getInt(cursor.getColumnIndex("status"));
        item.reservedIntG = cursor.getInt(cursor.getColumnIndex("level"));
        item.reservedIntH = cursor.getInt(cursor.getColumnIndex("guests_can_modify"));
        item.reservedIntI = cursor.getInt(cursor.getColumnIndex("guests_can_invite_others"));
        item.reservedIntJ = cursor.getInt(cursor.getColumnIndex("guests_can_see_guests"));
        item.reservedStringK = cursor.getString(cursor.getColumnIndex("duration"));
        item.reservedIntL = cursor.getInt(cursor.getColumnIndex("all_day"));
        item.reservedStringM = cursor.getString(cursor.getColumnIndex("rrule"));
        item.reservedStringN = cursor.getString(cursor.getColumnIndex("rdate"));
        item.isRecipient = cursor.getInt(cursor.getColumnIndex("isrecipient"));
        return item;
    }
}
