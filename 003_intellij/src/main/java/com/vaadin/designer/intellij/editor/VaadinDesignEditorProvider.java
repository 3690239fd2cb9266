package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.services.DesignDetector;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Opens Vaadin designs (HTML files with design properties) in the {@link VaadinDesignWebEditor},
 * in place of the plain text editor.
 */
public class VaadinDesignEditorProvider implements FileEditorProvider {

    private static final Logger LOGGER = Logger.getInstance(VaadinDesignEditorProvider.class);

    /**
     * The IDE tells this editor apart from others by this id, e.g. in saved editor state, so it
     * must stay the same.
     */
    private static final String EDITOR_TYPE_ID = "vaadin-designer";

    @Override
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        // The directory and extension checks come first because isDesign reads the file's content.
        return !file.isDirectory() && "html".equalsIgnoreCase(file.getExtension()) && isDesign(file)
                && DesignerPluginUtil.isDesignerForThisProject(project)
                && DesignerPluginUtil.safeToOpenFileWithThisDesigner(project, file);
    }

    private static boolean isDesign(VirtualFile file) {
        try {
            // The content is read as UTF-8 whatever encoding the file declares.
            return DesignDetector.isDesign(file.getInputStream(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An unreadable file is logged and counted as not a design, so this editor is not
            // offered for it.
            LOGGER.warn("Cannot read " + file.getPath(), e);
            return false;
        }
    }

    @NotNull
    @Override
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        VaadinDesignWebEditor editor = new VaadinDesignWebEditor(project, file);
        // The editor is complete now, so the browser may load the design once the server runs.
        editor.markProviderInitialized();
        return editor;
    }

    @NotNull
    @Override
    public String getEditorTypeId() {
        return EDITOR_TYPE_ID;
    }

    @NotNull
    @Override
    public FileEditorPolicy getPolicy() {
        // The text editor tab is hidden for files this provider accepts.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }
}
