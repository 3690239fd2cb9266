// Stand-in for the IntelliJ Platform: class name helpers.
package com.intellij.psi.util;

public final class ClassUtil {
    public static String extractClassName(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }
}
