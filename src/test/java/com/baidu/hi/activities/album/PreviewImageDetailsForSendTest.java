/*
 * Robolectric tests for PreviewImageDetailsForSend, opened with an album stored in PhotoCache
 * under an id, a start position and from_class_name "HiWebInputView". Each test first binds
 * CoreService: it sets the service up and registers its binder with the shadow application, so the
 * activity's bindService receives it. The first test also registers itself on the application's
 * bus to catch the CallJsFunctionEvent that send posts, caps picks at one, and checks the send
 * label, the refusal toast and the result. The second test presses edit, answers the editor's
 * ACTION_EDIT request with RESULT_OK, and checks the photo's originalPath.
 */
package com.baidu.hi.activities.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.push.hicore.CoreService;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paging through the album's pictures before sending them to a web page's input: a picked
 * picture is counted on the send button, picking beyond the page's limit is refused, and send
 * hands the picked paths to the page; a picture edited in the phone's editor comes back to the
 * preview.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewImageDetailsForSendTest {

    /**
     * Collects every CallJsFunctionEvent posted while this test object is registered on the bus.
     * Only the first test registers, so only it fills this list.
     */
    private final List<CallJsFunctionEvent> toPage = new ArrayList<>();

    /**
     * Otto delivers each posted CallJsFunctionEvent to this method on every registered object.
     */
    @Subscribe
    public void onCallJs(CallJsFunctionEvent event) {
        toPage.add(event);
    }

    @Test
    public void pickedPicturesWithinTheLimitGoToThePage() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its lifecycle, and onBind hands back the
        // binder the activity will get.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Makes a bindService call for CoreService's component return that same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        // Without this registration, onCallJs is never called and the list stays empty.
        HiApplication.getInstance().registerBus(this);

        Photo[] album = {new Photo("/sdcard/DCIM/a.jpg", 1L, false, null),
                new Photo("/sdcard/DCIM/b.jpg", 2L, false, null)};
        // The key 77 must match the KEY_IMAGES_ARRAY_ID extra below, so the activity finds these
        // two photos.
        PhotoCache.putPhotos(77, album);
        Intent intent = new Intent(app, PreviewImageDetailsForSend.class)
                .putExtra(PreviewImageDetailsForSend.KEY_IMAGES_ARRAY_ID, 77)
                .putExtra(PreviewImageDetailsForSend.KEY_IMAGE_POSITION, 0)
                .putExtra("select_max_count", 1)
                .putExtra("from_class_name", "HiWebInputView");
        PreviewImageDetailsForSend preview = Robolectric.buildActivity(PreviewImageDetailsForSend.class, intent).setup().get();
        TextView send = preview.findViewById(R.id.bottom_send_btn);
        // Nothing is picked yet, so the button shows the plain send label with no count.
        assertEquals(app.getString(R.string.button_send), send.getText().toString());

        // Picks picture 0. The label is now the send string formatted with a count of 1.
        preview.findViewById(R.id.image_checked_container).performClick();
        assertEquals(app.getString(R.string.folder_photos_send, 1), send.getText().toString());

        ((ViewPagerGestureCompat) preview.findViewById(R.id.view_pager)).setCurrentItem(1);
        // With select_max_count 1 and one picture already picked, this second pick is refused.
        preview.findViewById(R.id.image_checked_container).performClick();
        // Idling the main looper runs anything posted from the click, so the toast is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.photo_select_overnum_toast, 1), ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the count at 1.
        assertEquals(app.getString(R.string.folder_photos_send, 1), send.getText().toString());

        send.performClick();
        // Lets the bus post from send reach onCallJs before the size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toPage.size());
        // Only a.jpg is in the result, because b.jpg was refused.
        assertEquals(Arrays.asList("", "/sdcard/DCIM/a.jpg"), toPage.get(0).getResult());
    }

    @Test
    public void anEditedPictureComesBackToThePreview() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);

        // Built on the external storage directory, so the path sits under the directory the
        // environment reports.
        String path = new File(Environment.getExternalStorageDirectory(), "DCIM/c.jpg").getPath();
        Photo[] album = {new Photo(path, 3L, false, null)};
        // The key 78 is different from the first test's 77, so each album is stored under its own
        // key.
        PhotoCache.putPhotos(78, album);
        Intent intent = new Intent(app, PreviewImageDetailsForSend.class)
                .putExtra(PreviewImageDetailsForSend.KEY_IMAGES_ARRAY_ID, 78)
                .putExtra(PreviewImageDetailsForSend.KEY_IMAGE_POSITION, 0)
                .putExtra("from_class_name", "HiWebInputView");
        PreviewImageDetailsForSend preview = Robolectric.buildActivity(PreviewImageDetailsForSend.class, intent).setup().get();

        preview.findViewById(R.id.btn_edit).performClick();
        // Picks up the request the edit button started, so its intent can be checked and then
        // answered.
        ShadowActivity.IntentForResult editor = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        // Delivers RESULT_OK with an empty data Intent back to the preview, as if the editor had
        // finished.
        shadowOf(preview).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // The preview takes the edited picture and keeps where it came from.
        assertEquals(path, album[0].originalPath);
        // Handling the edit result must not close the preview.
        assertFalse(preview.isFinishing());
    }
}
