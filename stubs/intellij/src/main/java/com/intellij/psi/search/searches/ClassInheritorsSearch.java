// Stand-in for the IntelliJ Platform: finds the classes of the project and its libraries that extend or implement a class (the callers' scope holds them all).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.ClassIndex;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClassInheritorsSearch {
    /**
     * @param checkDeep also classes that inherit through other classes
     */
    public static Query<PsiClass> search(final PsiClass base, final SearchScope scope, final boolean checkDeep) {
        return new Query<PsiClass>() {
            @Override
            public Collection<PsiClass> findAll() {
                List<PsiClass> all = ClassIndex.getInstance(base.getProject()).allClasses();
                Map<PsiClass, List<String>> supers = new HashMap<>();
                for (PsiClass psiClass : all) {
                    supers.put(psiClass, ClassIndex.superTypes(psiClass));
                }
                Set<String> targets = new HashSet<>();
                targets.add(base.getQualifiedName());
                List<PsiClass> found = new ArrayList<>();
                boolean grew = true;
                while (grew) {
                    grew = false;
                    for (PsiClass psiClass : all) {
                        if (found.contains(psiClass) || psiClass == base) {
                            continue;
                        }
                        for (String superType : supers.get(psiClass)) {
                            if (targets.contains(superType)) {
                                found.add(psiClass);
                                if (checkDeep && psiClass.getQualifiedName() != null) {
                                    targets.add(psiClass.getQualifiedName());
                                    grew = true;
                                }
                                break;
                            }
                        }
                    }
                }
                return found;
            }
        };
    }
}
