// Stand-in for the IntelliJ Platform: array helpers.
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtil {
    public static Object[] toObjectArray(Collection<?> collection) {
        return collection.toArray(new Object[0]);
    }
}
