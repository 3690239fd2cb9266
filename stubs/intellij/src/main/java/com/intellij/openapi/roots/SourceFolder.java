// Stand-in for the IntelliJ Platform: a source or resource folder inside a content root.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class SourceFolder {
    private final ContentEntry contentEntry;
    private final VirtualFile file;
    private final JpsModuleSourceRootType<?> rootType;

    SourceFolder(ContentEntry contentEntry, VirtualFile file, JpsModuleSourceRootType<?> rootType) {
        this.contentEntry = contentEntry;
        this.file = file;
        this.rootType = rootType;
    }

    public ContentEntry getContentEntry() {
        return contentEntry;
    }

    public VirtualFile getFile() {
        return file.exists() ? file : null;
    }

    public String getUrl() {
        return file.getUrl();
    }

    public JpsModuleSourceRootType<?> getRootType() {
        return rootType;
    }
}
