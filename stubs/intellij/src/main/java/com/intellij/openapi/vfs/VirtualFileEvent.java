// Stand-in for the IntelliJ Platform: a change to one virtual file.
package com.intellij.openapi.vfs;

import java.util.EventObject;

public class VirtualFileEvent extends EventObject {
    private final VirtualFile file;
    private final Object requestor;

    public VirtualFileEvent(Object requestor, VirtualFile file) {
        super(file);
        this.file = file;
        this.requestor = requestor;
    }

    public VirtualFile getFile() {
        return file;
    }

    public VirtualFile getParent() {
        return file.getParent();
    }

    public Object getRequestor() {
        return requestor;
    }
}
