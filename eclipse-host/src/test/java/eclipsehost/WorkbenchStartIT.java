package eclipsehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the assembled workbench the way the README does (run.sh, under Xvfb) on a fresh copy of
 * the shipped workspace with the design opened in the plug-in's editor, and checks what the host
 * bundle reports before it closes the workbench.
 */
public class WorkbenchStartIT {

    @Test
    public void workbenchStartsWithEveryBundleResolved() throws Exception {
        Assume.assumeTrue("needs Xvfb (or a DISPLAY)",
                System.getenv("DISPLAY") != null || onPath("Xvfb"));
        File target = new File("target");
        File report = new File(target, "it-report.txt");
        Files.deleteIfExists(report.toPath());
        File workspace = new File(target, "it-workspace");
        File configuration = new File(target, "it-configuration");
        delete(configuration.toPath());
        copyWorkspace(workspace);
        ProcessBuilder builder = new ProcessBuilder("bash", "run.sh", "--check",
                report.getAbsolutePath(), "--new-design", "OrderForm", "--open", "/demo/src/com/example/MainDesign.html",
                "--editor", "com.vaadin.designer.eclipse.editors.VaadinEditor");
        builder.environment().put("WORKSPACE_DIR", workspace.getAbsolutePath());
        builder.environment().put("CONFIG_DIR", configuration.getAbsolutePath());
        builder.redirectErrorStream(true);
        builder.redirectOutput(new File(target, "it-eclipse.log"));
        Process process = builder.start();
        if (!process.waitFor(4, TimeUnit.MINUTES)) {
            process.destroy();
            process.waitFor(30, TimeUnit.SECONDS);
        }
        assertEquals("run.sh exit code (log: target/it-eclipse.log)", 0, process.exitValue());

        List<String> lines = Files.readAllLines(report.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.toString(), lines.contains("visible-windows 1"));
        assertTrue(lines.toString(), lines.contains("project demo open=true"));
        assertTrue(lines.toString(), lines.contains(
                "preference demo serverAutomatic=false serverAddress=127.0.0.1"));
        for (String bundle : new String[] {"com.vaadin.designer", "org.eclipse.tools.stub",
                "com.vaadin.designer.editor", "org.apache.batik.css", "org.w3c.css.sac"}) {
            assertTrue(bundle, lines.stream().anyMatch(line -> line.startsWith("bundle " + bundle + " ")));
        }
        for (String line : lines) {
            // INSTALLED: the bundle did not resolve
            assertFalse(line, line.startsWith("bundle ") && line.endsWith(" INSTALLED"));
            assertFalse(line, line.startsWith("component-info ") && line.contains(" error "));
        }
        assertTrue(lines.toString(), lines.contains(
                "component-info com.vaadin.designer.editor com.vaadin.designer.ui.info.LabelInfo"));

        // the design opens in the plug-in's editor, whose page shows it, with the views beside it
        assertTrue(lines.toString(), lines.contains(
                "editor com.vaadin.designer.eclipse.editors.VaadinEditor MainDesign.html"));
        String page = lines.stream().filter(line -> line.startsWith("page ")).findFirst().orElse("");
        for (String text : new String[] {"Orders", "Customer", "Date", "Save"}) {
            assertTrue(page, page.contains(text));
        }
        // the new-design wizard made the design from its template, switched to the plug-in's
        // perspective and opened it (the companion class stays empty: saving needs a licence)
        assertTrue(lines.toString(), lines.contains("file /demo/src/com/example/OrderForm.html"));
        assertTrue(lines.toString(), lines.contains("file /demo/src/com/example/OrderForm.java"));
        assertTrue(lines.toString(), lines.contains(
                "perspective com.vaadin.designer.eclipse.VaadinPerspective"));
        assertTrue(lines.toString(), lines.contains("view org.eclipse.ui.views.ContentOutline "
                + "com.vaadin.designer.eclipse.views.HierarchyOutlineView"));
        assertTrue(lines.toString(), lines.contains("view org.eclipse.ui.views.PropertySheet "
                + "com.vaadin.designer.eclipse.views.PropertiesView"));
        assertTrue(lines.toString(), lines.contains("view org.eclipse.gef.ui.palette_view "
                + "com.vaadin.designer.eclipse.views.palette.ComponentPalette"));
    }

    /**
     * The shipped workspace with the demo project's jars, where the user has ticked "Hide these
     * messages" on the editor's browser warning (a modal dialog)
     */
    private static void copyWorkspace(File workspace) throws IOException {
        Path from = Paths.get("workspace");
        Path to = workspace.toPath();
        delete(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(from.relativize(file).toString()));
            }
        }
        Path lib = Files.createDirectories(to.resolve("demo/lib"));
        try (Stream<Path> jars = Files.list(Paths.get("target/demo-lib"))) {
            for (Path jar : (Iterable<Path>) jars::iterator) {
                Files.copy(jar, lib.resolve(jar.getFileName()));
            }
        }
        Files.write(to.resolve("demo/.settings/com.vaadin.designer.prefs"),
                "showBrowserErrors=false\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // and has chosen to switch to the designer's perspective for new designs without asking
        Path settings = Files.createDirectories(
                to.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"));
        Files.write(settings.resolve("com.vaadin.prefs"),
                "designer/showPerspectiveDialog=false\ndesigner/openPerspectiveForNewDesign=true\n"
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> old = Files.walk(path)) {
                old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    private static boolean onPath(String program) {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, program).canExecute()) {
                return true;
            }
        }
        return false;
    }
}
