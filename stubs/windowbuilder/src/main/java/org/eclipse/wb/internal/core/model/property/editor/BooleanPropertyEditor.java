/*
 * Stand-in for WindowBuilder's BooleanPropertyEditor, written from the Eclipse plug-in's
 * properties view: a check box painted in the property table that a click toggles.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Edits {@link Boolean} values: a click on the check box (or Enter on the row) toggles it.
 */
public final class BooleanPropertyEditor extends PropertyEditor {
    public static final BooleanPropertyEditor INSTANCE = new BooleanPropertyEditor();

    private static final int BOX_SIZE = 11;
    private static final int BOX_GAP = 4;

    private BooleanPropertyEditor() {
    }

    @Override
    public void paint(Property property, GC gc, int x, int y, int width, int height)
            throws Exception {
        Object value = property.getValue();
        if (!(value instanceof Boolean)) {
            DrawUtils.drawStringCV(gc, value == null ? null : value.toString(), x, y, width,
                    height);
            return;
        }
        boolean checked = (Boolean) value;
        int boxY = y + (height - BOX_SIZE) / 2;
        Color oldForeground = gc.getForeground();
        // Drawn with lines here; WindowBuilder paints check box images instead.
        gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        gc.drawRectangle(x, boxY, BOX_SIZE, BOX_SIZE);
        if (checked) {
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
            gc.setLineWidth(2);
            gc.drawLine(x + 2, boxY + 5, x + 4, boxY + BOX_SIZE - 3);
            gc.drawLine(x + 4, boxY + BOX_SIZE - 3, x + BOX_SIZE - 2, boxY + 2);
            gc.setLineWidth(1);
        }
        gc.setForeground(oldForeground);
        int textX = x + BOX_SIZE + BOX_GAP;
        DrawUtils.drawStringCV(gc, Boolean.toString(checked), textX, y, width - (textX - x),
                height);
    }

    @Override
    public boolean activate(PropertyTable propertyTable, Property property, Point location)
            throws Exception {
        if (location == null || location.x < BOX_SIZE + BOX_GAP) {
            Object value = property.getValue();
            property.setValue(!Boolean.TRUE.equals(value));
            propertyTable.redraw();
        }
        return false;
    }
}
