/*
 * Base for properties that live only in the design model, not on the Vaadin component. The
 * reflective getValue and setValue always throw and point callers to ModelUtil and
 * Property.invoke, while isValid still decides by component class. The model is injected through
 * setModel into a transient field, so it is null after deserialization until set again.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.ui.Component;

import java.io.Serializable;

public class ModelOnlyProperty<T extends Component, V extends Serializable> extends DefaultProperty<T, V> {

    private static final long serialVersionUID = -1L;

    /**
     * Protected so that subclasses can query the model, e.g. for uniqueness checks; it stays null
     * until setModel is called.
     */
    protected transient DesignModel model;

    public ModelOnlyProperty(String name, Class<V> valueClass) {
        super(name, valueClass);
    }

    public ModelOnlyProperty(String name, Class<V> valueClass, double weight) {
        super(name, valueClass, weight);
    }

    public ModelOnlyProperty(String name, Class<T> componentClass, Class<V> valueClass) {
        super(name, componentClass, valueClass);
    }

    public ModelOnlyProperty(String name, Class<T> componentClass, Class<V> valueClass, double weight) {
        super(name, componentClass, valueClass, weight);
    }

    @Override
    public V getValue(T component) {
        throw new UnsupportedOperationException("Model properties does not support getting value via a Vaadin component, use ModelUtil.getPropertyValue(DesignComponentId designComponentId, String propertyName) instead.");
    }

    @Override
    public void setValue(T component, Serializable value) {
        throw new UnsupportedOperationException("Model properties does not support setting value via a Vaadin component, use Property.invoke(DesignModel model, DesignComponentId designComponentId, String propertyName, Serializable propertyValue) instead.");
    }

    @Override
    public boolean isValid(Component element) {
        // Accepts the configured component class and any subclass of it.
        return getComponentClass().isAssignableFrom(element.getClass());
    }

    public void setModel(DesignModel model) {
        this.model = model;
    }


}
