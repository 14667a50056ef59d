package com.baidu.hi.email.store;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetch for a mail asks the mail store first: a mail already synced into any of the listed
 * folders is answered from the store, without the Exchange server.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchMessageTaskTest {

    @After
    public void dropStore() {
        EmailAccountManager.getInstance().deleteDatabases(RuntimeEnvironment.application);
    }

    @Test
    public void aMailSyncedIntoAListedFolderIsAnsweredFromTheStore() {
        Context context = RuntimeEnvironment.application;
        EmailAccountManager store = EmailAccountManager.getInstance();
        store.init(context, "key");
        store.resetAll(context);

        EmailRecord account = store.getOrCreateAccount("li@corp.example");
        Mailbox sent = store.getOrCreateMailbox(account.getId(), "sent-1");
        Message2 mail = new Message2();
        mail.setAccountId(account.getId());
        mail.setFolderId(sent.getId());
        mail.setFolderServerId("sent-1");
        mail.setMessageId("<m7@corp.example>");
        mail.setSubject("Minutes");
        store.saveMessage(mail);

        final List<EmailItem> results = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        FetchMessageTask task = new FetchMessageTask("inbox-1,sent-1", "<m7@corp.example>",
                new ExchangeSyncTask.ResultListener() {
                    @Override public void onResult(EmailItem item) { results.add(item); }
                    @Override public void onError(int code, String message) { errors.add(message); }
                    @Override public void onProgress(int percentage) { }
                });
        // run() first builds the Exchange client, which can't be built here; then it does this:
        task.account = store.getOrCreateAccount("li@corp.example");
        task.runRequest();

        assertEquals(0, errors.size());
        assertEquals(1, results.size());
        Message2 found = (Message2) results.get(0);
        assertEquals(mail.getId(), found.getId());
        assertEquals("Minutes", found.getSubject());
    }
}
