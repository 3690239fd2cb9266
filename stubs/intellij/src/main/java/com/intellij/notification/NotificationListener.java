// Stand-in for the IntelliJ Platform: hears clicks on the links of a notification.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
    /**
     * Passes on only activated links.
     */
    abstract class Adapter implements NotificationListener {
        protected abstract void hyperlinkActivated(Notification notification, HyperlinkEvent event);
    }
}
