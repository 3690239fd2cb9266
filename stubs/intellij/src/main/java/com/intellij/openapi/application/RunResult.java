// Stand-in for the IntelliJ Platform: the outcome of running a write command.
package com.intellij.openapi.application;

public class RunResult<T> extends Result<T> {
    public T getResultObject() {
        return myResult;
    }
}
