/*
 * Lazily loads the web apps' JS core from the app's files directory and caches it in one
 * process-wide instance. getInstance builds that instance under double-checked locking. getJsCore
 * keeps reading the file until a read succeeds, then keeps the text.
 */
package com.baidu.hi.webapp.core.webview;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;

import java.io.File;
import java.nio.charset.Charset;

/**
 * The JS core the web apps' pages run on, injected into a page once it has loaded. It is kept
 * with the apps' common resources (files/BaiduHi/common/webapp/core.js) and read once, when
 * first asked for.
 */
public final class JsCoreManager {
    private static final String TAG = "JsCoreManager";

    private static final String CORE_FILE = "BaiduHi/common/webapp/core.js";

    /**
     * volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile JsCoreManager instance;

    private String jsCore;

    private JsCoreManager() {
    }

    public static JsCoreManager getInstance() {
        if (instance == null) {
            synchronized (JsCoreManager.class) {
                if (instance == null) {
                    instance = new JsCoreManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the core script; null while it is not there (it is looked for again on the next
     * call)
     */
    public synchronized String getJsCore() {
        // Only a successful read is cached. A missing file, or no application context yet, leaves
        // jsCore null, so the next call tries again. synchronized keeps two threads from reading
        // the file at once.
        if (jsCore == null && HiApplication.context != null) {
            byte[] data = FileUtil3.readFile(new File(HiApplication.context.getFilesDir(), CORE_FILE));
            if (data != null) {
                jsCore = new String(data, Charset.forName("UTF-8"));
            } else {
                LogUtil.d(TAG, "no js core at " + CORE_FILE);
            }
        }
        return jsCore;
    }
}
