/*
 * Drives the three guide activities and asserts how each one closes or what it starts. Before each
 * test, bindCore builds the core service and registers its binder with the application's shadow.
 * Any bindService call for that component then gets that binder without a separate service
 * process. The new-function guides are built from intents that may carry the image extra. The push
 * guide test reads the intents it starts from the shadow's queue, one after each click, in the
 * order its views are clicked.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.push.hicore.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guide overlays: a new-function guide shows the image it is handed and closes when it is
 * tapped (with no image only the quit button closes it); the push guide opens its help page and
 * the program's own system settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    /**
     * Set in bindCore before every test and used to build intents and to read the package name.
     */
    private Application app;

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        app = RuntimeEnvironment.getApplication();
        // onBind is called directly, so the binder given to bindService callers is the one the
        // service itself returns.
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    @Test
    public void chatGuideClosesOnItsImageOrWithoutOneOnTheQuitButton() {
        Intent withImage = new Intent(app, ChatNewFuncGuideActivity.class)
                .putExtra("KEY_SHOW_IMAGE", R.drawable.about_logo);
        ChatNewFuncGuideActivity guide = Robolectric.buildActivity(ChatNewFuncGuideActivity.class, withImage).setup().get();
        // With an image given, the quit button is hidden, so tapping the image is the way out.
        assertEquals(View.GONE, guide.findViewById(R.id.guide_quit_button).getVisibility());
        assertNotNull(((ImageView) guide.findViewById(R.id.guide_imageview)).getDrawable());
        guide.findViewById(R.id.guide_imageview).performClick();
        assertTrue(guide.isFinishing());

        ChatNewFuncGuideActivity bare = Robolectric.buildActivity(ChatNewFuncGuideActivity.class,
                new Intent(app, ChatNewFuncGuideActivity.class)).setup().get();
        // The intent has no image extra, so the image has no click listener and performClick on it
        // would do nothing. The quit button is the only exit.
        assertFalse(bare.findViewById(R.id.guide_imageview).hasOnClickListeners());
        bare.findViewById(R.id.guide_quit_button).performClick();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void eappGuideClosesWhenItsImageIsTapped() {
        Intent intent = new Intent(app, EappNewFuncGuideActivity.class)
                .putExtra("KEY_SHOW_IMAGE", R.drawable.about_logo);
        EappNewFuncGuideActivity guide = Robolectric.buildActivity(EappNewFuncGuideActivity.class, intent).setup().get();
        guide.findViewById(R.id.guide_imageview).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pushGuideOpensItsHelpPageAndTheAppSettings() {
        GuideForPush guide = Robolectric.buildActivity(GuideForPush.class).setup().get();
        guide.findViewById(R.id.guide_for_push_more_details).performClick();
        // getNextStartedActivity takes the oldest recorded intent, so each click's intent is read
        // right after that click.
        Intent help = shadowOf(guide).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), help.getComponent().getClassName());
        // Only the scheme of the help address is checked, not the whole address.
        assertTrue(help.getStringExtra("common_webview_intent_url").startsWith("http"));

        guide.findViewById(R.id.guide_for_push_system_settings).performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the running package name, which is what points
        // the system settings page at this program.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A tap anywhere on the root view finishes the push guide.
        guide.findViewById(R.id.guide_for_push_root).performClick();
        assertTrue(guide.isFinishing());
    }
}
