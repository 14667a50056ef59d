/*
 * Checks TopicActivity against topics stored through TopicDbUtil. store() writes a topic with its
 * tid, title and three members. openList() polls until the list's adapter holds at least the
 * requested number of rows. The first test stores two topics, checks row 0's name and taps it to
 * open Chat with chat type 6. The second stores none and expects the empty page.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.db.TopicDbUtil;
import com.baidu.hi.entity.Topic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The topic list shows the user's topics, opens a topic's chat (chat type 6) on a tap, and its
 * empty page when the user is in none.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    private static void store(long tid, String title) {
        Topic topic = new Topic();
        topic.tid = tid;
        topic.title = title;
        topic.memberCount = 3;
        TopicDbUtil.getInstance().insertTopic(topic);
    }

    private static ListView openList(TopicActivity screen, int rows) throws InterruptedException {
        ListView list = screen.findViewById(R.id.topic_list);
        // The list is loaded off the main thread.
        for (int i = 0; i < 1000 && list.getAdapter().getCount() < rows; i++) {
            // Each round advances the main looper 50 ms and sleeps 10 ms of real time, for at most
            // 1000 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return list;
    }

    @Test
    public void listsTheTopicsAndATapOpensItsChat() throws InterruptedException {
        store(801L, "Lunch club");
        store(802L, "Football");

        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class).setup().get();
        ListView list = openList(screen, 2);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds a fresh row from the adapter; the test reads the tid from item 0 as well,
        // so it does not depend on which topic sorts first.
        View row = list.getAdapter().getView(0, null, list);
        long tid = ((Topic) list.getAdapter().getItem(0)).tid;
        assertEquals(((Topic) list.getAdapter().getItem(0)).getDisplayName(),
                ((TextView) row.findViewById(R.id.topic_display_name)).getText().toString());

        // Position 0 and id 0 go straight to the list's item-click listener, which must start Chat
        // for that row's topic.
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(tid, chat.getLongExtra("chatUserImid", 0));
        assertEquals(6, chat.getIntExtra("chat_intent_type", 0));
    }

    @Test
    public void withoutTopicsTheEmptyPageShows() throws InterruptedException {
        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class).setup().get();
        openList(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_topic).getVisibility());
        assertTrue(((ListView) screen.findViewById(R.id.topic_list)).getAdapter().isEmpty());
    }
}
