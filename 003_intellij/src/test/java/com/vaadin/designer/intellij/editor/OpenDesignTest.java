package com.vaadin.designer.intellij.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.project.Project;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.license.LicenseState;
import com.vaadin.designer.services.license.LicenseValidationService;

import example.RunDesigner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Opening the hand-made example design through the plug-in's file editor provider, as the example
 * start does.
 */
public class OpenDesignTest {

    @Test
    public void designOpensInTheEditorAndItsPageIsServedOnThisMachine() throws Exception {
        VaadinDesignWebEditor editor = ExampleIde.open("MyDesign");
        assertNotNull(editor.getDesignModel());
        Project project = ExampleIde.project();

        String url = RunDesigner.waitForEditorUrl(project, editor, 30000);
        assertTrue(url, url.startsWith("http://localhost:"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>" + ExampleIde.file("").getName() + "/MyDesign.html</title>"));
            assertTrue(page, page.contains("vaadin.initApplication("));
        }

        // the project's saved settings keep the remote preview on this machine
        IntellijApplicationServer server = project.getComponent(IntellijApplicationServer.class);
        assertTrue(server.getExternalServerUrl(editor.getServiceFactoryId()).startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aDesignOpenedWhileTheServerRunsLoadsInItsEditor() throws Exception {
        ExampleIde.open("MyDesign");
        VaadinDesignWebEditor second = ExampleIde.open("Second");
        ExampleIde.settle();
        String url = ExampleIde.edt(() -> ExampleIde.find(second.getComponent(), BrowserView.class, null)
                .getBrowser().getURL());
        assertTrue(url, url.contains("/" + second.getServiceFactoryId() + "?editor"));
    }

    @Test
    public void withoutALicenceKeyTheCheckEndsUnlicensed() throws Exception {
        ExampleIde.open("MyDesign");
        LicenseValidationService licence = ServiceFactory.getSharedService(LicenseValidationService.class);
        long end = System.currentTimeMillis() + 30000;
        while (licence.getState() == LicenseState.NOT_VALIDATED && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(LicenseState.INVALID, licence.getState());
        assertFalse(licence.getState().isSavingAllowed());
    }
}
