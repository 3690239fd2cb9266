// Stand-in for the IntelliJ Platform: a notification; the stand-in logs notifications and shows no balloons.
package com.intellij.notification;

import com.intellij.openapi.ui.popup.Balloon;

public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;
    private volatile boolean expired;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public NotificationType getType() {
        return type;
    }

    public void expire() {
        expired = true;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * No balloon is ever shown by the stand-in.
     */
    public Balloon getBalloon() {
        return null;
    }
}
