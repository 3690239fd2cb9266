// Stand-in for the IntelliJ Platform: the progress of a task; the plug-in's task reports none.
package com.intellij.openapi.progress;

/**
 * No methods, unlike the platform's: no text, fraction or cancelling.
 */
public interface ProgressIndicator {
}
