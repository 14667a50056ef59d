package com.baidu.hi.email.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mail store: a fetched mail is kept under its account and mailbox, and found there again
 * by its message id (and by no other), with its addresses, subject and body.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAccountManagerTest {

    private EmailAccountManager store;

    @Before
    public void openStore() {
        Context context = RuntimeEnvironment.application;
        store = EmailAccountManager.getInstance();
        store.init(context, "key");
        store.resetAll(context);
    }

    @After
    public void dropStore() {
        store.deleteDatabases(RuntimeEnvironment.application);
    }

    @Test
    public void aSavedMailIsFoundAgainByItsIdOnly() {
        EmailRecord account = store.getOrCreateAccount("li@corp.example");
        Mailbox inbox = store.getOrCreateMailbox(account.getId(), "inbox-1");
        assertNotNull(inbox);

        Message2 mail = new Message2();
        mail.setAccountId(account.getId());
        mail.setFolderId(inbox.getId());
        mail.setFolderServerId("inbox-1");
        mail.setMessageId("<m1@corp.example>");
        mail.setServerId("srv-1");
        mail.setSubject("Quarterly plan");
        mail.setSender("Wang <wang@corp.example>");
        mail.setTo("Li <li@corp.example>");
        mail.setTimeStamp(1700000000000L);
        EmailBody body = new EmailBody();
        body.setTextContent("See attached.");
        mail.setBody(body, false);

        assertTrue(store.saveMessage(mail));
        assertTrue(mail.getId() > 0);

        ArrayList<Mailbox> boxes = new ArrayList<>();
        boxes.add(inbox);
        Message2 found = store.findMessageInMailboxes(account.getId(), boxes, "<m1@corp.example>");
        assertNotNull(found);
        assertEquals(mail.getId(), found.getId());
        assertEquals("Quarterly plan", found.getSubject());
        assertEquals("Wang <wang@corp.example>", found.getSender());
        assertEquals("Li <li@corp.example>", found.getTo());
        assertEquals("inbox-1", found.getFolderServerId());
        assertEquals("See attached.", found.getBody().getTextContent());
        assertNull(store.findMessageInMailboxes(account.getId(), boxes, "<m2@corp.example>"));
    }
}
