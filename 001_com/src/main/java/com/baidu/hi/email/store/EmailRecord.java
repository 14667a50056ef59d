/*
 * Plain holder for an account record's id and title; ExchangeSyncTask keeps the one obtained for
 * its user.
 */
package com.baidu.hi.email.store;

public class EmailRecord {

    private String title;
    private int mId;

    public void setTitle(final String title) {
        this.title = title;
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        this.mId = id;
    }
}
