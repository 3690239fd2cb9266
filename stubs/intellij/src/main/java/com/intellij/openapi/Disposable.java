// Stand-in for the IntelliJ Platform: an object whose resources are released by Disposer.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
