// Stand-in for the IntelliJ Platform: a change to one virtual file.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
    private final VirtualFile file;

    public VirtualFileEvent(VirtualFile file) {
        super(file);
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }
}
