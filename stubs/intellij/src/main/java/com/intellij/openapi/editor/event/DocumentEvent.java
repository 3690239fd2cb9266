// Stand-in for the IntelliJ Platform: a change of a document's text.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Document;

import java.util.EventObject;

/**
 * Carries only the document, unlike IntelliJ's event, which also gives the offset and the old and
 * new text.
 */
public class DocumentEvent extends EventObject {
    public DocumentEvent(Document document) {
        super(document);
    }

    public Document getDocument() {
        return (Document) getSource();
    }
}
