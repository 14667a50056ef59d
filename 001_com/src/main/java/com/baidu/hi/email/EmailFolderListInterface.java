/*
 * Called once per getFolderList request, with either the folder list or the error in a MailResult.
 */
package com.baidu.hi.email;

import com.baidu.hi.email.models.MailResult;

/**
 * Told once with the outcome of a folder-list request made through MailService.
 */
public interface EmailFolderListInterface {

    void onFolderList(MailResult result);
}
