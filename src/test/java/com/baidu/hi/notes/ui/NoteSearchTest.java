/*
 * Signs a user in, opens the search screen, types "milk" and fires the search action. It then
 * posts three search answers straight onto the app bus as if the note service had replied.
 * result() and answer() build these events with fixed values. The screen must drop the "bread"
 * answer and merge two "milk" answers that both hold note 5, so the list ends with two rows, not
 * three or four.
 */
package com.baidu.hi.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NoteSearchResult;
import com.baidu.hi.notes.otto.NoteSearchResultOttoEvent;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Searching the notes: the results the note service returns for the typed words are listed,
 * each note once; results for words no longer in the box are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSearchTest {

    /**
     * Only the id and title are set; the list is checked by count alone.
     */
    private static NoteSearchResult result(int id, String title) {
        NoteDetailsEntity note = new NoteDetailsEntity();
        note.setId(id);
        note.setTitle(title);
        NoteSearchResult result = new NoteSearchResult();
        result.setNote(note);
        return result;
    }

    /**
     * Copies the varargs into a list in their given order.
     */
    private static NoteSearchResultOttoEvent answer(String words, NoteSearchResult... results) {
        List<NoteSearchResult> list = new ArrayList<>();
        for (NoteSearchResult result : results) {
            list.add(result);
        }
        NoteSearchResultOttoEvent event = new NoteSearchResultOttoEvent();
        event.setKeyWords(words);
        // Every answer uses the same way and code, so only the words and results differ between
        // them.
        event.setSearchWay(2);
        event.setCode(0);
        event.setNoteSearchResultEntitys(list);
        return event;
    }

    @Test
    public void listsTheServicesResultsForTheTypedWords() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        NoteSearchActivity screen = Robolectric.buildActivity(NoteSearchActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.search_edit);
        input.setText("milk");
        // Fires the keyboard's search action on the box, as its search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // An answer for other words is dropped; the service's answer for "milk" lists its notes once.
        HiApplication.getInstance().postEvent(answer("bread", result(9, "Bakery")));
        HiApplication.getInstance().postEvent(answer("milk", result(5, "Shopping"), result(6, "Dairy")));
        // Repeats note 5, which must not add a second row for it.
        HiApplication.getInstance().postEvent(answer("milk", result(5, "Shopping")));
        ListView list = screen.findViewById(R.id.search_list);
        // Waits until the adapter is set and has at least two rows.
        for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Ten more rounds after two rows appear, so a late duplicate or "bread" row would have
        // time to show before the count is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getCount());
    }
}
