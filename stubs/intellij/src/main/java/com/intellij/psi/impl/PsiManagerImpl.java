// Stand-in for the IntelliJ Platform: the PSI of a project's files and folders; a file is parsed again when it changed on disk.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PsiManagerImpl extends PsiManager {
    private static final Map<Project, PsiManagerImpl> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private final Map<VirtualFile, Object[]> files = new HashMap<>();

    private PsiManagerImpl(Project project) {
        this.project = project;
    }

    public static synchronized PsiManagerImpl getImpl(Project project) {
        return INSTANCES.computeIfAbsent(project, PsiManagerImpl::new);
    }

    @Override
    public PsiDirectory findDirectory(VirtualFile file) {
        return file != null && file.isDirectory() ? new PsiDirectoryImpl(project, file) : null;
    }

    @Override
    public synchronized PsiFile findFile(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.exists()) {
            return null;
        }
        String stamp = stampOf(file);
        Object[] entry = files.get(file);
        if (entry != null && entry[1].equals(stamp)) {
            return (PsiFile) entry[0];
        }
        PsiFile psiFile = parse(file);
        files.put(file, new Object[]{psiFile, stamp});
        return psiFile;
    }

    private PsiFile parse(VirtualFile file) {
        String text;
        try {
            // Always read as UTF-8 here; IntelliJ uses the file's charset.
            text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (file.getName().endsWith(".java")) {
            return JavaFileImpl.parse(project, file.getName(), text, file);
        }
        return new PlainFileImpl(project, file.getName(), text, file);
    }

    private static String stampOf(VirtualFile file) {
        try {
            return file.getTimeStamp() + ":" + file.contentsToByteArray().length;
        } catch (IOException e) {
            return String.valueOf(file.getTimeStamp());
        }
    }

    /**
     * Called after the PSI wrote the file, so the written file is not parsed again.
     */
    synchronized void updateStamp(VirtualFile file) {
        Object[] entry = files.get(file);
        if (entry != null) {
            entry[1] = stampOf(file);
        }
    }
}
