/*
 * Tests a group's transfers screen. The test registers the core service binder, then signs a user
 * in by storing an account and marking its imid as logged in. It seeds the file store with three
 * records, and the screen for group 77 loads its list off the main thread. The test therefore
 * polls the main looper until the adapter has rows. It then posts progress and status events
 * through HiApplication and checks that the listed bean changes in place. Last, it checks the
 * intent started by the add button.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A group's transfers screen lists the group's unfinished files from the file store, follows
 * their progress and status, and its add button opens the file chooser for the group.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferingFileListTest {

    private static final long ME = 1001L;
    /**
     * GID is the group whose files the screen must list; 88 is used below as a different group.
     */
    private static final long GID = 77L;

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        // The account must be inserted before setUserLogin marks its imid as the signed-in user.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);
    }

    /**
     * Every record is 1024 bytes; only the fid, group, name and status change between calls.
     */
    private static void file(String fid, long gid, String name, int status) {
        FileDataBean file = new FileDataBean();
        file.setFid(fid);
        file.setGid(gid);
        file.setName(name);
        file.setStatus(status);
        file.setSize(1024);
        FileListDBUtil.getInstance().saveItem(file);
    }

    @Test
    public void listsTheGroupsUnfinishedFilesAndFollowsThem() throws InterruptedException {
        // Only f-up is both in group 77 and in status 1. f-done has status 3 and f-other belongs
        // to group 88, so the list should end with one row.
        file("f-up", GID, "plan.pdf", 1);
        file("f-done", GID, "old.doc", 3);
        file("f-other", 88L, "else.txt", 1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferingFileListActivity.class)
                .putExtra("target_type", 2).putExtra("gid", GID);
        TransferingFileListActivity screen =
                Robolectric.buildActivity(TransferingFileListActivity.class, intent).setup().get();
        TransferAdapter adapter = (TransferAdapter) ((ListView) screen.findViewById(R.id.file_list_lsv)).getAdapter();
        // The store is read on a worker thread; the list comes back as an event on the main looper.
        for (int i = 0; i < 300 && adapter.getCount() == 0; i++) {
            // Each pass moves the looper clock forward 50 ms and sleeps 10 ms of real time for the
            // worker. It stops at the first row or after 300 passes, about 3 s of sleep, so a list
            // that never fills fails the check below instead of hanging.
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(1, adapter.getCount());
        // The bean is kept because the events below must change this same object rather than
        // replace it.
        FileDataBean listed = adapter.fileList.get(0);
        assertEquals("plan.pdf", listed.getName());

        HiApplication.getInstance().postEvent(new FileProgressEvent("f-up", 40));
        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent("f-up", 2, 1, 9, null));
        // The events are delivered on the main looper, so idling it runs them before the fields
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, listed.getProgress());
        assertEquals(2, listed.getStatus());
        assertEquals(9, listed.getTransactionId());

        screen.findViewById(R.id.open_file_chooser_btn).performClick();
        // The shadow records the started intent without launching the chooser.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileSendChooser.class.getName(), chooser.getComponent().getClassName());
        // The group id becomes the chooser's chat id, and target_type 2 becomes its chat type.
        assertEquals(GID, chooser.getLongExtra(FileSendChooser.CHATIMID, 0));
        assertEquals(2, chooser.getIntExtra(FileSendChooser.CHATTPYE, 0));
    }
}
