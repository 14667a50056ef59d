package com.baidu.hi.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesCreateEntity;
import com.baidu.hi.notes.logic.NotesLogic;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user, with the notes list open, saves a new note from the editor: the note is kept
 * in the user's note store (unsynced, as the note service is out of reach) and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteCreateTest {

    private static final long ME = 1001L;

    @Test
    public void savedNewNoteIsStoredAndListed() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when it binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // After a login the account is the users table's signed-in row.
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
        assertEquals(ME, AccountManager.getInstance().getCurrentUid());

        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class).setup().get();
        assertEquals(0, list.adapter.getCount());

        // The editor page's saveNote, for a note without a local id, builds this and creates it.
        NotesCreateEntity note = new NotesCreateEntity();
        note.setUpdateTime(ServerTimeManager.getInstance().getServerTime());
        note.setCreateTime(note.getUpdateTime());
        note.setContent("<p>buy milk</p>");
        note.setFromType(1);
        note.setFormat(1);
        note.setRemark("buy milk");
        note.setTitle("Shopping");
        NotesLogic.getInstance().createNoteAsync(note);

        for (int i = 0; i < 1000 && list.adapter.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(1, list.adapter.getCount());
        NoteDetailsEntity listed = (NoteDetailsEntity) list.adapter.getItem(0);
        assertEquals("Shopping", listed.getTitle());

        List<NoteDetailsEntity> stored = NotesLogic.getInstance().loadLocalNotes(20);
        assertEquals(1, stored.size());
        assertEquals(listed.getId(), stored.get(0).getId());
        assertEquals("buy milk", stored.get(0).getRemark());
        assertEquals(false, stored.get(0).isSynced());
    }
}
