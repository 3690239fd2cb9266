// Stand-in for the IntelliJ Platform: reads the version of the module's library jar that holds a class.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.JarEntryVirtualFile;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class JarVersionDetectionUtil {
    /**
     * The Implementation-Version (else Bundle-Version) of the first library jar holding the
     * class; null when no jar holds it or its manifest names no version.
     */
    public static String detectJarVersion(String detectionClassName, Module module) {
        String entry = detectionClassName.replace('.', '/') + ".class";
        for (VirtualFile root : module.getLibraryRoots()) {
            if (root instanceof JarEntryVirtualFile && root.findFileByRelativePath(entry) != null) {
                try (JarFile jar = new JarFile(((JarEntryVirtualFile) root).getJarFile())) {
                    Manifest manifest = jar.getManifest();
                    if (manifest == null) {
                        return null;
                    }
                    Attributes attributes = manifest.getMainAttributes();
                    String version = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
                    return version != null ? version : attributes.getValue("Bundle-Version");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
