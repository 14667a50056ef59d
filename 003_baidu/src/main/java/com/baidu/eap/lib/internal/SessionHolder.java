/*
 * Session cache with write-through to SharedPreferences: setSession updates memory and storage
 * together, getSession fills the cache lazily from storage, and clearSession removes both. Java
 * monitors are reentrant, so methods that call each other inside synchronized(this) do not
 * deadlock.
 */
package com.baidu.eap.lib.internal;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.models.Session;

/**
 * Caches the session in memory and persists it in per-app private preferences; all access is
 * synchronized on this.
 */
public class SessionHolder extends ContextWrapper {

    /**
     * Null means either not loaded yet or no usable session; getSession then reads storage again.
     */
    private Session cachedSession;
    private final AppConfig config;

    public SessionHolder(AppConfig config) {
        super(config.getContext());
        this.config = config;
    }

    private SharedPreferences getSharedPreferences() {
        synchronized (this) {
            // The file name includes the app id, so each configured app keeps a separate session.
            return getSharedPreferences(".hi.session." + config.getAppId(), MODE_PRIVATE);
        }
    }

    public void setSession(@Nullable Session session) {
        synchronized (this) {
            cachedSession = session;
            if (session != null) {
                // SessionPrefs decides the key layout; this class only chooses the file.
                SessionPrefs.writeSession(getSharedPreferences(), session);
            } else {
                // Null clears the whole preference file, not just the session keys.
                getSharedPreferences().edit().clear().apply();
            }
        }
    }

    @Nullable
    public Session getSession() {
        synchronized (this) {
            // A stored session is cached only if usable; otherwise null is returned and storage is
            // read again on the next call.
            if (cachedSession == null) {
                Session session = SessionPrefs.readSession(getSharedPreferences());
                if (session != null && session.isAvailable())
                    cachedSession =  session;
            }
            return cachedSession;
        }
    }

    public boolean hasValidSession() {
        synchronized (this) {
            Session session = getSession();
            // Availability is checked again here even for a cached session, because a session
            // passed to setSession is cached without any check.
            return session != null && session.isAvailable();
        }
    }

    public void clearSession() {
        synchronized (this) {
            // Loads the cache first; setSession(null) then resets it and wipes storage.
            getSession();
            setSession(null);
        }
    }
}
