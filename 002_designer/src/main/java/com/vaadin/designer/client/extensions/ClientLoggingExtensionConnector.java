package com.vaadin.designer.client.extensions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.UmbrellaException;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer.server.extensions.ClientLoggingExtension;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Client connector for ClientLoggingExtension.
 *
 */
@Connect(ClientLoggingExtension.class)
public class ClientLoggingExtensionConnector
        extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1L;

    private final transient LogHandler logHandler = new LogHandler();

    private class LogHandler extends Handler
            implements GWT.UncaughtExceptionHandler {
        @Override
        public void publish(LogRecord record) {
            // Only SEVERE records that carry a throwable are forwarded, and plain messages stay on
            // the client.
            if (record != null && record.getLevel() == Level.SEVERE
                    && record.getThrown() != null) {
                sendToServer(record.getThrown());
            }
        }

        @Override
        public void onUncaughtException(Throwable e) {
            sendToServer(e);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /**
     * Get a throwable as a String with stacktrace.
     * <p>
     * Exceptions are not really supported in a meaningful way on the client
     * side, but for debugging, show as much information as possible.
     *
     * @param e
     *            the throwable
     * @param newline
     *            the String that separates each line (use HTML markup or "\n"
     *            characters)
     * @param indent
     *            the String that indent elements (use HTML markup or spaces)
     * @return A string containing the throwable stack trace. If the throwable
     *         contains a cause, that is added as well.
     */
    public static String getThrowableAsString(Throwable e, String newline,
            String indent) {
        if (e == null) {
            return "";
        }
        // The output starts with a newline. For example, an exception with one cause gives:
        // newline, the exception line with its frames, then "Caused by: " and the cause with its
        // frames.
        StringBuffer s = new StringBuffer(newline);
        String causedBy = "";
        int causeCounter = 0;
        // Put a limit on how many causes we print
        while (causeCounter < 10 && e != null) {
            s.append(causedBy);
            causedBy = newline + "Caused by: ";
            s.append(e.getClass().getName());
            s.append(": ");
            s.append(e.getMessage());
            StackTraceElement[] stackElems = e.getStackTrace();
            if (stackElems != null) {
                for (int i = 0; i < stackElems.length; i++) {
                    s.append(newline);
                    s.append(indent);
                    s.append("at ");
                    s.append(stackElems[i].toString());
                }
            }
            e = e.getCause();
            causeCounter++;
        }
        // This also fires when the chain has exactly 10 links, even though nothing was cut off.
        if (causeCounter >= 10) {
            s.append(newline);
            s.append(newline);
            s.append("Exceeded the maximum number of causes.");
        }
        return s.toString();
    }

    @Override
    public void onUnregister() {
        // This clears the global handler outright, even if some other handler was set after this
        // one.
        GWT.setUncaughtExceptionHandler(null);
        Logger.getLogger("").removeHandler(logHandler);
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector serverConnector) {
        // This replaces any existing uncaught exception handler and attaches to the root logger,
        // so all loggers feed into it.
        GWT.setUncaughtExceptionHandler(logHandler);
        Logger.getLogger("").addHandler(logHandler);
    }

    private void sendToServer(Throwable e) {
        Throwable unwrapped = unwrap(e);

        ((ClientLoggingExtensionServerRpc) getRpcProxy(
                ClientLoggingExtensionServerRpc.class)).handleException(
                        getThrowableAsString(unwrapped, "\n", "\t"));
    }

    private Throwable unwrap(Throwable e) {
        // An umbrella with exactly one cause is peeled off, recursively, and one with several
        // causes is sent as it is.
        if (e instanceof UmbrellaException) {
            UmbrellaException ue = (UmbrellaException) e;
            if (ue.getCauses().size() == 1) {
                return unwrap(ue.getCauses().iterator().next());
            }
        }

        return e;
    }
}
