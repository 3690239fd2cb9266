package com.vaadin.designer.intellij.log;

import com.intellij.openapi.diagnostic.Logger;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A java.util.logging handler that passes the records it receives on to the IDE's log under the
 * given category: SEVERE as errors, WARNING as warnings, INFO as info and the finer levels as
 * debug output.
 */
public class IdeaLogRedirector extends Handler {

    /**
     * Set while a record is being passed on, so that a record the IDE's log writes back into
     * java.util.logging on this thread is not passed on again.
     */
    private static final ThreadLocal<Boolean> PUBLISHING = new ThreadLocal<>();

    private final Logger logger;

    public IdeaLogRedirector(String category) {
        this.logger = Logger.getInstance(category);
        setFormatter(new SimpleFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // A record below this handler's level, or one arriving while this thread already passes a
        // record on, is dropped.
        if (!isLoggable(record) || Boolean.TRUE.equals(PUBLISHING.get())) {
            return;
        }
        PUBLISHING.set(Boolean.TRUE);
        try {
            // formatMessage gives only the message text with its parameters filled in, not the
            // whole SimpleFormatter line.
            String message = getFormatter().formatMessage(record);
            Throwable thrown = record.getThrown();
            // Thresholds go by level value, e.g. CONFIG (700) and FINE (500) fall to debug, while
            // a custom level of 850 goes to info.
            int level = record.getLevel().intValue();
            if (level >= Level.SEVERE.intValue()) {
                logger.error(message, thrown);
            } else if (level >= Level.WARNING.intValue()) {
                logger.warn(message, thrown);
            } else if (level >= Level.INFO.intValue()) {
                logger.info(message, thrown);
            } else {
                logger.debug(message, thrown);
            }
        } finally {
            // Removed rather than set to false, so nothing stays in the thread's map.
            PUBLISHING.remove();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
