/*
 * Tests the picture preview that is opened from the chooser. A chooser activity is built first and
 * handed to the preview through the static activityHandle. The photo array goes through
 * PhotoCache, stored under the number passed as key_images_array_id, and position 1 opens the
 * second of two photos. A click on the tick area or on the full-size option must then put that
 * photo into FileSelectionManager. That singleton selection is cleared after each test.
 */
package com.baidu.hi.file.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.PeopleScreens;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.activities.album.PhotoCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        // The selection manager is a singleton, so a picture picked here would still count in the
        // next test without this reset.
        FileSelectionManager.getInstance().clear();
    }

    /**
     * Each photo is backed by a real 4096-byte file, so one selected photo makes a total of
     * exactly 4096.
     */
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

    /** The chooser of a chat, with the message core bound. */
    private static FileSendChooser openChooser() {
        // The chooser is built with the same chat id and type that the preview gets, so both
        // screens refer to one chat.
        Application app = PeopleScreens.bindCore();
        Intent chooserIntent = new Intent(app, FileSendChooser.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        return Robolectric.buildActivity(FileSendChooser.class, chooserIntent).setup().get();
    }

    /** The chooser hands its pictures over as its preview button does; the preview shows the second. */
    private static PreviewMediaFileForSend openPreview(FileSendChooser chooser, Photo[] photos) {
        // activityHandle is static, so it is set before the preview is built and stays pointing at
        // this chooser until it is assigned again.
        PreviewMediaFileForSend.activityHandle = chooser;
        Intent intent = new Intent(chooser, PreviewMediaFileForSend.class)
                .putExtra(FileSendChooser.CHATIMID, 1001L).putExtra(FileSendChooser.CHATTPYE, 1);
        // The photos are stored under the intent's hashCode, and the same number goes into
        // key_images_array_id, so the cache entry and the extra always agree.
        PhotoCache.putPhotos(intent.hashCode(), photos);
        // Position 1 is a zero-based index: the second of the two photos, which is why the title
        // reads 2/2.
        intent.putExtra("key_images_array_id", intent.hashCode()).putExtra("key_image_position", 1);
        return Robolectric.buildActivity(PreviewMediaFileForSend.class, intent).setup().get();
    }

    /** The picture is ticked, in the chooser's selection, and counted by the send button. */
    private static void assertSelectedForSending(PreviewMediaFileForSend preview, FileSendChooser chooser, Photo picture) {
        Button send = preview.findViewById(R.id.bottom_send_btn);
        assertTrue(chooser.isFileElementSelected(picture.photoPath));
        assertTrue(((CheckBox) preview.findViewById(R.id.image_checked)).isChecked());
        assertTrue(send.isEnabled());
        // The expected label is folder_photos_send formatted with 1, so the button text counts the
        // single selected picture.
        assertEquals(preview.getString(com.baidu.hi.email.R.string.folder_photos_send, 1), send.getText().toString());
        assertEquals(4096L, FileSelectionManager.getInstance().getTotalSize());
    }

    @Test
    public void tickingAPictureSelectsItForSending() throws IOException {
        FileSendChooser chooser = openChooser();
        Photo[] photos = {photo("a.jpg"), photo("b.jpg")};
        PreviewMediaFileForSend preview = openPreview(chooser, photos);

        assertEquals("2/2", ((TextView) preview.findViewById(com.baidu.hi.email.R.id.title_text)).getText().toString());
        // Nothing is selected yet, so the send button starts disabled.
        assertFalse(((Button) preview.findViewById(R.id.bottom_send_btn)).isEnabled());

        // The click goes to the container around the tick box, not to the CheckBox itself, and the
        // box must still end up checked.
        preview.findViewById(R.id.image_checked_container).performClick();
        assertSelectedForSending(preview, chooser, photos[1]);
    }

    /** Turning on the full-size option for an unticked picture ticks it and adds it to what is sent. */
    @Test
    public void fullSizeOnAnUntickedPictureSelectsItForSending() throws IOException {
        FileSendChooser chooser = openChooser();
        Photo[] photos = {photo("a.jpg"), photo("b.jpg")};
        PreviewMediaFileForSend preview = openPreview(chooser, photos);

        // The full-size option is clicked while the picture is unticked, and the same four results
        // are asserted as for a tick.
        preview.findViewById(R.id.bottom_option_checkbox).performClick();
        assertSelectedForSending(preview, chooser, photos[1]);
    }
}
