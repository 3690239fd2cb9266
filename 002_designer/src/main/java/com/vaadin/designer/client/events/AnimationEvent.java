package com.vaadin.designer.client.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event that is periodically dispatched during animation.
 *
 */
public class AnimationEvent extends GwtEvent<AnimationEventListener> {
    /**
     * One shared type for all animation events, and handlers register against it on the bus.
     */
    public static final Type<AnimationEventListener> TYPE =
            new Type<AnimationEventListener>();


    @Override
    public Type<AnimationEventListener> getAssociatedType() {
        return TYPE;
    }


    @Override
    protected void dispatch(AnimationEventListener handler) {
        // Each dispatch is one animation frame.
        handler.onAnimationFrame(this);
    }
}
