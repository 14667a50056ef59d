/*
 * Replaces HttpClientMgr's private static sClient, by reflection, with an OkHttpClient whose only
 * interceptor records each request and builds the response from a Server. chain.proceed is never
 * called, so no connection is opened. install returns the recorder, whose requests list the test
 * reads afterwards. uninstall puts null back in the field, and tests must call it once done or
 * later tests keep the intercepting client.
 */
package com.baidu.hi.logic;

import com.baidu.hi.http.HttpClientMgr;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * The program's HTTP client answered on this machine: each request the program makes is kept
 * (url and body) and answered by the test's server, so nothing leaves the machine.
 */
public final class LocalHttp {

    public interface Server {
        /** The answer's JSON for a request, or null for a 404. */
        String answer(String url, String body) throws Exception;
    }

    /**
     * Each entry is a two-element array, url then body, in arrival order; the list is synchronized
     * because the interceptor runs on whatever thread makes the request.
     */
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

    public static LocalHttp install(final Server server) throws Exception {
        final LocalHttp http = new LocalHttp();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String body = "";
                // Requests without a body, such as GETs, are recorded with the empty string as
                // their body.
                if (request.body() != null) {
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    // readUtf8 decodes the body as UTF-8 whatever content type the request
                    // declares.
                    body = buffer.readUtf8();
                }
                String url = request.url().toString();
                http.requests.add(new String[]{url, body});
                String answer;
                try {
                    // A Server exception is wrapped in IOException, the only checked type
                    // intercept may throw, so the program sees it as a failed call.
                    answer = server.answer(url, body);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // A null answer becomes a 404 with an empty body; any other answer becomes a 200
                // carrying that text as application/json.
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                        .code(answer == null ? 404 : 200).message(answer == null ? "Not Found" : "OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), answer == null ? "" : answer))
                        .build();
            }
        }).build();
        setClient(client);
        return http;
    }

    /** Gives the program back its own client, built again on its next request. */
    public static void uninstall() {
        try {
            setClient(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setClient(OkHttpClient client) throws Exception {
        // Looks the field up by its name, so if sClient is renamed in HttpClientMgr, install fails
        // with NoSuchFieldException.
        Field field = HttpClientMgr.class.getDeclaredField("sClient");
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, client);
    }
}
