// Stand-in for the IntelliJ Platform: the severity of a notification.
package com.intellij.notification;

public enum NotificationType {
    /**
     * No INFORMATION, unlike IntelliJ.
     */
    WARNING, ERROR
}
