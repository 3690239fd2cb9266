// Stand-in for the IntelliJ Platform: finds which plug-in a throwable comes from, by where the classes in its stack trace were loaded from.
package com.intellij.diagnostic;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.extensions.PluginId;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

public final class IdeErrorsDialog {
    /**
     * The plug-in holding the first class of the stack trace (causes included) that a plug-in
     * holds, else null.
     */
    public static PluginId findPluginId(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                File location = locationOf(element.getClassName());
                if (location == null) {
                    continue;
                }
                for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
                    if (plugin.getPath() != null && location.equals(plugin.getPath().getAbsoluteFile())) {
                        return plugin.getPluginId();
                    }
                }
            }
        }
        return null;
    }

    private static File locationOf(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(className, false, loader != null ? loader : IdeErrorsDialog.class.getClassLoader());
            CodeSource source = type.getProtectionDomain().getCodeSource();
            if (source == null || source.getLocation() == null) {
                return null;
            }
            return new File(source.getLocation().toURI()).getAbsoluteFile();
        } catch (ClassNotFoundException | URISyntaxException | LinkageError | SecurityException e) {
            return null;
        }
    }
}
