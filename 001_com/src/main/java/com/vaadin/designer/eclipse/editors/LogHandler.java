/*
 * Forwards java.util.logging records to the plugin's background exception handling for a weakly
 * held project, with the record's level mapped to an IStatus severity.
 */
package com.vaadin.designer.eclipse.editors;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;

import java.lang.ref.WeakReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;

public class LogHandler extends Handler {
    private WeakReference<IProject> myProject;

    public LogHandler(IProject project) {
        myProject = new WeakReference<IProject>(project);
    }

    @Override
    public void close() throws SecurityException {
        // do nothing
    }

    @Override
    public void flush() {
        // do nothing
    }

    @Override
    public void publish(LogRecord record) {
        // Passes the project as currently held, which can be null once the project is collected.
        VisualDesignerPluginUtil.handleBackgroundException(myProject.get(),
                statusFromLevel(record.getLevel()), record.getMessage(),
                record.getThrown());
    }

    /**
     * Example: WARNING (900) maps to WARNING, and SEVERE (1000) maps to ERROR. FINE (500) lies
     * below INFO and maps to OK, and OFF (Integer.MAX_VALUE) maps to CANCEL.
     */
    private int statusFromLevel(Level level) {
        if (Level.INFO.intValue() <= level.intValue()
                && level.intValue() < Level.WARNING.intValue()) {
            return IStatus.INFO;
        } else if (Level.WARNING.intValue() <= level.intValue()
                && level.intValue() < Level.SEVERE.intValue()) {
            return IStatus.WARNING;
        } else if (Level.SEVERE.intValue() <= level.intValue()
                && level.intValue() < Level.OFF.intValue()) {
            return IStatus.ERROR;
        } else if (level.intValue() == Level.OFF.intValue()) {
            return IStatus.CANCEL;
        }
        return IStatus.OK;
    }

}
