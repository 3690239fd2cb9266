// Stand-in for the IntelliJ Platform: the tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class Disposer {

    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new WeakHashMap<Disposable, Boolean>());

    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            if (isDisposed(parent)) {
                throw new IllegalStateException("Parent already disposed: " + parent);
            }
            CHILDREN.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
        }
    }

    public static boolean isDisposed(Disposable disposable) {
        synchronized (CHILDREN) {
            return DISPOSED.contains(disposable);
        }
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            if (!DISPOSED.add(disposable)) {
                return;
            }
            children = CHILDREN.remove(disposable);
            for (List<Disposable> siblings : CHILDREN.values()) {
                siblings.remove(disposable);
            }
        }
        if (children != null) {
            // Children go first, the last registered first.
            for (int i = children.size() - 1; i >= 0; i--) {
                dispose(children.get(i));
            }
        }
        disposable.dispose();
    }
}
