/*
 * Toolbar button that opens the editor's popup for previewing the design in an external browser,
 * enabled only while the editor has a design model loaded.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.util.DesignerIconLoader;

import javax.swing.Icon;

/**
 * Action to open popup for external preview to use different browsers.
 * 
 */
public class OpenExternalPreviewPopupAction extends AnAction {

	private static final Icon EXTERNAL_PREVIEW_ICON = DesignerIconLoader
			.getToolIcon("ext_view");

	private final VaadinDesignWebEditor editor;

	public OpenExternalPreviewPopupAction(VaadinDesignWebEditor editor) {
		super(Messages.EDITOR_EXTERNAL_PREVIEW_OPEN, null, EXTERNAL_PREVIEW_ICON);

		this.editor = editor;
	}

	@Override
	public void update(AnActionEvent e) {
		// This is re-evaluated on each update, so the button turns on once the editor's design
		// model is set.
		e.getPresentation().setEnabled(editor.getDesignModel() != null);
		super.update(e);
	}

	@Override
	public void actionPerformed(AnActionEvent anActionEvent) {
		// The popup is anchored to the component that the triggering input event came from.
		editor.showOpenInExternalBrowserPopup(anActionEvent.getInputEvent()
				.getComponent());
	}
}
