// Stand-in for the IntelliJ Platform: macros naming storage files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
    /** The project's workspace file, .idea/workspace.xml. */
    public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";
}
