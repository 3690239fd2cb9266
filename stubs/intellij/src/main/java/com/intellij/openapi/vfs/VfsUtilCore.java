// Stand-in for the IntelliJ Platform: virtual file helpers.
package com.intellij.openapi.vfs;

public final class VfsUtilCore {
    public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
        // Ignores strict, unlike IntelliJ.
        VirtualFile current = file;
        while (current != null) {
            if (current.equals(ancestor)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
}
