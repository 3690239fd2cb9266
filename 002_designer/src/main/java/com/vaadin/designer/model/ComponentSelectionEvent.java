/*
 * Pairs an editor controller with the selected component model, which is null when nothing is
 * selected; hasSelection tests exactly that.
 */
package com.vaadin.designer.model;

public class ComponentSelectionEvent {

	public final EditorController controller;

	public final ComponentModel selected;

	public ComponentSelectionEvent(EditorController controller, ComponentModel selected) {
		this.controller = controller;
		this.selected = selected;
	}

	public EditorController getController() {
		return controller;
	}

	public ComponentModel getSelected() {
		return selected;
	}

	public boolean hasSelection() {
		if (selected != null)
			return true;
		else
			return false;
	}

}
