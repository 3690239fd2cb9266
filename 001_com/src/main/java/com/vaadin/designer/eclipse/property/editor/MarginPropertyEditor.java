/*
 * Shows an integer margin property in the property table as a three-state checkbox, and lets the
 * user toggle it or open a dialog for finer editing. paint shows the checked icon when the value
 * equals the full-margin mask and the unchecked icon for 0. Any other value gets the mixed icon
 * followed by the value's text form. A click on the icon goes through activate to invertValue,
 * which writes 0 or the full mask and then redraws. The button presentation instead opens
 * MarginPropertyDialog on the same property. The private constructor makes the instance from
 * getInstance the only one.
 */
package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.views.utils.ViewUtil;
import com.vaadin.designer.model.VaadinComponentProperties;

import java.util.logging.Logger;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.ButtonPropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Property editor for margin values using a custom dialog
 */
public final class MarginPropertyEditor extends PropertyEditor {

    private static final Image FALSE_IMAGE = ViewUtil
            .getPropertiesIcon("false");

    private static final PropertyEditor INSTANCE = new MarginPropertyEditor();

    private static final Image NOT_BOOLEAN_IMAGE = ViewUtil
            .getPropertiesIcon("not-boolean");

    private static final Image TRUE_IMAGE = ViewUtil
            .getPropertiesIcon("true");

    public static PropertyEditor getInstance() {
        return INSTANCE;
    }

    /**
     * The table's button for this property opens the margin dialog instead of toggling the value.
     */
    private final PropertyEditorPresentation myPresentation = new ButtonPropertyEditorPresentation() {
        @Override
        protected void onClick(PropertyTable propertyTable, Property property,
                Event event) throws Exception {
            openDialog(propertyTable, property);
        }
    };

    private MarginPropertyEditor() {
    }

    /**
     * Toggles only when no location is given or the click falls on the icon plus its 2-pixel gap.
     * If the icon were 16 pixels wide the cutoff would be x < 18, so a click at x=10 toggles and
     * x=30 does nothing. The method always returns false, so no inline editor stays active after
     * the click.
     */
    @Override
    public boolean activate(final PropertyTable propertyTable,
            final Property property, final Point location) throws Exception {
        if ((location == null || location.x < TRUE_IMAGE.getBounds().width + 2)
                && invertValue(property)) {
            propertyTable.redraw();
        }

        return false;
    }

    @Override
    public PropertyEditorPresentation getPresentation() {
        return myPresentation;
    }

    @Override
    public void paint(final Property property, final GC gc, final int x,
            final int y, final int width, final int height) throws Exception {
        Object value = property.getValue();

        // A value that is not an Integer is only logged, and nothing is drawn in the cell.
        if (value instanceof Integer) {
            int markInfo = (Integer) value;
            if (isTrue(markInfo)) {
                paint(gc, x, y, width, height, TRUE_IMAGE, "");
            } else if (isFalse(markInfo)) {
                paint(gc, x, y, width, height, FALSE_IMAGE, "");
            } else {
                paint(gc, x, y, width, height, NOT_BOOLEAN_IMAGE,
                        getStringValue(markInfo));
            }
        } else {
            Logger.getLogger(MarginPropertyDialog.class.getName()).severe(
                    "Unexpected property instance: " + value);
        }
    }

    private String getStringValue(int markInfo) {
        return VaadinComponentProperties.MarginProperty.toString(markInfo);
    }

    /**
     * Only 0 turns into the full mask; any other value, including a partial mask, becomes 0, so a
     * mixed state toggles to off. Returns false, and the caller skips the redraw, when the value
     * is not an Integer.
     */
    private boolean invertValue(final Property property) throws Exception {
        Object value = property.getValue();

        if (value instanceof Integer) {
            int margin = (Integer) value;
            if (isFalse(margin)) {
                property.setValue(VaadinComponentProperties.MarginProperty
                        .getFullMarginMask());
            } else {
                property.setValue(0);
            }

            // we changed it
            return true;
        }

        return false;
    }

    private boolean isFalse(int markInfo) {
        return markInfo == 0 ? true : false;
    }

    private boolean isTrue(int markInfo) {
        return VaadinComponentProperties.MarginProperty.getFullMarginMask() == markInfo ? true
                : false;
    }

    private void openDialog(final PropertyTable propertyTable,
            final Property property) throws Exception {
        MarginPropertyDialog dialog = new MarginPropertyDialog(
                propertyTable.getShell(), property);
        dialog.open();
    }

    /**
     * Draws the icon at x, then moves x right and shrinks width by the icon width plus 2 pixels so
     * the text starts after the icon. With an empty string only the icon appears.
     */
    private void paint(GC gc, int x, int y, int width, int height,
            Image image, String text) {
        DrawUtils.drawImageCV(gc, image, x, y, height);
        int imageWidth = image.getBounds().width + 2;
        x += imageWidth;
        width -= imageWidth;
        DrawUtils.drawStringCV(gc, text, x, y, width, height);
    }
}
