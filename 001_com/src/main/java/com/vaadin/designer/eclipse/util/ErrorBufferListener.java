package com.vaadin.designer.eclipse.util;

/**
 * Told when the buffer of errors to report gets an error or is emptied.
 */
public interface ErrorBufferListener {

    /**
     * An error was added to the buffer.
     */
    void errorAdded();

    /**
     * The buffer was emptied (its errors were sent or dropped).
     */
    void bufferEmptied();
}
