package com.vaadin.designer.intellij.editor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the text editors of the design's source mode: an editor of the design file's document,
 * or a viewer of it when saving is not allowed.
 */
public class DesignTextEditorProvider {

    private static final DesignTextEditorProvider INSTANCE = new DesignTextEditorProvider();

    public static DesignTextEditorProvider getInstance() {
        return INSTANCE;
    }

    @NotNull
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file, boolean editable) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        // A viewer shows the same document read-only.
        Editor editor = editable ? EditorFactory.getInstance().createEditor(document, project)
                : EditorFactory.getInstance().createViewer(document, project);
        // The returned FileEditor owns the Editor and releases it in dispose.
        return new DesignTextEditor(file, editor);
    }

    public void disposeEditor(@NotNull FileEditor editor) {
        // Disposer.dispose ends in DesignTextEditor.dispose, which releases the Editor made by
        // createEditor.
        Disposer.dispose(editor);
    }

    /**
     * The source mode editor of a design.
     */
    private static class DesignTextEditor implements FileEditor {
        private final VirtualFile file;
        private final Editor editor;
        private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
        /**
         * ConcurrentHashMap cannot hold null values, so putUserData removes the key instead.
         */
        private final Map<Key<?>, Object> userData = new ConcurrentHashMap<>();

        DesignTextEditor(VirtualFile file, Editor editor) {
            this.file = file;
            this.editor = editor;
        }

        @NotNull
        @Override
        public JComponent getComponent() {
            return editor.getComponent();
        }

        @Nullable
        @Override
        public JComponent getPreferredFocusedComponent() {
            return editor.getContentComponent();
        }

        @NotNull
        @Override
        public String getName() {
            // The name shown for this editor.
            return "Text";
        }

        @Override
        public FileEditorState getState(@NotNull FileEditorStateLevel level) {
            // Each call returns a fresh state, and setState ignores what it is given, so no caret
            // or scroll position is restored.
            return new DesignerEditorState();
        }

        @Override
        public void setState(@NotNull FileEditorState state) {
        }

        @Override
        public boolean isModified() {
            // The editor counts as modified while the file's document has unsaved changes, which
            // any other editor of that document shares.
            return FileDocumentManager.getInstance().isDocumentUnsaved(editor.getDocument());
        }

        @Override
        public boolean isValid() {
            // The editor stays valid as long as the file does.
            return file.isValid();
        }

        @Override
        public void selectNotify() {
        }

        @Override
        public void deselectNotify() {
        }

        @Override
        public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
            propertyChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }

        @Nullable
        @Override
        public BackgroundEditorHighlighter getBackgroundHighlighter() {
            return null;
        }

        @Nullable
        @Override
        public FileEditorLocation getCurrentLocation() {
            return null;
        }

        @Nullable
        @Override
        public StructureViewBuilder getStructureViewBuilder() {
            return null;
        }

        @Nullable
        @Override
        @SuppressWarnings("unchecked")
        public <T> T getUserData(@NotNull Key<T> key) {
            return (T) userData.get(key);
        }

        @Override
        public <T> void putUserData(@NotNull Key<T> key, T value) {
            // Storing null removes the key, and getUserData then returns null, as for a key never
            // set.
            if (value == null) {
                userData.remove(key);
            } else {
                userData.put(key, value);
            }
        }

        @Override
        public void dispose() {
            // Every editor or viewer from EditorFactory must be released here, or it stays
            // registered with the factory.
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
