// Stand-in for the IntelliJ Platform: an error that was logged, with its message and throwable.
package com.intellij.openapi.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IdeaLoggingEvent {
    private final String message;
    private final Throwable throwable;

    public IdeaLoggingEvent(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String getThrowableText() {
        if (throwable == null) {
            return "";
        }
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
