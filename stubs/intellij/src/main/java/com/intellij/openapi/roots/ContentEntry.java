// Stand-in for the IntelliJ Platform: a content root of a module with its source folders and excluded folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class ContentEntry {
    private final VirtualFile file;
    private final List<SourceFolder> sourceFolders = new CopyOnWriteArrayList<>();
    private final List<VirtualFile> excludeFolders = new CopyOnWriteArrayList<>();

    public ContentEntry(VirtualFile file) {
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }

    public String getUrl() {
        return file.getUrl();
    }

    public SourceFolder addSourceFolder(VirtualFile folder, JpsModuleSourceRootType<?> type) {
        SourceFolder sourceFolder = new SourceFolder(this, folder, type);
        sourceFolders.add(sourceFolder);
        return sourceFolder;
    }

    public SourceFolder[] getSourceFolders() {
        return sourceFolders.toArray(new SourceFolder[0]);
    }

    public List<SourceFolder> getSourceFolders(JpsModuleSourceRootType<?> type) {
        List<SourceFolder> result = new ArrayList<>();
        for (SourceFolder folder : sourceFolders) {
            if (folder.getRootType() == type) {
                result.add(folder);
            }
        }
        return result;
    }

    public void addExcludeFolder(VirtualFile folder) {
        excludeFolders.add(folder);
    }

    public boolean isExcluded(VirtualFile candidate) {
        for (VirtualFile excluded : excludeFolders) {
            if (VfsUtilCore.isAncestor(excluded, candidate, false)) {
                return true;
            }
        }
        return false;
    }
}
