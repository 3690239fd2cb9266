// Stand-in for the IntelliJ Platform: formats code; the stand-in turns runs of spaces inside a line into one space.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.CodeFormatting;

public class CodeStyleManager {
    private static final CodeStyleManager INSTANCE = new CodeStyleManager();

    public static CodeStyleManager getInstance(Project project) {
        return INSTANCE;
    }

    public PsiElement reformat(PsiElement element) {
        // Only collapses spaces, unlike IntelliJ.
        CodeFormatting.collapseSpaces(element);
        return element;
    }
}
