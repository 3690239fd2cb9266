// Stand-in for the IntelliJ Platform: a document listener that ignores what it does not override.
package com.intellij.openapi.editor.event;

public abstract class DocumentAdapter implements DocumentListener {
    @Override
    public void beforeDocumentChange(DocumentEvent event) {
    }

    @Override
    public void documentChanged(DocumentEvent event) {
    }
}
