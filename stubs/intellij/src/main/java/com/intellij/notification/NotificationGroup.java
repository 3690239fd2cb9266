// Stand-in for the IntelliJ Platform: a group of notifications shown the same way.
package com.intellij.notification;

public class NotificationGroup {
    private final String displayId;
    private final boolean logOnly;

    private NotificationGroup(String displayId, boolean logOnly) {
        this.displayId = displayId;
        this.logOnly = logOnly;
    }

    public static NotificationGroup balloonGroup(String displayId) {
        return new NotificationGroup(displayId, false);
    }

    public static NotificationGroup logOnlyGroup(String displayId) {
        return new NotificationGroup(displayId, true);
    }

    public String getDisplayId() {
        return displayId;
    }

    public boolean isLogOnly() {
        return logOnly;
    }

    public Notification createNotification(String title, String content, NotificationType type,
                                           NotificationListener listener) {
        return new Notification(displayId, title, content, type, listener);
    }
}
