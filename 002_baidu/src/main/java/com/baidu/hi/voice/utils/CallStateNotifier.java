/*
 * Singleton broadcaster that passes one flag, whether the callee's desktop client is offline, to
 * every registered listener. Listeners sit in a copy-on-write list, so a listener may register or
 * unregister while a notification is going out.
 */
package com.baidu.hi.voice.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands on call-state news that the call screens need beyond VoiceManager's events: whether the
 * callee's desktop client answered an outgoing two-party call with a ring receipt.
 */
public class CallStateNotifier {

    /**
     * Told when the callee's desktop client is found offline or online.
     */
    public interface Listener {

        /**
         * @param desktopOffline true when the callee's desktop client sent no ring receipt
         */
        void onDesktopOnlineChanged(boolean desktopOffline);
    }

    private static final CallStateNotifier INSTANCE = new CallStateNotifier();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static CallStateNotifier getInstance() {
        return INSTANCE;
    }

    private CallStateNotifier() {
    }

    public void register(Listener listener) {
        // Registering the same listener twice still gives one callback per notification.
        listeners.addIfAbsent(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyDesktopOnlineChanged(boolean desktopOffline) {
        // Iteration walks a snapshot of the list, so listeners run on the caller's thread in
        // registration order.
        for (Listener listener : listeners) {
            listener.onDesktopOnlineChanged(desktopOffline);
        }
    }
}
