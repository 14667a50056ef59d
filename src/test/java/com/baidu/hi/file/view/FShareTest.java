package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.FILE_LOAD_TYPE;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A shared file from a chat: a downloaded file whose local copy is gone can't be opened and
 * becomes a download again; a transfer's progress report switches the page to the running
 * transfer with its pause and cancel buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class FShareTest {

    /** Above the size that starts a transfer by itself. */
    private static final long SIZE = 100L * 1024 * 1024;

    @After
    public void clearFile() {
        FShareActivity.setFShareFile(null);
    }

    @Test
    public void aMissingDownloadCannotBeOpenedAndProgressShowsTheTransfer() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = 1001L;
        me.account = "me";
        me.lastLoginTime = System.currentTimeMillis();
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(1001L);

        FShareFile file = new FShareFile();
        file.fileId = "f-1";
        file.msgId = "msg-1";
        file.fileName = "report.pdf";
        file.fileSize = SIZE;
        file.fileStatus = FILE_STATUS.FINISHED;
        file.loadType = FILE_LOAD_TYPE.DOWNLOAD;
        file.filePath = app.getFilesDir() + "/gone/report.pdf";
        FShareActivity.setFShareFile(file);

        FShareActivity screen = Robolectric.buildActivity(FShareActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FILE_STATUS.NOT_EXISTED, file.fileStatus);
        Button fileButton = screen.findViewById(R.id.file_button);
        assertEquals(View.VISIBLE, fileButton.getVisibility());
        assertEquals(screen.getString(R.string.fshare_result_open_fail), fileButton.getText().toString());

        screen.onProgress("msg-1", 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_pause).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.file_status_cancel).getVisibility());
        assertEquals(View.GONE, fileButton.getVisibility());
        assertEquals(screen.getString(R.string.fshare_status_download_processing,
                FileUtil.formatSizeOneDecimal(SIZE * 40 / 100), file.getFileReadableLength()),
                ((TextView) screen.findViewById(R.id.file_status)).getText().toString());
    }
}
