/*
 * Toolbar action that asks the design editor it was created for to center the page in the web
 * design view; the icon is loaded once into a static field shared by all instances.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public class CenterPaperAction extends AnAction {

    private static Icon CENTER_ICON = DesignerIconLoader.getToolIcon("center_page");
    private VaadinDesignWebEditor editor;

    public CenterPaperAction(VaadinDesignWebEditor editor) {
        super("Center Page", "Centers the page in the web design view.", CENTER_ICON);
        this.editor = editor;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        editor.centerPaper();
    }
}
