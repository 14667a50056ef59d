/* Stand-in for the map SDK (com.baidu.mapapi); see search/core/SearchResult. */
package com.baidu.mapapi.search.share;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a not-found result with a null URL to the main thread; the SDK asks its server.
 */
public class ShareUrlSearch {
    private OnGetShareUrlResultListener listener;

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public boolean requestLocationShareUrl(LocationShareURLOption option) {
        final OnGetShareUrlResultListener target = listener;
        if (target == null || option.location == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetLocationShareUrlResult(new ShareUrlResult());
            }
        });
        return true;
    }
}
