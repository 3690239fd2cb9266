// Stand-in for the IntelliJ Platform: the application; runs tasks on the Swing event thread and on a thread pool, guards reads and writes with one lock, and holds the application components.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.util.messages.MessageBus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class Application extends ComponentManagerImpl implements Disposable {

    private static final Logger LOG = Logger.getLogger(Application.class.getName());
    private static int openModalDialogs;
    private static final List<Runnable> WAITING_FOR_NON_MODAL = new ArrayList<>();

    private final MessageBus messageBus = new MessageBus(null);
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ApplicationImpl pooled thread " + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    Application() {
        super(new File(System.getProperty("idea.config.path",
                System.getProperty("user.home") + File.separator + ".intellij-stand-in"), "options"));
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    public void invokeLater(Runnable runnable) {
        invokeLater(runnable, ModalityState.defaultModalityState(), null);
    }

    public void invokeLater(Runnable runnable, Condition expired) {
        invokeLater(runnable, ModalityState.defaultModalityState(), expired);
    }

    /**
     * Posts the runnable to the event thread. It is dropped if {@code expired} holds when its
     * turn comes; a non-modal one waits until no modal dialog is open.
     */
    public void invokeLater(final Runnable runnable, final ModalityState state, final Condition expired) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (state == ModalityState.NON_MODAL && openModalDialogs > 0) {
                    WAITING_FOR_NON_MODAL.add(this);
                    return;
                }
                if (expired != null && isExpired(expired)) {
                    return;
                }
                runLogged(runnable);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static boolean isExpired(Condition expired) {
        return expired.value(null);
    }

    private static void runLogged(Runnable runnable) {
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            LOG.log(Level.SEVERE, "Task on the event thread failed", e);
        }
    }

    public void invokeAndWait(Runnable runnable) {
        invokeAndWait(runnable, ModalityState.defaultModalityState());
    }

    /**
     * Runs the runnable on the event thread and waits for it; on the event thread it runs at once.
     */
    public void invokeAndWait(Runnable runnable, ModalityState state) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * Any thread may write in this stub; the platform allows write actions only on the event
     * thread.
     */
    public void runWriteAction(Runnable action) {
        lock.writeLock().lock();
        try {
            action.run();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public <T> T runWriteAction(Computable<T> computation) {
        lock.writeLock().lock();
        try {
            return computation.compute();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void runReadAction(Runnable action) {
        lock.readLock().lock();
        try {
            action.run();
        } finally {
            lock.readLock().unlock();
        }
    }

    public <T> T runReadAction(Computable<T> computation) {
        lock.readLock().lock();
        try {
            return computation.compute();
        } finally {
            lock.readLock().unlock();
        }
    }

    public Future<?> executeOnPooledThread(final Runnable action) {
        return pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (RuntimeException | Error e) {
                    LOG.log(Level.SEVERE, "Pooled task failed", e);
                }
            }
        });
    }

    static int getOpenModalDialogs() {
        return openModalDialogs;
    }

    /**
     * Called on the event thread by dialogs when a modal dialog opens or closes; the last one to
     * close lets the waiting non-modal runnables run.
     */
    public static void modalDialogOpened(boolean opened) {
        openModalDialogs += opened ? 1 : -1;
        if (openModalDialogs == 0 && !WAITING_FOR_NON_MODAL.isEmpty()) {
            List<Runnable> waiting = new ArrayList<>(WAITING_FOR_NON_MODAL);
            WAITING_FOR_NON_MODAL.clear();
            for (Runnable runnable : waiting) {
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    /**
     * Disposes the application components in reverse order and saves their state.
     */
    @Override
    public void dispose() {
        disposeComponents();
        pool.shutdown();
    }
}
