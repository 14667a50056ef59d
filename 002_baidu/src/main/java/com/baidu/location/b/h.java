/*
 * An Android Handler that passes each message whose what is 1 to its owner's d() method and
 * ignores all other codes.
 */
package com.baidu.location.b;

import android.os.Handler;
import android.os.Message;

class h extends Handler {

    final g owner;

    h(g g) {
        owner = g;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.owner.d();
                break;
            default:
                break;
        }
    }
}
