/*
 * Serves theme resources for a project's embedded server. A request URI is mapped below the
 * project's web content folder, and an existing file is returned as a local URL. A missing .css
 * file is instead produced by compiling the .scss file beside it, in a CompileJob that the calling
 * thread schedules and joins, so resolveThemeResourceRequest blocks until the job ends. The job
 * swaps in the project's class loader for ContextClassPathResolver and captures compiler log
 * records with a handler on the root logger. It writes the CSS into one cache file in the
 * .designer folder, stamped with the source's timestamp so later requests can reuse it, and shows
 * compiler errors in a dialog on the UI thread.
 */
package com.vaadin.designer.eclipse;

import com.vaadin.designer.eclipse.editors.LogHandler;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.StaticResourceRequestHandler;
import com.vaadin.sass.internal.ScssStylesheet;
import com.vaadin.sass.internal.resolver.AbstractResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;

/**
 * Resolves static theme resources of a project, compiling SCSS themes on the
 * fly when only the SCSS source exists.
 */
@SuppressWarnings("restriction")
public class ProjectResourceHandler implements StaticResourceRequestHandler {

    /**
     * Single cache file name under the project's .designer folder; every theme compiled for the
     * project is written to this same file, so compiling a different SCSS file replaces the CSS
     * cached for the previous one.
     */
    public static final String THEME_CACHE_FILE = "designer-theme.css";

    private final IProject project;

    public ProjectResourceHandler(IProject project) {
        this.project = project;
    }

    private static Logger getLogger() {
        return Logger
                .getLogger(ProjectResourceHandler.class.getCanonicalName());
    }

    /**
     * Reads the theme name from the controller's properties; a null controller is rejected with
     * IllegalArgumentException before any lookup.
     */
    public String getTheme(EditorController controller) {
        if (controller == null) {
            throw new IllegalArgumentException("Controller cannot be null");
        }
        return controller.getProperties().getTheme();
    }

    /**
     * Synchronized on the handler, so concurrent requests compile and read the shared cache file
     * one at a time. Returns null whenever no resource can be produced: no web content folder, a
     * path leaving it, a missing non-CSS file, a missing SCSS source or a failed compile.
     */
    public synchronized URL resolveThemeResourceRequest(
            HttpServletRequest request, HttpServletResponse response) {

        String filename = request.getRequestURI();

        IPath wc = VisualDesignerPluginUtil.getWebContentPath(project);
        if (wc == null) {
            return null;
        }
        // Only the part from the first "VAADIN" on is kept, e.g.
        // "/app/VAADIN/themes/mytheme/styles.css" becomes "VAADIN/themes/mytheme/styles.css"
        // appended to the web content path.
        IPath filePath = wc.append(filename.substring(filename
                .indexOf("VAADIN")));
        // Rejects a combined path that does not stay under the web content folder, so only files
        // inside it are served.
        if (!wc.isPrefixOf(filePath)) {
            getLogger().warning(
                    "Requested resource " + filename
                            + " is outside of the web content folder");
            return null;
        }

        // The web content path is a full workspace path, so it is resolved from the workspace
        // root; the handle may point to a file that does not exist.
        IFile file = project.getWorkspace().getRoot().getFile(filePath);
        String fileExtension = file.getFileExtension();

        // An existing file is served as is, even a .css that has an .scss source beside it; only a
        // missing .css triggers compilation, and any other missing file falls through to null
        // without a log entry.
        if (file.exists()) {
            try {
                return file.getLocationURI().toURL();
            } catch (MalformedURLException e) {
                // Only logged; control falls through to the final return null.
                getLogger().log(
                        Level.SEVERE,
                        "Failed to resolve file " + file.getFullPath(), e);
            }
        } else if ("css".equalsIgnoreCase(fileExtension)) {
            // does SCSS file exists?
            IPath scssFilePath = file.getProjectRelativePath()
                    .removeFileExtension().addFileExtension("scss");
            // The source is looked up beside the requested CSS with the extension swapped, e.g.
            // ".../VAADIN/themes/t/styles.css" gives ".../VAADIN/themes/t/styles.scss", resolved
            // relative to the project.
            IFile scssFile = project.getFile(scssFilePath);
            if (scssFile.exists()) {
                try {
                    return compileScssOnTheFly(scssFile);
                } catch (IOException | CoreException e) {
                    getLogger().log(Level.SEVERE,
                            "Failed to compile SCSS theme " + filename, e);
                }
            } else {
                getLogger()
                        .warning(
                                "Could not find " + scssFile.getFullPath()
                                        + ". Aborting SCSS compilation.");
            }
        }
        return null;
    }

