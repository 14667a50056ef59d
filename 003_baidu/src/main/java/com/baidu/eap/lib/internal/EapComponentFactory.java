/*
 * Builds and holds the SDK's object graph in one lazily created instance. initialize stores the
 * config, and configure wires the network client, RSA encryptor, session manager and binding
 * service. Control then passes to the session manager, whose didInit starts the boot thread. The
 * getters return components only after initialize has completed.
 */
package com.baidu.eap.lib.internal;

import android.content.Context;

import com.baidu.bpit.android.servicelocator.AbsComponentFactory;
import com.baidu.bpit.android.utils.AndroidFiles;
import com.baidu.bpit.android.utils.Streams;
import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.IEAPSessionManager;
import com.baidu.eap.lib.a.a.a.SecretHolder;
import com.baidu.eap.lib.a.a.b.RsaEncryptor;
import com.baidu.eap.lib.network.NetworkClient;
import com.baidu.eap.lib.network.SignatureManager;

import java.io.IOException;

public class EapComponentFactory extends AbsComponentFactory {
    private static EapComponentFactory instance;
    private AppConfig config;

    private SessionManager sessionManager;
    private BindingService bindingService;

    private boolean configured;

    public static EapComponentFactory getInstance() {
        if (instance == null) {
            instance = new EapComponentFactory();
        }

        return instance;
    }

    public void initialize(AppConfig config) {
        // Later calls are ignored even if they pass a different config. If configure throws, the
        // flag stays false and initialize can be called again.
        if (configured) {
            return;
        }

        this.config = config;
        init();
        configure();
        configured = true;
        // This runs after the flag is set, so the boot thread is started at most once per
        // successful initialization.
        onConfigureFinished();
    }
    
    private NetworkClient networkClient;
    private SignatureManager networkSettings;

    @Override
    protected void configure() {
        Context context = config.getContext();

        networkSettings = new SignatureManager(config);
        networkClient = new NetworkClient(config, networkSettings);

        SecretHolder secretHolder = new SecretHolder("baby");

        byte[] pubKey;
        // The key file must hold X.509-encoded public key bytes, because RsaCipher decodes them
        // with X509EncodedKeySpec. A read failure aborts initialization with
        // IllegalArgumentException.
        try {
            pubKey = Streams.byteArrayFromInputStream(
                    AndroidFiles.openFileInputStreamFromUrl(context, config.getPubKeyUri()));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read public_key from " + config.getPubKeyUri(), e);
        }

        RsaEncryptor encryptor = new RsaEncryptor(pubKey);

        SessionHolder sessionHolder = new SessionHolder(config);
        AuthService ticketHandler = new AuthService(config, networkClient, encryptor);

        EAPLocalReceiver receiver = new EAPLocalReceiver();

        // The boot thread receives the factory and asks it for the session manager only when it
        // runs, after sessionManager has been assigned below.
        BootThread bootThread = new BootThread(this);

        sessionManager = new SessionManager(config.getContext(), config, ticketHandler,
                sessionHolder, receiver, secretHolder, bootThread);

        BindErrorTipsFetcher bindErrorTipsFetcher = new BindErrorTipsFetcher(networkClient);

        bindingService = new BindingService(bindErrorTipsFetcher, secretHolder);
    }

    public IEAPSessionManager getSessionManager() {
        return sessionManager;
    }

    public BindingService getBindingService() {
        return bindingService;
    }

    @Override
    protected void onConfigureFinished() {
        sessionManager.didInit();
    }
}
