/*
 * Turns the recent conversations that ContactsSelectGroupLogic returns into RecentContact rows,
 * keeping their order and copying the target id, name and avatar.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.RecentContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The people chatted with lately, for the contacts tab: the recent conversations that
 * ContactsSelectGroupLogic keeps (friends and colleagues of the current corp), newest first as
 * stored.
 */
public class RecentContactLogic {

    private static final RecentContactLogic INSTANCE = new RecentContactLogic();

    public static RecentContactLogic getInstance() {
        return INSTANCE;
    }

    private RecentContactLogic() {
    }

    /** One row a conversation with a person; an empty list when there is none. */
    public List<RecentContact> getRecentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        List<Conversation> conversations = ContactsSelectGroupLogic.getInstance().getRecentContactList();
        // A null list from the source gives an empty list, never null.
        if (conversations == null) {
            return contacts;
        }
        for (Conversation conversation : conversations) {
            long imid = conversation.getTargetId();
            // Conversations with no positive target id are skipped, so the list can be shorter
            // than the conversation list.
            if (imid <= 0) {
                continue;
            }
            RecentContact contact = new RecentContact();
            // The target id fills both id and imid.
            contact.setId(imid);
            contact.setImid(imid);
            contact.setDisplayName(conversation.getName());
            contact.setHeadUrl(conversation.getAvatar());
            contacts.add(contact);
        }
        return contacts;
    }
}
