/*
 * Stand-in for WindowBuilder's PropertyEditor, written from the Eclipse plug-in's property editors
 * and properties view: paints a property's value in the property table and edits it when the
 * value is clicked.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Paints and edits the values of properties. One editor may serve many properties.
 */
public abstract class PropertyEditor {

    /**
     * Paints the value of the property in the given box of the table.
     */
    public abstract void paint(Property property, GC gc, int x, int y, int width, int height)
            throws Exception;

    /**
     * @return the presentation (such as a button) shown at the right of the value, or
     *         {@code null} for none
     */
    public PropertyEditorPresentation getPresentation() {
        return null;
    }

    /**
     * Called when the value is clicked (or Enter is pressed on the row).
     *
     * @param location
     *            the click relative to the value's box, or {@code null} from the keyboard
     * @return {@code true} when an editing control stays open in the table until
     *         {@link #deactivate} is called; {@code false} when the editor did its work at once
     */
    public boolean activate(PropertyTable propertyTable, Property property, Point location)
            throws Exception {
        return false;
    }

    /**
     * Closes the editing control opened by {@link #activate}.
     *
     * @param save
     *            whether the edited value is to be stored in the property
     */
    public void deactivate(PropertyTable propertyTable, Property property, boolean save)
            throws Exception {
    }
}
