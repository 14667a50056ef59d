/*
 * Drives the file-send chooser in Robolectric: the activity is built against a locally bound core
 * service, the back button moves from the download tabs to the main fragment, and the test then
 * waits for that fragment's list of places to fill. The list is filled from a worker thread, so
 * the test alternates main-looper idling with real sleeps. It then taps the first place and checks
 * that the chooser hides the main fragment and returns to its tab group and the virtual download
 * path. The selection singleton is cleared after each run.
 */
package com.baidu.hi.file.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Going back from the downloaded files in the file chooser shows the file lists' main page: the
 * places to choose from (downloads, album, storage, ...); a place tapped opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMainFragmentTest {

    /**
     * FileSelectionManager is a process-wide instance, so a selection left by this test would leak
     * into the next one.
     */
    @After
    public void clearPaths() {
        FileSelectionManager.getInstance().clear();
    }

    @Test
    public void backFromDownloadsListsThePlacesAndOpensTheOneTapped() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The chooser binds to CoreService on start; binding the service's real binder here and
        // registering it with the shadow application lets that bind succeed inside the test.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, FileSendChooser.class);
        intent.putExtra(FileSendChooser.CHATIMID, 1001L);
        intent.putExtra(FileSendChooser.CHATTPYE, 1);
        // setup() runs the activity through create, start and resume, so its fragments are
        // attached before any view lookup.
        FileSendChooser chooser = Robolectric.buildActivity(FileSendChooser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Only after the back tap is the main fragment shown; shownMain returns the first such
        // fragment that is not hidden.
        chooser.findViewById(R.id.back_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FileMainFragment main = shownMain(chooser);
        assertNotNull(main);
        // The places are listed on a worker thread and handed back as an event.
        ListView places = (ListView) main.getView().findViewById(R.id.list_main);
        // Each round advances the main looper by 50 ms of emulated time and sleeps 10 ms of real
        // time so the worker can post its event; after at most 500 rounds the count assertion
        // below fails instead of hanging.
        for (int i = 0; i < 500 && places.getAdapter().getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // At least three places are needed, because row index 2 is read below.
        assertTrue(places.getAdapter().getCount() >= 3);
        assertEquals(View.VISIBLE, places.getVisibility());
        assertEquals(View.GONE, main.getView().findViewById(R.id.loading).getVisibility());
        // Row 2 is built directly from the adapter with no recycled view, and its file_name text
        // must be the storage entry's string.
        View row = places.getAdapter().getView(2, null, places);
        assertEquals(chooser.getString(R.string.file_send_choose_memory),
                ((TextView) row.findViewById(R.id.file_name)).getText().toString());

        // The first place is the downloaded files: the chooser goes back to its tabs.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping row 0 hides the main fragment instead of opening another list, and the chooser's
        // tab group becomes visible again.
        assertTrue(main.isHidden());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.file_send_chooser_radio_grp).getVisibility());
        assertEquals(FileSendChooser.PATH_VIRTUAL_DOWNLOAD, chooser.getCurrentPath());
    }

    /**
     * Scans every fragment the support manager holds and returns the first visible
     * FileMainFragment, or null if none is visible.
     */
    private static FileMainFragment shownMain(FileSendChooser chooser) {
        for (Fragment f : chooser.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileMainFragment && !f.isHidden()) {
                return (FileMainFragment) f;
            }
        }
        return null;
    }
}
