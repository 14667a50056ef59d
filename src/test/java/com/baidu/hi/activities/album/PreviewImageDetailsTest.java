/*
 * Opens the picture viewer with an empty list and checks that it closes with a cancelled result.
 * open builds the screen, then polls until the title shows text or the screen is finishing before
 * handing it to the test.
 */
package com.baidu.hi.activities.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The picture viewer, handed no pictures at all, closes again as cancelled, so the caller shows
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageDetailsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The pictures stay on the device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private PreviewImageDetails open(ArrayList<ChatMessage2> pictures) throws InterruptedException {
        Intent intent = new Intent(app, PreviewImageDetails.class)
                .putExtra("key_images_array", pictures).putExtra("key_image_position", 1);
        PreviewImageDetails viewer = Robolectric.buildActivity(PreviewImageDetails.class, intent).setup().get();
        // The pictures are gathered on a worker thread that hands back to the main looper.
        TextView title = viewer.findViewById(R.id.title_text);
        // Runs at most 1000 rounds. Each round advances the main looper's clock by 50 ms to run
        // handed-back work and sleeps 10 ms of real time so the worker can progress, which is
        // about ten seconds of real waiting at worst.
        for (int i = 0; i < 1000 && title.length() == 0 && !viewer.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return viewer;
    }

    @Test
    public void noPicturesCloseTheViewerAsCancelled() throws InterruptedException {
        PreviewImageDetails viewer = open(new ArrayList<ChatMessage2>());
        assertTrue(viewer.isFinishing());
        // getResultCode reads what the screen passed to setResult before finishing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
    }
}
