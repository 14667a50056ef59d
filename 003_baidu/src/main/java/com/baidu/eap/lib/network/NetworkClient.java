/*
 * Sends ApiRequests as HTTP POSTs and turns a 200 reply into the request's response class. execute
 * resolves the request URI against the configured base URL and lets a ResponseHeaderListener fill
 * the header map. It then picks a path: requests with content post their own body to the full URI,
 * while the rest move the URI query into a form-encoded body, signed first when the request is a
 * SignedRequest. doHttpPost does the transfer and reports failures as negative codes instead of
 * throwing; execute turns any code other than 200 into an AuthException.
 */
package com.baidu.eap.lib.network;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.baidu.eap.lib.AppConfig;
import com.baidu.eap.lib.AuthException;
import com.baidu.eap.lib.b.Logger;
import com.baidu.eap.lib.b.UrlQueryParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class NetworkClient {
    private final AppConfig config;

    /**
     * Produces the sig parameter for SignedRequest queries.
     */
    private SignatureManager signer;

    public NetworkClient(AppConfig config, SignatureManager signer) {
        this.config = config;
        this.signer = signer;
    }

    /**
     * The query stays in the URL, and content, possibly null, is sent as the body unchanged.
     */
    private Pair<Integer, String> postToUri(@NonNull Uri uri,
                                            @Nullable Map<String, List<String>> headers,
                                            @Nullable String content) {
        return doHttpPost(headers, uri.toString(), content);
    }

    /**
     * The URL is sent without its query, and the encoded query becomes the request body.
     */
    private Pair<Integer, String> postSignedToUri(@NonNull Uri uri,
                                            @Nullable Map<String, List<String>> headers,
                                            boolean signed) {
        String urlStr = stripQuery(uri);
        String content = uri.getEncodedQuery();

        //如果需要签名，则用encoded query做签名处理。
        if (signed) {
            Map<String, List<String>> paramsMap = UrlQueryParser.parseQuery(content);
            // The signature covers the parameters parsed from the encoded query; a null signature
            // sends the query unsigned.
            String sig = signer.sign(paramsMap);

            if (sig != null) {
                uri = uri.buildUpon()
                        .appendQueryParameter("sig", sig)
                        .build();
                // Rebuilding the query puts sig last, so the body carries the original parameters
                // followed by sig.
                content = uri.getEncodedQuery();
            }
        }

        // Content-Type is then forced to form encoding, replacing any value a
        // ResponseHeaderListener put in the map.
        if (headers == null)
            headers = new HashMap<String, List<String>>();

        //登录和其他的消息是urlEncoded
        headers.put("Content-Type", Collections.singletonList("application/x-www-form-urlencoded"));

        Logger.debug("NetworkServicesend request :" + urlStr);
        return doHttpPost(headers, urlStr, content);
    }

    private String stripQuery(Uri uri_path) {
        String uriStr = uri_path.toString();
        int index = uriStr.indexOf("?");
        if (index > 0 && index < uriStr.length())
            uriStr = uriStr.substring(0, index);
        return uriStr;
    }

    /**
     * Compresses the bytes in 1024-byte chunks through NIO channels. compact keeps any bytes a
     * write left unconsumed, and closing the gzip channel finishes the stream, so bout is complete
     * before it is copied.
     */
    private byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(bytes.length);
        WritableByteChannel gzipCh = Channels.newChannel(new GZIPOutputStream(bout));
        ReadableByteChannel inCh = Channels.newChannel(new ByteArrayInputStream(bytes));

        ByteBuffer b = ByteBuffer.allocate(1024);
        while (inCh.read(b) > 0) {
            b.flip();
            gzipCh.write(b);
            b.compact();
        }
        inCh.close();
        gzipCh.close();

        return bout.toByteArray();
    }

    private String getBaseUrl() {
        return config.baseUrl;
    }

    /**
     * Returns a pair of status and body instead of throwing. The pair is 0 with a null body before
     * any attempt, or the HTTP status with the body on success. Otherwise it is -4 for an unknown
     * host, -2 for a timeout, -1 for other I/O failures or -5 for any other exception, each with a
     * null body. Once opened, the connection is disconnected in every case.
     */
    Pair<Integer, String> doHttpPost(@Nullable Map<String, List<String>> headers, String targetUrl, String params) {
        Pair<Integer, String> retVal = new Pair<Integer, String>(0, null);
        HttpURLConnection urlConn = null;

        try {
            urlConn = HttpConnector.getInstance().openConnection(targetUrl);
            String responseMessage = null;
            urlConn.setDoInput(true);

            // 设置发送方式为“POST”
            urlConn.setRequestMethod("POST");

            //设置语言
            urlConn.setRequestProperty("Accept-Language", config.getLocale().getLanguage());

            //设置User-Agent
            String userAgent = System.getProperty("http.agent");
            userAgent = (userAgent == null) ? "" : userAgent;
            // Example: an agent of Dalvik/2.1.0 gives "Dalvik/2.1.0 EAP-SDK/1.0"; a missing agent
            // leaves a leading space before EAP-SDK.
            userAgent = MessageFormat.format("{1}EAP-SDK/{0}",
                    "1.0", userAgent + " ");

            urlConn.setRequestProperty("User-Agent", userAgent);

            // 设置X-Requested-With
            urlConn.setRequestProperty("X-Requested-With", config.getContext().getPackageName());

            // 设置其他请求头。
            if (headers != null) {

                // setRequestProperty replaces earlier values for the same key, so only the last
                // value of each list is sent.
                for (String key : headers.keySet()) {
                    for (String value : headers.get(key)) {
                        urlConn.setRequestProperty(key, value);
                    }
                }
            }

            // determine if we need to write contents
            if(params != null) {
                urlConn.setDoOutput(true);

                byte[] outputContent = params.getBytes();

                // Compression applies only when the caller's headers asked for gzip encoding, and
                // is kept only if the result is smaller. Otherwise the header is reset to identity
                // and the plain bytes are sent.
                if ("gzip".equals(urlConn.getRequestProperty("Content-Encoding"))) {

                    byte[] gzipContent = gzip(outputContent);
                    if (gzipContent.length < outputContent.length)
                        outputContent = gzipContent;
                    else {
                        Logger.info("gzip refused, due to larger content it brought");
                        urlConn.setRequestProperty("Content-Encoding", "identity");
                    }

                }

                // 预备写入PostParams
                OutputStream outputStream = new BufferedOutputStream(urlConn.getOutputStream());
                outputStream.write(outputContent);
                outputStream.flush();
                outputStream.close();
            }
            // 获得返回值
            int responseCode = urlConn.getResponseCode();

            // HttpURLConnection.getInputStream throws for a status of 400 or more, so such replies
            // come back as -1 from the IOException handler rather than as their status.
            if (responseCode != 0) {
                StringBuilder response = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()), 8192);
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                reader.close();
                responseMessage = response.toString();
            }

            retVal = new Pair<Integer, String>(responseCode, responseMessage);
        } catch (java.net.UnknownHostException e) {
            e.printStackTrace();
            retVal = new Pair<Integer, String>(-4, null);
        } catch (java.net.SocketTimeoutException e) {
            e.printStackTrace();
            retVal = new Pair<Integer, String>(-2, null);
        } catch (IOException e) {
            e.printStackTrace();
            retVal = new Pair<Integer, String>(-1, null);
        } catch (Exception e) {
            e.printStackTrace();
            retVal = new Pair<Integer, String>(-5, null);
        } finally {
            if(urlConn != null)
                urlConn.disconnect();
        }
        return retVal;
    }


    /**
     * Sends once. A 200 reply is parsed as JSON and passed to the public JSONObject constructor of
     * request.responseClass(); any failure there, including a null or non-JSON body, throws
     * AuthException with code -5 and the cause attached. Any other code, such as -2 after a
     * timeout, leads to an AuthException carrying that code.
     */
    public <T extends ApiResponse> T execute(ApiRequest request)
            throws AuthException {

        int responseCode = 0;
        Uri uri = resolveUri(request);
        Map<String, List<String>> headers = new HashMap<String, List<String>>();

        if (request instanceof ResponseHeaderListener)
            ((ResponseHeaderListener) request).receiveHeaders(headers);

        for (int i = 0; i < 1; i++) {

            Pair<Integer, String> responsePair;
            if (request instanceof IRequestWithContent) {
                IRequestWithContent requestWithContent = (IRequestWithContent) request;
                String content = requestWithContent.getContentString();
                // For content requests the Content-Type comes from the request and overrides any
                // listener value.
                headers.put("Content-Type", Collections.singletonList(requestWithContent.getContentType()));

                responsePair = postToUri(uri, headers, content);

            }
            else
                responsePair = postSignedToUri(uri, headers, (request instanceof SignedRequest));

            responseCode = responsePair.first;
            Log.d("responsePair: ", "code = " + responsePair.first);
            Log.d("responsePair: ", "length = " + (responsePair.second == null ? 0 : responsePair.second.length()));

            if (responsePair.first == 200) {
                try {
                    Class cons = request.responseClass();
                    Constructor constructor = cons.getConstructor(JSONObject.class);
                    ApiResponse response = (ApiResponse) constructor.newInstance(new JSONObject(responsePair.second));
                    // The cast is unchecked: a mismatch between responseClass and the type the
                    // caller assigns to surfaces as a ClassCastException at the call site.
                    return (T) response;
                } catch (Exception e) {
                    AuthException exception = new AuthException(config.getContext(), -5);
                    exception.initCause(e);
                    throw exception;
                }
            }

            // The loop body runs once, so this 500 ms pause only delays the exception below.
            SystemClock.sleep(500);
        }

        throw new AuthException(config.getContext(), responseCode);
    }

    public
    Uri resolveUri(ApiRequest request) {
        Uri uri = request.uri();
        if (uri.isRelative()) {
            String base = getBaseUrl();
            if (!base.endsWith("/"))
                base += '/';
            String path = uri.toString();
            if (path.startsWith("/"))
                path = path.substring(1);

            uri = Uri.parse(base + path);
        }
        return uri;
    }
}
