// Stand-in for the IntelliJ Platform: makes PSI files from text, not yet saved anywhere.
package com.intellij.psi;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.JavaFileImpl;
import com.intellij.psi.impl.PlainFileImpl;

public class PsiFileFactory {
    private final Project project;

    private PsiFileFactory(Project project) {
        this.project = project;
    }

    public static PsiFileFactory getInstance(Project project) {
        return new PsiFileFactory(project);
    }

    public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
        if (fileType == JavaFileType.INSTANCE) {
            return JavaFileImpl.parse(project, name, text.toString(), null);
        }
        // Every non-Java type gives plain text here, unlike the platform.
        return new PlainFileImpl(project, name, text.toString(), null);
    }
}
