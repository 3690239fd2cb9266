// Stand-in for the IntelliJ Platform: thrown when a PSI change cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
    public IncorrectOperationException(String message) {
        super(message);
    }

    public IncorrectOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
