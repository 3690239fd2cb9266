// Stand-in for the IntelliJ Platform: a component created for each project.
package com.intellij.openapi.components;

public interface ProjectComponent {
    default void initComponent() {
    }

    default void disposeComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }

    default void projectOpened() {
    }

    default void projectClosed() {
    }
}
