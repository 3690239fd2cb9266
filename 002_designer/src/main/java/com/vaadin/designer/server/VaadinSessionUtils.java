package com.vaadin.designer.server;

import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Utility class for {@link VaadinSession vaadin sessions}
 *
 */
public class VaadinSessionUtils {

    private VaadinSessionUtils() {
    }

    /**
     *
     * @param ui
     *            ui to access
     * @param runnable
     *            task to do inside session's lock
     */
    public static void accessIfAttached(final UI ui, final Runnable runnable) {
        // Does nothing when the UI is null or detached, so the task can be lost silently.
        if (ui != null && ui.isAttached()) {
            accessSession(ui, runnable);
        }
    }

    /**
     *
     * @param ui
     *            ui to access
     * @param runnable
     *            task to do inside session's lock
     */
    public static void access(final UI ui, final Runnable runnable) {
        if (ui != null && ui.isAttached()) {
            accessSession(ui, runnable);
        } else {
            // Without an attached UI, the task runs directly on the calling thread without any
            // lock.
            runnable.run();
        }
    }

    /**
     *
     * @param ui
     *            ui to access
     * @param runnable
     *            task to do inside session's lock
     */
    public static void accessAndWait(final UI ui, final Runnable runnable) {
        if (ui != null && ui.isAttached()) {
            Future<Void> future = accessSession(ui, runnable);
            // A null future means the task already ran synchronously, so there is nothing to wait
            // for.
            if (future != null) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        // Unwraps the task's own runtime exception, so callers see the same
                        // exception a direct call would throw.
                        throw (RuntimeException) cause;
                    } else {
                        throw new RuntimeException(cause);
                    }
                }
            }
        } else {
            runnable.run();
        }
    }

    private static Future<Void> accessSession(UI ui, Runnable runnable) {
        VaadinSession existingSession = ui.getSession(), currentSession = VaadinSession
                .getCurrent();
        // When this thread already holds a different session, or none at all, the task is queued
        // through access() to avoid locking two sessions at once. Otherwise it runs in place under
        // the lock that is already held.
        if (!Objects.equals(existingSession, currentSession)) {
            FutureTask<Void> task = new FutureTask<Void>(runnable, null);
            ui.access(task);
            return task;
        } else {
            ui.accessSynchronously(runnable);
            return null;
        }
    }

}
