/*
 * Exposes a component's cell in its parent GridLayout as a "row,column" string property of the
 * designer. getValue reads the top-left corner of the component's area. validate only matches the
 * text against GridLayoutPosition.VALUE_PATTERN, and setInternalValue parses it again before
 * moving the component. The move refuses a cell held by another real component, detaches the
 * component, clears any placeholder from the target cell and re-adds the component there. isValid
 * and getParentClass limit the property to children of a GridLayout.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.designer.model.extension.GridLayoutPosition;
import com.vaadin.designer.server.components.LayoutPlaceHolder;
import com.vaadin.designer.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;

import java.util.regex.Matcher;

import org.apache.commons.lang3.Validate;

public class GridLayoutPositionProperty extends ParentProperty<Component, String> {

    public GridLayoutPositionProperty() {
        super("position", String.class, 33D);
    }

    @Override
    public void setInternalValue(Component component, String value) {
        Matcher matcher = GridLayoutPosition.VALUE_PATTERN.matcher(value);
        // Callers are expected to run validate first; text that does not match fails here with an
        // IllegalArgumentException from Validate.
        Validate.isTrue(matcher.matches());
        int row = Integer.parseInt(matcher.group(1));
        int column = Integer.parseInt(matcher.group(2));
        GridLayout parent = (GridLayout)component.getParent();
        // GridLayout addresses cells column first, while the property text is row first.
        Component existingComponent = parent.getComponent(column, row);
        // A placeholder or the component itself may hold the slot, but any other component blocks
        // the move. This is checked before the removal, which refills the freed cells.
        if (existingComponent != null && existingComponent != component
                && !(existingComponent instanceof LayoutPlaceHolder)) {
            throw new IllegalArgumentException("Cannot move component here," +
                    " slot is already occupied with another component.");
        }
        parent.removeComponent(component);
        // The target cell is read again after the removal because the freed cells may now hold a
        // new placeholder. GridLayout.addComponent rejects an occupied area, so that placeholder
        // is removed first.
        existingComponent = parent.getComponent(column, row);
        if (existingComponent instanceof LayoutPlaceHolder) {
            parent.removeComponent(existingComponent);
        }
        parent.setCursorX(0);
        parent.setCursorY(0);
        parent.addComponent(component, column, row);
    }

    /**
     * Only the area's top-left corner is reported. For example, a component spanning rows 1 to 2
     * and columns 3 to 4 gives "1,3".
     */
    public String getValue(Component component) {
        GridLayout parent = (GridLayout) component.getParent();
        GridLayout.Area area = parent.getComponentArea(component);
        return new StringBuilder().append(area.getRow1()).append(",").append(area.getColumn1()).toString();
    }

    @Override
    public PropertyValidationResult validate(String newPos) {
        // Only the text form is checked here; whether the cell exists or is free is decided when
        // the value is set.
        Matcher matcher = GridLayoutPosition.VALUE_PATTERN.matcher(newPos);
        if (matcher.matches()) {
            return new PropertyValidationResult(true);
        } else {
            return new PropertyValidationResult(false, "The position property needs to be in the form (row, column)");
        }
    }

    @Override
    public String getDefaultValue() {
        return "0,0";
    }

    @Override
    public boolean isValid(Component element) {
        return element.getParent() instanceof GridLayout;
    }

    @Override
    public Class<? extends Component> getParentClass() {
        return GridLayout.class;
    }
}
