/*
 * Drives PermissionHelper's request builder on a plain activity and answers its prompts by hand
 * through the static onRequestPermissionResult. Permissions are granted up front through the
 * application shadow, and prompts are read back from the activity shadow's last requested
 * permission. Recorder collects what each callback reports.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.utils.permission.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asking for permissions as the start screen does (storage and phone state at once): what is
 * already granted needs no prompt; one prompt is out at a time, its answer is split into granted
 * and denied, and a request made meanwhile is prompted after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionRequestFlowTest {

    /**
     * A new activity is built in setUp for every test; requests are made from it, and its shadow
     * records the prompts.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // A prompt an earlier test left open is answered, as the system always does.
        PermissionHelper.onRequestPermissionResult(0, new String[0], new int[0]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void grantedPermissionsAreReportedWithoutAPrompt() {
        // Both groups are already granted, so the request must finish at once with every
        // permission in the granted list.
        shadowOf(activity.getApplication()).grantPermissions(join(PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE));
        Recorder recorder = new Recorder();

        PermissionHelper.PermissionRequest.with(activity)
                .addPermissions(PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE)
                .callback(recorder).showDeniedTip(false).request();

        // The granted list keeps the order in which the groups were added: storage first, then
        // phone state.
        assertEquals(Arrays.asList(join(PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE)), recorder.granted);
        assertEquals(0, recorder.denied.size());
        // Null means no system prompt was ever issued from this activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void answerIsSplitAndTheWaitingRequestIsPromptedNext() {
        shadowOf(activity.getApplication()).grantPermissions(PermissionGroups.STORAGE);
        Recorder startup = new Recorder();
        Recorder camera = new Recorder();

        // Storage is granted but phone state is not, so this request needs a prompt.
        PermissionHelper.PermissionRequest.with(activity)
                .addPermissions(PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE)
                .callback(startup).showDeniedTip(false).request();
        // Made while the first prompt is still unanswered; it must wait rather than replace that
        // prompt.
        PermissionHelper.PermissionRequest.with(activity)
                .addPermissions(PermissionGroups.CAMERA)
                .callback(camera).showDeniedTip(false).request();

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        String[] asked = join(PermissionGroups.STORAGE, PermissionGroups.PHONE_STATE);
        // The prompt lists every permission of both groups in the order they were added, including
        // the already-granted storage ones.
        assertArrayEquals(asked, first.requestedPermissions);

        // Builds answers parallel to asked: granted for each storage permission and denied for
        // each phone-state one. With one permission per group, for example, answers is GRANTED
        // then DENIED.
        int[] answers = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            answers[i] = Arrays.asList(PermissionGroups.STORAGE).contains(asked[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The answer reuses the request code the helper chose, so it matches the open prompt.
        PermissionHelper.onRequestPermissionResult(first.requestCode, asked, answers);

        assertEquals(Arrays.asList(PermissionGroups.STORAGE), startup.granted);
        assertEquals(Arrays.asList(PermissionGroups.PHONE_STATE), startup.denied);
        // The camera callback has heard nothing yet; it is prompted only after the first answer.
        assertEquals(0, camera.granted.size() + camera.denied.size());

        // Reading the shadow again now gives the camera prompt, which was issued after the first
        // answer arrived.
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PermissionGroups.CAMERA, second.requestedPermissions);
        PermissionHelper.onRequestPermissionResult(second.requestCode, PermissionGroups.CAMERA,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList(PermissionGroups.CAMERA), camera.granted);
        // The startup recorder is unchanged by the camera answer, so each answer reaches only its
        // own request's callback.
        assertEquals(Arrays.asList(PermissionGroups.STORAGE), startup.granted);
    }

    /**
     * Concatenates two groups, keeping order with a before b.
     */
    private static String[] join(String[] a, String[] b) {
        List<String> all = new ArrayList<String>(Arrays.asList(a));
        all.addAll(Arrays.asList(b));
        return all.toArray(new String[0]);
    }

    /**
     * Collects every permission each callback reports; requestCode, params and the rationale flags
     * are ignored.
     */
    private static class Recorder implements PermissionCallback {
        final List<String> granted = new ArrayList<String>();
        final List<String> denied = new ArrayList<String>();

        @Override
        public void onPermissionGranted(int requestCode, List<String> grantedPermissions, Object[] params) {
            granted.addAll(grantedPermissions);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> deniedPermissions, Object[] params,
                                       boolean[] showRequestPermissionRationale) {
            denied.addAll(deniedPermissions);
        }
    }
}
