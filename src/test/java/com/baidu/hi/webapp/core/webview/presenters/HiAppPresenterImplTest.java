/*
 * Calls resolveUrl directly with a page address, a link and an offline root, covering online,
 * offline and failing cases. The presenter is built with a null view, and only resolveUrl is
 * exercised.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page's relative links, opened as new pages, resolve against the page's own address.
 */
@RunWith(RobolectricTestRunner.class)
public class HiAppPresenterImplTest {

    /**
     * The offline root: links from a page under it resolve to addresses under it.
     */
    private static final String ROOT = "file:///data/data/com.baidu.hi/files/BaiduHi/common/webapp/";

    private final HiAppPresenterImpl presenter = new HiAppPresenterImpl(null);

    @Test
    public void relativeLinkOfAnOnlinePageKeepsItsQuery() {
        // ../c/d.html against /a/b/page.html climbs out of b to give /a/c/d.html. The page's own
        // y=2 is dropped and the link's x=1 is kept.
        assertEquals("https://app.example.invalid/a/c/d.html?x=1",
                presenter.resolveUrl("https://app.example.invalid/a/b/page.html?y=2", "../c/d.html?x=1", null));
    }

    @Test
    public void relativeLinkOfAnOfflinePageStaysUnderTheAppsRoot() {
        // The folder of 42/index.html is ROOT plus 42/, so list/item.html lands at
        // 42/list/item.html.
        assertEquals(ROOT + "42/list/item.html",
                presenter.resolveUrl(ROOT + "42/index.html", "list/item.html", ROOT));
    }

    @Test
    public void absoluteLinksAreKeptAndUnresolvableOnesGiveNothing() {
        assertEquals("http://other.example.invalid/x", presenter.resolveUrl(ROOT + "1/a.html",
                "http://other.example.invalid/x", ROOT));
        // An empty page address and an ftp page address both give an empty string rather than an
        // address.
        assertEquals("", presenter.resolveUrl("", "a.html", ROOT));
        assertEquals("", presenter.resolveUrl("ftp://host.example.invalid/a/", "b.html", ROOT));
    }
}
