/*
 * Shows one error balloon for each run of SCSS failures and keeps the latest messages for a detail
 * dialog. showNotification stores the joined messages on every non-empty call, but it creates a
 * new balloon only when the previous one is gone. A balloon already on screen therefore stays put,
 * while its link shows whatever arrived last. An empty list expires the current balloon instead,
 * and clicking the link expires it and opens a dialog with the stored text.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;

import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Handles SCSS Compilation errors.
 */
public class ScssCompilationErrorNotification {

    private Project project;
    private Notification lastErrorNotification;
    /**
     * Read by the link listener at click time, not when the balloon is created, so the dialog
     * always shows the latest batch.
     */
    private volatile String lastErrorMessages;

    public ScssCompilationErrorNotification(Project project) {
        this.project = project;
        lastErrorNotification = null;
        lastErrorMessages = "";
    }

    public void showNotification(final List<String> errors) {
        if (errors.isEmpty()) {
            expireNotification();
            return;
        }

        // Messages are separated by a blank line, e.g. ["a", "b"] becomes "a\n\nb".
        lastErrorMessages = StringUtils.join(errors, "\n\n");
        if (isLastNotificationExpired()) {

            String message = "<html>" + Messages.ERROR_SCSS_EXCEPTION_MESSAGE + "<br><a href=''>" + Messages
                    .ERROR_SCSS_EXCEPTION_VIEW_ERRORS_LINK + "</a></html>";

            String title = Messages.ERROR_SCSS_EXCEPTION_TITLE;
            lastErrorNotification = DesignerPluginUtil.showLogOnlyNotification(project, title, message, NotificationType.ERROR,
                                                                 new  ScssNotificationListener());
        }

    }

    protected void expireNotification() {
        if (!isLastNotificationExpired()) {
            lastErrorNotification.expire();
        }
    }

    protected boolean isLastNotificationExpired() {
        // A notification with no balloon is treated as expired, so the next non-empty batch
        // creates a fresh one.
        return lastErrorNotification == null || lastErrorNotification.isExpired()  ||  lastErrorNotification.getBalloon() == null;
    }

    private class ScssNotificationListener extends NotificationListener.Adapter {

        @Override
        protected void hyperlinkActivated(@NotNull final Notification notification, @NotNull final HyperlinkEvent e) {
            // Expiring first means the next error batch creates a new notification rather than
            // reusing this one.
            notification.expire();
            DialogBuilder builder = DesignerPluginUtil.createDialogWithWrapTextArea(Messages.ERROR_SCSS_EXCEPTION_TITLE, lastErrorMessages);
            builder.addCloseButton();
            builder.show();
        }
    }

}
