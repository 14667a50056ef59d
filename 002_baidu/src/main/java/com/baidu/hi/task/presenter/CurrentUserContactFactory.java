/*
 * Builds a ContactsSelectSort for the signed-in user so a task can list that user as a contact, as
 * TaskApi does when no members are given.
 */
package com.baidu.hi.task.presenter;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.UserAccount;

/**
 * The signed-in user as a contact of a task, the way the contact picker lists people.
 */
public final class CurrentUserContactFactory {

    private CurrentUserContactFactory() {
    }

    public static ContactsSelectSort createSelfContact() {
        ContactsSelectSort self = new ContactsSelectSort();
        UserAccount account = AccountManager2.getInstance().getCurrentAccount();
        // The imid is always set; the account, display name and head are filled only when a
        // current account exists, and otherwise keep their defaults.
        self.setImid(AccountManager2.getInstance().getCurrentUid());
        if (account != null) {
            self.setBaiduId(account.account);
            self.setDisplayName(account.getDisplayName());
            self.setHeadMd5(account.head);
        }
        return self;
    }
}
