/*
 * Carries no state: every instance equals every other, the constant hash code agrees with that,
 * and any two such states can be merged at any level.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;

public class DesignerEditorState implements FileEditorState {
    
    @Override
    public boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level) {
        return otherState instanceof DesignerEditorState;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DesignerEditorState)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
