// Stand-in for the IntelliJ Platform: a view (such as the project tree) that has selected directories.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
    PsiDirectory[] getDirectories();
}
