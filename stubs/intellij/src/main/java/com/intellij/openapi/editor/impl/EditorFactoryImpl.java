// Stand-in for the IntelliJ Platform: the editor factory; keeps the created editors and the document listeners of all documents.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactoryImpl extends EditorFactory {
    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final EditorEventMulticaster multicaster = new EditorEventMulticaster() {
        @Override
        public void addDocumentListener(DocumentListener listener) {
            documentListeners.add(listener);
        }

        @Override
        public void removeDocumentListener(DocumentListener listener) {
            documentListeners.remove(listener);
        }
    };

    List<DocumentListener> getDocumentListeners() {
        return documentListeners;
    }

    @Override
    public Editor createEditor(Document document, Project project) {
        EditorImpl editor = new EditorImpl(document, project, false);
        editors.add(editor);
        return editor;
    }

    @Override
    public Editor createViewer(Document document, Project project) {
        EditorImpl editor = new EditorImpl(document, project, true);
        editors.add(editor);
        return editor;
    }

    @Override
    public void releaseEditor(Editor editor) {
        editors.remove(editor);
        ((EditorImpl) editor).release();
    }

    @Override
    public Editor[] getEditors(Document document, Project project) {
        List<Editor> result = new ArrayList<>();
        for (Editor editor : editors) {
            if (editor.getDocument() == document && (project == null || Objects.equals(project, editor.getProject()))) {
                result.add(editor);
            }
        }
        return result.toArray(new Editor[0]);
    }

    @Override
    public EditorEventMulticaster getEventMulticaster() {
        return multicaster;
    }
}
