// Stand-in for the IntelliJ Platform: what is known of an installed plug-in: its id, version and where its classes are.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.File;

public class IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final String version;
    private final File path;

    public IdeaPluginDescriptor(PluginId pluginId, String version, File path) {
        this.pluginId = pluginId;
        this.version = version;
        this.path = path;
    }

    public PluginId getPluginId() {
        return pluginId;
    }

    public String getVersion() {
        return version;
    }

    /** The jar or classes folder of the plug-in. */
    public File getPath() {
        return path;
    }
}
