// Stand-in for the IntelliJ Platform: Java resource roots.
package org.jetbrains.jps.model.java;

import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

/**
 * Only RESOURCE is here; IntelliJ's class also has TEST_RESOURCE.
 */
public final class JavaResourceRootType extends JpsModuleSourceRootType<Object> {
    public static final JavaResourceRootType RESOURCE = new JavaResourceRootType();

    private JavaResourceRootType() {
    }
}
