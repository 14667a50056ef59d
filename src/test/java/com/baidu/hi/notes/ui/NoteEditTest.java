/*
 * Opens the note editor screen with no intent, after writing a user row and marking it logged in.
 * An EditorCalls subscriber on the app bus records every call the screen makes into the web page.
 * The test plays the page's bridge calls and reads the screen's last script to see what reached
 * the page. It counts save requests on the bus because two back taps must produce one. The quit
 * event posted at the end is what lets the screen finish.
 */
package com.baidu.hi.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.notes.otto.QuitNoteViewerOttoEvent;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The note editor page around its web editor: once the editor shows its panel, the panel's
 * commands reach the page's panel listener, leaving the page asks the editor to save (once, as a
 * call of that listener) instead of closing, and the page closes when the editor says it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {

    /** Catches the calls the page makes into the web editor. */
    public static class EditorCalls {
        /**
         * Each CallJsFunctionEvent as key and result, in posting order; they are compared as exact
         * strings.
         */
        final List<String> calls = new ArrayList<>();

        @Subscribe
        public void onCall(CallJsFunctionEvent event) {
            // For example "noteShowEditorPanel {\"method\":\"save\"}".
            calls.add(event.getKey() + " " + event.getResult());
        }
    }

    /** How the screen calls the listener the editor page sets for the panel's commands. */
    private static final String PANEL_LISTENER_CALL =
            "(function(){try{var f=BdHiJs.service.note.noteShowEditorPanel;if(typeof f==='function'){f(";

    /** @return the start of the last script the screen ran in the page, up to the call's end */
    private static String listenerCall(WebView page) {
        String script = BridgePage.lastScript(page);
        // Cuts at the first ");}" and keeps the ");", so the wrapper's try block end and anything
        // after it are dropped. If the sequence is absent, indexOf gives -1 and only the first
        // character is kept, which fails the compare.
        return script.substring(0, script.indexOf(");}") + 2);
    }

    @Test
    public void leavingAnEditedNoteSavesItFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The users table row for the signed-in account, the same shape the other note tests
        // write.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        // Marks the inserted row as the logged-in user.
        UserDbUtil.getInstance().setUserLogin(1001L);
        EditorCalls editor = new EditorCalls();
        // Registered before the screen opens, so calls made during its start are caught too.
        HiApplication.getInstance().registerBus(editor);

        NoteEditActivity screen = Robolectric.buildActivity(NoteEditActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The editor page has loaded: the screen puts the bridge into it.
        WebView page = BridgePage.engineIn(screen.getWindow().getDecorView());
        // The screen puts the bridge in only once the page has finished loading, so the bridge
        // calls below need this.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // The user taps the note's body: the page asks for the edit panel.
        BridgePage.call(page, "service.note", "showEditorPanel", "[{}]");
        // The panel shows only after the page asks for it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notes_operation).getVisibility());

        // A tap on the panel's bold reaches the page's panel listener.
        screen.findViewById(R.id.operation_bold).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The command JSON is passed as an escaped, quoted string, so the listener gets a string
        // and not an object.
        assertEquals(PANEL_LISTENER_CALL + "\"{\\\"method\\\":\\\"setBold\\\"}\");", listenerCall(page));
        // (the editor page sets that listener)
        assertTrue(BridgePage.asset(page.getUrl()).contains("BdHiJs.service.note.noteShowEditorPanel = "));

        // The user taps the page's back arrow, twice.
        View back = screen.findViewById(R.id.navibar).findViewById(R.id.back_btn);
        back.performClick();
        // A second tap while the save is pending must neither send another save nor close the
        // screen.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving waits for the editor, so the screen is still open.
        assertFalse(screen.isFinishing());
        int saves = 0;
        for (String call : editor.calls) {
            if (call.equals("noteShowEditorPanel {\"method\":\"save\"}")) {
                saves++;
            }
        }
        assertEquals(1, saves);
        // The save request is also the last script the screen ran in the page.
        assertEquals(PANEL_LISTENER_CALL + "\"{\\\"method\\\":\\\"save\\\"}\");", listenerCall(page));

        // The editor has saved the note and lets the page go.
        QuitNoteViewerOttoEvent quit = new QuitNoteViewerOttoEvent();
        quit.setQuitCause(QuitNoteViewerOttoEvent.CAUSE_SAVE);
        // Delivered on the main looper by the idle below; only then does the screen finish.
        HiApplication.getInstance().postEvent(quit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
