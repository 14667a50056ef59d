/*
 * Stores a Session's account, login token, EAP token and uid in SharedPreferences under fixed keys
 * and reads them back. The access token is neither written nor read.
 */
package com.baidu.eap.lib.internal;

import android.content.SharedPreferences;

import com.baidu.eap.lib.models.Session;

public class SessionPrefs {
    public static Session readSession(SharedPreferences sp) {
        Session session = new Session();
        session.setAccount(sp.getString("account", null));
        session.setLoginToken(sp.getString("loginToken", null));
        session.setEapToken(sp.getString("eapToken", null));
        // A missing uid reads as -1, which makes Session.isAvailable return false.
        session.setUid(sp.getLong("uid", -1));
        return session;
    }

    public static void writeSession(SharedPreferences sp, Session session) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("account", session.getAccount());
        editor.putString("loginToken", session.getLoginToken());
        editor.putString("eapToken", session.getEapToken());
        editor.putLong("uid", session.getUid());
        editor.apply();
    }
}
