/*
 * Stand-in for WindowBuilder's PropertyEditorPresentation, written from the Eclipse plug-in's
 * property editors: something an editor shows at the right of a value in the property table.
 */
package org.eclipse.wb.internal.core.model.property.editor.presentation;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Controls an editor shows beside each value it edits. One presentation may serve many
 * properties; the table shows and hides it row by row.
 */
public abstract class PropertyEditorPresentation {

    /**
     * Shows the presentation for the property at the right end of the given box of the table.
     *
     * @return the width it takes from the right of the box
     */
    public abstract int show(PropertyTable propertyTable, Property property, int x, int y,
            int width, int height);

    /**
     * Removes what {@link #show} put up for the property.
     */
    public abstract void hide(PropertyTable propertyTable, Property property);
}
