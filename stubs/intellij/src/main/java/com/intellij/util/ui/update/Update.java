// Stand-in for the IntelliJ Platform: a queued update; updates with equal identity merge.
package com.intellij.util.ui.update;

public abstract class Update implements Runnable {
    private final Object identity;

    public Update(Object identity) {
        this.identity = identity;
    }

    public Object getIdentity() {
        return identity;
    }
}