    /**
     * Returns the cache URL without compiling when the cache is current, otherwise compiles in a
     * job and returns its result, which is null if the job failed or was interrupted.
     */
    private URL compileScssOnTheFly(IFile scssFile) throws IOException,
            CoreException {

        // Prepare container for generated CSS
        IFolder metadataDir = project.getFolder(".designer");
        if (!metadataDir.exists()) {
            // Creates the folder in the workspace and on disk without forcing; a CoreException
            // here propagates to resolveThemeResourceRequest, which logs it.
            metadataDir.create(false, true, null);
        }
        IFile themeFile = metadataDir.getFile(THEME_CACHE_FILE);

        // Check if theme file needs to be re-generated
        if (themeFile.exists()) {
            long cacheFileTimestamp = themeFile.getLocalTimeStamp();
            long scssFileTimestamp = scssFile.getLocalTimeStamp();

            // Only exact equality counts as current, because the job stamps the cache with the
            // source's timestamp: source at 1000 and cache stamped 1000 give diff 0 and reuse;
            // saving the source at 1500 gives diff 500 and a recompile. Only the main SCSS file's
            // timestamp is compared, so editing an imported file alone keeps the cache.
            long diff = scssFileTimestamp - cacheFileTimestamp;
            if (diff == 0) {
                getLogger().info(
                        "Using cached scss file for "
                                + scssFile.getLocation());
                return themeFile.getLocationURI().toURL();
            }
        }

        // Compile the given Scss file
        CompileJob compileJob = new CompileJob(project,scssFile,themeFile);

        try {
            // Scheduling and then joining makes the job synchronous for this caller; join returns
            // once run has finished.
            compileJob.schedule();
            compileJob.join();
        } catch (InterruptedException e) {
            // The interrupt is logged, not rethrown; getCssLocation then returns whatever the job
            // has set so far, possibly null.
            getLogger().info(
                    "Compilation interrupted for theme file "
                            + scssFile.getLocation());
        }

        return compileJob.getCssLocation();
    }

    @SuppressWarnings("restriction")
    static class CompileJob extends Job {
        /**
         * An empty name selects the root logger, so the error handler sees records from every
         * logger whose records propagate to the root.
         */
        private static final String LOGGER_NAME = "";
        private URL cssLocation;
        private final IFile scssFile;
        private final IFile themeFile;
        private final IProject project;

        public CompileJob(IProject project, IFile scssFile, IFile themeFile) {
            super("Compiling " + scssFile.getName());
            this.scssFile = scssFile;
            this.themeFile = themeFile;
            this.project = project;
        }

