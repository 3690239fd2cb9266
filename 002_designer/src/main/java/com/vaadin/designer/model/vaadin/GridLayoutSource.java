/*
 * Adapts a GridLayout to the design model and keeps every empty cell filled with a
 * LayoutPlaceHolder. Before any change that depends on which cells are occupied (resizing the
 * grid, or adding or removing a child), the placeholders are removed, and afterwards they are
 * inserted again, all inside access. The constructor also refills cells whenever a real component
 * is detached. Width and height changes resize the existing placeholders. The inner expand
 * strategy switches a child between full and undefined size, and also sets the column or row
 * expand ratio unless another real child already sizes that column or row.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.model.DesignExpandStrategy;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.DesignModelOperation;
import com.vaadin.designer.model.extension.CompositeOperation;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Source for GridLayout.
 */
@SourceClass(GridLayout.class)
public class GridLayoutSource extends ComponentContainerSource
        implements PlaceholderContainer {

    public static final Logger LOGGER = Logger.getLogger(GridLayoutSource.class.getName());

    public GridLayoutSource(VaadinDesignComponentSourceFactory factory,
            GridLayout gridLayout) {
        super(factory, gridLayout);
        // Placeholders are added right away so that a newly built grid shows its empty cells.
        insertPlaceholders();
        gridLayout.addComponentDetachListener(
                new HasComponents.ComponentDetachListener() {
                    @Override
                    public void componentDetachedFromContainer(
                            HasComponents.ComponentDetachEvent event) {
                        // Placeholder detaches are ignored. removePlaceholders detaches them one
                        // by one, and refilling cells at that moment would put placeholders back
                        // in the middle of the removal.
                        if (!(event.getDetachedComponent() instanceof
                                LayoutPlaceHolder)) {
                            insertPlaceholders();
                        }
                    }
                });
    }

    @Override
    protected GridLayout getVaadinComponent() {
        return (GridLayout) super.getVaadinComponent();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overridden to rebuild the placeholders when the rows or columns change
     * and to resize them when the width or height changes.
     */
    @Override
    public void setPropertyValue(final String propertyName,
            final Serializable propertyValue) {
        // For rows or columns, placeholders come out before the resize so that only real children
        // occupy cells, and the new grid is filled afterwards. For example, growing a 2x2 grid
        // that holds one child to 3x2 ends with five placeholders.
        if (propertyName.equals(Properties.GRIDLAYOUT_ROWS.getName())
                || propertyName.equals(Properties.GRIDLAYOUT_COLUMNS.getName())) {
            this.access(new Runnable() {
                @Override
                public void run() {
                    removePlaceholders();
                    GridLayoutSource.super.setPropertyValue(propertyName,
                            propertyValue);
                    insertPlaceholders();
                }
            });
        } else if (propertyName.equals(Properties.WIDTH.getName())
                || propertyName.equals(Properties.HEIGHT.getName())) {
            // For width or height, the grid size is set first so that updateLayoutPlaceHolder
            // reads the new dimensions while resizing every placeholder.
            this.access(new Runnable() {
                @Override
                public void run() {
                    GridLayoutSource.super.setPropertyValue(propertyName,
                            propertyValue);
                    updateAllLayoutPlaceHolders();
                }
            });
        } else {
            super.setPropertyValue(propertyName, propertyValue);
        }
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        // Only VaadinComponentSource children carry a component that can be placed into the
        // GridLayout.
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        this.access(new Runnable() {
            @Override
            public void run() {
                removePlaceholders();
                // With the placeholders gone and the cursor at the top-left, addComponent without
                // coordinates moves the cursor forward to the first free cell and extends the grid
                // by a row if no cell is free.
                resetCursor();
                getVaadinComponent().addComponent(childSource.getVaadinComponent());
                insertPlaceholders();
            }
        });
        // The child is linked on the model side only after its Vaadin component has been placed in
        // the grid.
        attachChild(child);
    }

    /**
     * Placement follows the cursor rule in addChild, so the child always lands in the first free
     * cell.
     */
    @Override
    public void addChild(final DefaultDesignComponentSource child,
            int index) {
        // The index is ignored
        addChild(child);
    }

    @Override
    public boolean removeChild(final DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        this.access(new Runnable() {
            @Override
            public void run() {
                // Uses the same remove, change and reinsert sequence as addChild, so the cell
                // freed by the removed child receives a placeholder.
                removePlaceholders();
                resetCursor();
                getVaadinComponent().removeComponent(childSource.getVaadinComponent());
                insertPlaceholders();
            }
        });
        return detachChild(child);
    }

    /**
     * Sets the GridLayout's auto-placement cursor back to column 0, row 0.
     */
    private void resetCursor() {
        getVaadinComponent().setCursorX(0);
        getVaadinComponent().setCursorY(0);
    }

    /**
     * Inserts LayoutPlaceholders into the Vaadin component.
     */
    @Override
    public void insertPlaceholders() {
        // Scans every cell row by row and fills each null cell with a newly sized placeholder. For
        // example, a 2x2 grid with one child gets three placeholders.
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent().getColumns(); column++) {
                if (getVaadinComponent().getComponent(column, row) == null) {
                    LayoutPlaceHolder ph = new LayoutPlaceHolder();
                    updateLayoutPlaceHolder(ph);
                    getVaadinComponent().addComponent(ph, column, row);
                }
            }
        }
    }

    /**
     * Removes all placeholders from this component source.
     */
    @Override
    public void removePlaceholders() {
        // Only LayoutPlaceHolder instances are removed, and real children stay in their cells.
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent().getColumns(); column++) {
                if (getVaadinComponent().getComponent(column, row) instanceof LayoutPlaceHolder) {
                    getVaadinComponent().removeComponent(getVaadinComponent().getComponent(column, row));
                }
            }
        }
    }

    /**
     * Applies the sizing rule again to every placeholder after the grid's width or height has
     * changed.
     */
    private void updateAllLayoutPlaceHolders() {
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent().getColumns(); column++) {
                if (getVaadinComponent().getComponent(column, row) instanceof LayoutPlaceHolder) {
                    updateLayoutPlaceHolder((LayoutPlaceHolder) getVaadinComponent().getComponent(column, row));
                }
            }
        }
    }

    /**
     * A negative size means the grid's dimension is undefined. Placeholders fill 100% only along
     * dimensions where the grid has a defined size, and keep their default size elsewhere. For
     * example, an undefined width with a 300px height gives a placeholder with default width and
     * 100% height.
     */
    private void updateLayoutPlaceHolder(LayoutPlaceHolder placeHolder) {
        if (getVaadinComponent().getWidth() < 0
                && getVaadinComponent().getHeight() < 0) {
            placeHolder.setDefaultWidth();
            placeHolder.setDefaultHeight();
        } else if (getVaadinComponent().getWidth() < 0) {
            placeHolder.setHeight("100%");
            placeHolder.setDefaultWidth();
        } else if (getVaadinComponent().getHeight() < 0) {
            placeHolder.setWidth("100%");
            placeHolder.setDefaultHeight();
        } else {
            placeHolder.setHeight("100%");
            placeHolder.setWidth("100%");
        }
    }

    /**
     * Expansion works per cell: besides the child's own size, it may set the expand ratio of the
     * column or row where the child's area starts, with both values sent to the model as one
     * operation.
     */
    private class GridLayoutExpandStrategy extends DefaultDesignExpandStrategy {

        @Override
        public void expandHorizontally(DesignComponentId componentId) {
            com.vaadin.ui.Component childComponent = getComponent(componentId);
            GridLayout.Area area = getVaadinComponent().getComponentArea(childComponent);
            // If another real child in the same column already has a full or defined width, only
            // the child's width becomes 100%; otherwise the column expand ratio is set to 1 as
            // well. For example, a column holding only this child and placeholders gets ratio 1.
            if (columnHasChildWithDefinedOrFullWidth(childComponent, area.getColumn1())) {
                setWidth("100.0%", componentId);
            } else {
                setWidthAndColumnExpandRatio("100.0%", 1.0f, componentId);
            }
        }

        /**
         * Checks only the child's first column, skipping empty cells, the child itself and
         * placeholders. Any width other than undefined pixels counts as defined.
         */
        private boolean columnHasChildWithDefinedOrFullWidth(com.vaadin.ui.Component childComponent, int column) {
            int rows = getVaadinComponent().getRows();
            for (int row = 0; row < rows; row++) {
                Component component = getVaadinComponent().getComponent(column, row);
                if (component != null && component != childComponent && !(component instanceof LayoutPlaceHolder) && (isFullWidth(component) || !isUndefinedWidth(component))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isFullWidth(Component component) {
            return isFull(component.getWidth(), component.getWidthUnits());
        }

        private boolean isUndefinedWidth(Component component) {
            return isUndefined(component.getWidth(), component.getWidthUnits());
        }

        private boolean isFull(float dimensionSize, Sizeable.Unit unit) {
            if (unit == Sizeable.Unit.PERCENTAGE && dimensionSize == 100.0f) {
                return true;
            }
            return false;
        }

        private boolean isUndefined(float dimensionSize, Sizeable.Unit unit) {
            // Only -1 in pixel units counts as undefined, which is the form the unexpand methods
            // write as "-1px".
            if (unit == Sizeable.Unit.PIXELS && dimensionSize == Sizeable.SIZE_UNDEFINED) {
                return true;
            }
            return false;
        }

        @Override
        public void unexpandHorizontally(DesignComponentId componentId) {
            com.vaadin.ui.Component childComponent = getComponent(componentId);
            GridLayout.Area area = getVaadinComponent().getComponentArea(childComponent);
            // Reverses expandHorizontally: the width goes back to undefined, and the column ratio
            // is reset to 0 only when no other child defines that column's width.
            if (columnHasChildWithDefinedOrFullWidth(childComponent, area.getColumn1())) {
                setWidth("-1px", componentId);
            } else {
                setWidthAndColumnExpandRatio("-1px", 0.0f, componentId);
            }
        }

        @Override
        public void expandVertically(DesignComponentId componentId) {
            com.vaadin.ui.Component childComponent = getComponent(componentId);
            GridLayout.Area area = getVaadinComponent().getComponentArea(childComponent);
            // Applies the same rule as expandHorizontally to the first row of the child's area and
            // to row expand ratios.
            if (rowHasChildWithDefinedOrFullHeight(childComponent, area.getRow1())) {
                setHeight("100.0%", componentId);
            } else {
                setHeightAndRowExpandRatio("100.0%", 1.0f,componentId);
            }
        }

        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            com.vaadin.ui.Component childComponent = getComponent(componentId);
            GridLayout.Area area = getVaadinComponent().getComponentArea(childComponent);
            if (rowHasChildWithDefinedOrFullHeight(childComponent, area.getRow1())) {
                setHeight("-1px", componentId);
            } else {
                setHeightAndRowExpandRatio("-1px", 0.0f, componentId);
            }
        }

        /**
         * Row counterpart of columnHasChildWithDefinedOrFullWidth, scanning every column of the
         * given row.
         */
        private boolean rowHasChildWithDefinedOrFullHeight(com.vaadin.ui.Component childComponent, int row) {
            int columns = getVaadinComponent().getColumns();
            for (int column = 0; column < columns; column++) {
                Component component = getVaadinComponent().getComponent(column, row);
                if (component != null && component != childComponent && !(component instanceof LayoutPlaceHolder) && (isFullHeight(component) || !isUndefinedHeight(component))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isFullHeight(Component component) {
            return isFull(component.getHeight(), component.getHeightUnits());
        }

        private boolean isUndefinedHeight(Component component) {
            return isUndefined(component.getHeight(), component.getHeightUnits());
        }

        private void setWidthAndColumnExpandRatio(String width, float expandRatio, DesignComponentId componentId) {
            try {
                // Width and ratio go to the component's own model as one CompositeOperation, and a
                // rejected change is only logged.
                CompositeOperation compositeOperation = new CompositeOperation(new DesignModelOperation[] {
                        new Property(componentId, Properties.WIDTH.getName(), width),
                        new Property(componentId, Properties.GRIDLAYOUT_COLUMN_EXPAND_RATIO.getName(), expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.SEVERE, "Failed to set width and column expand ratio", e);
            }
        }

        private void setHeightAndRowExpandRatio(String height, float expandRatio, DesignComponentId componentId) {
            try {
                // Height counterpart of setWidthAndColumnExpandRatio, using the row expand ratio
                // property.
                CompositeOperation compositeOperation = new CompositeOperation(new DesignModelOperation[] {
                        new Property(componentId, Properties.HEIGHT.getName(), height),
                        new Property(componentId, Properties.GRIDLAYOUT_ROW_EXPAND_RATIO.getName(), expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.SEVERE, "Failed to set width and column expand ratio", e);
            }
        }
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        // Returns a new strategy on each call; as an inner class, it works on this source's
        // GridLayout.
        return new GridLayoutExpandStrategy();
    }

}
