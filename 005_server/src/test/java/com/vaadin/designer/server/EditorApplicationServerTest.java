package com.vaadin.designer.server;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

/**
 * The project's editor server as the IDE plug-in subclasses it, kept on this machine: address
 * detection off, the address set to 127.0.0.1 and the port left to the system.
 */
public class EditorApplicationServerTest {

    /** The plug-in's project settings for the server. */
    static class Settings {
        /**
         * Port 0 lets the system choose a free port; the server writes the chosen port back
         * through portWasChangedAfterStart.
         */
        String serverIp = "127.0.0.1";
        int serverPort = 0;
    }

    /** Reads address and port from the settings and writes back what the server ends up using. */
    static class ProjectServer extends AbstractEditorApplicationServer {
        private final Settings settings;

        ProjectServer(Settings settings) {
            this.settings = settings;
            setClassloader(getClass().getClassLoader());
            addServlet(new HttpServlet() {
                @Override
                protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                    response.getWriter().print("design at " + request.getRequestURI());
                }
            }, asList("/*", "/VAADIN/*"));
        }

        @Override
        protected String getCurrentAddress() {
            return settings.serverIp;
        }

        @Override
        protected int getCurrentPort() {
            return settings.serverPort;
        }

        @Override
        protected void portWasChangedAfterStart(int newPort) {
            // The superclass is informed first; then the settings are updated to what the server
            // now uses.
            super.portWasChangedAfterStart(newPort);
            settings.serverPort = newPort;
        }

        @Override
        protected void addressWasChangedAfterStart(String newAddress) {
            super.addressWasChangedAfterStart(newAddress);
            settings.serverIp = newAddress;
        }
    }

    private final Settings settings = new Settings();
    private final ProjectServer server = new ProjectServer(settings);

    @After
    public void stop() {
        // Unregisters only if the test left "design" registered; removing the last context stops
        // the server and frees its port.
        if (server.isContextPathRegistered("design")) {
            server.unregisterContextPath("design");
        }
    }

    @Test
    public void servesDesignsUntilTheLastIsClosed() throws Exception {
        List<String> events = new ArrayList<>();
        server.addServerListener(new ServerListener() {
            @Override
            public void hostChanged() {
                events.add("host changed");
            }

            @Override
            public void serverStarted() {
                events.add("started");
            }
        });
        // The first registration starts the server, and the second shares it.
        server.registerContextPath("design");
        server.registerContextPath("other");
        assertTrue(server.isRunning());
        int port = settings.serverPort;
        // Not 0: the server wrote back the port the system chose.
        assertNotEquals(0, port);
        String local = "http://localhost:" + port + "/design";
        // Editor and preview URLs use localhost, while the external URL uses the configured
        // address.
        assertEquals(local + "?editor#!edit", server.getEditableServerUrl("design"));
        assertEquals(local + "?editor&debug#!preview", server.getPreviewServerUrl("design", true));
        assertEquals("http://127.0.0.1:" + port + "/design", server.getExternalServerUrl("design"));
        assertEquals("design at /design", get(local));

        server.unregisterContextPath("design");
        // Still running while "other" is registered; it stops only when the last context goes.
        assertTrue(server.isRunning());
        assertFalse(server.isContextPathRegistered("design"));
        server.unregisterContextPath("other");
        assertFalse(server.isRunning());
        assertEquals(asList("started"), events);
        try {
            get(local);
            fail("still served after the last design was closed");
        } catch (IOException expected) {
            // the port is closed
        }
    }

    @Test
    public void busyPortFallsBackToAFreeLocalPort() throws Exception {
        // Keeps a localhost port bound (backlog 1) so the server can't take it; try-with-resources
        // releases it afterwards.
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            settings.serverPort = busy.getLocalPort();
            server.registerContextPath("design");
            assertTrue(server.isRunning());
            assertNotEquals(busy.getLocalPort(), settings.serverPort);
            // After the fallback, the address setting was rewritten to "localhost".
            assertEquals("localhost", settings.serverIp);
            assertEquals("http://localhost:" + settings.serverPort + "/design",
                    server.getExternalServerUrl("design"));
            assertEquals("design at /design", get(server.getInternalServerUrl("design")));
        }
    }

    private static String get(String url) throws IOException {
        // NO_PROXY sends the request straight to the local server.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
