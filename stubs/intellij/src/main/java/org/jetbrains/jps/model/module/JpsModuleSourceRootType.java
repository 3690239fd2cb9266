// Stand-in for the IntelliJ Platform: the kind of a module's source root.
package org.jetbrains.jps.model.module;

public class JpsModuleSourceRootType<P> {
    private final String name;

    protected JpsModuleSourceRootType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
