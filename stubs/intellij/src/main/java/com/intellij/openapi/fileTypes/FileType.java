// Stand-in for the IntelliJ Platform: a kind of file.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileType {
    String getName();

    String getDescription();

    String getDefaultExtension();

    Icon getIcon();

    boolean isBinary();

    boolean isReadOnly();

    String getCharset(VirtualFile file, byte[] content);
}
