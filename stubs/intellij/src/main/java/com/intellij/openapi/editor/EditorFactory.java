// Stand-in for the IntelliJ Platform: creates text editors over documents and keeps track of them.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import com.intellij.openapi.project.Project;

public abstract class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactoryImpl();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    public abstract Editor createEditor(Document document, Project project);

    public abstract Editor createViewer(Document document, Project project);

    public abstract void releaseEditor(Editor editor);

    public abstract Editor[] getEditors(Document document, Project project);

    public abstract EditorEventMulticaster getEventMulticaster();
}
