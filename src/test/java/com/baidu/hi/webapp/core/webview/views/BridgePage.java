/*
 * Opens HiAppActivity_ for a web app under Robolectric and exposes the screen, its HiWebView and
 * the WebView engine inside it. Bridge calls are made by handing a BdHiJs: prompt message to the
 * engine's chrome client, as the page's script would. Answers come back either as the prompt's
 * result or as the last script the screen evaluated in the engine. Static helpers sign an account
 * in before a page opens, read the program's asset pages, and find an engine inside any view tree.
 */
package com.baidu.hi.webapp.core.webview.views;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.push.hicore.CoreService;
import com.baidu.hi.webapp.core.webview.HiWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * A web app page open in HiAppActivity_ as the program opens it, whose calls to the JS bridge go
 * where the page's own window.prompt goes: the engine's chrome client of the screen's HiWebView.
 */
public final class BridgePage {

    /**
     * Default page address; its host app.hi.example and path board are where the cache tests lay
     * out their files.
     */
    public static final String URL = "https://app.hi.example/board/index.html";

    public final HiAppActivity activity;
    public final HiWebView webView;
    /**
     * The WebView inside webView, taken as its first child; its shadow holds the clients the
     * screen installed.
     */
    public final WebView engine;

    /**
     * Kept so tests can run later lifecycle steps, such as pause, stop and destroy, on the same
     * screen.
     */
    public final ActivityController<HiAppActivity_> controller;

    public BridgePage() {
        this(URL);
    }

    /**
     * Opens the web app at the url (its key 1234) and lets its page finish loading.
     */
    public BridgePage(String url) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder core = Robolectric.setupService(CoreService.class).onBind(new Intent(app, CoreService.class));
        // Registered before the screen is built, so a bind the screen makes is answered with the
        // core's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), core);
        Intent intent = new Intent(app, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("hiAppKey", "1234");
        intent.putExtra("title", "Team Board");
        intent.putExtra("is_without_login", true);
        intent.putExtra("type", 0);
        // setup() takes the screen through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(HiAppActivity_.class, intent).setup();
        activity = controller.get();
        // Runs work the screen posted while starting, so the web view container is ready before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.mController.getWebViewContainer().getWebView();
        // The cast requires the engine to be HiWebView's child 0.
        engine = (WebView) webView.getChildAt(0);
        // The page has loaded: the screen puts the bridge into it.
        shadowOf(engine).getWebViewClient().onPageFinished(engine, url);
        // Runs what onPageFinished posted, so the bridge is in place before any call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs an account in as the program keeps it (its row stored and logged in), before a page opens.
     */
    public static void signIn(long imid) {
        UserAccount me = new UserAccount("me", "pw", true);
        me.imid = imid;
        me.account = "me";
        me.nickname = "Myself";
        me.lastLoginTime = System.currentTimeMillis();
        // The account is stored and marked logged in within the user database, then added to the
        // live session as the current user, so both places hold the same imid.
        UserDbUtil.getInstance().insertUser(me);
        UserDbUtil.getInstance().setUserLogin(imid);
        LoginSession.getInstance().addUser(me);
        LoginSession.getInstance().setCurrentImid(imid);
    }

    /**
     * The page calls BdHiJs.module.method(args...); args is the JSON array of the call's arguments
     * as the bridge script encodes them (a page function is {"__jbcb": id}).
     *
     * @return what the page's prompt returns
     */
    public String call(String module, String method, String args) {
        return call(engine, module, method, args);
    }

    /**
     * The page shown in the engine calls BdHiJs.module.method(args...), as {@link #call(String, String, String)}.
     *
     * @return what the page's prompt returns
     */
    public static String call(WebView engine, String module, String method, String args) {
        // A one-element array lets the anonymous receiver pass the answer out; it stays null if
        // the chrome client neither confirms nor cancels the result.
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                // The receiver runs when the chrome client confirms or cancels the result, and
                // getStringResult gives the confirmed text.
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The message is BdHiJs: followed by a JSON object of module, method and args. args is
        // inserted as raw JSON and module and method are not escaped, so they must hold no quotes.
        shadowOf(engine).getWebChromeClient().onJsPrompt(engine, engine.getUrl(),
                "BdHiJs:{\"module\":\"" + module + "\",\"method\":\"" + method + "\",\"args\":" + args + "}", "",
                result);
        // Runs anything the module posted to the main thread, such as callback scripts, before the
        // answer is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /**
     * @return the text of the program's own page at a file:///android_asset/ url (its query dropped)
     * @throws java.io.IOException when the build's assets hold no such page
     */
    public static String asset(String url) throws java.io.IOException {
        String name = android.net.Uri.parse(url).getPath().substring("/android_asset/".length());
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Reads the whole file and decodes it as UTF-8.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * @return the web engine shown under the view (a screen's page), or null
     */
    public static WebView engineIn(View view) {
        // A depth-first search in child order: the first WebView found wins, and a tree with no
        // WebView gives null.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView engine = engineIn(((ViewGroup) view).getChildAt(i));
                if (engine != null) {
                    return engine;
                }
            }
        }
        return null;
    }

    /**
     * @return the last script the screen ran in the page (a page function called back, ...)
     */
    public String lastScript() {
        return lastScript(engine);
    }

    /**
     * @return the last script a screen ran in the page shown in the engine
     */
    public static String lastScript(WebView engine) {
        // Shadow.extract gives the engine's ShadowWebView, which keeps only the most recently
        // evaluated script, so this is read right after the call under test.
        return ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(engine)).getLastEvaluatedJavascript();
    }
}
