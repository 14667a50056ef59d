/*
 * Runs a subclass's doInTransaction as a single SQLite transaction and records whether it
 * committed, which subclasses read through getSucceeded.
 */
package com.baidu.searchbox.aps.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;

public abstract class DatabaseTransaction {

    private boolean succeeded = false;

    protected boolean getSucceeded() {
        return succeeded;
    }

    protected abstract boolean doInTransaction(SQLiteDatabase db);

    /**
     * Runs doInTransaction inside a transaction and commits it only when that returns true.
     */
    public void executeInTransaction(SQLiteDatabase db) {
        try {
            // Reset first so that a result from an earlier run does not carry over; an exception
            // swallowed below leaves the flag false.
            succeeded = false;
            db.beginTransaction();
            if (doInTransaction(db)) {
                db.setTransactionSuccessful();
                succeeded = true;
            }
        } catch (Exception e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                // If endTransaction throws, the commit is not confirmed, so the flag is cleared
                // even when doInTransaction returned true.
                succeeded = false;
                if (BaseConfiger.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
