package com.baidu.hi.common.chat.viewstub;

import android.os.Handler;
import android.view.View;

/**
 * The safety tip at the top of a chat with someone outside the user's circle: a contact of
 * another corp, or a stranger. The chat screen shows it when it opens such a chat and hides it
 * again when it is released.
 */
public interface SensorTipStub {

    /** The chatter is a contact of another corp. */
    int MODE_OTHER_CORP = 1;

    /** The chatter is not a friend. */
    int MODE_STRANGER = 0;

    /**
     * Shows the tip after delayMs (0 shows it at once) and hides it again a few seconds later.
     *
     * @param parentView the chat screen's root view
     * @param handler    the main-thread handler the delays run on
     * @param delayMs    wait before showing, used to let another bar go first
     * @param mode       MODE_OTHER_CORP or MODE_STRANGER
     */
    void show(View parentView, Handler handler, long delayMs, int mode);

    /**
     * Drops any pending show or hide and hides the tip after delayMs.
     */
    void reset(View parentView, Handler handler, long delayMs);
}
