// Stand-in for the IntelliJ Platform: a read-only virtual file for a jar's root or one of its entries.
package com.intellij.openapi.vfs.impl;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarEntryVirtualFile extends VirtualFile {

    /** Entry names of each jar read so far, folders ending with '/'. */
    private static final Map<File, TreeSet<String>> ENTRIES = new ConcurrentHashMap<>();

    private final File jar;
    /** The entry's path without trailing '/'; "" for the jar's root. */
    private final String entry;

    private JarEntryVirtualFile(File jar, String entry) {
        this.jar = jar;
        this.entry = entry;
    }

    /**
     * The root of the jar, or null when it is not a readable jar.
     */
    public static JarEntryVirtualFile root(File jar) {
        return entries(jar) == null ? null : new JarEntryVirtualFile(jar.getAbsoluteFile(), "");
    }

    public static JarEntryVirtualFile find(File jar, String entry) {
        String path = entry.endsWith("/") ? entry.substring(0, entry.length() - 1) : entry;
        TreeSet<String> names = entries(jar);
        if (names == null) {
            return null;
        }
        if (path.isEmpty() || names.contains(path) || names.contains(path + "/")) {
            return new JarEntryVirtualFile(jar.getAbsoluteFile(), path);
        }
        return null;
    }

    private static TreeSet<String> entries(File jar) {
        File key = jar.getAbsoluteFile();
        TreeSet<String> names = ENTRIES.get(key);
        if (names == null && key.isFile()) {
            names = new TreeSet<>();
            try (ZipFile zip = new ZipFile(key)) {
                Enumeration<? extends ZipEntry> all = zip.entries();
                while (all.hasMoreElements()) {
                    String name = all.nextElement().getName();
                    names.add(name);
                    // Folders are listed even when the jar has no entry of their own.
                    for (int slash = name.indexOf('/'); slash > 0 && slash < name.length() - 1;
                         slash = name.indexOf('/', slash + 1)) {
                        names.add(name.substring(0, slash + 1));
                    }
                }
            } catch (IOException e) {
                return null;
            }
            // Each jar's listing is read once and never reread, so a jar rewritten later keeps its
            // old entries here; the platform rereads a changed jar on refresh.
            ENTRIES.put(key, names);
        }
        return names;
    }

    public File getJarFile() {
        return jar;
    }

    @Override
    public String getName() {
        if (entry.isEmpty()) {
            return jar.getName();
        }
        return entry.substring(entry.lastIndexOf('/') + 1);
    }

    @Override
    public String getPath() {
        return jar.getPath().replace(File.separatorChar, '/') + "!/" + entry;
    }

    @Override
    public String getUrl() {
        return "jar://" + getPath();
    }

    @Override
    public VirtualFile getParent() {
        if (entry.isEmpty()) {
            return null;
        }
        int slash = entry.lastIndexOf('/');
        // A new object on every call, unlike the platform, which keeps one object per file, so
        // checks by identity that pass there fail here.
        return new JarEntryVirtualFile(jar, slash < 0 ? "" : entry.substring(0, slash));
    }

    @Override
    public VirtualFile[] getChildren() {
        if (!isDirectory()) {
            return new VirtualFile[0];
        }
        String prefix = entry.isEmpty() ? "" : entry + "/";
        List<VirtualFile> children = new ArrayList<>();
        for (String name : entries(jar).tailSet(prefix, false)) {
            if (!name.startsWith(prefix)) {
                break;
            }
            String rest = name.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (slash < 0 || slash == rest.length() - 1) {
                String child = prefix + (slash < 0 ? rest : rest.substring(0, slash));
                children.add(new JarEntryVirtualFile(jar, child));
            }
        }
        return children.toArray(new VirtualFile[0]);
    }

    @Override
    public boolean isDirectory() {
        return entry.isEmpty() || entries(jar).contains(entry + "/");
    }

    @Override
    public boolean exists() {
        return entry.isEmpty() || entries(jar).contains(entry) || isDirectory();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public long getTimeStamp() {
        return jar.lastModified();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            ZipEntry zipEntry = zip.getEntry(entry);
            if (zipEntry == null || zipEntry.isDirectory()) {
                throw new IOException("Not a file: " + getUrl());
            }
            try (InputStream in = zip.getInputStream(zipEntry)) {
                return new ByteArrayInputStream(in.readAllBytes());
            }
        }
    }

    @Override
    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        throw new IOException("Jar entries are read-only: " + getUrl());
    }

    @Override
    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        throw new IOException("Jar entries are read-only: " + getUrl());
    }

    @Override
    public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
        throw new IOException("Jar entries are read-only: " + getUrl());
    }
}
