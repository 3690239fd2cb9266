package com.vaadin.designer.client.ui;

/**
 * Interface for components implementing dynamic outline visibility for their child components.
 */
public interface HasChildrenOutlineSupport {
    void showChildOutlines();

    void hideChildOutlines();

    void showChildOutlinesRecursive();

    void hideChildOutlinesRecursive();
}
