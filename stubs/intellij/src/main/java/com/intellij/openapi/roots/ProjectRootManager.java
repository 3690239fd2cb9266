// Stand-in for the IntelliJ Platform: the roots of all modules of a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProjectRootManager {
    private final Project project;

    private ProjectRootManager(Project project) {
        this.project = project;
    }

    public static ProjectRootManager getInstance(Project project) {
        return new ProjectRootManager(project);
    }

    public VirtualFile[] getContentRoots() {
        List<VirtualFile> roots = new ArrayList<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            roots.addAll(Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots()));
        }
        return roots.toArray(new VirtualFile[0]);
    }
}
