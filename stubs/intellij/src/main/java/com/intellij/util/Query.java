// Stand-in for the IntelliJ Platform: the result of a search.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> {
    /**
     * A new mutable collection on each call.
     */
    Collection<T> findAll();
}