        /**
         * Null until run succeeds; the caller reads it only after join.
         */
        public URL getCssLocation() {
            return cssLocation;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {

            long time = System.currentTimeMillis();

            // make sure we get the right context class loader
            Thread currentThread = Thread.currentThread();
            // Saved so the finally block can restore it, since job threads are pooled and would
            // otherwise keep the project loader.
            ClassLoader oldClassLoader = currentThread
                    .getContextClassLoader();

            try {
                // set the project specific classloader -> scss resolver uses
                // this
                if (VisualDesignerPluginUtil.isJavaProject(project)) {
                    IJavaProject javaProject = JavaCore.create(project);
                    ClassLoader classLoader = VisualDesignerPluginUtil
                            .getProjectClassLoader(javaProject);
                    // Without a project loader the thread keeps its current loader, and
                    // ContextClassPathResolver searches that one instead.
                    if (classLoader != null) {
                        currentThread.setContextClassLoader(classLoader);
                    }
                }

                getLogger().info(
                        "Compiling SCSS file "
                                + scssFile.getRawLocation().toPortableString());

                DesignerSCSSErrorHandler errorHandler = new DesignerSCSSErrorHandler();
                Logger rootLogger = Logger.getLogger("");
                // The snapshot is taken before ScssStylesheet.get so the handlers it removes are
                // still known afterwards.
                Handler[] handlers = rootLogger.getHandlers();
                ScssStylesheet scss = ScssStylesheet.get(scssFile
                        .getRawLocation().toPortableString());
                // The compiler's first use reads its logging configuration, which removes every
                // handler: the designer's log handlers are added again.
                for (Handler handler : handlers) {
                    // Only LogHandler instances are restored, and the contains check skips any
                    // still attached so none is added twice.
                    if (handler instanceof LogHandler
                            && !ArrayUtils.contains(rootLogger.getHandlers(), handler)) {
                        rootLogger.addHandler(handler);
                    }
                }
                // A null stylesheet ends the job with CANCEL_STATUS, leaving cssLocation null.
                if (scss == null) {
                    getLogger().warning(
                            "Could not compile SCSS file "
                                    + scssFile.getRawLocation()
                                            .toPortableString());
                    return Status.CANCEL_STATUS;
                }

                // Added before compile so imports are resolved through the context class loader
                // set above.
                scss.addResolver(new ContextClassPathResolver());

                // The error handler is attached only around compile and detached in the finally
                // block, even when compile throws or an early return is taken.
                Logger globalLogger = installHandler(errorHandler);
                try {
                    scss.compile();
                    // A record carrying a Throwable at any level counts as an error; the dialog
                    // shows that Throwable and no CSS is written.
                    if(!errorHandler.isCompilationErrorFree()) {
                        notifyUserOfErrors(errorHandler.getCompilationException());
                        return Status.CANCEL_STATUS;
                    }
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Scss compilation failed", e);
                    return Status.CANCEL_STATUS;
                } finally {
                    removeHandler(globalLogger, errorHandler);
                }

                // printState yields the compiled CSS text, stored as UTF-8 bytes.
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        scss.printState().getBytes(StandardCharsets.UTF_8));

                if (!themeFile.exists()) {
                    // A new file is created unforced; an existing one is overwritten with local
                    // history kept (third argument true).
                    themeFile.create(stream, false, null);
                } else {
                    themeFile.setContents(stream, false, true, null);
                }

                // Stamping the cache with the source's timestamp is what lets compileScssOnTheFly
                // detect an unchanged source by equal timestamps.
                themeFile.setLocalTimeStamp(scssFile.getLocalTimeStamp());
                cssLocation = themeFile.getLocationURI().toURL();

            } catch (CoreException | CSSException | IOException e) {
                // After a logged failure the job still returns OK_STATUS, but cssLocation stays
                // null, so the caller receives null.
                getLogger().log(
                        Level.SEVERE,
                        "Failed to compile SCSS theme " + scssFile, e);
            } finally {
                // restore the context class loader
                Thread.currentThread().setContextClassLoader(oldClassLoader);
                getLogger().info(
                        "Compile time "
                                + (System.currentTimeMillis() - time) + "ms");
            }
            return Status.OK_STATUS;
        }

        private static Logger installHandler(
                final DesignerSCSSErrorHandler errorHandler) {
            Logger logger = Logger.getLogger(LOGGER_NAME);
            logger.addHandler(errorHandler);
            return logger;
        }

        private static void removeHandler(Logger logger,
                final DesignerSCSSErrorHandler errorHandler) {
            logger.removeHandler(errorHandler);
        }

