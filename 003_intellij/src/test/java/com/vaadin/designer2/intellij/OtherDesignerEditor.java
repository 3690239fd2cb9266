package com.vaadin.designer2.intellij;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.services.annotations.LocalServiceProvider;

/**
 * Stands for the editor of the other designer generation's plug-in (another package).
 */
@LocalServiceProvider
public class OtherDesignerEditor extends VaadinDesignWebEditor {
    /**
     * Same constructor as the superclass; only the package differs, which makes it the other
     * designer's editor.
     */
    public OtherDesignerEditor(Project project, VirtualFile file) {
        super(project, file);
    }
}
