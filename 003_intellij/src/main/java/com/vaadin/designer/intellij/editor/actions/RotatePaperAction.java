/*
 * Toolbar action that calls rotatePaper on the design editor it was created for; the icon is
 * loaded once into a static field shared by all instances.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public class RotatePaperAction extends AnAction {
    private static Icon ROTATE_ICON = DesignerIconLoader.getToolIcon("page_orientation");
    private VaadinDesignWebEditor editor;

    public RotatePaperAction(VaadinDesignWebEditor editor) {
        super("Rotate Paper", "Rotate paper by switching width and height.", ROTATE_ICON);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        editor.rotatePaper();
    }
}
