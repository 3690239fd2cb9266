/*
 * Provides shared text handling for numeric properties. The value is shown through toString, and
 * typed text is trimmed and passed to the subclass parse method. Blank input yields null rather
 * than a number, and a parse failure becomes a RuntimeException carrying the message the subclass
 * supplies. The nested subclasses parse int and float.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.properties.DesignerProperty;

/**
 * Base class for property editors that handle numbers.
 */
public abstract class NumberPropertyEditor extends AbstractTextFieldEditor {

    private final String errorMessage;

    protected NumberPropertyEditor(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    protected String toText(DesignerProperty property) {
        Object value = property.getValue();
        return value != null ? value.toString() : "";
    }

    @Override
    protected Object toValue(String text) {
        text = text.trim();
        // Whitespace-only input such as "  " also lands here, because trimming runs first.
        if ("".equals(text)) {
            return null;
        }
        try {
            return parse(text);
        } catch (NumberFormatException e) {
            // For example, "4.5" typed into the int editor throws NumberFormatException and
            // surfaces here as the int error message.
            throw new RuntimeException(errorMessage);
        }
    }

    protected abstract Object parse(String text);

    /**
     * Field editor for {@code int} property.
     */
    public static class IntPropertyEditor extends NumberPropertyEditor {

        public IntPropertyEditor() {
            super(Messages.PROPERTY_EDITOR_INT_ERROR);
        }

        @Override
        protected Object parse(String text) {
            // Text arrives already trimmed, so " 42 " parses as 42. Values outside the int range
            // also fail and take the error path.
            return Integer.parseInt(text);
        }
    }

    /**
     * Field editor for {@code float} property.
     */
    public static class FloatPropertyEditor extends NumberPropertyEditor {

        public FloatPropertyEditor() {
            super(Messages.PROPERTY_EDITOR_FLOAT_ERROR);
        }

        @Override
        protected Object parse(String text) {
            // parseFloat also accepts forms such as "1e3", which gives 1000.0.
            return Float.parseFloat(text);
        }
    }
}
