/*
 * Tracks the page views inside one container. New views are copied the main view's clients, views
 * are added and removed, and the shown view and the one before it are remembered.
 * setCurrentWebView only updates the bookkeeping; putting a view into the container is a separate
 * addWebView call. The main view starts as the current view.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.browser.sailor.webkit.BdWebView;
import com.baidu.browser.sailor.webkit.JsChromeClient;
import com.baidu.browser.sailor.webkit.SailorWebViewClient;

/**
 * Holds the page views of a {@link MultiWebViewControl} in their container: puts them in and takes
 * them out, knows the one shown and the one shown before, and sets new views up like the main one.
 */
public class WebViewManager {

    /**
     * Every view added or removed here has this container as its parent.
     */
    private final ViewGroup container;
    private final BdWebView mainWebView;
    private BdWebView currentWebView;
    /**
     * A plain View rather than a BdWebView, because it simply holds whatever setCurrentWebView
     * replaced; it is null until the first real change.
     */
    private View previousView;

    public WebViewManager(ViewGroup container, BdWebView mainWebView) {
        this.container = container;
        this.mainWebView = mainWebView;
        this.currentWebView = mainWebView;
        // The main view is added at the end only if it has no parent. If it already sits in
        // another parent, it stays there until addWebView is called for it.
        if (mainWebView != null && mainWebView.getParent() == null) {
            addWebView(mainWebView, -1);
        }
    }

    public BdWebView getMainWebView() {
        return mainWebView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** Gives a new view the main view's clients. */
    public void initWebView(BdWebView view) {
        // The main view itself, or a missing view, gets nothing, which avoids setting a view's
        // clients onto itself.
        if (view == null || mainWebView == null || view == mainWebView) {
            return;
        }
        // Because the same client objects are shared, callbacks from every view set up here go to
        // the main view's handlers.
        SailorWebViewClient client = mainWebView.getWebViewClient();
        if (client != null) {
            view.setWebViewClient(client);
        }
        // The chrome client is copied only when it is a JsChromeClient; any other kind is left off
        // the new view.
        if (mainWebView.getWebChromeClient() instanceof JsChromeClient) {
            view.setWebChromeClient((JsChromeClient) mainWebView.getWebChromeClient());
        }
    }

    /** Puts the view into the container at the index (-1: last), filling it; from another parent too. */
    public void addWebView(View view, int index) {
        if (view == null) {
            return;
        }
        // A view already in this container is left where it is, even if a different index was
        // asked for.
        if (view.getParent() == container) {
            return;
        }
        // The view must be taken out of any old parent first, because a ViewGroup throws when it
        // is given a child that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // An index of -1 appends the view as the last child, which is drawn on top.
        container.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeWebView(View view) {
        if (view != null && view.getParent() == container) {
            container.removeView(view);
        }
    }

    /** Takes a view that is no longer shown out of the container. */
    public void discardView(View view) {
        if (view != null) {
            // Any animation still on the view is cleared before it leaves the container.
            view.clearAnimation();
            removeWebView(view);
        }
    }

    public int indexOfView(View view) {
        return container.indexOfChild(view);
    }

    /** @return whether the view is out of the container */
    public boolean isDetached(BdWebView view) {
        // A null view counts as detached, as does a view held by any other parent.
        return view == null || view.getParent() != container;
    }

    /** The view becomes the one shown; the one shown so far becomes the previous view. */
    public void setCurrentWebView(BdWebView view) {
        // Setting the same view again does nothing, so previousView is not overwritten with the
        // view itself.
        if (view != currentWebView) {
            previousView = currentWebView;
            currentWebView = view;
        }
    }

    public BdWebView getCurrentWebView() {
        return currentWebView;
    }

    /** @return the view shown before the current one, or null */
    public View getPreviousView() {
        return previousView;
    }

    /** A url is about to load in a new view: the current view's focus (and keyboard) is let go. */
    public void onLoadInNewWebView() {
        // Only the current view loses focus; the new view is not touched here.
        if (currentWebView != null) {
            currentWebView.clearFocus();
        }
    }
}
