/*
 * Callback interface that SelectedComponentStateChangeEvent.dispatch invokes.
 */
package com.vaadin.designer.client.ui.components.root;

import com.google.gwt.event.shared.EventHandler;

public interface SelectedComponentStateChangeHandler extends EventHandler {
    void onSelectionChanged(SelectedComponentStateChangeEvent event);
}
