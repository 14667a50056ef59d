/*
 * Builds a kernel web view on a Robolectric activity, with the sailor page client and a script
 * client, then calls the clients' callbacks directly and checks what they cause. The checks cover
 * intents started for sms and mailto links, an app link falling back to its web address, prompt
 * calls into registered Java objects with their error codes, script API calls answered by loading
 * a javascript: URL, and an error page shown and then hidden. setUp runs before each test, so each
 * test gets a fresh activity and view, and the sailor singleton is initialised with that activity
 * before the view is created.
 */
package com.baidu.browser.sailor.webkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.feature.jsapi.LoginUserInfo;
import com.baidu.webkit.sdk.JsPromptResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page view of the browser kernel with its page client and script client, as the kernel sets
 * them: links of other apps leave the page, and pages reach Java objects through prompt calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BdWebViewPageTest {

    private Activity activity;
    private BdWebView view;

    /** An object a page may call: add is open to scripts, secret is not. */
    public static class Calculator {
        @JavascriptInterface
        public int add(int a, int b) {
            return a + b;
        }

        public String secret() {
            return "hidden";
        }
    }

    /** Keeps what the page gets back. */
    private static class Answer extends JsPromptResult {
        String value;

        /**
         * Passes null to the JsPromptResult constructor; because confirm is overridden, the answer
         * is kept in value instead of being handed on.
         */
        Answer() {
            super(null);
        }

        /**
         * Stores the JSON string the prompt handler confirms with; the tests parse it and read its
         * error and result fields.
         */
        @Override
        public void confirm(String result) {
            value = result;
        }

    }

    /**
     * BdSailor is initialised with the activity before the view is built; the page client and the
     * script client, which is given the view, are then set on it.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailor.getInstance().init(activity);
        view = new BdWebView(activity);
        view.setWebViewClient(new SailorWebViewClient());
        view.setWebChromeClient(new JsChromeClient(view));
    }

    @Test
    public void smsLinkOpensMessagingWithNumberAndBodyWhileWebLinksStayInThePage() {
        // The shadow returns the client set in setUp, so the calls below reach it without any page
        // being loaded.
        WebViewClient client = shadowOf(view).getWebViewClient();

        // True means the client handled the sms link itself: it starts a VIEW intent whose data
        // keeps only the number part (sms:10086) and moves the body query into the sms_body extra.
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:10086?body=hello"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:10086", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));

        // An https link returns false, leaving it to the view to load, and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageCallsAnOpenMethodThroughAPromptAndIsRefusedTheOthers() throws Exception {
        // Registers the object under calc, the obj value the prompt messages below name.
        view.addJavascriptInterface(new Calculator(), "calc");

        Answer sum = new Answer();
        // A prompt message prefixed BdboxApp: carries JSON naming the object, the method and its
        // arguments; for add with [2,3] the answer holds error 0 and result "5" as a string.
        assertTrue(view.getWebChromeClient().onJsPrompt(view, "https://example.com",
                "BdboxApp:{\"obj\":\"calc\",\"func\":\"add\",\"args\":[2,3]}", "", sum));
        JSONObject answer = new JSONObject(sum.value);
        assertEquals(0, answer.getInt("error"));
        assertEquals("5", answer.getString("result"));

        Answer refused = new Answer();
        // secret has no @JavascriptInterface, so the answer carries error 100.
        view.getWebChromeClient().onJsPrompt(view, "https://example.com",
                "BdboxApp:{\"obj\":\"calc\",\"func\":\"secret\"}", "", refused);
        assertEquals(100, new JSONObject(refused.value).getInt("error"));

        Answer missing = new Answer();
        // No object is registered as nothing, so the answer carries error 101.
        view.getWebChromeClient().onJsPrompt(view, "https://example.com",
                "BdboxApp:{\"obj\":\"nothing\",\"func\":\"add\",\"args\":[1,1]}", "", missing);
        assertEquals(101, new JSONObject(missing.value).getInt("error"));
    }

    @Test
    public void pageAsksWhetherAnObjectIsThereWithAnEmptyArgumentList() throws Exception {
        view.addJavascriptInterface(new Calculator(), "calc");

        Answer found = new Answer();
        // With obj but no func and an empty args array, the prompt asks whether calc is
        // registered; the answer's result reads "true".
        assertTrue(view.getWebChromeClient().onJsPrompt(view, "https://example.com",
                "BdboxApp:{\"obj\":\"calc\",\"args\":[]}", "", found));
        assertEquals("true", new JSONObject(found.value).getString("result"));
    }

    @Test
    public void appLinkWithoutTheAppOpensItsWebPageInstead() {
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Both parameters are URL-encoded: nativeurl names the app link and weburl the page. With
        // nothing to handle the native link, the client returns true and loads the decoded weburl
        // in the view.
        assertTrue(client.shouldOverrideUrlLoading(view, "bds://openurl?nativeurl=newsapp%3A%2F%2Farticle%2F7"
                + "&weburl=https%3A%2F%2Fm.example.com%2Farticle%2F7"));
        assertEquals("https://m.example.com/article/7", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageAsksTheBrowserForItsNetworkThroughTheScriptApi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the shadow connectivity service report an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Calls getNetworkMode of bd_network with empty parameters and onNetwork as the callback.
        // The reply is posted to the main looper, so idle runs it; it arrives as a javascript: URL
        // calling onNetwork with the network type.
        view.getJsBridge().exec("bd_network", "getNetworkMode", "", "onNetwork");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onNetwork(" + ConnectivityManager.TYPE_WIFI + ")", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageSignsInWithItsParametersThenAsksWhoIsSignedIn() {
        // The host signs users in on the page's asking, and tells who is signed in.
        final List<String> signIns = new ArrayList<>();
        // Replaces the host client on the singleton: login records each parameter string and
        // succeeds, isLogin is true once any sign-in is recorded, and getLoginUserInfo returns the
        // same user each time.
        BdSailor.getInstance().setSailorClient(new BdSailorClient() {
            @Override
            public boolean login(Context context, String params) {
                signIns.add(params);
                return true;
            }

            @Override
            public boolean isLogin() {
                return !signIns.isEmpty();
            }

            @Override
            public LoginUserInfo getLoginUserInfo(Context context) {
                return new LoginUserInfo("Ann", "42", "c-1", "");
            }
        });

        // The params JSON reaches login unchanged, and exactly once.
        view.getJsBridge().exec("bd_account", "login", "{\"from\":\"news\"}", "onLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("{\"from\":\"news\"}"), signIns);

        // getUserInfo signs no one in again (still one recorded sign-in); its callback script
        // calls onUser with a JSON object holding the username.
        view.getJsBridge().exec("bd_account", "getUserInfo", "", "onUser");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, signIns.size());
        String script = shadowOf(view).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:onUser({") && script.contains("\"username\":\"Ann\""));
        // Clears the host client set above from the singleton.
        BdSailor.getInstance().setSailorClient(null);
    }

    @Test
    public void mailLinkOpensAMailToTheAddressWithItsSubject() {
        WebViewClient client = shadowOf(view).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:team@example.com?subject=Plan&body=See%20you"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"team@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Plan", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedLoadShowsTheErrorPageUntilAReloadSucceeds() {
        // Attaching the view to the activity's content lets the error page the client adds as a
        // child be found among the view's children.
        activity.setContentView(view);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A host lookup failure shows one visible error page, loaded with the failed URL as its
        // base URL.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/down");
        assertEquals(1, errorPages());
        assertEquals("https://example.com/down", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);

        // reloadNow followed by onPageFinished for the same URL hides the error page, leaving none
        // visible.
        view.reloadNow();
        client.onPageFinished(view, "https://example.com/down");
        assertEquals(0, errorPages());
    }

    /**
     * Counts direct children of the view that are visible BdDefaultErrorPage instances; hidden
     * error pages are not counted, so 0 means none is showing.
     */
    private int errorPages() {
        int count = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof BdDefaultErrorPage
                    && view.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                count++;
            }
        }
        return count;
    }
}
