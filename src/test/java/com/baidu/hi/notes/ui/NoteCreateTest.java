/*
 * Drives one note through its whole life in a Robolectric run. It binds the message core service,
 * signs user ME in and opens the notes list, then plays the editor page's side by calling the
 * bridge with the JSON the page would send. Saving, syncing, loading and deleting finish later and
 * post back, so each stage polls: it idles the main looper in 50 ms steps and sleeps 10 ms of real
 * time between them so background work can move. The list activity stays open throughout, and its
 * adapter count is what most waits watch. BodyShown listens on the app bus to catch the body
 * script before the title's script replaces it as the page's last one.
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
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user, with the notes list open, taps "new" and saves a note from the editor page
 * (through the bridge, as the page does): the editor closes, the note is kept in the user's note
 * store (unsynced, as the note service is out of reach) and shows in the list; opened again, the
 * page's load hands the editor page the note; deleted from the title bar's menu, it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteCreateTest {

    /**
     * User id that is signed in and then checked against the account manager, so every store read
     * below runs as this user.
     */
    private static final long ME = 1001L;

    /** What the page was last told when the screen handed it the note's body. */
    public static class BodyShown {
        private final WebView page;
        /**
         * Stays null until an event with the body key arrives; each such event overwrites it.
         */
        String script;

        BodyShown(WebView page) {
            this.page = page;
        }

        /**
         * Otto calls this for every CallJsFunctionEvent posted while the object is registered. The
         * script is read at that moment because the title's callback runs after the body's and
         * becomes the page's last script.
         */
        @Subscribe
        public void onCall(CallJsFunctionEvent event) {
            if ("noteOnReceiveNoteBody".equals(event.getKey())) {
                script = BridgePage.lastScript(page);
            }
        }
    }

    @Test
    public void savedNewNoteIsStoredListedAndReadAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Maps the component to that binder, so any bindService for CoreService in the app
        // connects to this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // After a login the account is the users table's signed-in row.
        BridgePage.signIn(ME);
        // Proves signIn wrote the row the account manager reads.
        assertEquals(ME, AccountManager.getInstance().getCurrentUid());

        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class).setup().get();
        // The list starts empty, so a count of 1 later can only be the saved note.
        assertEquals(0, list.adapter.getCount());

        // The user taps "new": the editor opens on the bundled editor page.
        list.findViewById(R.id.notes_create).performClick();
        // Building the editor from the intent the list started gives it the same extras the list
        // set.
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Runs the posted work, so the WebView has its URL before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = BridgePage.engineIn(editor.getWindow().getDecorView());
        assertTrue(page.getUrl().startsWith("file:///android_asset/noteEditor.min.html?"));
        // Reads the bundled file named by the URL and checks that it holds an editable region.
        assertTrue(BridgePage.asset(page.getUrl()).contains("contenteditable"));
        // Robolectric's WebView loads nothing, so the finish callback is called by hand as the
        // engine would call it; this is where the screen puts the bridge into the page.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // The page saves the note it was given (as its save does) through the bridge.
        BridgePage.call(page, "service.note", "saveNote", "[{\"data\":{\"note\":{\"title\":\"Shopping\","
                + "\"content\":\"<p style=\\\"color:red\\\"><b>buy</b> milk</p>\",\"abstract\":\"buy milk\","
                + "\"files\":[]}}}]");
        // The save closes the editor at once, before the list shows the note.
        assertTrue(editor.isFinishing());

        // Up to 1000 rounds, at most about 10 s of real time and 50 s of looper time, ending as
        // soon as the note is listed.
        for (int i = 0; i < 1000 && list.adapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(1, list.adapter.getCount());
        // getItem returns Object; the list's rows hold NoteDetailsEntity.
        NoteDetailsEntity listed = (NoteDetailsEntity) list.adapter.getItem(0);
        assertEquals("Shopping", listed.getTitle());

        // Reads the store directly to check that it matches the list: same id, the page's abstract
        // kept as the remark, not synced.
        List<NoteDetailsEntity> stored = NotesLogic.getInstance().loadLocalNotes(20);
        assertEquals(1, stored.size());
        assertEquals(listed.getId(), stored.get(0).getId());
        assertEquals("buy milk", stored.get(0).getRemark());
        assertEquals(false, stored.get(0).isSynced());

        // Once its sync attempt is over, a tap on the note's row (the list's first) opens it again,
        // and the page's load hands it the note: the body, formatting and all, then the title.
        for (int i = 0; i < 500 && NotesLogic.getInstance().isSyncing(listed); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        shadowOf(list).clearNextStartedActivities(); // (the screen's request for permissions)
        // Position 0 and id 0, as a tap on the first row would report.
        list.notesList.performItemClick(list.adapter.getView(0, null, list.notesList), 0, 0);
        NoteEditActivity reader = Robolectric.buildActivity(NoteEditActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = BridgePage.engineIn(reader.getWindow().getDecorView());
        // The trailing "&" makes the id match exactly: note 1 would not match a URL carrying
        // localNoteId=12.
        assertTrue(page.getUrl().startsWith("file:///android_asset/noteEditor.min.html?localNoteId=" + listed.getId() + "&"));
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        BodyShown body = new BodyShown(page);
        // Registered before loadNote, so the body's event is not missed.
        HiApplication.getInstance().registerBus(body);
        // Three callback ids. The screen answers each by running BdHiJs.__callback with that id.
        BridgePage.call(page, "service.note", "loadNote", "[{\"data\":{\"localNoteId\":" + listed.getId() + "},"
                + "\"onReceiveNote\":{\"__jbcb\":\"cb1\"},\"onReceiveNoteBody\":{\"__jbcb\":\"cb2\"},"
                + "\"onReceiveFile\":{\"__jbcb\":\"cb3\"}}]");
        String onReceiveNote = "BdHiJs.__callback(\"cb1\",";
        for (int i = 0; i < 500 && !BridgePage.lastScript(page).startsWith(onReceiveNote); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        String shown = BridgePage.lastScript(page);
        // The script is the failure message, so a mismatch shows what the page got. The title
        // arrives as the note's name.
        assertTrue(shown, shown.startsWith(onReceiveNote) && shown.contains("\"note\":{\"name\":\"Shopping\"}"));
        // The body comes back with its markup and escaped quotes as saved.
        assertTrue(body.script, body.script.startsWith("BdHiJs.__callback(\"cb2\",")
                && body.script.contains("\"body\":\"<p style=\\\"color:red\\\"><b>buy</b> milk</p>\""));
        // Loading the note leaves the reader open.
        assertFalse(reader.isFinishing());

        // The page puts "Delete" in the title bar's menu (its last item stays hidden); the user
        // picks it, the page hears the pick and deletes the note: the editor closes, the note is gone.
        BridgePage.call(page, "appnative.menu", "setSelect", "[{\"data\":{\"count\":2,\"menu\":["
                + "{\"name\":\"Delete\",\"value\":\"delete\"},{\"name\":\"Cancel\",\"value\":\"cancel\"}]},"
                + "\"success\":{\"__jbcb\":\"cb4\"}}]");
        // The title bar's forward button opens the menu dialog that setSelect filled.
        reader.findViewById(R.id.navibar).findViewById(R.id.bt_forward).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_listview);
        // One row, although two items were sent.
        assertEquals(1, menu.getCount());
        assertEquals("Delete", menu.getAdapter().getItem(0));
        shadowOf(menu).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pick goes back on the setSelect callback id with the item's value.
        assertEquals("BdHiJs.__callback(\"cb4\",[{\"value\":\"delete\"}]);", BridgePage.lastScript(page));
        // Here the id is sent as a JSON string, where loadNote sent a number; the note is still
        // found and deleted.
        BridgePage.call(page, "service.note", "deleteNote", "[{\"data\":{\"localNoteId\":\"" + listed.getId() + "\"}}]");
        assertTrue(reader.isFinishing());
        // Waits until the deletion reaches the list.
        for (int i = 0; i < 500 && list.adapter.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(0, list.adapter.getCount());
        assertTrue(NotesLogic.getInstance().loadLocalNotes(20).isEmpty());
        // The list stays open after its last note is gone.
        assertFalse(list.isFinishing());
    }
}
