// Stand-in for the IntelliJ Platform: the progress of a task, and whether it was cancelled.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
}
