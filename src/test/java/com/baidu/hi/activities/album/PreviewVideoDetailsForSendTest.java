/*
 * Opens the video send preview for a web page's input and checks the non-wifi confirmation, the
 * type filter and the path handed back. setUp binds the core service, makes the active network
 * report a mobile type and writes a small clip to the cache folder. open builds the screen with
 * the clip's path, the web input as source and the accepted types. Only the first test registers
 * on the event bus, so only it collects CallJsFunctionEvents in toPage.
 */
package com.baidu.hi.activities.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.push.hicore.CoreService;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A video picked for a web page's input: off wifi the user confirms the upload first, and the
 * confirmed video's path goes back to the page; a type the page doesn't accept is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoDetailsForSendTest {

    private Application app;
    private File video;
    private final List<CallJsFunctionEvent> toPage = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // The device is on a mobile network, as the system names it.
        NetworkInfo mobile = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The type name is set through reflection on the network info the system returns, so the
        // screen reads a mobile type rather than wifi.
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        video = new File(app.getCacheDir(), "clip.mp4");
        // Writes 64 zero bytes, so a file exists at the path handed to the screen;
        // try-with-resources closes the stream before any test runs.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
    }

    @Subscribe
    public void onCallJs(CallJsFunctionEvent event) {
        toPage.add(event);
    }

    private PreviewVideoDetailsForSend open(String... accepted) {
        Intent intent = new Intent(app, PreviewVideoDetailsForSend.class)
                .putExtra(PreviewVideoDetailsForSend.PARAMS_VIDEO_PATH, video.getPath())
                .putExtra("from_class_name", "HiWebInputView")
                .putStringArrayListExtra("accept", new ArrayList<>(Arrays.asList(accepted)));
        return Robolectric.buildActivity(PreviewVideoDetailsForSend.class, intent).setup().get();
    }

    @Test
    public void confirmedVideoGoesBackToThePage() {
        HiApplication.getInstance().registerBus(this);
        PreviewVideoDetailsForSend preview = open("mp4");
        preview.findViewById(R.id.bottom_forward_btn).performClick();
        // The tap opens the confirmation instead of sending, so the screen stays open.
        assertFalse(preview.isFinishing());

        // The dialog wires its buttons once it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // tap returns true only when a matching text view ran a click listener, so this proves the
        // confirm button was both found and wired.
        assertTrue(tap(confirm.getWindow().getDecorView(), app.getString(R.string.video_not_wifi_confirm_text)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        assertEquals(1, toPage.size());
        assertEquals("LISTENER_INPUT_METHOD", toPage.get(0).getKey());
        // The result carries an empty first entry, then the clip's path.
        assertEquals(Arrays.asList("", video.getPath()), toPage.get(0).getResult());
    }

    @Test
    public void aTypeThePageDoesNotAcceptIsRefused() {
        // The clip ends in mp4, so an accept list holding only mov refuses it with a toast and
        // closes the screen.
        PreviewVideoDetailsForSend preview = open("mov");
        preview.findViewById(R.id.bottom_forward_btn).performClick();
        assertEquals(app.getString(R.string.web_input_bar_file_no_accept), ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aVideoOpenedWithoutASourceScreenAsksBeforeUploading() {
        Intent intent = new Intent(app, PreviewVideoDetailsForSend.class)
                .putExtra(PreviewVideoDetailsForSend.PARAMS_VIDEO_PATH, video.getPath());
        // Neither a source screen nor an accept list is passed; the tap must still leave the
        // screen running with the dialog open.
        PreviewVideoDetailsForSend preview = Robolectric.buildActivity(PreviewVideoDetailsForSend.class, intent).setup().get();
        preview.findViewById(R.id.bottom_forward_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks the view tree depth first and clicks the first text view whose text equals the given
     * text exactly. It returns the click's result, or false when no view matches.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
