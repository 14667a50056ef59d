/*
 * Covers two ways into the network details screen. One opens it directly with the BAD_NETWORK
 * type. The other goes through the main screen after a full login, with the network removed and
 * the core's report delivered by hand, and opens the screen from the intent the bar's tap started.
 * Each path checks the title bar, the URL the web view last loaded (built from the language_tag
 * string), and the wording of the bundled asset. The core is bound before each test; sign-out runs
 * after, because the first test signs in.
 */
package com.baidu.hi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.push.hicore.ipc.CoreCallback;
import com.baidu.hi.push.hicore.local.LocalLoginState;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.webapp.core.webview.views.BridgePage;
import com.baidu.hi.widget.NaviBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The network details page shows, for a bad network, its title and the bundled help page for
 * that case in the user's language (a page the build's assets hold); with the network gone, the
 * recent list's bar opens the page that explains the missing network.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetailsTest {

    /** The system hands the program its message core when it binds the core service. */
    @Before
    public void bindCore() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
    }

    /**
     * Takes any intent, including one captured from another screen's start queue, and runs the
     * full lifecycle on it.
     */
    private static NetworkDetails open(Intent intent) {
        return Robolectric.buildActivity(NetworkDetails.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        PeopleScreens.signOut();
    }

    /**
     * Signed in through Login, the network goes down and the core says the link is lost: the
     * recent list shows its network bar, and a tap on it opens the page on the missing network.
     */
    @Test
    public void theRecentListsBarOpensTheNoNetworkPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final MainActivity main = PeopleScreens.signInThroughLogin();
        // With the active network info set to null, the ConnectivityManager reports no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The core's callback object is read from NetManager's field "callbackStub", so the test
        // can deliver a login result the way the core would.
        CoreCallback program = ReflectionHelpers.getField(NetManager.getInstance(), "callbackStub");
        program.onLoginResult(new LocalLoginState(4), 0, null);
        // isShown is true only when the bar and all its ancestors are visible, so this waits until
        // the bar is really on screen and not merely inflated.
        PeopleScreens.waitFor(() -> main.findViewById(R.id.bottom_tip_message) != null
                && main.findViewById(R.id.bottom_tip_message).isShown());
        TextView bar = main.findViewById(R.id.bottom_tip_message);
        assertEquals(app.getString(R.string.alert_no_network_and_check), bar.getText().toString());

        // Earlier starts from the login flow are cleared, so the next started intent is the one
        // from this tap. The tap goes to the bar's parent view.
        shadowOf(main).clearNextStartedActivities();
        ((View) bar.getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NetworkDetails.class.getName(), opened.getComponent().getClassName());
        NetworkDetails none = open(opened);
        // The tag comes from a string resource, so the expected file name follows the user's
        // language.
        String tag = app.getString(R.string.language_tag);
        assertEquals(app.getString(R.string.network_not_available),
                ((NaviBar) none.findViewById(R.id.navibar_layout)).getTextView().getText().toString());
        assertEquals("file:///android_asset/html/netdetails_no_" + tag + ".html",
                shadowOf((WebView) none.findViewById(R.id.network_details_webview)).getLastLoadedUrl());
        // BridgePage.asset reads the bundled file, so this check fails if the asset for this
        // language is missing or its wording changes.
        assertTrue(BridgePage.asset("file:///android_asset/html/netdetails_no_" + tag + ".html").contains("not connected to a network"));
        // Opening the page must leave the main screen open underneath it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aBadNetworkHasItsTitleAndHelpPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String tag = app.getString(R.string.language_tag);

        NetworkDetails bad = open(new Intent(app, NetworkDetails.class).putExtra(NetworkDetails.TYPE, NetworkDetails.BAD_NETWORK));
        assertEquals(app.getString(R.string.network_not_good),
                ((NaviBar) bad.findViewById(R.id.navibar_layout)).getTextView().getText().toString());
        assertEquals("file:///android_asset/html/netdetails_bad_" + tag + ".html",
                shadowOf((WebView) bad.findViewById(R.id.network_details_webview)).getLastLoadedUrl());
        // As in the other test, the asset for this language must exist and hold the expected
        // sentence.
        assertTrue(BridgePage.asset("file:///android_asset/html/netdetails_bad_" + tag + ".html").contains("The network is poor"));
    }
}
