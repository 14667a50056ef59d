/*
 * Opens TextDetailActivity for one voice message (md5 "ABC123", fid 77) and checks that it waits,
 * then shows only that message's recognition result. Results are posted through HiApplication and
 * delivered with PeopleScreens.idle. A result for fid 78 with another md5 must leave the text
 * empty. A result for fid 77 must fill both the text view and the asrText field. PeopleScreens
 * signs in before the test and out after it.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.asr.VoiceAsrEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice-to-text screen waits for the recognition result of its voice message and shows it;
 * results for another voice message (another md5) are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class TextDetailActivityTest {

    @Before
    public void signIn() {
        PeopleScreens.signIn();
    }

    @After
    public void signOut() {
        PeopleScreens.signOut();
    }

    @Test
    public void showsTheRecognizedTextOfItsOwnVoiceOnly() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextDetailActivity.class)
                .putExtra("md5", "ABC123").putExtra("fid", 77L).putExtra("d", 3000L);
        TextDetailActivity screen = Robolectric.buildActivity(TextDetailActivity.class, intent).setup().get();
        TextView status = screen.findViewById(R.id.asr_status_text);
        TextView text = screen.findViewById(R.id.asr_text);
        // Before any result the status shows the in-progress string.
        assertEquals(screen.getString(R.string.translate2text_ing), status.getText().toString());

        HiApplication.getInstance().postEvent(new VoiceAsrEvent(200, 78L, "other", "not mine"));
        // Lets the posted event reach the screen before the check.
        PeopleScreens.idle();
        assertEquals("", text.getText().toString());

        // This md5 differs from the intent's "ABC123" only in case, so a case-sensitive match
        // would drop the screen's own result.
        HiApplication.getInstance().postEvent(new VoiceAsrEvent(200, 77L, "abc123", "hello there"));
        PeopleScreens.idle();
        assertEquals("hello there", text.getText().toString());
        assertEquals("hello there", screen.asrText);
    }
}
