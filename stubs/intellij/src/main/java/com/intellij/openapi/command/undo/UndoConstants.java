// Stand-in for the IntelliJ Platform: user data keys about undo.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.util.Key;

public final class UndoConstants {
    /** Set on a document while its changes must not be undoable. */
    public static final Key<Boolean> DONT_RECORD_UNDO = Key.create("DONT_RECORD_UNDO");
}
