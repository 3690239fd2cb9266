// Stand-in for the IntelliJ Platform: finds the module a file belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtilCore {

    /**
     * The module with the innermost content root holding the file, else the first whose
     * libraries hold it, else null.
     */
    public static Module findModuleForFile(VirtualFile file, Project project) {
        Module found = null;
        int foundDepth = -1;
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : module.getContentEntries()) {
                VirtualFile root = entry.getFile();
                if (root != null && VfsUtilCore.isAncestor(root, file, false)) {
                    int depth = root.getPath().length();
                    if (depth > foundDepth) {
                        found = module;
                        foundDepth = depth;
                    }
                }
            }
        }
        if (found == null) {
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (VirtualFile root : module.getLibraryRoots()) {
                    if (VfsUtilCore.isAncestor(root, file, false)) {
                        return module;
                    }
                }
            }
        }
        return found;
    }
}
