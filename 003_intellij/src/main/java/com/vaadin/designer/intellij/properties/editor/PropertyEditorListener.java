/*
 * Callback an editor invokes, passing itself, when editing finishes.
 */
package com.vaadin.designer.intellij.properties.editor;

public interface PropertyEditorListener {
    void editingDone(PropertyEditor propertyEditor);
}
