/*
 * Exercises WebviewCacheManager through a real screen built by BridgePage. Requests are pushed
 * through the engine's WebViewClient.shouldInterceptRequest, where a response means the file was
 * served from the cache and null means it was left to the network. Cache files live under
 * CacheDirs.CACHE_DIR by agent id, host and path, and a script's version goes into its name, so
 * main.js?v=7 is stored as main_7.js. The network tests run a JDK HttpServer on the loopback
 * address and poll the cache folder while idling the main looper, because downloads report back
 * through it. Each test signs in before the cache is readied.
 */
package com.baidu.hi.webapp.core.webview.cachemannager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.baidu.hi.dao.CacheRecordDao;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheDirs;
import com.baidu.hi.webapp.core.webview.cachemannager.pagecache.CacheRecord;
import com.baidu.hi.webapp.core.webview.views.BridgePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * A web app's page asks for its files: a script or style sheet the cache holds for the app (under
 * its host, path and version) is served from the cache; other kinds of files, and paths leaving
 * the app's folder, go to the network. When the app service gives an app with its page cache
 * settings, the app's page and the scripts and style sheets it names are fetched into the cache
 * ahead (from a server on this machine) and served from there.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewCacheManagerTest {

    /**
     * Used both to write fixtures and to decode responses, so byte lengths and compared text
     * agree.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Test
    public void aPagesCachedScriptIsServedFromTheCache() throws Exception {
        // Sign-in comes before startPreDownload, the same order the program follows.
        BridgePage.signIn(4004L);
        // After sign-in the program readies the cache (it starts empty).
        WebviewCacheManager.getInstance().startPreDownload();
        // The folder for agent 1234, host app.hi.example and path board, which is where the
        // default BridgePage page looks.
        File dir = new File(CacheDirs.CACHE_DIR + "1234/app.hi.example/board");
        // A request for main.js with v=7 maps to this file name.
        write(new File(dir, "main_7.js"), "var board = 1;");
        // A cached image that is on disk yet never served, because only scripts and style sheets
        // are.
        write(new File(dir, "logo.png"), "png");
        // A script at the cache root, outside every app folder, that only a path with .. segments
        // could reach.
        write(new File(CacheDirs.CACHE_DIR + "secret.js"), "var secret;");

        BridgePage page = new BridgePage();
        // The WebViewClient the screen installed on its engine, which is what the engine calls for
        // each resource.
        android.webkit.WebViewClient client = shadowOf(page.engine).getWebViewClient();

        // The query's v=7 selects main_7.js in the board folder.
        WebResourceResponse script = client.shouldInterceptRequest(page.engine,
                "https://app.hi.example/board/main.js?v=7");
        assertEquals("text/javascript", script.getMimeType());
        assertEquals("var board = 1;", read(script.getData()));

        // null: image files go to the network even when a copy is on disk.
        assertNull(client.shouldInterceptRequest(page.engine, "https://app.hi.example/board/logo.png"));
        // v=8 names main_8.js, which is not in the cache.
        assertNull(client.shouldInterceptRequest(page.engine, "https://app.hi.example/board/main.js?v=8"));
        // The .. segments would climb from the app folder to the cache root; such a path is not
        // served from the cache.
        assertNull(client.shouldInterceptRequest(page.engine, "https://app.hi.example/../../secret.js"));
    }

    @Test
    public void anAppsPageAndItsScriptsArePreDownloadedThenServedFromTheCache() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server on
        // this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve(server, "/board/index.html",
                "<html><head><script src=\"main.js?v=7\"></script><link rel=\"stylesheet\" href='style.css'>"
                        + "</head><body>Board</body></html>");
        serve(server, "/board/main.js", "var board = 1;");
        serve(server, "/board/style.css", "body { margin: 0; }");
        // The page's base address; the page's relative links main.js?v=7 and style.css resolve
        // against it.
        String base = "http://localhost:" + server.getAddress().getPort() + "/board/";
        // The app service names app 1234, then gives its page and its page cache settings.
        serve(server, "/eapp/v3/app/ids", "{\"code\":200,\"md5\":\"m1\",\"apps\":[{\"agent_id\":1234,\"lm\":1}]}");
        // lm is the current time in seconds, so the app's details count as fresh. web_cache is
        // itself a JSON string, which is why its quotes are escaped twice. Its duration of 86400
        // seconds is one day.
        serve(server, "/eapp/v3/app/get", "{\"apps\":[{\"agent_id\":1234,\"type\":2,\"name\":\"Board\",\"lm\":"
                + System.currentTimeMillis() / 1000 + ",\"frame_type\":1,\"frame_url\":\"" + base + "index.html\","
                + "\"web_cache\":\"{\\\"is_cache\\\":1,\\\"duration\\\":86400}\"}]}");
        server.start();
        // Requests for the im.example domain go to the local server instead, so refreshEapps
        // reaches the ids and get handlers above.
        HttpClientMgr.getInstance().setHostReplacement("{\"domains\":[{\"ori_domain\":\"im.example\",\"endpoint\":\"http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "\"}]}");
        // The user agent Android's runtime gives every program; downloads send it.
        String agent = System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        try {
            BridgePage.signIn(4004L);
            // After sign-in the program fetches the user's apps.
            EappLogic.getInstance().refreshEapps();

            // The host part is localhost, taken from the page's address and not from the app
            // service's domain.
            File dir = new File(CacheDirs.CACHE_DIR + "1234/localhost/board");
            File script = new File(dir, "main_7.js");
            File style = new File(dir, "style.css");
            // The page comes first; the files it names follow once it is in.
            for (int i = 0; i < 500 && (script.length() < 14 || style.length() < 19); i++) {
                Thread.sleep(20);
                // The download's answers come back through the main thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The style sheet is checked on disk; the script is checked by being served below.
            assertEquals("body { margin: 0; }", read(new FileInputStream(style)));

            // The app opens: its page's script comes from the cache.
            BridgePage app = new BridgePage(base + "index.html");
            WebResourceResponse served = shadowOf(app.engine).getWebViewClient()
                    .shouldInterceptRequest(app.engine, base + "main.js?v=7");
            assertEquals("text/javascript", served.getMimeType());
            assertEquals("var board = 1;", read(served.getData()));
        } finally {
            // An empty domain list removes the redirect, so later tests are not sent to the
            // stopped server.
            HttpClientMgr.getInstance().setHostReplacement("{}");
            // stop(0) closes at once without waiting for open exchanges.
            server.stop(0);
            if (agent == null) {
                System.clearProperty("http.agent");
            } else {
                System.setProperty("http.agent", agent);
            }
        }
    }

    @Test
    public void closingAnAppWhoseStoredRecordNamesNoFilesFetchesItsPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve(server, "/desk/index.html", "<html><body>Desk</body></html>");
        server.start();
        String agent = System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        try {
            String base = "http://localhost:" + server.getAddress().getPort() + "/desk/";
            BridgePage.signIn(4005L);
            // App 1234's record as the page cache stores it (no files named), then the program
            // starts anew and readies the cache from storage.
            CacheRecordDao.getInstance().update(new CacheRecord.Builder(1234L, "localhost",
                    System.currentTimeMillis(), 86400000L, base + "index.html")
                    .setFileNames(new ArrayList<String>()).build());
            // Setting the singleton's private instance field to null makes getInstance construct a
            // new manager instead of reusing one left by an earlier test.
            Field instance = WebviewCacheManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The new manager starts from the stored record written above, whose file list is
            // empty.
            WebviewCacheManager.getInstance().startPreDownload();

            // The user opens the app and closes it: its page is fetched into the cache.
            new BridgePage(base + "index.html").controller.pause().stop().destroy();
            File page = new File(CacheDirs.CACHE_DIR + "1234/localhost/desk/index.html");
            // Up to 10 s; 30 bytes is the full length of the Desk page.
            for (int i = 0; i < 500 && page.length() < 30; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("<html><body>Desk</body></html>", read(new FileInputStream(page)));
        } finally {
            server.stop(0);
            if (agent == null) {
                System.clearProperty("http.agent");
            } else {
                System.setProperty("http.agent", agent);
            }
        }
    }

    /**
     * createContext matches every request path that starts with the given path. Each request gets
     * status 200 and the fixed body, with a length counted in UTF-8 bytes rather than characters.
     */
    private static void serve(HttpServer server, String path, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes(UTF8);
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                // Closing the response body ends the exchange.
                out.write(bytes);
                out.close();
            }
        });
    }

    private static void write(File file, String text) throws Exception {
        // Missing parent folders are created first, so fixtures can be written into a cache that
        // is still empty.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(UTF8));
        out.close();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        // Copies 256 bytes at a time until read reports the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Decoded as UTF-8, matching how write encodes.
        return new String(out.toByteArray(), UTF8);
    }
}
