// Stand-in for the IntelliJ Platform: Java code style actions.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.impl.CodeFormatting;

public class JavaCodeStyleManager {
    private static final JavaCodeStyleManager INSTANCE = new JavaCodeStyleManager();

    /**
     * Ignores project; IntelliJ's is per project.
     */
    public static JavaCodeStyleManager getInstance(Project project) {
        return INSTANCE;
    }

    /**
     * Removes the class imports whose simple name the code does not use, and repeated imports.
     */
    public void removeRedundantImports(PsiJavaFile file) {
        CodeFormatting.removeRedundantImports(file);
    }
}
