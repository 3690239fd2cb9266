/*
 * Records one property edit on a component model as the property plus its old and new values in
 * string form, while the controller and component are kept by the ComponentChange base. Only code
 * in this package can create one, since the constructor is package-private.
 */
package com.vaadin.designer.model;

import com.vaadin.designer.model.ComponentProperties.ComponentProperty;

public final class ComponentPropertyChange extends ComponentChange {

    private final String newValue;
    private final String oldValue;
    private final ComponentProperty property;

    ComponentPropertyChange(EditorController controller, ComponentModel component,
            ComponentProperty property, String oldValue, String newValue) {
        super(controller, component);
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public ComponentProperty getProperty() {
        return property;
    }

    @Override
    public String toString() {
        // Reads the component's class name through the base class getter.
        return "[PROPERTY " + property.getProperty() + ", component: "
                + getComponent().getClassName() + ", new: " + newValue + ", old: " + oldValue
                + "]";
    }
}
