package com.vaadin.designer.client.events;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;

/**
 * Base class for handlers that need to know whether events target is editable
 *
 */
public abstract class EditableTargetHandler {


	/** Heuristically determine whether a DOM event happened on an editable element */
	protected boolean isEditableTarget(NativeEvent event) {
		// Text nodes and other non-element targets never count as editable.
		if (event.getEventTarget() != null && Element.is(event.getEventTarget())) {
			final Element target = Element.as(event.getEventTarget());

			boolean readOnly = target.getPropertyBoolean("readOnly");
			boolean contentEditable = target.getPropertyBoolean("isContentEditable");
			// Inputs and textareas follow their readOnly flag, and any other element counts only
			// when it is content editable.
			return hasValueProperty(target) ? !readOnly : contentEditable;
		}

		return false;
	}


	/**
	 * True when the element exposes a value property at all, even an empty one.
	 */
	protected native boolean hasValueProperty(Element elem) /*-{
		return (typeof(elem.value) !== "undefined");
	}-*/;
}
