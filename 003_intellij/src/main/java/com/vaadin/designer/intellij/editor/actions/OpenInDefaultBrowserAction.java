/*
 * Action that opens the current design in the system's default browser through the editor, first
 * closing the popup it was listed in when one was given.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.popup.JBPopup;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

public class OpenInDefaultBrowserAction extends AnAction {

    private static Icon OPEN_IN_BROWSER_ICON = DesignerIconLoader.getToolIcon("ext");
    private VaadinDesignWebEditor editor;
    private JBPopup popupToClose;

    public OpenInDefaultBrowserAction() {
        super("Open in default browser", null, OPEN_IN_BROWSER_ICON);
    }

    public OpenInDefaultBrowserAction(VaadinDesignWebEditor editor, JBPopup popup) {
        this();
        popupToClose = popup;
        this.editor = editor;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // The popup is cancelled first so that choosing this entry dismisses the menu it came
        // from; the field is null when the no-argument constructor is used.
        if(popupToClose != null) {
            popupToClose.cancel();
        }
        editor.launchInDefaultBrowser();
    }
}
