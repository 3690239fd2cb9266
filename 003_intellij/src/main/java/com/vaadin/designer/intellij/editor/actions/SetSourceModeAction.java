/*
 * Toolbar toggle for the editor's source mode, selected while the editor is in SOURCE mode; unlike
 * the design and preview toggles, it does not implement TransparentUpdate.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public class SetSourceModeAction extends ToggleAction {

    private static final Icon SRC_ICON = DesignerIconLoader.getToolIcon("code");
    private static final String SRC_TEXT = Messages.EDITOR_TOOLBAR_SOURCE_MODE;

    private final VaadinDesignWebEditor editor;

    public SetSourceModeAction(VaadinDesignWebEditor editor) {
        super(SRC_TEXT, SRC_TEXT, SRC_ICON);
        this.editor = editor;
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return VaadinDesignWebEditor.DesignMode.SOURCE == editor.getDesignMode();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        // The state argument is ignored, so a click always switches to SOURCE and never leaves it.
        editor.setDesignMode(VaadinDesignWebEditor.DesignMode.SOURCE);
    }
}
