package com.vaadin.designer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.server.LoopbackServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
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
 * widgetset renders the design, dragging a component into another layout (an ordered layout, a
 * free grid cell, a new accordion or tab sheet tab) moves it in the design, and the dropped
 * component gets selected and can be resized with its handles, and stays selected with its size
 * shown when the page is reloaded; a grab that scrolls the page ends without a click.
 */
public class EditorPageTest {

    private static final String DESIGN = TestDesign.html(
            "<vaadin-vertical-layout size-full margin spacing>"
                    + "<vaadin-horizontal-layout spacing>"
                    + "<vaadin-button>Moved</vaadin-button><vaadin-button>ToCell</vaadin-button>"
                    + "<vaadin-button>ToFold</vaadin-button><vaadin-button>ToTab</vaadin-button>"
                    + "</vaadin-horizontal-layout>"
                    + "<vaadin-vertical-layout spacing margin style-name=\"target\">"
                    + "<vaadin-label>Stays</vaadin-label></vaadin-vertical-layout>"
                    + "<vaadin-grid-layout style-name=\"grid\"><row><column><vaadin-label>A"
                    + "</vaadin-label></column><column></column></row><row><column></column>"
                    + "<column><vaadin-label>B</vaadin-label></column></row></vaadin-grid-layout>"
                    + "<vaadin-accordion style-name=\"fold\"><tab caption=\"F\"><vaadin-label>"
                    + "F</vaadin-label></tab></vaadin-accordion>"
                    + "<vaadin-tab-sheet style-name=\"tabs\"><tab caption=\"T\"><vaadin-label>"
                    + "T</vaadin-label></tab></vaadin-tab-sheet>"
                    + "</vaadin-vertical-layout>");

    /**
     * The drags: component, style name of the target layout, its closing tag in the design, the
     * element the drop is on and where on it (parts of its width and height). Into a tab sheet or
     * an accordion the component lands in a new tab that the page shows once it is selected.
     */
    private static final String[][] DRAGS = {
            { "Moved", "target", "</vaadin-vertical-layout>", ".target", "0.5", "0.9" },
            { "ToCell", "grid", "</vaadin-grid-layout>", ".grid .layout-place-holder", "0.5",
                    "0.5" },
            { "ToFold", "fold", "</vaadin-accordion>", ".fold .v-accordion-item-caption", "0.5",
                    "0.85" },
            { "ToTab", "tabs", "</vaadin-tab-sheet>", ".tabs .v-tabsheet-tabitemcell", "0.9",
                    "0.5" } };

