/*
 * Holds one final VaadinEditorPart reference, set at construction and returned by getEditor.
 */
package com.vaadin.designer.eclipse.editors;

public class ComponentsResolvedEvent {

    private final VaadinEditorPart editor;

    public ComponentsResolvedEvent(VaadinEditorPart editor) {
        this.editor = editor;
    }

    public VaadinEditorPart getEditor() {
        return editor;
    }

}
