// Stand-in for the IntelliJ Platform: a virtual file over a java.io.File.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class LocalVirtualFile extends VirtualFile {

    private final File file;

    private LocalVirtualFile(File file) {
        this.file = file;
    }

    /**
     * The virtual file for a file on disk, by its absolute normalized path.
     */
    public static LocalVirtualFile of(File file) {
        // Every call makes a new object, unlike the platform, which keeps one object per file;
        // compare these by path, not identity.
        return new LocalVirtualFile(file.toPath().toAbsolutePath().normalize().toFile());
    }

    @Override
    public String getName() {
        String name = file.getName();
        return name.isEmpty() ? file.getPath() : name;
    }

    @Override
    public String getPath() {
        return file.getPath().replace(File.separatorChar, '/');
    }

    @Override
    public String getCanonicalPath() {
        try {
            return file.getCanonicalPath().replace(File.separatorChar, '/');
        } catch (IOException e) {
            return getPath();
        }
    }

    @Override
    public String getUrl() {
        return "file://" + getPath();
    }

    @Override
    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new LocalVirtualFile(parent);
    }

    @Override
    public VirtualFile[] getChildren() {
        File[] files = file.listFiles();
        if (files == null) {
            return new VirtualFile[0];
        }
        Arrays.sort(files);
        VirtualFile[] children = new VirtualFile[files.length];
        for (int i = 0; i < files.length; i++) {
            children[i] = new LocalVirtualFile(files[i]);
        }
        return children;
    }

    @Override
    public VirtualFile findChild(String name) {
        File child = new File(file, name);
        return child.exists() ? new LocalVirtualFile(child) : null;
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isWritable() {
        return file.canWrite();
    }

    @Override
    public long getTimeStamp() {
        return file.lastModified();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (child.exists() || !child.mkdir()) {
            throw new IOException("Cannot create folder " + child);
        }
        LocalVirtualFile created = new LocalVirtualFile(child);
        VirtualFileManager.getInstance().fireEvent(new VirtualFileEvent(created), VirtualFileManager.CREATED);
        return created;
    }

    @Override
    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile()) {
            throw new IOException("File already exists: " + child);
        }
        LocalVirtualFile created = new LocalVirtualFile(child);
        VirtualFileManager.getInstance().fireEvent(new VirtualFileEvent(created), VirtualFileManager.CREATED);
        return created;
    }

    @Override
    public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
        Files.write(file.toPath(), content);
        if (newTimeStamp > 0 && !file.setLastModified(newTimeStamp)) {
            throw new IOException("Cannot set the time of " + file);
        }
        VirtualFileManager.getInstance().remember(this);
        VirtualFileManager.getInstance().fireEvent(new VirtualFileEvent(this), VirtualFileManager.CONTENTS_CHANGED);
    }
}
