package com.vaadin.designer.intellij.editor;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.vaadin.designer.intellij.editor.theme.ThemeCompilationStatusListener;
import com.vaadin.designer.intellij.editor.theme.ThemeTopics;
import com.vaadin.designer.intellij.util.CachedThemeFileUtil;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.server.StaticResourceRequestHandler;
import com.vaadin.sass.internal.ScssStylesheet;
import com.vaadin.sass.internal.handler.SCSSDocumentHandlerImpl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.jps.model.java.JavaResourceRootType;

/**
 * Serves static files for the editor from the project. Any request for styles.css is answered with
 * a theme compiled from the matching .scss file and cached.
 */
public class ProjectResourceHandler
        implements StaticResourceRequestHandler, Disposable {

    /**
     * These keys live in the project PropertiesComponent. They record which theme directory was
     * compiled last and the highest file timestamp seen at that time.
     */
    public static final String DESIGNER_THEME_CACHE_NAME = "designer-theme-cache.name";
    public static final String DESIGNER_THEME_CACHE_TIMESTAMP = "designer-theme-cache.timestamp";
    public static final String DEFAULT_MAVEN_WEBAPP_DIR = "src/main/webapp";

    private static final Logger LOGGER = Logger
            .getInstance(ProjectResourceHandler.class.getName());

    private final Project project;
    private final ScssCompilationErrorNotification scssCompilationErrorNotification;
    private final ThemeCompilationStatusListener themeCompilationStatusListener;
    /**
     * True until the first compile finishes, so a cache left from an earlier session is never used
     * on the first request.
     */
    private boolean firstCompile;

    public ProjectResourceHandler(Project project) {
        this.project = project;
        this.scssCompilationErrorNotification = new ScssCompilationErrorNotification(
                project);
        this.themeCompilationStatusListener = project.getMessageBus()
                .syncPublisher(ThemeTopics.THEME_COMPILATION_STATUS);
        firstCompile = true;
    }

    /**
     * Returns null when the URL cannot be built, and callers pass that null on as "not found".
     */
    private static URL toURL(VirtualFile file) {
        try {
            return Paths.get(file.getPresentableUrl()).toUri().toURL();
        } catch (MalformedURLException e) {
            LOGGER.error(
                    "Failed to resolve file " + file.getCanonicalPath(), e);
            return null;
        }
    }

    /**
     * Tries to locate a file within the web app directory (if there is one) and
     * within the resource roots of any module of the project. Finds the file
     * if it exists.
     *
     * @param project
     *            the current project
     * @param relativeFileName
     *            a relative path to the wanted file
     * @return a {@link VirtualFile} pointer to the wanted file if it exists,
     *         {@code null} otherwise
     */
    private static VirtualFile resolveWebResourceFile(Project project,
            String relativeFileName) {
        // The webapp directory takes precedence; resource roots are searched only when no webapp
        // file exists.
        VirtualFile webAppFile = resolveWebAppFile(project, relativeFileName);
        if (webAppFile != null && webAppFile.exists()) {
            return webAppFile;
        }
        VirtualFile resourceFile = resolveResourceFile(project, relativeFileName);
        if (resourceFile != null && resourceFile.exists()) {
            return resourceFile;
        }
        return null;
    }

    /**
     * Tries to locate a file within the resource roots of any module of the
     * project. Does not verify that the file exists.
     *
     * @param project
     *            the current project
     * @param relativeFileName
     *            a relative path to the wanted file
     * @return a {@link VirtualFile} pointer to the wanted file, or
     *         {@code null} if it is not found
     */
    private static VirtualFile resolveResourceFile(Project project,
            String relativeFileName) {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        for (Module module : modules) {
            ModuleRootManager moduleRootManager = ModuleRootManager
                    .getInstance(module);

            ContentEntry[] contentEntries = moduleRootManager
                    .getContentEntries();
            for (ContentEntry contentEntry : contentEntries) {
                List<SourceFolder> sourceFolderFiles = contentEntry
                        .getSourceFolders(JavaResourceRootType.RESOURCE);
                VirtualFile fileByRelativePath = getFileFromSources(
                        relativeFileName, sourceFolderFiles);
                if (fileByRelativePath != null) {
                    return fileByRelativePath;
                }
            }
        }
        return null;
    }

    @Nullable
    private static VirtualFile getFileFromSources(String relativeFileName,
            List<SourceFolder> sourceFolders) {
        for (SourceFolder sourceFolder : sourceFolders) {
            VirtualFile file = sourceFolder.getFile();
            if (file != null) {
                VirtualFile fileByRelativePath = file
                        .findFileByRelativePath(relativeFileName);
                // The ancestor check rejects relative paths such as "../x" that resolve outside
                // the source root.
                if (fileByRelativePath != null && VfsUtilCore
                        .isAncestor(file, fileByRelativePath, false)) {
                    return fileByRelativePath;
                }
            }
        }
        return null;
    }

    /**
     * Tries to locate a file within the web app directory of any module of
     * the given project, and then within the web app directory of any content
     * root of the project.
     *
     * @param project
     *            the current project
     * @param relativeFileName
     *            a relative path to the wanted file
     * @return a {@link VirtualFile} pointer to the wanted file, or
     *         {@code null} if it is not found
     */
    private static VirtualFile resolveWebAppFile(Project project,
            String relativeFileName) {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        for (Module module : modules) {
            VirtualFile moduleBaseDir = DesignerPluginUtil
                    .getModuleBaseDir(module);
            VirtualFile file = moduleBaseDir == null ? null
                    : findWebappDirFile(moduleBaseDir, relativeFileName);
            if (file != null) {
                return file;
            }
        }
        VirtualFile[] modulesContentRoots = ProjectRootManager
                .getInstance(project).getContentRoots();
        for (VirtualFile contentRoot : modulesContentRoots) {
            VirtualFile file = findWebappDirFile(contentRoot, relativeFileName);
            if (file != null) {
                return file;
            }
        }
        return null;
    }

    private static VirtualFile findWebappDirFile(VirtualFile dir,
            String relativeFileName) {
        VirtualFile webappDir = dir.findFileByRelativePath(DEFAULT_MAVEN_WEBAPP_DIR);
        if (webappDir == null) {
            return null;
        }
        VirtualFile file = webappDir.findFileByRelativePath(relativeFileName);
        // Only files strictly inside src/main/webapp are returned. This rejects paths that climb
        // out with "..".
        if (file == null || !VfsUtilCore.isAncestor(webappDir, file, false)) {
            return null;
        }
        return file;
    }

    @Override
    public URL resolveThemeResourceRequest(
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) {
        // Strip leading "/" to get a path relative to the resource roots
        String filename = StringUtils.removeStart(
                httpServletRequest.getRequestURI(), "/");
        VirtualFile file = resolveWebResourceFile(project, filename);
        // styles.css is always compiled from SCSS, even when a file with that name exists in the
        // project.
        if (file == null || !file.exists() || file.getName().equals("styles.css")) {
            // Project does not have the file -> try to locate a theme and
            // compile the styles.css if we were asked for it.
            if (filename.endsWith("styles.css")) {
                VirtualFile themeFile = getCachedThemeFile(filename);
                return themeFile == null ? null : toURL(themeFile);
            }
            return null;
        }
        return toURL(file);
    }

    private VirtualFile getCachedThemeFile(String projectCssFilename) {
        // For example, "VAADIN/themes/mytheme/styles.css" maps to
        // "VAADIN/themes/mytheme/styles.scss".
        String scssFileName = FilenameUtils.removeExtension(projectCssFilename)
                + ".scss";
        VirtualFile scssFile = resolveWebResourceFile(project, scssFileName);
        if (scssFile == null || !scssFile.exists()) {
            LOGGER.warn("Could not find " + scssFileName
                    + ". Aborting SCSS compilation.");
            return null;
        }

        try {
            return compileScssOnTheFly(scssFile);
        } catch (IOException e) {
            LOGGER.warn(
                    "Failed to compile SCSS theme " + projectCssFilename, e);
            return null;
        }
    }

    /**
     * Returns the newest modification or timestamp value over the whole tree. A change to any
     * imported partial therefore invalidates the cache.
     */
    private long findMaxTimeStamp(VirtualFile file, long timestamp) {
        for (VirtualFile child : file.getChildren()) {
            long maxChildTimestamp = findMaxTimeStamp(child, timestamp);
            timestamp = Math.max(timestamp, maxChildTimestamp);
        }
        return Math.max(timestamp, Math.max(file.getModificationStamp(),
                file.getTimeStamp()));
    }

    /**
     * Compiles a scss file on the fly. Will cache the compiled theme and use
     * the cached version if no file in the theme directory has been modified
     * after the cache was created and the theme name is unchanged.
     *
     * @return a {@link VirtualFile} [IntelliJ style file ref] that points to
     *         the cached compiled theme file
     */
    private synchronized VirtualFile compileScssOnTheFly(VirtualFile scssFile)
            throws IOException {
        VirtualFile themeDir = scssFile.getParent();
        // A synchronous recursive refresh makes the timestamps below reflect files changed outside
        // the IDE.
        themeDir.refresh(false, true);

        long maxTimestamp = findMaxTimeStamp(themeDir, 0L);

        PropertiesComponent properties = PropertiesComponent
                .getInstance(project);
        // Always compile on the first request, an existing cached theme may
        // be out of date
        if (!firstCompile && CachedThemeFileUtil.themeFileExists(project)) {
            long lastThemeCompileTimestamp = 0;
            String timestampString = properties.getValue(DESIGNER_THEME_CACHE_TIMESTAMP);
            if (timestampString != null) {
                // A stored value that is not a number throws NumberFormatException, which is not
                // caught here.
                lastThemeCompileTimestamp = Long.parseLong(timestampString);
            }
            String lastThemeName = properties.getValue(DESIGNER_THEME_CACHE_NAME);

            // The cache is reused only if nothing changed after the last compile and the same
            // theme directory produced it. Otherwise switching themes would serve the wrong CSS.
            if (lastThemeCompileTimestamp >= maxTimestamp && themeDir
                    .getName().equals(lastThemeName)) {
                LOGGER.info(
                        "Using cached scss file for " + scssFile.getPath());
                return CachedThemeFileUtil.getOrCreateThemeFile(project);
            }
        }

        // Runs synchronously on the request thread. If compilation fails, the cached file from
        // before is still returned below, while the properties are updated anyway.
        new CompileRunnable(project, scssFile, maxTimestamp).run();

        VirtualFile themeFile = CachedThemeFileUtil.getOrCreateThemeFile(project);

        properties.setValue(DESIGNER_THEME_CACHE_TIMESTAMP,
                String.valueOf(maxTimestamp));
        properties.setValue(DESIGNER_THEME_CACHE_NAME,
                themeDir.getName());
        firstCompile = false;

        return themeFile;
    }

    @Override
    public void dispose() {
    }

    private class CompileRunnable implements Runnable {
        private final Project project;
        private final VirtualFile scssFile;
        private final long timestamp;

        public CompileRunnable(Project project, VirtualFile scssFile, long
                timestamp) {
            this.project = project;
            this.scssFile = scssFile;
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            scssFile.refresh(false, false);
            try {
                String scssFilePath = scssFile.getCanonicalPath();
                LOGGER.info("Compiling SCSS file " + scssFilePath);
                long start = System.currentTimeMillis();
                ScssCompilationErrorHandler
                        scssCompilationErrorHandler = new ScssCompilationErrorHandler();
                ScssStylesheet scss = ScssStylesheet.get(scssFilePath, null,
                        new SCSSDocumentHandlerImpl(),
                        scssCompilationErrorHandler);
                if (scss == null) {
                    LOGGER.warn(
                            "Could not compile SCSS file " + scssFilePath);
                    return;
                }
                // This actually operates the compilation
                scss.compile();

                byte[] themeBytes = scss.printState()
                        .getBytes(StandardCharsets.UTF_8);
                final String themeName = scssFile.getParent().getName();
                List<String> errors = scssCompilationErrorHandler
                        .getScssErrors();
                // When there are errors the cache contents are left untouched, so the last good
                // theme stays in use. The notification is posted to the UI thread.
                if (!errors.isEmpty()) {
                    ProjectResourceHandler.this.themeCompilationStatusListener
                            .compilationFailed(themeName, errors);
                    ApplicationManager.getApplication()
                            .invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    ProjectResourceHandler.this.
                                            scssCompilationErrorNotification
                                            .showNotification(errors);
                                }
                            });
                    LOGGER.warn("Theme compiled with errors");
                    return;
                }
                CachedThemeFileUtil
                        .setThemeFileContents(project, themeBytes, timestamp);
                long time = System.currentTimeMillis() - start;
                LOGGER.info(
                        "Theme compiled successfully in " + time + "ms.");
                ProjectResourceHandler.this.themeCompilationStatusListener
                        .compilationSucceeded(themeName);
            } catch (Exception e) {
                LOGGER.warn(
                        "Failed to compile SCSS theme " + scssFile, e);
            }
        }
    }
}
