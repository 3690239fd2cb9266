// Stand-in for the IntelliJ Platform: null-safe dereferencing of references.
package com.intellij.reference;

import java.lang.ref.Reference;

public final class SoftReference {
    public static <T> T dereference(Reference<T> reference) {
        return reference == null ? null : reference.get();
    }
}
