/*
 * Translation tests run with FakeCore signed in and, where needed, a LocalHttp server answering
 * the translation service. translate works off the test thread, so each test polls: either
 * getState for the message key until it leaves PROCESS, or the chat table for the note row. The
 * language index and the states are reset after each test, because TranslateLogic is one shared
 * instance.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.MessageDao;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.MessageChat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The chat's "translate" on a received text message: the text goes to the translation service
 * in pieces of at most 1000 characters, into the language the user picked, and the pieces'
 * translations, joined in order, become the message's translation; a service failure marks the
 * message as failed with no translation.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateLogicTest {

    private static ChatMessage2 received(long msgId, String text) {
        // Builds an inbound message from user 6006 with display type 4, a message isTranslatable
        // accepts, as the first test checks.
        ChatMessage2 message = new ChatMessage2();
        message.setMsgId(msgId);
        message.setOppositeUid(6006L);
        message.setInbound(true);
        message.setDisplayMsgType(4);
        message.setDisplayMsg(text);
        return message;
    }

    /**
     * Returns once the state for the key is no longer PROCESS, or when FakeCore.waitFor stops
     * waiting.
     */
    private static void waitForAnswer(final String key) throws InterruptedException {
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                return TranslateLogic.getInstance().getState(key) != TranslateLogic.State.PROCESS;
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        FakeCore.signIn();
    }

    @After
    public void tearDown() {
        // -1 clears the picked language and clearAll drops the stored states and results, so
        // neither reaches the next test.
        TranslateLogic.getInstance().setCurrentIndex(-1);
        TranslateLogic.getInstance().clearAll();
        FakeCore.signOut();
    }

    @Test
    public void longTextIsTranslatedInPiecesJoinedInOrder() throws Exception {
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) throws Exception {
                // The piece of all 'a's gets "first part" and any other piece gets "second part",
                // so the joined result shows both the split and the order.
                String q = new JSONObject(body).optString("q");
                String dst = q.startsWith("a") ? "first part" : "second part";
                return "{\"trans_result\":[{\"src\":\"x\",\"dst\":\"" + dst + "\"}]}";
            }
        });
        char[] line = new char[1000];
        Arrays.fill(line, 'a');
        // 1000 'a's followed by "\nhello" is 1006 characters, more than one 1000-character piece
        // holds, so the service is expected to be called twice.
        ChatMessage2 message = received(11L, new String(line) + "\nhello");
        assertTrue(TranslateLogic.getInstance().isTranslatable(message));
        // The user picked English in the translation language list.
        TranslateLogic.getInstance().setCurrentIndex(1);

        TranslateLogic.getInstance().translate(null, message, true);
        waitForAnswer(message.getMessageKey());

        assertEquals(TranslateLogic.State.SUCCESS, TranslateLogic.getInstance().getState(message.getMessageKey()));
        // The two pieces' translations come back joined by a newline, first piece first, and the
        // same text is set on the message.
        assertEquals("first part\nsecond part", TranslateLogic.getInstance().getResult(message.getMessageKey()));
        assertEquals("first part\nsecond part", message.getTranslatedMsg());
        assertTrue(message.isTranslated());
        assertEquals(2, http.requests.size());
        for (String[] request : http.requests) {
            assertTrue(request[0], request[0].endsWith("/translate"));
            // Index 1 of the language list sends "to" as "en" on every piece.
            assertEquals("en", new JSONObject(request[1]).getString("to"));
        }
    }

    @Test
    public void serviceFailureMarksTheMessageFailed() throws Exception {
        // No LocalHttp answer is installed in this test; the outcome expected is FAILURE, no
        // result, and the message not marked translated.
        ChatMessage2 message = received(12L, "hello");

        TranslateLogic.getInstance().translate(null, message, true);
        waitForAnswer(message.getMessageKey());

        assertEquals(TranslateLogic.State.FAILURE, TranslateLogic.getInstance().getState(message.getMessageKey()));
        assertNull(TranslateLogic.getInstance().getResult(message.getMessageKey()));
        assertFalse(message.isTranslated());
    }

    @Test
    public void theThirdAskedTranslationLeavesANoteInTheChat() throws Exception {
        // The note text is read from the app's strings, so the check follows the resource rather
        // than a copy of it.
        final String note = RuntimeEnvironment.getApplication().getString(R.string.system_msg_translate_setting);
        ChatMessage2 message = received(14L, "hello");
        // Chat type 1, a one-to-one chat, is where the note is expected; its row is matched below
        // by the opposite uid 6006.
        message.setChatType(1);
        // The user asked for two translations before.
        PreferenceUtil.setActiveTranslateCount(2);

        TranslateLogic.getInstance().translate(null, message, true);
        // A one-element array lets the anonymous check hand the found row out, since it can only
        // capture final locals.
        final MessageChat[] shown = new MessageChat[1];
        FakeCore.waitFor(new FakeCore.Check() {
            @Override
            public boolean done() {
                // Scans every stored chat row on each poll and keeps the last one whose body is
                // the note.
                for (Object row : MessageDao.getInstance().findAllOrdered(null)) {
                    if (note.equals(((MessageChat) row).getMsgBody())) {
                        shown[0] = (MessageChat) row;
                    }
                }
                return shown[0] != null;
            }
        });

        assertNotNull(shown[0]);
        // The note lands in the chat with the sender, user 6006.
        assertEquals(6006L, shown[0].getOppositeUid());
    }
}
