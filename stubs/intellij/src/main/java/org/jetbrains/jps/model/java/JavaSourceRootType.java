// Stand-in for the IntelliJ Platform: Java source roots.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public final class JavaSourceRootType extends JpsModuleSourceRootType<Object> {
    public static final JavaSourceRootType SOURCE = new JavaSourceRootType();
    /**
     * Nothing here tells TEST_SOURCE from SOURCE; IntelliJ's type answers isForTests.
     */
    public static final JavaSourceRootType TEST_SOURCE = new JavaSourceRootType();

    private JavaSourceRootType() {
    }
}
