package com.baidu.hi.share;

/**
 * A share handed to an outside app; destroy it once the app has answered.
 */
public interface ShareSession {
    /**
     * Releases the listener and SDK registration; after this no callback arrives.
     */
    void onDestroy();
}
