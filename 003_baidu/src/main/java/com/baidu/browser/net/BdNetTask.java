/*
 * One configurable HTTP request run on a BdNet pool thread. perform opens an HttpURLConnection and
 * sends a POST body if there is one. It follows redirects by hand, then streams the body in
 * chunks, reporting each step to the net's listener. stop may be called from any thread: it sets a
 * flag that each stage checks and disconnects the live connection.
 */
package com.baidu.browser.net;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request of a {@link BdNet}: set it up, start it, and its listener hears how it goes.
 * A stopped task says nothing more.
 */
public class BdNetTask {

    /**
     * Five redirects in a row are followed; a sixth 3xx is reported as ERROR_REDIRECT.
     */
    private static final int MAX_REDIRECTS = 5;
    private static final int BUFFER_SIZE = 4096;

    private final BdNet net;
    private String url;
    private BdNet.HttpMethod method = BdNet.HttpMethod.METHOD_GET;
    private byte[] content;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String cookies;
    private Object setting;
    private int connectionTimeOut = 30000;
    private int readTimeOut = 30000;
    /**
     * Volatile because stop and getConnection run on caller threads while perform runs on a pool
     * thread.
     */
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    BdNetTask(BdNet net, String url) {
        this.net = net;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(BdNet.HttpMethod method) {
        this.method = method;
    }

    /** The body a POST sends. */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public void addHeaders(String name, String value) {
        headers.put(name, value);
    }

    /** Cookies sent with the request, as a Cookie header's value; more are joined with "; ". */
    public void addCookies(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        // For example, adding a=1 then b=2 gives "a=1; b=2".
        cookies = TextUtils.isEmpty(cookies) ? cookie : cookies + "; " + cookie;
    }

    /** A value the caller keeps with the task. */
    public void setSetting(Object setting) {
        this.setting = setting;
    }

    public Object getSetting() {
        return setting;
    }

    public void setConnectionTimeOut(int millis) {
        connectionTimeOut = millis;
    }

    public void setReadTimeOut(int millis) {
        readTimeOut = millis;
    }

    /** @return the connection of the answer, once the task has one */
    public HttpURLConnection getConnection() {
        return connection;
    }

    public void start() {
        // Clears the stop flag, so a stopped task can be started again; it then runs from its
        // current url, which earlier redirects may have changed.
        stopped = false;
        net.run(this);
    }

    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting can make a blocked read or write on the pool thread throw IOException.
            // fail() then reports nothing, because the flag is already set.
            c.disconnect();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    void perform() {
        INetListener l = net.getEventListener();
        // With no listener nothing is sent or received at all, yet BdNet still counts the task as
        // finished.
        if (l == null || stopped) {
            return;
        }
        l.onNetTaskStart(net, this);
        // Stays -1 until a response code is read, so errors before any response report -1.
        int code = -1;
        try {
            for (int redirects = 0; ; redirects++) {
                l.onNetStateChanged(net, this, BdNet.NetState.STATE_CONNECTING, 0);
                HttpURLConnection c = open();
                connection = c;
                if (method == BdNet.HttpMethod.METHOD_POST && content != null) {
                    send(c, l);
                }
                code = c.getResponseCode();
                if (stopped) {
                    return;
                }
                l.onNetStateChanged(net, this, BdNet.NetState.STATE_CONNECTED, 0);
                l.onNetResponseCode(net, this, code);
                // Only a 3xx with a Location header is treated as a redirect. A 3xx without one
                // leaves the loop and, being below 400, goes on to receive.
                if (code >= 300 && code < 400 && c.getHeaderField("Location") != null) {
                    if (redirects >= MAX_REDIRECTS || !l.onNetRedirect(net, this, code)) {
                        l.onNetDownloadError(net, this, BdNet.NetError.ERROR_REDIRECT, code);
                        return;
                    }
                    // The Location is resolved against the current url, so a relative path works;
                    // the task's url changes for all later steps.
                    url = new URL(new URL(url), c.getHeaderField("Location")).toString();
                    c.disconnect();
                    continue;
                }
                break;
            }
            l.onNetReceiveHeaders(net, this);
            if (stopped) {
                return;
            }
            // 4xx and 5xx responses end here, after the headers were reported, and their body is
            // not read.
            if (code >= 400) {
                l.onNetDownloadError(net, this, BdNet.NetError.ERROR_HTTP, code);
                return;
            }
            receive(l);
            if (!stopped) {
                l.onNetStateChanged(net, this, BdNet.NetState.STATE_DONE, 100);
                l.onNetTaskComplete(net, this);
            }
        } catch (MalformedURLException e) {
            // open() also throws this for a scheme other than HTTP, and so does a bad Location. It
            // is caught before IOException, which it extends.
            fail(l, BdNet.NetError.ERROR_MALFORMED_URL, code);
        } catch (SocketTimeoutException e) {
            fail(l, BdNet.NetError.ERROR_TIMEOUT, code);
        } catch (IOException e) {
            fail(l, BdNet.NetError.ERROR_IO, code);
        } finally {
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private void fail(INetListener l, BdNet.NetError error, int code) {
        // Errors after stop() come from the forced disconnect and are not reported.
        if (!stopped) {
            l.onNetDownloadError(net, this, error, code);
        }
    }

    private HttpURLConnection open() throws IOException {
        URLConnection uc = new URL(url).openConnection();
        if (!(uc instanceof HttpURLConnection)) {
            // HTTPS connections subclass HttpURLConnection and pass; other schemes are rejected
            // here.
            throw new MalformedURLException("Not an http url: " + url);
        }
        HttpURLConnection c = (HttpURLConnection) uc;
        // Automatic redirects are off so that perform can count them, let the listener refuse them
        // and update the url.
        c.setInstanceFollowRedirects(false);
        c.setConnectTimeout(connectionTimeOut);
        c.setReadTimeout(readTimeOut);
        c.setRequestMethod(method == BdNet.HttpMethod.METHOD_POST ? "POST" : "GET");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            c.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!TextUtils.isEmpty(cookies)) {
            // Set after the custom headers, so non-empty cookies replace any Cookie header given
            // through addHeaders.
            c.setRequestProperty("Cookie", cookies);
        }
        return c;
    }

    private void send(HttpURLConnection c, INetListener l) throws IOException {
        c.setDoOutput(true);
        // A fixed length lets the body stream without being buffered. It has to be set before
        // getOutputStream opens the connection.
        c.setFixedLengthStreamingMode(content.length);
        OutputStream out = c.getOutputStream();
        try {
            for (int sent = 0; sent < content.length && !stopped; ) {
                int n = Math.min(BUFFER_SIZE, content.length - sent);
                out.write(content, sent, n);
                sent += n;
                // Reports the running total; for example, a 10000-byte body gives 4096, 8192, then
                // 10000.
                l.onNetUploadData(net, this, sent, content.length);
            }
            out.flush();
        } finally {
            out.close();
        }
        l.onNetUploadComplete(net, this);
    }

    private void receive(INetListener l) throws IOException {
        l.onNetStateChanged(net, this, BdNet.NetState.STATE_RECEIVING, 0);
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int n;
            // The stop flag is checked before each read, so a stopped task ends at the next chunk.
            while (!stopped && (n = in.read(buffer)) != -1) {
                // Each chunk is a fresh copy of exactly n bytes, which may be fewer than 4096, so
                // the listener may keep it while the buffer is reused.
                byte[] chunk = new byte[n];
                System.arraycopy(buffer, 0, chunk, 0, n);
                l.onNetReceiveData(net, this, chunk, n);
            }
        } finally {
            in.close();
        }
    }
}
