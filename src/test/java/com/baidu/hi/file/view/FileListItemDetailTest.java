/*
 * Opens a group file's detail page for a stored transfer record and checks that it shows a paused
 * download with resume and cancel, then follows a progress event. The record is saved through
 * FileListDBUtil, and the FileListItem with the same fid is handed over through the FilePresenter
 * singleton before the activity is built. Because the page reads the record on a worker thread,
 * the test polls the resume button's visibility before asserting. A FileProgressEvent posted on
 * the application bus then moves the status text from the paused form to the processing form.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.file.db.FileListDBUtil;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * A group file's detail page shows the file and, from the stored transfer record, where its
 * download stands: a paused one offers resume and cancel with the part already fetched, and
 * progress reports move the bar on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListItemDetailTest {

    /**
     * The signed-in user's imid and the group id used both for the record and for the intent.
     */
    private static final long ME = 1001L;
    private static final long GID = 77L;
    /** Above the size that starts a transfer by itself. */
    private static final long SIZE = 100L * 1024 * 1024;

    @Test
    public void aPausedDownloadOffersResumeAndFollowsProgress() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // The page binds CoreService, so the real binder is registered for that bind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = ME;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(ME);

        FileDataBean record = new FileDataBean();
        record.setFid("f-1");
        record.setGid(GID);
        record.setName("video.mp4");
        record.setSize(SIZE);
        // Status 2 with progress 40 is shown as paused, as the resume and cancel buttons checked
        // below bear out.
        record.setStatus(2);
        record.setProgress(40);
        FileListDBUtil.getInstance().saveItem(record);
        // The item must carry the same fid f-1 as the stored record so the page finds it.
        FileListItem item = new FileListItem();
        item.setFid("f-1");
        item.setFn("video.mp4");
        item.setFs(SIZE);
        // The file list hands the tapped file over before it opens the page.
        FilePresenter.getInstance().setCurrentFileListItem(item);

        // target_type 2 together with the gid makes this a group file page.
        Intent intent = new Intent(app, FileListItemDetailActivity.class)
                .putExtra("target_type", 2).putExtra("gid", GID);
        FileListItemDetailActivity screen =
                Robolectric.buildActivity(FileListItemDetailActivity.class, intent).setup().get();
        View resume = screen.findViewById(R.id.file_resume);
        // The record is read on a worker thread and comes back as an event on the main looper.
        for (int i = 0; i < 300 && resume.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, resume.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_status_cancel).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.file_pause).getVisibility());
        // In the paused state the pause and open buttons are hidden, and only resume and cancel
        // remain.
        assertEquals(View.GONE, screen.findViewById(R.id.file_button).getVisibility());
        TextView status = screen.findViewById(R.id.file_status);
        // 40 percent of SIZE is 104857600 * 40 / 100 = 41943040 bytes, shown with formatSize
        // against the full 104857600.
        assertEquals(screen.getString(R.string.fshare_status_paused, FileUtil.formatSize(SIZE * 40 / 100),
                FileUtil.formatSize(SIZE)), status.getText().toString());

        // The progress event is matched by fid f-1; 50 percent gives SIZE / 2 = 52428800 bytes in
        // the processing text.
        HiApplication.getInstance().postEvent(new FileProgressEvent("f-1", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.fshare_status_download_processing, FileUtil.formatSize(SIZE / 2),
                FileUtil.formatSize(SIZE)), status.getText().toString());
    }
}
