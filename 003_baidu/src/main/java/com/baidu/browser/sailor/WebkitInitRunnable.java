/*
 * Initializes BdSailor and then its webkit, both with WebViewFactory's context, timing each phase
 * and logging the elapsed milliseconds. The optional listener is registered and the enable flag is
 * set before initWebkit is called.
 */
package com.baidu.browser.sailor;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.baidu.browser.sailor.webkit.loader.IWebkitLoaderListener;
import com.baidu.webkit.sdk.WebViewFactory;

import java.io.File;

final class WebkitInitRunnable implements Runnable {
    final IWebkitLoaderListener listener;
    final boolean disableWebkit;
    WebkitInitRunnable(IWebkitLoaderListener listener, boolean disableWebkit) {
        this.listener = listener;
        this.disableWebkit = disableWebkit;
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        BdSailor.getInstance().init(WebViewFactory.getContext(), "");
        Log.d("T7Perfermance", "BBS sailor init =  : " + (System.currentTimeMillis() - startTime));

        long webkitStartTime = System.currentTimeMillis();
        ApplicationInfo info = WebViewFactory.getContext().getApplicationInfo();
        // The library path is built from the app's native library directory, and loadZeusByLibPath
        // is true only if that file exists there.
        String nativeLibPath = info.nativeLibraryDir + File.separator + "libcom.baidu.zeus.so";
        boolean loadZeusByLibPath = (new File(nativeLibPath)).exists();
        if(listener != null) {
            BdSailor.getInstance().addListener(listener);
        }
        // The flag is the inverse of disableWebkit, so passing true turns webkit off.
        BdSailor.getInstance().setWebkitEnable(!disableWebkit);
        BdSailor.getInstance().initWebkit(WebViewFactory.getContext().getPackageName(), loadZeusByLibPath);

        Log.d("T7Perfermance", "BBS init initWebkit =  : " + (System.currentTimeMillis() - webkitStartTime));
    }
}
