/*
 * Sets up an activity and the kernel, fetches the feature registered as APPSWITCH, opens a non-web
 * link and reads back the intent that the activity started, as Robolectric recorded it.
 */
package com.baidu.browser.sailor.feature.appswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The kernel's app switch opens a link of another app in its chooser screen, as a browsable view
 * of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchFeatureTest {

    @Test
    public void aLinkOfAnotherAppOpensTheAppChooser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        UrlOpener appSwitch = (UrlOpener) BdSailorPlatform.getInstance().findSailorFeature("APPSWITCH");

        // A baiduhi link belongs to another app rather than to a web page, so the feature hands it
        // to its chooser screen.
        appSwitch.openUrl(activity, "baiduhi://chat?id=42");
        // Reads the next intent started from the activity, which the feature used as its context.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSwitchActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("baiduhi://chat?id=42", chooser.getDataString());
    }
}
