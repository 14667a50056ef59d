/*
 * Opens VoiceInputEditActivity with a misspelt recognized text and a title, then checks both
 * exits. The done button finishes with RESULT_OK and the edited text under voice_result. The send
 * button finishes with the text under voice_send only. open() builds a fresh editor for each exit
 * because a finished screen is not reused.
 */
package com.baidu.hi.voiceinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The voice input editor shows the recognized text (and, from an audio message, its title) for
 * the user to correct; confirming hands the edited text back as "voice_result", sending as
 * "voice_send" for the chat to send.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputEditActivityTest {

    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registered before open() builds a screen, so a bind the editor makes is answered with
        // this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * Builds the editor with the extras it reads: voice_result as the text to edit and
     * VOICE_EDIT_TITLE as the title shown above it.
     */
    private static VoiceInputEditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceInputEditActivity.class)
                .putExtra("voice_result", "helo world")
                .putExtra("VOICE_EDIT_TITLE", "Audio message");
        return Robolectric.buildActivity(VoiceInputEditActivity.class, intent).setup().get();
    }

    @Test
    public void confirmReturnsTheCorrectedTextAndSendReturnsItForSending() {
        VoiceInputEditActivity editor = open();
        EditText text = editor.findViewById(R.id.voice_edit_text);
        assertEquals("Audio message", ((TextView) editor.findViewById(R.id.voice_edit_title)).getText().toString());
        assertEquals("helo world", text.getText().toString());
        // The cursor is placed after the last character, so typing continues the recognized text.
        assertEquals(text.length(), text.getSelectionStart());

        // Replaces the whole text, as a user's correction would, before the done button reads it.
        text.setText("hello world");
        editor.findViewById(R.id.voice_edit_done).performClick();
        // The shadow keeps the result code and intent the screen set, so they can be read after it
        // finishes.
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("hello world", shadow.getResultIntent().getStringExtra("voice_result"));
        // Only one key is set per exit, so the caller can tell confirming from sending by which
        // extra is present.
        assertFalse(shadow.getResultIntent().hasExtra("voice_send"));

        // A second editor, since the first has finished; its text is left unedited, so the
        // original helo world is what goes out.
        VoiceInputEditActivity sender = open();
        sender.findViewById(R.id.voice_edit_send).performClick();
        assertTrue(sender.isFinishing());
        assertEquals("helo world", shadowOf(sender).getResultIntent().getStringExtra("voice_send"));
        assertFalse(shadowOf(sender).getResultIntent().hasExtra("voice_result"));
    }
}
