/*
 * Builds a real activity, wraps the platform WebView in the browser view and drives the engine
 * through Robolectric's shadow. The test's client records the view and URL of the page-finished
 * event, so the test can tell whether the wrapper or the inner engine arrived.
 */
package com.baidu.browser.sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser view loads a page in its engine and hands the engine's page events to the client
 * set on it, with itself as their source.
 */
@RunWith(RobolectricTestRunner.class)
public class BdSailorWebViewTest {

    private static class Recorder extends BdSailorWebViewClient {
        BdSailorWebView source;
        String finished;

        @Override
        public void onPageFinished(BdSailorWebView view, String url) {
            source = view;
            finished = url;
        }
    }

    @Test
    public void loadedPageFinishesAtTheClientSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BdSailorWebView view = new BdSailorWebView(activity);
        Recorder client = new Recorder();
        view.setWebViewClient(client);

        view.loadUrl("https://example.com/page");
        // The engine is the view's first child, and its shadow remembers the last URL loaded.
        ShadowWebView engine = shadowOf((WebView) view.getChildAt(0));
        assertEquals("https://example.com/page", engine.getLastLoadedUrl());

        // Fires the event as the engine would, through the client the view set on the engine, with
        // the engine as the source.
        engine.getWebViewClient().onPageFinished((WebView) view.getChildAt(0), "https://example.com/page");
        assertSame(view, client.source);
        assertEquals("https://example.com/page", client.finished);
    }
}
