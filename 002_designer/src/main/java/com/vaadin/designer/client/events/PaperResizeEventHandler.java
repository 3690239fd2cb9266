package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface PaperResizeEventHandler extends EventHandler {


	/**
	 * Called after the paper area has changed size.
	 */
	void onResize(PaperResizeEvent event);
}
