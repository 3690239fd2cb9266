// Stand-in for the IntelliJ Platform: a logger over java.util.logging; errors are also offered to the ErrorLogger application components.
package com.intellij.openapi.diagnostic;

import com.intellij.openapi.application.ApplicationManager;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(String name) {
        this.logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(Class<?> clazz) {
        return getInstance(clazz.getName());
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public void debug(String message) {
        logger.log(Level.FINE, message);
    }

    public void debug(Throwable t) {
        logger.log(Level.FINE, String.valueOf(t), t);
    }

    public void debug(String message, Throwable t) {
        logger.log(Level.FINE, message, t);
    }

    public void info(String message) {
        logger.log(Level.INFO, message);
    }

    public void info(String message, Throwable t) {
        logger.log(Level.INFO, message, t);
    }

    public void warn(String message) {
        logger.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable t) {
        logger.log(Level.WARNING, message, t);
    }

    public void error(String message) {
        error(message, null);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
        IdeaLoggingEvent event = new IdeaLoggingEvent(message, t);
        for (ErrorLogger errorLogger : ApplicationManager.getApplication().getComponentInstancesOfType(ErrorLogger.class)) {
            if (errorLogger.canHandle(event)) {
                errorLogger.handle(event);
            }
        }
    }
}
