// Stand-in for the IntelliJ Platform: the result holder a write command fills.
package com.intellij.openapi.application;

public class Result<T> {
    protected T myResult;

    public final void setResult(T result) {
        myResult = result;
    }
}
