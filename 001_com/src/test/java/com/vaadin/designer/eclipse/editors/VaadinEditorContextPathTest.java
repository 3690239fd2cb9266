package com.vaadin.designer.eclipse.editors;

import static org.junit.Assert.assertNotEquals;

import com.vaadin.designer.eclipse.EclipsePlatform;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each design gets its own context path, under which the server serves its controller.
 */
public class VaadinEditorContextPathTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void designsWhoseHashesShareTwoBytesGetOwnPaths() throws Exception {
        // The hashes agree in two bytes, so a context path made from only those bytes would be the
        // same for both designs.
        IProject project = EclipsePlatform.createJavaProject("paths").getProject();
        // the MD5 of both project-relative paths begins a4dd
        assertNotEquals(
                VaadinEditor.getContextPath(new FileEditorInput(project.getFile("src/com/example/Design123.html"))),
                VaadinEditor.getContextPath(new FileEditorInput(project.getFile("src/com/example/Design237.html"))));
    }
}
