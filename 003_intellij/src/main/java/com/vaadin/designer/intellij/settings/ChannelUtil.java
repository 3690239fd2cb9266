/*
 * Switches the plugin between a Stable and an EAP update channel by adding or removing one
 * repository URL in the IDE's update settings. It reads the current channel back from whether that
 * URL is listed among the plugin hosts. Stable is the absence of the URL, not a URL of its own.
 */
package com.vaadin.designer.intellij.settings;

import com.intellij.openapi.updateSettings.impl.UpdateChecker;
import com.intellij.openapi.updateSettings.impl.UpdateSettings;

import java.util.List;

public class ChannelUtil {

    private static final String DESIGNER_PLUGIN_ID = "8621";
    /**
     * The %s placeholder takes the channel name, so the EAP URL is this template formatted with
     * EAP.
     */
    private static final String BASE_URL = "https://plugins.jetbrains.com/plugins/%s/" + DESIGNER_PLUGIN_ID;

    public static final String EAP = "EAP";
    public static final String STABLE = "Stable";

    private static final String EAP_CHANNEL_URL = String
            .format(BASE_URL, EAP);

    private ChannelUtil() {
    }

    public static String toRepoUrl(String channelName) {
        if (EAP.equals(channelName)) {
            return EAP_CHANNEL_URL;
        } else {
            // Stable and any unknown name have no extra repository.
            return "";
        }
    }

    public static String getCurrentChannel() {
        if (UpdateSettings.getInstance().getPluginHosts()
                .contains(EAP_CHANNEL_URL)) {
            return EAP;
        } else {
            return STABLE;
        }
    }

    public static void setDesignerChannel(String channelName) {
        if (EAP.equals(channelName)) {
            // The URL is added only when it is not already stored, so the list holds it once.
            final List<String> hosts = UpdateSettings.getInstance()
                    .getStoredPluginHosts();
            if (!hosts.contains(EAP_CHANNEL_URL)) {
                hosts.add(EAP_CHANNEL_URL);
            }
        } else if (STABLE.equals(channelName)) {
            final List<String> urls = UpdateSettings.getInstance()
                    .getStoredPluginHosts();
            // Removing an absent URL leaves the list as it was.
            urls.remove(EAP_CHANNEL_URL);
        }
        // Run an update check if one is needed
        if (UpdateSettings.getInstance().isCheckNeeded()) {
            UpdateChecker.updateAndShowResult();
        }
    }

}
