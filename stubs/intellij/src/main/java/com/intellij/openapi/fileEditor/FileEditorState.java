// Stand-in for the IntelliJ Platform: the state of a file editor.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
    boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level);
}
