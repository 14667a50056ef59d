/*
 * Opens the upload chooser in upload mode with forward data for one file and the SD-URL check flag
 * set. No cloud page is known yet, so the screen must finish during setup, start no other activity
 * and show the forward_fail toast.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.hi.R;
import com.baidu.hi.common.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving a forwarded file to the corp cloud needs the cloud page the corp permission names;
 * before the program knows one, the save fails with a toast and no page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadChooserTest {

    @Test
    public void withoutACloudPageTheSaveFails() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UploadChooserActivity.class)
                .putExtra(Constant.CLOUDE_INTENT_KEY, Constant.CLOUDE_FILE_UPLOAD_MODE)
                .putExtra(Constant.CLOUDE_INTENT_DATA, new ForwardData("f-1"))
                .putExtra(UploadChooserActivity.SHOULD_CHECK_SDURL, true)
                .putExtra(UploadChooserActivity.FORWARD_DATA_TYPE, 3);
        // The failure has to happen inside setup()'s create-to-resume sequence, because the checks
        // run right after it.
        UploadChooserActivity screen = Robolectric.buildActivity(UploadChooserActivity.class, intent).setup().get();

        assertTrue(screen.isFinishing());
        // A null result means no intent was started, so no cloud page opened.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // ShadowToast keeps the text of the most recent toast, which must be the forward failure
        // message.
        assertEquals(app.getString(R.string.forward_fail), ShadowToast.getTextOfLatestToast());
    }
}
