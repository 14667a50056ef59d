/*
 * Drives TopicManager.refreshTopicInfo against FakeCore. The request sent is found by the topic id
 * and its sequence number is read back. An answer carrying that number and the topic XML is then
 * fed in. The test waits for the message-setting request, which follows storing, and only then
 * reads the stored topic.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.entity.Topic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A topic's detail screen asks the server for the topic's info (TopicManager.refreshTopicInfo);
 * the answer is stored as the topic, named as the owner set it, with the time of the message
 * that led there, and the topic's members and message setting are asked for next.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicManagerTest {

    private static final long TOPIC = 8800L;

    private FakeCore core;

    @Before
    public void setUp() throws Exception {
        core = FakeCore.signIn();
    }

    @After
    public void tearDown() {
        FakeCore.signOut();
    }

    @Test
    public void topicInfoAnswerIsStoredAndItsDetailsAreAskedFor() throws Exception {
        // The message key holds its time above the low 20 bits; the stored lastMsgTime is expected
        // to be 1700000000, the key shifted back down.
        long msgKey = 1700000000L << 20;
        TopicManager.getInstance().refreshTopicInfo(TOPIC, 0, msgKey);

        String get = core.lastSent("topic_id:" + TOPIC);
        assertNotNull(core.sent.toString(), get);
        // "R" marks the request; the answer below uses "A" with the same sequence number, which is
        // how it is matched to it.
        assertTrue(get, get.startsWith("topic 3.1 R "));
        String seq = FakeCore.seqOf(get);

        core.serverAnswers("topic 3.1 A " + seq + "\r\nmethod:get\r\ncode:200\r\ntimestamp:5",
                "<topic topic_id=\"" + TOPIC + "\" is_auto_name=\"0\" name=\"Launch\" owner=\"6006\"/>");
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return core.lastSent("method:get_msg_scheme") != null;
            }
        });

        Topic topic = TopicManager.getInstance().getTopic(TOPIC);
        assertNotNull(topic);
        assertEquals("Launch", topic.title);
        assertEquals(6006L, topic.ownerId);
        // The timestamp comes from the answer's header line, not from the XML.
        assertEquals(5, topic.timestamp);
        assertEquals(1700000000L, topic.lastMsgTime);
        // The message-setting request names the same topic id.
        assertTrue(core.lastSent("method:get_msg_scheme").contains(String.valueOf(TOPIC)));
    }
}
