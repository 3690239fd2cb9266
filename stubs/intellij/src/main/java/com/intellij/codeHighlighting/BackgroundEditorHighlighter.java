// Stand-in for the IntelliJ Platform: highlighting an editor runs in the background (the stand-in highlights nothing).
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
