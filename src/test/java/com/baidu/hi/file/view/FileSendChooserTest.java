/*
 * Tests the file-send chooser screen under Robolectric. Each test builds the activity from an
 * intent that carries a chat id and a chat type, then reads its views or calls its add and remove
 * methods on real temporary files. Before each test the core service's binder is registered, so
 * the activity's bind to CoreService connects. The selection lives in the FileSelectionManager
 * singleton, which outlives every activity, so it is cleared after each test. The rotation test
 * keeps the controller so it can recreate the activity and count the lists that are left visible.
 */
package com.baidu.hi.file.view;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import com.baidu.hi.push.hicore.CoreService;
import org.junit.Before;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.baidu.hi.email.R;
import com.baidu.hi.file.util.FileSelectionManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Choosing files to send in a chat: the chooser opens on the downloaded files, and the send
 * button follows what is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSendChooserTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // A real CoreService is created and its binder is registered with the shadow application,
        // so a bindService call for this component name in the activity gets this binder.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * Each test gets a fresh folder that is deleted afterwards, so names such as notes.txt never
     * collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearSelection() {
        // Without this reset, a file selected in one test would keep getTotalSize above zero and
        // the send button enabled in the next test.
        FileSelectionManager.getInstance().clear();
    }

    /**
     * Returns the controller rather than the activity so the rotation test can call recreate.
     * setup() runs the whole create-to-resume sequence, so the views exist before any test reads
     * them.
     */
    private ActivityController<FileSendChooser> build() {
        Intent intent = new Intent(RuntimeEnvironment.application, FileSendChooser.class);
        intent.putExtra(FileSendChooser.CHATIMID, 1001L);
        intent.putExtra(FileSendChooser.CHATTPYE, 1);
        return Robolectric.buildActivity(FileSendChooser.class, intent).setup();
    }

    private FileSendChooser open() {
        return build().get();
    }

    /**
     * Writes exactly `bytes` zero bytes, so the file length is the size the selection manager
     * should add up. With 0 the file exists but is empty.
     */
    private File fileOf(String name, int bytes) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void opensOnDownloadedFilesWithNothingToSend() {
        FileSendChooser chooser = open();

        Button send = (Button) chooser.findViewById(R.id.file_send_chooser_send_btn);
        RadioButton downloaded = (RadioButton) chooser.findViewById(R.id.file_send_chooser_left_rbt);
        assertFalse(send.isEnabled());
        assertTrue(downloaded.isChecked());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.file_send_chooser_radio_grp).getVisibility());
    }

    @Test
    public void selectingAndRemovingAFileDrivesTheSendButton() throws IOException {
        FileSendChooser chooser = open();
        Button send = (Button) chooser.findViewById(R.id.file_send_chooser_send_btn);
        File file = fileOf("notes.txt", 2048);

        // addFileElement answers with a code: 21 for this accepted 2048-byte file. After it, the
        // total is exactly those 2048 bytes and send is enabled.
        assertEquals(21, chooser.addFileElement(file.getPath()));
        assertTrue(send.isEnabled());
        assertTrue(chooser.isFileElementSelected(file.getPath()));
        assertEquals(2048L, FileSelectionManager.getInstance().getTotalSize());

        // Removing returns 31 and brings the total back to 0, so the total is reduced per file and
        // does not only grow.
        assertEquals(31, chooser.removeFileElement(file.getPath()));
        assertFalse(send.isEnabled());
        assertEquals(0L, FileSelectionManager.getInstance().getTotalSize());
    }

    @Test
    public void missingAndEmptyFilesAreRefused() throws IOException {
        FileSendChooser chooser = open();

        // A path that was never created gives 23, and an existing zero-byte file gives 26. Neither
        // one enables the send button.
        assertEquals(23, chooser.addFileElement(new File(tmp.getRoot(), "gone.txt").getPath()));
        assertEquals(26, chooser.addFileElement(fileOf("empty.txt", 0).getPath()));
        assertFalse(((Button) chooser.findViewById(R.id.file_send_chooser_send_btn)).isEnabled());
    }

    /** Turning the screen while the chooser is open still shows one list, not the old one under a new one. */
    @Test
    public void turningTheScreenShowsOneList() {
        ActivityController<FileSendChooser> controller = build();

        // recreate destroys the activity and builds a new one from the same intent, as a
        // configuration change does.
        controller.recreate();
        // Runs the pending main-looper tasks, so any list added by a posted task after recreation
        // is present before counting.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup lists = (ViewGroup) controller.get().findViewById(R.id.main_layout);
        int shown = 0;
        // Only visible children are counted, so a list left over from the old instance under the
        // new one would make the count 2.
        for (int i = 0; i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
