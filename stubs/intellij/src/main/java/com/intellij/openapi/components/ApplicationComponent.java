// Stand-in for the IntelliJ Platform: a component the application creates at start.
package com.intellij.openapi.components;

public interface ApplicationComponent {
    default void initComponent() {
    }

    default void disposeComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }
}
