package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

public class GridLayoutLocationProperty extends ParentProperty<Component, Integer> {

    public GridLayoutLocationProperty(String name) {
        super(name, int.class);
    }

    @Override
    public boolean isValid(Component component) {
        return component.getParent() instanceof GridLayout;
    }

    /**
     * Moves the component to the given cell of its parent grid layout. A null
     * row or column keeps the current one. If the new cell cannot be used, the
     * component is put back at its old cell and the exception is rethrown.
     */
    protected void setPositionInGridLayout(Component component, Integer row,
            Integer cursor) {
        // Callers must check isValid first, since a parent that is not a GridLayout fails this
        // cast.
        GridLayout parent = (GridLayout) component.getParent();
        GridLayout.Area area = parent.getComponentArea(component);
        int currentRow = area.getRow1();
        int currentCursor = area.getColumn1();
        if (row == null) {
            row = currentRow;
        }
        if (cursor == null) {
            cursor = currentCursor;
        }
        // The boxed values are unboxed here, so this compares numbers, and an unchanged cell
        // leaves the layout untouched.
        if (row != currentRow || cursor != currentCursor) {
            // The component leaves its old area first, so its own cells do not count as occupied
            // when it is added again.
            parent.removeComponent(component);
            try {
                // GridLayout takes the column before the row.
                parent.addComponent(component, cursor, row);
            } catch (GridLayout.OverlapsException e) {
                parent.addComponent(component, currentCursor, currentRow);
                throw e;
            } catch (GridLayout.OutOfBoundsException e) {
                parent.addComponent(component, currentCursor, currentRow);
                throw e;
            }

        }

    }

}
