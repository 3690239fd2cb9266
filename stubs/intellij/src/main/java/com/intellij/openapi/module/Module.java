// Stand-in for the IntelliJ Platform: a module of a project, with content roots (holding source folders) and library jars.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Module {
    private final Project project;
    private final String name;
    private final List<ContentEntry> contentEntries = new CopyOnWriteArrayList<>();
    private final List<VirtualFile> libraryRoots = new CopyOnWriteArrayList<>();

    Module(Project project, String name) {
        this.project = project;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Project getProject() {
        return project;
    }

    public ContentEntry addContentEntry(VirtualFile root) {
        ContentEntry entry = new ContentEntry(root);
        contentEntries.add(entry);
        return entry;
    }

    public ContentEntry[] getContentEntries() {
        return contentEntries.toArray(new ContentEntry[0]);
    }

    /**
     * Adds a library root: a jar's root or a classes folder.
     */
    public void addLibraryRoot(VirtualFile root) {
        libraryRoots.add(root);
    }

    public VirtualFile[] getLibraryRoots() {
        return libraryRoots.toArray(new VirtualFile[0]);
    }

    public GlobalSearchScope getModuleContentScope() {
        return GlobalSearchScope.rootsScope(project, contentRoots());
    }

    public GlobalSearchScope getModuleWithLibrariesScope() {
        List<VirtualFile> roots = contentRoots();
        roots.addAll(libraryRoots);
        return GlobalSearchScope.rootsScope(project, roots);
    }

    private List<VirtualFile> contentRoots() {
        List<VirtualFile> roots = new ArrayList<>();
        for (ContentEntry entry : contentEntries) {
            roots.add(entry.getFile());
        }
        return roots;
    }

    @Override
    public String toString() {
        return "Module " + name;
    }
}
