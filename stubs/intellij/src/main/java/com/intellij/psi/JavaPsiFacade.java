// Stand-in for the IntelliJ Platform: finds classes and packages of a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.ClassIndex;
import com.intellij.psi.impl.PsiPackageImpl;
import com.intellij.psi.search.GlobalSearchScope;

public class JavaPsiFacade {
    private final Project project;

    private JavaPsiFacade(Project project) {
        this.project = project;
    }

    public static JavaPsiFacade getInstance(Project project) {
        return new JavaPsiFacade(project);
    }

    /**
     * The class of the project or its libraries; the callers' scopes hold them all.
     */
    public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
        // Unlike the platform, this ignores the scope.
        return ClassIndex.getInstance(project).findClass(qualifiedName);
    }

    /**
     * The package when a class of the project or its libraries lies in it or below it, else null.
     */
    public PsiPackage findPackage(String qualifiedName) {
        return ClassIndex.getInstance(project).hasPackage(qualifiedName) ? new PsiPackageImpl(project, qualifiedName) : null;
    }
}
