/*
 * Seeds a signed-in user and two stored rows for the web app app1, then opens LocalFileActivity
 * and checks what its list holds. Only one of the two rows has a file on disk. The app id is set
 * on HttpFileDownloadLogic before the screen is built, so it is in place when the screen gathers
 * its rows. The list is read through the pull-to-refresh view's inner ListView, unwrapping any
 * header adapter, and must hold only the row whose file exists.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.widget.PullToRefreshListView;
import com.baidu.hi.logic.HttpFileDownloadLogic;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A web app's "downloaded" list shows the files it finished downloading that are still whole on
 * the device; a finished download whose file has gone is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    /**
     * Every row gets status 3, for the kept file and the gone file alike, so only the file on disk
     * tells the two apart.
     */
    private static FileDataBean finished(String fid, File file, long size) {
        FileDataBean row = new FileDataBean();
        row.setFid(fid);
        row.setName(file.getName());
        row.setSuffix("pdf");
        row.setPath(file.getPath());
        row.setSize(size);
        row.setStatus(3);
        return row;
    }

    @Test
    public void listsTheWholeFinishedFilesOfTheApp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        // Writes exactly 100 bytes, matching the size 100 stored in this file's row.
        File kept = new File(app.getCacheDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[100]);
        }
        FileListDBUtil.getInstance().saveItem(finished("app1#f1", kept, 100L));
        // This row points at a file in the cache directory that is never created.
        FileListDBUtil.getInstance().saveItem(finished("app1#f2", new File(app.getCacheDir(), "gone.pdf"), 50L));
        // The web app the list is opened from (its config call); the files are only in the database.
        HttpFileDownloadLogic.getInstance().setAppId("app1");

        LocalFileActivity screen = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        // In this mode the title reads "downloaded" and the search box is hidden.
        assertEquals(app.getString(R.string.downloaded), ((TextView) screen.findViewById(R.id.title_txt)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.search_box).getVisibility());
        ListView list = (ListView) ((PullToRefreshListView) screen.findViewById(R.id.file_list)).getRefreshableView();
        Adapter files = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added.
        // The inner adapter is taken so the count covers only file rows.
        if (files instanceof HeaderViewListAdapter) {
            files = ((HeaderViewListAdapter) files).getWrappedAdapter();
        }
        // One item: the row with the missing file is dropped, and the kept row's fid comes back as
        // the item's primary key.
        assertEquals(1, files.getCount());
        assertEquals("app1#f1", ((HttpDownloadFile) files.getItem(0)).getPrimaryKey());
    }
}
