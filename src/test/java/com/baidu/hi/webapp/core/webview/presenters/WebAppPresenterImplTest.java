/*
 * Drives WebAppPresenterImpl with a proxy view that records the name of every method called on it.
 * The tests advance the main looper's clock to see when the delayed indicator call fires.
 * onPageStarted schedules the show, and hideLoadingProgress cancels a show that is still pending.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.hi.webapp.core.webview.views.WebAppView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The loading indicator of a web app page: shown only for a page that takes more than two
 * seconds to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAppPresenterImplTest {

    /**
     * Every view method name in call order; the tests check membership and the last entry.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * A dynamic proxy implements WebAppView without a written stub, so any view method the
     * presenter calls is simply recorded.
     */
    private final WebAppView view = (WebAppView) Proxy.newProxyInstance(WebAppView.class.getClassLoader(),
            new Class<?>[]{WebAppView.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    calls.add(method.getName());
                    // Methods returning boolean get false, since a proxy returning null for a
                    // primitive return type throws; all other methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });

    /**
     * Fields initialise in order, so the proxy view exists when the presenter is built with it.
     */
    private final WebAppPresenterImpl presenter = new WebAppPresenterImpl(view);

    @Test
    public void aSlowPageShowsTheIndicatorAfterTwoSeconds() {
        presenter.onPageStarted(null, "https://app.example.invalid/index.html", null);
        // At 1900 ms the show is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(calls.contains("showLoadingProgress"));

        // 200 ms more passes the 2000 ms mark, so the scheduled show runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(calls.contains("showLoadingProgress"));

        presenter.hideLoadingProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // The hide must be the latest call, after the show.
        assertEquals("hideLoadingProgress", calls.get(calls.size() - 1));
    }

    @Test
    public void aPageLoadedWithinTwoSecondsNeverShowsIt() {
        presenter.onPageStarted(null, "https://app.example.invalid/index.html", null);
        // A redirect while the first start is pending schedules nothing more.
        presenter.onPageStarted(null, "https://app.example.invalid/home.html", null);
        // 1000 ms in, before the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        presenter.hideLoadingProgress();
        // Five more seconds would run any show still scheduled, so its absence shows that hide
        // cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertFalse(calls.contains("showLoadingProgress"));
        assertTrue(calls.contains("hideLoadingProgress"));
    }
}
