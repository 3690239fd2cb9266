// Stand-in for the IntelliJ Platform: the notification topic; Bus.notify logs the notification and publishes it.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface Notifications {
    Topic<Notifications> TOPIC = new Topic<>("Notifications", Notifications.class, Topic.BroadcastDirection.TO_PARENT);

    void notify(Notification notification);

    final class Bus {
        private static final Logger LOG = Logger.getLogger(Notifications.class.getName());

        public static void notify(Notification notification, Project project) {
            Level level = notification.getType() == NotificationType.ERROR ? Level.SEVERE : Level.WARNING;
            LOG.log(level, "[" + notification.getGroupId() + "] " + notification.getTitle() + ": "
                    + notification.getContent());
            MessageBus bus = project != null && !project.isDisposed() ? project.getMessageBus()
                    : ApplicationManager.getApplication().getMessageBus();
            bus.syncPublisher(TOPIC).notify(notification);
        }
    }
}
