/*
 * Stands in a content provider for the media store and drives the album picker against it. setUp
 * binds the core service and registers Media under the media store authority, so the screens'
 * image queries reach it. The first test opens the folders screen with a selection limit, taps an
 * album and checks the intent it starts. The second opens one album for the QR scanner, taps a
 * picture and checks the broadcast and the close.
 */
package com.baidu.hi.activities.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Picking a picture from the device's albums: the folders screen lists the albums the media
 * store groups the pictures into and opens the tapped one; in an album opened for the QR scanner,
 * a tapped picture is handed to the scanner and the picker closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    /** The device's media store, as the system would answer: two albums, no videos. */
    public static class Media extends ContentProvider {
        /** Where the Camera album's first picture (51) lies. */
        public static String picture = "/sdcard/DCIM/a.jpg";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's own columns, and MatrixCursor.addRow rejects a row of
            // another length, so each branch below assumes the column count of the query it
            // answers: six for albums, three for pictures.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other uri, such as the video table, gets an empty cursor, which is how the store
            // shows no videos.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            // The album query is told apart from the picture query by its first column being the
            // bucket id.
            if (MediaStore.Images.ImageColumns.BUCKET_ID.equals(projection[0])) {
                // One row per album: bucket id, date added, picture count, name, thumb, cover id.
                cursor.addRow(new Object[]{5L, 100L, 2, "Camera", 0L, 51L});
                cursor.addRow(new Object[]{9L, 200L, 1, "Screenshots", 0L, 91L});
            } else if ("5".equals(args[0])) {
                cursor.addRow(new Object[]{52L, "/sdcard/DCIM/b.jpg", "2"});
                cursor.addRow(new Object[]{51L, picture, "1"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // Registered under the media store's authority, so resolver queries on the store's uris
        // are answered by Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    @Test
    public void foldersListTheAlbumsAndOpenTheTappedOne() {
        Intent intent = new Intent(app, PhotoFolders.class).putExtra(PhotoFolders.SELECT_MAX_COUNT, 3);
        PhotoFolders folders = Robolectric.buildActivity(PhotoFolders.class, intent).setup().get();
        ListView list = folders.findViewById(R.id.folder_list);
        assertEquals(2, list.getAdapter().getCount());

        // Albums come newest first: the screenshots album sits on top.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        // Screenshots has date added 200 and Camera 100, so position 1 is Camera, and the opened
        // album must carry its bucket id 5 and the limit 3 passed in.
        Intent opened = shadowOf(folders).getNextStartedActivity();
        assertEquals(FolderPhotos.class.getName(), opened.getComponent().getClassName());
        assertEquals(5L, opened.getLongExtra("bucket_id", 0L));
        assertEquals(3, opened.getIntExtra(PhotoFolders.SELECT_MAX_COUNT, 0));
    }

    @Test
    public void aPictureTappedForTheScannerIsHandedToItAndThePickerCloses() {
        Intent intent = new Intent(app, FolderPhotos.class).putExtra("bucket_id", 5L)
                .putExtra("select_image_type", PhotoFolders.SELECT_IMAGE_FOR_QR_CODE);
        FolderPhotos album = Robolectric.buildActivity(FolderPhotos.class, intent).setup().get();
        GridView grid = album.findViewById(R.id.photo_folder_gridview);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is picture 51, whose path is the Media.picture field.
        grid.performItemClick(null, 1, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent picked = sent.get(sent.size() - 1);
        assertEquals("com.baidu.hi.qr.event.QR_ALBUM_PICKER_SUCCESS", picked.getAction());
        assertEquals("/sdcard/DCIM/a.jpg", picked.getStringExtra("photoPath"));
        // The close is checked only after the main looper drains, so the picker may post it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
    }
}
