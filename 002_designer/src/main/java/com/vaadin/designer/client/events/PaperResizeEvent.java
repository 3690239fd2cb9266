package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired when the paper area has been resized.
 *
 */
public class PaperResizeEvent extends GwtEvent<PaperResizeEventHandler>{

	/**
	 * One shared type for every paper resize, and handlers register against it.
	 */
	public static final Type<PaperResizeEventHandler> TYPE = new Type<PaperResizeEventHandler>();


	@Override
	public Type<PaperResizeEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PaperResizeEventHandler handler) {
		// The event carries no size, so handlers must read the paper dimensions themselves.
		handler.onResize(this);
	}
}
