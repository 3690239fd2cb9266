package com.vaadin.designer.eclipse.util;

import com.vaadin.designer.model.EditorModelVetoException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

/**
 * A class that controls when error mails should be sent from the plugin. It
 * collects errors in a buffer and provides a method that will send an error
 * report via email to the Designer team.
 * 
 * It blacklists a couple of known errors, which are never collected.
 * 
 */
public class SmartErrorMailSender {

    /**
     * The email address the messages will be sent to
     */
    public static final String FEEDBACK_EMAIL_ADDRESS = "feedback@designer.example";

    // how many errors will be buffered in total
    private static final int ERROR_BUFFER_SIZE = 15;

    // blacklisted errors and exceptions of known origin
    private static final String[] FEEDBACK_ERROR_BLACKLIST = {
            "Switching to BlockingIO",
            "Failed to create comet support class: class org.atmosphere.container.JettyServlet30AsyncSupportWithWebSocket, error: null",
            "Session expired before push was disconnected. This should never happen",
            "Exception in push connection" };

    private static final Logger LOGGER = Logger
            .getLogger(SmartErrorMailSender.class.getCanonicalName());

    /**
     * A copy-on-write set lets listeners be added or removed while a notification loop is running
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<ErrorBufferListener> ebls = new CopyOnWriteArraySet<ErrorBufferListener>();

    // stores all errors that are valid for bulk mailing
    private final Buffer errorBuffer = BufferUtils
            .synchronizedBuffer(new CircularFifoBuffer(ERROR_BUFFER_SIZE));

    // keeps track of how many errors of a certain type have been seen
    private Map<Error, Integer> errorCount = new ConcurrentHashMap<Error, Integer>();

    // Stores how many errors of the same equality are accepted before they
    // start getting ignored
    private int maxMails = 1;

    /**
     * Constructs a new SmartErrorMailSender. It will trim down non-unique
     * messages of the same severity to limit the impact of multiple
     * occurrences of the same error.
     *
     */
    public SmartErrorMailSender() {
    }

    /**
     * Only the message text and the exception type are checked, so severity filtering is left to
     * the caller.
     */
    private static boolean isErrorValid(IStatus status) {

        // filter errors that could spam the developers
        for (String message : FEEDBACK_ERROR_BLACKLIST) {
            // Messages are compared by exact equality, so a blacklisted text with any extra
            // prefix, suffix or detail still gets through. A status with a null message throws
            // here.
            if (status.getMessage().equals(message)) {
                return false;
            }
        }

        // Validation Exceptions are not necessary interesting
        if (status.getException() instanceof EditorModelVetoException)
            return false;

        return true;
    }

    /**
     * Adds an {@link ErrorBufferListener} that will be notified when the number
     * of unsent errors changes.
     * 
     * @param ebl
     *            The listener
     * @return true if the listener was added, false if it was already present.
     */
    public boolean addErrorBufferListener(ErrorBufferListener ebl) {
        return ebls.add(ebl);
    }

    /**
     * Returns whether there are no unsent errors in the buffer.
     */
    public boolean isErrorBufferEmpty() {
        return errorBuffer.isEmpty();
    }

    /**
     * Remembers an error if it is of error severity, not blacklisted and not
     * already accepted too many times.
     * 
     * @param status
     *            The error
     * @param project
     *            The project where the error did occur
     * @return Returns true if the buffer contains unsent errors afterwards.
     */
    public boolean remember(IStatus status, IProject project) {
        // Checking, counting and inserting happen under the buffer's own lock, the same lock
        // sendErrorsMail holds, so no error can be added between building the mail and clearing
        // the buffer.
        synchronized (errorBuffer) {
            boolean errorSignificant = status.getSeverity() == IStatus.ERROR
                    && isErrorValid(status);

            if (errorSignificant) {
                // The count is kept per severity, message and throwable, not per project, so the
                // same failure in two projects is buffered only once.
                if (acceptError(new Error(status.getSeverity(),
                        status.getMessage(), status.getException()))) {
                    // The buffer keeps at most 15 entries and drops the oldest when full, so a
                    // burst of distinct errors loses the earliest ones.
                    errorBuffer.add(new ProjectError(status, project));
                    fireBufferInsert();
                }
            }

            // This can be true even when nothing was added, if earlier errors are still unsent.
            return !errorBuffer.isEmpty();
        }
    }

    /**
     * Removes a listener from the error buffer.
     * 
     * @param ebl
     *            The EBL to remove
     * @return true if the listener was removed.
     */
    public boolean removeErrorBufferListener(ErrorBufferListener ebl) {
        return ebls.remove(ebl);
    }

