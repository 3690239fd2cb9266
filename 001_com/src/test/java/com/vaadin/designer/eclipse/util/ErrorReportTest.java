package com.vaadin.designer.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.eclipse.ProjectResourceHandler;
import com.vaadin.designer.eclipse.editors.LogHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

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

    /** Tells what the error buffer told. */
    private static ErrorBufferListener recorder(final List<String> told) {
        // Records each call as a word, so a test can compare the whole sequence, for example
        // "[added]".
        return new ErrorBufferListener() {
            @Override
            public void errorAdded() {
                told.add("added");
            }

            @Override
            public void bufferEmptied() {
                told.add("emptied");
            }
        };
    }

    @Test
    public void projectErrorIsKeptForReportingAndAWarningIsNot() throws Exception {
        IProject project = EclipsePlatform.createJavaProject("errors").getProject();
        final List<String> told = new ArrayList<>();
        ErrorBufferListener listener = recorder(told);
        VisualDesignerPluginUtil.addErrorBufferListener(listener);
        try {
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.WARNING,
                    "Only logged", null);
            // A warning is only logged, so nothing has been told yet.
            assertEquals(0, told.size());
            VisualDesignerPluginUtil.handleBackgroundException(project, IStatus.ERROR,
                    "Theme compile failed", new IllegalStateException("no theme"));
        } finally {
            // Removed on every path, because the error buffer and its listeners are shared by the
            // whole JVM.
            VisualDesignerPluginUtil.removeErrorBufferListener(listener);
        }
        assertEquals(1, told.size());
        // The error stays in the buffer after the listener is gone; nothing here empties it.
        assertFalse(VisualDesignerPluginUtil.isErrorBufferEmpty());
    }

    /**
     * The first SCSS compile reads the compiler's logging configuration, which removes every
     * handler: the designer's handler, which the server adds for an open design, still takes the
     * errors logged after it.
     */
    @Test
    public void errorLoggedAfterTheFirstThemeCompileIsKeptForReporting() throws Exception {
        IProject project = EclipsePlatform.createJavaProject("themed").getProject();
        // Parents come before children: a folder can only be made inside one that exists.
        for (String folder : new String[] { "WebContent", "WebContent/VAADIN",
                "WebContent/VAADIN/themes", "WebContent/VAADIN/themes/t" }) {
            project.getFolder(folder).create(true, true, null);
        }
        // A minimal theme t, whose styles.scss is compiled for the styles.css asked for below.
        project.getFile("WebContent/VAADIN/themes/t/styles.scss").create(new ByteArrayInputStream(
                ".t { .v-label { color: red; } }".getBytes(StandardCharsets.UTF_8)), true, null);
        // Every method of this request answers with the CSS path, so the resolver may call only
        // methods that return a String. The path names the project and theme t.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "/themed/VAADIN/themes/t/styles.css");
        Handler handler = new LogHandler(project);
        // Added on the root logger, as the server does for an open design. It is removed in
        // finally so that later logging does not reach this project.
        Logger.getLogger("").addHandler(handler);
        final List<String> told = new ArrayList<>();
        ErrorBufferListener listener = recorder(told);
        VisualDesignerPluginUtil.addErrorBufferListener(listener);
        try {
            assertNotNull(new ProjectResourceHandler(project).resolveThemeResourceRequest(request, null));
            Logger.getLogger("com.vaadin.designer").log(Level.SEVERE, "Page error",
                    new IllegalStateException("after the compile"));
        } finally {
            VisualDesignerPluginUtil.removeErrorBufferListener(listener);
            Logger.getLogger("").removeHandler(handler);
        }
        // Exactly one "added" and no "emptied": the record logged after the compile still reached
        // the handler.
        assertEquals("[added]", told.toString());
    }
}
