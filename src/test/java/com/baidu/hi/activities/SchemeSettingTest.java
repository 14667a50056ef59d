/*
 * Inserts a topic with scheme 1 and opens the group settings on its topics tab. It taps the topic,
 * picks an option in the scheme dialog, then reads the sent command back and feeds the server's
 * agreement. sentCommand pulls the command out of NetManager by reflection, using the sequence
 * number read before the pick. findList locates the options list inside the dialog. Setup signs in
 * and answers in place of the core; teardown clears the topic cache before signing out.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.SetMsgSchemeCommand;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.cache.TopicCache;
import com.baidu.hi.db.TopicDbUtil;
import com.baidu.hi.entity.Topic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The topics tab of the message settings lists the user's topics; tapping one opens the scheme
 * list, and the scheme picked there is sent to the server and stored for the topic once the server
 * agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeSettingTest {

    private static final long TOPIC = 5150L;

    @Before
    public void signIn() {
        PeopleScreens.signIn();
        PeopleScreens.answerInPlaceOfTheCore();
    }

    @After
    public void signOut() {
        TopicCache.getInstance().clear();
        PeopleScreens.signOut();
    }

    /** The command the program sent under this sequence number, as the core matches its answer. */
    private static BaseCommand sentCommand(int seq) throws Exception {
        // Walks the private chain from commandTimeoutManager to commands, takeCommand(seq) and
        // getCommand(). Renaming any of these fails only at run time.
        Field manager = NetManager.class.getDeclaredField("commandTimeoutManager");
        manager.setAccessible(true);
        Object timeouts = manager.get(NetManager.getInstance());
        Field commands = timeouts.getClass().getDeclaredField("commands");
        commands.setAccessible(true);
        Object store = commands.get(timeouts);
        Method take = store.getClass().getDeclaredMethod("takeCommand", int.class);
        take.setAccessible(true);
        Object entry = take.invoke(store, seq);
        Method command = entry.getClass().getDeclaredMethod("getCommand");
        command.setAccessible(true);
        return (BaseCommand) command.invoke(entry);
    }

    /**
     * Depth-first in child order; returns the first ListView found, or null if the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for leaf views that are not lists and groups with no list inside.
        return null;
    }

    @Test
    public void thePickedSchemeIsSentAndStoredForTheTopic() throws Exception {
        Topic topic = new Topic();
        topic.tid = TOPIC;
        topic.title = "Lunch club";
        topic.scheme = 1;
        // Stored before the screen opens, so the topics tab finds it when it loads.
        TopicDbUtil.getInstance().insertTopic(topic);

        GroupSetting screen = Robolectric.buildActivity(GroupSetting.class).setup().get();
        // The right radio button switches to the topics tab.
        screen.findViewById(R.id.title_radio_right_btn_id).performClick();
        final TopicSettingFragment topics = screen.topicSettingFragment;
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // The adapter is filled asynchronously; the wait ends when exactly the one stored
                // topic is listed.
                return topics.adapter != null && topics.adapter.getCount() == 1;
            }
        });
        // Builds row 0's view from the adapter and clicks it, which opens the scheme dialog.
        topics.adapter.getView(0, null, topics.groupListView).performClick();
        // Lets the dialog show before its list is searched.
        PeopleScreens.idle();

        // Rows: 0 -> scheme 1, 1 -> 4, 2 -> 5, 3 -> 3.
        ListView options = findList(topics.mSchmeDialog.getWindow().getDecorView());
        // Read before the pick, so it is the sequence number the scheme command is sent with.
        int seq = PeopleScreens.nextCommandSeq();
        // No row view is passed; position and id 2 pick the third row, scheme 5 in the table
        // above.
        options.performItemClick(null, 2, 2);
        PeopleScreens.idle();
        // Picking an option closes the dialog.
        assertFalse(topics.mSchmeDialog.isShowing());
        SetMsgSchemeCommand sent = (SetMsgSchemeCommand) sentCommand(seq);
        assertEquals(TOPIC, sent.topicId);
        assertEquals(5, sent.scheme);

        // The core hands the answer on with the command it answers.
        PeopleScreens.serverAnswers("topic 3.2 A " + seq + "\r\nmethod:set_msg_scheme\r\ncode:200", null, sent);
        // The answer is handled off the main thread.
        PeopleScreens.waitFor(new PeopleScreens.Check() {
            @Override
            public boolean done() {
                // Reads the stored topic fresh on each poll, until the answer's handling has
                // written scheme 5.
                return ((Topic) TopicDbUtil.getInstance().get(TOPIC)).scheme == 5;
            }
        });
        assertEquals(5, ((Topic) TopicDbUtil.getInstance().get(TOPIC)).scheme);
    }
}
