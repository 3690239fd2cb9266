// Stand-in for the IntelliJ Platform: the data available where an action runs.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    Object getData(String dataId);
}
