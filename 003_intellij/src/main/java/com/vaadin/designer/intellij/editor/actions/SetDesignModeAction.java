/*
 * Toolbar toggle that is shown as selected while the editor is in design mode, and switches the
 * editor into that mode when clicked.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class SetDesignModeAction extends ToggleAction implements AnAction.TransparentUpdate {

    private static final Icon DESIGN_ICON = DesignerIconLoader.getToolIcon("pen");
    private static final String DESING_TEXT = Messages.EDITOR_TOOLBAR_DESIGN_MODE;

    private final VaadinDesignWebEditor editor;

    public SetDesignModeAction(VaadinDesignWebEditor editor) {
        // The same message serves as both the text and the description.
        super(DESING_TEXT, DESING_TEXT, DESIGN_ICON);
        this.editor = editor;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return VaadinDesignWebEditor.DesignMode.DESIGN == editor.getDesignMode();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        // The requested state is ignored: both selecting and deselecting set design mode, so
        // clicking the already selected toggle leaves it selected.
        editor.setDesignMode(VaadinDesignWebEditor.DesignMode.DESIGN);
    }
}
