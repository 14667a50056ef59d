/*
 * Runs the editor page's own script under Rhino rather than in the WebView, so the page's rule for
 * empty notes decides the outcome. PageScript builds a small window, location, URLSearchParams and
 * document, and BdHiJs.service.note methods that forward through native.call into BridgePage.call.
 * It then runs the asset's first script block and its ready handler. Each round opens a fresh
 * editor, fills the body, taps back and runs the screen's last script, its save request, inside
 * the engine. Each PageScript enters a Rhino Context on the test thread, and the Context.exit
 * after it is used pairs with that.
 */
package com.baidu.hi.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A signed-in user taps "new" in the notes list, taps into the body and goes back: the editor
 * page's own script is asked to save and drops a note left empty, and keeps one with only text.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteLeftEmptyTest {

    /**
     * The editor page's own script, run in a JS engine over a bare stand-in document whose fields
     * the test fills; its bridge calls reach the screen's page as the page's prompt does.
     */
    public static class PageScript {
        private final WebView page;
        /**
         * Context.enter binds a context to the calling thread; the scope holds the standard JS
         * objects.
         */
        private final Context js = Context.enter();
        private final Scriptable scope = js.initStandardObjects();

        PageScript(WebView page) throws Exception {
            this.page = page;
            // Runs scripts in Rhino's interpreter instead of compiling them to classes.
            js.setInterpretedMode(true);
            // Exposes this object as native, so the page's bridge calls reach call() below.
            ScriptableObject.putProperty(scope, "native", Context.javaToJS(this, scope));
            // location.search gets the URL's query. URLSearchParams.get finds key=value between &
            // separators: on "a=1&b=2", get('b') gives "2" and a missing key gives null.
            // getElementById creates a Field on first use and returns the same one after, so the
            // test reaches it as fields.body. Each bridge method wraps its one argument in a JSON
            // array.
            run("var window = this, location = {search: '" + android.net.Uri.parse(page.getUrl()).getQuery() + "'};"
                    + "function URLSearchParams(q) { this.get = function (k) {"
                    + " var m = new RegExp('(^|&)' + k + '=([^&]*)').exec(q); return m ? m[2] : null; }; }"
                    + "function Field() { this.value = ''; this.innerHTML = ''; this.innerText = ''; this.on = {}; }"
                    + "Field.prototype.addEventListener = function (type, f) { this.on[type] = f; };"
                    + "var fields = {}, document = {getElementById: function (id) {"
                    + " return fields[id] || (fields[id] = new Field()); }};"
                    + "var BdHiJs = {service: {note: {}}};"
                    + "['showEditorPanel', 'hideEditorPanel', 'saveNote', 'deleteNote', 'loadNote'].forEach(function (m) {"
                    + " BdHiJs.service.note[m] = function (arg) { native.call(m, '[' + JSON.stringify(arg) + ']'); }; });");
            String text = BridgePage.asset(page.getUrl());
            // The text between the first <script> and </script>; the 8 is the length of
            // "<script>".
            run(text.substring(text.indexOf("<script>") + 8, text.indexOf("</script>")));
            // Calls the handler the page sets for bridge readiness, as the bridge would once it is
            // in.
            run("window.onBdHiJsReady();");
        }

        /** The page calls the bridge's service.note method with the arguments' JSON array. */
        public void call(String method, String args) {
            // Forwards as if the page's prompt had carried the call, with the same service name
            // the other tests use.
            BridgePage.call(page, "service.note", method, args);
        }

        void run(String script) {
            js.evaluateString(scope, script, "page", 1, null);
        }
    }

    @Test
    public void newNoteLeftEmptyIsDroppedAndOneWithOnlyTextIsKept() throws Exception {
        PeopleScreens.bindCore();
        BridgePage.signIn(1001L);
        final NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class).setup().get();

        // Two rounds on one list: an empty body first, then text only.
        for (String text : new String[]{"", "buy milk"}) {
            list.findViewById(R.id.notes_create).performClick();
            NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = BridgePage.engineIn(editor.getWindow().getDecorView());
            shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
            shadowOf(Looper.getMainLooper()).idle();
            PageScript script = new PageScript(page);
            // The user taps into the body, writes the text (or nothing) and taps back: the screen
            // asks the page to save.
            script.run("fields.body.on.focus(); fields.body.innerText = fields.body.innerHTML = '" + text + "';");
            editor.findViewById(R.id.navibar).findViewById(R.id.back_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen's save request calls the panel listener the page script set; that
            // listener saves or drops the note through the bridge.
            script.run(BridgePage.lastScript(page));
            // Pairs with Context.enter in this round's PageScript.
            Context.exit();
            assertTrue(editor.isFinishing());
            // An empty note gives nothing to wait for; the final count of 1 shows it was not
            // stored.
            if (!text.isEmpty()) {
                PeopleScreens.waitFor(new PeopleScreens.Check() {
                    @Override
                    public boolean done() {
                        return list.adapter.getCount() > 0;
                    }
                });
            }
        }
        assertEquals(1, list.adapter.getCount());
        View row = list.adapter.getView(0, null, list.notesList);
        // The row shows the text as the note's remark.
        assertEquals("buy milk", ((TextView) row.findViewById(R.id.remark)).getText().toString());
        assertEquals(1, NotesLogic.getInstance().loadLocalNotes(20).size());
        assertFalse(list.isFinishing());
    }
}
