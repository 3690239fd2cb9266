// Stand-in for the IntelliJ Platform: module helpers.
package com.intellij.openapi.module;

import java.util.Set;

public class ModuleUtil extends ModuleUtilCore {

    /**
     * Adds the module and the modules it depends on; modules here have no module dependencies.
     */
    public static void getDependencies(Module module, Set<Module> result) {
        result.add(module);
    }
}
