/*
 * Keys of the editor property map. Each key records whether it goes into the HTML-persisted JSON,
 * which holds for every key except the four PAPER_ ones.
 */
package com.vaadin.designer.services.viewport;

public enum EditorProperty {

    GRID_TYPE,
    GUIDELINES_VISIBLE,
    JAVA_SOURCES_ROOT,
    GENERATE_GETTERS,
    PAPER_HEIGHT(false),
    PAPER_SCROLL_LEFT(false),
    PAPER_SCROLL_TOP(false),
    PAPER_WIDTH(false),
    RULERS_VISIBLE,
    SNAP_TO_GRID,
    SNAP_TO_OBJECTS,
    SNAPPING_DISTANCE,
    THEME;

    private boolean persistedInHtml;

    EditorProperty() {
        this(true);
    }

    EditorProperty(boolean persistedInHtml) {
        this.persistedInHtml = persistedInHtml;
    }

    public boolean isPersistedInHtml() {
        return persistedInHtml;
    }
}
