/*
 * Plugs into the IDE's error reporting for events it attributes to this plugin. canHandle filters
 * on the throwable's owning plugin. handle then drops blacklisted errors and any error already
 * seen, and passes the rest to the shared ErrorMessagePool, whose listeners are notified.
 */
package com.vaadin.designer.intellij.log;

import com.intellij.diagnostic.IdeErrorsDialog;
import com.intellij.openapi.diagnostic.ErrorLogger;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.extensions.PluginId;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.services.ErrorBlacklist;
import com.vaadin.designer.services.ReportedError;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DesignerErrorLogger implements ErrorLogger {

    /**
     * Static, so the set of seen errors is shared by every logger instance and lasts as long as
     * the IDE process. Duplicates are judged by ReportedError's equality.
     */
    private static final Set<ReportedError> REPORTED_ERRORS = new HashSet<>();

    @Override
    public boolean canHandle(IdeaLoggingEvent event) {
        return isDesignerPluginError(event.getThrowable());
    }

    /**
     * Whether the plugin that the IDE attributes the throwable to is the designer plugin.
     */
    private static boolean isDesignerPluginError(Throwable throwable) {
        // Events without a throwable are never claimed by this logger.
        if (throwable == null) {
            return false;
        }
        final PluginId designerPluginId = DesignerPluginUtil.getPluginId();
        final PluginId pluginIdOfError = IdeErrorsDialog.findPluginId(throwable);
        return Objects.equals(designerPluginId, pluginIdOfError);
    }

    @Override
    public void handle(IdeaLoggingEvent event) {
        ReportedError e = new ReportedError(event.getMessage(), event.getThrowable());
        // only report every error once per IDE lifetime
        if (ErrorBlacklist.contains(e)) {
            return;
        }
        // Check and add happen under one lock, so two threads reporting the same error cannot both
        // get past.
        synchronized (REPORTED_ERRORS) {
            if (REPORTED_ERRORS.contains(e)) {
                return;
            }
            REPORTED_ERRORS.add(e);
        }

        // Runs outside the lock; the pool takes its own lock and notifies listeners.
        ErrorMessagePool.getInstance().addFatalError(event);
    }
}
