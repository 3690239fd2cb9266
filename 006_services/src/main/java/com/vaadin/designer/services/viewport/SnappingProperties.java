/*
 * Gets and sets the snapping distance and the snap-to-grid and snap-to-object flags.
 */
package com.vaadin.designer.services.viewport;

public interface SnappingProperties {

    int getSnappingDistance();

    void setSnappingDistance(int snappingDistance);

    boolean isSnapToGrid();

    void setSnapToGrid(boolean snapToGrid);

    boolean isSnapToObject();

    void setSnapToObject(boolean snapToObject);
}
