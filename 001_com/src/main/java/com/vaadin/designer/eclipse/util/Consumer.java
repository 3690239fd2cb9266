package com.vaadin.designer.eclipse.util;

/**
 * Receives values, possibly on any thread.
 *
 * @param <T>
 *            the type of the values
 */
public interface Consumer<T> {
    /**
     * Implementations can't assume they are called on the UI thread.
     */
    void accept(T value);
}
