/*
 * Carries snapping and grid settings from the paper's shared state to the client: each
 * state-change handler forwards one property to SnappingResolver.get(), and the resources handler
 * sets the paper element's background image.
 */
package com.vaadin.designer.client.ui.components.root;

import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.designer.client.ui.SnappingResolver;
import com.vaadin.designer.server.EditablePaper;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Logger;

/**
 * Connects {@code EditablePaper} to client side. This gets initialised for a paper at design time.
 * @see com.vaadin.designer.client.ui.components.root.PaperConnector
 */
@Connect(EditablePaper.class)
public class EditablePaperConnector extends PaperConnector {

    public static final String GRID_RESOURCE_KEY = "grid-resource";

    private static final Logger LOGGER = Logger.getLogger(EditablePaperConnector.class.getName());

    /**
     * gridClass is a comma-separated string whose first field names the grid type; null removes
     * the grid.
     */
    @OnStateChange("gridClass")
    private void onGridClassChange() {
        String serializedGrid = getState().gridClass;
        if (serializedGrid == null) {
            SnappingResolver.get().setGrid(null);
            return;
        }
        // Only the text before the first comma picks the class, and the whole string, type field
        // included, goes to that grid's constructor; e.g. a value starting "ColumnGrid," builds a
        // ColumnGrid.
        String gridClassName = serializedGrid.split(",")[0];
        if (SnappingResolver.RegularGrid.class.getSimpleName().equals(gridClassName)) {
            SnappingResolver.SnappingGrid grid = new SnappingResolver.RegularGrid(serializedGrid);
            SnappingResolver.get().setGrid(grid);
        } else if (SnappingResolver.ColumnGrid.class.getSimpleName().equals(gridClassName)) {
            SnappingResolver.SnappingGrid grid = new SnappingResolver.ColumnGrid(serializedGrid);
            SnappingResolver.get().setGrid(grid);
        } else {
            // An unrecognised type is only logged, so the grid set earlier stays in effect.
            LOGGER.warning("Unknown snapping grid: " + serializedGrid);
        }
    }

    @OnStateChange("movingGuides")
    private void onMovingGuidesChange() {
        SnappingResolver.get().setMovingGuides(getState().movingGuides);
    }

    @OnStateChange("resources")
    private void onResourcesChange() {
        // The grid image arrives as a connector resource under GRID_RESOURCE_KEY; if it is absent
        // the background is set to none so an earlier grid image does not remain.
        String gridResourceUri = getResourceUrl(GRID_RESOURCE_KEY);
        if (gridResourceUri != null) {
            getWidget().getElement().getStyle().setBackgroundImage("url(\"" + gridResourceUri + "\")");
        } else {
            getWidget().getElement().getStyle().setBackgroundImage("none");
        }
    }

    @OnStateChange("snappingDistance")
    private void onSnappingDistanceChange() {
        SnappingResolver.get().setSnappingDistance(getState().snappingDistance);
    }

    @OnStateChange("snapToGrid")
    private void onSnapToGridChange() {
        SnappingResolver.get().setSnapToGrid(getState().snapToGrid);
    }

    @OnStateChange("snapToObject")
    private void onSnapToObjectChange() {
        SnappingResolver.get().setSnapToObjects(getState().snapToObject);
    }
}
