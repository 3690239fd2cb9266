// Stand-in for the IntelliJ Platform: the roots of one module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    public ContentEntry[] getContentEntries() {
        return module.getContentEntries();
    }

    public VirtualFile[] getContentRoots() {
        ContentEntry[] entries = module.getContentEntries();
        VirtualFile[] roots = new VirtualFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            roots[i] = entries[i].getFile();
        }
        return roots;
    }
}
