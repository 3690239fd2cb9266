// Stand-in for the IntelliJ Platform: a text editor component showing a document.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    JComponent getComponent();

    JComponent getContentComponent();

    Project getProject();
}
