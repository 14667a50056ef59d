/*
 * Runs the chat screen against the app's own storage and network layers, with the sign-in, stored
 * friends and incoming texts set up through PeopleScreens. Each test puts messages in place,
 * either stored through MessageDao or handed in as the server's answer, and opens Chat with the
 * friend's or the public account's id. It then polls with PeopleScreens.waitFor until the listed
 * bodies or the stored status reach the expected state, because loading and sending finish
 * asynchronously. The listed text is read from the chat fragment's list adapter, and every test is
 * signed out afterwards.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * A chat opened as the recent list's row opens it lists the messages stored for it: what the
 * friend sent before, and what the user sent in the chat before it was closed; a pull past them
 * lists the server's older page. A text left sending goes out again after a sign-in, and leaving
 * a public account's chat tells the server it was seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    private static final long FRIEND = 5005L;
    private static final long PUBLIC = 6006L;

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    @Test
    public void openedChatListsWhatWasStoredForIt() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Pal");
        PeopleScreens.friendSendsText(FRIEND, 700, "see you at noon");

        // (a) The friend's text is listed when the chat opens.
        ActivityController<Chat> first = openChat();
        final Chat chat = first.get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !bodies(chat).isEmpty();
            }
        });
        assertEquals("[see you at noon]", bodies(chat).toString());

        // (b) Two texts sent there, stored and sent; the chat closed and opened again lists all three.
        send(chat, "first");
        send(chat, "second");
        // The first chat goes through pause, stop and destroy before the second one opens, so all
        // three texts must come back from storage and not from the first screen's list.
        first.pause().stop().destroy();
        final Chat again = openChat().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return bodies(again).size() >= 3;
            }
        });
        assertEquals("[see you at noon, first, second]", bodies(again).toString());
    }

    @Test
    public void aPullPastTheStoredMessagesListsTheServersOlderPage() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Pal");
        PeopleScreens.friendSendsText(FRIEND, 700, "see you at noon");
        final Chat chat = openChat().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !bodies(chat).isEmpty();
            }
        });

        // The test plays the server from here; the pull asks it for the page before the stored one.
        PeopleScreens.answerInPlaceOfTheCore();
        // The sequence number is read before the pull, so the fake answer's head carries the
        // number that the pull's query is sent with.
        final int seq = PeopleScreens.nextCommandSeq();
        pullDown(chat.chatFragment.chatListView);
        // The page's two messages are sixty and fifty-nine minutes old, one minute apart, and the
        // assertion below expects them listed before the stored text, oldest first.
        long hourAgo = System.currentTimeMillis() - 3600000L;
        final String page = "<contact_set><contact result=\"200\">" + msgs(hourAgo, 1, "good morning")
                + msgs(hourAgo + 60000L, 2, "lunch at noon?") + "</contact></contact_set>";
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The answer is handed in on every poll rather than once, so it keeps arriving
                // until the chat lists three rows.
                PeopleScreens.serverAnswers("query 1.0 A " + seq + "\r\nmethod:batch_get_diff_msgs\r\ncode:200",
                        page, null);
                return bodies(chat).size() >= 3;
            }
        });
        assertEquals("[good morning, lunch at noon?, see you at noon]", bodies(chat).toString());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aTextLeftSendingIsSentAgainAfterASignIn() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        PeopleScreens.storeFriend(FRIEND, "Pal");
        // A restart cut the send off: the text is stored as being sent (4).
        MessageChat left = MessageChat.createTextMessage(AccountManager.getInstance().getCurrentUid(), FRIEND,
                "still on its way", 4, 1, 0, 2);
        final long rowId = MessageDao.getInstance().insertEntity(left);

        // The next sign-in sends it again, and the core's answer (the server's ids) marks it sent (1).
        PeopleScreens.signInThroughLogin();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return ((MessageChat) MessageDao.getInstance().get(rowId)).getSentStatus() == 1;
            }
        });
        assertEquals(1, ((MessageChat) MessageDao.getInstance().get(rowId)).getSentStatus());
        final Chat chat = openChat().get();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !bodies(chat).isEmpty();
            }
        });
        assertEquals("[still on its way]", bodies(chat).toString());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void leavingAPublicAccountsChatTellsTheServerItsNewestMessageWasSeen() throws InterruptedException {
        PeopleScreens.signInThroughLogin();
        PublicAccount account = new PublicAccount();
        account.setAccountId(PUBLIC);
        account.setName("Weekly news");
        account.setCorpId(77L);
        account.setFollowed(true);
        PublicAccountLogic.getInstance().saveAccount(account);
        // The news item is stored with the account as both sender and target, then marked incoming
        // with setInOut(false), so it is a message received in the account's chat.
        MessageChat news = MessageChat.createTextMessage(PUBLIC, PUBLIC, "this week's news", 1, 7, 0, 2);
        news.setInOut(false);
        MessageDao.getInstance().insertEntity(news);
        // What the server is told of, and answers (the core answers each command).
        final List<BaseCommand> answered = Collections.synchronizedList(new ArrayList<BaseCommand>());
        NetManager.getInstance().getDispatcher().registerListener(new CommandListener() {
            @Override
            public List<String> getCommandNames() {
                // Only event:event_request commands are collected, so the single entry expected
                // below is the seen event and not other traffic.
                return Collections.singletonList("event:event_request");
            }

            @Override
            public void onResponse(BaseResponse response, BaseCommand command) {
                answered.add(command);
            }

            @Override
            public void onCommandTimeout(BaseCommand command) {
            }
        });

        // The chat is opened with the account's id and intent type 7, whereas openChat uses type 1
        // for the friend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chat.class)
                .putExtra("chatUserImid", PUBLIC).putExtra("chat_intent_type", 7);
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, intent).setup();
        PeopleScreens.idle();
        // Only pause is called, not stop or destroy, so leaving the foreground alone must be
        // enough to send the seen event.
        chat.pause();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                return !answered.isEmpty();
            }
        });
        assertFalse(chat.get().isFinishing());
        assertEquals(1, answered.size());
        // The key joins the account id, the corp id 77 set above and the stored message's base
        // key, for example 6006,77 followed by that key.
        assertEquals("<event source=\"pachat\" type=\"seen\" key=\"" + PUBLIC + ",77," + news.getBaseMessageKey()
                + "\" />", bodyOf(answered.get(0)));
    }

    /**
     * Builds a fresh Chat for FRIEND with intent type 1 and runs it through create, start and
     * resume; callers get the controller back so they can drive the rest of its lifecycle.
     */
    private static ActivityController<Chat> openChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Chat.class)
                .putExtra("chatUserImid", FRIEND).putExtra("chat_intent_type", 1);
        return Robolectric.buildActivity(Chat.class, intent).setup();
    }

    /** A finger drawn down the list from its top and lifted. */
    private static void pullDown(ListView list) {
        // The finger goes down at (100, 100), moves to y 400 after 50 ms and lifts at 100 ms,
        // which is a 300-pixel downward drag starting near the list's top.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** One message of a server page: the friend's text as the server sent it, in Base64. */
    private static String msgs(long time, long id, String text) {
        // For example, "good morning" with id 1 becomes the head, a blank line and <msg><text
        // c="good morning"/></msg>, all Base64-encoded into the body attribute; the text goes into
        // the XML attribute unescaped, so it must hold no quote or angle bracket.
        String packet = PeopleScreens.friendsTextHead(FRIEND, id, time) + "\r\n\r\n<msg><text c=\"" + text + "\"/></msg>";
        return "<msgs body=\"" + Base64.getEncoder().encodeToString(packet.getBytes(StandardCharsets.UTF_8)) + "\"/>";
    }

    /** The body of a command as it went to the server (after its head's blank line). */
    private static String bodyOf(BaseCommand command) {
        // Takes everything after the first CRLF pair of the command text; the seen-event test
        // compares that remainder with the event element alone.
        String text = command.getCommandText();
        return text.substring(text.indexOf("\r\n") + 2);
    }

    /** Types the text, taps send and waits until the core's answer marks it sent (status 1). */
    private static void send(final Chat chat, final String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText(text);
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Polls the stored message that getLatestSendMessage returns, not the list, and
                // waits for both its body and its sent status, so two sends in a row each wait for
                // their own text.
                MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
                return stored != null && text.equals(stored.getMsgBody()) && stored.getSentStatus() == 1;
            }
        });
    }

    private static List<String> bodies(Chat chat) {
        List<String> bodies = new ArrayList<>();
        for (ChatMessage2 message : chat.chatFragment.chatListView.getListAdapter().getMessages()) {
            // Rows without a message body are skipped, and for the rest the displayed text is
            // collected in list order, which the tests compare through the list's toString.
            if (message.getMsgBody() != null) {
                bodies.add(message.getDisplayMsg());
            }
        }
        return bodies;
    }
}
