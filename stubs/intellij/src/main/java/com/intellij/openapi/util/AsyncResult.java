// Stand-in for the IntelliJ Platform: a result that arrives later; callbacks run when it is set.
package com.intellij.openapi.util;

import com.intellij.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AsyncResult<T> {
    private final List<Consumer<T>> doneCallbacks = new ArrayList<>();
    private boolean done;
    private T result;

    public AsyncResult<T> doWhenDone(Consumer<T> consumer) {
        boolean runNow;
        synchronized (this) {
            runNow = done;
            if (!done) {
                doneCallbacks.add(consumer);
            }
        }
        if (runNow) {
            consumer.consume(result);
        }
        return this;
    }

    public void setDone(T value) {
        List<Consumer<T>> callbacks;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            result = value;
            callbacks = new ArrayList<>(doneCallbacks);
            doneCallbacks.clear();
        }
        for (Consumer<T> callback : callbacks) {
            callback.consume(value);
        }
    }
}