    /**
     * Builds one UTF-8 mail body from every buffered error, sends it, and then empties the buffer
     * and notifies listeners. The buffer is cleared even when sending fails.
     */
    public void sendErrorsMail() {

        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        OutputStreamWriter bodyStreamWriter = new OutputStreamWriter(bodyStream,
                StandardCharsets.UTF_8);
        PrintWriter bodyWriter = new PrintWriter(bodyStreamWriter);

        // error messages
        bodyWriter.println("Oh no, there were some errors while using "
                + "Vaadin Designer " + VisualDesignerPluginUtil.getPluginVersion() + ":");

        bodyWriter.println("\n");
        synchronized (errorBuffer) {
            // A snapshot is taken so the loops below read a fixed list while the lock is held.
            Object[] errors = errorBuffer.toArray();

            // The set may hold null if a project has no VaadinVersion adapter. One shared version
            // goes into the system info; if versions are mixed, null is passed and each error gets
            // its own "Vaadin:" line instead.
            Set<VaadinVersion> versions = new HashSet<VaadinVersion>();
            for (Object e : errors) {
                ProjectError error = (ProjectError) e;
                versions.add(error.project
                        .getAdapter(VaadinVersion.class));
            }
            bodyWriter.println(VisualDesignerPluginUtil
                    .getSystemInfo(versions.size() == 1 ? versions.iterator()
                            .next() : null));

            for (Object e : errors) {

                ProjectError error = (ProjectError) e;

                if (versions.size() > 1) {
                    VaadinVersion version = error.project
                            .getAdapter(VaadinVersion.class);
                    bodyWriter.println("Vaadin: " + version);
                }

                bodyWriter.println();
                bodyWriter.println("Error:");
                bodyWriter.println(error.status.getMessage());

                bodyWriter
                        .println(error.status.getException() == null ? "No stacktrace available."
                                : ExceptionUtils
                                        .getStackTrace(error.status
                                                .getException()));
            }

            bodyWriter.flush();
            // The writer must be flushed and closed before the stream is read, or the buffered
            // text would be missing from the body.
            bodyWriter.close();

            try {
                VisualDesignerPluginUtil.sendMail("[ERROR] "
                        + "Vaadin Designer " + VisualDesignerPluginUtil.getPluginVersion() , FEEDBACK_EMAIL_ADDRESS,
                        bodyStream.toString(StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException e) {
                // Only the encoding lookup is caught here. Any other failure from sendMail
                // propagates and skips the clearing below.
                LOGGER.log(Level.WARNING, "Can't send mail", e);
            }
            // clear the "unsent" buffer
            errorBuffer.clear();
            // Listeners are called while the buffer lock is still held.
            fireBufferEmptied();
        }
    }

    /**
     * Used to determine if an error is unique enough to be added to the buffer
     * and sent out later to the devs in bulk.
     * 
     * @param error
     *            The error to test
     * @return true if the error is unique and should be added to buffer.
     */
    private boolean acceptError(Error error) {
        // The count keeps growing after the limit is passed and is never reset, even by
        // sendErrorsMail, so a repeated error is buffered at most maxMails times over the object's
        // lifetime. With maxMails 1, the first occurrence gives count 1 and is accepted, and the
        // second gives 2 and is rejected.
        Integer count = errorCount.get(error);
        if (count == null) {
            count = 0;
        }
        count += 1;
        errorCount.put(error, count);
        if (count <= maxMails) {
            return true;
        }

        return false;
    }

    private void fireBufferEmptied() {
        // The iterator works over a snapshot, so a listener added during the loop is not called
        // this round.
        Iterator<ErrorBufferListener> eblsIterator = ebls.iterator();
        while (eblsIterator.hasNext()) {
            ErrorBufferListener ebl = eblsIterator.next();
            ebl.bufferEmptied();
        }
    }

    private void fireBufferInsert() {
        Iterator<ErrorBufferListener> eblsIterator = ebls.iterator();
        while (eblsIterator.hasNext()) {
            ErrorBufferListener ebl = eblsIterator.next();
            ebl.errorAdded();
        }
    }

    /**
     * Private convenience class for trimming down similar errors
     */
    private static class Error {

        private String message;
        private int severity;
        private Throwable t;

        Error(int severity, String message, Throwable t) {
            this.severity = severity;
            this.message = message;
            this.t = t;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Error) {
                Error error = (Error) obj;
                return this.severity == error.severity
                        && Objects.equals(message, error.message)
                        && equals(this.t, error.t);
            } else {
                // Any object that is not an Error falls back to identity, which is always false
                // here.
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            // Hashes the throwable message and stack trace, matching equals, which compares
            // throwables by message and trace rather than identity. Two throwables thrown from the
            // same place with the same message count as one error.
            return Objects.hash(severity, message,
                    t != null ? t.getMessage() : "", throwableHashCode());
        }

        private boolean equals(Throwable first, Throwable second) {
            if (first == second) {
                return true;
            }
            if (first == null || second == null) {
                return false;
            }
            return (Objects.equals(first.getMessage(), second.getMessage()))
                    && Objects.deepEquals(first.getStackTrace(), second.getStackTrace());
        }

        private int throwableHashCode() {
            if (t == null) {
                return 0;
            } else {
                // The trace array is passed as a single varargs element, so the hash is computed
                // from each frame's hashCode. Equal traces therefore give equal hashes.
                return Objects.hash(t.getStackTrace());
            }
        }
    }

    // An error together with the project in which it occurred.
    private static class ProjectError {

        public final IProject project;
        public final IStatus status;

        public ProjectError(IStatus status, IProject project) {
            this.status = status;
            this.project = project;
        }
    }
}
