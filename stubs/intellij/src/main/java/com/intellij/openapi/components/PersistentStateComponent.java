// Stand-in for the IntelliJ Platform: a component whose state is saved with its @State storage and loaded back.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
