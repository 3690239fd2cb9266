/*
 * Carries one editor property change as public final fields: the property, its value before and
 * after, and the object that made the change.
 */
package com.vaadin.designer.model;

/**
 * Class used for changes of properties in {@link EditorController}.
 *
 */
public class EditorPropertyEvent {
    public final EditorProperties.EditorProperty property;
    public final Object oldValue;
    public final Object newValue;
    public final Object source;

    public EditorPropertyEvent(EditorProperties.EditorProperty property,
            Object oldValue, Object newValue, Object source) {
        this.source = source;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

}