        private void notifyUserOfErrors(
                final Throwable compilationException) {
            // asyncExec creates the dialog on the UI thread, since the job runs on a worker
            // thread; the job does not wait for it.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    ErrorDialog ed = new ScssErrorDialog(compilationException);
                    ed.open();
                }
            });
        }

        /**
         * Error dialog that lists the compilation exception in its details list and offers one
         * context-menu item copying the full stack trace.
         */
        final static class ScssErrorDialog extends ErrorDialog implements
                SelectionListener {
            private static final String EXCEPTION_POSTFIX = ": ";
            private static final String STACKTRACE_PREFIX = "    at ";
            private Clipboard clipboard;
            private Throwable compilationException;

            ScssErrorDialog(final Throwable compilationException) {
                // The WARNING status carries only the title; the display mask includes WARNING so
                // the dialog accepts it.
                super(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getShell(), Messages.Error_scss_exception_title,
                        Messages.Error_scss_exception_message, new Status(IStatus.WARNING,
                                VisualDesignerPlugin.PLUGIN_ID,
                                Messages.Error_scss_exception_title), IStatus.WARNING
                                | IStatus.ERROR | IStatus.INFO);
                this.compilationException = compilationException;
            }

            @Override
            protected List createDropDownList(Composite parent) {
                List dropDownList = super.createDropDownList(parent);
                // Default entries are cleared and replaced: one line "class: message", e.g.
                // "java.io.IOException: bad import", then one "    at " line per stack frame.
                dropDownList.removeAll();
                final Throwable exception = compilationException;
                StringBuilder builder = new StringBuilder();
                builder.append(exception.getClass().getCanonicalName())
                        .append(EXCEPTION_POSTFIX);
                builder.append(exception.getMessage());
                dropDownList.add(builder.toString());
                for (StackTraceElement element : exception.getStackTrace()) {
                    // Resetting the length reuses one builder for each frame.
                    builder.setLength(0);
                    builder.append(STACKTRACE_PREFIX);
                    builder.append(element.toString());
                    dropDownList.add(builder.toString());
                }
                buildContextMenu(dropDownList);
                return dropDownList;
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both callbacks come from the single copy item added in buildContextMenu.
                copy();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                copy();
            }

            @Override
            public boolean close() {
                if (clipboard != null) {
                    clipboard.dispose();
                }
                return super.close();
            }

            private void copy() {
                // The previous clipboard is disposed before a new one is made, so at most one is
                // held; close disposes the last.
                if (clipboard != null) {
                    clipboard.dispose();
                }
                clipboard = new Clipboard(getShell().getDisplay());
                clipboard
                        .setContents(new Object[] { ExceptionUtils
                                .getStackTrace(compilationException) },
                                new Transfer[] { TextTransfer.getInstance() });
            }

            private void buildContextMenu(List dropDownList) {
                // With an empty menu the list keeps its default context menu.
                if (dropDownList.getMenu().getItemCount() == 0) {
                    return; // Nothing to do...
                }
                // The first item's label is kept for the replacement item, which copies the whole
                // stack trace rather than selected lines.
                String text = dropDownList.getMenu().getItem(0).getText();
                for (MenuItem item : dropDownList.getMenu().getItems()) {
                    item.dispose();
                }

                final MenuItem copyItem = new MenuItem(
                        dropDownList.getMenu(), SWT.NONE);
                copyItem.addSelectionListener(this);
                copyItem.setText(text);
            }
        }

        /**
         * Log handler that keeps the first Throwable seen in published records; the job reads it
         * after compile.
         */
        private final static class DesignerSCSSErrorHandler extends Handler {

            /**
             * Null means no Throwable seen yet; set only by publish.
             */
            Throwable exception = null;

            public DesignerSCSSErrorHandler() {
                super();
            }

            /**
             * Were there any errors or warnings reported during compilation
             */
            public boolean isCompilationErrorFree() {
                if(exception == null) {
                    return true;
                }
                return false;
            }

            /**
             *
             * @return First compilation exception or warning or null if none
             */
            public Throwable getCompilationException() {
                return exception;
            }

            @Override
            public void close() throws SecurityException {
            }

            @Override
            public void flush() {
            }

            @Override
            public boolean isLoggable(LogRecord record) {
                // Every record is accepted regardless of its level
                return true;
            }

            @Override
            public void publish(LogRecord record) {
                // While exception is null, a record without a Throwable stores null again, so the
                // first non-null Throwable is what stays: records (none, E1, E2) leave E1.
                if (isLoggable(record) && exception == null) {
                    // Save the first exception
                    exception = record.getThrown();
                }
            }

        }

        /**
         * Resolver that loads imports as classpath resources through the thread's context class
         * loader, which run sets to the project loader.
         */
        private static final class ContextClassPathResolver extends
                AbstractResolver {

            @Override
            protected InputSource resolveNormalized(String identifier) {
                String fileName = identifier;
                // Identifiers not ending in ".css" are treated as SCSS, e.g.
                // "x/VAADIN/themes/base/base" ends up as "VAADIN/themes/base/base.scss" after both
                // steps.
                if (!fileName.endsWith(".css")) {
                    fileName += ".scss";
                }
                // The path is cut to start at the last "VAADIN/"; identifiers without it are
                // looked up unchanged.
                int vaadinIdx = fileName.lastIndexOf("VAADIN/");
                if (vaadinIdx > -1) {
                    fileName = fileName.substring(vaadinIdx);
                }

                InputStream is = Thread.currentThread()
                        .getContextClassLoader()
                        .getResourceAsStream(fileName);
                // Returns null when the loader has no such resource; the opened stream is handed
                // to the InputSource and not closed here.
                if (is != null) {
                    InputSource source = new InputSource();
                    source.setByteStream(is);
                    source.setURI(fileName);
                    return source;
                }
                return null;
            }
        }

    }
}
