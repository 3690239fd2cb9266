// Stand-in for the IntelliJ Platform: a search scope made of root folders (content roots, library jars).
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GlobalSearchScope extends SearchScope {

    private final Project project;
    private final Set<VirtualFile> roots;

    GlobalSearchScope(Project project, Set<VirtualFile> roots) {
        this.project = project;
        this.roots = roots;
    }

    public static GlobalSearchScope rootsScope(Project project, List<VirtualFile> roots) {
        return new GlobalSearchScope(project, new LinkedHashSet<>(roots));
    }

    /**
     * The project's content and every module's libraries.
     */
    public static GlobalSearchScope allScope(Project project) {
        return projectRoots(project, true);
    }

    /**
     * The project's content only.
     */
    public static GlobalSearchScope projectScope(Project project) {
        return projectRoots(project, false);
    }

    static GlobalSearchScope projectRoots(Project project, boolean withLibraries) {
        Set<VirtualFile> roots = new LinkedHashSet<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : module.getContentEntries()) {
                roots.add(entry.getFile());
            }
            if (withLibraries) {
                for (VirtualFile library : module.getLibraryRoots()) {
                    roots.add(library);
                }
            }
        }
        return new GlobalSearchScope(project, roots);
    }

    public static GlobalSearchScope union(GlobalSearchScope[] scopes) {
        Set<VirtualFile> roots = new LinkedHashSet<>();
        Project project = null;
        for (GlobalSearchScope scope : scopes) {
            roots.addAll(scope.roots);
            project = scope.project;
        }
        return new GlobalSearchScope(project, roots);
    }

    /**
     * The roots of the scope, outermost first.
     */
    public List<VirtualFile> getRoots() {
        return new ArrayList<>(roots);
    }

    /**
     * Excluded folders of the content roots, and version control folders, hold nothing to find.
     */
    public boolean isExcluded(VirtualFile file) {
        if (project != null) {
            for (Module module : ModuleManager.getInstance(project).getModules()) {
                for (ContentEntry entry : module.getContentEntries()) {
                    if (entry.isExcluded(file)) {
                        return true;
                    }
                }
            }
        }
        for (VirtualFile f = file; f != null; f = f.getParent()) {
            String name = f.getName();
            if (".git".equals(name) || ".svn".equals(name) || ".hg".equals(name)) {
                return true;
            }
        }
        return false;
    }
}
