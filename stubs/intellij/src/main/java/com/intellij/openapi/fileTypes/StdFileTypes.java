// Stand-in for the IntelliJ Platform: the standard file types.
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
    public static final FileType HTML = new PlainFileType("HTML", "HTML files", "html");
}
