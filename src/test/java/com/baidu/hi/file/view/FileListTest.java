/*
 * Opens a group's file list page and feeds it bus events in place of the file service. A
 * FileListGetEvent with two items fills the adapter; a successful FileDeleteEvent for f-1 removes
 * that row, and a FileStatusUpdateEvent for f-2 marks it downloaded. Events are posted on the
 * application's bus and delivered when the main looper idles. adapterOf reaches the
 * FileListAdapter behind the pull-to-refresh list, whose ListView may wrap it in a header adapter.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.otto.FileDeleteEvent;
import com.baidu.hi.file.otto.FileListGetEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.file.widget.PullToRefreshListView;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's files page lists the files the file service returns for the group, drops a deleted
 * one and marks a finished download.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    private static final long GID = 77L;

    /**
     * Builds a list item with the given fid and name and a size of 1024 bytes.
     */
    private static FileListItem file(String fid, String name) {
        FileListItem item = new FileListItem();
        item.setFid(fid);
        item.setFn(name);
        item.setFs(1024);
        return item;
    }

    @Test
    public void listsTheGroupsFilesAndFollowsDeleteAndDownload() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // The page binds CoreService while it starts, so the real binder is registered for that
        // bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        // target_type 2 with the gid opens the group form of the page, as the title assertion
        // shows.
        Intent intent = new Intent(app, FileListActivity.class).putExtra("target_type", 2).putExtra("gid", GID);
        FileListActivity screen = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        assertEquals(screen.getString(R.string.group_file_title),
                ((TextView) screen.findViewById(R.id.title_txt)).getText().toString());

        // The file service's first page for the group.
        List<FileListItem> page = new ArrayList<>();
        page.add(file("f-1", "plan.pdf"));
        page.add(file("f-2", "notes.txt"));
        // The event names target type 2 and GID, the same as the intent; the list is attached
        // afterwards through its public field.
        FileListGetEvent answer = new FileListGetEvent(2, GID, 0, 15, 2);
        answer.fileList = page;
        HiApplication.getInstance().postEvent(answer);
        // Idling the main looper delivers the posted event to the screen.
        shadowOf(Looper.getMainLooper()).idle();
        FileListAdapter listed = adapterOf(screen);
        assertEquals(2, listed.getCount());

        FileDeleteEvent deleted = new FileDeleteEvent();
        // Only a delete carrying DELETE_SUCCESS_CODE is expected to drop a row.
        deleted.code = FileDeleteEvent.DELETE_SUCCESS_CODE;
        deleted.fid = "f-1";
        HiApplication.getInstance().postEvent(deleted);
        // The status update for f-2 carries a local path; afterwards the row reports
        // isAlreadyDownload.
        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent("f-2", 3, 2, "/sdcard/notes.txt"));
        shadowOf(Looper.getMainLooper()).idle();
        // f-1 is gone, so two rows become one, and the one left is f-2.
        assertEquals(1, listed.getCount());
        FileListItem left = (FileListItem) listed.getItem(0);
        assertEquals("notes.txt", left.getFn());
        assertTrue(left.isAlreadyDownload());
    }

    /**
     * A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so the
     * wrapped adapter is unpacked before the cast.
     */
    private static FileListAdapter adapterOf(FileListActivity screen) {
        ListView list = (ListView) ((PullToRefreshListView) screen.findViewById(R.id.file_list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (FileListAdapter) adapter;
    }
}
