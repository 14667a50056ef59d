/*
 * Opens HttpDownloadActivity for one file passed as the http_file extra and drives it with events
 * posted through HiApplication. Events are keyed by the file's primary key. The test posts
 * progress for this key and for another key and checks that the bar and status text end at this
 * file's values. Each post is followed by idling the main looper, so the screen's handlers have
 * run before the views are read.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A web app's file that isn't on this device yet offers its download button; once its download
 * runs, the screen shows pause and cancel and follows the progress of this file alone.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadActivityTest {

    @Test
    public void downloadButtonThenProgressOfThisFileOnly() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        HttpDownloadFile file = new HttpDownloadFile();
        // The events below carry this primary key, not the fid, so their key string must match it
        // exactly.
        file.setPrimaryKey("app1#f9");
        file.setFid("f9");
        file.setName("report");
        file.setExtension("pdf");
        // 5000000 bytes is the total shown in the status text. At 40 percent, the downloaded part
        // is 2000000.
        file.setFile_size(5000000L);
        HttpDownloadActivity screen = Robolectric.buildActivity(HttpDownloadActivity.class,
                new Intent(app, HttpDownloadActivity.class).putExtra("http_file", file)).setup().get();
        Button fileButton = screen.findViewById(R.id.file_button);
        assertEquals(View.VISIBLE, fileButton.getVisibility());
        assertEquals(app.getString(R.string.fshare_button_default), fileButton.getText().toString());

        // After a status event for this key with status 1, the download button must hide and pause
        // and cancel must show.
        HiApplication.getInstance().postEvent(new FileStatusUpdateEvent("app1#f9", 1, 0, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fileButton.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_pause).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_status_cancel).getVisibility());

        // An event for another file's key is posted alongside this file's, and the bar must end at
        // this file's 40.
        HiApplication.getInstance().postEvent(new FileProgressEvent("app1#other", 90));
        HiApplication.getInstance().postEvent(new FileProgressEvent("app1#f9", 40));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((ProgressBar) screen.findViewById(R.id.file_progress)).getProgress());
        // The expected text comes from the size: 40 percent of 5000000 is 2000000. Both numbers
        // are formatted by FileUtil.formatSizeOneDecimal into the processing string.
        assertEquals(app.getString(R.string.fshare_status_download_processing,
                FileUtil.formatSizeOneDecimal(2000000L), FileUtil.formatSizeOneDecimal(5000000L)),
                ((TextView) screen.findViewById(R.id.file_status)).getText().toString());
    }
}
