// Stand-in for the IntelliJ Platform: makes PSI elements from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiElementFactoryImpl;
import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElementFactory {

    final class SERVICE {
        public static PsiElementFactory getInstance(Project project) {
            // The project is ignored; the platform keeps one factory per project.
            return new PsiElementFactoryImpl();
        }
    }

    PsiJavaCodeReferenceElement createReferenceElementByFQClassName(String qualifiedName, GlobalSearchScope scope);

    /**
     * @throws com.intellij.util.IncorrectOperationException when the text is not one field
     */
    PsiField createFieldFromText(String text, PsiElement context);

    /**
     * @throws com.intellij.util.IncorrectOperationException when the text is not one method
     */
    PsiMethod createMethodFromText(String text, PsiElement context);
}
