/*
 * Runs AppUpdater's check against LocalHttp, which answers every request with a fixed JSON string
 * and records each request. Three outcomes are then read: the UpgradeEvent statuses posted on the
 * Otto bus, the version record and sign in preferences, and either the started prompt activity or
 * the latest toast. The class registers itself on the bus before each test and, after each test,
 * unregisters and uninstalls LocalHttp, so neither events nor the server carry into the next test.
 * Results arrive asynchronously, so waitFor alternates looper idling with short sleeps until a
 * condition holds.
 */
package com.baidu.hi.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.hi.activities.ConfirmUpgradeDialog;
import com.baidu.hi.bean.event.UpgradeEvent;
import com.baidu.hi.bus.OttoBus;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.LocalHttp;
import com.baidu.hi.utils.IntentUtils;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The user's "check for updates": the update server's answer (its content an AutoUpdateEntity) is
 * kept as the version record the settings show, with the package's sign that the download is
 * checked against; a newer version is offered in the upgrade prompt (forced when the answer says
 * so), while an answer naming no newer version tells the user they have the latest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Filled by onUpgrade in arrival order; the tests read index 0 as the first status a check
     * posted.
     */
    private final List<UpgradeEvent.StatusEnum> states = new ArrayList<>();

    @Subscribe
    public void onUpgrade(UpgradeEvent event) {
        states.add(event.status);
    }

    @Before
    public void listen() {
        OttoBus.get().register(this);
    }

    @After
    public void stopListening() {
        OttoBus.get().unregister(this);
        LocalHttp.uninstall();
    }

    private interface Check {
        boolean done();
    }

    /**
     * Polls at most 500 rounds, each 20 ms of looper time plus 10 ms of real sleep, so about 5 s
     * of wall time in all. It returns silently when the limit is reached, and the caller's
     * assertions then report the failure.
     */
    private static void waitFor(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.done(); i++) {
            // Idling runs main-looper posts made by background work, and the sleep gives that
            // background work real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private void updateServerAnswers(final String answer) throws Exception {
        LocalHttp http = LocalHttp.install(new LocalHttp.Server() {
            @Override
            public String answer(String url, String body) {
                return answer;
            }
        });
        // Starts the check. Waiting until states is non-empty means at least one UpgradeEvent has
        // been posted.
        AppUpdater.getInstance().checkUpdate(true, false);
        waitFor(new Check() {
            @Override
            public boolean done() {
                return !states.isEmpty();
            }
        });
        // Each check must make exactly one request, and the first recorded element (the URL) must
        // end with version/latest. That URL also serves as the failure message.
        assertEquals(1, http.requests.size());
        assertTrue(http.requests.get(0)[0], http.requests.get(0)[0].endsWith("version/latest"));
    }

    /** No upgrade is offered: the user is told they have the latest version. */
    private void assertToldAlreadyLatest() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Default is the status a check posts when it offers no upgrade.
        assertEquals(UpgradeEvent.StatusEnum.Default, states.get(0));
        waitFor(new Check() {
            @Override
            public boolean done() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // No activity was started, so no upgrade prompt appeared.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.update_already_latest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsRecordedAndOfferedAnOlderOneIsNot() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // update 1, forceUpdate 1 and version 99.0.0 make this newer than the installed version.
        // The check must post Update, store the version, url and sign, and start a forced prompt.
        updateServerAnswers("{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"update\":1,\"forceUpdate\":1,"
                + "\"sign\":\"c2lnbmVk\",\"url\":\"https://files.example/hi.apk\",\"detail\":\"New things\","
                + "\"version\":\"99.0.0\"}}");
        // The status can arrive before the prompt activity is started, so a second wait watches
        // for the start itself.
        waitFor(new Check() {
            @Override
            public boolean done() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });

        assertEquals(UpgradeEvent.StatusEnum.Update, states.get(0));
        assertEquals("99.0.0", PreferenceUtil.getVersionRecordString("update_version_code"));
        assertEquals("https://files.example/hi.apk", PreferenceUtil.getVersionRecordString("update_url"));
        assertEquals("c2lnbmVk", PreferenceUtil.getString("update_sign"));
        // getNextStartedActivity consumes this intent. That leaves none behind for the later null
        // check in assertToldAlreadyLatest.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertNotNull(prompt);
        assertEquals(ConfirmUpgradeDialog.class.getName(), prompt.getComponent().getClassName());
        assertEquals("New things", prompt.getStringExtra("StrMsg"));
        assertEquals("https://files.example/hi.apk", prompt.getStringExtra("StrUrl"));
        // forceUpdate 1 reaches the prompt as iUpgradeType true.
        assertTrue(prompt.getBooleanExtra("iUpgradeType", false));

        // Cleared so that the second check's first status lands at index 0.
        states.clear();
        // update 0 with an older version 0.0.1 must lead to the already-latest toast and no
        // prompt.
        updateServerAnswers("{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"update\":0,\"version\":\"0.0.1\","
                + "\"url\":\"https://files.example/old.apk\"}}");

        assertToldAlreadyLatest();
    }

    @Test
    public void theVersionAlreadyInstalledIsNotOffered() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        String installed = IntentUtils.getVersionName(app);
        assertTrue(installed, installed.split("\\.").length < 4);
        // update 1 naming the installed version itself: an equal version does not count as newer,
        // so the result is the same as for an older one.
        updateServerAnswers("{\"error_code\":0,\"error_msg\":\"ok\",\"content\":{\"update\":1,"
                + "\"url\":\"https://files.example/hi.apk\",\"version\":\"" + installed + "\"}}");

        assertToldAlreadyLatest();
    }
}
