/*
 * Drives VoiceActivity under Robolectric by feeding recognizer callbacks straight into the
 * VoiceCommandPresenter singleton, then reads the dialogue ListView's adapter to see which card
 * was added. Each test builds the screen first, so the presenter has a screen to report to. It
 * then fires the callback and idles the main looper so that posted UI updates land before the list
 * is inspected. The @Before binding runs before any screen is built.
 */
package com.baidu.hi.voicecontrol.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.qr.R;
import com.baidu.hi.voicecontrol.presenter.VoiceCommandPresenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the recognizer finds nothing it understands, the voice assistant says so as its own
 * text card in the dialogue list.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

    /** The system hands the program its message core when a screen binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's create step; onBind then yields the binder that is
        // handed to anything binding this component.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registering the binder under the core's component name means a bind the screen makes is
        // answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void unrecognizedSpeechIsAnsweredWithTheAssistantsText() {
        // setup() runs create, start and resume, so the screen and its list exist before the
        // presenter reports.
        VoiceActivity screen = Robolectric.buildActivity(VoiceActivity.class).setup().get();

        // ERROR_NO_MATCH is the recognizer's code for speech with no matching result; the
        // presenter is a singleton, so its report goes to the screen built just above.
        VoiceCommandPresenter.getInstance().onError(SpeechRecognizer.ERROR_NO_MATCH);
        // The presenter's reaction may be posted to the main thread; idling runs those queued
        // tasks before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) screen.findViewById(R.id.listview_voice_chat);
        ListAdapter adapter = list.getAdapter();
        // Exactly one card: the error adds only the assistant's message and no user bubble.
        assertEquals(1, adapter.getCount());
        // Passing null as convertView makes the adapter inflate a fresh view for position 0.
        View card = adapter.getView(0, null, list);
        assertEquals(screen.getString(R.string.no_matched_result),
                ((TextView) card.findViewById(R.id.holder)).getText().toString());
    }

    /** The recognizer heard words but understood no intent: its answer carries no results. */
    @Test
    public void wordsHeardWithNoUnderstoodIntentAreShownAsTheUsersText() throws Exception {
        VoiceActivity screen = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        // raw_text and parsed_text carry the heard words, and no intent is included.
        JSONObject jsonRes = new JSONObject().put("raw_text", "hello there").put("parsed_text", "hello there");
        // json_res and content are each JSON written as a string inside their parent, so every
        // level is serialised with toString before it is put.
        JSONObject content = new JSONObject().put("item", new JSONArray().put("hello there"))
                .put("json_res", jsonRes.toString());
        Bundle results = new Bundle();
        results.putString("origin_result", new JSONObject().put("content", content.toString()).toString());

        VoiceCommandPresenter.getInstance().onResults(results);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) screen.findViewById(R.id.listview_voice_chat);
        View card = list.getAdapter().getView(0, null, list);
        // The first card shows the words in its R.id.text view, not in holder, so it is the user's
        // text rather than an assistant reply.
        assertEquals("hello there", ((TextView) card.findViewById(R.id.text)).getText().toString());
        // The screen stays open after an answer it cannot act on.
        assertFalse(screen.isFinishing());
    }
}
