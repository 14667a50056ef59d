/*
 * Checks NetDetector.isInternalNetwork against servers on the loopback address, trying a 200
 * answer, a 404 answer and a port whose socket is already closed. serveOnce starts a daemon thread
 * that accepts one connection, reads the request and writes a fixed status line with an empty
 * body. It then returns the probe URL for that server's port.
 */
package com.baidu.hi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The internal-network probe asks the test address and counts a 2xx answer as being inside;
 * an error status or no answer at all counts as outside. The server is on this machine only.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDetectorTest {

    /**
     * The server must already be bound, because the returned URL uses its local port.
     */
    private static String serveOnce(final ServerSocket server, final String statusLine) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    byte[] buf = new byte[4096];
                    // A single read of up to 4096 bytes; the request is read but never parsed
                    // before the answer is written.
                    in.read(buf);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 0 and Connection close tell the client that the answer ends
                    // after the headers.
                    out.write((statusLine + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                } catch (Exception ignored) {
                    // the probe's own outcome is what the test checks
                }
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM running after the test.
        thread.setDaemon(true);
        thread.start();
        return "http://localhost:" + server.getLocalPort() + "/probe";
    }

    @Test
    public void successfulAnswerMeansInternalNetworkAndErrorOrSilenceDoNot() throws Exception {
        // Port 0 takes any free port, and a backlog of 1 is enough for the single probe.
        // Try-with-resources closes each server after its check.
        try (ServerSocket ok = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertTrue(NetDetector.isInternalNetwork(serveOnce(ok, "HTTP/1.1 200 OK")));
        }
        try (ServerSocket notFound = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            assertFalse(NetDetector.isInternalNetwork(serveOnce(notFound, "HTTP/1.1 404 Not Found")));
        }
        int closedPort;
        // The socket is closed at once, so nothing listens on the port when the probe connects.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        assertFalse(NetDetector.isInternalNetwork("http://localhost:" + closedPort + "/probe"));
    }
}
