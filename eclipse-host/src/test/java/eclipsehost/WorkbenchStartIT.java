package eclipsehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the assembled workbench the way the README does (run.sh, under Xvfb) on a fresh copy of
 * the shipped workspace, and checks what the host bundle reports before it closes the workbench.
 */
public class WorkbenchStartIT {

    @Test
    public void workbenchStartsWithEveryBundleResolved() throws Exception {
        Assume.assumeTrue("needs Xvfb (or a DISPLAY)",
                System.getenv("DISPLAY") != null || onPath("Xvfb"));
        File target = new File("target");
        File report = new File(target, "it-report.txt");
        Files.deleteIfExists(report.toPath());
        ProcessBuilder builder = new ProcessBuilder("bash", "run.sh", "--fresh", "--check",
                report.getAbsolutePath());
        builder.environment().put("WORKSPACE_DIR", new File(target, "it-workspace").getAbsolutePath());
        builder.environment().put("CONFIG_DIR", new File(target, "it-configuration").getAbsolutePath());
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
