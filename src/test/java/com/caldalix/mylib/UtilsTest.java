/*
 * Checks Utils.getData against a JDK HttpServer on the loopback interface, and checks the install
 * timestamp that Utils keeps for the app under Robolectric. The server's handlers answer through
 * reply. After the server stops, the same base address must give null, just as a malformed URL
 * does.
 */
package com.caldalix.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void getDataReadsBodyFromLoopbackAndGivesNullWhenNoneCanBeRead() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below, so runs never clash
        // on a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> reply(exchange, 200, "hello from loopback"));
        server.createContext("/missing", exchange -> reply(exchange, 404, "no such page"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("hello from loopback", Utils.getData(base + "/ok"));
            // A non-2xx answer still gives its body.
            assertEquals("no such page", Utils.getData(base + "/missing"));
        } finally {
            // This sits in finally so the port is freed even when an assertion fails; the last
            // check relies on nothing listening there.
            server.stop(0);
        }

        assertNull(Utils.getData("not a url"));
        // Nothing listens there any more.
        assertNull(Utils.getData(base + "/ok"));
    }

    @Test
    public void installTimestampIsKeptFromTheFirstSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved by App at the start.
        long first = Utils.getInstallTimestamp(app);
        assertTrue(first > 0 && first <= System.currentTimeMillis());

        // The pause makes a fresh save differ by at least a millisecond, so equality below shows
        // the first value was kept rather than rewritten.
        Thread.sleep(5);
        Utils.saveInstallTimestamp(app);
        assertEquals(first, Utils.getInstallTimestamp(app));
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, which matches what is written next.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
