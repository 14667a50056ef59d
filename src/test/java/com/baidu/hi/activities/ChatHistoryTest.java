package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.hi.R;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat opened as the recent list's row opens it lists the messages stored for it: what the
 * friend sent before, and what the user sent in the chat before it was closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    private static final long FRIEND = 5005L;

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

    private static ActivityController<Chat> openChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Chat.class)
                .putExtra("chatUserImid", FRIEND).putExtra("chat_intent_type", 1);
        return Robolectric.buildActivity(Chat.class, intent).setup();
    }

    /** Types the text, taps send and waits until the core's answer marks it sent (status 1). */
    private static void send(final Chat chat, final String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.chat_edit_content)).setText(text);
        chat.findViewById(R.id.chat_edit_button_send).performClick();
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                MessageChat stored = MessageDao.getInstance().getLatestSendMessage(FRIEND, 1);
                return stored != null && text.equals(stored.getMsgBody()) && stored.getSentStatus() == 1;
            }
        });
    }

    private static List<String> bodies(Chat chat) {
        List<String> bodies = new ArrayList<>();
        for (ChatMessage2 message : chat.chatFragment.chatListView.getListAdapter().getMessages()) {
            if (message.getMsgBody() != null) {
                bodies.add(message.getDisplayMsg());
            }
        }
        return bodies;
    }
}
