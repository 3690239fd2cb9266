// Stand-in for the IntelliJ Platform: a file of the virtual file system, a file or folder on disk or an entry of a jar.
package com.intellij.openapi.vfs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class VirtualFile {

    public abstract String getName();

    /** The path with '/' separators; for a jar entry "jar path!/entry path". */
    public abstract String getPath();

    public abstract String getUrl();

    public abstract VirtualFile getParent();

    public abstract VirtualFile[] getChildren();

    public abstract boolean isDirectory();

    public abstract boolean exists();

    public abstract boolean isWritable();

    public abstract long getTimeStamp();

    public abstract InputStream getInputStream() throws IOException;

    public abstract VirtualFile createChildDirectory(Object requestor, String name) throws IOException;

    public abstract VirtualFile createChildData(Object requestor, String name) throws IOException;

    /**
     * Replaces the contents and sets the modification time; listeners hear of the change.
     */
    public abstract void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp)
            throws IOException;

    /**
     * The path with symbolic links resolved.
     */
    public String getCanonicalPath() {
        return getPath();
    }

    /**
     * Changes whenever the file changes; the stand-in uses the time of the last change.
     */
    public long getModificationStamp() {
        return getTimeStamp();
    }

    /**
     * Looks for changes made outside (to this file, its children or, recursive, all below it)
     * and tells the listeners of them.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
        // Runs at once even when asynchronous, unlike IntelliJ, which then returns straight away.
        VirtualFileManager.getInstance().refresh(this, recursive);
    }

    public void setBinaryContent(byte[] content) throws IOException {
        setBinaryContent(content, -1, System.currentTimeMillis());
    }

    public boolean isValid() {
        return exists();
    }

    public String getPresentableUrl() {
        return getPath().replace('/', java.io.File.separatorChar);
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Follows a '/' separated path from this folder; ".." goes up, "." stays.
     */
    public VirtualFile findFileByRelativePath(String relativePath) {
        VirtualFile current = this;
        for (String part : relativePath.split("/")) {
            if (current == null) {
                return null;
            }
            if (part.isEmpty() || ".".equals(part)) {
                continue;
            }
            current = "..".equals(part) ? current.getParent() : current.findChild(part);
        }
        return current;
    }

    public byte[] contentsToByteArray() throws IOException {
        try (InputStream in = getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal by URL here; IntelliJ keeps one instance per file and compares by identity.
        return o instanceof VirtualFile && getUrl().equals(((VirtualFile) o).getUrl());
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
