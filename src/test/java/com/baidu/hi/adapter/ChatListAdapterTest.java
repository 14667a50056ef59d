/*
 * Builds chat list views directly and feeds their adapter hand-made messages. message sets the two
 * message keys, a key derived from a time in seconds, and that time as the timestamp. Tests then
 * call appendSorted and read back either the message list or a row from getView. The first test
 * checks ordering, duplicates and date headers; the others bind a voice row and a share row and
 * check what the view plays or shows.
 */
package com.baidu.hi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.player.AudioPlayer;
import com.baidu.hi.qr.R;
import com.baidu.hi.widget.ChatListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.List;

/**
 * The chat list keeps its messages in key order: a message arriving late is put before the ones
 * with greater keys, a duplicate is dropped, and a date header comes before a message sent long
 * after the one before it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    /**
     * Every message starts as row type 0; tests that need another row type set it afterwards.
     */
    private static ChatMessage2 message(long keyOne, long keyTwo, long timeSeconds) {
        ChatMessage2 msg = new ChatMessage2();
        msg.msgKeyOne = keyOne;
        msg.msgKeyTwo = keyTwo;
        // The time is the key above its low 20 bits.
        msg.setMsgKey(timeSeconds << 20);
        msg.setTimestamp(Long.toString(timeSeconds));
        msg.setItemType(0);
        return msg;
    }

    @Test
    public void messagesAreKeptInKeyOrderWithDateHeaders() {
        ChatListView listView = new ChatListView(RuntimeEnvironment.application, null);
        ChatListAdapter adapter = listView.getListAdapter();

        ChatMessage2 first = message(10, 1, 1_000_000L);
        ChatMessage2 third = message(30, 1, 1_000_010L);
        ChatMessage2 second = message(20, 1, 1_000_005L);
        // Appended out of order as 10, 30, 20, so appendSorted must place the 20 between the other
        // two.
        adapter.appendSorted(first);
        adapter.appendSorted(third);
        adapter.appendSorted(second);
        // The same message again is dropped.
        adapter.appendSorted(message(20, 1, 1_000_005L));

        // The list is read once here and asserted again after the next append, so the test expects
        // the live list rather than a copy.
        List<ChatMessage2> messages = adapter.getMessages();
        // A date header opens the list, then the three messages in key order.
        assertEquals(4, messages.size());
        assertTrue(messages.get(0).isDateItem());
        assertEquals(10, messages.get(1).msgKeyOne);
        assertEquals(20, messages.get(2).msgKeyOne);
        assertEquals(30, messages.get(3).msgKeyOne);

        // Sent 300,000 units of time after the last one: a header comes first.
        adapter.appendSorted(message(40, 1, 1_300_011L));
        // The new message and its header both go in, which takes the list from 4 to 6.
        assertEquals(6, messages.size());
        assertTrue(messages.get(4).isDateItem());
        assertFalse(messages.get(5).isDateItem());
    }

    /** A received voice message plays its downloaded file when the user taps its row. */
    @Test
    public void tappingAReceivedVoiceMessagePlaysItsFile() throws Exception {
        ChatListView listView = new ChatListView(RuntimeEnvironment.application, null);
        ChatListAdapter adapter = listView.getListAdapter();
        ChatMessage2 msg = message(10, 1, 1_000_000L);
        // The received-voice row: the list reads the row type, the click binder the kind.
        msg.setItemType(7);
        msg.setMessageKind(7);
        msg.from = 2002L;
        AudioObject audio = new AudioObject();
        audio.md5 = "a1b2c3";
        audio.type = "spx";
        audio.duration = 3000L;
        msg.setAudioObject(audio);
        adapter.appendSorted(msg);
        // Downloaded and decoded already.
        String raw = Constant.AUDIO_PATH + "a1b2c3.spx";
        // The audio folder and both files must exist: the raw spx file and the decoded file beside
        // it with .wav appended.
        new File(Constant.AUDIO_PATH).mkdirs();
        new File(raw).createNewFile();
        new File(raw + ".wav").createNewFile();
        // Robolectric's media player only accepts a source it has info for; this registers the wav
        // with a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(raw + ".wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // Row 0 is the date header.
        View row = adapter.getView(1, null, listView);
        row.findViewById(R.id.chat_audio_root).performClick();

        // The wav plays, not the raw spx, and the same tap marks the audio as read.
        assertEquals(raw + ".wav", AudioPlayer.getInstance().getPlayingPath());
        assertTrue(audio.isRead);
        // AudioPlayer is a shared singleton, so playback is stopped by the message's audio key and
        // the looper drained before the test ends.
        AudioPlayer.getInstance().stop(ChatListAdapter.audioKey(msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A received share that carries only a title gets a row, not its raw xml. */
    @Test
    public void aReceivedShareWithOnlyATitleIsShown() {
        ChatListView listView = new ChatListView(RuntimeEnvironment.application, null);
        ChatListAdapter adapter = listView.getListAdapter();
        ChatMessage2 msg = message(10, 1, 1_000_000L);
        msg.setItemType(27);
        msg.setMessageKind(27);
        msg.from = 2002L;
        msg.inbound = true;
        // The body holds only a title element, with no content or other fields.
        msg.msgBody = "<sharemsg src=\"web\"><title c=\"Hello\" /></sharemsg>";
        adapter.appendSorted(msg);

        // Row 0 is the date header.
        View row = adapter.getView(1, null, listView);
        // The content view stays empty rather than holding the body's xml.
        assertEquals("", ((TextView) row.findViewById(R.id.chat_info_content)).getText().toString());
    }
}
