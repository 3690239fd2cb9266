package com.vaadin.designer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.CoreInfoService;
import com.vaadin.designer.model.DesignConverterUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelVetoException;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinSession;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The editor servlet on the designer's Jetty server, on loopback.
 */
public class EditorApplicationServletTest {

    @Test
    public void servesTheEditorOfARegisteredDesign() throws IOException {
        LoopbackServer server = new LoopbackServer();
        try (TestDesign design = new TestDesign("mydesign", TestDesign.html(
                "<vaadin-vertical-layout><vaadin-absolute-layout/></vaadin-vertical-layout>"))) {
            ViewPortService viewPort = ServiceFactory.getService("mydesign", ViewPortService.class);
            viewPort.setProjectName("project");
            viewPort.setDesignName("mydesign");
            server.registerContextPath("mydesign");
            String base = "http://127.0.0.1:" + server.getPort() + "/mydesign?editor";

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

    @Test
    public void servesTheExternalPreviewOfAnEclipseDesign() throws Exception {
        LoopbackServer server = new LoopbackServer();
        // as the Eclipse plug-in's EditorApplicationServerImpl registers a design
        EditorController controller = new EditorController("project");
        controller.setComponentInfoService(new CoreInfoService());
        controller.setDesignName("olddesign");
        controller.setRoot(DesignConverterUtil.parseHtml(TestDesign.html(
                "<vaadin-vertical-layout><vaadin-button>Go</vaadin-button></vaadin-vertical-layout>"),
                controller));
        server.getServlet().getEditorUIProvider().addController(controller, "olddesign");
        try {
            server.registerContextPath("olddesign");
            String base = "http://127.0.0.1:" + server.getPort() + "/olddesign";

            String page = request(base, "GET");
            assertTrue(page, page.contains("<title>project - olddesign.html</title>"));

            String init = request(base + "?v-browserDetails=1&theme=reindeer&v-wn=w&v-loc="
                    + "http://127.0.0.1/olddesign&v-cw=800&v-ch=600", "POST");
            assertTrue(init, init.contains("com.vaadin.designer.server.ExternalUI"));
            assertTrue(init, init.contains("com.vaadin.ui.Button"));
            assertEquals(0, controller.getExternalConnectionCount());

            // the open UI refuses a width its component can not take
            ComponentModel button = controller.getRoot().getChild(0);
            String width = button.getProperty(VaadinComponentProperties.WIDTH);
            try {
                button.setComponentProperty(VaadinComponentProperties.WIDTH, "wide");
                fail("the width was not vetoed");
            } catch (EditorModelVetoException e) {
                assertEquals(width, button.getProperty(VaadinComponentProperties.WIDTH));
            }
            button.setComponentProperty(VaadinComponentProperties.WIDTH, "120px");
            assertEquals("120px", button.getProperty(VaadinComponentProperties.WIDTH));
        } finally {
            server.unregisterContextPath("olddesign");
        }
    }

    @Test
    public void closingTheLastExternalPreviewForgetsItsSession() throws Exception {
        LoopbackServer server = new LoopbackServer();
        TestDesign design = new TestDesign("preview", TestDesign.html(
                "<vaadin-vertical-layout><vaadin-button>Go</vaadin-button></vaadin-vertical-layout>"));
        try {
            server.registerContextPath("preview");
            String base = "http://127.0.0.1:" + server.getPort() + "/preview";
            request(base, "GET");
            List<VaadinSession> sessions = new ArrayList<>();
            Method service = VaadinServlet.class.getDeclaredMethod("getService");
            service.setAccessible(true);
            ((VaadinService) service.invoke(server.getServlet()))
                    .addSessionInitListener(event -> sessions.add(event.getSession()));
            String init = request(base + "?v-browserDetails=1&theme=reindeer&v-wn=w&v-loc="
                    + "http://127.0.0.1/preview&v-cw=800&v-ch=600", "POST");
            assertTrue(init, init.contains("com.vaadin.ui.Button"));
            VaadinSession session = sessions.get(0);
            // as the UI provider lists the session of a browser on another machine
            ExternalUISessionAccessor.getInstance().addSession(session);
            session.lock();
            try {
                session.getUIs().iterator().next().close();
            } finally {
                session.unlock();
            }
            assertFalse(ExternalUISessionAccessor.getInstance().getSessions().contains(session));
        } finally {
            // the server stops (and ends the session) while the design is still open
            server.unregisterContextPath("preview");
            design.close();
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
