// Stand-in for the IntelliJ Platform: an application component that is offered every error logged.
package com.intellij.openapi.diagnostic;

public interface ErrorLogger {
    boolean canHandle(IdeaLoggingEvent event);

    void handle(IdeaLoggingEvent event);
}
