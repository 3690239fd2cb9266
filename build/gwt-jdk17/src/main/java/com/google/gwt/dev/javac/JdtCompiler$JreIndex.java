package com.google.gwt.dev.javac;

import java.util.HashSet;
import java.util.Set;

/**
 * Build code for the GWT 2.7 compiler on JDK 17, replacing gwt-dev's nested
 * class of the same binary name (this jar stands ahead of gwt-dev on the
 * compiler's classpath). It tells the compiler's name environment which
 * packages the running JDK has. gwt-dev's version reads them from the
 * {@code rt.jar} that held {@code java.lang.Object}, which JDK 9 and later
 * no longer have; this one lists the packages of the modules in the boot
 * layer.
 */
public class JdtCompiler$JreIndex {

    /**
     * Read once, when the class is first used.
     */
    private static final Set<String> PACKAGES = readPackages();

    /**
     * @param slashedName
     *            a package name with '/' between its parts, such as
     *            {@code java/util}
     * @return whether the JDK has that package or a package below it
     */
    public static boolean contains(String slashedName) {
        return PACKAGES.contains(slashedName);
    }

    private static Set<String> readPackages() {
        Set<String> packages = new HashSet<String>();
        for (Module module : ModuleLayer.boot().modules()) {
            for (String name : module.getPackages()) {
                String slashed = name.replace('.', '/');
                // Also adds every parent package, so contains("java") holds. The loop stops at the
                // first parent already present, since that parent's own parents were added with
                // it. For example, java.util.concurrent adds java/util/concurrent, java/util and
                // java.
                while (packages.add(slashed)) {
                    int end = slashed.lastIndexOf('/');
                    if (end < 0) {
                        break;
                    }
                    slashed = slashed.substring(0, end);
                }
            }
        }
        return packages;
    }
}
