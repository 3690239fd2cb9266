/*
 * Gets and sets the editor's grid type, held as a string.
 */
package com.vaadin.designer.services.viewport;

public interface GridProperties {

    String getGrid();

    void setGrid(String grid);
}
