/*
 * Carries a change of the editor model to VaadinEditorListener implementations: the editor, plus
 * the new and previous controllers. Both controllers are null when the event is built with the
 * single-argument constructor.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.model.EditorController;

public class EditorModelChangeEvent {

    private final EditorController controller;

    private final VaadinEditorPart editor;

    private final EditorController oldController;

    public EditorModelChangeEvent(VaadinEditorPart editor) {
        this(editor, null, null);
    }

    public EditorModelChangeEvent(VaadinEditorPart editor, EditorController newController,
            EditorController oldController) {
        this.editor = editor;
        this.controller = newController;
        this.oldController = oldController;
    }

    public EditorController getController() {
        return controller;
    }

    public VaadinEditorPart getEditor() {
        return editor;
    }

    public EditorController getOldController() {
        return oldController;
    }

    /**
     * Returns true only when a new controller was supplied.
     */
    public boolean hasController() {
        if (controller != null) {
            return true;
        }
        return false;
    }
}
