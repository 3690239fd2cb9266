/*
 * Lets model changes that may throw DesignInvalidChangeException run where a plain Runnable is
 * expected. run is final and logs that exception as an error instead of propagating it; other
 * runtime exceptions still escape.
 */
package com.vaadin.designer.intellij.outline.widget;

import com.intellij.openapi.diagnostic.Logger;
import com.vaadin.designer.model.DesignInvalidChangeException;

public abstract class RunnableModelOperation implements Runnable {

    private static final Logger LOGGER =
            Logger.getInstance(RunnableModelOperation.class);

    public abstract void runModelOperation() throws DesignInvalidChangeException;

    @Override
    public final void run() {
        try {
            runModelOperation();
        } catch(DesignInvalidChangeException e) {
            LOGGER.error("Error running model operation", e);
        }
    }

}
