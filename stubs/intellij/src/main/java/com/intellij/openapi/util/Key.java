// Stand-in for the IntelliJ Platform: a typed key for user data kept on documents, editors and files.
package com.intellij.openapi.util;

public final class Key<T> {
    private Key() {
    }

    public static <T> Key<T> create(String name) {
        // Name dropped, unlike IntelliJ.
        return new Key<>();
    }
}
