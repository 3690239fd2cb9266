// Stand-in for the IntelliJ Platform: a file listener that ignores what it does not override.
package com.intellij.openapi.vfs;

public abstract class VirtualFileAdapter implements VirtualFileListener {
    @Override
    public void contentsChanged(VirtualFileEvent event) {
    }

    @Override
    public void fileCreated(VirtualFileEvent event) {
    }

    @Override
    public void fileDeleted(VirtualFileEvent event) {
    }
}
