/*
 * Wraps the app context and keeps the collaborators a session manager needs: config, AuthService,
 * SessionHolder, SessionListener and SecretHolder, all supplied once through the constructor.
 * Subclasses reach them through the getters and must provide start, getSessionId and authenticate.
 * BootThread casts the factory's session manager to this type so that it can call the
 * package-private start.
 */
package com.baidu.eap.lib.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.Nullable;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.IEAPSessionManager;
import com.baidu.eap.lib.SessionListener;
import com.baidu.eap.lib.a.a.a.SecretHolder;
import com.baidu.eap.lib.models.Ticket;

public abstract class SessionManagerBase extends ContextWrapper implements IEAPSessionManager {
    private final SecretHolder cipher;
    private final SessionListener receiver;
    private AppConfig config;
    private AuthService ticketHandler;
    /**
     * Volatile so each thread sees the current holder reference without taking a lock, which
     * getSessionId depends on.
     */
    private volatile SessionHolder sessionHolder;

    public SessionManagerBase(Context context, AppConfig config, AuthService ticketHandler,
            SessionHolder sessionHolder, SessionListener receiver, SecretHolder cipher) {
        super(context);
        this.config = config;
        this.ticketHandler = ticketHandler;
        this.sessionHolder = sessionHolder;
        this.receiver = receiver;
        this.cipher = cipher;
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    public AuthService getTicketHandler() {
        return ticketHandler;
    }

    protected SessionHolder getSessionHolder() {
        return sessionHolder;
    }

    public SessionListener getReceiver() {
        return receiver;
    }

    abstract void start();

    abstract public @Nullable
    String getSessionId();

    public abstract Boolean authenticate(Ticket ticket) throws AuthException;
}
