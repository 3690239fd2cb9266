// Stand-in for the IntelliJ Platform: the editor area of a project, a tab per open file showing the editors that the FileEditorProvider application components create.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FileEditorManagerImpl extends FileEditorManagerEx {
    private static final Map<Project, FileEditorManagerImpl> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private final JTabbedPane tabs = new JTabbedPane();
    private final EditorWindow window = new EditorWindow();
    private final Map<VirtualFile, FileEditor[]> open = new LinkedHashMap<>();
    private VirtualFile selectedFile;
    private boolean changingTabs;

    private FileEditorManagerImpl(Project project) {
        this.project = project;
        tabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (!changingTabs) {
                    select(fileAt(tabs.getSelectedIndex()));
                }
            }
        });
        Disposer.register(project, new com.intellij.openapi.Disposable() {
            @Override
            public void dispose() {
                for (VirtualFile file : new ArrayList<>(open.keySet())) {
                    closeFile(file);
                }
            }
        });
    }

    public static synchronized FileEditorManagerImpl getImpl(Project project) {
        return INSTANCES.computeIfAbsent(project, FileEditorManagerImpl::new);
    }

    /**
     * The editor area, to be shown in the project's window.
     */
    public JComponent getComponent() {
        return tabs;
    }

    private VirtualFile fileAt(int index) {
        if (index < 0) {
            return null;
        }
        Component component = tabs.getComponentAt(index);
        for (Map.Entry<VirtualFile, FileEditor[]> entry : open.entrySet()) {
            if (entry.getValue()[0].getComponent() == component) {
                return entry.getKey();
            }
        }
        return null;
    }

    private FileEditorManagerListener publisher() {
        return project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        FileEditor[] editors = open.get(file);
        if (editors == null) {
            editors = createEditors(file);
            if (editors.length == 0) {
                return editors;
            }
            open.put(file, editors);
            changingTabs = true;
            try {
                tabs.addTab(file.getName(), editors[0].getComponent());
                tabs.setToolTipTextAt(tabs.getTabCount() - 1, file.getPresentableUrl());
            } finally {
                changingTabs = false;
            }
            publisher().fileOpened(this, file);
        }
        changingTabs = true;
        try {
            tabs.setSelectedComponent(editors[0].getComponent());
        } finally {
            changingTabs = false;
        }
        select(file);
        if (focusEditor && editors[0].getPreferredFocusedComponent() != null) {
            editors[0].getPreferredFocusedComponent().requestFocusInWindow();
        }
        return editors;
    }

    private FileEditor[] createEditors(VirtualFile file) {
        List<FileEditor> editors = new ArrayList<>();
        // This stub takes providers from the application components, unlike IntelliJ, which reads
        // them from an extension point.
        List<FileEditorProvider> providers = ApplicationManager.getApplication()
                .getComponentInstancesOfType(FileEditorProvider.class);
        for (FileEditorProvider provider : providers) {
            if (provider.accept(project, file)) {
                FileEditor editor = provider.createEditor(project, file);
                // This drops the editors of earlier providers and skips later ones, unlike
                // IntelliJ, where this policy hides only the default text editor.
                if (provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR) {
                    editors.clear();
                    editors.add(editor);
                    break;
                }
                editors.add(editor);
            }
        }
        return editors.toArray(new FileEditor[0]);
    }

    private void select(VirtualFile file) {
        if (file != null && file.equals(selectedFile)) {
            return;
        }
        VirtualFile oldFile = selectedFile;
        FileEditor oldEditor = oldFile == null || !open.containsKey(oldFile) ? null : open.get(oldFile)[0];
        selectedFile = file;
        FileEditor newEditor = file == null ? null : open.get(file)[0];
        if (oldEditor != null) {
            oldEditor.deselectNotify();
        }
        if (newEditor != null) {
            newEditor.selectNotify();
        }
        publisher().selectionChanged(new FileEditorManagerEvent(this, file));
    }

    @Override
    public void closeFile(VirtualFile file) {
        FileEditor[] editors = open.remove(file);
        if (editors == null) {
            return;
        }
        changingTabs = true;
        try {
            tabs.remove(editors[0].getComponent());
        } finally {
            changingTabs = false;
        }
        if (file.equals(selectedFile)) {
            select(fileAt(tabs.getSelectedIndex()));
        }
        for (FileEditor editor : editors) {
            Disposer.dispose(editor);
        }
        publisher().fileClosed(this, file);
    }

    @Override
    public EditorWindow getCurrentWindow() {
        return window;
    }

    @Override
    public void closeFile(VirtualFile file, EditorWindow window) {
        // The window is ignored because the single tab pane stands for every window, unlike
        // IntelliJ, which closes the file only in the given window.
        closeFile(file);
    }

    @Override
    public VirtualFile[] getOpenFiles() {
        return open.keySet().toArray(new VirtualFile[0]);
    }

    @Override
    public VirtualFile[] getSelectedFiles() {
        return selectedFile == null ? new VirtualFile[0] : new VirtualFile[]{selectedFile};
    }

    @Override
    public FileEditor[] getSelectedEditors() {
        return selectedFile == null ? new FileEditor[0] : open.get(selectedFile).clone();
    }

    @Override
    public FileEditor getSelectedEditor(VirtualFile file) {
        FileEditor[] editors = open.get(file);
        return editors == null ? null : editors[0];
    }

    @Override
    public FileEditor[] getEditors(VirtualFile file) {
        FileEditor[] editors = open.get(file);
        return editors == null ? new FileEditor[0] : editors.clone();
    }

    @Override
    public FileEditor[] getAllEditors(VirtualFile file) {
        return getEditors(file);
    }
}
