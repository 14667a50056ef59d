/*
 * Creates TLS sockets for the Apache HTTP client from its own SSLContext, not from the context the
 * parent builds from the keystore. Both plain and layered socket creation use that context.
 * connectSocket binds, connects using the timeouts in the HTTP params, and then checks the host
 * name, and a failed check closes the socket before the error is rethrown.
 */
package com.baidu.hi.plugin.logcenter.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EasySSLSocketFactory extends SSLSocketFactory implements LayeredSocketFactory, SocketFactory {

    private SSLContext sslcontext = null;

    public EasySSLSocketFactory(final KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException,
        UnrecoverableKeyException, KeyManagementException {
        super(keystore);
        sslcontext = SSLContext.getInstance("TLS");

        // Null arguments select the platform's default key managers, trust managers and random
        // source.
        sslcontext.init(null, null, null);
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params)  throws IOException, UnknownHostException, ConnectTimeoutException{
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in by the caller is reused, and it must be an SSLSocket or the cast
        // throws ClassCastException.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

        // A negative local port with an address binds to port 0, so the system picks the port. A
        // positive port with no address binds on the wildcard address.
        if (localAddress != null || localPort > 0) {
            int bport;
            if (localPort < 0) {
                bport = 0;
            } else {
                bport = localPort;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, bport);
            sslsock.bind(isa);
        }

        // A timeout of zero in params means no limit for both the connect and the read timeout.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        verifyHost(host, sslsock);
        return sslsock;
    }

    /**
     * Uses the parent's hostname verifier, and closes the socket on failure so that an unverified
     * connection is never returned.
     */
    private void verifyHost(String host, SSLSocket sslsock) throws IOException {
        try {
            getHostnameVerifier().verify(host, sslsock);
        } catch (IOException e) {
            try {
                sslsock.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslcontext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(final Socket socket, final String host, final int port, final boolean autoClose) throws IOException,
            UnknownHostException {
        SSLSocket sslsock = (SSLSocket) sslcontext.getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHost(host, sslsock);
        return sslsock;
    }

    @Override
    public boolean equals(Object object) {
        // Every instance of exactly this class counts as equal, and hashCode matches this by
        // returning the class's hash.
        if (object != null && object.getClass().equals(EasySSLSocketFactory.class)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return EasySSLSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return true;
    }

}
