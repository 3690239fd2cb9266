// Stand-in for the IntelliJ Platform: the kind of a module's source root.
package org.jetbrains.jps.model.module;

/**
 * Here the class is concrete and P unbounded; IntelliJ's is abstract, with P extending
 * JpsElementProperties.
 */
public class JpsModuleSourceRootType<P> {
}
