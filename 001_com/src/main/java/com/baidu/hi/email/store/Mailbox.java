/*
 * A plain holder for a mailbox's local id, server id, display name, account id and folder path.
 * The fields are set and read through accessors that perform no checks or conversions.
 */
package com.baidu.hi.email.store;

/**
 * mailbox
 *
 */
public class Mailbox {

    /**
     * Local id; FetchMessageTask copies it into Message2.folderId.
     */
    private int mId;

    /**
     * The server's id for this mailbox, if any
     */
    private String mServerId;

    private String displayName;

    /**
     * FetchMessageTask copies this into Message2.accountId.
     */
    private int accountId;

    /**
     * Stored exactly as given; nothing in this class builds or validates the path.
     */
    private String folderPath;

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setServerId(String id) {
        mServerId = id;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return mId;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getAccountId() {
        return accountId;
    }
}
