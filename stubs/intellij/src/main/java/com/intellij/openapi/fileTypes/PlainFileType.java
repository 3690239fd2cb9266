// Stand-in for the IntelliJ Platform: a text file type known by name and extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

public class PlainFileType implements FileType {
    private final String name;
    private final String description;
    private final String extension;

    protected PlainFileType(String name, String description, String extension) {
        this.name = name;
        this.description = description;
        this.extension = extension;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDefaultExtension() {
        return extension;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getCharset(VirtualFile file, byte[] content) {
        // Always UTF-8 here; the platform's HTML type reads the charset from the content.
        return StandardCharsets.UTF_8.name();
    }
}
