// Stand-in for the IntelliJ Platform: a package and its classes in the project and its libraries.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiPackage;

public class PsiPackageImpl implements PsiPackage {
    private final Project project;
    private final String qualifiedName;

    public PsiPackageImpl(Project project, String qualifiedName) {
        this.project = project;
        this.qualifiedName = qualifiedName;
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public PsiClass[] getClasses() {
        return ClassIndex.getInstance(project).classesInPackage(qualifiedName).toArray(new PsiClass[0]);
    }
}