    /** What the IDE's palette drags: the design snippet of a component. */
    private static final String PALETTE_SNIPPET = TestDesign.html("<vaadin-button>Dropped</vaadin-button>");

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
                        "http://127.0.0.1:" + server.getPort() + "/dragdesign?editor#!edit");
                for (String[] drag : DRAGS) {
                    String button = "Array.from(document.querySelectorAll('%s .v-button'))"
                            + ".find(function(e){return e.textContent.indexOf('" + drag[0]
                            + "')>=0;})";
                    String target = "document.querySelector('" + drag[3] + "')";
                    page.waitFor("!!(" + String.format(button, "") + ") && !!" + target);
                    page.drag(page.point(String.format(button, ""), 0.5, 0.5), page.point(target,
                            Double.parseDouble(drag[4]), Double.parseDouble(drag[5])));
                    page.waitFor("!!(" + String.format(button, "." + drag[1]) + ")");
                }
                // the last dropped component is selected: its size in the info bar; its corner
                // handle resizes it
                String size = "document.querySelector('.v-infobar').textContent";
                page.waitFor(size + " == 'auto \u00d7 auto'");
                double[] corner = page.point("document.querySelector('.v-outline-se-border')",
                        0.5, 0.5);
                page.drag(corner, new double[] { corner[0] + 40, corner[1] });
                page.waitFor("/^\\d+px \u00d7 \\d+px$/.test(" + size + ")");
                // a reloaded page keeps the selection, and the info bar its size
                String resized = page.eval(size);
                page.eval("window.before = true");
                page.call("Page.reload");
                page.waitFor("!window.before && " + size + " == '" + resized + "'");
                // a palette item dragged in from the IDE: a native drop whose text is the snippet
                page.eval("(function(t, dt){var r = t.getBoundingClientRect();"
                        + "dt.setData('text/plain', " + new Gson().toJson(PALETTE_SNIPPET) + ");"
                        + "['dragenter', 'dragover', 'drop'].forEach(function(type){"
                        + "t.dispatchEvent(new DragEvent(type, {bubbles: true, cancelable: true,"
                        + " dataTransfer: dt, clientX: r.left + r.width / 2,"
                        + " clientY: r.top + r.height * 0.9}));});"
                        + "})(document.querySelector('.target'), new DataTransfer())");
                page.waitFor("!!Array.from(document.querySelectorAll('.target .v-button'))"
                        + ".find(function(e){return e.textContent == 'Dropped';})");
                // the IDE's mode switches: the preview shows the design without the editor's
                // handles, and the design view shows it again after it
                String dropped = "!!Array.from(document.querySelectorAll('.v-button'))"
                        + ".find(function(e){return e.textContent == 'Dropped';})";
                for (String mode : new String[] { "preview", "edit", "preview", "edit" }) {
                    page.eval("location.hash = '!" + mode + "'");
                    page.waitFor(dropped + ("preview".equals(mode)
                            ? " && !!document.querySelector('.designer-preview')"
                                    + " && !document.querySelector('.v-outline-se-border')"
                            : " && !document.querySelector('.designer-preview')"));
                }
                // a grab (space held while dragging) that ends on a tab's caption only scrolls:
                // the click that ends it reaches nothing, so the tab is not switched to
                String tab = "document.querySelector('.tabs .v-tabsheet-tabitemcell:not("
                        + ".v-tabsheet-tabitemcell-selected)')";
                page.eval("window.clicks = 0; " + tab
                        + ".addEventListener('click', function(){window.clicks++;})");
                double[] caption = page.point(tab, 0.5, 0.5);
                page.call("Input.dispatchKeyEvent", "type", "keyDown", "key", " ", "code", "Space",
                        "windowsVirtualKeyCode", 32, "text", " ");
                page.drag(caption, new double[] { caption[0] + 5, caption[1] + 3 });
                page.call("Input.dispatchKeyEvent", "type", "keyUp", "key", " ", "code", "Space",
                        "windowsVirtualKeyCode", 32);
                assertEquals("0", page.eval("String(window.clicks)"));
            }
            String html = serialize(design);
            for (String[] drag : DRAGS) {
                int start = html.indexOf("style-name=\"" + drag[1] + "\"");
                assertTrue(html, html.indexOf(drag[0]) > start
                        && html.indexOf(drag[0]) < html.indexOf(drag[2], start));
            }
            assertTrue(html, html.matches(
                    "(?s).*<vaadin-button width=\"\\d+px\" height=\"\\d+px\">\\s*ToTab.*"));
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
            JsonObject reply = call("Runtime.evaluate", "expression", expression,
                    "returnByValue", true);
            // while the page reloads, the browser may answer with an error (its context gone)
            if (!reply.has("result")) {
                return null;
            }
            JsonObject result = reply.getAsJsonObject("result").getAsJsonObject("result");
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

        /** @return the point at the given parts of the element's width and height */
        double[] point(String element, double width, double height) throws Exception {
            String[] rect = eval("(function(r){return r.left+' '+r.top+' '+r.width+' '+r.height;})("
                    + element + ".getBoundingClientRect())").split(" ");
            return new double[] { Double.parseDouble(rect[0]) + Double.parseDouble(rect[2]) * width,
                    Double.parseDouble(rect[1]) + Double.parseDouble(rect[3]) * height };
        }

        /** Presses, moves in steps to the other point, releases. */
        void drag(double[] from, double[] to) throws Exception {
            mouse("mousePressed", from);
            for (int i = 1; i <= 10; i++) {
                mouse("mouseMoved", new double[] { from[0] + (to[0] - from[0]) * i / 10,
                        from[1] + (to[1] - from[1]) * i / 10 });
                Thread.sleep(50);
            }
            mouse("mouseReleased", to);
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
