package com.vaadin.designer.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.server.AbstractEditorApplicationServer;
import com.vaadin.designer.server.EditorApplicationServlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The editor page in headless Chromium (skipped where no Chromium is installed): the compiled
 * widgetset renders the design, and dragging a component into another layout moves it in the
 * design.
 */
public class EditorPageTest {

    private static final String DESIGN = TestDesign.html(
            "<vaadin-vertical-layout size-full margin spacing>"
                    + "<vaadin-horizontal-layout spacing>"
                    + "<vaadin-button>Moved</vaadin-button></vaadin-horizontal-layout>"
                    + "<vaadin-vertical-layout spacing margin style-name=\"target\">"
                    + "<vaadin-label>Stays</vaadin-label></vaadin-vertical-layout>"
                    + "</vaadin-vertical-layout>");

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
    public void dragBetweenLayoutsMovesTheComponentInTheDesign() throws Exception {
        File chromium = new File("/usr/bin/chromium");
        assumeTrue("Chromium is not installed", chromium.canExecute());
        LoopbackServer server = new LoopbackServer();
        File profile = Files.createTempDirectory("chromium").toFile();
        Process browser = null;
        try (TestDesign design = new TestDesign("dragdesign", DESIGN)) {
            server.registerContextPath("dragdesign");
            browser = new ProcessBuilder(chromium.getPath(), "--headless", "--no-sandbox",
                    "--disable-gpu", "--disable-quic", "--no-first-run",
                    "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--user-data-dir=" + profile, "--window-size=1200,800",
                    "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=0",
                    "about:blank").redirectErrorStream(true).start();
            try (Page page = new Page(browser)) {
                page.call("Page.navigate", "url",
                        "http://127.0.0.1:" + server.port + "/dragdesign?editor#!edit");
                String button = "Array.from(document.querySelectorAll('.v-button'))"
                        + ".find(function(e){return e.textContent.indexOf('Moved')>=0;})";
                String target = "document.querySelector('.target')";
                page.waitFor("!!(" + button + ") && !!" + target);

                // press on the button, move in steps to the bottom of the other layout, release
                double[] from = page.point(button, 0.5);
                double[] to = page.point(target, 0.9);
                page.mouse("mousePressed", from);
                for (int i = 1; i <= 10; i++) {
                    page.mouse("mouseMoved", new double[] { from[0] + (to[0] - from[0]) * i / 10,
                            from[1] + (to[1] - from[1]) * i / 10 });
                    Thread.sleep(50);
                }
                page.mouse("mouseReleased", to);
                page.waitFor(target + ".textContent.indexOf('Moved')>=0");
            }
            String html = serialize(design);
            assertTrue(html, html.indexOf("Moved") > html.indexOf("Stays"));
        } finally {
            if (browser != null) {
                // /usr/bin/chromium is a script that starts the browser as its child
                browser.descendants().forEach(ProcessHandle::destroy);
                browser.destroy();
                browser.waitFor(10, TimeUnit.SECONDS);
            }
            server.unregisterContextPath("dragdesign");
            FileUtils.deleteQuietly(profile);
        }
    }

    private static String serialize(TestDesign design) {
        String[] html = new String[1];
        design.getModel().invoke((DesignModelReadOperation) access -> html[0] = access.serialize());
        return html[0];
    }

    /** The browser's page, driven through the DevTools protocol. */
    private static class Page implements WebSocket.Listener, AutoCloseable {
        private final Map<Integer, CompletableFuture<JsonObject>> replies = new ConcurrentHashMap<>();
        private final AtomicInteger ids = new AtomicInteger();
        private final StringBuilder message = new StringBuilder();
        private final WebSocket socket;

        Page(Process browser) throws Exception {
            BufferedReader output = new BufferedReader(
                    new InputStreamReader(browser.getInputStream()));
            Pattern listening = Pattern.compile("ws://127\\.0\\.0\\.1:(\\d+)/");
            String port = null;
            for (String line; port == null && (line = output.readLine()) != null;) {
                Matcher matcher = listening.matcher(line);
                port = matcher.find() ? matcher.group(1) : null;
            }
            HttpClient http = HttpClient.newHttpClient();
            String targets = http.send(HttpRequest.newBuilder(
                    URI.create("http://127.0.0.1:" + port + "/json/list")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            Matcher page = Pattern.compile("\"webSocketDebuggerUrl\"\\s*:\\s*\"(ws://[^\"]+/page/[^\"]+)\"")
                    .matcher(targets);
            assertTrue(targets, page.find());
            socket = http.newWebSocketBuilder().buildAsync(URI.create(page.group(1)), this)
                    .get(10, TimeUnit.SECONDS);
        }

        JsonObject call(String method, Object... params) throws Exception {
            int id = ids.incrementAndGet();
            JsonObject request = new JsonObject();
            request.addProperty("id", id);
            request.addProperty("method", method);
            JsonObject values = new JsonObject();
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] instanceof Number) {
                    values.addProperty((String) params[i], (Number) params[i + 1]);
                } else if (params[i + 1] instanceof Boolean) {
                    values.addProperty((String) params[i], (Boolean) params[i + 1]);
                } else {
                    values.addProperty((String) params[i], String.valueOf(params[i + 1]));
                }
            }
            request.add("params", values);
            CompletableFuture<JsonObject> reply = new CompletableFuture<>();
            replies.put(id, reply);
            socket.sendText(request.toString(), true);
            return reply.get(30, TimeUnit.SECONDS);
        }

        String eval(String expression) throws Exception {
            JsonObject result = call("Runtime.evaluate", "expression", expression,
                    "returnByValue", true).getAsJsonObject("result")
                    .getAsJsonObject("result");
            return result.has("value") ? result.get("value").getAsString() : null;
        }

        void waitFor(String condition) throws Exception {
            long end = System.currentTimeMillis() + 30000;
            while (!"true".equals(eval("String(" + condition + ")"))) {
                assertTrue("timed out waiting for " + condition,
                        System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }

        /** @return the point at the horizontal middle and the given height of the element */
        double[] point(String element, double height) throws Exception {
            String[] rect = eval("(function(r){return r.left+' '+r.top+' '+r.width+' '+r.height;})("
                    + element + ".getBoundingClientRect())").split(" ");
            return new double[] { Double.parseDouble(rect[0]) + Double.parseDouble(rect[2]) / 2,
                    Double.parseDouble(rect[1]) + Double.parseDouble(rect[3]) * height };
        }

        void mouse(String type, double[] at) throws Exception {
            call("Input.dispatchMouseEvent", "type", type, "x", at[0], "y", at[1], "button",
                    "left", "buttons", "mouseReleased".equals(type) ? 0 : 1, "clickCount", 1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            message.append(data);
            if (last) {
                JsonObject json = JsonParser.parseString(message.toString()).getAsJsonObject();
                message.setLength(0);
                if (json.has("id")) {
                    replies.remove(json.get("id").getAsInt()).complete(json);
                }
            }
            webSocket.request(1);
            return null;
        }

        @Override
        public void close() {
            socket.abort();
        }
    }
}
