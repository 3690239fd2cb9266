// Stand-in for the IntelliJ Platform: an anonymous class.
package com.intellij.psi;

public interface PsiAnonymousClass extends PsiClass {
}
