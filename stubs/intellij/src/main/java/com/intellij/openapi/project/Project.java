// Stand-in for the IntelliJ Platform: a project over a base folder; holds the project components, its message bus and its state files in .idea.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import com.intellij.util.messages.MessageBus;

import java.io.File;

public class Project extends ComponentManagerImpl implements Disposable {

    private final File baseDir;
    private final String name;
    private final MessageBus messageBus = new MessageBus(ApplicationManager.getApplication().getMessageBus());
    private volatile boolean initialized;
    private volatile boolean disposed;

    /**
     * A project whose files lie under {@code baseDir}; its state is kept in {@code baseDir/.idea}.
     */
    public Project(File baseDir) {
        super(new File(baseDir, ".idea"));
        this.baseDir = baseDir.getAbsoluteFile();
        // Always the folder's name; the platform may read it from .idea/.name.
        this.name = this.baseDir.getName();
    }

    public String getName() {
        return name;
    }

    public VirtualFile getBaseDir() {
        return LocalVirtualFile.of(baseDir);
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    public boolean isInitialized() {
        return initialized && !disposed;
    }

    void setInitialized() {
        initialized = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    protected String expandMacro(String file) {
        if ("$WORKSPACE_FILE$".equals(file)) {
            return "workspace.xml";
        }
        return super.expandMacro(file);
    }

    /**
     * Saves the state and disposes the components; use Disposer.dispose(project), which also
     * disposes what was registered under the project.
     */
    @Override
    public void dispose() {
        disposeComponents();
        messageBus.dispose();
        disposed = true;
    }

    @Override
    public String toString() {
        return "Project " + name + " (" + baseDir + ")";
    }
}
