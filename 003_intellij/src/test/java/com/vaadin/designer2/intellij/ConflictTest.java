package com.vaadin.designer2.intellij;

import static com.vaadin.designer.intellij.ExampleIde.dialog;
import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import com.vaadin.designer.intellij.ExampleIde;

import example.RunDesigner;

import java.awt.Dialog;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The warnings between designer generations; this package stands for the newer designer's plug-in.
 */
public class ConflictTest {

    private static File design(String name, String version) throws Exception {
        File file = ExampleIde.file("src/main/resources/com/example/" + name);
        Files.write(file.toPath(), ("<html><head><meta name=\"design-properties\" content=\"{}\">"
                + "<meta name=\"vaadin-version\" content=\"" + version + "\"></head><body></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void open(File file) {
        new Thread(() -> {
            try {
                RunDesigner.openDesign(ExampleIde.project(), file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }

    private static String ok(String title) throws Exception {
        Dialog dialog = dialog(title);
        return edt(() -> {
            JTextArea area = find(dialog, JTextArea.class, null);
            String text = area != null ? area.getText() : find(dialog, JLabel.class, null).getText();
            find(dialog, JButton.class, "OK").doClick();
            return text;
        });
    }

    @Test
    public void aDesignOfTheNewerGenerationIsNotOpened() throws Exception {
        File newer = design("Newer.html", "8.1.0");
        open(newer);
        assertTrue(ok("Design version conflict").contains("newer Vaadin version"));
        ExampleIde.settle();
        assertEquals(0, FileEditorManager.getInstance(ExampleIde.project()).getAllEditors(LocalVirtualFile.of(newer)).length);
    }

    @Test
    public void whileTheOtherGenerationHasADesignOpenNoneOpensHere() throws Exception {
        ApplicationManager.getApplication().registerComponent(FileEditorProvider.class, new OtherDesigner());
        Project project = ExampleIde.project();
        File other = design("Other.v8", "8.1.0");
        RunDesigner.openDesign(project, other);
        open(design("Mine.html", "7.7.17"));
        String message = ok("Designer version conflict");
        assertTrue(message, message.startsWith("Mine.html cannot be opened") && message.endsWith("Other.v8\nClose them first."));
        edt(() -> {
            FileEditorManager.getInstance(project).closeFile(LocalVirtualFile.of(other));
            return null;
        });
    }

    /** The other generation's editor, for .v8 files. */
    private static final class OtherDesigner implements FileEditorProvider, FileEditor {
        private final JLabel label = new JLabel("other designer");

        public boolean accept(Project project, VirtualFile file) {
            return file.getName().endsWith(".v8");
        }

        public FileEditor createEditor(Project project, VirtualFile file) {
            return this;
        }

        public String getEditorTypeId() {
            return "other-designer";
        }

        public FileEditorPolicy getPolicy() {
            return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
        }

        public JComponent getComponent() {
            return label;
        }

        public JComponent getPreferredFocusedComponent() {
            return null;
        }

        public String getName() {
            return getEditorTypeId();
        }

        public FileEditorState getState(FileEditorStateLevel level) {
            return null;
        }

        public void setState(FileEditorState state) {
        }

        public boolean isModified() {
            return false;
        }

        public boolean isValid() {
            return true;
        }

        public void selectNotify() {
        }

        public void deselectNotify() {
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public com.intellij.codeHighlighting.BackgroundEditorHighlighter getBackgroundHighlighter() {
            return null;
        }

        public com.intellij.openapi.fileEditor.FileEditorLocation getCurrentLocation() {
            return null;
        }

        public com.intellij.ide.structureView.StructureViewBuilder getStructureViewBuilder() {
            return null;
        }

        public <T> T getUserData(Key<T> key) {
            return null;
        }

        public <T> void putUserData(Key<T> key, T value) {
        }

        public void dispose() {
        }
    }
}
