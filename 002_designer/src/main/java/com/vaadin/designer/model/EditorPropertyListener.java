/*
 * Callback that receives an EditorPropertyEvent when an editor property changes.
 */
package com.vaadin.designer.model;

public interface EditorPropertyListener {
    void onEditorPropertyChange(EditorPropertyEvent event);
}
