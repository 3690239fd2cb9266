// Stand-in for the IntelliJ Platform: finds the module a file belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleUtilCore {

    /**
     * The module with a content root holding the file, else null.
     */
    public static Module findModuleForFile(VirtualFile file, Project project) {
        // The first module in creation order wins, not the platform's innermost nested root.
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : module.getContentEntries()) {
                if (VfsUtilCore.isAncestor(entry.getFile(), file, false)) {
                    return module;
                }
            }
        }
        return null;
    }
}
