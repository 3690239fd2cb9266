// Stand-in for the IntelliJ Platform: the Java file type.
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.PlainFileType;

public final class JavaFileType extends PlainFileType {
    public static final JavaFileType INSTANCE = new JavaFileType();

    private JavaFileType() {
        super("JAVA", "Java source files", "java");
    }
}
