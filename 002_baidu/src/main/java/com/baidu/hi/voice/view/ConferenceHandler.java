/*
 * Handler for the conference fragment that reaches it only through a weak reference, so queued
 * messages don't keep a discarded fragment alive.
 */
package com.baidu.hi.voice.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ConferenceHandler extends Handler {
    private final WeakReference<ConferenceFragment> ownerRef;

    ConferenceHandler(ConferenceFragment conferenceFragment) {
        this.ownerRef = new WeakReference<>(conferenceFragment);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        ConferenceFragment conferenceFragment = this.ownerRef.get();
        // Once the fragment has been collected, messages are dropped; what 36886 triggers
        // refreshAdapter and any other value is ignored.
        if (conferenceFragment != null) {
            switch (message.what) {
                case 36886:
                    conferenceFragment.refreshAdapter();
                    return;
                default:
                    return;
            }
        }
    }
}
