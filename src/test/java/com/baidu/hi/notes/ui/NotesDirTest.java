/*
 * signInAndOpen binds the core service, writes and logs in a user, opens the folders page and
 * posts the service's folder list on the bus; both tests start from it. The page orders folders by
 * update time, oldest first: Work at 200 and Home at 100 arrive in that order but show Home first.
 * An update event replaces a folder by id and reorders the list, and a delete event drops one by
 * id. The rename test goes through the long-press menu and the input dialog instead.
 */
package com.baidu.hi.notes.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.notes.bean.NotesDirEntity;
import com.baidu.hi.notes.bean.NotesDirListEntity;
import com.baidu.hi.notes.otto.DeleteNoteDirOtto;
import com.baidu.hi.notes.otto.NotesDirListOtto;
import com.baidu.hi.notes.otto.NotesDirUpdateOtto;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes folders page lists the folders the note service sends, oldest change first, and
 * follows a renamed and a deleted folder.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesDirTest {

    private static NotesDirEntity dir(long id, String name, long updateTime) {
        NotesDirEntity dir = new NotesDirEntity();
        dir.setDirId(id);
        dir.setDirName(name);
        dir.setUpdateTime(updateTime);
        return dir;
    }

    /**
     * getItem returns Object; the rows hold NotesDirEntity.
     */
    private static String nameAt(NotesDirActivity screen, int position) {
        return ((NotesDirEntity) screen.adapter.getItem(position)).getDirName();
    }

    @Test
    public void listsTheServicesFoldersAndFollowsRenameAndDelete() {
        NotesDirActivity screen = signInAndOpen();
        // Home (100) comes first although it was sent second.
        assertEquals("Home", nameAt(screen, 0));
        assertEquals("Work", nameAt(screen, 1));

        // Folder 2 renamed at time 300: it replaces Home in place of a new row (the count stays 2)
        // and moves behind Work (200).
        HiApplication.getInstance().postEvent(new NotesDirUpdateOtto(dir(2L, "House", 300L)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.adapter.getCount());
        assertEquals("Work", nameAt(screen, 0));
        assertEquals("House", nameAt(screen, 1));

        // Drops folder 1, Work.
        HiApplication.getInstance().postEvent(new DeleteNoteDirOtto(1L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.adapter.getCount());
        assertEquals("House", nameAt(screen, 0));
    }

    /** Long-press a folder, choose modify, type a new name, confirm: that folder is renamed. */
    @Test
    public void modifyRenamesTheChosenFolder() {
        NotesDirActivity screen = signInAndOpen();
        ListView folders = (ListView) screen.findViewById(R.id.notes_folders);
        // Calls the long-press listener directly for position 0, Home; the view argument is null.
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, 0, 0);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_listview);
        // The first menu row must be the modify entry.
        assertEquals(screen.getString(R.string.notes_dir_modify), menu.getAdapter().getItem(0));
        shadowOf(menu).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input)).setText("House");
        // The dialog's right button confirms the typed name.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The count and order are unchanged; only the first folder's name is new.
        assertEquals(2, screen.adapter.getCount());
        assertEquals("House", nameAt(screen, 0));
        assertEquals("Work", nameAt(screen, 1));
    }

    /** Signs in, opens the page as the notes list does and hands it the service's two folders. */
    private static NotesDirActivity signInAndOpen() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        NotesDirActivity screen = Robolectric.buildActivity(NotesDirActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The note service's answer to the folder list request.
        List<NotesDirEntity> dirs = new ArrayList<>();
        dirs.add(dir(1L, "Work", 200L));
        dirs.add(dir(2L, "Home", 100L));
        NotesDirListEntity answer = new NotesDirListEntity();
        answer.setDir(dirs);
        HiApplication.getInstance().postEvent(new NotesDirListOtto(answer));
        shadowOf(Looper.getMainLooper()).idle();
        // Checked here so both tests start with two rows.
        assertEquals(2, screen.adapter.getCount());
        return screen;
    }
}
