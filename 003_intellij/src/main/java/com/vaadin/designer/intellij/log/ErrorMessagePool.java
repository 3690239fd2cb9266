/*
 * A single shared instance collects logged error events until someone drains them. addFatalError
 * appends under a lock and then tells every listener. drainFatalErrors swaps the list out and
 * reports poolCleared only when something was actually drained.
 */
package com.vaadin.designer.intellij.log;

import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects error messages that occurred in the background, so that they can be drained
 * in one batch.
 */
public class ErrorMessagePool {

    private static final ErrorMessagePool INSTANCE = new ErrorMessagePool();

    /**
     * Not final because drain replaces the list rather than clearing it; it is read and written
     * only while holding lock.
     */
    private List<IdeaLoggingEvent> events = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Copy-on-write, so the notification loops iterate without the lock and listeners may be added
     * or removed during a notification.
     */
    private final List<Listener> listeners = ContainerUtil.createLockFreeCopyOnWriteList();

    public static ErrorMessagePool getInstance() {
        return INSTANCE;
    }

    public void addFatalError(IdeaLoggingEvent event) {
        synchronized (lock) {
            events.add(event);
        }
        // Notification runs after the lock is released, so a listener that drains from
        // newEntryAdded already sees the new event.
        for (Listener listener : listeners) {
            listener.newEntryAdded();
        }
    }

    public List<IdeaLoggingEvent> drainFatalErrors() {
        List<IdeaLoggingEvent> currentEvents = drain();
        if (!currentEvents.isEmpty()) {
            for (Listener listener : listeners) {
                listener.poolCleared();
            }
        }
        return currentEvents;
    }

    private List<IdeaLoggingEvent> drain() {
        synchronized (lock) {
            if (events.isEmpty()) {
                // Returns an immutable empty list, so callers must not modify what they get back.
                return Collections.emptyList();
            }
            // The old list is handed over whole; the pool never touches it again, so the caller
            // owns it.
            List<IdeaLoggingEvent> oldEvents = events;
            events = new ArrayList<>();
            return oldEvents;
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {

        void newEntryAdded();

        void poolCleared();
    }
}
