/*
 * Stand-in for WindowBuilder's TextDisplayPropertyEditor, written from the Eclipse plug-in's
 * property editors: an editor whose value is shown as text.
 */
package org.eclipse.wb.internal.core.model.property.editor;

import org.eclipse.swt.graphics.GC;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * A {@link PropertyEditor} that paints the value as the text {@link #getText(Property)} gives.
 */
public abstract class TextDisplayPropertyEditor extends PropertyEditor {

    @Override
    public void paint(Property property, GC gc, int x, int y, int width, int height)
            throws Exception {
        DrawUtils.drawStringCV(gc, getText(property), x, y, width, height);
    }

    /**
     * @return the text shown for the property's value, or {@code null} to show nothing
     */
    protected abstract String getText(Property property) throws Exception;
}
