/*
 * Runs a JDK HttpServer on the loopback address at a free port and points the program's HTTP host
 * at it through a host replacement JSON. One handler serves every path: it reads the whole body,
 * records the request and answers with the body set for that path, or a code 500 object, always
 * with HTTP status 200. Tests set answers and read requests from their own thread while the server
 * records on its threads. The map is therefore concurrent and the list is guarded by its own lock.
 * close clears the replacement and stops the server.
 */
package com.baidu.hi.activities;

import com.baidu.hi.http.HttpClientMgr;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app service (Constant.EAPP_SERVER, v3/app/...) played on loopback: the program's host is
 * pointed here with HttpClientMgr.setHostReplacement. Each path gets the answer set for it (an
 * unset path gets an error code), and every request is kept as "path body".
 */
final class LoopbackAppService {

    /**
     * Guarded by synchronized on itself: the server thread appends and requests() copies.
     */
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    LoopbackAppService() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                // Reads to the end of the stream, so a body of any length is kept whole.
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(path + " " + body.toString("UTF-8"));
                }
                String answer = answers.get(path);
                // An unset path still gets HTTP 200. The failure is only in the JSON code field,
                // so callers see a parsed error rather than a transport one.
                byte[] out = (answer == null ? "{\"code\":500}" : answer).getBytes(StandardCharsets.UTF_8);
                // The length is the byte count of the UTF-8 body, so answers with non-ASCII text
                // are sized correctly.
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // Only im.example is replaced here. The port is read after start, from the bound address.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "\"}]}");
    }

    /** Points one more of the program's hosts here as well, e.g. "log.im.example". */
    LoopbackAppService alsoServes(String host) {
        String endpoint = "\"endpoint\":\"http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "\"";
        // Each call replaces the whole list with im.example plus this one host, so a second
        // alsoServes drops the host the first one added.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\"," + endpoint
                + "},{\"ori_domain\":\"" + host + "\"," + endpoint + "}]}");
        return this;
    }

    /**
     * The service lists two web apps, Mail (11) and Travel (12), among the usual apps (class 1,
     * "Usual apps", in that order): ids first, then their details.
     */
    LoopbackAppService listsTwoUsualApps() {
        // The ids answer lists agent ids 11 and 12 under class 1. The get answer returns their
        // details, built by webApp.
        answer("/eapp/v3/app/ids", "{\"code\":200,\"md5\":\"m1\",\"apps\":[{\"agent_id\":11,\"lm\":1},"
                + "{\"agent_id\":12,\"lm\":1}],\"app_classes\":[{\"class_id\":1,\"name\":\"Usual apps\","
                + "\"order\":1,\"agent_ids\":[11,12]}]}");
        answer("/eapp/v3/app/get", "{\"code\":200,\"apps\":[" + webApp(11, "Mail") + "," + webApp(12, "Travel") + "]}");
        return this;
    }

    /**
     * Builds one app's JSON with type 2, class 1 and a frame URL whose host starts with the
     * lowercased name, so Mail gives a host beginning with "mail".
     */
    private static String webApp(long agentId, String name) {
        return "{\"agent_id\":" + agentId + ",\"name\":\"" + name + "\",\"type\":2,\"class_id\":1,"
                + "\"spec_class_id\":1,\"lm\":1,\"frame_type\":1,\"frame_url\":\"https://" + name.toLowerCase()
                + ".example/\"}";
    }

    /** What the service answers on this path from now on, e.g. "/eapp/v3/app/ids". */
    void answer(String path, String body) {
        // A later call for the same path overwrites the earlier answer.
        answers.put(path, body);
    }

    /** The requests so far, as "path body". */
    List<String> requests() {
        synchronized (requests) {
            // Returns a copy, so callers can iterate while the server keeps recording.
            return new ArrayList<>(requests);
        }
    }

    void close() {
        // An empty replacement object drops the redirect set in the constructor and by alsoServes.
        HttpClientMgr.getInstance().setHostReplacement("{}");
        server.stop(0);
    }
}
