/*
 * Shows dates in table cells in the medium date style and passes any other value through as is.
 */
package com.vaadin.designer.intellij.properties.renderer;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom renderer for Date values.
 *
 */
@SuppressWarnings("serial")
public class DatePropertyRenderer extends DefaultTableCellRenderer {

    public static DateFormat getDateFormat() {
        // A new formatter for the default locale is built on each call.
        return DateFormat.getDateInstance(DateFormat.MEDIUM);
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof Date) {
            super.setValue(getDateFormat().format((Date) value));
        } else {
            super.setValue(value);
        }
    }

}
