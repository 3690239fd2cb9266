// Stand-in for the IntelliJ Platform: finds which plug-in a throwable comes from, by where the classes in its stack trace were loaded from (plug-ins share the IDE's class path here).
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
     * holds, else null. Here plug-ins share the IDE's class path: a class at a plug-in's path is
     * that plug-in's, and another class that neither the IDE nor the JDK holds is the only
     * plug-in's (one of the libraries that the IDE would load from the plug-in's folder).
     */
    public static PluginId findPluginId(Throwable throwable) {
        File ide = locationOf(IdeErrorsDialog.class.getName());
        IdeaPluginDescriptor[] plugins = PluginManager.getPlugins();
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                File location = locationOf(element.getClassName());
                if (location == null || location.equals(ide)) {
                    continue;
                }
                for (IdeaPluginDescriptor plugin : plugins) {
                    if (plugin.getPath() != null && location.equals(plugin.getPath().getAbsoluteFile())) {
                        return plugin.getPluginId();
                    }
                }
                if (plugins.length == 1) {
                    return plugins[0].getPluginId();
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
