// Stand-in for the IntelliJ Platform: a folder of the project as PSI.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PsiDirectoryImpl implements PsiDirectory {
    private final Project project;
    private final VirtualFile file;

    PsiDirectoryImpl(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public PsiElement getParent() {
        VirtualFile parent = file.getParent();
        return parent == null ? null : new PsiDirectoryImpl(project, parent);
    }

    @Override
    public PsiDirectory[] getSubdirectories() {
        List<PsiDirectory> result = new ArrayList<>();
        for (VirtualFile child : file.getChildren()) {
            if (child.isDirectory()) {
                result.add(new PsiDirectoryImpl(project, child));
            }
        }
        return result.toArray(new PsiDirectory[0]);
    }

    @Override
    public PsiDirectory findSubdirectory(String name) {
        VirtualFile child = file.findChild(name);
        return child != null && child.isDirectory() ? new PsiDirectoryImpl(project, child) : null;
    }

    @Override
    public PsiDirectory createSubdirectory(String name) {
        try {
            return new PsiDirectoryImpl(project, file.createChildDirectory(this, name));
        } catch (IOException e) {
            throw new IncorrectOperationException("Cannot create folder " + name + " in " + file, e);
        }
    }

    @Override
    public PsiFile findFile(String name) {
        VirtualFile child = file.findChild(name);
        return child == null || child.isDirectory() ? null : PsiManagerImpl.getImpl(project).findFile(child);
    }

    /**
     * Saves a file made from text into this folder and gives the saved file.
     */
    @Override
    public PsiElement add(PsiElement element) {
        if (!(element instanceof PsiFile)) {
            throw new IncorrectOperationException("Only files can be added to a folder");
        }
        PsiFile source = (PsiFile) element;
        try {
            VirtualFile created = file.createChildData(this, source.getName());
            // Always UTF-8 here, while IntelliJ uses the file's encoding.
            created.setBinaryContent(source.getText().getBytes(StandardCharsets.UTF_8));
            return PsiManagerImpl.getImpl(project).findFile(created);
        } catch (IOException e) {
            throw new IncorrectOperationException("Cannot create " + source.getName() + " in " + file, e);
        }
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return add(element);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return add(element);
    }

    @Override
    public PsiElement getFirstChild() {
        return null;
    }

    @Override
    public PsiElement getLastChild() {
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public boolean isWritable() {
        return file.isWritable();
    }

    @Override
    public void delete() {
        // Always throws here, while IntelliJ's PsiDirectory.delete removes the folder.
        throw new IncorrectOperationException("Folders are not deleted through the stand-in PSI");
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        throw new IncorrectOperationException("Folders have no child ranges");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiDirectoryImpl && file.equals(((PsiDirectoryImpl) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + file.getPath();
    }
}
