// Stand-in for the IntelliJ Platform: checks the plug-in repositories for updates; the stand-in reaches no network, so it only reports that.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;

public final class UpdateChecker {
    public static void updateAndShowResult() {
        Notifications.Bus.notify(new Notification("Updates", "Plug-in updates",
                "Cannot check " + UpdateSettings.getInstance().getPluginHosts()
                        + " for updates: this IDE stand-in has no network access.",
                NotificationType.WARNING), null);
    }
}
