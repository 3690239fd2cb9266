/*
 * Callbacks for editor mode switches among the three modes, and for controller replacement.
 */
package com.vaadin.designer.eclipse.editors;

public interface VaadinEditorListener {
    void onEditorModeChanged(EditorMode mode);

    void onEditorModelChanged(EditorModelChangeEvent event);

    public enum EditorMode {
        EDIT, PREVIEW, SOURCE
    }
}
