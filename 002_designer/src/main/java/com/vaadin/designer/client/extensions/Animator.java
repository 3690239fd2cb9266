package com.vaadin.designer.client.extensions;

import com.google.gwt.animation.client.AnimationScheduler;
import com.google.web.bindery.event.shared.EventBus;
import com.vaadin.designer.client.events.AnimationEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fires an {@link AnimationEvent} on the event bus on every animation frame
 * while running.
 *
 */
public class Animator {


    /** Runs animation */
    private AnimationScheduler.AnimationCallback animatorCallback = new AnimationScheduler.AnimationCallback() {


        @Override
        public void execute(final double timestamp) {
            // Once stopped, the callback returns without requesting another frame, so the loop
            // ends.
            if (isRunning) {
                // A failing listener is only logged, so the loop keeps running on later frames.
                try {
                    bus.fireEvent(new AnimationEvent());
                } catch (final Exception ex) {
                    Logger.getLogger(Animator.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
                }
                AnimationScheduler.get().requestAnimationFrame(this);
            }
        }
    };
    private EventBus bus;
    private boolean isRunning = false;


    public Animator(EventBus bus) {
        this.bus = bus;
    }

    /** Return `true` if animation frames will be fired */
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Calling start while already running requests a second frame chain, so frames would fire
     * twice per tick.
     */
    public void start() {
        isRunning = true;
        AnimationScheduler.get().requestAnimationFrame(animatorCallback);
    }

    /**
     * The frame that is already pending still runs, but it sees the flag and does nothing.
     */
    public void stop() {
        isRunning = false;
    }

}
