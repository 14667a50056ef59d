/*
 * Turns people into ContactsSelectSort entries for the contact picker, looking them up by uid, by
 * Baidu id or by group chat. The signed-in user is checked first and built from the account
 * AccountManager2 returns. Everyone else comes from ContactManager or, for a group, from
 * TopicFriendDBUtil. Both sources pass through the same two private builders, which copy imid,
 * Baidu id, display name and head md5, so every entry carries the same four fields. Nothing is
 * kept between calls; each lookup reads its source again.
 */
package com.baidu.hi.cache;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * People as the contact picker lists them (ContactsSelectSort), built from the signed-in account
 * or the stored contacts.
 */
public class ContactsCache {

    private static final ContactsCache INSTANCE = new ContactsCache();

    private ContactsCache() {
    }

    public static ContactsCache getInstance() {
        return INSTANCE;
    }

    /**
     * The person with this uid; null when nobody with it is stored.
     */
    public ContactsSelectSort getContactByUid(Long uid) {
        if (uid == null) {
            return null;
        }
        // The self check runs before the contact store is asked, so the signed-in user is built
        // from their own account rather than from a contact row. With nobody signed in, self is
        // null and the check is skipped.
        UserAccount self = AccountManager2.getInstance().getCurrentAccount();
        // The Long uid is unboxed to compare it with the long current uid, so values are compared,
        // not references.
        if (self != null && uid == AccountManager2.getInstance().getCurrentUid()) {
            return fromAccount(self);
        }
        Contact contact = ContactManager.getInstance().findContact(uid);
        return contact == null ? null : fromContact(contact);
    }

    /**
     * The person with this Baidu id. Never null: someone not stored comes back with the Baidu id
     * alone and no uid.
     */
    public ContactsSelectSort getContactByBaiduId(String baiduId) {
        UserAccount self = AccountManager2.getInstance().getCurrentAccount();
        if (self != null && baiduId != null && baiduId.equals(self.account)) {
            return fromAccount(self);
        }
        Contact contact = ContactManager.getInstance().loadContactByBaiduId(baiduId);
        if (contact != null) {
            return fromContact(contact);
        }
        // For an id found nowhere, only the Baidu id is set and the other fields keep their
        // ContactsSelectSort defaults; a null baiduId gives an entry whose id is null.
        ContactsSelectSort unknown = new ContactsSelectSort();
        unknown.setBaiduId(baiduId);
        return unknown;
    }

    /**
     * The stored members of the group chat with this id; empty when none are stored or nobody is
     * signed in.
     */
    public ArrayList<ContactsSelectSort> getContactsByGroupId(long groupId) {
        ArrayList<ContactsSelectSort> sorts = new ArrayList<>();
        TopicFriendDBUtil db = TopicFriendDBUtil.getInstance();
        // Without the database the result is an empty list, never null, so callers can loop over
        // it directly.
        if (db == null) {
            return sorts;
        }
        List<Contact> members = db.getGroupMembers(groupId);
        // A null member list counts as empty; members keep the order the database returns them in.
        if (members != null) {
            for (Contact member : members) {
                sorts.add(fromContact(member));
            }
        }
        return sorts;
    }

    private static ContactsSelectSort fromAccount(UserAccount account) {
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setImid(account.imid);
        sort.setBaiduId(account.account);
        sort.setDisplayName(account.getDisplayName());
        sort.setHeadMd5(account.head);
        return sort;
    }

    private static ContactsSelectSort fromContact(Contact contact) {
        ContactsSelectSort sort = new ContactsSelectSort();
        sort.setImid(contact.imId);
        sort.setBaiduId(contact.baiduId);
        sort.setDisplayName(contact.getDisplayName());
        sort.setHeadMd5(contact.headMd5);
        return sort;
    }
}
