/*
 * Encodes the parameters once, then opens an HttpURLConnection to the request url and sends them
 * as a form body for POST or as a query otherwise. The status and body go to the handler's
 * handleResponse, and any IOException becomes handleNetException with -1. The connection is always
 * disconnected in finally, and the whole call blocks the calling thread.
 */
package com.baidu.searchbox.aps.net.base;

import android.content.Context;
import android.net.Uri;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends requests to the plugin server, on the calling thread, and hands their outcome to a
 * {@link IResponseHandler}.
 */
public class NetExecutor {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;

    public NetExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Sends the parameters to the request's url, as a form (POST) or a query (GET).
     */
    public void send(RequestParams request, List<NameValuePair<?>> params, IResponseHandler handler,
            RequestInfo info) {
        String query = encode(params);
        HttpURLConnection connection = null;
        try {
            String url = request.getUrl();
            // Any method other than METHOD_POST is sent as a GET.
            boolean post = request.getMethod() == RequestParams.METHOD_POST;
            if (!post && query.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(query.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            String body = null;
            // Codes of 400 and above carry their body on the error stream, which may be null; the
            // body then stays null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                body = read(in);
            }
            handler.handleResponse(status, params, new HttpResult(status, body), info);
        } catch (IOException e) {
            if (BaseConfiger.isDebug()) {
                e.printStackTrace();
            }
            // -1 marks that no HTTP status was received.
            handler.handleNetException(-1, params, info);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(List<NameValuePair<?>> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair<?> pair : params) {
                // Null pairs and null names are skipped, and a null value is sent empty: [(q, "a
                // b"), (n, null)] encodes as "q=a%20b&n=".
                if (pair == null || pair.getName() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(Uri.encode(pair.getName())).append('=')
                        .append(Uri.encode(pair.getValue() == null ? "" : String.valueOf(pair.getValue())));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
