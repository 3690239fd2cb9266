package com.vaadin.designer.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vaadin.designer.eclipse.EclipsePlatform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An error of a project is kept for the editor's "report errors" item (which then shows); a
 * warning is only logged. Sending hands a mail to the desktop, so it is tried in the workbench.
 */
public class ErrorReportTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void projectErrorIsKeptForReportingAndAWarningIsNot() throws Exception {
        IProject project = EclipsePlatform.createJavaProject("errors").getProject();
        final List<String> told = new ArrayList<>();
        ErrorBufferListener listener = new ErrorBufferListener() {
            @Override
            public void errorAdded() {
                told.add("added");
            }

            @Override
            public void bufferEmptied() {
                told.add("emptied");
            }
        };
        VisualDesignerPluginUtil.addErrorBufferListener(listener);
        try {
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.WARNING,
                    "Only logged", null);
            assertEquals(0, told.size());
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.ERROR,
                    "Theme compile failed", new IllegalStateException("no theme"));
        } finally {
            VisualDesignerPluginUtil.removeErrorBufferListener(listener);
        }
        assertEquals(1, told.size());
        assertFalse(VisualDesignerPluginUtil.isErrorBufferEmpty());
    }
}
