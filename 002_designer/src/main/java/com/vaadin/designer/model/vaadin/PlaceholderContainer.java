package com.vaadin.designer.model.vaadin;

/**
 * A design component source containing placeholders.
 * 
 *
 */
public interface PlaceholderContainer {

    /**
     * Insert necessary placeholders into the source.
     */
    public void insertPlaceholders();

    /**
     * Remove placeholders from the source.
     */
    public void removePlaceholders();
}
