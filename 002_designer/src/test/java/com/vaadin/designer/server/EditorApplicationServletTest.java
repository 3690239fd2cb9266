package com.vaadin.designer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The editor servlet on the designer's Jetty server, on loopback.
 */
public class EditorApplicationServletTest {

    /** The server as a plug-in runs it, set to this machine and a free port. */
    private static class LoopbackServer extends AbstractEditorApplicationServer {
        private int port;

        LoopbackServer() {
            addServlet(new EditorApplicationServlet((request, response) -> null, false),
                    Arrays.asList("/*", "/VAADIN/*"));
        }

        @Override
        protected String getCurrentAddress() {
            return "127.0.0.1";
        }

        @Override
        protected int getCurrentPort() {
            return port;
        }

        @Override
        protected void portWasChangedAfterStart(int newPort) {
            super.portWasChangedAfterStart(newPort);
            port = newPort;
        }
    }

    @Test
    public void servesTheEditorOfARegisteredDesign() throws IOException {
        LoopbackServer server = new LoopbackServer();
        try (TestDesign design = new TestDesign("mydesign", TestDesign.html(
                "<vaadin-vertical-layout><vaadin-absolute-layout/></vaadin-vertical-layout>"))) {
            ViewPortService viewPort = ServiceFactory.getService("mydesign", ViewPortService.class);
            viewPort.setProjectName("project");
            viewPort.setDesignName("mydesign");
            server.registerContextPath("mydesign");
            String base = "http://127.0.0.1:" + server.port + "/mydesign?editor";

            String page = request(base, "GET");
            assertTrue(page, page.contains("<title>project/mydesign.html</title>"));
            assertTrue(page, page.contains("com.vaadin.designer.VisualDesignerApplicationWidgetset"));

            // the browser's first request creates the editor UI with the design's layouts
            String init = request(base + "&v-browserDetails=1&theme=reindeer&v-wn=w&v-loc="
                    + "http://127.0.0.1/mydesign%3Feditor%23!edit&v-cw=800&v-ch=600", "POST");
            assertTrue(init, init.contains("v-uiId"));
            assertTrue(init, init.contains("com.vaadin.designer.server.layouts.EditableVerticalLayout"));
            assertTrue(init, init.contains("com.vaadin.designer.server.layouts.EditableAbsoluteLayout"));
        } finally {
            server.unregisterContextPath("mydesign");
        }
    }

    private static String request(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
