/*
 * Stand-in for WindowBuilder's ExecutionUtils, written from the Eclipse plug-in's calls: runs code
 * and logs what it throws.
 */
package org.eclipse.wb.internal.core.utils.execution;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs code with its exceptions handled.
 */
public final class ExecutionUtils {
    private static final Logger LOGGER = Logger.getLogger(ExecutionUtils.class.getName());

    private ExecutionUtils() {
    }

    /**
     * Runs the code; an exception it throws is logged, not passed on.
     *
     * @return {@code true} when the code ran without an exception
     */
    public static boolean runLog(RunnableEx runnable) {
        try {
            runnable.run();
            return true;
        } catch (Throwable e) {
            // Logs through java.util.logging in this stub, unlike WindowBuilder, which logs to the
            // Eclipse error log.
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }
}
