/*
 * Stand-in for the Baidu account (passport) SDK's SapiAccountManager, which can't be had here. It
 * keeps the configuration it is given; since the passport service can't be reached no sign-in
 * ever completes, so there is never a session: isLogin is false and getSession gives null.
 */
package com.baidu.sapi2;

import android.content.Context;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final SapiAccountService accountService = new SapiAccountService();
    private final SafeFacade safeFacade = new SafeFacade();
    private SapiConfiguration configuration;

    public interface SilentShareListener {
        void onComplete();
    }

    public interface ReceiveShareListener {
        String getShareContent();

        String getSource();
    }

    /** The device-risk checks of the security SDK, a service that can't be reached either. */
    public static class SafeFacade {
        public String getZidAndCheckSafe(Context context, String uid, int scene) {
            return null;
        }
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /** Login sharing between apps goes through the service; nothing is ever shared here. */
    public static void registerSilentShareListener(SilentShareListener listener) {
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public synchronized SapiConfiguration getConfignation() {
        return configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    public SafeFacade getSafeFacade() {
        return safeFacade;
    }

    public boolean isLogin() {
        return getSession() != null;
    }

    public SapiAccount getSession() {
        return null;
    }

    public String getSession(String key) {
        return null;
    }

    /** Ends the session, and tells the app that it ended; with no session there is nothing to end. */
    public void logout() {
        if (isLogin()) {
            PassportSDK.notifyLogout();
        }
    }
}
