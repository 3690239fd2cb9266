// Stand-in for the IntelliJ Platform: annotation checks.
package com.intellij.codeInsight;

import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.ClassIndex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AnnotationUtil {
    /**
     * Whether the class (or, with checkHierarchy, a super class) has one of the annotations.
     */
    public static boolean isAnnotated(PsiClass psiClass, Collection<String> annotations, boolean checkHierarchy) {
        Set<PsiClass> seen = new HashSet<>();
        PsiClass current = psiClass;
        while (current != null && seen.add(current)) {
            for (String annotation : ClassIndex.annotations(current)) {
                if (annotations.contains(annotation)) {
                    return true;
                }
            }
            if (!checkHierarchy || current.getProject() == null) {
                return false;
            }
            PsiClass superClass = null;
            for (String superType : ClassIndex.superTypes(current)) {
                PsiClass candidate = ClassIndex.getInstance(current.getProject()).findClass(superType);
                if (candidate != null && !candidate.isInterface()) {
                    superClass = candidate;
                    break;
                }
            }
            current = superClass;
        }
        return false;
    }
}
