package com.vaadin.designer.intellij.toolWindow;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JPanel;

/**
 * A panel implementation which is shown inside a designer's tool window.
 */
@SuppressWarnings("unused")
public abstract class DesignerToolWindowPanel extends JPanel {

    /**
     * The active file has changed.
     * @param serviceFactoryId The service factory id of the active designer
     * @param fileToModify The file to modify
     */
    public abstract void setFile(String serviceFactoryId, VirtualFile fileToModify);

    /**
     * Executed when the linked file was opened for the first time. Default implementation does nothing.
     * @param fileToModify The file to modify
     */
    public void executeOnFirstOpeningFile(VirtualFile fileToModify) {
    }

}
