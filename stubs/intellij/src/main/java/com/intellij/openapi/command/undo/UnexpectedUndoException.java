// Stand-in for the IntelliJ Platform: an undo or redo that could not be done.
package com.intellij.openapi.command.undo;

public class UnexpectedUndoException extends Exception {
}
