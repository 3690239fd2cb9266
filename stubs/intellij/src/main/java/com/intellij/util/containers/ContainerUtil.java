// Stand-in for the IntelliJ Platform: collection factories.
package com.intellij.util.containers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ContainerUtil {
    public static <T> List<T> createLockFreeCopyOnWriteList() {
        return new CopyOnWriteArrayList<>();
    }
}
