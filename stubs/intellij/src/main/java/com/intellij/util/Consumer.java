// Stand-in for the IntelliJ Platform: a callback taking one value.
package com.intellij.util;

public interface Consumer<T> {
    void consume(T t);
}
