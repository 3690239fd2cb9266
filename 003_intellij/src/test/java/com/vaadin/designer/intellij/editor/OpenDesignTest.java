package com.vaadin.designer.intellij.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.license.LicenseState;
import com.vaadin.designer.services.license.LicenseValidationService;

import example.RunDesigner;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example start's way in: the plug-in's components from its plugin.xml, the hand-made example
 * project (a copy), and its design opened through the plug-in's file editor provider. The project's
 * window is not shown, but the editor makes a frame (its settings popup), so a display is needed:
 * under Xvfb (xvfb-run mvn test); without a display the tests are skipped.
 */
public class OpenDesignTest {

    private static final String DESIGN = "src/main/resources/com/example/MyDesign.html";

    private static Project project;
    private static File projectDir;
    private static FileEditor editor;

    @BeforeClass
    public static void openExampleDesign() throws Exception {
        assumeFalse("the editor needs a display", GraphicsEnvironment.isHeadless());
        projectDir = copyExample();
        RunDesigner ide = RunDesigner.start();
        project = ide.openProject(projectDir);
        editor = RunDesigner.openDesign(project, new File(projectDir, DESIGN));
    }

    @AfterClass
    public static void closeProject() {
        if (project != null) {
            RunDesigner.shutdown(project);
        }
    }

    private static File copyExample() throws IOException {
        final Path source = new File("example").toPath();
        final Path target = Files.createTempDirectory(new File("target").toPath(), "example");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    @Test
    public void designOpensInTheEditorAndItsPageIsServedOnThisMachine() throws Exception {
        assertTrue(editor instanceof VaadinDesignWebEditor);
        VaadinDesignWebEditor designEditor = (VaadinDesignWebEditor) editor;
        assertNotNull(designEditor.getDesignModel());

        String url = RunDesigner.waitForEditorUrl(project, editor, 30000);
        assertTrue(url, url.startsWith("http://localhost:"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>" + projectDir.getName() + "/MyDesign.html</title>"));
            assertTrue(page, page.contains("vaadin.initApplication("));
        }

        // the project's saved settings keep the remote preview on this machine
        IntellijApplicationServer server = project.getComponent(IntellijApplicationServer.class);
        assertTrue(server.getExternalServerUrl(designEditor.getServiceFactoryId()).startsWith("http://127.0.0.1:"));
    }

    @Test
    public void withoutALicenceKeyTheCheckEndsUnlicensed() throws Exception {
        LicenseValidationService licence = ServiceFactory.getSharedService(LicenseValidationService.class);
        long end = System.currentTimeMillis() + 30000;
        while (licence.getState() == LicenseState.NOT_VALIDATED && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(LicenseState.INVALID, licence.getState());
        assertFalse(licence.getState().isSavingAllowed());
    }
}
