// Stand-in for the IntelliJ Platform: listeners that hear of changes to every document.
package com.intellij.openapi.editor.event;

public interface EditorEventMulticaster {
    void addDocumentListener(DocumentListener listener);

    void removeDocumentListener(DocumentListener listener);
}
