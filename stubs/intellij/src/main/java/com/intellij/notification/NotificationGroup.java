// Stand-in for the IntelliJ Platform: a group of notifications shown the same way.
package com.intellij.notification;

public class NotificationGroup {
    private final String displayId;

    private NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    public static NotificationGroup balloonGroup(String displayId) {
        return new NotificationGroup(displayId);
    }

    public static NotificationGroup logOnlyGroup(String displayId) {
        return new NotificationGroup(displayId);
    }

    public Notification createNotification(String title, String content, NotificationType type,
                                           NotificationListener listener) {
        // The listener is dropped, unlike IntelliJ, so link clicks reach nothing.
        return new Notification(displayId, title, content, type);
    }
}
