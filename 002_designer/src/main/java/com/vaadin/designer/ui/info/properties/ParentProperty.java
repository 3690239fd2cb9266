/*
 * Handles properties stored on a component's container rather than on the component itself. They
 * are read and written by reflection on the parent, with the child passed as the first argument.
 * getGetterMethod and getSetterMethod look up getter(child) and setter(child, value) on the
 * parent's runtime class via findMethod, and getValue and setInternalValue invoke them on
 * component.getParent(). isParentClassValid runs the same lookup on a container class ahead of
 * time, and subclasses narrow getParentClass to the containers they support.
 */
package com.vaadin.designer.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Some properties get in the parent, not in the component itself.
 *
 */
public class ParentProperty<T extends Component, V> extends DefaultProperty<T, V> {

    public ParentProperty(String name, Class<T> componentClass, Class<V> valueClass) {
        super(name, componentClass, valueClass);
    }

    public ParentProperty(String name, Class<T> componentClass, Class<V> valueClass, double weight) {
        super(name, componentClass, valueClass, weight);
    }

    public ParentProperty(String name, Class<V> valueClass) {
        super(name, valueClass);
    }

    public ParentProperty(String name, Class<V> valueClass, double weight) {
        super(name, valueClass, weight);
    }

    /**
     * With the default Component, every container class passes the type test, so only the method
     * lookup in isParentClassValid decides.
     */
    public Class<? extends Component> getParentClass() {
        return  Component.class;
    }

    /**
     * Whether a container of the given class can hold this property for its children: it is a
     * parent class of the property and has the getter and setter taking the child.
     */
    public boolean isParentClassValid(Class<? extends Component> clazz) {
        try {
            // The class must be getParentClass or a subtype. Because of short-circuit evaluation,
            // the method lookups run only for such classes.
            return getParentClass().isAssignableFrom(clazz)
                    && findMethod(clazz, getGetterName(), getComponentClass()) != null
                    && findMethod(clazz, getSetterName(), getComponentClass(), getValueClass()) != null;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public V getValue(T component) {
        try {
            // A component with no parent makes getParent throw IllegalArgumentException, which the
            // catch below wraps into CannotGetValueException.
            return (V) this.getGetterMethod(component).invoke(component.getParent(), component);
        } catch (IllegalAccessException |IllegalArgumentException |InvocationTargetException |NoSuchMethodException e) {
            throw new CannotGetValueException(component, getName(), e);
        }
    }

    @Override
    public boolean isParentProperty() {
        return true;
    }

    @Override
    public void setInternalValue(T component, V value) {
        try {
            // The setter is looked up with the property's value class as its second parameter
            // type, so the value must match that type for the invocation to succeed.
            this.getSetterMethod(component).invoke(component.getParent(), component, value);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
            throw new CannotSetValueException(component, getName(), value, e);
        }
    }

    @Override
    protected Method getGetterMethod(Component element) throws  NoSuchMethodException {
        HasComponents parent = getParent(element);
        return findMethod(parent.getClass(), getGetterName(), getComponentClass());
    }

    @Override
    protected Method getSetterMethod(Component  element) throws NoSuchMethodException {
        HasComponents parent = getParent(element);
        return findMethod(parent.getClass(), getSetterName(), getComponentClass(), getValueClass());
    }

    /**
     * Throws instead of returning null, so reflective lookups never run against a missing parent.
     */
    protected static HasComponents getParent(Component element) {
        HasComponents parent = element.getParent();
        if (parent == null) {
            throw new IllegalArgumentException("Component " + element + " has no parent.");
        }
        return parent;
    }
}
