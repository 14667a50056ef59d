/*
 * Opens the web picture preview on three local urls at position 1 and checks the page counter in
 * the title as the pager moves. It then checks that the option button opens no dialog.
 */
package com.baidu.hi.activities.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A web page's pictures open at the tapped one, the title counting "n/total" as the user pages
 * on; the picture menu waits until the picture is on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewWebImageDetailsTest {

    @Test
    public void opensAtTheTappedPictureAndCountsThePages() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        String[] urls = {"file:///sdcard/web/a.png", "file:///sdcard/web/b.png", "file:///sdcard/web/c.png"};
        Intent intent = new Intent(app, PreviewWebImageDetails.class)
                .putExtra(PreviewWebImageDetails.KEY_IMAGE_URL, urls)
                .putExtra(PreviewWebImageDetails.KEY_IMAGE_THUMBS, urls)
                .putExtra("key_image_position", 1);
        PreviewWebImageDetails preview = Robolectric.buildActivity(PreviewWebImageDetails.class, intent).setup().get();
        TextView title = preview.findViewById(R.id.title_text);
        ViewPager pager = preview.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The title is the one-based position over the count, so index 1 of 3 reads 2/3.
        assertEquals("2/3", title.getText().toString());

        pager.setCurrentItem(2);
        // Read right after setCurrentItem with no looper idling, so the title must follow the page
        // change synchronously.
        assertEquals("3/3", title.getText().toString());

        // Nothing is cached for the picture, so there is nothing to forward, save or scan yet.
        preview.findViewById(R.id.bottom_option_btn).performClick();
        // Robolectric clears the latest dialog between tests, so null means the button showed none
        // here.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
