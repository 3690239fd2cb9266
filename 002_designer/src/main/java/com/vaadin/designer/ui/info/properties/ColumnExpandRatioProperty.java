/*
 * Exposes a GridLayout column's expand ratio as an editable property of a child component, reading
 * and writing the ratio on the parent layout for the column where the child starts.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

/**
 * Implementation of columnExpandRatio is required, as API applies this property
 * only to the parent component.
 * 
 * 
 */
public class ColumnExpandRatioProperty
        extends ParentProperty<Component, Float> {

    public ColumnExpandRatioProperty(double weight) {
        super("columnExpandRatio", Float.TYPE, weight);
    }

    @Override
    public boolean isValid(Component component) {
        // Width must be non-negative: Vaadin reports an undefined width as a negative number.
        return component.getParent() instanceof GridLayout
                && component.getParent().getWidth() >= 0f;
    }

    @Override
    public Float getValue(Component component) {
        // The cast assumes isValid passed; any other parent type throws ClassCastException.
        GridLayout layout = (GridLayout) component.getParent();
        return layout.getColumnExpandRatio(getColumn(component, layout));
    }

    @Override
    public void setInternalValue(Component component, Float value) {
        GridLayout layout = (GridLayout) component.getParent();
        layout.setColumnExpandRatio(getColumn(component, layout), value);
    }

    private int getColumn(Component component, GridLayout layout) {
        // Uses the area's first column, so a child spanning columns 1 to 3 edits column 1.
        return layout.getComponentArea(component).getColumn1();
    }

    @Override
    public boolean isParentClassValid(Class<? extends Component> parentClass) {
        return GridLayout.class.isAssignableFrom(parentClass);
    }
}
