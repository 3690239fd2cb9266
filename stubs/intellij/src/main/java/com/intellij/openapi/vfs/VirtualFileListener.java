// Stand-in for the IntelliJ Platform: hears of changes to virtual files.
package com.intellij.openapi.vfs;

import java.util.EventListener;

public interface VirtualFileListener extends EventListener {
    default void contentsChanged(VirtualFileEvent event) {
    }

    default void fileCreated(VirtualFileEvent event) {
    }

    default void fileDeleted(VirtualFileEvent event) {
    }
}
