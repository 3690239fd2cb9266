// Stand-in for the IntelliJ Platform: a .class file of a library.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiJavaFile;

public class ClsFileImpl extends ClsElement implements PsiJavaFile {
    private final VirtualFile virtualFile;
    private final String packageName;
    ClsClassImpl topClass;

    ClsFileImpl(Project project, VirtualFile virtualFile, String packageName) {
        super(project);
        this.virtualFile = virtualFile;
        this.packageName = packageName;
    }

    @Override
    public PsiElement getParent() {
        return null;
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
        return virtualFile.getName();
    }

    @Override
    public PsiDirectory getContainingDirectory() {
        return null;
    }

    @Override
    public PsiClass[] getClasses() {
        return topClass == null ? new PsiClass[0] : new PsiClass[]{topClass};
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public PsiElement getPackageStatement() {
        return null;
    }

    @Override
    public PsiImportList getImportList() {
        return null;
    }
}
