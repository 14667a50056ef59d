/*
 * Wraps a share API in a builder. create binds a WXShare for the given scene and app id, webPage
 * stores the page fields, and share installs a listener adapter, sends the page and returns the
 * API as the session to destroy later. Call webPage before share, because share sends whatever the
 * fields hold, and an unset field is null.
 */
package com.baidu.hi.share;

import android.support.annotation.Nullable;

/**
 * Builds a WeChat share: create(type, appId) picks the scene (2 timeline, 3 favourites, any
 * other a chat session), webPage sets what is shared, share sends it.
 */
public final class ShareFactory {
    private final ShareApi api;
    private String url;
    private String title;
    private String description;
    private Object thumb;

    private ShareFactory(ShareApi api) {
        this.api = api;
    }

    public static ShareFactory create(int shareType, String appId) {
        return new ShareFactory(new WXShare(shareType, appId));
    }

    public ShareFactory webPage(String url, String title, String description, @Nullable Object thumb) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        return this;
    }

    public ShareSession share(final ShareListener listener) {
        // A null listener clears the callback instead of being wrapped; otherwise the callback's
        // onFinish is forwarded as onComplete.
        api.setCallback(listener == null ? null : new ShareCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                listener.onSuccess(o);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onFinish() {
                listener.onComplete();
            }
        });
        api.shareWebpage(url, title, description, thumb);
        return api;
    }
}
