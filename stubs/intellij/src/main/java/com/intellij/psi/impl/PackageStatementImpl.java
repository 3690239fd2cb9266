// Stand-in for the IntelliJ Platform: the package statement of a Java file.
package com.intellij.psi.impl;

public class PackageStatementImpl extends CompositeElement {
    private final String packageName;

    PackageStatementImpl(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new PackageStatementImpl(packageName);
    }
}
