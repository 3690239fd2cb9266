package com.vaadin.designer.eclipse.internal;

import static org.junit.Assert.assertSame;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.model.EditorController;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's designer server, as the editor registers its designs with it.
 */
public class EditorApplicationServerImplTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    /** The editor sets no log handler when the project gives none; the design still opens. */
    @Test
    public void controllerWithoutLogHandlerIsServed() throws Exception {
        IProject project = EclipsePlatform.createJavaProject("unlogged").getProject();
        EditorController controller = new EditorController(project.getName());
        controller.setComponentInfoService(AdapterUtils.getComponentInfoService(project));
        EditorApplicationServer server = AdapterUtils.getAdapter(project, EditorApplicationServer.class);
        server.addController(controller, "UnloggedDesign");
        try {
            assertSame(controller, server.getController("UnloggedDesign"));
        } finally {
            server.removeController("UnloggedDesign");
        }
    }
}
