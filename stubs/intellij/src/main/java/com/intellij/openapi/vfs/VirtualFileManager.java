// Stand-in for the IntelliJ Platform: finds virtual files by URL and tells listeners of changes made through them.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.impl.LocalVirtualFile;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualFileManager {
    private static final Logger LOG = Logger.getLogger(VirtualFileManager.class.getName());
    private static final VirtualFileManager INSTANCE = new VirtualFileManager();

    private final List<VirtualFileListener> listeners = new CopyOnWriteArrayList<>();

    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    public void addVirtualFileListener(VirtualFileListener listener) {
        listeners.add(listener);
    }

    /**
     * The listener is removed when {@code parentDisposable} is disposed.
     */
    public void addVirtualFileListener(final VirtualFileListener listener, Disposable parentDisposable) {
        addVirtualFileListener(listener);
        Disposer.register(parentDisposable, new Disposable() {
            @Override
            public void dispose() {
                removeVirtualFileListener(listener);
            }
        });
    }

    public void removeVirtualFileListener(VirtualFileListener listener) {
        listeners.remove(listener);
    }

    /**
     * "file://path" gives a file on disk (extra slashes collapse); null when there is no such file.
     */
    public VirtualFile findFileByUrl(String url) {
        File file = new File(url.substring("file:".length()));
        return file.exists() ? LocalVirtualFile.of(file) : null;
    }

    private final java.util.Map<String, Long> knownStamps = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Notes the file's current time stamp, so a later refresh compares with it.
     */
    public void remember(VirtualFile file) {
        knownStamps.put(file.getUrl(), file.exists() ? file.getTimeStamp() : -1L);
    }

    /**
     * Compares the file (and its children, all below when recursive) with the time stamps of the
     * last look; a changed, new or deleted file is reported. A file never looked at before is only
     * noted.
     */
    void refresh(VirtualFile file, boolean recursive) {
        refreshOne(file);
        if (file.isDirectory()) {
            for (VirtualFile child : file.getChildren()) {
                if (recursive) {
                    refresh(child, true);
                } else {
                    refreshOne(child);
                }
            }
        }
    }

    private void refreshOne(VirtualFile file) {
        Long known = knownStamps.get(file.getUrl());
        long now = file.exists() ? file.getTimeStamp() : -1L;
        knownStamps.put(file.getUrl(), now);
        // A new folder is never reported here, though IntelliJ tells listeners of created folders.
        if (known == null || known == now || file.isDirectory()) {
            return;
        }
        int kind = now < 0 ? DELETED : known < 0 ? CREATED : CONTENTS_CHANGED;
        fireEvent(new VirtualFileEvent(file), kind);
    }

    /**
     * Tells every listener; called by the file implementations after a change.
     */
    public void fireEvent(VirtualFileEvent event, int kind) {
        for (VirtualFileListener listener : listeners) {
            try {
                switch (kind) {
                    case CREATED:
                        listener.fileCreated(event);
                        break;
                    case DELETED:
                        listener.fileDeleted(event);
                        break;
                    default:
                        listener.contentsChanged(event);
                        break;
                }
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "File listener failed", e);
            }
        }
    }

    public static final int CONTENTS_CHANGED = 0;
    public static final int CREATED = 1;
    public static final int DELETED = 2;
}
