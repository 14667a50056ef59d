/*
 * Stores public accounts through PublicAccountLogic and opens the list and detail screens. The
 * list tests poll the main looper until the background read makes either the list or the empty
 * view visible. The detail tests pass the account in the intent. The switch test runs a
 * LoopbackAppService that answers the block path with code 200 and records every request, and it
 * closes that service in a finally block.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The public accounts screen lists the accounts the user follows, sorted by name, and a tap on
 * one opens its chat (chat type 7). An account's detail screen shows a followed account with its
 * chat button and message switch, and the chat button opens its chat; turning the switch off
 * sends the account's block setting (block_public_account_set).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    /**
     * Saves an account through the logic layer and returns the same object, so a test can change
     * it and save it again.
     */
    private static PublicAccount store(long id, String name, boolean followed) {
        PublicAccount account = new PublicAccount();
        account.setAccountId(id);
        account.setName(name);
        account.setFollowed(followed);
        PublicAccountLogic.getInstance().saveAccount(account);
        return account;
    }

    @Test
    public void listsTheFollowedAccountsByNameAndATapOpensTheChat() throws InterruptedException {
        // Zeta is stored first so a name sort has to reorder the list; 503 is not followed and
        // must be left out, leaving 2 rows.
        store(501L, "Zeta news", true);
        store(502L, "Alpha help", true);
        store(503L, "Beta shop", false);

        PublicAccountActivity screen = Robolectric.buildActivity(PublicAccountActivity.class).setup().get();
        // The list is read on a worker thread.
        for (int i = 0; i < 1000 && screen.mListView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ListView list = screen.mListView;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpha help", ((PublicAccount) list.getAdapter().getItem(0)).getName());

        // A null view is enough here: the click is handled by position, and row 0 is Alpha help
        // (502).
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat is keyed by the account id and opened as chat type 7.
        assertEquals(502L, chat.getLongExtra("chatUserImid", 0));
        assertEquals(7, chat.getIntExtra("chat_intent_type", 0));
    }

    @Test
    public void withNoFollowedAccountTheEmptyViewShows() throws InterruptedException {
        // Nothing is stored, so the read finds no followed account.
        PublicAccountActivity screen = Robolectric.buildActivity(PublicAccountActivity.class).setup().get();
        for (int i = 0; i < 1000 && screen.emptyView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(View.GONE, screen.mListView.getVisibility());
    }

    @Test
    public void theDetailOfAFollowedAccountOffersItsChat() {
        PublicAccount account = store(601L, "Weather daily", true);
        // The scheme is stored by saving again. puid is set only on this object afterwards, before
        // it goes into the intent.
        account.setScheme(1);
        PublicAccountLogic.getInstance().saveAccount(account);
        account.setPuid(601L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicAccountDetail.class)
                .putExtra("account", account);
        PublicAccountDetail screen = Robolectric.buildActivity(PublicAccountDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Weather daily", ((TextView) screen.findViewById(R.id.public_account_name)).getText().toString());
        // A followed account hides the add button and shows the chat button.
        assertEquals(View.GONE, screen.findViewById(R.id.public_account_to_add).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.public_account_to_chat).getVisibility());
        // The switch starts on, since the account is not blocked.
        assertTrue(((CompoundButton) screen.findViewById(R.id.public_setting_receive_msg)).isChecked());

        screen.findViewById(R.id.public_account_to_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(601L, chat.getLongExtra("chatUserImid", 0));
        assertEquals(7, chat.getIntExtra("chat_intent_type", 0));
        // The detail screen closes itself when it opens the chat.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void turningTheMessageSwitchOffSendsTheBlockSetting() throws Exception {
        PublicAccount account = store(602L, "Weather alerts", true);
        account.setScheme(1);
        PublicAccountLogic.getInstance().saveAccount(account);
        account.setPuid(602L);
        final LoopbackAppService service = new LoopbackAppService();
        try {
            // The answer is registered before the screen exists, so the first request already
            // finds it.
            service.answer("/pubaccount/block_public_account_set", "{\"code\":200}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicAccountDetail.class)
                    .putExtra("account", account);
            PublicAccountDetail screen = Robolectric.buildActivity(PublicAccountDetail.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            CompoundButton receive = screen.findViewById(R.id.public_setting_receive_msg);
            receive.performClick();
            // Recorded requests take the form of the path, a space, then the JSON body.
            final String blockSet = "/pubaccount/block_public_account_set {\"puid\":602,\"type\":1}";
            // Waits for both the recorded request and the cached block flag to change, since the
            // flag is only updated once the answer has been handled.
            for (int i = 0; i < 500 && (!service.requests().contains(blockSet)
                    || PublicAccountLogic.getInstance().getFollowedAccountFromCache(602L).getBlock() != 1); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
            assertTrue(service.requests().toString(), service.requests().contains(blockSet));
            // The service's answer is taken: the account is stored as blocked, the switch stays off.
            assertEquals(1, PublicAccountLogic.getInstance().getFollowedAccountFromCache(602L).getBlock());
            // The switch stays off after the answer, and the screen stays open.
            assertFalse(receive.isChecked());
            assertFalse(screen.isFinishing());
        } finally {
            service.close();
        }
    }
}
