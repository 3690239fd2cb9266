/*
 * Stand-in for WindowBuilder's ButtonPropertyEditorPresentation, written from the Eclipse
 * plug-in's property editors: one button per row at the right of the value; a click calls
 * onClick.
 */
package org.eclipse.wb.internal.core.model.property.editor.presentation;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * A push button beside the value. It shows {@link #getImage()}, or "..." without one.
 */
public abstract class ButtonPropertyEditorPresentation extends PropertyEditorPresentation {
    private static final String TEXT = "...";

    private final Map<Property, Button> m_buttons = new IdentityHashMap<Property, Button>();

    /**
     * Called when the button of the property's row is pressed.
     */
    protected abstract void onClick(PropertyTable propertyTable, Property property, Event event)
            throws Exception;

    /**
     * @return the button's image, or {@code null} for the text "..."
     */
    protected Image getImage() {
        return null;
    }

    @Override
    public int show(final PropertyTable propertyTable, final Property property, int x, int y,
            int width, int height) {
        Button button = m_buttons.get(property);
        if (button == null || button.isDisposed()) {
            button = new Button(propertyTable, SWT.PUSH);
            Image image = getImage();
            if (image != null) {
                button.setImage(image);
            } else {
                button.setText(TEXT);
            }
            button.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    propertyTable.deactivateEditor(true);
                    try {
                        onClick(propertyTable, property, event);
                    } catch (Throwable e) {
                        propertyTable.handleException(e);
                    }
                    if (!propertyTable.isDisposed()) {
                        propertyTable.redraw();
                    }
                }
            });
            m_buttons.put(property, button);
        }
        int buttonWidth = Math.max(height, button.computeSize(SWT.DEFAULT, height).x);
        buttonWidth = Math.min(buttonWidth, width);
        button.setBounds(x + width - buttonWidth, y, buttonWidth, height);
        button.setVisible(true);
        return buttonWidth;
    }

    @Override
    public void hide(PropertyTable propertyTable, Property property) {
        Button button = m_buttons.remove(property);
        if (button != null && !button.isDisposed()) {
            button.dispose();
        }
    }
}
