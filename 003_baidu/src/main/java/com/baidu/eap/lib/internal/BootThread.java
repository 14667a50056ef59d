/*
 * Runs the session manager's start method on a background thread named BootLoader. SessionManager
 * starts this thread in didInit, and getSession waits for it to finish.
 */
package com.baidu.eap.lib.internal;

public class BootThread extends Thread {
    private final EapComponentFactory componentFactory;

    public BootThread(EapComponentFactory componentFactory) {
        super("BootLoader");
        this.componentFactory = componentFactory;
    }

    @Override
    public void run() {
        SessionManagerBase s = (SessionManagerBase) componentFactory.getSessionManager();
        s.start();
    }
}
