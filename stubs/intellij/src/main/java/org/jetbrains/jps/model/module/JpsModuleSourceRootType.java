// Stand-in for the IntelliJ Platform: the kind of a module's source root.
package org.jetbrains.jps.model.module;

public class JpsModuleSourceRootType<P> {
    private final String name;
    private final boolean forTests;

    protected JpsModuleSourceRootType(String name, boolean forTests) {
        this.name = name;
        this.forTests = forTests;
    }

    public boolean isForTests() {
        return forTests;
    }

    @Override
    public String toString() {
        return name;
    }
}
