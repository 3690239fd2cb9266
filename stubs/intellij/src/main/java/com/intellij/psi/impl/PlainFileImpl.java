// Stand-in for the IntelliJ Platform: a file other than Java, its text one leaf.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PlainFileImpl extends CompositeElement implements PsiFile {
    private final Project project;
    private final String name;
    private final VirtualFile virtualFile;

    public PlainFileImpl(Project project, String name, String text, VirtualFile virtualFile) {
        this.project = project;
        this.name = name;
        this.virtualFile = virtualFile;
        addChild(new LeafElement(text));
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getParent() {
        return getContainingDirectory();
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PsiDirectory getContainingDirectory() {
        return FileElementSupport.directoryOf(project, virtualFile);
    }

    @Override
    public boolean isWritable() {
        return virtualFile == null || virtualFile.isWritable();
    }

    @Override
    TreeElement copy() {
        return new PlainFileImpl(project, name, getText(), null);
    }

    @Override
    void changed() {
        // Writes each change to disk at once; IntelliJ changes the document and saves it later.
        FileElementSupport.write(project, virtualFile, getText());
    }
}
