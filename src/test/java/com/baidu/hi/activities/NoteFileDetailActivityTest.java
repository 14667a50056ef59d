/*
 * Binds the core, removes the network, and opens the attachment screen with a FileEntity passed as
 * a serialized extra. It checks that nothing starts on open: the size text and default button
 * label are shown, the progress bar is hidden and no dialog exists. It then taps download and
 * searches the newest dialog's view tree, through shows, for the no-network message.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.message.mergedmessage.entity.FileEntity;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A note's attachment shows its name and size with a download button; a large file waits for the
 * tap, and a tap with no network says so instead of downloading.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteFileDetailActivityTest {

    /**
     * 500 MiB is 500 × 1024 × 1024 = 524,288,000 bytes; the 500L makes the product long
     * arithmetic. This size is the case where the screen must not start downloading on its own.
     */
    private static final long SIZE = 500L * 1024 * 1024;

    @Test
    public void largeAttachmentWaitsAndATapOfflineExplainsWhy() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        FileEntity file = new FileEntity();
        file.setFileId("n1");
        file.setFileName("plan.docx");
        file.setSize(SIZE);
        NoteFileDetailActivity screen = Robolectric.buildActivity(NoteFileDetailActivity.class,
                new Intent(app, NoteFileDetailActivity.class).putExtra(NoteFileDetailActivity.EXTRA_FILE_OBJ, file))
                .setup().get();
        // The expected text comes from FileUtil.formatSizeOneDecimal, so the format is not written
        // into the test.
        assertEquals(FileUtil.formatSizeOneDecimal(SIZE), ((TextView) screen.findViewById(R.id.item_info)).getText().toString());
        Button download = screen.findViewById(R.id.file_button);
        assertEquals(app.getString(R.string.fshare_button_default), download.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.file_progress).getVisibility());
        // No dialog has been shown yet, so a dialog found after the tap can only come from the
        // tap.
        assertEquals(null, ShadowDialog.getLatestDialog());

        download.performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The dialog's layout is not known here, so its whole decor view is searched for a
        // TextView with exactly this text.
        assertTrue(shows(notice.getWindow().getDecorView(), app.getString(R.string.not_network_content)));
    }

    /**
     * Depth-first search that returns true at the first TextView whose text equals the given
     * string exactly. Other leaf views and empty groups give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
