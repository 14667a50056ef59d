/*
 * Drives the link-loading screen with a server answer and checks where it leads. Each test
 * registers the core service's binder and grants two permission groups, then builds the screen
 * with an empty intent. It passes a JSON answer to processEappFromResponse and drains the main
 * looper before reading the outcome: either the next started activity and the download manager's
 * current state, or the latest dialog.
 */
package com.baidu.hi.activities;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import com.baidu.hi.push.hicore.CoreService;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.R;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.widget.DialogViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A link to an app opens the app's detail page when the server names it, and the no-permission
 * dialog when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlLoadingTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built, so permission checks against the storage and
        // phone-state groups pass during setup.
        shadowOf(app).grantPermissions(PermissionGroups.STORAGE);
        shadowOf(app).grantPermissions(PermissionGroups.PHONE_STATE);
        // setupService creates the service and runs its onCreate; the binder it returns is then
        // registered so any bindService for this component connects to it at once.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    private static UrlLoading open() {
        // setup runs the screen through create, start, resume and visible, so it is fully up
        // before a test calls into it.
        return Robolectric.buildActivity(UrlLoading.class, new Intent()).setup().get();
    }

    @Test
    public void theAppTheServerNamesOpensItsDetailPage() {
        UrlLoading screen = open();

        screen.processEappFromResponse("{\"apps\":[{\"agent_id\":7,\"corp_id\":3,\"name\":\"Tasks\"}]}");
        // Handling the answer may post work to the main thread; idling runs that work before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EappDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, EappDownloadManager.getInstance().getCurrentState().getAgentId());
        assertEquals("Tasks", EappDownloadManager.getInstance().getCurrentState().getName());
    }

    @Test
    public void anAnswerWithoutAnAppShowsTheNoPermissionDialog() {
        UrlLoading screen = open();

        // An empty apps array names no app, which is the case that must lead to the dialog rather
        // than a started screen.
        screen.processEappFromResponse("{\"apps\":[]}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(screen).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(DialogViews.withText(dialog, screen.getString(R.string.url_start_eapp_no_permission_dialog_title)));
    }
}
