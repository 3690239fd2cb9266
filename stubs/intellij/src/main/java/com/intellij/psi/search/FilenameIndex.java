// Stand-in for the IntelliJ Platform: finds files by name; the stand-in walks the scope's roots instead of keeping an index.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class FilenameIndex {
    public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
        LinkedHashSet<VirtualFile> found = new LinkedHashSet<>();
        for (VirtualFile root : scope.getRoots()) {
            collect(root, name, scope, found);
        }
        return new ArrayList<>(found);
    }

    private static void collect(VirtualFile file, String name, GlobalSearchScope scope, Collection<VirtualFile> found) {
        if (scope.isExcluded(file)) {
            return;
        }
        if (file.isDirectory()) {
            List<VirtualFile> children = java.util.Arrays.asList(file.getChildren());
            for (VirtualFile child : children) {
                collect(child, name, scope, found);
            }
        } else if (file.getName().equals(name)) {
            found.add(file);
        }
    }
}
