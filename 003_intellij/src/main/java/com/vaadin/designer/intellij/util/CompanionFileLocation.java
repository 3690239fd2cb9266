/*
 * Holds a package name, its path form and a base Java file location, all fixed at construction.
 */
package com.vaadin.designer.intellij.util;

import java.io.File;

class CompanionFileLocation {

    private final String packageLocation;

    private final String packagePath;

    private final String baseJavaFileLocation;

    CompanionFileLocation(String packageLocation, String baseJavaFileLocation) {
        this.packageLocation = packageLocation;
        // For example, "a.b.c" becomes "a/b/c" when the separator is '/'.
        this.packagePath = packageLocation.replace('.', File.separatorChar);
        this.baseJavaFileLocation = baseJavaFileLocation;
    }

    String getPackageLocation() {
        return packageLocation;
    }

    String getPackagePath() {
        return packagePath;
    }

    String getBaseJavaFileLocation() {
        return baseJavaFileLocation;
    }
}
