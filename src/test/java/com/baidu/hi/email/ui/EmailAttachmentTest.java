package com.baidu.hi.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.store.EmailAccountManager;
import com.baidu.hi.email.store.HiEmailAttachment;

import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A mail's attachment opened from the mail: its name and size show with the download button;
 * one too large to fetch here starts no download, the tap only tells the user it would take long.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAttachmentTest {

    @Test
    public void showsTheAttachmentAndRefusesATooLargeDownload() {
        Application app = RuntimeEnvironment.getApplication();
        // The system hands the program its message core when a screen binds the core service.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        EmailAccountManager.getInstance().init(app, "key");
        HiEmailAttachment attachment = new HiEmailAttachment();
        attachment.setFileName("plan.pdf");
        attachment.setMimeType("application/pdf");
        attachment.setLocation("inbox-1");
        attachment.setSize(30 * 1024 * 1024);
        EmailManager.getInstance().setCurrentAttachment(attachment);

        Intent intent = new Intent(app, EmailAttachmentActivity.class)
                .putExtra("serverId", "srv-1");
        EmailAttachmentActivity screen =
                Robolectric.buildActivity(EmailAttachmentActivity.class, intent).setup().get();
        assertEquals("plan.pdf", ((TextView) screen.findViewById(R.id.file_name)).getText().toString());
        assertEquals("30MB", ((TextView) screen.findViewById(R.id.file_size)).getText().toString());
        Button button = screen.findViewById(R.id.file_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(screen.getString(R.string.fshare_button_default), button.getText().toString());

        button.performClick();
        assertEquals(screen.getString(R.string.file_download_long_time), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.file_progress).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
