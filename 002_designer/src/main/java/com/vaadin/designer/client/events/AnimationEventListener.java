package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.EventHandler;

public interface AnimationEventListener extends EventHandler {


	/**
	 * Called once per animation frame while an Animator is running.
	 */
	void onAnimationFrame(AnimationEvent event);
}
