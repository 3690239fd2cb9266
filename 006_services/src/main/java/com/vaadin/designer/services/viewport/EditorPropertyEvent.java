package com.vaadin.designer.services.viewport;

import java.io.Serializable;

/**
 * A change of one editor property, fired by {@link EditorProperties}.
 */
public class EditorPropertyEvent implements Serializable {

    private final EditorProperty property;
    private final Object oldValue;
    private final Object newValue;

    /**
     * The values are typed as Object because each EditorProperty holds its own kind of value, and
     * both are kept as given.
     */
    public EditorPropertyEvent(EditorProperty property, Object oldValue, Object newValue) {
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public EditorProperty getProperty() {
        return property;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
