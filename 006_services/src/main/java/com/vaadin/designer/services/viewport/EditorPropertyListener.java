/*
 * Serializable callback that receives an event for each changed editor property value.
 */
package com.vaadin.designer.services.viewport;

import java.io.Serializable;

public interface EditorPropertyListener extends Serializable {

    void onEditorPropertyChange(EditorPropertyEvent event);
}
