/*
 * Plain id holder that mail items extend; the id is -1 until setId is called.
 */
package com.baidu.hi.email.store;

/**
 * Base of everything a mail task delivers (messages, attachments, folder lists): the row id it
 * has in the mail database. -1 means not stored yet.
 */
public class EmailItem {

    private int id = -1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
