/*
 * Moves a child of a grid into a "row,column" cell by setting its position property, first growing
 * the parent's "rows" or "columns" property when the cell lies outside the grid. The size changes
 * and the position change run together as one composite operation built in execute. Undo and redo
 * replay that stored composite, so execute must run before either of them.
 */
package com.vaadin.designer.model.extension;

import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignInvalidState;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Special operation that will move child into specific position in GridLayout
 * expanding layout's size if necessary.
 * 
 */
public class GridLayoutPosition extends Property {

    /**
     * Pattern to match to go to specific position in GridLayout. It contains
     * two groups - row and column.
     */
    public static final Pattern VALUE_PATTERN = Pattern.compile("(\\d+),(\\d+)");

    /**
     * Name of the property which is handled with this class.
     */
    public static final String PROPERTY_NAME = "gridPosition";

    /**
     * Built by execute; it stays null until then, so undo or redo on a fresh instance fails.
     */
    private CompositeOperation lastOperation;
    
    /**
     * Constructor.
     * 
     * @param componentId
     *            id of the component
     * @param propertyValue
     *            value to set
     */
    public GridLayoutPosition(DesignModel.DesignComponentId componentId,
            Serializable propertyValue) {
        super(componentId, PROPERTY_NAME, propertyValue);
    }

    public static void invoke(DesignModel model, DesignModel.DesignComponentId componentId, Serializable propertyValue) throws DesignInvalidChangeException {
        Access.invoke(model, new GridLayoutPosition(componentId, propertyValue));
    }

    @Override
    public void execute(DesignModel.DesignModelAccess access) {
        // The value must be a String of two unsigned decimal numbers joined by a comma with no
        // spaces, such as "2,0"; any other string ends in DesignInvalidState.
        Matcher matcher = VALUE_PATTERN.matcher((String) propertyValue);
        if (matcher.matches()) {
            List<DesignModelOperation> operations = new ArrayList<>();
            DesignComponent childComponent = access.getComponent(componentId);
            DesignComponent gridLayout = childComponent.getParent();
            int rows = (Integer) gridLayout.getPropertyValue("rows");
            int columns = (Integer) gridLayout.getPropertyValue("columns");
            int row = Integer.parseInt(matcher.group(1));
            // Rows are counted from zero, so the grid grows to row plus one. For example, with
            // rows 3 and value "4,1", 3 <= 4 holds and rows becomes 5.
            if (rows <= row) {
                operations.add(new Property(gridLayout.getId(), "rows", row + 1));
            }
            int column = Integer.parseInt(matcher.group(2));
            if (columns <= column) {
                operations.add(new Property(gridLayout.getId(), "columns", column + 1));
            }
            // Added last so the grid is already large enough when the position is set.
            operations.add(new Property(componentId, propertyName, propertyValue));
            
            // Undo runs the parts in reverse: the position first, then columns, then rows.
            lastOperation = new CompositeOperation(operations);
            lastOperation.execute(access);
        } else {
            throw new DesignInvalidState("Could not parse the property value");
        }
    }
    
    @Override
    public void undo(DesignModel.DesignModelAccess access) {
        lastOperation.undo(access);
    }
    
    @Override
    public void redo(DesignModel.DesignModelAccess access) {
        lastOperation.redo(access);
    }
}
