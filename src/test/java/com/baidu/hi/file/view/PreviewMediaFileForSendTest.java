package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.activities.album.PhotoCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Previewing the pictures picked for a chat: the page shows which picture of how many, and
 * ticking one adds it to the chooser's selection, which the send button counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewMediaFileForSendTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearSelection() {
        FileSelectionManager.getInstance().clear();
    }

    private Photo photo(String name) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        Photo photo = new Photo();
        photo.photoPath = file.getPath();
        photo.isLocalFile = true;
        return photo;
    }

    @Test
    public void tickingAPictureSelectsItForSending() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent chooserIntent = new Intent(app, FileSendChooser.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        FileSendChooser chooser = Robolectric.buildActivity(FileSendChooser.class, chooserIntent).setup().get();

        // The chooser hands its pictures over as its preview button does.
        Photo[] photos = {photo("a.jpg"), photo("b.jpg")};
        PreviewMediaFileForSend.activityHandle = chooser;
        Intent intent = new Intent(chooser, PreviewMediaFileForSend.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        PhotoCache.putPhotos(intent.hashCode(), photos);
        intent.putExtra("key_images_array_id", intent.hashCode()).putExtra("key_image_position", 1);
        PreviewMediaFileForSend preview = Robolectric.buildActivity(PreviewMediaFileForSend.class, intent).setup().get();

        assertEquals("2/2", ((TextView) preview.findViewById(com.baidu.hi.email.R.id.title_text)).getText().toString());
        Button send = preview.findViewById(R.id.bottom_send_btn);
        assertFalse(send.isEnabled());

        preview.findViewById(R.id.image_checked_container).performClick();
        assertTrue(chooser.isFileElementSelected(photos[1].photoPath));
        assertTrue(((CheckBox) preview.findViewById(R.id.image_checked)).isChecked());
        assertTrue(send.isEnabled());
        assertEquals(preview.getString(com.baidu.hi.email.R.string.folder_photos_send, 1), send.getText().toString());
        assertEquals(4096L, FileSelectionManager.getInstance().getTotalSize());
    }

    /** Turning on the full-size option for an unticked picture ticks it and adds it to what is sent. */
    @Test
    public void fullSizeOnAnUntickedPictureSelectsItForSending() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent chooserIntent = new Intent(app, FileSendChooser.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        FileSendChooser chooser = Robolectric.buildActivity(FileSendChooser.class, chooserIntent).setup().get();
        Photo[] photos = {photo("a.jpg"), photo("b.jpg")};
        PreviewMediaFileForSend.activityHandle = chooser;
        Intent intent = new Intent(chooser, PreviewMediaFileForSend.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        PhotoCache.putPhotos(intent.hashCode(), photos);
        intent.putExtra("key_images_array_id", intent.hashCode()).putExtra("key_image_position", 1);
        PreviewMediaFileForSend preview = Robolectric.buildActivity(PreviewMediaFileForSend.class, intent).setup().get();
        Button send = preview.findViewById(R.id.bottom_send_btn);

        preview.findViewById(R.id.bottom_option_checkbox).performClick();
        assertTrue(((CheckBox) preview.findViewById(R.id.image_checked)).isChecked());
        assertTrue(chooser.isFileElementSelected(photos[1].photoPath));
        assertTrue(send.isEnabled());
        assertEquals(preview.getString(com.baidu.hi.email.R.string.folder_photos_send, 1), send.getText().toString());
        assertEquals(4096L, FileSelectionManager.getInstance().getTotalSize());
    }
}
