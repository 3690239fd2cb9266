/*
 * Toolbar toggle for the editor's preview mode: it reads as selected exactly when the editor's
 * design mode is PREVIEW and, when clicked, puts the editor into preview.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public class SetPreviewModeAction extends ToggleAction implements AnAction.TransparentUpdate {

    private static final Icon PREVIEW_ICON = DesignerIconLoader.getToolIcon("eye");
    private static final String PREVIEW_MODE_TEXT = Messages.EDITOR_TOOLBAR_PREVIEW_MODE;

    private final VaadinDesignWebEditor editor;

    public SetPreviewModeAction(VaadinDesignWebEditor editor) {
        super(PREVIEW_MODE_TEXT, PREVIEW_MODE_TEXT, PREVIEW_ICON);
        this.editor = editor;
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return VaadinDesignWebEditor.DesignMode.PREVIEW == editor.getDesignMode();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        // Whatever state the toggle reports, this always sets PREVIEW, so clicking it again does
        // not leave preview mode; another mode action must be used.
        editor.setDesignMode(VaadinDesignWebEditor.DesignMode.PREVIEW);
    }
}
