package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

/**
 * Property type for float rowExpandRatio of GridLayout rows.
 */
public class RowExpandRatioProperty extends ParentProperty<Component, Float> {

    public RowExpandRatioProperty(double weight) {
        super("rowExpandRatio", float.class, weight);
    }

    /**
     * Only valid component if its parent is a GridLayout and the parent height
     * is defined.
     */
    @Override
    public boolean isValid(Component component) {
        // A negative height means the height is undefined; only a GridLayout with a defined height
        // offers this property.
        return component.getParent() instanceof GridLayout && component.getParent().getHeight() >= 0;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note: This method can only be invoked for components that exist on a
     * design.
     */
    @Override
    public Float getValue(Component component) {
        // The cast relies on isValid having held; under any other kind of parent it throws
        // ClassCastException.
        GridLayout layout = (GridLayout) component.getParent();
        return layout.getRowExpandRatio(getRow(component, layout));
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note: This method can only be invoked for components that exist on a
     * design.
     */
    @Override
    public void setInternalValue(Component component, Float value) {
        GridLayout layout = (GridLayout) component.getParent();
        layout.setRowExpandRatio(getRow(component, layout), value);
    }

    /**
     * Retrieves the row for the given component.
     * 
     * @param component
     *            the component after which the row should be returned
     * @param layout
     *            the GridLayout of the component
     * @return the row occupied by the component
     */
    private int getRow(Component component, GridLayout layout) {
        // Only the top row of the component's area is used, so a component spanning rows reads and
        // writes the ratio of its first row.
        return layout.getComponentArea(component).getRow1();
    }

    @Override
    public boolean isParentClassValid(Class<? extends Component> clazz) {
        // Only the parent type is checked. The getter and setter checks from ParentProperty are
        // skipped because values go through GridLayout directly.
        return GridLayout.class.isAssignableFrom(clazz);
    }
}
