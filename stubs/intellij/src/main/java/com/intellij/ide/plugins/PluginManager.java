// Stand-in for the IntelliJ Platform: the installed plug-ins; disabled ones are listed in the options folder's disabled_plugins.txt.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PluginManager {
    private static final Map<PluginId, IdeaPluginDescriptor> PLUGINS = new ConcurrentHashMap<>();

    /**
     * Makes a plug-in known as installed.
     */
    public static void registerPlugin(IdeaPluginDescriptor descriptor) {
        // Only plug-ins registered here are known; IntelliJ finds installed plug-ins itself.
        PLUGINS.put(descriptor.getPluginId(), descriptor);
    }

    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        return id == null ? null : PLUGINS.get(id);
    }

    public static IdeaPluginDescriptor[] getPlugins() {
        return PLUGINS.values().toArray(new IdeaPluginDescriptor[0]);
    }

    public static boolean isPluginInstalled(PluginId id) {
        return getPlugin(id) != null;
    }

    public static List<String> getDisabledPlugins() {
        File file = new File(new File(System.getProperty("idea.config.path",
                System.getProperty("user.home") + File.separator + ".intellij-stand-in")), "disabled_plugins.txt");
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        try {
            List<String> ids = new ArrayList<>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    ids.add(line.trim());
                }
            }
            return ids;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
